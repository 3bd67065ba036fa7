/*
 * Shows a web banner loaded from the server's /Banner/pm2 path above a ten-cell grid of knowledge
 * categories. Tapping a cell's icon opens QuickQueryActivity or CommonShowKnowledgeActivity,
 * passing a title, a one-letter modelFlg and the orgId that onCreate read from the starting
 * intent. The WebView's clients make the banner visible and set isLoadFinished once loading
 * progress reaches 80. The back key, the Up button and onBackPressed use that flag to choose
 * between going back in page history and closing the screen.
 */
package com.zt.pm2.knowledgeBase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zt.App;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.data.LoginData;
import com.zt.pm2.knowledgeGroupBase.QuickQueryActivity;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeBaseActivity extends BaseActivity {

	private ViewAdapter vAdapter;
	private GridView knowledgeBaseGridview;
	private WebView mWebView;
	private ProgressBar mProgressBar;
	private RelativeLayout mNavigationLayout;
	/**
	 * Set only by the chrome client once progress reaches 80; until then, back navigation ignores
	 * the WebView's history and closes the screen.
	 */
	private boolean isLoadFinished = false;
	private TextView mPrompt;
	/**
	 * Org id from the launching intent's "orgId" extra, forwarded unchanged to every
	 * CommonShowKnowledgeActivity launch; it stays null if the extra is absent.
	 */
	private String checkInOrgId;
	
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pm2_knowledgebase_main_layout_activity);
		Intent intent = getIntent();
		checkInOrgId = intent.getStringExtra("orgId");
		
		// String concatenation never yields an empty string here because the path suffix is always
		// appended, so the check always passes and initView runs on every creation.
		String urlStr = LoginData.getServerName() + "/Banner/pm2";
		if(!(TextUtils.isEmpty(urlStr))){
			initView(urlStr);
		}
		
		// Label order matters: ViewAdapter picks both the icon and the click target by position,
		// so position 0 is the quick query and positions 1 through 9 map to modelFlg A through H,
		// then J.
		List<String> itemList  = new ArrayList<String>();
		itemList.add("快速查询");
		itemList.add("推荐做法");
		itemList.add("样板审核");
		itemList.add("专业流水");
		itemList.add("经验教训");
		itemList.add("作业标准");
		itemList.add("深化设计");
		itemList.add("穿插施工");
		itemList.add("开工必学");	
		itemList.add("集中加工");
		vAdapter = new ViewAdapter(this, itemList);
		knowledgeBaseGridview = (GridView) findViewById(R.id.gridViewKnowledgeBase);
		knowledgeBaseGridview.setAdapter(vAdapter);
	}
	
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initView(String url){
		// All four views are looked up before the network check so the prompt and progress bar can
		// be updated offline; without a connection the WebView is left unconfigured and nothing
		// loads, so isLoadFinished stays false.
		mWebView = (WebView) findViewById(R.id.load_webView);
		mProgressBar = (ProgressBar) findViewById(R.id.load_progressBar);
		mNavigationLayout = (RelativeLayout) findViewById(R.id.navigation_page);
		mPrompt = (TextView)findViewById(R.id.prompt);
		if(!NetworkUtils.isNetWorkAvailable(this)){
			mPrompt.setText("No Internet Connection");
			mProgressBar.setVisibility(View.INVISIBLE);
		}else {
			WebSettings webSettings = mWebView.getSettings();
			// A cached copy is used whenever one exists, even an expired one, and the network is
			// used only otherwise.
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); 
			webSettings.setJavaScriptEnabled(true);
			webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
	        webSettings.setLoadsImagesAutomatically(true);
	        webSettings.setSupportZoom(true);
	        // Wide viewport together with overview mode zooms the page out so its width fits the
	        // screen.
	        webSettings.setUseWideViewPort(true);
	        webSettings.setBuiltInZoomControls(true);
	        webSettings.setLoadWithOverviewMode(true);
	        
	        mWebView.requestFocus();
	        
	        // The clients are attached inside initWebViewListener before loadUrl, so the very
	        // first load already reports progress to them.
	        initWebViewListener(url);
	}
	}
	
	private void initWebViewListener(String url) {
		 mWebView.setWebViewClient(new WebViewClient() {
	        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        		// Links containing rcmobile:app/ close this screen instead of navigating, http
	        		// and https links load in the same WebView, and mailto links open an email app
	        		// only if one resolves the SENDTO intent; any other scheme is dropped.
	        		// Returning true in every case means the WebView never handles a URL itself.
	        		if (url.contains("rcmobile:app/")) {
	                   finish();
	                }
	    	    	else if(url.startsWith("https://") || url.startsWith("http://")){
	    				view.loadUrl(url);
	    			}
	    	    	else if (url.startsWith("mailto:")) {
	    	    		Uri uri = Uri.parse(url);
	    	    		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
	    	    		// The intent is started only when at least one activity resolves it with
	    	    		// the default category.
	    	    		List<ResolveInfo> availableSoft = getPackageManager().queryIntentActivities(emailIntent, PackageManager.MATCH_DEFAULT_ONLY);
	    	    		if (availableSoft.size() > 0) {
	    	    			try {
	    	    				startActivity(emailIntent);
	    	    			} catch (Exception localException) {
	    	    			}
	    	    		}
	    	    	}
	    			return true;
	    		}
	        	@Override
	        	public void onReceivedSslError(WebView view, SslErrorHandler handler,
	        			SslError error) {
	        		// Cancelling the handler aborts any load whose certificate fails validation
	        		// instead of proceeding.
	        		handler.cancel();
	        	}
	    });
		
		mWebView.setWebChromeClient(new WebChromeClient() {
	        @Override
	        public void onProgressChanged(WebView view, int newProgress) {
	            // The page is revealed at 80 rather than 100, so it shows before the last
	            // resources finish; this block runs on every progress step at or above 80, so the
	            // views may be set more than once.
	            if (newProgress >= 80) {
	            	mWebView.setVisibility(View.VISIBLE);
	            	mProgressBar.setVisibility(View.GONE);
	            	mNavigationLayout.setVisibility(View.GONE);
	            	isLoadFinished = true;
	            }
	        }
	    });
		
		mWebView.loadUrl(url);
	}
	
	@Override
	public void onBackPressed() {
		// History navigation is allowed only after the page reached 80% progress; otherwise the
		// default back handling runs and finish() makes sure the screen closes.
		if (isLoadFinished && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
			finish();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		// The WebView is detached from its parent and emptied before destroy(), so the destroyed
		// view no longer sits in the hierarchy; super.onDestroy runs last.
		if (mWebView != null) {
			ViewGroup parent = (ViewGroup) mWebView.getParent();
			if (parent != null) {
				parent.removeView(mWebView);
			}
			mWebView.removeAllViews();
			mWebView.destroy();
		}
		super.onDestroy();
	}
	
	/**
	 * The back key is consumed here: it goes back in the loaded page's history when possible,
	 * otherwise the app's activity stack is popped and the screen closed.
	 * Returning true stops the event from reaching the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isLoadFinished && mWebView.canGoBack()) {
				mWebView.goBack();
				return true;
			}
			// Unlike onBackPressed, this path also removes the activity from the app's own
			// activity stack before finishing.
			App.getInstance().popActivity();
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
	    	// Respond to the action bar's Up/Home button
	    	case android.R.id.home:
	    		// Up/Home follows the back key's closing path by popping the app activity stack
	    		// before finishing, but it never navigates page history.
	    		App.getInstance().popActivity();
	            finish();
	            return true;
    	}
    	return super.onOptionsItemSelected(item);
    }
	
	/**
	 * Grid adapter over the label list, in which each label's position also selects its icon and
	 * the screen opened on click.
	 */
	class ViewAdapter extends BaseAdapter{
		private Context mContext;
		private List<String>listData;
		
		public ViewAdapter(Context mContext, List<String>list) {
			super();
			this.mContext = mContext;
			this.listData = list;
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id because the label list is fixed once it is built.
			return position;
		}

		@SuppressLint("ViewHolder") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh cell is inflated on every call and convertView is ignored, so each cell gets
			// its own click listener bound to its own position.
			View view = View.inflate(mContext, R.layout.pm2_knowledgebase_item_layout_activity, null);

			TextView tv = (TextView) view. findViewById(R.id.textviewSubitemName);
			ImageView iv = (ImageView) view.findViewById(R.id.imageviewItem);
			tv.setText(listData.get(position));
			
			// A position outside 0 to 9 gets no image set here and keeps whatever the item layout
			// defines.
			switch(position){
				case 0:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_pm2_knowledge));
					break;
				case 1:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_pm2_goodmethod));
					break;
				case 2:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_pm2_model_audit));
					break;
				case 3:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_pm2_laundry));
					break;
				case 4:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_pm2_exp));
					break;
				case 5:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_pm2_guidbook));
					break;
				case 6:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_pm2_deepdesgin));
					break;
				case 7:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_pm2_construction));
					break;
				case 8:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_pm2_standardized));
					break;			
				case 9:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_pm2_standardized));
					break;
			}
			
			// The position is copied into a final local so the anonymous listener can capture it.
			final int iconPosition = position;
			// Only the icon responds to taps, because the listener sits on the ImageView and the
			// grid itself has no item click listener.
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Judgment based on the click icons indicate the need to open to enter the plate module, display a page of corresponding content situation
					Intent intent = new Intent();
					
					// Case 0 sends an empty modelFlg and no orgId to QuickQueryActivity; cases 1
					// to 9 all open CommonShowKnowledgeActivity and differ only in the title and
					// the modelFlg letter, A through H then J, with checkInOrgId attached.
					switch (iconPosition) {
					case 0:				
						intent.setClass(KnowledgeBaseActivity.this, QuickQueryActivity.class);				
						intent.putExtra("title", "快速查询");				
						intent.putExtra("modelFlg", "");				
						startActivity(intent);
						break;
					case 1:
						intent.setClass(KnowledgeBaseActivity.this, CommonShowKnowledgeActivity.class);
						intent.putExtra("title", "推荐做法");
						intent.putExtra("modelFlg", "A");
						intent.putExtra("orgId", checkInOrgId);
						startActivity(intent);
						break;
					case 2:	
						intent.setClass(KnowledgeBaseActivity.this, CommonShowKnowledgeActivity.class);				
						intent.putExtra("title", "样板审核");				
						intent.putExtra("modelFlg", "B");
						intent.putExtra("orgId", checkInOrgId);
						startActivity(intent);
						break;
					case 3:
						intent.setClass(KnowledgeBaseActivity.this, CommonShowKnowledgeActivity.class);				
						intent.putExtra("title", "专业流水");				
						intent.putExtra("modelFlg", "C");
						intent.putExtra("orgId", checkInOrgId);
						startActivity(intent);	
						break;
					case 4:
						intent.setClass(KnowledgeBaseActivity.this, CommonShowKnowledgeActivity.class);				
						intent.putExtra("title", "经验教训");				
						intent.putExtra("modelFlg", "D");
						intent.putExtra("orgId", checkInOrgId);
						startActivity(intent);	
						break;
					case 5:
						intent.setClass(KnowledgeBaseActivity.this, CommonShowKnowledgeActivity.class);
						intent.putExtra("title", "作业指导");		
						intent.putExtra("modelFlg", "E");
						intent.putExtra("orgId", checkInOrgId);
						startActivity(intent);	
						break;
					case 6:
						intent.setClass(KnowledgeBaseActivity.this, CommonShowKnowledgeActivity.class);				
						intent.putExtra("title", "深化设计");				
						intent.putExtra("modelFlg", "F");
						intent.putExtra("orgId", checkInOrgId);
						startActivity(intent);	
						break;
					case 7:
						intent.setClass(KnowledgeBaseActivity.this, CommonShowKnowledgeActivity.class);				
						intent.putExtra("title", "穿插施工");				
						intent.putExtra("modelFlg", "G");
						intent.putExtra("orgId", checkInOrgId);
						startActivity(intent);	
						break;
					case 8:
						intent.setClass(KnowledgeBaseActivity.this, CommonShowKnowledgeActivity.class);				
						intent.putExtra("title", "开工必学");				
						intent.putExtra("modelFlg", "H");	
						intent.putExtra("orgId", checkInOrgId);
						startActivity(intent);	
						break;
					case 9:
						intent.setClass(KnowledgeBaseActivity.this, CommonShowKnowledgeActivity.class);				
						intent.putExtra("title", "集中加工");				
						intent.putExtra("modelFlg", "J");
						intent.putExtra("orgId", checkInOrgId);
						startActivity(intent);	
						break;
					}	
				}				
			});
			return view;
		}
	}
}
