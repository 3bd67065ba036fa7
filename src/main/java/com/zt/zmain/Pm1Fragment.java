/*
 * Builds a page with a banner WebView and three grids, each filled from its own table whose rows
 * are {title, drawable id, activity class name}. initGridView gives one table to both a grid's
 * adapter and its click listener, so a tapped position names the row that was drawn. A tap
 * resolves the class name with Class.forName and starts it with the row title as the "title"
 * extra. The column order differs from HomeFragment's table, so rows cannot be moved between the
 * two files unchanged.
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

public class Pm1Fragment extends Fragment {

	private WebView webView;// banner栏
	private GridView customerGrid, projectManagerGrid, techManagerGrid;
	private LayoutInflater mInflater;

	/**
	 * Nine rows. Column 1 must be an Integer drawable id and column 2 a class name, because
	 * MyAdapter casts column 1 and the click handler reads column 2.
	 */
	private Object[][] projectManagerdata = { { "集团大检查",
			R.drawable.ic_pm_groupcheck,
			"com.zt.pmstander.groupcheck.GroupCheckListActivity" },
			{ "集团标杆", R.drawable.icon_ploe,
					"com.zt.pmstander.ploeassessment.PMPloeAssessmentYear" },
			{ "高温慰问", R.drawable.icon_templater,
					"com.zt.TemplateYearActivity" },
			{ "标准化报告", R.drawable.ic_projectass,
					"com.zt.ProjectAssActivity" },
			{ "大型机械", R.drawable.ic_pm_machineequip,
					"com.zt.pmstander.machineequip.ProjectList" },
			{ "场内管理", R.drawable.ic_pm_sitement,
					"com.zt.pmstander.sitemanagement.ProjectList" },
			{ "竣工达标", R.drawable.ic_pm_compeval,
					"com.zt.pmstander.compeval.ProjectListActivity" },
			{ "项目评价", R.drawable.ic_pm_projecteval,
					"com.zt.pmstander.projecteval.YearActivity" },
			{ "实测实量", R.drawable.icon_teamrankdesk,
					"com.zt.pmstander.measuredteamrank.MainYearActivity" }, };

	/**
	 * Five rows, in the same {title, drawable, class name} layout as the other tables.
	 */
	private Object[][] techManagerdata = {
			{ "技术视频", R.drawable.icon_videotutorial,
					"com.zt.TechnologyVideoActivity" },
			{ "技术方案", R.drawable.ic_construction_plan,
					"com.zt.pmstander.constructionplan.ProjectListActivity" },
			{ "技术培训", R.drawable.ic_technical_training,
					"com.zt.pmstander.techtraining.ProjectListActivity" },
			{ "技术交流", R.drawable.ic_pm_techlclarifica,
					"com.zt.pmstander.techlclarifica.ProjectList" },
			{ "重大方案", R.drawable.ic_pm_majorsolution,
					"com.zt.pmstander.majorsolutions.SolutionListActivity" }, };

	/**
	 * Four rows, in the same layout. They fill customerGrid.
	 */
	private Object[][] customerData = {
			{ "客户信息", R.drawable.customer_basic,
					"com.zt.CustomerBasicActivity" },
			{ "发展动态", R.drawable.customer_getland,
					"com.zt.CustomerDynamicActivity" },
			{ "业务合作", R.drawable.customer_bussiness,
					"com.zt.CustomerBusinessActivity" },
			{ "沟通拜访", R.drawable.customer_visit,
					"com.zt.CustomerVisitActivity" }, };

	public static Pm1Fragment newInstance() {
		Pm1Fragment fragment = new Pm1Fragment();
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Each MyAdapter inflates its cells through this field, so it is set before any grid gets
		// an adapter.
		mInflater = inflater;
		View view = inflater
				.inflate(R.layout.fragment_main_z_pm1, null);
		projectManagerGrid = (GridView) view
				.findViewById(R.id.projectManagerGrid);
		techManagerGrid = (GridView) view.findViewById(R.id.techManagerGrid);
		customerGrid = (GridView) view.findViewById(R.id.customerGrid);
		webView = (WebView) view.findViewById(R.id.webView);
		// The three grid calls may run in any order, but all of them must follow the findViewById
		// calls above.
		initWebView();
		initGridView(projectManagerGrid, projectManagerdata);
		initGridView(techManagerGrid, techManagerdata);
		initGridView(customerGrid, customerData);
		return view;
	}

	/**
	 * data is final so the anonymous listener can capture it. Because the adapter and listener
	 * share this array, positions line up: tapping position 4 in techManagerGrid opens
	 * com.zt.pmstander.majorsolutions.SolutionListActivity with title "重大方案".
	 */
	private void initGridView(GridView gridView, final Object[][] data) {
		gridView.setAdapter(new MyAdapter(data));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					Class<?> mClass = Class.forName(data[position][2]
							.toString());
					Intent intent = new Intent(getActivity(), mClass);
					intent.putExtra("title", data[position][0].toString());
					startActivity(intent);
				} catch (ClassNotFoundException e) {
					// A class name that cannot be found prints the stack trace and opens nothing;
					// the grid stays usable.
					e.printStackTrace();
				}
			}
		});
	}

	@SuppressLint({ "SetJavaScriptEnabled" })
	private void initWebView() {
		// Same server prefix as the home banner but a different path, so each page loads its own
		// banner.
		String url = LoginData.getServerName() + "/Banner/pm2";
		WebSettings webSettings = webView.getSettings();
		// 如果访问的页面中有Javascript，则webview必须设置支持Javascript
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadsImagesAutomatically(true); // 设置加载图片
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webView.requestFocus();

		// Returning true after loading in this same view keeps navigation from banner links inside
		// the WebView.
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
		/**
		 * Each of the three adapter instances holds the table it was built with. getCount
		 * therefore gives 9, 5 or 4 cells depending on the grid.
		 */
		private Object[][] data;

		public MyAdapter(Object[][] data) {
			this.data = data;
		}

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
			// A new cell is inflated on every call, using the same item layout as the home grid.
			convertView = mInflater.inflate(R.layout.item_main_z_pm2, null);
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.item_iv);
			TextView textView = (TextView) convertView
					.findViewById(R.id.item_text);
			// Column 1 is the drawable here, whereas HomeFragment uses column 2. A non-Integer
			// value fails with ClassCastException when the cell is drawn.
			int resource = (Integer) data[position][1];
			imageView.setImageResource(resource);
			String title = (String) data[position][0];
			textView.setText(title);
			return convertView;
		}

	}

}
