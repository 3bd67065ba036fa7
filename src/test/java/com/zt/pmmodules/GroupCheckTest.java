/*
 * Exercises the group inspection screens with canned replies: the yearly list and its org, stage
 * and name filters, one inspection's detail rows, scoring, adding a problem or a good practice,
 * and following up a problem. Most tests start from inspection(), which opens the detail screen
 * for G1 directly, while browseFilterAndReviewAnInspection reaches it from the list. Each step
 * acts on a view, then waits for the matching request or for the shown text before asserting, and
 * the assertions check both the request fields and the text on screen.
 */
package com.zt.pmmodules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.zt.R;
import com.zt.pmstander.PMprojectCheckListProblemComreActivity;
import com.zt.pmstander.PMprojectCheckListProblemRectifyActivity;
import com.zt.pmstander.groupcheck.GoodPhotoCheck;
import com.zt.pmstander.groupcheck.GroupCheckAddActivity;
import com.zt.pmstander.groupcheck.GroupCheckListActivity;
import com.zt.pmstander.groupcheck.GroupCheckProblemAddActivity;
import com.zt.pmstander.groupcheck.GroupCheckSubActivity;
import com.zt.pmstander.groupcheck.ProblemActivity;
import com.zt.pmstander.groupcheck.SetScoreActivity;
import com.zt.pmstander.ploeassessment.PMPloeAssessmentGoodPracticeAdd;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Group inspections: the list and its filters, one inspection, scoring, problems and good practice. */
@RunWith(RobolectricTestRunner.class)
public class GroupCheckTest extends ScreenTestCase {

	/**
	 * Image payload reused as the good-practice photo and as a problem's description photo; the
	 * tests only check that some image gets displayed.
	 */
	private static final String PHOTO = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

	/**
	 * The detail reply has seven list entries, so the detail screen shows seven rows: 0 scoring, 1
	 * standard level, 2 message notice, 3 problem header, 4 problem Q1, 5 good-practice header, 6
	 * good practice GP1. canDo is inserted unquoted as a JSON boolean, and lamp sets the message
	 * row's alarmLamp: with "2" a click sends the message, with "0" it gives the no-repeat toast.
	 */
	private String detail(String canDo, String lamp) {
		return "{\"canDo\":" + canDo + ",\"list\":[{\"listType\":\"projectEval\",\"proDes\":\"检查评分\"},"
				+ "{\"listType\":\"upStandardInfo\",\"proDes\":\"标准化达标情况：标准化1.0\"},"
				+ "{\"listType\":\"sendMessage\",\"proDes\":\"短信通知：未发送\",\"alarmLamp\":\"" + lamp + "\"},"
				+ "{\"listType\":\"problecmHeader\"},{\"listType\":\"problem\",\"id\":\"Q1\",\"proDes\":\"临边防护缺失\",\"checkMan\":\"李四\","
				+ "\"checkType\":\"安全\",\"status\":\"0\",\"alarmLamp\":\"0\"},"
				+ "{\"listType\":\"goodHeader\"},{\"listType\":\"good\",\"id\":\"GP1\",\"proDes\":\"样板引路\"}]}";
	}

