/*
 * Exercises the market information list and its details screen. Each category button reloads the
 * list with its own document type. On the details screen, tapping a picture in the web view opens
 * the image pager. One step taps two categories in quick succession and checks that the list still
 * holds exactly one row. The picture tap is simulated by setting the web view's hit-test result
 * and then sending a touch.
 */
package com.zt.info;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.zt.ImagePagerActivity;
import com.zt.R;
import com.zt.marketinfo.MarketInfoActivity;
import com.zt.marketinfo.MarketInfoDetailsActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MarketInfoTest extends InfoTestCase {

	@Test
	public void marketInfoByCategoryOpensItsPictures() throws Exception {
		answer("getMarketInfo", "[{\"id\":\"mk1\",\"title\":\"某地产新项目\",\"documentType\":\"3\",\"customer\":\"万科\",\"reportDate\":\"2024-02-02\",\"imgsrc\":\"" + PNG + "\"}]");
		answer("getMarketInfoById", "{\"title\":\"某地产新项目\",\"content\":\"<img src='http://s/newsImgSuo/p.jpg'>\",\"imageSrcList\":[\"http://s/newsImg/p.jpg\"]}");
		MarketInfoActivity market = open(MarketInfoActivity.class, "title", "市场信息");
		final ListView listView = (ListView) market.findViewById(R.id.listViewNews);
		waitForRows(listView, "某地产新项目");
		// Before any button is tapped, the list loads document type 1.
		assertTrue(sent("getMarketInfo").contains("\tdocType=1\t"));
		market.findViewById(R.id.marketinfo_btn3).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Both the request and the rows are checked, because every category gets the same
				// answer, so the rows alone would already match from the previous category.
				return sent("getMarketInfo").contains("\tdocType=3\t") && rowTexts(listView).contains("某地产新项目");
			}
		});
		assertEquals("某地产新项目|客户名称:万科|发布日期:2024-02-02|\n", rowTexts(listView));
		// a tab tapped while the one before is loading shows its own page alone
		market.findViewById(R.id.marketinfo_btn2).performClick();
		// Tapped straight after button 2, without waiting for its load.
		market.findViewById(R.id.marketinfo_btn4).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return sent("getMarketInfo").contains("\tdocType=4\t") && rowTexts(listView).contains("某地产新项目");
			}
		});
		// Gives a late load of the earlier category time to post its rows, so a doubled or stale
		// page would show up in the check below.
		Thread.sleep(500);
		idle();
		assertEquals("某地产新项目|客户名称:万科|发布日期:2024-02-02|\n", rowTexts(listView));

		tap(listView, 0);
		Intent intent = shadowOf(market).getNextStartedActivity();
		assertEquals("mk1", intent.getStringExtra("id"));
		final MarketInfoDetailsActivity details = open(MarketInfoDetailsActivity.class, intent);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "某地产新项目".equals(String.valueOf(details.getTitle()));
			}
		});
		WebView webView = (WebView) details.findViewById(R.id.webViewDetails);
		// The hit test reports the thumbnail path under the touch, while the pager's paths come
		// from the content answer's image list.
		shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "http://s/newsImgSuo/p.jpg"));
		NewsTest.touch(webView);
		Intent pager = shadowOf(details).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertArrayEquals(new String[] { "http://s/newsImg/p.jpg" }, pager.getStringArrayExtra("images"));
		// The pager opens at the tapped picture's position in that image list.
		assertEquals(0, pager.getIntExtra("image_index", -1));
		assertTrue(sent("getMarketInfoById").contains("\tid=mk1\t"));
	}
}
