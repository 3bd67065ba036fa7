/*
 * Shows a banner web page loaded from the server above a grid of module tiles, plus three fixed
 * shortcut buttons. Tapping a tile or a button starts an activity whose class is looked up by name
 * at runtime. onCreateView keeps the inflater in a field, finds the grid and web view, then sets
 * up the web view, the grid and the buttons. The data table drives both the grid cells and the
 * tile click targets, so a row's index is its grid position.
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

public class Pm2Fragment extends Fragment{

	private GridView moduleGrid;
	private WebView webView;
	private LayoutInflater mInflater;
	
	/**
	 * Each row holds a label, a drawable id and a class path relative to com.zt.pm2. The code
	 * reads the columns by index and casts them to String, Integer and String, so every row must
	 * keep that order and those types.
	 */
	private Object[][] data ={
			{"基本信息",R.drawable.ic_pm2_basicinfo,"PMBasicProjectInfo.PMBasicProjectInfoActivity"},
			{"工程检查",R.drawable.ic_pm2_check,"projectcheck.MainActivity"},
			{"实测实量",R.drawable.ic_pm2_mesure,"measure.MainListActivity"},
			{"工程交底",R.drawable.ic_pm2_explan,"disclosure.ProjectActivity"},
			{"标杆验评",R.drawable.ic_pm2_bench,"benchmarking.ProjectActivity"},
			{"分部预验",R.drawable.ic_pm2_part,"branchPredictionrisk.BranchPredictionriskBaseActivity"},
			{"项目风险",R.drawable.ic_pm2_danger,"riskmanagement.RiskManagementBaseActivity"},
			{"竣工达标",R.drawable.ic_pm2_complete,"completionUptoStandard.CompletionUptoStandardBaseActivity"},
			{"危险分部",R.drawable.ic_pm2_itemize,"dangerDivision.DangerDivisionBaseActivity"},
			{"设备管理",R.drawable.ic_pm2_equip,"equipment.ProjectActivity"},
			{"图审交底",R.drawable.ic_pm2_draw,"drawingreview.ProjectActivity"},
			{"文明工地",R.drawable.ic_pm2_civil,"civilizedsite.ProjectActivity"},
			{"平面策划",R.drawable.ic_pm2_floorplan,"PlaneLayoutMgr.PlaneLayoutMgrBaseActivity"},
			{"管理纪要",R.drawable.ic_pm2_summary,"ProjectMgrSum.ProjectMgrSumBaseActivity"},
			{"项目绩效",R.drawable.ic_pm2_experience,"performance.ProjectActivity"}
	};
	
	public static Pm2Fragment newInstance(){
		Pm2Fragment fragment = new Pm2Fragment();
		return fragment;
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Kept so that MyAdapter.getView can inflate cells later. It is set before initGridView
		// attaches the adapter.
		mInflater = inflater;
		View view = inflater.inflate(R.layout.fragment_main_z_pm2, null);
		
		moduleGrid = (GridView) view.findViewById(R.id.moduleGrid);
		webView = (WebView) view.findViewById(R.id.webView);
		
		// These calls depend on the grid and web view fields found just above.
		initWebView();
		initGridView();
		intButton(view);
		return view;
	}
	
	private void intButton(View view){
		//知识库
		view.findViewById(R.id.knowledge).setOnClickListener(new ClickListeners("com.zt.pm2.knowledgeBase.KnowledgeBaseActivity"));
		//信息通报
		view.findViewById(R.id.xinxi).setOnClickListener(new ClickListeners("com.zt.pm2.infonotice.InfoNoticeActivity"));
		//工程信息
		view.findViewById(R.id.gongchen).setOnClickListener(new ClickListeners("com.zt.pm2.infonotice.MainActivity"));
	}
	
	private void initGridView(){
		moduleGrid.setAdapter(new MyAdapter());
		moduleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// For example, position 1 resolves to "com.zt.pm2.projectcheck.MainActivity".
					// The tile label is passed on as the "title" extra. If the class cannot be
					// found, the trace is printed and nothing opens.
					Class mClass = Class.forName("com.zt.pm2."+data[position][2].toString());
					Intent intent = new Intent(getActivity(), mClass);
					intent.putExtra("title", data[position][0].toString());
					startActivity(intent);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(){
		// The banner address is the server name from LoginData with "/Banner/pm2" appended.
		String url = LoginData.getServerName() + "/Banner/pm2";
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webView.requestFocus();
		webView.setWebViewClient(new WebViewClient(){

			// Returning true after loading the link in this same view keeps every followed link
			// inside the banner WebView.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(url);
	}
	
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The tile count equals the number of data rows, so adding a row adds a tile.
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
			View view = mInflater.inflate(R.layout.item_main_z_pm2, null);
			ImageView imageView = (ImageView)view.findViewById(R.id.item_iv);
			TextView textView = (TextView)view.findViewById(R.id.item_text);
			// Column 1 is unboxed from Integer to the drawable resource id.
			int resource = (Integer)data[position][1];
			imageView.setImageResource(resource);
			String title = (String) data[position][0];
			textView.setText(title);
			
			return view;
		}
		
	}
	
	private class ClickListeners implements View.OnClickListener{
		
		/**
		 * Unlike the grid paths, this must be a fully qualified class name.
		 */
		private String classStr;
		
		public ClickListeners(String classStr){
			this.classStr = classStr;
		}

		@Override
		public void onClick(View v) {
			try {
				// No package prefix is added and no title extra is sent. A missing class only
				// prints the trace.
				Class cls = Class.forName(classStr);
				Intent intent = new Intent(getActivity(), cls);
				startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		
	}
}
