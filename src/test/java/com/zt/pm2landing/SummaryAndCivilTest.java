/*
 * Walks the summary and civilised-site modules from list to detail. Summaries fill from
 * getProjectMgrSum, and a tapped row opens its detail. The new-item menu asks checkPermission
 * first and opens the add form only when canDo is "true". Saving the form sends the typed fields
 * with setProjectMgrSum, after which the form finishes. Civilised sites are listed for an org,
 * filtered by a phase picked in a popup, and opened by projectId.
 */
package com.zt.pm2landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zt.R;
import com.zt.pm2.ProjectMgrSum.AddMgrSumActivity;
import com.zt.pm2.ProjectMgrSum.ProjectMgrSumBaseActivity;
import com.zt.pm2.ProjectMgrSum.ProjectMgrSumDetailActivity;
import com.zt.pm2.civilizedsite.DetailActivity;
import com.zt.pm2.civilizedsite.ProjectActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Project-management summaries (browse, read, add) and civilised sites (browse by phase, read).
 */
@RunWith(RobolectricTestRunner.class)
public class SummaryAndCivilTest extends LandingTestCase {

	/**
	 * Keeps waiting until the list has an adapter holding exactly rows rows, neither fewer nor
	 * more.
	 */
	private void waitForRows(final ListView list, final int rows) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == rows;
			}
		});
	}

	/**
	 * Waits until the recorded requests contain text. It is used where the only sign that a step
	 * happened is what it sent.
	 */
	private void waitForRequest(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return requests().contains(text);
			}
		});
	}

	@Test
	public void summariesAreListedReadAndAdded() throws Exception {
		answer("getProjectMgrSum", "[{\"id\":\"s1\",\"sumContent\":\"模板支撑需加固\",\"checkMan\":\"王五\",\"checkDate\":\"2024-05-06\","
				+ "\"projectName\":\"一号楼\",\"msgBoard\":\"\"}]");
		answer("checkPermission", "{\"canDo\":\"true\"}");
		answer("setProjectMgrSum", "{\"success\":\"true\"}");
		ProjectMgrSumBaseActivity list = Robolectric.buildActivity(ProjectMgrSumBaseActivity.class).setup().get();
		ListView rows = list.getListView();
		waitForRows(rows, 1);
		String row = lines(rows.getAdapter().getView(0, null, rows));
		// The row is numbered from 1 and starts with the content. It is also passed as the
		// assertion message, so a failure prints the whole row.
		assertTrue(row, row.startsWith("1、模板支撑需加固\n"));
		assertTrue(row, row.contains("检查人") && row.contains("王五") && row.contains("2024-05-06"));

		tapRow(rows, 0);
		ProjectMgrSumDetailActivity detail = Robolectric.buildActivity(ProjectMgrSumDetailActivity.class,
				nextStarted(list)).setup().get();
		assertTrue(((TextView) detail.findViewById(R.id.text2)).getText().toString().contains("模板支撑需加固"));

		// The new-item menu sends checkPermission with permission pm2ProjectMgrSumAdd. With canDo
		// "true", the next started screen is AddMgrSumActivity.
		shadowOf(list).clickMenuItem(R.id.menu_new);
		Intent add = nextStarted(list);
		assertEquals(AddMgrSumActivity.class.getName(), add.getComponent().getClassName());
		assertTrue(requests().contains("checkPermission\tmethod=checkPermission\tpermission=pm2ProjectMgrSumAdd"));
		ActivityController<AddMgrSumActivity> controller = Robolectric.buildActivity(AddMgrSumActivity.class, add).setup();
		AddMgrSumActivity form = controller.get();
		((EditText) form.findViewById(R.id.projectName)).setText("一号楼");
		((EditText) form.findViewById(R.id.checkMan)).setText("王五");
		((EditText) form.findViewById(R.id.sumContent)).setText("脚手架验收");
		// Save is a button inside the action view of the menu_save item. It is clicked through the
		// options menu rather than as a menu item.
		optionsMenu(form).findItem(R.id.menu_save).getActionView().findViewById(R.id.action_save).performClick();
		waitForRequest("setProjectMgrSum");
		assertTrue(requests().contains("sumContent=脚手架验收"));
		assertTrue(requests().contains("checkMan=王五"));
		assertTrue(requests().contains("projectName=一号楼"));
		// After setProjectMgrSum answers success "true", the form finishes. controller can be read
		// inside this callback only because it is effectively final.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return controller.get().isFinishing();
			}
		});
	}

	@Test
	public void addingASummaryNeedsThePermission() throws Exception {
		answer("getProjectMgrSum", "[]");
		answer("checkPermission", "{\"canDo\":\"false\"}");
		ProjectMgrSumBaseActivity list = Robolectric.buildActivity(ProjectMgrSumBaseActivity.class).setup().get();
		shadowOf(list).clickMenuItem(R.id.menu_new);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals("您没有权限", ShadowToast.getTextOfLatestToast());
		// A refused permission starts no screen.
		assertEquals(null, shadowOf(list).getNextStartedActivity());

		// an answer that leaves canDo out also means no permission
		ShadowToast.reset();
		answer("checkPermission", "{}");
		shadowOf(list).clickMenuItem(R.id.menu_new);
		// The earlier toast was reset, so this waits for a new toast instead of passing at once on
		// the first one.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals("您没有权限", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void civilisedSitesAreFilteredByPhaseAndRead() throws Exception {
		answer("getProjectListForCivilizedSiteByOrgId", "[{\"projectId\":\"c1\",\"projectName\":\"三号楼\"}]");
		answer("getCivilizedSiteProcessPhase", "[{\"key\":\"base\",\"value\":\"基础阶段\"}]");
		// a reviewed record that gives no building area
		answer("getCivilizedSiteDetailByProjectId", "{\"projectName\":\"三号楼\",\"projectManager\":\"赵六\",\"checkResult\":\"合格\","
				+ "\"actualCheckScore\":\"92\",\"actualReviewCheckResult\":\"true\"}");
		ProjectActivity list = Robolectric.buildActivity(ProjectActivity.class).setup().get();
		ListView rows = list.getListView();
		waitForRows(rows, 1);
		// The activity was built with no org given, and the project list is requested with
		// orgId=ZTJS05.
		assertTrue(requests().contains("orgId=ZTJS05"));

		// The query menu shows the phases as a grid in a popup. Tapping "基础阶段" sends its key as
		// processPhase=base and reloads the list.
		shadowOf(list).clickMenuItem(R.id.menu_query);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		final GridView phases = find(pop.getContentView(), GridView.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return phases.getAdapter() != null && phases.getCount() == 1;
			}
		});
		assertEquals("基础阶段\n", lines(phases.getAdapter().getView(0, null, phases)));
		tapRow(phases, 0);
		waitForRequest("processPhase=base");
		waitForRows(rows, 1);

		tapRow(rows, 0);
		Intent open = nextStarted(list);
		// The tapped row hands its projectId, c1, to the detail screen, which asks for the detail
		// by that id.
		assertEquals("c1", open.getStringExtra("projectId"));
		final DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) detail.findViewById(R.id.text1)).getText().toString().contains("赵六");
			}
		});
		assertTrue(requests().contains("getCivilizedSiteDetailByProjectId\tmethod=getCivilizedSiteDetailByProjectId\tprojectId=c1"));
		// text2 carries the check result "合格" and the score "92" from the detail answer.
		String result = ((TextView) detail.findViewById(R.id.text2)).getText().toString();
		assertTrue(result, result.contains("合格") && result.contains("92"));
	}
}
