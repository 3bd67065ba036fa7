/*
 * Exercises a project's check list and what hangs off it: scoring, creating a check, the grouped
 * findings of a check, a new problem, and good practices. openChecks opens the list with the
 * extras PMStanderActivity's 工程检查 row passes and waits for the second check to appear. row builds
 * one finding object of a given group, so findingsOfACheck can put each list type into one reply.
 */
package com.zt.pmstander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zt.R;
import com.zt.pmstander.ploeassessment.PMPloeAssessmentGoodPracticeAdd;
import com.zt.pmstander.ploeassessment.PMPloeAssessmentGoodPracticeDetail;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProjectCheckTest extends ScreenTestCase {

	/** A project's checks, as PMStanderActivity's row 工程检查 opens them. */
	private PMprojectCheckListActivity openChecks() throws Exception {
		// C1 is marked for scoring and C2 is not, so only C1's row should offer 打分.
		answer("getPMProjectCheckList", "[{\"id\":\"C1\",\"title\":\"东湖花园检查单\",\"checkName\":\"月度检查\",\"alarmLamp\":\"0\","
				+ "\"checkScore\":\"85\",\"isMarkScore\":\"true\",\"status\":\"1\"},{\"id\":\"C2\",\"title\":\"东湖花园复查单\","
				+ "\"checkName\":\"季度检查\",\"alarmLamp\":\"-1\",\"checkScore\":\"0\",\"isMarkScore\":\"false\",\"status\":\"0\"}]");
		Intent intent = intent(PMprojectCheckListActivity.class);
		intent.putExtra("id", "P1");
		intent.putExtra("projectName", "东湖花园");
		intent.putExtra("orgId", "ZTJS01");
		PMprojectCheckListActivity checks = open(PMprojectCheckListActivity.class, intent);
		waitForText(checks, "东湖花园复查单");
		return checks;
	}

	@Test
	public void listCreateAndScoreChecks() throws Exception {
		PMprojectCheckListActivity checks = openChecks();
		assertEquals("工程检查【东湖花园】", checks.getTitle());
		ListView list = (ListView) checks.findViewById(R.id.pm_projectcheck_list_listView);
		// Scores are shown as decimals: 85 becomes 85.0 and 0 becomes 0.0.
		assertEquals("东湖花园检查单\n检查名称:月度检查    得分:85.0\n打分\n东湖花园复查单\n检查名称:季度检查    得分:0.0\n", shown(list));
		String line = sent("getPMProjectCheckList");
		// start=0 is the paging offset of the first page.
		assertTrue(line, line.contains("\tprojectId=P1\t") && line.contains("\torgId=ZTJS01\t") && line.contains("\tstart=0\t"));

		answer("setCheckScore", "{\"success\":\"true\"}");
		// The score button sits in row 0's view, built fresh from the adapter, and opens a dialog
		// with a keyword field.
		list.getAdapter().getView(0, null, list).findViewById(R.id.setScore).performClick();
		AlertDialog scoreDialog = dialog();
		((EditText) scoreDialog.findViewById(R.id.editTextDialogKeyword)).setText("92");
		confirm();
		line = sent("setCheckScore");
		assertTrue(line, line.contains("\tid=C1\t") && line.contains("\tscore=92\t"));

		// The new-check menu first asks checkPMProjectCheckList; canAdd true lets the add form
		// start, which is awaited next.
		answer("checkPMProjectCheckList", "{\"canAdd\":\"true\"}");
		answer("getCheckName", "[{\"checkName\":\"月度检查\",\"id\":\"N1\"},{\"checkName\":\"季度检查\",\"id\":\"N2\"}]");
		answer("setCheckList", "{\"success\":\"true\"}");
		shadowOf(checks).clickMenuItem(R.id.menu_pm_projectcheck_list_new);
		waitForStart(checks);
		PMprojectCheckListAddActivity add = follow(checks, PMprojectCheckListAddActivity.class);
		String title = "东湖花园检查单(" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ")";
		assertEquals(title, ((TextView) add.findViewById(R.id.checkTitle)).getText().toString());
		line = sent("getCheckName");
		assertTrue(line, line.contains("\tprojectId=P1\t") && line.contains("\torgId=ZTJS01\t"));
		// Check name is validated before construction stage, so two empty saves give the two
		// toasts in this order.
		add.findViewById(R.id.save).performClick();
		assertEquals("请选择检查名称", ShadowToast.getTextOfLatestToast());
		// Entry 1 of the check name chooser is 季度检查, sent as checkNameId=N2.
		chooseFrom(add.findViewById(R.id.checkName), 1);
		add.findViewById(R.id.save).performClick();
		assertEquals("请选择施工阶段", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.construction).performClick();
		// Construction option 2 is 装饰阶段.
		choose(2);
		// Deleting the reply file for setCheckList leaves that save unanswered, so the first
		// attempt fails and the form must stay open.
		new File(data, "setCheckList.json").delete();
		add.findViewById(R.id.save).performClick();
		confirm();
		closeNoAnswerMessage();
		waitForToast("保存失败");
		assertFalse(add.isFinishing());
		answer("setCheckList", "{\"success\":\"true\"}");
		// The reply is registered again and the same filled form is saved a second time, with no
		// re-entry needed.
		add.findViewById(R.id.save).performClick();
		confirm();
		line = sent("setCheckList");
		assertTrue(line, line.contains("\tcheckTitle=" + title + "\t") && line.contains("\tcheckNameId=N2\t") && line.contains("\tprojectId=P1\t")
				&& line.contains("\tconstructionStage=装饰阶段\t") && line.contains("\torgId=ZTJS01\t"));
		waitForToast("保存成功");
		assertTrue(add.isFinishing());
	}

	@Test
	public void findingsOfACheck() throws Exception {
		PMprojectCheckListActivity checks = openChecks();
		// Six items over five list types become eleven rows, one header per type: 0 header, 1–2
		// problems, 3 header, 4 photo, 5 header, 6 good practice, 7 header, 8 message, 9 header,
		// 10 score sheet.
		answer("getPMProjectCheckListProblemAndPictureById", "["
				+ row("Q1", "墙面开裂", "0", "problem", "0") + "," + row("Q2", "漏水", "2", "problem", "2") + ","
				+ row("F1", "检查表一", "-1", "checkListPhoto", "0") + "," + row("G1", "样板引路", "-1", "good", "0") + ","
				+ row("M1", "通知项目经理", "1", "sendMessage", "0") + "," + row("E1", "查看打分表", "-1", "projectEval", "0") + "]");
		clickRow((ListView) checks.findViewById(R.id.pm_projectcheck_list_listView), 0);
		PMprojectCheckListProblemActivity findings = follow(checks, PMprojectCheckListProblemActivity.class);
		ListView list = (ListView) findings.findViewById(R.id.pm_projectcheck_list_question_listView);
		waitForRows(list, 11);
		assertEquals("东湖花园检查单", findings.getTitle());
		// Problem status 0 shows as 未整改确认 and status 2 as 整改合格; problems are numbered "1. " and
		// photos "1.".
		assertEquals("存在问题\n1. 墙面开裂\n检查人： 张三     检查类型 ：安全     状态 ：未整改确认\n2. 漏水\n检查人： 张三     检查类型 ：安全     状态 ：整改合格\n"
				+ "检查表照片\n1.检查表一\n优秀做法\n样板引路\n短信通知\n通知项目经理\n打分表\n查看打分表\n", shown(list));
		String line = sent("getPMProjectCheckListProblemAndPictureById");
		assertTrue(line, line.contains("\tid=C1\t"));

		// A problem row passes its own id Q1, not the check's.
		clickRow(list, 1);
		Intent next = shadowOf(findings).getNextStartedActivity();
		assertEquals(PMprojectCheckProblemCheckActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Q1", next.getStringExtra("id"));
		clickRow(list, 6);
		assertEquals(PMPloeAssessmentGoodPracticeDetail.class.getName(), shadowOf(findings).getNextStartedActivity().getComponent().getClassName());
		// The score sheet row passes the check id C1.
		clickRow(list, 10);
		next = shadowOf(findings).getNextStartedActivity();
		assertEquals(PMprojectCheckListForOrgSetScore.class.getName(), next.getComponent().getClassName());
		assertEquals("C1", next.getStringExtra("id"));
		// the group headers open nothing
		clickRow(list, 7);
		clickRow(list, 9);
		assertEquals(null, shadowOf(findings).getNextStartedActivity());

		// The message row sends the check id, and the reply's result text becomes the toast.
		answer("sendSmsToManager", "{\"result\":\"短信已发送给项目经理\"}");
		clickRow(list, 8);
		assertTrue(sent("sendSmsToManager").contains("\tid=C1\t"));
		waitForToast("短信已发送给项目经理");

		answer("getPMProjectCheckListPictureById", "{\"descPhoto\":\"" + picture().replace("\n", "") + "\"}");
		clickRow(list, 4);
		follow(findings, PMprojectCheckListProblemPictureCheckActivity.class);
		assertTrue(sent("getPMProjectCheckListPictureById").contains("\tid=F1\t"));
		// An HTML error page as the photo reply must still let the photo screen finish loading.
		answer("getPMProjectCheckListPictureById", "<html>error</html>");
		clickRow(list, 4);
		waitLoaded(follow(findings, PMprojectCheckListProblemPictureCheckActivity.class));

		// a new problem of the check
		answer("checkPMProjectCheckList", "{\"canAdd\":\"true\"}");
		answer("getCheckType", "[{\"checkType\":\"安全\",\"checkTypeId\":\"T1\"},{\"checkType\":\"质量\",\"checkTypeId\":\"T2\"}]");
		answer("setPMProjectCheckProblem", "{\"success\":\"true\"}");
		// The menu offers a choice; option 0 leads to the problem add form titled with the check's
		// name.
		shadowOf(findings).clickMenuItem(R.id.menu_pm_projectcheck_list_problem_new);
		choose(0);
		PMprojectCheckListProblemAddActivity add = follow(findings, PMprojectCheckListProblemAddActivity.class);
		assertEquals("问题添加【东湖花园检查单】", add.getTitle());
		sent("getCheckType");
		// Validation runs description, photo, check type, then light, each save showing only the
		// first missing item.
		add.findViewById(R.id.save).performClick();
		assertEquals("问题描述必须填写", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.preDesc)).setText("脚手架松动");
		add.findViewById(R.id.save).performClick();
		assertEquals("照片不能为空", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.takephoto).performClick();
		cameraShoots(add);
		add.findViewById(R.id.save).performClick();
		assertEquals("请选择检查类型", ShadowToast.getTextOfLatestToast());
		// Check type entry 1 is 质量, sent as checkTypeId=T2.
		chooseFrom(add.findViewById(R.id.checkType), 1);
		add.findViewById(R.id.save).performClick();
		assertEquals("请选择亮灯情况", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.light).performClick();
		// Light option 1 is sent as alarmLamp=2, so the option index is not the value sent.
		choose(1);
		((EditText) add.findViewById(R.id.punishment)).setText("200");
		((EditText) add.findViewById(R.id.endDate)).setText("5");
		add.findViewById(R.id.save).performClick();
		confirm();
		line = sent("setPMProjectCheckProblem");
		assertTrue(line, line.contains("\tdesc=脚手架松动\t") && line.contains("\tparentId=C1\t") && line.contains("\tprojectId=P1\t")
				&& line.contains("\tcheckTypeId=T2\t") && line.contains("\talarmLamp=2\t") && line.contains("\tpunishment=200\t")
				&& line.contains("\tendDate=5\t") && line.contains("\tfileName=examplecorp_"));
		waitForToast("保存成功");
		assertTrue(add.isFinishing());
	}

	@Test
	public void goodPracticesOfACheckItem() throws Exception {
		// Good practices are fetched by the check id given as parentId, and each row shows its
		// evalContent.
		answer("getCheckGoodPractice", "[{\"id\":\"G1\",\"evalContent\":\"样板引路\"},{\"id\":\"G2\",\"evalContent\":\"工完场清\"}]");
		Intent intent = intent(PMprojectCheckGoodPractice.class);
		intent.putExtra("projectId", "P1");
		intent.putExtra("parentId", "C1");
		intent.putExtra("projectName", "东湖花园");
		intent.putExtra("queryType", "0");
		PMprojectCheckGoodPractice practices = open(PMprojectCheckGoodPractice.class, intent);
		ListView list = (ListView) practices.findViewById(R.id.mlist);
		waitForRows(list, 2);
		assertEquals("优秀做法【东湖花园】", practices.getTitle());
		assertEquals("样板引路\n工完场清\n", shown(list));
		assertTrue(sent("getCheckGoodPractice").contains("\tparentId=C1\t"));
		clickRow(list, 1);
		Intent next = shadowOf(practices).getNextStartedActivity();
		assertEquals(PMPloeAssessmentGoodPracticeDetail.class.getName(), next.getComponent().getClassName());
		assertEquals("G2", next.getStringExtra("id"));
		assertEquals("工完场清", next.getStringExtra("textStr"));

		answer("checkPMProjectCheckList", "{\"canAdd\":\"true\"}");
		// The add menu asks checkPMProjectCheckList for the project before anything starts, which
		// is why the start is awaited.
		shadowOf(practices).clickMenuItem(R.id.menu_new);
		assertTrue(sent("checkPMProjectCheckList").contains("\tprojectId=P1\t"));
		waitForStart(practices);
		next = shadowOf(practices).getNextStartedActivity();
		assertEquals(PMPloeAssessmentGoodPracticeAdd.class.getName(), next.getComponent().getClassName());
		assertEquals("C1", next.getStringExtra("parentId"));
		assertEquals("0", next.getStringExtra("queryType"));
	}

	/**
	 * Every finding shares the same check man, check type and parentId C1; only id, text, light,
	 * list type and status vary.
	 */
	private String row(String id, String proDes, String alarmLamp, String listType, String status) {
		return "{\"id\":\"" + id + "\",\"proDes\":\"" + proDes + "\",\"checkMan\":\"张三\",\"alarmLamp\":\"" + alarmLamp + "\","
				+ "\"checkType\":\"安全\",\"status\":\"" + status + "\",\"parentId\":\"C1\",\"listType\":\"" + listType + "\"}";
	}
}
