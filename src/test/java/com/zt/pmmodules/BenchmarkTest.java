/*
 * Walks the benchmark assessment screens under Robolectric: from the year list to the candidate
 * projects of a year, into a project's evaluation sheet, and from the sheet to its good practices
 * and problems. The helpers candidates and sheet chain these opens. Each one answers the needed
 * server methods first and waits for a known row count, so every test starts from a loaded screen.
 * Tests then tap rows, menus and dialogs, and assert the toasts, the text shown and the fields of
 * the requests sent.
 */
package com.zt.pmmodules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zt.R;
import com.zt.data.PMProject;
import com.zt.pm2.groupbenchmarking.GroupBenchmarkNewActivity;
import com.zt.pmstander.PMBasicInfoProjectActivity;
import com.zt.pmstander.PMprojectCheckListProblemRectifyActivity;
import com.zt.pmstander.ploeassessment.PMPloeAssessment;
import com.zt.pmstander.ploeassessment.PMPloeAssessmentGoodPractice;
import com.zt.pmstander.ploeassessment.PMPloeAssessmentGoodPracticeAdd;
import com.zt.pmstander.ploeassessment.PMPloeAssessmentGoodPracticeDetail;
import com.zt.pmstander.ploeassessment.PMPloeAssessmentOrgMeasure02;
import com.zt.pmstander.ploeassessment.PMPloeAssessmentOrgMeasure05;
import com.zt.pmstander.ploeassessment.PMPloeAssessmentOrgMeasure;
import com.zt.pmstander.ploeassessment.PMPloeAssessmentYear;
import com.zt.pmstander.ploeassessment.PloeProblem;
import com.zt.pmstander.ploeassessment.PloeProblemAdd;
import com.zt.pmstander.ploeassessment.PloeProblemCheck;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Benchmark assessment: candidates, the evaluation sheet, good practices and problems. */
@RunWith(RobolectricTestRunner.class)
public class BenchmarkTest extends ScreenTestCase {

	/**
	 * Returned as imgSrc for a good practice detail; the test only checks that the image view ends
	 * up with a drawable.
	 */
	private static final String PHOTO = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

	/**
	 * Builds one candidate as JSON, with status going to statusForPloe and group to groupAss. P1
	 * (status 4, group 90.5) shows 90.5分 and 验评通过, while P2 (status 2, group 0) shows -- and 待验评.
	 */
	private String project(String id, String name, String orgId, int status, double group) {
		return "{\"id\":\"" + id + "\",\"projectName\":\"" + name + "\",\"projectManager\":\"王五\",\"ploeAssDate\":\"2016-05-01\","
				+ "\"constructionArea\":\"12000\",\"videoPloeResult\":\"\",\"orgId\":\"" + orgId + "\",\"orgName\":\"示例组织\","
				+ "\"statusForPloe\":" + status + ",\"selfAss\":88.0,\"groupAss\":" + group + "}";
	}

	/**
	 * Kept from candidates so a test can go back to the year list after moving on to the candidate
	 * screen.
	 */
	private PMPloeAssessmentYear years;

	/** The candidates of 2016, opened from the year list. */
	private PMPloeAssessment candidates() throws Exception {
		// Three candidates are answered and the list waits for all three. The year sent with the
		// request comes from the first row of the year list, which is opened below.
		answer("getPMProjectListForPloe", "[" + project("P1", "东湖花园", "ZTJS01", 4, 90.5) + "," + project("P2", "西湖小区", "ZTJS05", 2, 0)
				+ "," + project("P3", "南湖大厦", "ZTJS02", 1, 0) + "]");
		answer("getPloeYear", "[{\"year\":\"2016\"},{\"year\":\"2018\"}]");
		years = open(PMPloeAssessmentYear.class,
				new Intent(RuntimeEnvironment.getApplication(), PMPloeAssessmentYear.class).putExtra("title", "集团标杆"));
		ListView rows = (ListView) years.findViewById(R.id.mlist);
		waitForRows(rows, 2);
		// The candidate screen is taken from the activity that the click on row 0 started.
		clickRow(rows, 0);
		PMPloeAssessment list = follow(years, PMPloeAssessment.class);
		waitForRows((ListView) list.findViewById(R.id.mlist), 3);
		return list;
	}

