/*
 * Drives the region-news flow against canned server replies. It covers the unfiltered list, the
 * organisation tree opened from the menu, the list reopened for the chosen organisation, and one
 * item's detail page. Each screen is opened by hand from the intent the previous one started, so
 * the orgId and item id are carried forward step by step. The sent records then show which
 * parameters reached the server at each step.
 */
package com.zt.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.zt.R;
import com.zt.RegionInfoActivity;
import com.zt.RegionInfoBlockOrgActivity;
import com.zt.RegionInfoDetailsActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegionInfoTest extends InfoTestCase {

	@Test
	public void regionNewsFilteredByOrganisation() throws Exception {
		answer("getRegionInfo", "[{\"id\":\"r1\",\"title\":\"一公司开工\",\"reportDate\":\"2024-02-03\"}]");
		answer("getOrgInfoByParentId", "[{\"orgid\":\"ZTJT01\",\"orgname\":\"一公司\"}]");
		answer("getRegionInfoContentById", "{\"briefContent\":\"<p>开工简报</p>\"}");
		RegionInfoActivity all = open(RegionInfoActivity.class, "title", "基层动态");
		waitForRows((ListView) all.findViewById(R.id.listViewNews), "一公司开工|发布日期:2024-02-03");
		// The first list is opened with no organisation, so its request must carry no orgId at
		// all.
		assertTrue(!sent("getRegionInfo").contains("orgId="));

		shadowOf(all).clickMenuItem(R.id.menu_regionInfo_org);
		RegionInfoBlockOrgActivity orgs = open(RegionInfoBlockOrgActivity.class, shadowOf(all).getNextStartedActivity());
		final ExpandableListView tree = (ExpandableListView) orgs.findViewById(R.id.expandableListViewRegionInfo);
		waitForRows(tree, "一公司");
		// The tree's top level is requested under parent ZTJT. The tab delimiters stop the match
		// from also hitting parentId=ZTJT01.
		assertTrue(sent("getOrgInfoByParentId").contains("\tparentId=ZTJT\t"));
		tap(tree, 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tree.isGroupExpanded(0);
			}
		});
		// Expanding group 0 fetches its children with the group's own orgid as the parent. The one
		// canned reply serves both levels.
		assertTrue(sent("getOrgInfoByParentId").contains("\tparentId=ZTJT01\t"));
		// Flat position 1 is the first child under the expanded group, so tapping it picks ZTJT01
		// and starts the filtered list.
		tap(tree, 1);
		Intent byOrg = shadowOf(orgs).getNextStartedActivity();
		assertEquals("ZTJT01", byOrg.getStringExtra("orgId"));

		RegionInfoActivity filtered = open(RegionInfoActivity.class, byOrg);
		ListView listView = (ListView) filtered.findViewById(R.id.listViewNews);
		waitForRows(listView, "一公司开工");
		assertTrue(sent("getRegionInfo").contains("\torgId=ZTJT01\t"));
		tap(listView, 0);
		RegionInfoDetailsActivity details = open(RegionInfoDetailsActivity.class, shadowOf(filtered).getNextStartedActivity());
		assertEquals("一公司开工", String.valueOf(details.getTitle()));
		final WebView webView = (WebView) details.findViewById(R.id.webViewDetails);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(webView).getLastLoadDataWithBaseURL() != null;
			}
		});
		assertEquals("<p>开工简报</p>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
		assertTrue(sent("getRegionInfoContentById").contains("\tid=r1\t"));
	}
}
