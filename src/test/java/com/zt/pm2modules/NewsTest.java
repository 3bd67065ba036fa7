/*
 * Drives the engineering-news screens against canned server answers. The title list loads, then a
 * news type chosen from the menu popup and a keyword from the query dialog each trigger a new list
 * request. A row opens its detail page, and tapping a picture in that page starts the image pager.
 * Each step checks both what the screen shows and the parameters the app sent, read back through
 * requests(method).
 */
package com.zt.pm2modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zt.ImagePagerActivity;
import com.zt.R;
import com.zt.pm2.news.engineeringManagement.NewsTitleDetailsImageActivity;
import com.zt.pm2.news.engineeringManagement.NewsTitleListActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class NewsTest extends Pm2TestCase {

	@Test
	public void newsIsFilteredAndItsPicturesOpen() throws Exception {
		// Both answers are registered before any screen opens, because the list and the detail
		// fetch their data on their own once they start.
		answer("getNewsTitleList", "[{\"id\":\"n1\",\"title\":\"集团观摩会\",\"documentType\":\"内部动态\",\"reportDate\":\"2017-08-01\"}]");
		answer("getNewsTitleContentAndImageById", "{\"title\":\"集团观摩会\",\"content\":\"<p>观摩</p>\","
				+ "\"imageSrcList\":[\"http://h/newsImg/1.jpg\",\"http://h/newsImg/2.jpg\"]}");
		NewsTitleListActivity list = open(NewsTitleListActivity.class, intent(NewsTitleListActivity.class));
		ListView news = list.getListView();
		waitForRows(news, 1);
		// row() joins the row's visible texts with a bar, so the bar marks the border between two
		// text views: the numbered title, then the type with its publish time.
		assertTrue(row(news, 0).startsWith("1、标题:集团观摩会|资讯类别:内部动态 　　发布时间:2017-08-01"));

		shadowOf(list).clickMenuItem(R.id.menu_type);
		PopupWindow types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView typeList = (ListView) ((ViewGroup) types.getContentView()).getChildAt(0);
		// Choosing the type at position 1 must send documentType=2. The tab that requests()
		// appends to each line lets the match hold even when the parameter ends the line.
		typeList.performItemClick(typeList.getAdapter().getView(1, null, typeList), 1, 1);
		// The count is cumulative: the first load was request 1, so the filtered reload is number
		// 2 and the keyword search below is number 3. get(1) and get(2) read them in that order.
		waitForRequests("getNewsTitleList", 2);
		assertTrue(requests("getNewsTitleList").get(1).contains("\tdocumentType=2\t"));

		shadowOf(list).clickMenuItem(R.id.menu_query);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editTextDialogKeyword)).setText("观摩");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForRequests("getNewsTitleList", 3);
		assertTrue(requests("getNewsTitleList").get(2).contains("\tkeyword=观摩\t"));

		// The search reloads the list, so the test waits for its row again before clicking it.
		waitForRows(news, 1);
		clickRow(news, 0);
		final NewsTitleDetailsImageActivity detail = openNext(list, NewsTitleDetailsImageActivity.class);
		// The detail fills in after its answer arrives, and its title becomes the news title only
		// then, so the checks below wait for it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "集团观摩会".equals(detail.getTitle().toString());
			}
		});
		WebView page = (WebView) detail.findViewById(R.id.webViewDetails);
		assertEquals("<p>观摩</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);
		// The content is asked for by the id of the clicked row, n1.
		assertTrue(requests("getNewsTitleContentAndImageById").get(0).contains("\tid=n1\t"));

		// The hit test reports a picture whose URL lies in the newsImgSuo folder, while the
		// content listed it under newsImg. The pager is still expected to open with both images,
		// at index 1, the place of 2.jpg in imageSrcList.
		shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "http://h/newsImgSuo/2.jpg"));
		long now = SystemClock.uptimeMillis();
		// A down and an up two pixels apart at the same instant make a tap on the page.
		page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 12, 12, 0));
		Intent pager = shadowOf(detail).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals(2, pager.getStringArrayExtra("images").length);
		assertEquals(1, pager.getIntExtra("image_index", -1));
	}
}