	@Test
	public void candidatesByQueryMarkAndDelete() throws Exception {
		PMPloeAssessment list = candidates();
		ListView rows = (ListView) list.findViewById(R.id.mlist);
		assertEquals("2016年标杆验评", list.getTitle());
		assertTrue(shown(years).contains("2016年集团标杆验评\n2018年集团标杆验评\n"));
		// The second year row opens GroupBenchmarkNewActivity instead, with its year as an extra.
		clickRow((ListView) years.findViewById(R.id.mlist), 1);
		Intent newer = shadowOf(years).getNextStartedActivity();
		assertEquals(GroupBenchmarkNewActivity.class.getName(), newer.getComponent().getClassName());
		assertEquals("2018", newer.getStringExtra("year"));
		String text = shown(list);
		assertTrue(text, text.contains("1. 东湖花园\n组织:示例组织   项目经理:王五   验评得分:90.5分   状态:验评通过\n删除 \n"
				+ "2. 西湖小区\n组织:示例组织   项目经理:王五   验评得分:--   状态:待验评\n"));
		// The first load asks for 20 rows from start 0 and queries by date.
		assertSent("getPMProjectListForPloe", "start=0", "limit=20", "os=android", "queryType=date", "statusForPloe=0", "year=2016");

		// Each of the three candidates opens a different sheet class; the P2 intent carries the
		// project itself as the pmProject extra.
		clickRow(rows, 0);
		assertEquals(PMPloeAssessmentOrgMeasure.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		clickRow(rows, 1);
		Intent measure05 = shadowOf(list).getNextStartedActivity();
		assertEquals(PMPloeAssessmentOrgMeasure05.class.getName(), measure05.getComponent().getClassName());
		assertEquals("P2", ((PMProject) measure05.getSerializableExtra("pmProject")).getId());
		clickRow(rows, 2);
		assertEquals(PMPloeAssessmentOrgMeasure02.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		// Answering both query dialogs with entry 1 switches the query to status, sent as
		// status=1.
		menu(list, R.id.menu_pm_projectcheck_list_query);
		choose(1);
		choose(1);
		waitForRequest("queryType=status");
		assertSent("getPMProjectListForPloe", "queryType=status", "status=1", "start=0", "year=2016");

		// Marking lists the user's projects in a choice dialog; confirming with nothing chosen is
		// refused with a toast.
		answer("getPMProjectListByUserId", "[{\"projectId\":\"P7\",\"projectName\":\"北湖公园\"},{\"projectId\":\"P8\",\"projectName\":\"北湖二期\"}]");
		menu(list, R.id.menu_pm_projectcheck_list_new);
		waitForRequest("getPMProjectListByUserId");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dialog() != null && "北湖公园".equals(String.valueOf(shadowOf(dialog()).getItems()[0]));
			}
		});
		confirm();
		assertEquals("请至少选择一个项目", toast());
		menu(list, R.id.menu_pm_projectcheck_list_new);
		// The dialog is opened again, and the wait is for it to show its items before entry 1 is
		// clicked.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dialog() != null && dialog().isShowing() && shadowOf(dialog()).getItems() != null;
			}
		});
		shadowOf(dialog()).clickOnItem(1);
		answer("setPMProjectToMark", "{\"success\":true}");
		confirm();
		assertEquals("设置拟标杆项目成功", toast());
		// Choosing only the second entry sends its id followed by a comma, P8,.
		assertSent("setPMProjectToMark", "projectIds=P8,");

		// Rows are awaited again before deleting, so that the third row exists.
		waitForRows(rows, 3);
		answer("deletePMProjectForPloe", "{\"canDelete\":true}");
		// The delete control is reached through a view the adapter builds for row 2, which is P3.
		// After the canDelete reply, the adapter count minus footers drops from 3 to 2.
		rows.getAdapter().getView(2, null, rows).findViewById(R.id.item_right).performClick();
		assertEquals("删除拟标杆项目成功", toast());
		assertSent("deletePMProjectForPloe", "projectId=P3");
		assertEquals(2, rows.getAdapter().getCount() - rows.getFooterViewsCount());
	}

	/**
	 * Two score entries, with evalType 1 and 2. The self total is 80, and only the second entry
	 * carries projectSelfEvalDesc, whose Desc fields receive text typed with a score.
	 */
	private static final String MEASURE = "[{\"evalType\":1,\"cando\":true,\"actualMeasure\":\"90\",\"feelQuality\":\"0\",\"qualityCheck\":\"0\","
			+ "\"safeManage\":\"0\",\"civilCIS\":\"0\",\"technicalManage\":\"0\",\"constructMaterials\":\"0\",\"addTips\":\"0\",\"delTips\":\"0\","
			+ "\"evalContent\":\"\",\"totalCount\":\"80\",\"result\":\"1\"},"
			+ "{\"evalType\":2,\"cando\":true,\"actualMeasure\":\"0\",\"feelQuality\":\"0\",\"qualityCheck\":\"0\",\"safeManage\":\"0\","
			+ "\"civilCIS\":\"0\",\"technicalManage\":\"0\",\"constructMaterials\":\"0\",\"addTips\":\"0\",\"delTips\":\"0\",\"totalCount\":\"0\","
			+ "\"vetoResult\":\"无\",\"evalContent\":\"\",\"result\":\"1\",\"projectSelfEvalDesc\":{\"actualMeasureDesc\":\"\",\"feelQualityDesc\":\"\","
			+ "\"qualityCheckDesc\":\"\",\"safeManageDesc\":\"\",\"civilCISDesc\":\"\",\"technicalManageDesc\":\"\",\"constructMaterialsDesc\":\"\","
			+ "\"addTipsDesc\":\"\",\"delTipsDesc\":\"\",\"totalCountDesc\":\"\",\"vetoResultDesc\":\"\",\"evalContentDesc\":\"\",\"resultDesc\":\"\"}}]";

	/** The evaluation sheet of candidate P1, opened from its row. */
	private PMPloeAssessmentOrgMeasure sheet() throws Exception {
		answer("getOrgMeasureByProjectId", MEASURE);
		PMPloeAssessment list = candidates();
		clickRow((ListView) list.findViewById(R.id.mlist), 0);
		PMPloeAssessmentOrgMeasure sheet = follow(list, PMPloeAssessmentOrgMeasure.class);
		// 36 is the full row count of this sheet, and the row indexes the tests tap (6, 12, 13,
		// 16, 18, 33, 35) rely on it.
		waitForRows((ListView) sheet.findViewById(R.id.mlist), 36);
		return sheet;
	}

	@Test
	public void enterTheEvaluationScores() throws Exception {
		PMPloeAssessmentOrgMeasure sheet = sheet();
		final ListView list = (ListView) sheet.findViewById(R.id.mlist);
		assertEquals("自评与验评信息【东湖花园】", sheet.getTitle());
		String text = shown(sheet);
		assertTrue(text, text.contains("项目基本信息\n更多>>\n1.项目名称\n东湖花园\n2.项目经理\n王五\n3.建筑面积\n12000平方米\n区域自评\n1.实测实量(占30%)\n90\n"));
		assertTrue(text.contains("自评得分\n80\n是否申报集团验评\n集团验评\n"));
		assertSent("getOrgMeasureByProjectId", "projectId=P1");

		// Row 16 is the declaration choice. With a self total of 80, entry 0 is refused because
		// the total is under 85.
		tapRow(list, 16);
		choose(0);
		assertEquals("自评得分少于85分，不能申报", toast());

		// Row 6 takes a score from 0 to 100, so 120 is refused. Row 12 accepts 0 to 2, row 13
		// accepts only negatives, and a lone dot is not a number.
		tapRow(list, 6);
		EditText score = (EditText) shadowOf(dialog()).getView().findViewById(R.id.editTextDialogKeyword);
		score.setText("120");
		confirm();
		assertEquals("请输入0到100之间的分数", toast());
		tapRow(list, 12);
		((EditText) shadowOf(dialog()).getView().findViewById(R.id.editTextDialogKeyword)).setText("3");
		confirm();
		assertEquals("请输入0到2之间的分数", toast());
		tapRow(list, 13);
		((EditText) shadowOf(dialog()).getView().findViewById(R.id.editTextDialogKeyword)).setText("1");
		confirm();
		assertEquals("请输入负数", toast());
		tapRow(list, 6);
		((EditText) shadowOf(dialog()).getView().findViewById(R.id.editTextDialogKeyword)).setText(".");
		confirm();
		assertEquals("请输入数字", toast());

		// A valid 95 is sent with an empty description. The reply's totalCount of 86 replaces the
		// 80 shown, and that lets the declaration go through afterwards as result=2.
		answer("setOrgMeasureScore", "{\"totalCount\":\"86\"}");
		tapRow(list, 6);
		((EditText) shadowOf(dialog()).getView().findViewById(R.id.editTextDialogKeyword)).setText("95");
		confirm();
		waitForRequest("feelQuality=95");
		assertSent("setOrgMeasureScore", "projectId=P1", "evalType=1", "os=android", "feelQuality=95", "feelQualityDesc=");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown(list).contains("2.观感质量(占10%)\n95\n") && shown(list).contains("自评得分\n86\n");
			}
		});
		tapRow(list, 16);
		choose(0);
		waitForRequest("result=2");
		assertSent("setOrgMeasureScore", "projectId=P1", "evalType=1", "result=2");
		waitLoaded(sheet);

		// Row 18 belongs to the evalType 2 block, and its dialog also has a desc field, which is
		// sent as actualMeasureDesc.
		tapRow(list, 18);
		((EditText) shadowOf(dialog()).getView().findViewById(R.id.editTextDialogKeyword)).setText("92");
		((EditText) shadowOf(dialog()).getView().findViewById(R.id.desc)).setText("偏差小");
		confirm();
		waitForRequest("actualMeasureDesc=偏差小");
		assertSent("setOrgMeasureScore", "evalType=2", "actualMeasure=92", "actualMeasureDesc=偏差小");
		waitLoaded(sheet);

		// The more link on row 0 opens the project's basic info with id P1.
		list.getAdapter().getView(0, null, list).findViewById(R.id.more).performClick();
		Intent info = shadowOf(sheet).getNextStartedActivity();
		assertEquals(PMBasicInfoProjectActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("P1", info.getStringExtra("id"));
	}

	@Test
	public void goodPracticesListDetailAndAdd() throws Exception {
		answer("getGoodPractice", "[{\"id\":\"GP1\",\"evalContent\":\"样板引路\"}]");
		PMPloeAssessmentOrgMeasure sheet = sheet();
		ListView list = (ListView) sheet.findViewById(R.id.mlist);
		// Row 33 opens the good practices list, which asks for queryType 0 of the project.
		tapRow(list, 33);
		PMPloeAssessmentGoodPractice practices = follow(sheet, PMPloeAssessmentGoodPractice.class);
		ListView rows = (ListView) practices.findViewById(R.id.mlist);
		waitForRows(rows, 1);
		assertEquals("优秀做法【东湖花园】", practices.getTitle());
		assertTrue(shown(practices).contains("样板引路\n"));
		assertSent("getGoodPractice", "projectId=P1", "queryType=0");

		answer("getGoodPracticeDetail", "{\"imgSrc\":\"" + PHOTO + "\"}");
		clickRow(rows, 0);
		final PMPloeAssessmentGoodPracticeDetail detail = follow(practices, PMPloeAssessmentGoodPracticeDetail.class);
		assertTrue(shown(detail).contains("样板引路\n"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) detail.findViewById(R.id.img)).getDrawable() != null;
			}
		});
		assertSent("getGoodPracticeDetail", "id=GP1");

		// Adding goes ahead only after checkPloeAdd answers canAdd true, and waitForStart waits
		// for the add screen to be started.
		answer("checkPloeAdd", "{\"canAdd\":\"true\"}");
		menu(practices, R.id.menu_new);
		waitForStart(practices);
		assertSent("checkPloeAdd", "projectId=P1");
		PMPloeAssessmentGoodPracticeAdd add = follow(practices, PMPloeAssessmentGoodPracticeAdd.class);
		// Saving without a description is refused; once it has text and a photo, the save still
		// needs a confirmation before it is sent.
		add.findViewById(R.id.save).performClick();
		assertEquals("问题描述必须填写", toast());
		((EditText) add.findViewById(R.id.preDesc)).setText("工完场清");
		add.findViewById(R.id.takephoto).performClick();
		shoot(add);
		answer("setGoodPractice", "{\"success\":true}");
		add.findViewById(R.id.save).performClick();
		confirm();
		assertEquals("保存成功", toast());
		assertSent("setGoodPractice", "desc=工完场清", "projectId=P1", "type=0", "os=android");
		// The logged fileName is sample_, a group of eight digits and a group of six digits, then
		// .jpg with android directly after it.
		assertTrue(field("setGoodPractice", "fileName").matches("sample_\\d{8}_\\d{6}\\.jpgandroid"));
	}

	@Test
	public void problemsListAddAndOpen() throws Exception {
		// getPloeProblem wraps the rows in list, next to a canAdd flag.
		answer("getPloeProblem", "{\"canAdd\":true,\"list\":[{\"id\":\"Q1\",\"status\":\"0\",\"alarmLamp\":\"0\",\"proDes\":\"外架破损\","
				+ "\"checkMan\":\"李四\"}]}");
		PMPloeAssessmentOrgMeasure sheet = sheet();
		tapRow((ListView) sheet.findViewById(R.id.mlist), 35);
		PloeProblem problems = follow(sheet, PloeProblem.class);
		ListView rows = (ListView) problems.findViewById(R.id.mlist);
		waitForRows(rows, 1);
		assertTrue(shown(problems).contains("1. 外架破损\n检查人： 李四\n"));
		assertSent("getPloeProblem", "projectId=P1");

		menu(problems, R.id.menu_pm_projectcheck_list_problem_new);
		PloeProblemAdd add = follow(problems, PloeProblemAdd.class);
		assertEquals("问题添加【东湖花园】", add.getTitle());
		((EditText) add.findViewById(R.id.preDesc)).setText("安全网破损");
		add.findViewById(R.id.save).performClick();
		// Here a description alone is not enough: the missing photo is reported first.
		assertEquals("照片不能为空", toast());
		add.findViewById(R.id.takephoto).performClick();
		shoot(add);
		answer("setPloeProblem", "{\"success\":true}");
		add.findViewById(R.id.save).performClick();
		confirm();
		assertEquals("保存成功,请刷新列表。", toast());
		assertSent("setPloeProblem", "desc=安全网破损", "parentId=P1", "os=android");

		answer("getPloeProblemDetail", "{\"proDes\":\"外架破损\",\"arrange\":\"\",\"punishment\":\"\",\"deposit\":\"\",\"endDays\":\"3\","
				+ "\"isOk\":\"false\",\"companyReplyDesc\":\"\",\"rectificateReplyDesc\":\"\",\"alarmLamp\":\"0\",\"descPhoto\":\"no\","
				+ "\"rectificateReplyPhoto\":\"no\",\"status\":\"0\",\"canReview\":\"false\",\"canRectification\":\"true\"}");
		// left before the detail came, the screen takes its loading dialog with it
		clickRow(rows, 0);
		// The controller stops at create, so the detail has not been shown yet; the dialog
		// captured right after create must no longer be showing after destroy.
		ActivityController<PloeProblemCheck> left = Robolectric.buildActivity(PloeProblemCheck.class,
				shadowOf(problems).getNextStartedActivity()).create();
		Dialog loading = ShadowDialog.getLatestDialog();
		left.destroy();
		assertTrue(!loading.isShowing());
		clickRow(rows, 0);
		final PloeProblemCheck check = follow(problems, PloeProblemCheck.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "外架破损".equals(((TextView) check.findViewById(R.id.proDes)).getText().toString());
			}
		});
		assertSent("getPloeProblemDetail", "id=Q1", "orgId=P1");
		assertTrue(shown(check).contains("外架破损\n"));
		// With canReview false the qualified button is hidden, while the rectify reply button
		// still starts the rectify screen for Q1.
		assertEquals(View.GONE, check.findViewById(R.id.isQualifiedBtn).getVisibility());
		check.findViewById(R.id.rectificateReplyDescBtn).performClick();
		Intent rectify = shadowOf(check).getNextStartedActivity();
		assertEquals(PMprojectCheckListProblemRectifyActivity.class.getName(), rectify.getComponent().getClassName());
		assertEquals("Q1", rectify.getStringExtra("id"));
	}

	@Test
	public void mandatoryIndicatorsOfZTJS05() throws Exception {
		String self = "{\"evalType\":1,\"cando\":true,\"qualityCheck\":\"0\",\"safeManage\":\"0\",\"deviceManager\":\"0\","
				+ "\"electricityManager\":\"0\",\"fireManager\":\"0\",\"standardFacilities\":\"0\",\"materialManger\":\"0\","
				+ "\"energySaving\":\"0\",\"civilCIS\":\"0\",\"officeEnvironment\":\"0\",\"logisticsManger\":\"0\",\"cultural\":\"0\","
				+ "\"addTips\":\"0\",\"delTips\":\"0\",\"indicators\":\"\",\"evalContent\":\"\",\"totalCount\":\"90\",\"result\":\"1\"}";
		// This self entry uses the fields of this sheet kind. It is joined with MEASURE's evalType
		// 2 entry, cut from that entry's opening brace, so the array still closes with MEASURE's
		// own ending.
		answer("getOrgMeasureByProjectId", "[" + self + "," + MEASURE.substring(MEASURE.indexOf("{\"evalType\":2")));
		PMPloeAssessment list = candidates();
		// Row 1 is P2, whose sheet of this kind is expected to reach 42 rows.
		clickRow((ListView) list.findViewById(R.id.mlist), 1);
		PMPloeAssessmentOrgMeasure05 sheet = follow(list, PMPloeAssessmentOrgMeasure05.class);
		final ListView rows = (ListView) sheet.findViewById(R.id.mlist);
		waitForRows(rows, 42);
		String text = shown(rows);
		assertTrue(text, text.contains("15.强制性指标具体要求\n综合评价\n自评得分\n90\n是否申报集团验评\n"));

		// On row 22, entry 0 is refused while the mandatory indicators are below 100%, and entry 1
		// is sent as result=3.
		tapRow(rows, 22);
		choose(0);
		assertEquals("强制性指标低于100%，不能申报", toast());
		answer("setOrgMeasureScore", "{\"totalCount\":\"90\"}");
		tapRow(rows, 22);
		choose(1);
		waitForRequest("result=3");
		assertSent("setOrgMeasureScore", "projectId=P2", "evalType=1", "result=3");

		// Row 19 lists the mandatory indicators. Ticking the first nine entries and confirming
		// sends indicators=符合率：90%, which then appears under item 15.
		tapRow(rows, 19);
		for (int i = 0; i < 9; i++) {
			shadowOf(dialog()).clickOnItem(i);
		}
		confirm();
		waitForRequest("indicators=");
		assertSent("setOrgMeasureScore", "projectId=P2", "evalType=1", "indicators=符合率：90%");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown(rows).contains("15.强制性指标具体要求\n符合率：90%\n");
			}
		});
	}
}
