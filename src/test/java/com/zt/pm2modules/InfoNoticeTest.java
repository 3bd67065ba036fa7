/*
 * Exercises the engineering data-centre boards, each reached from the MainActivity menu the way a
 * user would reach it. For each board, the test sets canned replies for the service calls, waits
 * for rows or views to fill, then checks the formatted text and the tab-separated request fields.
 * The boards tested are the notices, work-process counters, team-performance documents,
 * measurement summaries and ranks, completion, benchmark, pre-acceptance, the lesson rankings and
 * the big-check ranking. Some tests then go on to filters, a period popup, paging by scrolling,
 * and opening a downloaded document.
 */
package com.zt.pm2modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.zt.R;
import com.zt.pm2.infonotice.BenchMarkingActivity;
import com.zt.pm2.infonotice.BigCheckActivity;
import com.zt.pm2.infonotice.BranchPredictionriskKanBanGridList;
import com.zt.pm2.infonotice.CompletionUptoStandardKanBanGridList;
import com.zt.pm2.infonotice.InfoNoticeActivity;
import com.zt.pm2.infonotice.MainActivity;
import com.zt.pm2.infonotice.ManagerLessonKanBanGridList;
import com.zt.pm2.infonotice.MeasureRankActivity;
import com.zt.pm2.infonotice.MeasureSummaryActivity;
import com.zt.pm2.infonotice.MeasureSummarySubActivity;
import com.zt.pm2.infonotice.PersonLessonKanBanGridList;
import com.zt.pm2.infonotice.TeamPerformanceActivity;
import com.zt.pm2.infonotice.WorkProcessActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InfoNoticeTest extends Pm2TestCase {

	/** Opens the data-centre menu and taps the row, as the user reaches each board. */
	private <T extends android.app.Activity> T fromMenu(int row, Class<T> screen) {
		// A new menu activity is opened on every call, so tapping a row always starts from a fresh
		// menu; openNext then opens the screen that the tap started.
		MainActivity menu = open(MainActivity.class, intent(MainActivity.class));
		clickRow(menu.getListView(), row);
		return openNext(menu, screen);
	}

	/** Drags the list slowly up to its end and lets go, as the user scrolls for more. */
	private void drag(ListView list) {
		// Scrolling to the last row first, then idling the main looper for 100 ms, lets the list
		// settle at its end before the gesture begins.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The touch starts 10 px above the bottom edge and moves up 200 px, then 400 px in total,
		// with event times of 0, 1000, 2000 and 3000 ms, before lifting.
		int x = list.getWidth() / 2, y = list.getHeight() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, x, y - 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_MOVE, x, y - 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, x, y - 400, 0));
	}

	@Test
	public void infoBoardListsTheNoticesOfTheOrg() throws Exception {
		answer("getInfoNoticeList", "[{\"title\":\"安全月活动\",\"orgName\":\"示例组织五\",\"reportMan\":\"陈主任\",\"reportDate\":\"2017-06-01\"}]");
		InfoNoticeActivity notices = open(InfoNoticeActivity.class, intent(InfoNoticeActivity.class).putExtra("orgId", "ZTJS05"));
		waitForRows(notices.getListView(), 1);
		assertEquals("信息看板", notices.getTitle());
		// A row is the title, then a bar, then the org, reporter and date on one line, with a
		// fixed gap of three spaces between them.
		assertEquals("安全月活动|组织:示例组织五   发布人:陈主任   日期2017-06-01", row(notices.getListView(), 0));
		assertTrue(requests("getInfoNoticeList").get(0).contains("\torgId=ZTJS05\t"));
	}

	@Test
	public void menuRowsOpenTheirBoards() throws Exception {
		MainActivity menu = open(MainActivity.class, intent(MainActivity.class));
		assertEquals("工程数据中心", menu.getTitle());
		// There is one entry for each menu row, 15 in all; null marks a row that starts no
		// activity, and one target is named as a string rather than as a class.
		String[] targets = { TeamPerformanceActivity.class.getName(), WorkProcessActivity.class.getName(), null,
				MeasureSummaryActivity.class.getName(), MeasureRankActivity.class.getName(), null,
				CompletionUptoStandardKanBanGridList.class.getName(), BenchMarkingActivity.class.getName(),
				BigCheckActivity.class.getName(), "com.zt.pm2.riskmanagement.RiskManagementBaseActivity", null,
				ManagerLessonKanBanGridList.class.getName(), PersonLessonKanBanGridList.class.getName(), null,
				BranchPredictionriskKanBanGridList.class.getName() };
		assertEquals(targets.length, menu.getListView().getAdapter().getCount());
		for (int i = 0; i < targets.length; i++) {
			clickRow(menu.getListView(), i);
			// getNextStartedActivity takes the intent off the queue, so each pass of the loop sees
			// only the intent started by its own row.
			Intent next = shadowOf(menu).getNextStartedActivity();
			if (targets[i] == null) {
				assertNull(next);
			} else {
				assertEquals(targets[i], next.getComponent().getClassName());
				// Each board gets the text of the row that was tapped as its title extra.
				assertEquals(row(menu.getListView(), i), next.getStringExtra("title"));
			}
		}
	}

	@Test
	public void workProcessShowsItsCounters() throws Exception {
		answer("getWorkProcess", "[{\"knowledgeBase\":11,\"lessonConvert\":12,\"pm2ProjectCheck\":13,\"projectMgrSum\":14,\"totalProcess\":15}]");
		final WorkProcessActivity work = fromMenu(1, WorkProcessActivity.class);
		// The container only becomes visible once the counters have arrived, so waiting on it
		// comes before reading any of the text views.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return work.findViewById(R.id.container).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("工程管理推荐做法：11条", text(work, R.id.knowledgeBase));
		assertEquals("项目风险累计识别：13条", text(work, R.id.projectMgrSum));
		assertEquals("工程管理纪要累计：14条", text(work, R.id.pm2ProjectCheck));
	}

	@Test
	public void teamPerformanceDocumentIsDownloadedAndOpened() throws Exception {
		answer("getTeamPerformance", "[{\"sub\":\"主体结构\",\"children\":[{\"content\":\"钢筋班组评价\",\"sub\":\"钢筋\",\"team\":3,\"filename\":\"t1.pdf\"}]}]");
		// The document is served under the team-performance files path, and a viewer for PDFs is
		// registered so that the view intent can resolve.
		put("ZTPM2/TeamPerformance/files/t1.pdf", "%PDF-1.4");
		installViewer("application/pdf");
		TeamPerformanceActivity team = fromMenu(0, TeamPerformanceActivity.class);
		waitForRows(team.getListView(), 2);
		assertEquals("劳务班组履约评价", team.getTitle());
		assertEquals("主体结构", row(team.getListView(), 0));
		assertEquals("钢筋班组评价|分项:钢筋   班组数:3", row(team.getListView(), 1));
		clickRow(team.getListView(), 1);
		Intent open = waitForStarted(team);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// The file is downloaded to local storage before the view intent starts, and the test
		// checks that it exists at the path in the intent.
		assertTrue(open.getData().getPath().endsWith("/FanJH/t1.pdf"));
		assertTrue(new java.io.File(open.getData().getPath()).exists());
		assertTrue(requests().contains("/ZTPM2/TeamPerformance/files/t1.pdf\t"));
	}

	@Test
	public void documentWithoutAViewerAsksForWps() throws Exception {
		answer("getTeamPerformance", "[{\"sub\":\"装饰\",\"children\":[{\"content\":\"抹灰班组\",\"sub\":\"抹灰\",\"team\":1,\"filename\":\"t2.pdf\"}]}]");
		TeamPerformanceActivity team = fromMenu(0, TeamPerformanceActivity.class);
		waitForRows(team.getListView(), 2);
		clickRow(team.getListView(), 1);
		// When no app can handle the document type, a toast asks the user to install one instead
		// of starting an activity.
		waitForToast("无法打开该文档，可能是智能设备不支持，或未安装相关工具，请安装WPS等APP.");
	}

	@Test
	public void measuredItemsByPeriodOpenTheirScores() throws Exception {
		answer("getActualMeasurePhase", "[{\"key\":\"2017年上半年\"},{\"key\":\"2017年下半年\"}]");
		answer("getEvaluationSummaryTableList", "[{\"projectName\":\"十号楼\",\"checkLocation\":\"3层\",\"phase\":\"oneThird\","
				+ "\"woodTeam\":\"木工一班\",\"woodTeamTel\":\"139\",\"sectionPassPercent\":\"95\",\"senseItem1Score\":\"8.456\"}]");
		MeasureSummaryActivity summary = fromMenu(3, MeasureSummaryActivity.class);
		waitForRows(summary.getListView(), 1);
		assertEquals("实测项次", summary.getTitle());
		assertTrue(row(summary.getListView(), 0).startsWith("1、实测项次:十号楼_3层"));
		// The first query uses the screen's default period, not one taken from the period reply.
		assertTrue(requests("getEvaluationSummaryTableList").get(0).contains("\tyearMonthForMobile=2016年上半年\t"));

		summary.findViewById(R.id.button1).performClick();
		PopupWindow periods = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView grid = (GridView) periods.getContentView().findViewById(R.id.gridview);
		waitForRows(grid, 2);
		// Tapping the second period item sends a new query with that item's key, 2017年下半年.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		waitForRequests("getEvaluationSummaryTableList", 2);
		assertTrue(requests("getEvaluationSummaryTableList").get(1).contains("\tyearMonthForMobile=2017年下半年\t"));

		waitForRows(summary.getListView(), 1);
		clickRow(summary.getListView(), 0);
		MeasureSummarySubActivity sub = openNext(summary, MeasureSummarySubActivity.class);
		assertTrue(text(sub, R.id.text1).startsWith("木工班组:木工一班\n木工班组联系电话:139"));
		assertTrue(text(sub, R.id.text3).startsWith("截面尺寸合格率:95%"));
		// Scores are rounded to two places: 8.456 is shown as 8.46.
		assertTrue(text(sub, R.id.text4).startsWith("整体色泽:8.46"));
	}

	@Test
	public void measuredProjectsAreRanked() throws Exception {
		answer("getProjectActualMeasureRankTableList", "[{\"projectName\":\"十一号楼\",\"projectManager\":\"蒋经理\",\"templateSystem\":\"3\",\"actualScore\":\"92.345\"}]");
		MeasureRankActivity rank = fromMenu(4, MeasureRankActivity.class);
		waitForRows(rank.getListView(), 1);
		assertEquals("实测项目", rank.getTitle());
		String row = row(rank.getListView(), 0);
		// The average score is rounded to two places, so 92.345 ends the row as 92.35.
		assertTrue(row, row.startsWith("1、十一号楼|项目经理:蒋经理   模板种类:铝模板") && row.endsWith("平均得分:92.35"));
	}

	@Test
	public void completionBoardListsItsProjectsAndRefreshes() throws Exception {
		answer("getCompletionUptoStandardKanBanGridList", "[{\"projectName\":\"十二号楼\",\"projectManager\":\"韩经理\",\"finalScore\":\"88\",\"checkResult\":\"达标\"}]");
		CompletionUptoStandardKanBanGridList board = fromMenu(6, CompletionUptoStandardKanBanGridList.class);
		waitForRows(board.getListView(), 1);
		String row = row(board.getListView(), 0);
		assertTrue(row, row.startsWith("1、十二号楼|项目经理|韩经理") && row.contains("验评结论|达标"));
		shadowOf(board).clickMenuItem(R.id.refresh_menu);
		waitForRequests("getCompletionUptoStandardKanBanGridList", 2);
		// The refresh request carries an empty orgId, which the surrounding tabs confirm is empty
		// rather than merely starting with some text.
		assertTrue(requests("getCompletionUptoStandardKanBanGridList").get(1).contains("\torgId=\t"));
	}

	@Test
	public void benchmarkBoardShowsTheGroupResult() throws Exception {
		answer("getBenchmarkingBoard", "[{\"projectName\":\"十三号楼\",\"orgName\":\"示例组织六\",\"groupEvalResult\":\"1\"}]");
		BenchMarkingActivity board = fromMenu(7, BenchMarkingActivity.class);
		waitForRows(board.getListView(), 1);
		assertEquals("标杆工程创建", board.getTitle());
		assertTrue(row(board.getListView(), 0).endsWith("验评结果:通过】"));
	}

	@Test
	public void preAcceptanceBoardListsBothParts() throws Exception {
		answer("getBranchPredictionriskKanBanGridList", "[{\"projectName\":\"十四号楼\",\"projectManager\":\"杨经理\",\"basicBuildingNo\":\"1#\","
				+ "\"basicAcceptanceResult\":\"合格\",\"basicAcceptanceDate\":\"2017-01-01\",\"mainBuildingNo\":\"1#\",\"mainAcceptanceResult\":\"优良\","
				+ "\"mainAcceptanceDate\":\"2017-05-01\",\"checkResult\":\"通过\"}]");
		BranchPredictionriskKanBanGridList board = fromMenu(14, BranchPredictionriskKanBanGridList.class);
		waitForRows(board.getListView(), 1);
		String row = row(board.getListView(), 0);
		// Each part's value is placed on its own line below the label, after the same indent
		// prefix used elsewhere.
		assertTrue(row, row.contains("主体分部|楼号:\n 　　1#\n验收结论:\n 　　优良"));
	}

	@Test
	public void lessonRankingsByManagerAndByReporter() throws Exception {
		// a full page of 20, so that there is a next one
		answer("getManagerLesson", "[" + new String(new char[19]).replace("\0", "{\"projectManager\":\"朱经理\",\"totalSum\":9,\"fiveStar\":2},")
				+ "{\"projectManager\":\"朱经理\",\"totalSum\":9,\"fiveStar\":2}]");
		answer("getPersonLesson", "[{\"talkMan\":\"秦工\",\"totalSum\":4}]");
		ManagerLessonKanBanGridList managers = fromMenu(11, ManagerLessonKanBanGridList.class);
		waitForRows(managers.getListView(), 1);
		assertTrue(row(managers.getListView(), 0).startsWith("排名NO.1|项目经理|朱经理"));
		shadowOf(managers).clickMenuItem(R.id.menu_query);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// In the manager ranking's query dialog, the project-name field is hidden and only the
		// manager filter is shown.
		assertEquals(View.GONE, dialog.findViewById(R.id.projectNameEdit).getVisibility());
		((EditText) dialog.findViewById(R.id.projectManagerEdit)).setText("朱");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForRequests("getManagerLesson", 2);
		assertTrue(requests("getManagerLesson").get(1).contains("\tprojectManager=朱\t"));
		// the query dialog opened and cancelled, the next page keeps the filter
		waitForRows(managers.getListView(), 20);
		shadowOf(managers).clickMenuItem(R.id.menu_query);
		// Cancelling the dialog must leave the filter as it was, so the next page still carries
		// the manager name.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		drag(managers.getListView());
		waitForRequests("getManagerLesson", 3);
		// After a first page of 20 rows, the next request starts at offset 20.
		assertTrue(requests("getManagerLesson").get(2).contains("\tstart=20\t") && requests("getManagerLesson").get(2).contains("\tprojectManager=朱\t"));

		PersonLessonKanBanGridList people = fromMenu(12, PersonLessonKanBanGridList.class);
		waitForRows(people.getListView(), 1);
		assertTrue(row(people.getListView(), 0).startsWith("排名NO.1|报告人|秦工"));
	}

	@Test
	public void bigCheckRanksByTheChosenCheck() throws Exception {
		answer("getCheckNameList", "[{\"id\":\"k1\",\"checkName\":\"2017年春季大检查\"}]");
		answer("getComprehenRank", "[{\"orgName\":\"示例组织七\",\"projectManager\":\"许经理\",\"totalScore\":\"95\"}]");
		answer("getInternalCheckRank", "[]");
		answer("getPostRank", "[]");
		BigCheckActivity check = fromMenu(8, BigCheckActivity.class);
		assertEquals("工程管理大检查", check.getTitle());
		waitForRequests("getComprehenRank", 1);
		// The ranking is first queried with the id of the first check in the check-name reply.
		assertTrue(requests("getComprehenRank").get(0).contains("\tcheckNameId=k1\t"));
		View page = check.getSupportFragmentManager().getFragments().get(0).getView();
		// The spinner holds one entry for each check returned, here just one.
		assertEquals(1, ((Spinner) page.findViewById(R.id.spinner)).getCount());
		ListView ranking = (ListView) page.findViewById(android.R.id.list);
		waitForRows(ranking, 1);
		assertTrue(row(ranking, 0), row(ranking, 0).contains("示例组织七"));
		// This button switches the ranking to the post rank, which sends its own request.
		check.findViewById(R.id.button3).performClick();
		waitForRequests("getPostRank", 1);
	}
}
