/*
 * Shows one market-info record in a WebView. onCreate shows a loading dialog and starts
 * LoadDataAsyncTask with the id passed in the intent; the task fetches the record in the
 * background through loadNewsDetail, which also fills the imageUrls field, then on the UI thread
 * closes the dialog, loads the HTML and sets the title. The touch listener uses imageUrls to open
 * a tapped image in ImagePagerActivity at its position in that list.
 */
package com.zt.marketinfo;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zt.HkDialogLoading;
import com.zt.ImagePagerActivity;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;
import com.zt.data.News;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarketInfoDetailsActivity extends BaseActivity {
	private List listData = new ArrayList();
	private List listTmp = new ArrayList();
	private WebView mWebView;
	private HkDialogLoading alert;
	/**
	 * Full-size image URLs from the last response; written by loadNewsDetail on the background
	 * thread and read by the touch listener to fill the pager.
	 */
	private String[] imageUrls;
	/*
	 * 获取市场信息详情
	 */
	public News loadNewsDetail(String str_Id) throws Exception {
		CommonFunction cf = new CommonFunction();
		News news = new News();
		String newsItemsReturn = "", url = "";

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", str_Id);
		url = LoginData.getServerName() + "/pad.do?method=getMarketInfoById";
		newsItemsReturn = cf.sendRequest(url, map, LoginData.getLoginSessionId());

		// A response ending in failure returns an empty News and leaves imageUrls as it was;
		// otherwise content, title and imageSrcList are read from the JSON object, and a missing
		// key throws JSONException.
		if (newsItemsReturn.endsWith("failure")) {// 如果请求后台过程出错
		} else {
			JSONObject jsonObj = new JSONObject(newsItemsReturn);
			String content = jsonObj.getString("content");
			String title = jsonObj.getString("title");
			JSONArray imageSrcList = jsonObj.getJSONArray("imageSrcList");
			imageUrls = new String[imageSrcList.length()];
			for (int i = 0; i < imageSrcList.length(); i++) {
				imageUrls[i] = imageSrcList.getString(i);
			}
			news.setTitle(title);
			news.setContent(content);
			return news;
		}
		return news;
	}
	class LoadDataAsyncTask extends AsyncTask<String, Integer, News> {

		@Override
		protected News doInBackground(String... arg0) {
			// Any exception from the request or the parsing is printed and yields null, which
			// onPostExecute treats as nothing to show.
			News news = null;
			try {
				news = loadNewsDetail(arg0[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return news;
		}

		
		
		@Override
		protected void onPostExecute(News result) {
			// Dismissed before the null check, so the dialog also closes when loading failed.
			alert.dismiss();
			// 加载失败时没有可显示的内容
			if (result == null) {
				return;
			}
			WebSettings webSetting;
			webSetting = mWebView.getSettings();

			// With a null base URL the content is loaded as a plain HTML string in UTF-8.
			mWebView.loadDataWithBaseURL(null, result.getContent(),
					"text/html", "UTF-8", null);
			webSetting.setDefaultTextEncodingName("utf-8");
			webSetting.setJavaScriptEnabled(true);
			webSetting.setNeedInitialFocus(false);
			webSetting.setSupportZoom(true);

			// 浏览图片详情
			mWebView.setOnTouchListener(touchlistener);
			setTitle(result.getTitle());
			super.onPostExecute(result);
		}

	};
	private android.view.View.OnTouchListener touchlistener = new android.view.View.OnTouchListener() {
		// Raw screen coordinates of the last ACTION_DOWN, kept to compare against ACTION_UP.
		float x=0,y=0;
	

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			 switch (event.getAction()) { 
		     case MotionEvent.ACTION_DOWN: 
		    	 x = (int)event.getRawX();
		    	 y = (int)event.getRawY();
		    	 
		         break; 
		     case MotionEvent.ACTION_UP: 
		    	 // Counts as a tap only when movement on both axes is under 50 px. For example, a 200
		    	 // px horizontal swipe with 10 px vertical drift does not pass.
		    	 if(Math.abs(x - event.getRawX()) < 50 && Math.abs(y - event.getRawY()) < 50){
		    		 WebView.HitTestResult hitTestResult = ((WebView)v).getHitTestResult();  
				      // 如果是图片类型或者是带有图片链接的类型  
				      if (hitTestResult != null && (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||  
				          hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE||  
				          hitTestResult.getType() == WebView.HitTestResult.IMAGE_ANCHOR_TYPE)) {  
				        // 获取图片的路径  
				    	  String currenUrl = hitTestResult.getExtra().toString().replace("newsImgSuo", "newsImg");  
				    	  // Thumbnails carry newsImgSuo in their URL; swapping it for newsImg just
				    	  // above gives the full-size URL that can be matched in imageUrls.
				    	  Intent intent = new Intent(MarketInfoDetailsActivity.this,ImagePagerActivity.class);
							intent.putExtra("images",imageUrls);
							intent.putExtra("image_index",getUrlPosition(currenUrl,imageUrls));
							MarketInfoDetailsActivity.this.startActivity(intent);
				      } 
		    	 }
		         break; 

		     default: 
		     } 
			// Returning false lets the WebView still receive every event, so scrolling and zooming
			// keep working.
			return false;
		}
	};
	/**
	 * Linear search for an exact URL match; returns 0 when nothing matches, so the pager then
	 * opens at the first image. For example, with three URLs and the tapped one third, it returns
	 * 2.
	 */
	int getUrlPosition(String currenUrl,String[] imageUrls){
		int position=0;
		for(int i=0;i<imageUrls.length;i++){
			if(currenUrl.equals(imageUrls[i])){
				position = i;
				break;
			}
		}
		return position;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_webview);
		// The record id comes from the intent extra named id and is the task's only argument.
		String infoId = getIntent().getStringExtra("id");
		mWebView = (WebView)findViewById(R.id.webViewDetails);
		alert = new HkDialogLoading(this);
		alert.show();//打开加载提示框
		LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
		loadDataAsyncTask.execute(infoId);
	}
}
