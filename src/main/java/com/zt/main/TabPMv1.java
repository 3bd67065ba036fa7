/*
 * Builds a screen with three tab labels that switch a ViewFlipper between pages, two icon grids
 * whose taps open activities, and a WebView that loads a banner page from the server. init wires
 * everything after inflation. The labels share one click handler. Each grid gets an adapter and a
 * Listeners instance built from the same list of maps, so a grid position points straight at the
 * map holding the target class name. onClick keeps the field current as the index of the selected
 * label and moves the flipper one step at a time, relying on its wraparound to jump between the
 * first and third pages. The WebView keeps every link inside itself and cancels loading on a
 * certificate error.
 */
package com.zt.main;

import android.content.Intent;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zt.R;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabPMv1 extends Fragment implements View.OnClickListener {
	
	/**
	 * Index into btnList of the selected label (0 projectManager, 1 projectTech, 2 customer); it
	 * must match the flipper's displayed child, because onClick only steps the flipper relative to
	 * it.
	 */
	private int current = 0;
	/**
	 * Filled in init in the same order as the indices used by current, so btnList.get(current)
	 * returns the label to deselect.
	 */
	private List<TextView> btnList = new ArrayList<TextView>();
	ViewFlipper container;
	WebView webView;
	
	public static TabPMv1 newInstance() {
		TabPMv1 fragment = new TabPMv1();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fg_pm1_main, container, false);
		init(view);
		return view;
	}

	void init(View view) {

		TextView projectManager = (TextView) view.findViewById(R.id.projectManager);
		TextView projectTech = (TextView) view.findViewById(R.id.projectTech);
		TextView customer = (TextView) view.findViewById(R.id.customer);

		projectManager.setOnClickListener(this);
		projectTech.setOnClickListener(this);
		customer.setOnClickListener(this);

		btnList.add(projectManager);
		btnList.add(projectTech);
		btnList.add(customer);
		
		container = (ViewFlipper) view.findViewById(R.id.fl_container);
		
		GridView gridView1 = (GridView) view.findViewById(R.id.pm1_grid1);
		GridView gridView2 = (GridView) view.findViewById(R.id.pm1_grid2);
		
		// The same list instance goes to both the adapter and the click listener, so the tapped
		// position indexes the map that produced that cell.
		List<Map> list1 = getData1();
		List<Map> list2 = getData2();
		
		gridView1.setAdapter(new GridViewAdapter(getActivity(), list1));
		gridView2.setAdapter(new GridViewAdapter(getActivity(), list2));
		
		gridView1.setOnItemClickListener(new Listeners(list1));
		gridView2.setOnItemClickListener(new Listeners(list2));
		
		// The address uses whatever server name LoginData holds at the moment init runs.
		String url = LoginData.getServerName() + "/Banner/pm2";
		
		webView = (WebView) view.findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存
        webSettings.setJavaScriptEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportZoom(true);//支持缩放
        webSettings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放
        webSettings.setBuiltInZoomControls(true);//显示放大缩小
        webSettings.setLoadWithOverviewMode(true);
        webView.requestFocus();
        initWebViewListener(url);
	}
	
	private void initWebViewListener(String url){
		// Loading the link in the same view and returning true keeps navigation inside this
		// WebView instead of handing it to another app.
		webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
            //证书错误时取消加载
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });
        // The first load starts only after the client is set, so it already goes through the
        // handlers above.
        webView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		// The cast holds because only the three TextView labels register this listener.
		TextView tv = (TextView)v;
		int id = v.getId();
		switch (id) {
			case R.id.projectManager:
				// Clicking the label that is already selected does nothing.
				if (current != 0) {
					TextView unselectText = btnList.get(current);
					if (current == 1) {
						// Setting a background drawable can replace a view's padding, so the
						// centre label's padding is read first and restored afterwards.
						int paddingBottom = unselectText.getPaddingBottom();
						int paddingTop = unselectText.getPaddingTop();
						int paddingRight = unselectText.getPaddingRight();
						int paddingLeft = unselectText.getPaddingLeft();
						unselectText.setBackgroundResource(R.drawable.x_bg_radius_normal_center);
						unselectText.setTextColor(Color.parseColor("#33B5E5"));
						unselectText.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
						// From page 1, one step back reaches page 0.
						container.showPrevious();
					} else {
						unselectText.setBackgroundResource(R.drawable.x_bg_radius_normal_right);
						unselectText.setTextColor(Color.parseColor("#33B5E5"));
						// From page 2, showNext wraps past the last of the three children back to
						// page 0.
						container.showNext();
					}
					tv.setBackgroundResource(R.drawable.x_bg_radius_normal_left_select);
					tv.setTextColor(Color.parseColor("#FFFFFF"));
					current = 0;
				}
				break;
			case R.id.projectTech:
				if (current != 1) {
					TextView unselectText = btnList.get(current);
					if (current == 2) {
						unselectText.setBackgroundResource(R.drawable.x_bg_radius_normal_right);
						unselectText.setTextColor(Color.parseColor("#33B5E5"));
						container.showPrevious();
					} else {
						unselectText.setBackgroundResource(R.drawable.x_bg_radius_normal_left);
						unselectText.setTextColor(Color.parseColor("#33B5E5"));
						container.showNext();
					}
					// The centre label is marked selected with a plain colour, unlike the two
					// outer labels, which use selected drawables.
					tv.setBackgroundColor(Color.parseColor("#33B5E5"));
					tv.setTextColor(Color.parseColor("#FFFFFF"));
					current = 1;
				}
				break;
			case R.id.customer:
				if (current != 2) {
					TextView unselectText = btnList.get(current);
					if (current == 0) {
						unselectText.setBackgroundResource(R.drawable.x_bg_radius_normal_left);
						unselectText.setTextColor(Color.parseColor("#33B5E5"));
						// From page 0, showPrevious wraps to the last child, page 2.
						container.showPrevious();
					} else {
						int paddingBottom = unselectText.getPaddingBottom();
						int paddingTop = unselectText.getPaddingTop();
						int paddingRight = unselectText.getPaddingRight();
						int paddingLeft = unselectText.getPaddingLeft();
						unselectText.setBackgroundResource(R.drawable.x_bg_radius_normal_center);
						unselectText.setTextColor(Color.parseColor("#33B5E5"));
						unselectText.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
						// From page 1, one step forward reaches page 2.
						container.showNext();
					}
					tv.setBackgroundResource(R.drawable.x_bg_radius_normal_right_select);
					tv.setTextColor(Color.parseColor("#FFFFFF"));
					current = 2;
				}
				break;
			default:
				break;
		}
	}
	
	private static List<Map> getData1() {
		String[] title = { "技术视频", "技术方案", "技术培训", "技术交底", "重大方案" };
		int[] resources = { R.drawable.icon_videotutorial, R.drawable.ic_construction_plan,
				R.drawable.ic_technical_training, R.drawable.ic_pm_techlclarifica, R.drawable.ic_pm_majorsolution };
		String[] activity = { "com.zt.TechnologyVideoActivity",
				"com.zt.pmstander.constructionplan.ProjectListActivity",
				"com.zt.pmstander.techtraining.ProjectListActivity",
				"com.zt.pmstander.techlclarifica.ProjectList",
				"com.zt.pmstander.majorsolutions.SolutionListActivity"	};

		List data = new ArrayList<Map>();

		// The three arrays are parallel and the loop runs over title.length, so resources and
		// activity need at least that many entries; index i describes one grid cell.
		for (int i = 0; i < title.length; i++) {
			Map map = new HashMap();
			map.put("title", title[i]);
			// Listeners reads the class name back under this activityUrl key.
			map.put("activityUrl", activity[i]);
			map.put("resource", resources[i]);
			data.add(map);
		}
		return data;
	}
	
	/**
	 * Builds the second grid's four entries the same way getData1 builds the first grid's five.
	 */
	private static List<Map> getData2() {
		String[] title = { "客户信息", "发展动态", "业务合作", "沟通拜访" };
		int[] resources = { R.drawable.customer_basic, R.drawable.customer_getland,
				R.drawable.customer_bussiness, R.drawable.customer_visit };
		String[] activity = { "com.zt.CustomerBasicActivity",
				"com.zt.CustomerDynamicActivity",
				"com.zt.CustomerBusinessActivity",
				"com.zt.CustomerVisitActivity" };

		List data = new ArrayList<Map>();

		for (int i = 0; i < title.length; i++) {
			Map map = new HashMap();
			map.put("title", title[i]);
			map.put("activityUrl", activity[i]);
			map.put("resource", resources[i]);
			data.add(map);
		}
		return data;
	}
	
	/**
	 * Opens the activity named in the tapped item's map, using the list it was built with, so its
	 * positions must match the adapter's data.
	 */
	class Listeners implements AdapterView.OnItemClickListener{
		private List list;
		public Listeners(List list){
			this.list = list;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				// The class is looked up at run time by its full name; if no such class exists,
				// the exception is only printed and the tap has no effect.
				Class cls = Class.forName(((Map) list.get(position)).get("activityUrl").toString());
				Intent intent = new Intent(getActivity(), cls);
				startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
}
