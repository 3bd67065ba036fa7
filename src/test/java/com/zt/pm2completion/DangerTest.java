/*
 * Covers the 危险分部 danger-division screens: the project list and its name filter, and the detail
 * whose buttons depend on the checkPermission reply. It also covers photo upload, check-stage
 * update, adding, reviewing and rectifying problems, and the org filter of the project screen.
 * openProject opens list then detail, and returns only after the permission request went out and
 * the looper settled, so tests see the buttons in their final state. handle rebuilds the detail's
 * last row, where those buttons live.
 */
package com.zt.pm2completion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.zt.R;
import com.zt.pm2.dangerDivision.DangerAddProblemActivity;
import com.zt.pm2.dangerDivision.DangerDetailActivity;
import com.zt.pm2.dangerDivision.DangerDivisionBaseActivity;
import com.zt.pm2.dangerDivision.DangerProblemDetailActivity;
import com.zt.pm2.dangerDivision.DangerRectificateProblemActivity;
import com.zt.pm2.dangerDivision.DangerUpdateActivity;
import com.zt.pm2.dangerDivision.SinglePicAddActivity;
import com.zt.pm2.dangerpartial.ProjectActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DangerTest extends Pm2CompletionTestCase {

	/**
	 * A single project D1 of PJ1 with only planCheckDate1 filled. The detail accordingly shows
	 * 起步检查 but not 过程检查, and the stage update sends checkStage=1.
	 */
	static final String PROJECTS = "[{\"id\":\"D1\",\"projectId\":\"PJ1\",\"projectName\":\"滨江一号\",\"orgName\":\"一公司\","
			+ "\"projectManager\":\"王五\",\"dangerPartProjectName\":\"深基坑\",\"clarifPlanDate\":\"2020-01-01\","
			+ "\"clarifActualDate\":\"2020-01-05\",\"clarificaitonMan\":\"赵六\",\"basicTechnicalParam\":\"开挖深度8米\","
			+ "\"disclosureImgName\":\"\",\"disclosureSignImgName\":\"\",\"expertImgName\":\"\","
			+ "\"planCheckDate1\":\"2020-02-01\",\"planCheckDate2\":\"\",\"planCheckDate3\":\"\"}]";

	/** The danger-division list as the 危险分部 tile opens it, and the first project's detail. */
	DangerDetailActivity openProject(String permission) throws Exception {
		answer("getDangerPartialProject", PROJECTS);
		// canDo arrives as the strings "true" or "false", as each caller passes them.
		answer("checkPermission", permission);
		DangerDivisionBaseActivity list = open(DangerDivisionBaseActivity.class,
				intent(DangerDivisionBaseActivity.class).putExtra("title", "危险分部"));
		waitShown(list, "1、滨江一号");
		// The list labels dangerPartProjectName as 工程名称.
		assertTrue(lines(list).contains("工程名称:深基坑"));
		tapRow(list.getListView(), 0);
		DangerDetailActivity detail = open(DangerDetailActivity.class, next(list));
		// Waiting for the request alone is not enough; settle lets the reply reach the detail
		// before buttons are read.
		waitAsked("checkPermission");
		settle();
		return detail;
	}

	/** The row of the photos and the check stages. */
	static View handle(DangerDetailActivity detail) {
		ListView list = detail.getListView();
		// The last row of the detail adapter holds the photo, stage and problem buttons. Each call
		// builds a new view, so state set on an earlier one is not carried over.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	@Test
	@Config(qualifiers = "h2000dp")
	public void disclosurePhotoStageUpdateAndNewProblem() throws Exception {
		DangerDetailActivity detail = openProject("{\"success\":1,\"canDo\":\"true\"}");
		// Permission is asked by the project id PJ1, not by the danger record id D1.
		assertTrue(sent("checkPermission").contains("\tprojectId=PJ1\t"));
		// the whole detail is on this tall screen before the permission comes back; the answer
		// shows the photo buttons
		waitShown(detail, "交底拍照");
		assertTrue(lines(detail).contains("起步检查:"));
		assertTrue(!lines(detail).contains("过程检查:"));

		text(handle(detail), "交底拍照").performClick();
		SinglePicAddActivity photo = open(SinglePicAddActivity.class, next(detail));
		pickPhoto(photo, R.id.menu_icon_carme);
		answer("setDangerPartialPhoto", "{\"msg\":\"Y\"}");
		shadowOf(photo).clickMenuItem(R.id.menu_top_save);
		press(DialogInterface.BUTTON_POSITIVE);
		((AlertDialog) waitDialog("保存成功！")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String line = sent("setDangerPartialPhoto");
		// A disclosure photo goes out as photoType=1 under the record id; only the attachment
		// prefix is checked.
		assertTrue(line, line.contains("\tid=D1\t") && line.contains("\tphotoType=1\t") && line.contains("\tattachment=@uploads/"));

		text(handle(detail), "检查状态更新").performClick();
		DangerUpdateActivity update = open(DangerUpdateActivity.class, next(detail));
		// The update screen shows stage 1's plan date; the typed actual date is sent with it
		// below.
		assertTrue(lines(update).contains("计划检查日期:2020-02-01"));
		((EditText) update.findViewById(R.id.actualCheckDate)).setText("2020-02-03");
		answer("updateDangerPartialCheckStatus", "{\"success\":true}");
		shadowOf(update).clickMenuItem(R.id.menu_top_save);
		((AlertDialog) waitDialog("保存成功！")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		line = sent("updateDangerPartialCheckStatus");
		assertTrue(line, line.contains("\tid=D1\t") && line.contains("\tcheckStage=1\t") && line.contains("\tactualCheckDate=2020-02-03\t"));

		text(handle(detail), "添加问题清单").performClick();
		DangerAddProblemActivity add = open(DangerAddProblemActivity.class, next(detail));
		shadowOf(add).clickMenuItem(R.id.menu_top_save);
		pickPhoto(add, R.id.menu_icon_carme);
		((EditText) add.findViewById(R.id.addDiscriableContent)).setText("支护裂缝");
		((EditText) add.findViewById(R.id.editTextOne)).setText("500");
		// With only the description and the deposit typed, punishment and endDays are sent as 0.
		answer("setProjectProblemDescForDangerPartial", "{\"msg\":\"Y\"}");
		shadowOf(add).clickMenuItem(R.id.menu_top_save);
		press(DialogInterface.BUTTON_POSITIVE);
		waitDialog("保存成功！");
		line = sent("setProjectProblemDescForDangerPartial");
		assertTrue(line, line.contains("\tparentId=D1\t") && line.contains("\tcheckStage=1\t") && line.contains("\tproblemDescribe=支护裂缝\t")
				&& line.contains("\tdeposit=500\t") && line.contains("\tpunishment=0\t") && line.contains("\tendDays=0\t"));
	}

	@Test
	public void projectNameFilter() throws Exception {
		answer("getDangerPartialProject", PROJECTS);
		DangerDivisionBaseActivity list = open(DangerDivisionBaseActivity.class, intent(DangerDivisionBaseActivity.class));
		waitShown(list, "1、滨江一号");
		// an empty name asks for nothing
		list.findViewById(R.id.btn_projectname).performClick();
		// An empty name sends nothing, so the sent log still has just the first load's line.
		press(DialogInterface.BUTTON_POSITIVE);
		settle();
		assertEquals(1, sent("getDangerPartialProject").split("\n").length);
		list.findViewById(R.id.btn_projectname).performClick();
		((EditText) latestDialog().findViewById(R.id.projectNameEdit)).setText("滨江");
		press(DialogInterface.BUTTON_POSITIVE);
		waitLoaded();
		String line = sent("getDangerPartialProject").split("\n")[1];
		// Filtering restarts paging at start=0.
		assertTrue(line, line.contains("\tprojectName=滨江\t") && line.contains("\tstart=0\t"));
		// The filtered reply replaces the rows rather than adding to them, so one project gives
		// one row.
		assertEquals(1, list.getListView().getAdapter().getCount());
	}

	@Test
	public void withoutPermissionNoPhotoButtonAndNoStageUpdate() throws Exception {
		DangerDetailActivity detail = openProject("{\"success\":1,\"canDo\":\"false\"}");
		assertTrue(!lines(handle(detail)).contains("交底拍照"));
		text(handle(detail), "检查状态更新").performClick();
		// Without permission the photo button is absent, and the stage button shows a dialog and
		// starts nothing.
		assertEquals("您没有此项权限！", dialogShown());
		assertEquals(null, next(detail));
	}

	@Test
	public void problemRectificationReviewedAsFailedMovesTheDeposit() throws Exception {
		DangerDetailActivity detail = openProject("{\"success\":1,\"canDo\":\"true\"}");
		answer("getProjectProblemDescListForDangerPartial", "[{\"id\":\"Q1\",\"problemDescribe\":\"支护裂缝\",\"status\":\"1\"}]");
		View handle = handle(detail);
		text(handle, "加载问题列表").performClick();
		// The list is read from this one handle view, which the load button filled; a view from a
		// fresh handle call would not show it.
		final ListView problems = (ListView) handle.findViewById(R.id.listL);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(problems).contains("状态:整改方已回复");
			}
		});
		assertTrue(sent("getProjectProblemDescListForDangerPartial").contains("\tcheckStage=1\t"));
		tapRow(problems, 0);
		Intent intent = next(detail);
		assertEquals("Q1", intent.getStringExtra("id"));

		answer("getPMProjectCheckListProblemDetailByIdForDangerPartial", "{\"id\":\"Q1\",\"parentId\":\"D1\",\"canReview\":true,"
				+ "\"canRectification\":true,\"deposit\":\"500\",\"punishment\":\"0\",\"endDays\":\"7\",\"problemDescribe\":\"支护裂缝\","
				+ "\"problemPicUrl\":\"p.png\",\"rectificateReplyDesc\":\"已加固\",\"rectificatePicName\":\"r.png\",\"status\":\"1\"}");
		final DangerProblemDetailActivity problem = open(DangerProblemDetailActivity.class, intent);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(problem.getListView()).contains("进入整改复查");
			}
		});
		String shownRows = rows(problem.getListView());
		// deposit 500 shows as 500.0, a parsed number, while endDays 7 shows unchanged.
		assertTrue(shownRows, shownRows.contains("500.0 　元") && shownRows.contains("7 　天") && shownRows.contains("已加固"));
		assertTrue(sent("getPMProjectCheckListProblemDetailByIdForDangerPartial").contains("\tid=Q1\t"));

		ListView rows = problem.getListView();
		text(rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows), "进入整改复查").performClick();
		android.app.Dialog review = latestDialog();
		((EditText) review.findViewById(R.id.dialog_edit)).setText("300");
		review.findViewById(R.id.no_btn).performClick();
		// A typed 300 followed by no_btn asks to confirm a failed review; after confirmation the
		// request carries isOk=0 and depositToPunishment=300.
		assertEquals("将保存复查结果(整改不合格)，请确认", dialogShown());
		answer("setReplyDescByCompanyForPartial", "{\"success\":true,\"msg\":\"Y\"}");
		press(DialogInterface.BUTTON_POSITIVE);
		AlertDialog saved = (AlertDialog) waitDialog("保存成功！");
		String line = sent("setReplyDescByCompanyForPartial");
		assertTrue(line, line.contains("\tisOk=0\t") && line.contains("\tid=Q1\t") && line.contains("\tparentId=D1\t")
				&& line.contains("\tdepositToPunishment=300\t"));
		saved.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(DangerDivisionBaseActivity.class.getName(), next(problem).getComponent().getClassName());
		// Confirming the success dialog starts the danger list and finishes both the problem and
		// the detail screens.
		assertTrue(problem.isFinishing() && detail.isFinishing());
	}

	@Test
	public void rectificationOfAProblem() throws Exception {
		// Opens the rectification screen directly, with the id and parentId in a map extra instead
		// of coming from a list.
		Intent intent = withMap(intent(DangerRectificateProblemActivity.class), "map", "id", "Q1", "parentId", "D1");
		DangerRectificateProblemActivity rectify = open(DangerRectificateProblemActivity.class, intent);
		pickPhoto(rectify, R.id.menu_icon_carme);
		((EditText) rectify.findViewById(R.id.changeDiscriableContent)).setText("已加固");
		answer("setReplyDescByRectificateForPartial", "{\"msg\":\"N\"}");
		shadowOf(rectify).clickMenuItem(R.id.menu_top_save);
		press(DialogInterface.BUTTON_POSITIVE);
		// A msg of N shows the no-permission dialog, yet the request has already gone out with
		// every field.
		waitDialog("您没有此项权限！");
		String line = sent("setReplyDescByRectificateForPartial");
		assertTrue(line, line.contains("\tid=Q1\t") && line.contains("\tparentId=D1\t") && line.contains("\trectificateReplyDesc=已加固\t"));
	}

	@Test
	public void dangerSubProjectsByOrg() throws Exception {
		answer("getDangerPartialProject", PROJECTS);
		answer("getPMOrgList", "[{\"orgId\":\"ZTJS03\",\"orgName\":\"示例组织三\"}]");
		ProjectActivity projects = open(ProjectActivity.class, intent(ProjectActivity.class));
		waitShown(projects, "1、滨江一号");
		assertTrue(lines(projects).contains("工程名称:深基坑"));
		// The first load carries no orgId at all.
		assertTrue(!sent("getDangerPartialProject").contains("orgId="));
		shadowOf(projects).clickMenuItem(R.id.menu_org);
		final GridView orgs = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.base_org_grid);
		// The org grid sits in a popup window, and its adapter arrives later, so the test waits
		// before tapping.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return orgs.getAdapter() != null;
			}
		});
		tapRow(orgs, 0);
		// Choosing the first org reloads the projects with orgId=ZTJS03.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return sent("getDangerPartialProject").contains("\torgId=ZTJS03\t");
			}
		});
	}
}
