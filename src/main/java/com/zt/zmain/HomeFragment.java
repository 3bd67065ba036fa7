/*
 * Builds the home page: a banner WebView loads a server page, five fixed top buttons open screens,
 * and a twelve-cell grid lists more screens. Both the buttons and the grid resolve a fully
 * qualified activity class name with Class.forName at tap time and start it with an Intent. The
 * grid draws from and dispatches on the same data table, so an adapter position always indexes the
 * same row. onCreateView must find the views and store the inflater before the init methods run,
 * since they use those fields.
 */
package com.zt.zmain;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zt.R;
import com.zt.data.LoginData;

/**
 * 主平台主界面
 * 
 */
public class HomeFragment extends Fragment {

	private WebView webView;// banner栏
	private GridView grid;
	private LayoutInflater mInflater;

	/**
	 * Each row is {title, activity class name, drawable id}. The adapter casts column 0 to String
	 * and column 2 to Integer, and the click handler passes column 1 to Class.forName, so a new
	 * row needs all three values in this order. A row with the wrong types throws
	 * ClassCastException when its cell is drawn.
	 */
	private Object[][] data = { { "董事长动态", "com.zt.ChairManInfoActivity",
			R.drawable.icon_chairman },
			{ "高管动态", "com.zt.leaderdynamic.LeaderDynamicList",
					R.drawable.ic_leader_dynamic },
			{ "集团动态", "com.zt.GroupInfoActivity", R.drawable.icon_groupinfo },
			{ "基层动态", "com.zt.RegionInfoActivity",
					R.drawable.icon_regioninfo },
			{ "战略客户", "com.zt.CustomerRelationsActivity",
					R.drawable.ic_customer_report },
			{ "重大项目", "com.zt.ImportantProjectActivity",
					R.drawable.icon_importantproject },
			{ "通讯录", "com.zt.AddressBookActivity", R.drawable.icon_addressbook },
			{ "信息收发", "com.zt.MessageActivity", R.drawable.icon_message },
			{ "基层工作", "com.zt.TemplateYearActivity",
					R.drawable.icon_baseunitguid },
			{ "一把手学习", "com.zt.TrainingActivity", R.drawable.icon_training },
			{ "市场信息", "com.zt.marketinfo.MarketInfoActivity",
					R.drawable.ic_marketinfo },
			{ "信息直播", "com.zt.chatroom.ChatRoomListActivity",
					R.drawable.ic_chatroom }, };

	/**
	 * Takes no arguments, because the fragment reads everything it shows from its own table and
	 * the server address.
	 */
	public static HomeFragment newInstance() {
		HomeFragment fragment = new HomeFragment();
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// MyAdapter.getView inflates every grid cell with this, so it has to be assigned before
		// initListView attaches the adapter.
		mInflater = inflater;
		View view = inflater
				.inflate(R.layout.fragment_main_z_home, null);
		webView = (WebView) view.findViewById(R.id.webView);
		grid = (GridView) view.findViewById(R.id.grid);
		// These run after both findViewById calls because each init method dereferences webView or
		// grid.
		initWebView();
		initListView();
		intTopButton(view);
		return view;
	}

	/**
	 * Wires five top buttons by class name. Unlike grid taps, these intents carry no "title"
	 * extra.
	 */
	private void intTopButton(View view) {
		/** 最新消息 */
		view.findViewById(R.id.news).setOnClickListener(
				new ClickListeners("com.zt.NewsActivity"));
		/** 流程信息 */
		view.findViewById(R.id.process).setOnClickListener(
				new ClickListeners("com.zt.ProcessInfoActivity"));
		view.findViewById(R.id.file).setOnClickListener(
				new ClickListeners("com.zt.FileActivity"));
		view.findViewById(R.id.cisang).setOnClickListener(
				new ClickListeners("com.zt.culturebrand.BrandActivity"));
		view.findViewById(R.id.pinpai).setOnClickListener(
				new ClickListeners("com.zt.culturebrand.CultureActivity"));

	}
	/**
	 * Stores only the class name; the class is looked up on each click. A misspelled name surfaces
	 * only when tapped: the stack trace is printed and no screen opens.
	 */
	class ClickListeners implements View.OnClickListener{
		private String classStr;
		public ClickListeners(String classStr){
			this.classStr = classStr;
		}
		public void onClick(View v) {
			try {
				Class<?> cls = Class.forName(classStr);
				Intent intent = new Intent(getActivity(), cls);
				startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		
	}
	private void initListView() {
		grid.setAdapter(new MyAdapter());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// position is the row index because getCount returns data.length and getItemId
					// returns position. For example, tapping position 6 loads
					// com.zt.AddressBookActivity and sends "通讯录" as the title.
					Class<?> mClass = Class.forName(data[position][1]
							.toString());
					Intent intent = new Intent(getActivity(), mClass);
					intent.putExtra("title", data[position][0].toString());
					startActivity(intent);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@SuppressLint({ "SetJavaScriptEnabled" })
	private void initWebView() {
		// The server name is read each time the view is created, so it reflects whatever LoginData
		// holds at that moment.
		String url = LoginData.getServerName() + "/Banner/firstPage/yixunjdt";
		WebSettings webSettings = webView.getSettings();
		// 如果访问的页面中有Javascript，则webview必须设置支持Javascript
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadsImagesAutomatically(true); // 设置加载图片
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webView.requestFocus();

		// Loading the URL in the same view and returning true keeps links tapped in the banner
		// inside this WebView.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(url);
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return data.length;
		}

		@Override
		public Object getItem(int position) {
			return data[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell is inflated on every call. Column 2 supplies the icon and column 0 the
			// label.
			convertView = mInflater.inflate(R.layout.item_main_z_pm2, null);
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.item_iv);
			TextView textView = (TextView) convertView
					.findViewById(R.id.item_text);
			int resource = (Integer) data[position][2];
			imageView.setImageResource(resource);
			String title = (String) data[position][0];
			textView.setText(title);
			return convertView;
		}

	}

}
