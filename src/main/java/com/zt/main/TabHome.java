/*
 * Builds the home tab: a horizontal strip of shortcut tiles, three fixed buttons and a culture
 * button, each of which opens a screen. It also shows a banner page in a WebView and fetches a
 * pending-process count that becomes a badge. Tile and button clicks go through Listeners, which
 * resolves an activity by class name. The culture button opens PopView, a full-screen popup whose
 * two grid entries come from getData. PopView is created in onCreateView before init, so the click
 * handler that shows it always has an instance.
 */
package com.zt.main;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.readystatesoftware.viewbadger.BadgeView;
import com.zt.R;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.culturebrand.CultureActivity;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabHome extends Fragment{

	PopView popView;

	public static TabHome newInstance()
	{
		TabHome fragment = new TabHome();
		return fragment;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.fg_home, container,false);
		popView = new PopView();
		init(v);
        return v;
    }
	void init(View v)
	{
		LinearLayout layout= (LinearLayout) v.findViewById(R.id.hsv_home);
		// tags, imgs and activitys are parallel arrays read with the same index i, so each holds
		// 14 entries. Adding a tile means adding to all three at the same position, or the loop
		// throws or pairs the wrong icon and screen.
		String[] tags = {"董事长动态","总部高管","经营报表",
				  "集团动态","分供方信息","战略客户",
				  "基层动态","重大项目","集团通讯录",
			      "信息收发","市场信息","转型升级",
						"信息直播","设计服务"};
		int[]imgs={R.drawable.icon_chairman,R.drawable.ic_leader_dynamic,R.drawable.ic_reportmanager,
				        R.drawable.icon_groupinfo,R.drawable.icon_subsupply_db,R.drawable.ic_customer_report,
			 		    R.drawable.icon_groupinfo, R.drawable.icon_importantproject,R.drawable.icon_addressbook,
						R.drawable.icon_message, R.drawable.ic_marketinfo, R.drawable.ic_transfup, R.drawable.ic_chatroom,
						R.drawable.ic_zt_deagine};
		String[] activitys={"com.zt.ChairManInfoActivity","com.zt.leaderdynamic.LeaderDynamicList","com.zt.reportManage.ReportManageJqueryMobileActivity",
				             "com.zt.GroupInfoActivity","com.zt.subSupply.SubSupplyMainActivity","com.zt.CustomerRelationsActivity",
				             "com.zt.RegionInfoActivity", "com.zt.ImportantProjectActivity","com.zt.AddressBookActivity", "com.zt.MessageActivity",
							"com.zt.marketinfo.MarketInfoActivity",  "com.zt.transfUupgrading.TransfUpgradingActivity", "com.zt.chatroom.ChatRoomListActivity", "com.zt.design.MainActivity"};

		for( int i=0;i<tags.length;i++)
		{
			// Each tile is inflated with no parent, so it is attached only by the addView call
			// below.
			View item=LayoutInflater.from(getActivity()).inflate(R.layout.item_home_image_text, null);
			ImageView iv= (ImageView) item.findViewById(R.id.item_iv);
			TextView tv= (TextView) item.findViewById(R.id.item_text);
			iv.setImageResource(imgs[i]);
			tv.setText(tags[i]);
			layout.addView(item);
			// The tile's label travels to the opened screen as its "title" extra.
			item.setOnClickListener(new Listeners(activitys[i],tags[i]));
		}
		// These three buttons pass an empty title, so their screens receive "" as the extra.
		v.findViewById(R.id.news).setOnClickListener(new Listeners("com.zt.NewsActivity",""));
		v.findViewById(R.id.process).setOnClickListener(new Listeners("com.zt.ProcessInfoActivity",""));
		v.findViewById(R.id.file).setOnClickListener(new Listeners("com.zt.FileActivity",""));
		v.findViewById(R.id.wenhua).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popView.showAtLocation(v, Gravity.CENTER, 0, 0);
			}
		});
		String url=LoginData.getServerName()+"/Banner/firstPage/yixunjdt";
		webView = (WebView) v.findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		// LOAD_NO_CACHE makes the banner come from the server on every load rather than from the
		// WebView cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLoadWithOverviewMode(true);
		webView.requestFocus();
		// This must run after webView is assigned above, because initWebViewListener dereferences
		// the field.
		initWebViewListener(url);
		loadProcessCount();

	}

	WebView webView;
	private void initWebViewListener(String url) {
		// Returning true after loading the URL in the same view keeps link navigation inside this
		// WebView instead of handing it to another app.
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// On any certificate error the load is cancelled, so the banner stays blank rather
				// than showing the page.
				handler.cancel();
			}
		});
		webView.loadUrl(url);
	}


	/**
	 * 加载流转数量
	 */
	void loadProcessCount() {
		// The error listener is null, so a failed request leaves the badge unshown.
		BaseStringRequest request = new BaseStringRequest(Request.Method.POST,
				LoginData.getServerName() + "/padPm.do?method=getTotalProcess", new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				Map<String, Object> mapJson = Util.getMapForJson(s);
				Object infoCount = mapJson.get("infoCount");
				// A missing key gives "", which skips the badge. For example, infoCount 5 gives
				// "5" and shows a badge, while 0 gives "0" and shows none.
				String count = infoCount == null ? "" : infoCount + "";
				// getActivity() is checked because the response can arrive after the fragment has
				// detached, and the lookup below needs the activity.
				if (!"".equals(count) && count != null && !"0".equals(count) && getActivity() != null) {
					View target = getActivity().findViewById(R.id.processImage);
					BadgeView badge = new BadgeView(getContext(), target);
					badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
					badge.setText(count);
					badge.setTextColor(Color.WHITE);
					badge.setBadgeBackgroundColor(Color.RED);
					badge.setTextSize(8);
					badge.show();
				}
			}
		}, null);

        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
	}





	/**
	 * Returns the popup grid's entries, each a map with "resource" and "title". The list order
	 * fixes the positions that PopView's item click handler tests, so reordering here changes
	 * which entry opens which screen.
	 */
	public List getData() {
		List list = new ArrayList();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("resource", R.drawable.ic_zhongitanren);
		map.put("title", "中天人");
		list.add(map);

		map = new HashMap<>();
		map.put("resource", R.drawable.ic_cishan);
		map.put("title", "爱心慈善");
		list.add(map);
		return list;
	}



	/**
	 * Click handler that starts an activity found by fully qualified class name through
	 * reflection. A name that does not resolve only prints the stack trace, so the click does
	 * nothing.
	 */
	class Listeners implements View.OnClickListener
	{
		private String classStr;
		private String title;
		public Listeners(String classStr,String title)
		{
			this.classStr=classStr;
			this.title=title;
		}

		@Override
		public void onClick(View v) {
			try {
				Class Pclass=Class.forName(classStr);
				Intent intent = new Intent(getActivity(), Pclass);
				intent.putExtra("title", title);
				startActivity(intent);

			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

	}

	public class PopView extends PopupWindow {

		private View view;
		private GridView gridView;
		public PopView() {
			// Uses getActivity(), so a PopView can only be built while the fragment is attached,
			// as it is in onCreateView.
			view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_grid, null);
			gridView= (GridView) view.findViewById(R.id.gridview);
			Button btn = (Button)view.findViewById(R.id.cancel);
			int padding= (int) Util.convertDpToPixel(10f,getActivity());
			btn.setPadding(padding,padding,padding,padding);
			btn.setTextSize(20);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			setOutsideTouchable(true); 
			// Touches above the grid's top edge close the popup when the finger lifts. Returning
			// true consumes every touch on the content view, including those below the grid's top.
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int height = view.findViewById(R.id.gridview).getTop();
					int y=(int) event.getY();
					if(event.getAction()==MotionEvent.ACTION_UP){
						if(y<height){
							dismiss();
						}
					}
					return true;
				}
			});

			this.setContentView(view);

			this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

			// Focusable lets the popup take touch and key input while shown.
			this.setFocusable(true);

			ColorDrawable dw = new ColorDrawable(0xb0000000);

			this.setBackgroundDrawable(dw);

			this.setAnimationStyle(R.style.downUpPopupAnimal);

			// Two columns match the two entries getData returns.
			gridView.setNumColumns(2);
			GridViewAdapter mAdapter=new GridViewAdapter(getContext(),getData());
			gridView.setAdapter(mAdapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The popup is dismissed before either screen is started, so it is not left
					// open behind the new screen.
					dismiss();
					if (position == 0) {
						Intent intent = new Intent(getContext(), CultureActivity.class);
						startActivity(intent);
					}
					else if (position == 1) {
						// The page opens through a VIEW intent in whatever app handles the URI,
						// not inside this app.
						Intent viewIntent = new Intent("android.intent.action.VIEW",Uri.parse("http://charity.example/index.html"));
						startActivity(viewIntent);
					}
				}
			});

		}




	}
}