	/** One inspection, as the inspection list opens it. */
	private GroupCheckSubActivity inspection(String canDo, String lamp) throws Exception {
		// The reply is set before the screen opens so the first detail request finds it, and
		// waiting for all seven rows shows it has been rendered.
		answer("getGroupCheckListDetail", detail(canDo, lamp));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupCheckSubActivity.class).putExtra("id", "G1")
				.putExtra("projectId", "P1").putExtra("projectName", "东湖花园").putExtra("year", "2016");
		GroupCheckSubActivity sub = open(GroupCheckSubActivity.class, intent);
		waitForRows(sub.getListView(), 7);
		return sub;
	}

	@Test
	public void browseFilterAndReviewAnInspection() throws Exception {
		// The year reply lists the newest year first, and that year becomes groupCheckYear in the
		// list request and the year header of the list.
		answer("getYearList", "[{\"year\":\"2016\"},{\"year\":\"2015\"}]");
		answer("getGroupCheckList2015", "[{\"id\":\"G1\",\"projectId\":\"P1\",\"projectName\":\"东湖花园\",\"orgName\":\"示例组织一\","
				+ "\"areaUnit\":\"一分公司\",\"manager\":\"王五\",\"constructionStage\":\"主体阶段\",\"upStandardInfo\":\"标准化1.0\","
				+ "\"checkDate\":\"2016-05-01\",\"checkScore\":\"85.5\",\"status\":\"0\",\"alarmLamp\":\"2\"}]");
		answer("getGroupCheckListDetail", detail("true", "2"));
		GroupCheckListActivity list = open(GroupCheckListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GroupCheckListActivity.class).putExtra("title", "集团大检查"));
		waitForRows(list.getListView(), 1);
		String text = shown(list);
		assertTrue(text, text.contains("2016年\n"));
		// A checkScore of "85.5" is shown with two decimals as 85.50.
		assertTrue(text.contains("东湖花园\n所属组织:示例组织一    分公司:一分公司\n项目经理:王五    施工阶段:主体阶段\n标准化达标情况:标准化1.0\n"
				+ "检查日期:2016-05-01    检查得分:85.50"));
		assertSent("getYearList", "sort=desc", "startYear=2015");
		assertSent("getGroupCheckList2015", "groupCheckYear=2016", "orgId=", "constructionStage=", "start=0");

		// The third entry (index 2) of each filter popup is expected to give orgId ZTJS02 and the
		// 主体阶段 stage; each choice sends a fresh list request, which is waited for before the next
		// filter is touched.
		list.findViewById(R.id.tv_org).performClick();
		shadowOf((ListView) popup().findViewById(R.id.lv_pop)).performItemClick(2);
		waitForRequest("orgId=ZTJS02");
		list.findViewById(R.id.tv_constructionStage).performClick();
		shadowOf((ListView) popup().findViewById(R.id.lv_pop)).performItemClick(2);
		waitForRequest("constructionStage=主体阶段");
		((EditText) list.findViewById(R.id.et_search)).setText("王五");
		list.findViewById(R.id.tv_search).performClick();
		waitForRequest("projectOrManagerName=王五");
		// The filters add up: the last request carries all three and starts again at offset 0.
		assertSent("getGroupCheckList2015", "orgId=ZTJS02", "constructionStage=主体阶段", "projectOrManagerName=王五", "start=0");
		waitForRows(list.getListView(), 1);

		clickRow(list.getListView(), 0);
		GroupCheckSubActivity sub = follow(list, GroupCheckSubActivity.class);
		waitForRows(sub.getListView(), 7);
		assertEquals("东湖花园", sub.getTitle());
		text = shown(sub);
		// Problem status "0" is shown as 未整改确认 in the problem row.
		assertTrue(text, text.contains("检查评分\n标准化达标情况：标准化1.0\n短信通知：未发送\n问题列表\n临边防护缺失\n"
				+ "       检查人:李四    检查类型:安全     状态 ：未整改确认\n优秀做法\n样板引路\n"));
		assertSent("getGroupCheckListDetail", "id=G1", "projectId=P1", "groupCheckYear=2016", "os=android");

		answer("setGroupCheckUpStandardInfo", "{\"success\":true}");
		// Row 1 is the standard level; the chooser's third option (index 2) sends 标准化2.0 for
		// inspection G1.
		clickRow(sub.getListView(), 1);
		choose(2);
		waitForRequest("\tsetGroupCheckUpStandardInfo\t");
		assertSent("setGroupCheckUpStandardInfo", "id=G1", "upStandardInfo=标准化2.0");
		answer("sendGroupCheckMsToManager", "{\"success\":true}");
		// Row 2 is the message notice; with lamp "2" a click sends the message for G1.
		clickRow(sub.getListView(), 2);
		waitForRequest("sendGroupCheckMsToManager");
		assertSent("sendGroupCheckMsToManager", "id=G1");
		final GroupCheckSubActivity shownSub = sub;
		// Both rows change only after their replies are handled, so the text is polled until it
		// shows the new level and the sent notice.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown(shownSub).contains("标准化达标情况：标准化2.0\n短信通知：已发送\n");
			}
		});

		answer("getGroupCheckGoodPhoto", "{\"imgSrc\":\"" + PHOTO + "\"}");
		// Row 6 is good practice GP1; its photo screen loads the image through
		// getGroupCheckGoodPhoto, and a non-null drawable shows the payload was turned into an
		// image.
		clickRow(sub.getListView(), 6);
		final GoodPhotoCheck photo = follow(sub, GoodPhotoCheck.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) photo.findViewById(R.id.photoImage)).getDrawable() != null;
			}
		});
		assertSent("getGroupCheckGoodPhoto", "id=GP1");
	}

	@Test
	public void noPermissionAndNoSecondMessage() throws Exception {
		// With canDo false and lamp "0", the message row refuses a second send, both add menus
		// deny access and the standard-level row opens no dialog.
		GroupCheckSubActivity sub = inspection("false", "0");
		clickRow(sub.getListView(), 2);
		assertEquals("不能重复发送", toast());
		menu(sub, R.id.menu_problem);
		assertEquals("您没有权限", toast());
		menu(sub, R.id.menu_good);
		assertEquals("您没有权限", toast());
		clickRow(sub.getListView(), 1);
		assertEquals(null, dialog());
	}

	@Test
	public void registerAnInspection() throws Exception {
		answer("getYearList", "[{\"year\":\"2016\"}]");
		answer("getGroupCheckList2015", "[]");
		GroupCheckListActivity list = open(GroupCheckListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GroupCheckListActivity.class).putExtra("title", "集团大检查"));
		waitForRequest("getGroupCheckList2015");
		menu(list, R.id.menu_new);
		GroupCheckAddActivity add = follow(list, GroupCheckAddActivity.class);
		// Save checks project first and construction stage second and toasts the first one
		// missing, so each later save also proves the previous choice was kept.
		add.findViewById(R.id.save).performClick();
		assertEquals("请选择项目", toast());
		answer("getProjectListForGroupCheckAdd", "[{\"projectId\":\"P2\",\"projectName\":\"西湖小区\",\"orgId\":\"ZTJS01\"}]");
		add.findViewById(R.id.project).performClick();
		waitForRequest("getProjectListForGroupCheckAdd");
		// The project chooser is a dialog that appears only once the project list reply has been
		// handled, so it is polled for.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dialog() != null && dialog().isShowing();
			}
		});
		shadowOf(dialog()).clickOnItem(0);
		add.findViewById(R.id.save).performClick();
		assertEquals("请选择施工阶段", toast());
		add.findViewById(R.id.construction).performClick();
		choose(1);
		answer("setGroupCheckR", "{\"success\":true}");
		add.findViewById(R.id.save).performClick();
		assertEquals("保存成功", toast());
		// projectName and orgId come from the chosen project row, and groupCheckYear from the year
		// reply.
		assertSent("setGroupCheckR", "projectId=P2", "projectName=西湖小区", "orgId=ZTJS01", "groupCheckYear=2016",
				"constructionStage=主体阶段");
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
	}

	@Test
	public void scoreAnInspection() throws Exception {
		// Scoring reply for one item R1; with one item the score list holds three rows and the
		// item sits at position 1. The numbered checkItem "1.安全管理" is shown without its number,
		// joined to the sub-item as 安全管理-->临边防护.
		answer("getGroupCheckEval", "{\"canDo\":true,\"projectEvalList\":[{\"id\":\"R1\",\"checkItem\":\"1.安全管理\",\"checkSubItem\":\"临边防护\","
				+ "\"configScore\":\"10\",\"actualScore\":\"8\",\"evaluation\":\"较好\",\"reportMan\":\"李四\",\"missItem\":false}],"
				+ "\"projectCheck\":{\"projectName\":\"东湖花园\",\"manager\":\"王五\",\"checkDate\":\"2016-05-01\",\"constructionStage\":\"主体阶段\","
				+ "\"pmProjectInfo\":\"\",\"pmReportMan\":\"\",\"checkScore\":\"85\"}}");
		GroupCheckSubActivity sub = inspection("true", "2");
		clickRow(sub.getListView(), 0);
		final SetScoreActivity score = follow(sub, SetScoreActivity.class);
		final ListView list = score.getListView();
		waitForRows(list, 3);
		waitForRequest("getGroupCheckEval");
		assertSent("getGroupCheckEval", "id=G1", "groupCheckYear=2016");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown(score).contains("检查得分\n85\n");
			}
		});
		assertTrue(shown(score).contains("安全管理-->临边防护\n标准分:\n10\n实得分:\n8\n评价:\n较好\n评分人:\n李四\n设置缺项\n"));

		answer("setGroupCheckEval", "{\"reportMan\":\"测试用户\",\"checkScore\":\"86\"}");
		// getView builds the item row afresh from the adapter; clicking its actual-score field
		// opens an input dialog whose confirmed value is sent together with the parent and item
		// ids.
		list.getAdapter().getView(1, null, list).findViewById(R.id.tv_actualScore).performClick();
		((EditText) shadowOf(dialog()).getView().findViewById(R.id.tv_dialog)).setText("9");
		confirm();
		waitForRequest("actualScore=9");
		assertSent("setGroupCheckEval", "parentId=G1", "id=R1", "actualScore=9");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The item row takes reportMan from the reply and the header takes checkScore, so
				// both switch to the reply's values.
				return shown(score).contains("实得分:\n9\n评价:\n较好\n评分人:\n测试用户\n") && shown(score).contains("检查得分\n86\n");
			}
		});

		answer("setGroupCheckEval", "{\"checkScore\":\"76\"}");
		// Marking the item missing sends missItem=true; afterwards its actual score shows 0 and
		// the button reads 取消缺项.
		list.getAdapter().getView(1, null, list).findViewById(R.id.tv_setMissItem).performClick();
		waitForRequest("missItem=true");
		assertSent("setGroupCheckEval", "parentId=G1", "id=R1", "missItem=true");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown(score).contains("实得分:\n0\n") && shown(score).contains("取消缺项\n");
			}
		});

		answer("setGroupCheck", "{\"userName\":\"测试用户\"}");
		// The project summary is saved through setGroupCheck, keyed by the inspection id, not
		// through setGroupCheckEval.
		score.findViewById(R.id.tv_pmProjectInfo).performClick();
		((EditText) shadowOf(dialog()).getView().findViewById(R.id.tv_dialog)).setText("整体良好");
		confirm();
		waitForRequest("pmProjectInfo=");
		assertSent("setGroupCheck", "id=G1", "pmProjectInfo=整体良好");
	}

	@Test
	public void recordAProblemAndAGoodPractice() throws Exception {
		// Two check types are offered; choosing index 1 later sends CT2.
		answer("getCheckType", "[{\"checkType\":\"安全\",\"checkTypeId\":\"CT1\"},{\"checkType\":\"质量\",\"checkTypeId\":\"CT2\"}]");
		GroupCheckSubActivity sub = inspection("true", "2");
		menu(sub, R.id.menu_problem);
		GroupCheckProblemAddActivity problem = follow(sub, GroupCheckProblemAddActivity.class);
		assertEquals("问题添加【东湖花园】", problem.getTitle());
		// Save checks in this order: description, photo, check type, light. Each toast names the
		// first gap, so the fields are filled one at a time between saves.
		waitForRequest("getCheckType");
		problem.findViewById(R.id.save).performClick();
		assertEquals("问题描述必须填写", toast());
		((EditText) problem.findViewById(R.id.preDesc)).setText("临边防护缺失");
		problem.findViewById(R.id.save).performClick();
		assertEquals("照片不能为空", toast());
		problem.findViewById(R.id.takephoto).performClick();
		shoot(problem);
		// A gallery pick with no file behind it keeps the photo just taken.
		problem.findViewById(R.id.getphoto).performClick();
		shadowOf(problem).receiveResult(shadowOf(problem).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		problem.findViewById(R.id.save).performClick();
		assertEquals("请选择检查类型", toast());
		chooseFrom(problem.findViewById(R.id.checkType), 1);
		problem.findViewById(R.id.save).performClick();
		assertEquals("请选择亮灯情况", toast());
		problem.findViewById(R.id.light).performClick();
		// The light chooser's option at index 1 is expected to send alarmLamp=2, and endDate is
		// entered as a plain number of days.
		choose(1);
		((EditText) problem.findViewById(R.id.endDate)).setText("3");
		answer("setPMProjectCheckProblem", "{\"success\":true}");
		problem.findViewById(R.id.save).performClick();
		// Save asks for confirmation before the problem is sent.
		confirm();
		assertEquals("保存成功", toast());
		assertSent("setPMProjectCheckProblem", "desc=临边防护缺失", "endDate=3", "parentId=G1", "checkTypeId=CT2",
				"projectId=P1", "alarmLamp=2", "os=android");
		// The uploaded file name carries a stamp of eight digits and six digits.
		assertTrue(field("setPMProjectCheckProblem", "fileName").matches("acmecorp_\\d{8}_\\d{6}\\.jpg"));
		assertEquals(Activity.RESULT_OK, shadowOf(problem).getResultCode());

		// The good-practice form opens from the same detail screen and sends that inspection's
		// project as projectId and the inspection as parentId.
		menu(sub, R.id.menu_good);
		PMPloeAssessmentGoodPracticeAdd good = follow(sub, PMPloeAssessmentGoodPracticeAdd.class);
		assertEquals("东湖花园", good.getTitle());
		((EditText) good.findViewById(R.id.preDesc)).setText("样板引路");
		good.findViewById(R.id.takephoto).performClick();
		shoot(good);
		answer("setGoodPractice", "{\"success\":true}");
		good.findViewById(R.id.save).performClick();
		confirm();
		assertEquals("保存成功", toast());
		assertSent("setGoodPractice", "desc=样板引路", "projectId=P1", "parentId=G1", "type=0", "os=android");
		assertEquals(Activity.RESULT_OK, shadowOf(good).getResultCode());
	}

	@Test
	public void followAProblem() throws Exception {
		// Problem reply: alarmLamp "0" reads 红色 and endDays 3 reads 3天; with every can flag true
		// the confirm button becomes visible, which the test uses as the sign that the reply was
		// applied.
		answer("getGroupCheckProblem", "{\"proDes\":\"临边防护缺失\",\"arrange\":\"\",\"punishment\":\"\",\"deposit\":\"\",\"endDays\":\"3\","
				+ "\"isOk\":\"false\",\"companyReplyDesc\":\"\",\"rectificateReplyDesc\":\"已整改\",\"alarmLamp\":\"0\",\"descPhoto\":\"" + PHOTO
				+ "\",\"rectificateReplyPhoto\":\"no\",\"status\":\"1\",\"canReview\":\"true\",\"canRectification\":\"true\","
				+ "\"canConfirm\":\"true\",\"pmReplyInfo\":\"0\",\"canArearReview\":\"true\",\"areaReply\":\"0\"}");
		GroupCheckSubActivity sub = inspection("true", "2");
		clickRow(sub.getListView(), 4);
		final ProblemActivity problem = follow(sub, ProblemActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return problem.findViewById(R.id.confirmBtn).getVisibility() == View.VISIBLE;
			}
		});
		assertSent("getGroupCheckProblem", "id=Q1");
		String text = shown(problem);
		assertTrue(text, text.contains("问题描述\n临边防护缺失\n整改期限\n3天\n亮灯情况\n红色\n整改回复\n已整改\n整改回复\n复查结果\n复查\n"
				+ "项目经理确认\n项目经理确认\n区域确认\n区域确认\n"));
		assertEquals(View.VISIBLE, problem.findViewById(R.id.descPhoto).getVisibility());

		// Rectify and review each start a separate screen with the problem id Q1; only the started
		// intents are checked, not the screens themselves.
		problem.findViewById(R.id.rectificateReplyDescBtn).performClick();
		Intent rectify = shadowOf(problem).getNextStartedActivity();
		assertEquals(PMprojectCheckListProblemRectifyActivity.class.getName(), rectify.getComponent().getClassName());
		assertEquals("Q1", rectify.getStringExtra("id"));
		problem.findViewById(R.id.isQualifiedBtn).performClick();
		Intent review = shadowOf(problem).getNextStartedActivity();
		assertEquals(PMprojectCheckListProblemComreActivity.class.getName(), review.getComponent().getClassName());
		assertEquals("Q1", review.getStringExtra("id"));

		answer("setGroupCheckArearConfirm", "{\"success\":true}");
		// In the area confirm chooser, index 1 sends pmReplyInfo=1 and shows 不通过, and the button
		// is then hidden.
		problem.findViewById(R.id.areaConfirmBtn).performClick();
		choose(1);
		waitForRequest("setGroupCheckArearConfirm");
		assertSent("setGroupCheckArearConfirm", "id=Q1", "pmReplyInfo=1");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return problem.findViewById(R.id.areaConfirmBtn).getVisibility() == View.GONE;
			}
		});
		assertTrue(shown(problem).contains("区域确认\n不通过\n"));

		answer("setGroupCheckMenagerConfirm", "{\"success\":\"true\"}");
		// In the manager confirm chooser, index 0 sends pmReplyInfo=2; here the reply's success is
		// the string "true" rather than a boolean, and it still yields the success toast.
		problem.findViewById(R.id.confirmBtn).performClick();
		choose(0);
		assertEquals("保存成功", toast());
		assertSent("setGroupCheckMenagerConfirm", "id=Q1", "os=android", "pmReplyInfo=2");
	}
}
