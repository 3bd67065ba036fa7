/*
 * Tests three parts of the news screens. The list marks pinned items. The picture details screen
 * opens the image pager at the tapped picture. The type menu reloads the list as announcements.
 * touch is shared with the market details test and delivers a short tap that the web view's touch
 * handling receives.
 */
package com.zt.info;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;

import com.zt.ImagePagerActivity;
import com.zt.NewsActivity;
import com.zt.NewsDetailsImageActivity;
import com.zt.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class NewsTest extends InfoTestCase {

	@Test
	public void newsOpensDetailsAndTheTappedPicture() throws Exception {
		answer("getNewsAndImage", "[{\"id\":\"n1\",\"title\":\"置顶新闻\",\"documentType\":\"新闻\",\"reportDate\":\"2024-01-02\",\"imgsrc\":\"\",\"sortNum\":\"1\"},"
				+ "{\"id\":\"n2\",\"title\":\"图片新闻\",\"documentType\":\"新闻\",\"reportDate\":\"2024-01-03\",\"imgsrc\":\"" + PNG + "\",\"sortNum\":\"0\"}]");
		answer("getNewsContentAndImageById", "{\"title\":\"图片新闻\",\"content\":\"<img src='http://s/newsImgSuo/b.jpg'>\","
				+ "\"imageSrcList\":[\"http://s/newsImg/a.jpg\",\"http://s/newsImg/b.jpg\"]}");
		NewsActivity list = open(NewsActivity.class, "title", "");
		ListView listView = (ListView) list.findViewById(R.id.listViewNews);
		// sortNum 1 adds the pinned label to the first row; the second row, with sortNum 0, shows
		// none.
		waitForRows(listView, "置顶新闻|新闻|2024-01-02|置顶|");
		assertEquals("图片新闻|新闻|2024-01-03|", texts(row(listView, 1)));
		String request = sent("getNewsAndImage");
		// This list pages by twelve rather than twenty.
		assertTrue(request.contains("\tdocType=新闻\t") && request.contains("\tlimit=12\t"));

		tap(listView, 1);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals("n2", intent.getStringExtra("id"));
		final NewsDetailsImageActivity details = open(NewsDetailsImageActivity.class, intent);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "图片新闻".equals(String.valueOf(details.getTitle()));
			}
		});
		WebView webView = (WebView) details.findViewById(R.id.webViewDetails);
		// The hit test names the thumbnail path, while the pager gets the full-size paths from the
		// content answer.
		shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "http://s/newsImgSuo/b.jpg"));
		touch(webView);
		Intent pager = shadowOf(details).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertArrayEquals(new String[] { "http://s/newsImg/a.jpg", "http://s/newsImg/b.jpg" }, pager.getStringArrayExtra("images"));
		// Index 1 is where the tapped picture's full-size path sits in the image list.
		assertEquals(1, pager.getIntExtra("image_index", -1));
	}

	@Test
	public void typeMenuSwitchesToAnnouncements() throws Exception {
		answer("getNewsAndImage", "[]");
		NewsActivity list = open(NewsActivity.class, "title", "");
		// Both waits come before the menu is used, so the docType check below can only be met by a
		// request sent after the switch.
		waitForSent("getNewsAndImage");
		waitLoaded(list);
		shadowOf(list).clickMenuItem(R.id.menu_news_type);
		android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the type dialog is the announcement type, as the request checked below shows.
		shadowOf(dialog).clickOnItem(1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return sent("getNewsAndImage").contains("\tdocType=公告\t");
			}
		});
		waitLoaded(list);
	}

	/** A short tap at one point of the view. */
	static void touch(android.view.View view) {
		// Down and up share one down time and land on the same point 50 ms apart, which reads as a
		// tap rather than a long press.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
	}
}
