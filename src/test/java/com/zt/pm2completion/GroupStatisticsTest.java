/*
 * Drives the group statistics screens the way a user does: the project pass rate by year down to
 * one unit's project list, a year with no data, the per-part success rate, and the
 * completed-project listing filtered by organisation. Each test registers replies with answer,
 * opens a screen with open, and polls with waitShown or waitFor until the reply has been drawn. A
 * tap that starts another screen is followed by passing next(screen) to open, because Robolectric
 * does not launch started activities by itself. Requests are checked through sent, which returns
 * one method's logged lines with every field wrapped in tabs.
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
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.zt.R;
import com.zt.pm2.completionUptoStandard.groupStatistical.CompletionProjectListingMainActivity;
import com.zt.pm2.completionUptoStandard.groupStatistical.CompletionProjectListingSingleDetailActivity;
import com.zt.pm2.completionUptoStandard.groupStatistical.LinkCompletionProjectListActivity;
import com.zt.pm2.completionUptoStandard.groupStatistical.ProjectPassRateSingleDetailActivity;
import com.zt.pm2.completionUptoStandard.groupStatistical.StatisticalEachPartSuccessRateMainActivity;
import com.zt.pm2.completionUptoStandard.groupStatistical.StatisticalProjectPassRateMainActivity;
import com.zt.pm2.completionUptoStandard.groupStatistical.SuccessRateSingleDetailActivity;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupStatisticsTest extends Pm2CompletionTestCase {

	/**
	 * A one-row group reply shared by both rate screens; its orgId O1 is what the child query is
	 * later expected to carry.
	 */
	static final String GROUPS = "[{\"orgId\":\"O1\",\"orgName\":\"一公司\",\"checkYear\":2020}]";

	/** Types the year into the dialog the button opens and confirms it. */
	void yearDialog(View screen, int button, String year) {
		// The button opens the year dialog, and latestDialog skips any loading spinner that may be
		// up, so the cast gets that dialog.
		screen.findViewById(button).performClick();
		AlertDialog dialog = (AlertDialog) latestDialog();
		((EditText) dialog.findViewById(R.id.editTextYear)).setText(year);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the work posted by the positive button run, so the request it starts is already
		// under way when the caller begins waiting.
		settle();
	}

	@Test
	public void projectPassRateByYearAndOrgToProjects() throws Exception {
		answer("getGroupPartProjectPassRate", GROUPS);
		answer("getChildPartProjectPassRate", "[{\"id\":\"S1\",\"orgId\":\"O1\",\"orgName\":\"一公司\",\"areaUnitId\":\"A1\","
				+ "\"areaUnit\":\"二分公司\",\"checkYear\":2020,\"checkProjectNum\":10,\"passProjectNum\":8,\"noPassProjectNum\":2,"
				+ "\"secondCheckingNum\":1,\"totalPassRateShow\":\"80%\",\"firstPassRateShow\":\"70%\",\"secondPassRateShow\":\"10%\","
				+ "\"noPassRateShow\":\"20%\",\"averagePassRateShow\":\"85分\"}]");
		StatisticalProjectPassRateMainActivity main = open(StatisticalProjectPassRateMainActivity.class,
				intent(StatisticalProjectPassRateMainActivity.class));
		waitShown(main, "一公司");
		// With no year typed, the first query asks for the current year; the expected value is
		// built from the clock so the check holds in any year.
		String year = "" + Calendar.getInstance().get(Calendar.YEAR);
		// sent ends each line with a tab, so a parameter at the end of the line is also followed
		// by one, and "\tkey=value\t" matches only that exact value.
		assertTrue(sent("getGroupPartProjectPassRate").contains("\ttheCheckYear=" + year + "\t"));
		ExpandableListView groups = (ExpandableListView) main.findViewById(R.id.statisListExpandView);
		// Tapping group 0 expands it, which fetches that organisation's units.
		tapRow(groups, 0);
		waitShown(main, "二分公司");
		assertTrue(sent("getChildPartProjectPassRate").contains("\torgId=O1\t"));
		// Once group 0 is expanded, flat position 1 is its first child row, the unit, and tapping
		// it starts the detail screen.
		tapRow(groups, 1);

		ProjectPassRateSingleDetailActivity detail = open(ProjectPassRateSingleDetailActivity.class, next(main));
		String card = rows(detail.getListView());
		assertTrue(card, card.contains("单位:二分公司") && card.contains("80%") && card.contains("85分"));
		// The first card is built fresh from the adapter, and its image starts the unit's project
		// list.
		detail.getListView().getAdapter().getView(0, null, detail.getListView()).findViewById(R.id.imgItem1).performClick();
		Intent projects = next(detail);
		assertEquals("A1", projects.getStringExtra("areaUnitId"));
		// The reply gave the year as a number, but the intent carries it as a string.
		assertEquals("2020", projects.getStringExtra("checkYear"));
		answer("getGroupDataCompletionList", "[{\"projectName\":\"滨江一号\"}]");
		LinkCompletionProjectListActivity list = open(LinkCompletionProjectListActivity.class, projects);
		waitShown(list, "1、滨江一号");
		String line = sent("getGroupDataCompletionList");
		// The project list is reached through the pass-rate chain, so it asks with passFlg=yes and
		// the group's orgId.
		assertTrue(line, line.contains("\tpassFlg=yes\t") && line.contains("\torgId=O1\t"));

		// rebuilding a year: refused, then done and the year reloaded
		answer("deleteYearProjectPassRate", "{\"success\":0}");
		// The reply reports success 0, so the screen should refuse the rebuild with the failure
		// toast.
		yearDialog(main.getWindow().getDecorView(), R.id.btn_updatedata, "2019");
		waitAsked("deleteYearProjectPassRate");
		// Waiting until the spinner is gone means the reply has been handled before its toast is
		// read.
		waitLoaded();
		assertEquals("网络出错或无此项操作权限", ShadowToast.getTextOfLatestToast());
		answer("deleteYearProjectPassRate", "{\"success\":1}");
		yearDialog(main.getWindow().getDecorView(), R.id.btn_updatedata, "2019");
		// Only a successful delete makes the screen reload, so this wait proves the second attempt
		// worked and the reload asked for the typed year.
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() throws Exception {
				return sent("getGroupPartProjectPassRate").contains("\ttheCheckYear=2019\t");
			}
		});
		assertEquals("数据更新成功", ShadowToast.getTextOfLatestToast());
		assertTrue(sent("deleteYearProjectPassRate").contains("\ttheChangeYear=2019\t"));
		// Leaves no spinner from the reload behind when the test ends.
		waitLoaded();
	}

	@Test
	public void emptyYearAndEmptyAnswer() throws Exception {
		// No reply is registered, so the first query comes back with no rows.
		StatisticalProjectPassRateMainActivity main = open(StatisticalProjectPassRateMainActivity.class,
				intent(StatisticalProjectPassRateMainActivity.class));
		// no statistics: the empty-result dialog, which only closes itself
		((AlertDialog) waitDialog("没有查询到相关数据")).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		// The dialog's negative button closes only the dialog and leaves the screen open.
		assertTrue(!main.isFinishing());
		yearDialog(main.getWindow().getDecorView(), R.id.btn_checkyear, "");
		// An empty year sends no new query. A single logged line, such as "a\tb\t\n", splits into
		// one piece because trailing empty strings are dropped.
		assertEquals(1, sent("getGroupPartProjectPassRate").split("\n").length);
		closeNoAnswerMessage();
	}

	@Test
	public void successRateByPartToOneUnit() throws Exception {
		answer("getEachPartSuccessRateAnalyze", GROUPS);
		// A unit named 合计 is shown on the card after the organisation in brackets, as the
		// assertion below expects.
		answer("getChildPartSuccessRate", "[{\"id\":\"S2\",\"orgId\":\"O1\",\"orgName\":\"一公司\",\"areaUnitId\":\"A1\",\"areaUnit\":\"合计\","
				+ "\"checkYear\":2020,\"theRoofShow\":\"91%\",\"elevatorComputerRoomShow\":\"\",\"indoorEngineeringShow\":\"\","
				+ "\"elevatorBeforeRoomShow\":\"\",\"theStairShow\":\"\",\"exteriorWallShow\":\"\",\"theOutdoorShow\":\"\","
				+ "\"theGarageShow\":\"\",\"equipmentRoomShow\":\"\",\"installationProjectShow\":\"\",\"averageSuccessRateShow\":\"88%\"}]");
		StatisticalEachPartSuccessRateMainActivity main = open(StatisticalEachPartSuccessRateMainActivity.class,
				intent(StatisticalEachPartSuccessRateMainActivity.class));
		waitShown(main, "一公司");
		ExpandableListView groups = (ExpandableListView) main.findViewById(R.id.statisListExpandView);
		tapRow(groups, 0);
		waitShown(main, "合计");
		tapRow(groups, 1);
		SuccessRateSingleDetailActivity detail = open(SuccessRateSingleDetailActivity.class, next(main));
		String card = rows(detail.getListView());
		assertTrue(card, card.contains("(一公司)合计:") && card.contains("91%") && card.contains("88%"));

		// This screen receives success as a boolean, where the pass-rate screen received 1.
		answer("deleteYearSuccessRateAnalyze", "{\"success\":true}");
		yearDialog(main.getWindow().getDecorView(), R.id.btn_updatedata, "2018");
		// The reload of the rebuilt year is the sign that the delete reply was read as success.
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() throws Exception {
				return sent("getEachPartSuccessRateAnalyze").contains("\ttheCheckYear=2018\t");
			}
		});
		assertTrue(sent("deleteYearSuccessRateAnalyze").contains("\ttheChangeYear=2018\t"));
		waitLoaded();
	}

	@Test
	public void completedProjectsByOrg() throws Exception {
		// typeGround uses semicolons and honorNameList uses commas; the detail card shows each
		// item on a line of its own.
		answer("getCompletionProjectListing", "[{\"projectName\":\"滨江一号\",\"orgName\":\"一公司\",\"projectLocation\":\"杭州\","
				+ "\"buildUnit\":\"某建设单位\",\"typeGround\":\"住宅;商业\",\"honorNameList\":\"鲁班奖,国优\"}]");
		CompletionProjectListingMainActivity main = open(CompletionProjectListingMainActivity.class,
				intent(CompletionProjectListingMainActivity.class));
		waitShown(main, "1、滨江一号");
		assertTrue(lines(main).contains("杭州"));
		((View) text(main, "示例组织二").getParent()).performClick();
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() throws Exception {
				return sent("getCompletionProjectListing").contains("\torgId=ZTJS02\t");
			}
		});
		// the org's rows replace the cleared list, which still draws the old rows until then
		final ListView list = main.getListView();
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return rows(list).contains("1、滨江一号");
			}
		});
		// Row 0 is the reloaded project, and tapping it starts its detail screen.
		tapRow(list, 0);
		CompletionProjectListingSingleDetailActivity detail = open(CompletionProjectListingSingleDetailActivity.class, next(main));
		String card = rows(detail.getListView());
		// Both lists are expected split into separate lines, e.g. 住宅;商业 becomes 住宅, then 商业 on the
		// next line.
		assertTrue(card, card.contains("工程名称:滨江一号") && card.contains("住宅\n商业") && card.contains("鲁班奖\n国优"));
	}
}
