/*
 * Drives the group news list with fixed answers for the list call and the content call. It waits
 * for the first row, checks the paging fields the list request carried, then taps the row. The
 * started intent opens the details screen, and the test checks its title and the HTML loaded into
 * its web view.
 */
package com.zt.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.zt.GroupInfoActivity;
import com.zt.GroupInfoDetailsActivity;
import com.zt.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupInfoTest extends InfoTestCase {

	@Test
	public void groupNewsListOpensItsContent() throws Exception {
		answer("getGroupInfo", "[{\"id\":\"g1\",\"title\":\"集团年会召开\",\"reportDate\":\"2024-05-06\"}]");
		answer("getGroupInfoContentById", "{\"title\":\"集团年会\",\"content\":\"<p>年会正文</p>\"}");
		GroupInfoActivity list = open(GroupInfoActivity.class, "title", "集团动态");
		ListView listView = (ListView) list.findViewById(R.id.listViewNews);
		waitForRows(listView, "集团年会召开|发布日期:2024-05-06");
		// sent appends a tab to the logged line, so a field can be matched between two tabs even
		// when it is the last one on the line.
		assertTrue(sent("getGroupInfo").contains("\tstart=0\t"));
		assertTrue(sent("getGroupInfo").contains("\tlimit=20\t"));

		tap(listView, 0);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(GroupInfoDetailsActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric only records the started intent and does not run it, so the details screen
		// is built from that intent here.
		final GroupInfoDetailsActivity details = open(GroupInfoDetailsActivity.class, intent);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "集团年会信息".equals(String.valueOf(details.getTitle()));
			}
		});
		assertTrue(sent("getGroupInfoContentById").contains("\tid=g1\t"));
		WebView webView = (WebView) details.findViewById(R.id.webViewDetails);
		assertEquals("<p>年会正文</p>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
	}
}
