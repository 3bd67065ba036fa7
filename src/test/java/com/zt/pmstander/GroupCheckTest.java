/*
 * Drives the group inspection screens. These are the list with its date and company queries,
 * scoring a row, a row's status menu, adding an inspection, and one inspection's findings with a
 * problem's detail and a new checklist photo. openChecks answers getGroupCheckList with two
 * records, G1 from ZTJS01 marked for scoring and G2 from ZTJS02 not, and waits until the second is
 * shown. Before a new inspection or photo the server is asked through checkGroupCheckList, and
 * with canAdd false only a toast appears. Each write is answered with success, then checked
 * through the parameters sent and the toast that follows.
 */
package com.zt.pmstander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.zt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupCheckTest extends ScreenTestCase {

	private static final String CHECKS = "[{\"id\":\"G1\",\"title\":\"集团检查\",\"checkName\":\"集团大检查\",\"checkScore\":\"85\","
			+ "\"orgName\":\"示例组织一\",\"projectName\":\"东湖花园\",\"checkDate\":\"2014-05-01\",\"isMarkScore\":\"true\","
			+ "\"constructionStage\":\"主体阶段\",\"manager\":\"王五\",\"alarmLamp\":\"0\",\"status\":\"1\",\"orgId\":\"ZTJS01\"},"
			+ "{\"id\":\"G2\",\"title\":\"集团检查\",\"checkName\":\"集团大检查\",\"checkScore\":\"90\",\"orgName\":\"示例组织二\","
			+ "\"projectName\":\"西湖大厦\",\"checkDate\":\"2014-06-01\",\"isMarkScore\":\"false\",\"constructionStage\":\"装饰阶段\","
			+ "\"manager\":\"赵六\",\"alarmLamp\":\"-1\",\"status\":\"0\",\"orgId\":\"ZTJS02\"}]";

	/** The group inspections, as the tile 集团大检查 of the project standardisation page opens them. */
	private PMprojectCheckList2014Activity openChecks() throws Exception {
		answer("getGroupCheckList", CHECKS);
		Intent intent = intent(PMprojectCheckList2014Activity.class);
		intent.putExtra("name", "集团大检查");
		intent.putExtra("orgId", "");
		PMprojectCheckList2014Activity checks = open(PMprojectCheckList2014Activity.class, intent);
		waitForText(checks, "西湖大厦");
		return checks;
	}

	@Test
	public void browseFilterCreateScoreAndMarkRectified() throws Exception {
		PMprojectCheckList2014Activity checks = openChecks();
		ListView list = (ListView) checks.findViewById(R.id.pm_projectcheck_list_listView);
		String text = shown(list);
		// Rows are numbered, the score 85 shows as 85.0, and the 打分 button follows G1 only.
		assertTrue(text, text.contains("1. 东湖花园\n组织:示例组织一   日期:2014-05-01   得分:85.0   项目经理:王五   施工阶段:主体阶段\n打分\n2. 西湖大厦\n"));
		// G2 has isMarkScore false, so no 打分 follows its row.
		assertFalse(text, text.contains("施工阶段:装饰阶段\n打分"));
		String line = sent("getGroupCheckList");
		// The first page is queried by date, from 0, with 20 rows.
		assertTrue(line, line.contains("\tqueryType=date\t") && line.contains("\tstart=0\t") && line.contains("\tlimit=20\t"));

		clearRequests();
		shadowOf(checks).clickMenuItem(R.id.menu_pm_projectcheck_list_query);
		choose(1);
		// Choice 1 switches to a company query, and choice 2 then picks the organisation sent as
		// ZTJS03.
		choose(2);
		line = sent("getGroupCheckList");
		assertTrue(line, line.contains("\tqueryType=company\t") && line.contains("\torgId=ZTJS03\t"));
		waitForText(checks, "西湖大厦");

		// the score and lamp of a check marked for scoring
		answer("setGroupCheckScore", "{\"success\":\"true\"}");
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.setScore).performClick();
		confirm();
		// Confirming with no score is refused with a toast.
		assertEquals("分数必须填写", ShadowToast.getTextOfLatestToast());
		row.findViewById(R.id.setScore).performClick();
		AlertDialog scoreDialog = dialog();
		((EditText) scoreDialog.findViewById(R.id.editTextDialogKeyword)).setText("88");
		((Spinner) scoreDialog.findViewById(R.id.light)).setSelection(1);
		confirm();
		line = sent("setGroupCheckScore");
		assertTrue(line, line.contains("\tid=G1\t") && line.contains("\tscore=88\t") && line.contains("\talarmLamp=0\t"));

		// the status menu of a row's long press
		answer("setGroupCheckStatus", "{\"success\":\"true\"}");
		// The long press is wired through the list's context-menu listener; the items are then
		// passed to the activity directly.
		assertNotNull(shadowOf(list).getOnCreateContextMenuListener());
		// Position 0 of isrectification sets G1 to status 1.
		checks.onContextItemSelected(rowMenuItem(R.id.isrectification, 0));
		line = sent("setGroupCheckStatus");
		assertTrue(line, line.contains("\tid=G1\t") && line.contains("\tstatus=1\t"));
		waitForToast("保存成功，请刷新。");
		checks.onContextItemSelected(rowMenuItem(R.id.rectificationing, 1));
		// The same kind of item for row 1, G2, is refused at once, with no wait, by a toast.
		assertEquals("您没有该权限", ShadowToast.getTextOfLatestToast());

		// a new inspection: refused while the server says no, then entered
		answer("checkGroupCheckList", "{\"canAdd\":\"false\"}");
		shadowOf(checks).clickMenuItem(R.id.menu_pm_projectcheck_list_new);
		waitForToast("您没有该权限");
		answer("checkGroupCheckList", "{\"canAdd\":\"true\"}");
		answer("setGroupCheckList", "{\"success\":\"true\"}");
		shadowOf(checks).clickMenuItem(R.id.menu_pm_projectcheck_list_new);
		waitForStart(checks);
		PMprojectCheckListAdd2014Activity add = follow(checks, PMprojectCheckListAdd2014Activity.class);
		add.findViewById(R.id.org).performClick();
		// Choice 1 is the organisation ZTJS02, 示例组织二; both its id and its name are sent.
		choose(1);
		((EditText) add.findViewById(R.id.project)).setText("南湖小区");
		((EditText) add.findViewById(R.id.manager)).setText("孙八");
		add.findViewById(R.id.construction).performClick();
		// Construction choice 1 is sent as 主体阶段.
		choose(1);
		add.findViewById(R.id.save).performClick();
		confirm();
		line = sent("setGroupCheckList");
		assertTrue(line, line.contains("\tprojectName=南湖小区\t") && line.contains("\tprojectManager=孙八\t")
				&& line.contains("\tconstruction=主体阶段\t") && line.contains("\torgId=ZTJS02\t") && line.contains("\torgName=示例组织二\t"));
		waitForToast("保存成功");
		// A successful save closes the form.
		assertTrue(add.isFinishing());
	}

	/** The item of a row's context menu, as a long press on that row gives it. */
	private RoboMenuItem rowMenuItem(int id, final int position) {
		// A RoboMenuItem has no menu info of its own, so one is supplied and the activity can tell
		// which row was pressed.
		RoboMenuItem item = new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				// The target view is null; the position and the row id both carry the given
				// position.
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		};
		return item;
	}

	@Test
	public void findingsOfOneInspection() throws Exception {
		PMprojectCheckList2014Activity checks = openChecks();
		// Two problems and one checklist photo fill five rows, with a heading before each group.
		answer("getGroupCheckProblemById", "[{\"id\":\"Q1\",\"proDes\":\"墙面开裂\",\"checkMan\":\"张三\",\"listType\":\"problem\",\"status\":\"2\"},"
				+ "{\"id\":\"Q2\",\"proDes\":\"漏水\",\"checkMan\":\"李四\",\"listType\":\"problem\",\"status\":\"0\"},"
				+ "{\"id\":\"C1\",\"proDes\":\"检查表一\",\"checkMan\":\"张三\",\"listType\":\"checkListPhoto\",\"status\":\"0\"}]");
		clickRow((ListView) checks.findViewById(R.id.pm_projectcheck_list_listView), 0);
		PMprojectCheckListProblem2014Activity findings = follow(checks, PMprojectCheckListProblem2014Activity.class);
		ListView list = (ListView) findings.findViewById(R.id.pm_projectcheck_list_question_listView);
		waitForRows(list, 5);
		// The title names G1's project, 东湖花园.
		assertEquals("问题及检查单列表【东湖花园】", findings.getTitle());
		assertEquals("存在问题\n1. 墙面开裂\n检查人： 张三\n2. 漏水\n检查人： 李四\n检查表照片\n1.检查表一\n", shown(list));
		assertTrue(sent("getGroupCheckProblemById").contains("\tid=G1\t"));

		clickRow(list, 0);
		// Row 0 is the 存在问题 heading, and tapping it opens nothing.
		assertEquals(null, shadowOf(findings).getNextStartedActivity());
		answer("getGroupCheckListProblemDetailById", "{\"proDes\":\"墙面开裂\",\"arrange\":\"\",\"punishment\":\"0\",\"deposit\":\"0\","
				+ "\"endDays\":\"3\",\"isOk\":\"false\",\"companyReplyDesc\":\"\",\"rectificateReplyDesc\":\"\",\"alarmLamp\":\"2\","
				+ "\"descPhoto\":\"no\",\"rectificateReplyPhoto\":\"no\",\"status\":\"0\",\"canReview\":\"false\",\"canRectification\":\"true\"}");
		// Row 1 is the first problem, Q1.
		clickRow(list, 1);
		PMprojectCheckProblemCheck2014Activity problem = follow(findings, PMprojectCheckProblemCheck2014Activity.class);
		waitForText(problem, "墙面开裂");
		String line = sent("getGroupCheckListProblemDetailById");
		// The detail request carries the problem's id and listType, plus G1's orgId ZTJS01.
		assertTrue(line, line.contains("\tid=Q1\t") && line.contains("\tlistType=problem\t") && line.contains("\torgId=ZTJS01\t"));
		assertTrue(shown(problem).contains("整改回复"));
		// canRectification true shows the 整改回复 part, and canReview false leaves out 复查.
		assertFalse(shown(problem).contains("复查"));
		problem.findViewById(R.id.rectificateReplyDescBtn).performClick();
		// The reply button passes the problem id Q1 on to the rectify screen.
		assertEquals("Q1", follow(problem, PMprojectCheckListProblemRectifyActivity.class).getIntent().getStringExtra("id"));

		// a checklist photo for the inspection
		answer("checkGroupCheckList", "{\"canAdd\":\"true\"}");
		answer("setGroupCheckProblem", "{\"success\":\"true\"}");
		shadowOf(findings).clickMenuItem(R.id.menu_pm_projectcheck_list_problem_new);
		// Choice 1 of the new-item menu is the checklist photo, whose form hides the description.
		choose(1);
		PMprojectCheckListProblemAdd2014Activity add = follow(findings, PMprojectCheckListProblemAdd2014Activity.class);
		assertEquals(View.GONE, add.findViewById(R.id.preDesc).getVisibility());
		add.findViewById(R.id.save).performClick();
		// Saving with no photo is refused.
		assertEquals("照片不能为空", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.takephoto).performClick();
		cameraShoots(add);
		add.findViewById(R.id.save).performClick();
		confirm();
		line = sent("setGroupCheckProblem");
		// Only the presence of fileName is checked, not its value.
		assertTrue(line, line.contains("\tparentId=G1\t") && line.contains("\tsaveType=checkPhoto\t") && line.contains("\tfileName="));
		waitForToast("保存成功,请刷新列表。");
		assertTrue(add.isFinishing());
	}
}
