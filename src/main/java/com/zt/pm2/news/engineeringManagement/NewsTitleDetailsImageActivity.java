/*
 * Shows a news item's title and HTML body in a WebView and lets the user open any image in the
 * body in a full-screen pager. onCreate configures the WebView and starts LoadDataAsyncTask, which
 * fetches the item off the main thread through loadNewsDetail; that call also fills imageUrls.
 * onPostExecute loads the HTML and only then attaches the touch listener, so image taps always see
 * the list from this load. A font menu item steps the text size up and down through five levels.
 */
package com.zt.pm2.news.engineeringManagement;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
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

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class NewsTitleDetailsImageActivity extends BaseActivity {

	private WebView mWebView;
	private HkDialogLoading alert;
	private String[] imageUrls;
	WebSettings settings;
	int fontSize = 1;
	boolean add = true;

	// Records the raw press position; on release, movement under 50 pixels on both axes counts as
	// a tap rather than a drag.
	private View.OnTouchListener touchlistener = new View.OnTouchListener() {
		float x = 0, y = 0;

		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				x = (int) event.getRawX();
				y = (int) event.getRawY();
				break;
			case MotionEvent.ACTION_UP:
				// only a tap (not a drag) opens the tapped image
				if (Math.abs(x - event.getRawX()) < 50 && Math.abs(y - event.getRawY()) < 50) {
					WebView.HitTestResult hitTestResult = ((WebView) v).getHitTestResult();
					// With no hit result, there is nothing to open.
					if (hitTestResult == null)
						return false;
					if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE
							|| hitTestResult.getType() == WebView.HitTestResult.IMAGE_ANCHOR_TYPE
							|| hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
						// The tapped URL with "newsImgSuo" replaced by "newsImg", so it can match
						// an entry of imageUrls; for example ".../newsImgSuo/a.jpg" becomes
						// ".../newsImg/a.jpg".
						String currenUrl = hitTestResult.getExtra().toString().replace("newsImgSuo", "newsImg");
						Intent intent = new Intent(NewsTitleDetailsImageActivity.this, ImagePagerActivity.class);
						intent.putExtra("images", imageUrls);
						intent.putExtra("image_index", getUrlPosition(currenUrl, imageUrls));
						startActivity(intent);
					}
				}
				break;
			default:
				break;
			}
			// Returning false lets the WebView still handle scrolling and zooming.
			return false;
		}
	};

	// Runs on the background thread; network or JSON errors propagate as exceptions to the caller.
	public News loadNewsDetail(String infoId) throws Exception {
		CommonFunction cf = new CommonFunction();
		News news = new News();
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", infoId);
		String newsItemsReturn = cf
				.sendRequest(LoginData.getServerName() + "/padPm.do?method=getNewsTitleContentAndImageById",
						map, LoginData.getLoginSessionId());
		// A response ending in "failure" returns a News with nothing set and leaves imageUrls
		// unchanged.
		if (!newsItemsReturn.endsWith("failure")) {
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

	// Uses exact string matching; when nothing matches it returns 0, so the pager opens at the
	// first image.
	int getUrlPosition(String currenUrl, String[] imageUrls) {
		for (int i = 0; i < imageUrls.length; i++) {
			if (currenUrl.equals(imageUrls[i])) {
				return i;
			}
		}
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pm2_details_webview);
		String infoId = getIntent().getStringExtra("id");
		mWebView = (WebView) findViewById(R.id.webViewDetails);
		alert = new HkDialogLoading(this);
		alert.show();
		settings = mWebView.getSettings();
		settings.setDefaultTextEncodingName("utf-8");
		settings.setJavaScriptEnabled(true);
		settings.setNeedInitialFocus(false);
		settings.setSupportZoom(true);
		// Maps the WebView's current size to 1 (smallest) through 5 (largest) so resizeFont steps
		// from there; if none match, fontSize keeps its initial 1.
		if (settings.getTextSize() == WebSettings.TextSize.SMALLEST) {
			fontSize = 1;
		} else if (settings.getTextSize() == WebSettings.TextSize.SMALLER) {
			fontSize = 2;
		} else if (settings.getTextSize() == WebSettings.TextSize.NORMAL) {
			fontSize = 3;
		} else if (settings.getTextSize() == WebSettings.TextSize.LARGER) {
			fontSize = 4;
		} else if (settings.getTextSize() == WebSettings.TextSize.LARGEST) {
			fontSize = 5;
		}
		LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
		loadDataAsyncTask.execute(infoId);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.font_menu, menu);
		CommonFunction function = new CommonFunction();
		// Any of these exceptions is only printed, and the menu is still returned.
		try {
			function.setMenuIconVisible(menu, true);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.fontsize:
			resizeFont();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	// Moves one level per call and reverses at the ends. Starting at 3 going up, the sizes are 4,
	// 5, 4, 3, 2, 1, 2. The direction flips after the step, so each end is shown once.
	void resizeFont() {
		if (add) {
			fontSize += 1;
		} else {
			fontSize -= 1;
		}
		if (fontSize == 5) {
			add = false;
		}
		if (fontSize == 1) {
			add = true;
		}
		switch (fontSize) {
		case 1:
			settings.setTextSize(WebSettings.TextSize.SMALLEST);
			break;
		case 2:
			settings.setTextSize(WebSettings.TextSize.SMALLER);
			break;
		case 3:
			settings.setTextSize(WebSettings.TextSize.NORMAL);
			break;
		case 4:
			settings.setTextSize(WebSettings.TextSize.LARGER);
			break;
		case 5:
			settings.setTextSize(WebSettings.TextSize.LARGEST);
			break;
		}
	}

	class LoadDataAsyncTask extends AsyncTask<String, Integer, News> {

		@Override
		protected News doInBackground(String... params) {
			// Stays null when loadNewsDetail throws; onPostExecute then only hides the dialog.
			News news = null;
			try {
				news = loadNewsDetail(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return news;
		}

		@Override
		protected void onPostExecute(News result) {
			alert.dismiss();
			if (result == null) {
				return;
			}

			// Loads the body as HTML with no base URL.
			mWebView.loadDataWithBaseURL(null, result.getContent(), "text/html", "UTF-8", null);
			mWebView.setOnTouchListener(touchlistener);
			NewsTitleDetailsImageActivity.this.setTitle(result.getTitle());
			super.onPostExecute(result);
		}
	}

}
