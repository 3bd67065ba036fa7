/*
 * Checks the schedule screens of a project's buildings against canned server replies: the building
 * list, a building's progress chart, the monthly report list and one report's detail, then adding
 * a main-body and a decoration report. Both tests reach the report list through openBuildings and
 * openReports, which answer the two list requests before opening the screens. Replies arrive
 * asynchronously, so each step waits for text, a toast or a request before it checks anything.
 * Requests are read through sent(), whose line ends in a tab, so every parameter, the last one
 * too, matches as "\tname=value\t".
 */
package com.zt.pmstander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.fakes.RoboSubMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest extends ScreenTestCase {

	/**
	 * Two reports of building 1号楼: controlType 0 is shown as 主体 (main body) and 1 as 装饰
	 * (decoration), and the first, S1, is the report whose detail the first test opens.
	 */
	private static final String REPORTS = "[{\"id\":\"S1\",\"laborInfo\":\"120人\",\"actualFinish\":\"10层\",\"planFinish\":\"12层\","
			+ "\"reportMonth\":\"2014-05\",\"delayReason\":\"雨季\",\"buildingName\":\"1号楼\",\"controlType\":\"0\"},"
			+ "{\"id\":\"S2\",\"laborInfo\":\"80人\",\"actualFinish\":\"抹灰完成\",\"planFinish\":\"涂料\",\"reportMonth\":\"2014-06\","
			+ "\"delayReason\":\"\",\"buildingName\":\"1号楼\",\"controlType\":\"1\"}]";

	/** A project's buildings, opened by the extras the screen reads (nothing in the program starts it). */
	private PMScheduleActivity openBuildings() throws Exception {
		answer("getBuildingNameAndLight", "[{\"buildingName\":\"1号楼\",\"light\":\"green\"},{\"buildingName\":\"2号楼\",\"light\":\"red\"}]");
		answer("getSchedulMonthReport", REPORTS);
		Intent intent = intent(PMScheduleActivity.class);
		intent.putExtra("id", "P1");
		intent.putExtra("projectName", "东湖花园");
		PMScheduleActivity buildings = open(PMScheduleActivity.class, intent);
		// Waiting for the second building's name makes sure the building list has been filled
		// before any row is read.
		waitForText(buildings, "2号楼");
		return buildings;
	}

	private PMScheduleMonthReportActivity openReports(PMScheduleActivity buildings) throws Exception {
		ListView list = (ListView) buildings.findViewById(R.id.mlist);
		// The photo view of row 0 (1号楼) is its 月报 link, which opens that building's monthly
		// reports; a tap on the row itself opens the progress chart instead.
		list.getAdapter().getView(0, null, list).findViewById(R.id.photo).performClick();
		PMScheduleMonthReportActivity reports = follow(buildings, PMScheduleMonthReportActivity.class);
		// Four rows: a heading for each report type and one row for each report, as the first test
		// asserts.
		waitForRows((ListView) reports.findViewById(R.id.mlist), 4);
		return reports;
	}

	@Test
	public void buildingsProgressAndMonthlyReports() throws Exception {
		PMScheduleActivity buildings = openBuildings();
		ListView list = (ListView) buildings.findViewById(R.id.mlist);
		assertEquals("1号楼\n月报\n2号楼\n月报\n", shown(list));
		assertTrue(sent("getBuildingNameAndLight").contains("\tprojectId=P1\t"));

		clickRow(list, 0);
		PMScheduleCharActivity progress = follow(buildings, PMScheduleCharActivity.class);
		// The report month and the type label are joined, so 2014-05 with controlType 0 reads
		// "2014-05 主体".
		waitForText(progress, "2014-05 主体");
		assertEquals("东湖花园【1号楼】进度", progress.getTitle());
		assertTrue(shown(progress).contains("2014-05 主体\n实际完成:10层    计划完成:12层\n2014-06 装饰\n实际完成:抹灰完成    计划完成:涂料\n"));

		// The progress chart has already asked for the monthly reports, so clearing the log lets
		// sent() below find the report list's own request.
		clearRequests();
		PMScheduleMonthReportActivity reports = openReports(buildings);
		ListView rows = (ListView) reports.findViewById(R.id.mlist);
		// reportMonth 2014-05 is shown as 2014年05月, after the building name in brackets.
		assertEquals("主体月报\n【1号楼】2014年05月月报\n装饰月报\n【1号楼】2014年06月月报\n", shown(rows));
		String line = sent("getSchedulMonthReport");
		assertTrue(line, line.contains("\tprojectId=P1\t") && line.contains("\tbuildingName=1号楼\t"));
		clickRow(rows, 0);
		// Row 0 is the 主体月报 heading, so tapping it starts nothing.
		assertEquals(null, shadowOf(reports).getNextStartedActivity());

		// Base64.DEFAULT breaks the encoded picture into lines; the newlines are removed because a
		// raw line break is not allowed inside a JSON string.
		answer("getScheduleReportById", "{\"buildingName\":\"1号楼\",\"laborInfo\":\"120人\",\"actualFinish\":\"10层\",\"planFinish\":\"12层\","
				+ "\"reportMonth\":\"2014-05\",\"photo\":\"" + picture().replace("\n", "") + "\",\"delayReason\":\"雨季\",\"expectInfo\":\"\",\"controlType\":\"0\"}");
		// Row 1 is report S1, so its detail is requested by that id.
		clickRow(rows, 1);
		PMScheduleMonthReportCheckActivity report = follow(reports, PMScheduleMonthReportCheckActivity.class);
		waitForText(report, "雨季");
		assertTrue(shown(report).contains("楼栋\n1号楼\n月份\n2014-05\n劳动力情况\n120人\n本月完成至\n10层\n下月计划至\n12层\n工期滞后原因\n雨季\n"));
		assertTrue(sent("getScheduleReportById").contains("\tid=S1\t"));
		report.findViewById(R.id.photoImage).performClick();
		// Tapping the photo must open the picture viewer; follow() fails if any other screen was
		// started.
		follow(report, PMprojectCheckPictureActivity.class);
	}

	@Test
	public void monthlyReportsOfTheMainBodyAndTheDecoration() throws Exception {
		PMScheduleMonthReportActivity reports = openReports(openBuildings());
		// The provider of the menu_new options item offers the report types; it fills a
		// RoboSubMenu through onPrepareSubMenu, as the menu does when it opens.
		PMScheduleReportProvider provider = (PMScheduleReportProvider) shadowOf(reports).getOptionsMenu().findItem(R.id.menu_new).getActionProvider();
		RoboSubMenu menu = new RoboSubMenu(reports);
		provider.onPrepareSubMenu(menu);
		assertEquals("主体月报", menu.getItem(0).getTitle());
		assertEquals("装饰月报", menu.getItem(1).getTitle());

		// Without the right to add, choosing 主体月报 only shows a toast, after a check request that
		// names the project.
		answer("checkSchduleMonthReportAdd", "{\"canAdd\":\"false\"}");
		((RoboMenuItem) menu.getItem(0)).click();
		waitForToast("您没有该权限");
		assertTrue(sent("checkSchduleMonthReportAdd").contains("\tprojectId=P1\t"));

		answer("checkSchduleMonthReportAdd", "{\"canAdd\":\"true\"}");
		answer("getSchedulFloorNo", "[{\"floorNo\":\"10层\"},{\"floorNo\":\"11层\"},{\"floorNo\":\"12层\"}]");
		answer("getDelayReason", "[{\"reason\":\"雨季\"},{\"reason\":\"材料\"}]");
		// Every reply the add form needs is set before the click, because the form asks for floors
		// and delay reasons as soon as it opens.
		answer("setSchedulReport", "{\"success\":\"true\"}");
		((RoboMenuItem) menu.getItem(0)).click();
		// The form opens only after the permission reply arrives, so follow() must wait until the
		// start has happened.
		waitForStart(reports);
		PMScheduleMainBodyReportAddActivity add = follow(reports, PMScheduleMainBodyReportAddActivity.class);
		assertTrue(sent("getSchedulFloorNo").contains("\tbuildingName=1号楼\t"));
		// Only waits until the delay reasons were requested, so that list can be loaded before a
		// reason is chosen.
		sent("getDelayReason");
		((EditText) add.findViewById(R.id.laborInfo)).setText("130人");
		// Indexes into the answered lists: floor 1 is 11层, floor 2 is 12层 and reason 1 is 材料, the
		// values the saved request must carry.
		chooseFrom(add.findViewById(R.id.actualFinish), 1);
		chooseFrom(add.findViewById(R.id.planFinish), 2);
		chooseFrom(add.findViewById(R.id.delayReason), 1);
		add.findViewById(R.id.save).performClick();
		// Saving without a photo is refused with this toast, before any confirmation is asked.
		assertEquals("照片不能为空", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.photoCheck).performClick();
		// Item 0 of the photo source list starts the camera, which cameraShoots then answers.
		choose(0);
		cameraShoots(add);
		assertEquals(View.VISIBLE, add.findViewById(R.id.photoImage).getVisibility());
		add.findViewById(R.id.save).performClick();
		// Saving asks for confirmation first, and only then is setSchedulReport sent.
		confirm();
		String line = sent("setSchedulReport");
		// controlType 0 marks the main-body report, and the fileName field shows that the photo
		// went with it.
		assertTrue(line, line.contains("\tprojectId=P1\t") && line.contains("\tbuildingName=1号楼\t") && line.contains("\tlaborInfo=130人\t")
				&& line.contains("\tactualFinish=11层\t") && line.contains("\tplanFinish=12层\t") && line.contains("\tdelayReason=材料\t")
				&& line.contains("\tcontrolType=0\t") && line.contains("\tfileName="));
		waitForToast("保存成功,请刷新");

		// the decoration report: the right to add is known now, so the form opens at once
		clearRequests();
		ShadowToast.reset();
		((RoboMenuItem) menu.getItem(1)).click();
		PMScheduleDecorationReportAddActivity decoration = follow(reports, PMScheduleDecorationReportAddActivity.class);
		((EditText) decoration.findViewById(R.id.laborInfo)).setText("60人");
		assertTrue(sent("getSchedulFloorNo").contains("\tbuildingName=1号楼\t"));
		// The floor reply answered above still stands, so item 0 is 10层.
		chooseFrom(decoration.findViewById(R.id.actualFinish), 0);
		((EditText) decoration.findViewById(R.id.planFinish)).setText("涂料");
		((EditText) decoration.findViewById(R.id.expectInfo)).setText("按期");
		decoration.findViewById(R.id.photoCheck).performClick();
		choose(0);
		cameraShoots(decoration);
		decoration.findViewById(R.id.save).performClick();
		confirm();
		line = sent("setSchedulReport");
		// The decoration form sends controlType 1 together with its typed plan text and
		// expected-progress text.
		assertTrue(line, line.contains("\tcontrolType=1\t") && line.contains("\texpectInfo=按期\t") && line.contains("\tactualFinish=10层\t")
				&& line.contains("\tplanFinish=涂料\t") && line.contains("\tlaborInfo=60人\t") && line.contains("\tfileName="));
		waitForToast("保存成功,请刷新");
		// After a successful save the form closes itself.
		assertTrue(decoration.isFinishing());
	}
}
