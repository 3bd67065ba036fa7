/*
 * Tests the two notice-board list screens. One is the organisation's notice list, checked for its
 * row text and for the paging and organisation fields it requests. The other is the completion
 * kanban, checked for its first load and for its reload from the refresh menu.
 */
package com.zt.pm2x;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.zt.R;
import com.zt.pm2x.infonotice.CompletionUptoStandardKanBanList;
import com.zt.pm2x.infonotice.InfoNoticeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class InfoNoticeActivityTest extends Pm2xTestCase {

	@Test
	public void showsTheNoticesOfTheOrganisation() throws Exception {
		answer("getInfoNoticeXList", "[{\"title\":\"五月安全检查通报\",\"orgName\":\"一公司\",\"reportMan\":\"李四\",\"reportDate\":\"2024-05-01\"}]");
		// as PM2OrgFragmentOther's 信息看板 opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoNoticeActivity.class);
		intent.putExtra("orgId", "ORG1");
		InfoNoticeActivity activity = Robolectric.buildActivity(InfoNoticeActivity.class, intent).setup().get();
		ListView list = activity.getListView();
		waitForRows(list, 1);
		String shown = rows(list);
		assertTrue(shown, shown.contains("五月安全检查通报"));
		// Organisation, publisher and date share the row's second line, separated by three spaces.
		assertTrue(shown, shown.contains("组织:一公司   发布人:李四   日期2024-05-01"));
		// The request log writes the endpoint path and the method name separated by tabs.
		assertTrue(requests(), requests().contains("/padPm2X.do\tgetInfoNoticeXList\t"));
		assertTrue(requests(), requests().contains("orgId=ORG1"));
		// The first load asks for the first page, starting at offset 0.
		assertTrue(requests(), requests().contains("start=0"));
	}

	@Test
	public void showsTheCompletionKanbanAndReloadsItForAllOrganisations() throws Exception {
		answer("getCompletionUptoKanBanListX", "[{\"projectName\":\"中天大厦\",\"projectManager\":\"王五\",\"successRateOne\":\"90\",\"finalScore\":\"88\",\"checkResult\":\"达标\"}]");
		// nothing in the program opens it; it takes no extras
		CompletionUptoStandardKanBanList activity = Robolectric.buildActivity(CompletionUptoStandardKanBanList.class).setup().get();
		ListView list = activity.getListView();
		waitForRows(list, 1);
		String shown = rows(list);
		// successRateOne is shown under the 屋面 label as a percentage.
		assertTrue(shown, shown.contains("1、中天大厦") && shown.contains("项目经理\n王五") && shown.contains("屋面:90%"));
		// The first load, started with no extras, sends no orgId field at all.
		assertTrue(sent("getCompletionUptoKanBanListX"), !sent("getCompletionUptoKanBanListX").contains("orgId="));

		// Clears the log, so that sent and waitForRequest see only the refresh request.
		new java.io.File(data, "requests.log").delete();
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.refresh_menu));
		waitForRequest("getCompletionUptoKanBanListX");
		// The refresh sends an orgId field with an empty value, where the first load sent none.
		assertTrue(sent("getCompletionUptoKanBanListX"), sent("getCompletionUptoKanBanListX").contains("\torgId=\t"));
	}
}
