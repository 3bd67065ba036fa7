/*
 * Exercises the group statistics screens for projects and for dangerous partial works, walking
 * each the way a user would: the org list, a sub-org's detail card, the linked project list and,
 * for projects, the basic-info screen. Each test first sets canned replies for the named service
 * calls and then drives the activities. It reads back the formatted card fields and checks the
 * tab-separated request text that was sent. Activities open in order through openNext, so each
 * step depends on the one before it.
 */
package com.zt.pm2modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zt.R;
import com.zt.data.SerializableMap;
import com.zt.pm2.PMBasicProjectInfo.ProjecInfotDetailActivity;
import com.zt.pm2.groupPMProjectDangerPartial.DangerPartialProjectGroupBaseActivity;
import com.zt.pm2.groupPMProjectDangerPartial.DangerPartialProjectGroupDetailActivity;
import com.zt.pm2.groupPMProjectDangerPartial.LinkDangerProjectListActivity;
import com.zt.pm2.groupPMProjectDangerPartial.LinkProjectListActivity;
import com.zt.pm2.groupPMProjectDangerPartial.PMProjectGroupBaseActivity;
import com.zt.pm2.groupPMProjectDangerPartial.PMProjectGroupDetailActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupStatisticsTest extends Pm2TestCase {

	/**
	 * Waits for at least one row, then builds row 0's view straight from the adapter, passing a
	 * null convertView so a fresh view is inflated; both detail screens show a single card.
	 */
	private View card(ListView list) throws Exception {
		waitForRows(list, 1);
		return list.getAdapter().getView(0, null, list);
	}

	/**
	 * Assumes the id names a TextView in the card; any other view type fails with a
	 * ClassCastException.
	 */
	private String field(View card, int id) {
		return ((TextView) card.findViewById(id)).getText().toString();
	}

	@Test
	public void projectsOfASubOrgOpenTheirBasicInfo() throws Exception {
		// Row 0 of the reply is the tag entry that becomes the org heading, row 1 is a real
		// sub-org and row 2 is the totals entry; all three must show as rows, which is why the
		// test waits for 3.
		answer("getPMProjectSumData", "[{\"tag\":\"tag\",\"orgName\":\"示例组织一\"},{\"orgId\":\"ZTJS01\",\"subOrgId\":\"S11\",\"subOrgName\":\"一分公司\","
				+ "\"onlineProjectSum\":12,\"onlineBigCustomerPercent\":0.12346,\"statusLevel2\":3},"
				+ "{\"orgId\":\"ZTJS01\",\"subOrgId\":\"ZTJS01999Sum\",\"subOrgName\":\"合计\",\"onlineBigCustomerPercent\":0}]");
		answer("getProjectNameByOrgId", "[{\"projectId\":\"p7\",\"projectName\":\"七号楼\"}]");
		answer("getProjectDetailByProjectId", "{\"projectName\":\"七号楼\",\"projectManager\":\"冯经理\"}");
		PMProjectGroupBaseActivity base = open(PMProjectGroupBaseActivity.class, intent(PMProjectGroupBaseActivity.class));
		ListView orgs = base.getListView();
		waitForRows(orgs, 3);
		assertEquals("示例组织一", row(orgs, 0));
		// Sub-org rows carry a fixed indent prefix and a trailing newline, so the comparison must
		// match both exactly.
		assertEquals(" 　　一分公司\n", row(orgs, 1));

		clickRow(orgs, 2);
		PMProjectGroupDetailActivity total = openNext(base, PMProjectGroupDetailActivity.class);
		View totals = card(total.getListView());
		// On the totals card the percentage field is empty and the first link icon is hidden,
		// unlike a real sub-org's card.
		assertEquals("", field(totals, R.id.fieldContent3));
		assertEquals(View.GONE, totals.findViewById(R.id.imgItem0).getVisibility());

		clickRow(orgs, 1);
		PMProjectGroupDetailActivity detail = openNext(base, PMProjectGroupDetailActivity.class);
		View view = card(detail.getListView());
		assertEquals("直属/分公司:一分公司", field(view, R.id.textViewMainListItem));
		assertEquals(" 　　12", field(view, R.id.fieldContent0));
		// The percentage is the fraction times 100, rounded to two places: 0.12346 gives 12.346,
		// shown as 12.35%.
		assertEquals(" 　　12.35%", field(view, R.id.fieldContent3));
		assertEquals(" 　　3", field(view, R.id.fieldContent5));

		view.findViewById(R.id.imgItem3).performClick();
		LinkProjectListActivity projects = openNext(detail, LinkProjectListActivity.class);
		waitForRows(projects.getListView(), 1);
		assertEquals("1、七号楼", row(projects.getListView(), 0));
		String sent = requests("getProjectNameByOrgId").get(0);
		// Each request field sits between tab characters, so matching "\tkey=value\t" checks the
		// whole value and not just a prefix of it.
		assertTrue(sent.contains("\tsubOrgId=S11\t") && sent.contains("\tstatusType=888\t") && sent.contains("\tisBigCustomer=1\t"));

		clickRow(projects.getListView(), 0);
		// The detail must be fetched before the info screen starts, because its reply is what
		// fills the recordMap extra.
		waitForRequests("getProjectDetailByProjectId", 1);
		final LinkProjectListActivity from = projects;
		// peekNextStartedActivity leaves the intent in place, so the getNextStartedActivity call
		// after this wait still finds it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		Intent info = shadowOf(projects).getNextStartedActivity();
		assertEquals(ProjecInfotDetailActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("p7", info.getStringExtra("id"));
		assertEquals("冯经理", ((SerializableMap) info.getSerializableExtra("recordMap")).getMap().get("projectManager"));
		assertTrue(requests("getProjectDetailByProjectId").get(0).contains("\tprojectId=p7\t"));
	}

	@Test
	public void dangerousWorksOfASubOrgListTheirProjects() throws Exception {
		// Again, row 0 of the reply is the heading entry, which is why the list is expected to
		// have 2 rows.
		answer("getPMDangerPartialSumData", "[{\"tag\":\"tag\",\"orgName\":\"示例组织二\"},{\"orgId\":\"ZTJS02\",\"subOrgId\":\"S21\","
				+ "\"subOrgName\":\"二分公司\",\"noArgumentCount\":2,\"deepProjectCount\":1}]");
		answer("getDangerPartialProjectName", "[{\"projectName\":\"八号楼\"}]");
		DangerPartialProjectGroupBaseActivity base = open(DangerPartialProjectGroupBaseActivity.class, intent(DangerPartialProjectGroupBaseActivity.class));
		waitForRows(base.getListView(), 2);
		clickRow(base.getListView(), 1);
		DangerPartialProjectGroupDetailActivity detail = openNext(base, DangerPartialProjectGroupDetailActivity.class);
		View view = card(detail.getListView());
		assertEquals("区域/分公司:二分公司", field(view, R.id.textViewMainListItem));
		assertEquals(" 　　2", field(view, R.id.fieldContent0));
		assertEquals(" 　　1", field(view, R.id.fieldContent3));

		// The second link icon opens the project list for the first count shown on the card.
		view.findViewById(R.id.imgItem1).performClick();
		LinkDangerProjectListActivity projects = openNext(detail, LinkDangerProjectListActivity.class);
		waitForRows(projects.getListView(), 1);
		assertTrue(row(projects.getListView(), 0).contains("八号楼"));
		String sent = requests("getDangerPartialProjectName").get(0);
		// The project list request carries the sub-org id and the projectStatus code taken from
		// the tapped icon.
		assertTrue(sent.contains("\tsubOrgId=S21\t") && sent.contains("\tprojectStatus=2\t"));
	}
}
