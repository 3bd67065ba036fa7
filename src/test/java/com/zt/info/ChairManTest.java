/*
 * Checks that chairman news from getChmInfoForAndroid is requested from start 0 and listed with
 * its date. Tapping a row opens the detail screen, which loads the item's HTML content into its
 * WebView.
 */
package com.zt.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.zt.ChairManDetailActivity;
import com.zt.ChairManInfoActivity;
import com.zt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChairManTest extends InfoTestCase {

	@Test
	public void chairmanNewsOpensTheirHtmlBody() throws Exception {
		answer("getChmInfoForAndroid", "[{\"id\":\"c1\",\"title\":\"董事长调研项目\",\"content\":\"<p>调研<b>正文</b></p>\",\"reportDate\":\"2024-03-02\"}]");
		ChairManInfoActivity list = open(ChairManInfoActivity.class, "title", "董事长动态");
		waitForRows(list.getListView(), "董事长调研项目|发布日期：2024-03-02");
		// The list asks for its first page from offset 0.
		assertTrue(sent("getChmInfoForAndroid").contains("\tstart=0\t"));

		tap(list.getListView(), 0);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(ChairManDetailActivity.class.getName(), intent.getComponent().getClassName());
		ChairManDetailActivity details = open(ChairManDetailActivity.class, intent);
		WebView webView = (WebView) details.findViewById(R.id.webViewDetails);
		// The content is loaded as data with a base URL, so its markup reaches the WebView exactly
		// as the answer gave it.
		assertEquals("<p>调研<b>正文</b></p>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
	}
}
