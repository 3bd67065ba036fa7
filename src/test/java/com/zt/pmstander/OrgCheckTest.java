/*
 * Covers an organisation's inspections, from the year list to single checks, their standard-reach
 * status, and a new check for another project. openYears builds the year screen from the extras
 * that the project list's notice row sends and waits until both years have loaded. The tests then
 * chain from that screen, registering each reply before the click that asks for it and reading
 * back the recorded request lines.
 */
package com.zt.pmstander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zt.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrgCheckTest extends ScreenTestCase {

	/**
	 * One check row reused by two tests. Its checkScore "88" is expected to be shown as 88.0, and
	 * aCheckWithoutScoreOpens blanks this field.
	 */
	private static final String CHECKS = "[{\"id\":\"C1\",\"title\":\"东湖花园2014-05-01检查报告\",\"checkName\":\"2014年上半年大检查\","
			+ "\"checkDate\":\"2014-05-01\",\"constructionStage\":\"主体阶段\",\"checkNameId\":\"N1\",\"alarmLamp\":\"2\",\"checkScore\":\"88\","
			+ "\"isMarkScore\":\"true\",\"projectId\":\"P1\",\"projectName\":\"东湖花园\",\"manager\":\"王五\",\"status\":\"0\","
			+ "\"upStandardInfo\":\"未达1.0\",\"addScore\":\"0\",\"subtractScore\":\"0\"}]";

	/** The organisation's big inspection, as the notice row of its project list opens it. */
	private PMprojectCheckForOrgActivity openYears() throws Exception {
		// Years come back newest first, and the list is expected to keep that order.
		answer("getCheckYearByOrgId", "[{\"year\":\"2014\"},{\"year\":\"2013\"}]");
		Intent intent = intent(PMprojectCheckForOrgActivity.class);
		intent.putExtra("name", "示例组织一大检查");
		intent.putExtra("orgName", "示例组织一");
		intent.putExtra("orgId", "ZTJS01");
		PMprojectCheckForOrgActivity years = open(PMprojectCheckForOrgActivity.class, intent);
		// Waiting for the last year's text makes sure the whole reply has been drawn before any
		// row is used.
		waitForText(years, "2013年区域大检查");
		return years;
	}

	@Test
	public void yearCheckProjectsStandardAndNewCheck() throws Exception {
		PMprojectCheckForOrgActivity years = openYears();
		// The title is built from orgName plus 区域大检查, not from the name extra, which would read
		// 示例组织一大检查.
		assertEquals("示例组织一区域大检查", years.getTitle());
		assertTrue(sent("getCheckYearByOrgId").contains("\torgId=ZTJS01\t"));
		ListView list = (ListView) years.findViewById(R.id.pm_projectcheck_listView);
		assertEquals("2014年区域大检查\n2013年区域大检查\n", shown(list));

		// Both replies are registered first because the year click both asks for check names and
		// then leads to the check list.
		answer("getCheckNameByOrgIdAndYear", "[{\"checkName\":\"2014年上半年大检查\",\"id\":\"K1\"},{\"checkName\":\"2014年下半年大检查\",\"id\":\"K2\"}]");
		answer("getPMProjectCheckListForOrg", CHECKS);
		clickRow(list, 0);
		String line = sent("getCheckNameByOrgIdAndYear");
		assertTrue(line, line.contains("\torgId=ZTJS01\t") && line.contains("\tyear=2014\t"));
		// Picking entry 0 chooses K1, and the check list then asks for that id together with the
		// organisation.
		choose(0);
		PMprojectCheckListForOrgActivity checks = follow(years, PMprojectCheckListForOrgActivity.class);
		ListView rows = (ListView) checks.findViewById(R.id.pm_projectcheck_list_listView);
		waitForRows(rows, 1);
		assertEquals("2014年上半年大检查", checks.getTitle());
		// Score, standard-reach text and manager are joined on one line, separated by four spaces.
		assertEquals("东湖花园2014-05-01检查报告\n检查名称:2014年上半年大检查    得分:88.0    标准化达标情况:未达1.0    项目经理:王五\n", shown(rows));
		line = sent("getPMProjectCheckListForOrg");
		assertTrue(line, line.contains("\tid=K1\t") && line.contains("\torgId=ZTJS01\t"));

		// the check's standard-reach status, which this list lets the user set
		answer("getPMProjectCheckListProblemAndPictureById", "[{\"id\":\"U1\",\"proDes\":\"未达1.0\",\"checkMan\":\"\",\"alarmLamp\":\"-1\","
				+ "\"checkType\":\"\",\"status\":\"0\",\"parentId\":\"C1\",\"listType\":\"upStandardInfo\"}]");
		answer("setUpStandardInfo", "{\"success\":\"true\"}");
		// The row opens the findings screen with the upStandardInfo flag, so it shows a
		// standard-reach header and its value instead of problems.
		clickRow(rows, 0);
		PMprojectCheckListProblemActivity findings = follow(checks, PMprojectCheckListProblemActivity.class);
		ListView items = (ListView) findings.findViewById(R.id.pm_projectcheck_list_question_listView);
		waitForRows(items, 2);
		assertEquals("标准化达标情况\n未达1.0\n", shown(items));
		// ifUpStandardInfo=1 tells the server to return the standard-reach item for this check.
		assertTrue(sent("getPMProjectCheckListProblemAndPictureById").contains("\tifUpStandardInfo=1\t"));
		clickRow(items, 1);
		// Option 2 of the status chooser is 已达2.0, and it is saved against the check id C1, not
		// the item id U1.
		choose(2);
		line = sent("setUpStandardInfo");
		assertTrue(line, line.contains("\tid=C1\t") && line.contains("\tupStandardInfo=已达2.0\t"));
		waitForToast("保存成功,刷新可看到最新结果。");

		// a check of the same inspection for another project
		answer("getPMProjectListForProjectCheck", "[{\"projectName\":\"西湖大厦\",\"projectId\":\"P2\"}]");
		// getCheckName is answered so that the add form can fill its check name without waiting on
		// a failed request.
		answer("getCheckName", "[{\"checkName\":\"2014年上半年大检查\",\"id\":\"K1\"}]");
		answer("setCheckList", "{\"success\":\"true\"}");
		// Choosing project 0 (西湖大厦, P2) opens the add form for that project while keeping the
		// selected check name.
		shadowOf(checks).clickMenuItem(R.id.menu_pm_projectcheck_list_new);
		choose(0);
		PMprojectCheckListAddActivity add = follow(checks, PMprojectCheckListAddActivity.class);
		// The organisation form titles a check as project name plus today's date in yyyy-MM-dd
		// plus 检查报告, which differs from the project-level form's "检查单(date)".
		String title = "西湖大厦" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "检查报告";
		assertEquals(title, ((TextView) add.findViewById(R.id.checkTitle)).getText().toString());
		assertEquals("2014年上半年大检查", ((TextView) add.findViewById(R.id.checkName)).getText().toString());
		sent("getCheckName");
		add.findViewById(R.id.construction).performClick();
		// Option 0 of the construction-stage chooser is 基础阶段, which is expected in the saved
		// request.
		choose(0);
		add.findViewById(R.id.save).performClick();
		confirm();
		line = sent("setCheckList");
		assertTrue(line, line.contains("\tcheckNameId=K1\t") && line.contains("\tprojectId=P2\t") && line.contains("\tconstructionStage=基础阶段\t")
				&& line.contains("\tcheckTitle=" + title + "\t"));
		waitForToast("保存成功");
	}

	@Test
	public void failedCheckNamesOpenNothing() throws Exception {
		PMprojectCheckForOrgActivity years = openYears();
		clickRow((ListView) years.findViewById(R.id.pm_projectcheck_listView), 1);
		sent("getCheckNameByOrgIdAndYear");
		// the app's own no-answer message, then the screen stays as it was
		closeNoAnswerMessage();
		// The pause and the idle of the main looper let any late background result be posted and
		// run, so a start that arrived late would still be caught.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, shadowOf(years).getNextStartedActivity());
	}

	@Test
	public void aCheckWithoutScoreOpens() throws Exception {
		PMprojectCheckForOrgActivity years = openYears();
		answer("getCheckNameByOrgIdAndYear", "[{\"checkName\":\"2014年上半年大检查\",\"id\":\"K1\"}]");
		// Only checkScore is blanked, so this test checks that an empty score still lets the list
		// finish loading.
		answer("getPMProjectCheckListForOrg", CHECKS.replace("\"checkScore\":\"88\"", "\"checkScore\":\"\""));
		clickRow((ListView) years.findViewById(R.id.pm_projectcheck_listView), 0);
		choose(0);
		PMprojectCheckListForOrgActivity checks = follow(years, PMprojectCheckListForOrgActivity.class);
		waitLoaded(checks);
	}

	@Test
	public void groupAndAreaChecksByCompany() throws Exception {
		answer("getGroupAndAreaPMProjectCheckList", "[{\"id\":\"C1\",\"title\":\"东湖花园检查报告\",\"checkName\":\"集团大检查\",\"alarmLamp\":\"3\","
				+ "\"checkScore\":\"95\",\"orgName\":\"示例组织三\"}]");
		Intent intent = intent(PMprojectCheckListForCheckActivity.class);
		intent.putExtra("name", "集团及区域检查");
		// An empty orgId opens the group-and-area list across all companies.
		intent.putExtra("orgId", "");
		PMprojectCheckListForCheckActivity checks = open(PMprojectCheckListForCheckActivity.class, intent);
		ListView rows = (ListView) checks.findViewById(R.id.pm_projectcheck_list_listView);
		waitForText(checks, "东湖花园检查报告");
		assertEquals("集团及区域检查", checks.getTitle());
		assertTrue(shown(rows).contains("检查名称:集团大检查     所属组织:示例组织三    得分:95.0"));
		// Earlier requests are cleared so that the next read returns the query's request rather
		// than the first load.
		clearRequests();
		shadowOf(checks).clickMenuItem(R.id.menu_pm_projectcheck_list_query);
		// Company option 2 sends projectOrgId=ZTJS03, and the list is expected to reload with the
		// same row.
		choose(2);
		assertTrue(sent("getGroupAndAreaPMProjectCheckList").contains("\tprojectOrgId=ZTJS03\t"));
		waitForText(checks, "东湖花园检查报告");
		clickRow(rows, 0);
		Intent next = shadowOf(checks).getNextStartedActivity();
		assertEquals(PMprojectCheckListProblemActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("C1", next.getStringExtra("id"));
		assertEquals("东湖花园检查报告", next.getStringExtra("title"));
	}
}
