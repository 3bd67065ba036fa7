/*
 * Walks the project evaluation screens: a year leads to that year's projects, a project to its
 * evaluations, and an evaluation either to its scoring screen or, for a switch-pull record, to its
 * photo screen. Each server reply is primed with answer before the click that requests it, and
 * requests are checked from the log with assertSent. evalList opens the evaluation list directly
 * with the extras the project list passes. It splices the permission flags canDo and canPullType
 * into the reply, so each test can vary them.
 */
package com.zt.pmmodules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.zt.R;
import com.zt.pmstander.projecteval.EvalActivity;
import com.zt.pmstander.projecteval.EvalListActivity;
import com.zt.pmstander.projecteval.ProjectListActivity;
import com.zt.pmstander.projecteval.PullActivity;
import com.zt.pmstander.projecteval.PullAddActivity;
import com.zt.pmstander.projecteval.YearActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Project evaluations: years, projects, a project's evaluations, scoring, pulling the switch. */
@RunWith(RobolectricTestRunner.class)
public class ProjectEvalTest extends ScreenTestCase {

	/**
	 * A JSON member rather than a whole object, which evalList wraps in braces together with canDo
	 * and canPullType. E1 is an ordinary evaluation, and E9 is a switch-pull record carrying
	 * pullType and remarks.
	 */
	private static final String EVALS = "\"list\":[{\"id\":\"E1\",\"evalName\":\"第一次评价\",\"evalResult\":\"2\",\"evalDate\":\"2016-05-01\","
			+ "\"totalScore\":\"85\",\"status\":\"0\"},{\"id\":\"E9\",\"evalName\":\"拉闸\",\"evalResult\":\"4\",\"evalDate\":\"2016-05-09\","
			+ "\"status\":\"1\",\"remarks\":\"安全隐患\",\"pullType\":\"全面拉闸\"}]";

	/** The evaluation list of project P1 for 2016, as the project list opens it. */
	private EvalListActivity evalList(String canDo, String canPullType) throws Exception {
		// canDo is spliced in unquoted, as a JSON boolean, while canPullType is quoted as a
		// string.
		answer("getBasicProjectEvalList", "{" + EVALS + ",\"canDo\":" + canDo + ",\"canPullType\":\"" + canPullType + "\"}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvalListActivity.class).putExtra("projectName", "东湖花园")
				.putExtra("projectId", "P1").putExtra("manager", "王五").putExtra("evalResult", "2").putExtra("year", "2016");
		EvalListActivity evals = open(EvalListActivity.class, intent);
		// Two evaluations give two rows, which later clicks address directly at positions 0 and 1.
		waitForRows(evals.getListView(), 2);
		return evals;
	}

	@Test
	public void yearsProjectsAndANewEvaluation() throws Exception {
		answer("getYearList", "[{\"year\":\"2016\"}]");
		answer("getPMProjectListForBasicEval", "[{\"projectId\":\"P1\",\"projectName\":\"东湖花园\",\"orgName\":\"示例组织一\",\"projectManager\":\"王五\","
				+ "\"evalResult\":\"3\",\"totalScore\":\"70\",\"totalCount\":\"2\"}]");
		answer("getBasicProjectEvalList", "{" + EVALS + ",\"canDo\":true,\"canPullType\":\"1\"}");
		YearActivity years = open(YearActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), YearActivity.class).putExtra("title", "项目评价"));
		ListView list = (ListView) years.findViewById(R.id.mlist);
		waitForRows(list, 1);
		assertTrue(shown(years).contains("2016年项目评价"));
		assertSent("getYearList", "startYear=2015");
		clickRow(list, 0);
		ProjectListActivity projects = follow(years, ProjectListActivity.class);
		waitForRows(projects.getListView(), 1);
		// The project list's title repeats the text of the year row that was clicked.
		assertEquals("2016年项目评价", projects.getTitle());
		String text = shown(projects);
		// The screen separates its fields with pairs of non-breaking spaces, so the expected text
		// swaps each double space for two U+00A0 characters.
		assertTrue(text.contains("东湖花园\n区域公司:示例组织一  项目经理:王五\n最新评价结果:不达标  最新评价得分:70  评价次数:2"
				.replace("  ", "\u00a0\u00a0")));
		assertSent("getPMProjectListForBasicEval", "evalYear=2016", "orgId=", "start=0");
		clickRow(projects.getListView(), 0);
		EvalListActivity evals = follow(projects, EvalListActivity.class);
		waitForRows(evals.getListView(), 2);
		assertTrue(shown(evals).contains("第一次评价\n评价结果:基本达标\u00a0\u00a0评价日期:2016-05-01\u00a0\u00a0得分:85"));
		assertSent("getBasicProjectEvalList", "projectId=P1", "evalYear=2016");

		answer("setProjectEvalBasic", "{\"id\":\"E2\",\"evalName\":\"第二次评价\",\"evalResult\":\"0\",\"evalDate\":\"2016-06-01\",\"status\":\"0\"}");
		menu(evals, R.id.menu_newEval);
		assertEquals("新建评价成功", toast());
		assertSent("setProjectEvalBasic", "projectId=P1", "evalYear=2016");
		text = shown(evals);
		// The evaluation from setProjectEvalBasic's reply is inserted above the existing ones,
		// with result 0 shown as not yet evaluated.
		assertTrue(text, text.contains("第二次评价\n评价结果:未评价") && text.indexOf("第二次评价") < text.indexOf("第一次评价"));
	}

	@Test
	public void scoreAnEvaluation() throws Exception {
		answer("getBasicProjectEval", "{\"projectEvalList\":[{\"id\":\"R1\",\"checkItem\":\"质量\",\"checkSubItem\":\"钢筋\",\"configScore\":\"10\","
				+ "\"actualScore\":\"8\",\"evaluation\":\"良好\",\"reportMan\":\"李四\"}],\"projectEvalBasic\":{\"evalName\":\"第一次评价\","
				+ "\"reportDate\":\"2016-05-01\",\"constructionStage\":\"主体阶段\",\"addScore\":\"1\",\"subScore\":\"-2\",\"totalScore\":\"85\","
				+ "\"voteScore\":\"无\",\"evalResult\":\"2\"}}");
		EvalListActivity evals = evalList("true", "1");
		clickRow(evals.getListView(), 0);
		final EvalActivity eval = follow(evals, EvalActivity.class);
		waitForRows(eval.getListView(), 3);
		// The trailing tab tells getBasicProjectEval apart from getBasicProjectEvalList, which the
		// log already holds from opening the list.
		waitForRequest("getBasicProjectEval\t");
		String text = shown(eval);
		assertTrue(text, text.contains("项目名称:\n东湖花园\n评价名称:\n第一次评价\n项目经理:\n王五\n评价日期:\n2016-05-01\n施工阶段:\n主体阶段\n"));
		assertTrue(text.contains("质量-->钢筋\n标准分:\n10\n实得分:\n8\n评价:\n良好\n评分人:\n李四\n"));
		assertTrue(text.contains("加分项:\n1\n扣分项:\n-2\n得分:\n85\n否决项:\n无\n评价结果:\n基本达标"));
		assertSent("getBasicProjectEval", "id=E1", "projectId=P1");

		answer("setProjectEvalBasicData", "{\"checkScore\":\"86\"}");
		// Choosing item 2 of the construction stage dialog saves it at once through
		// setProjectEvalBasicData, and the wait is for the screen to show the new stage.
		eval.findViewById(R.id.tv_constructionStage).performClick();
		choose(2);
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return shown(eval).contains("施工阶段:\n装饰阶段\n");
			}
		});
		assertSent("setProjectEvalBasicData", "id=E1", "projectId=P1", "evalYear=2016", "constructionStage=装饰阶段");

		answer("setProjectEvalForBasic", "{\"reportMan\":\"测试用户\",\"checkScore\":\"87\",\"evalResult\":\"1\"}");
		ListView list = eval.getListView();
		// The single scoring record sits at list position 1, and its adapter view is built
		// directly to reach the actual-score field.
		list.getAdapter().getView(1, null, list).findViewById(R.id.tv_actualScore).performClick();
		((EditText) shadowOf(dialog()).getView().findViewById(R.id.tv_dialog)).setText("9");
		confirm();
		waitForRequest("actualScore=9");
		assertSent("setProjectEvalForBasic", "parentId=E1", "id=R1", "actualScore=9", "projectId=P1", "evalYear=2016");
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				// After the save, the row takes reportMan from the reply, and the summary takes
				// checkScore 87 and result 1 from it.
				return shown(eval).contains("实得分:\n9\n评价:\n良好\n评分人:\n测试用户\n");
			}
		});
		// The stage chosen earlier survives the refresh that follows scoring.
		assertTrue(shown(eval).contains("装饰阶段\n"));
		assertTrue(shown(eval).contains("得分:\n87\n否决项:\n无\n评价结果:\n推荐标杆"));
		// Leaving by the back key reports RESULT_OK to the caller.
		eval.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_OK, shadowOf(eval).getResultCode());
	}

	@Test
	public void pullTheSwitchAndAddAPhoto() throws Exception {
		// Each evalList call opens a fresh list with new flags: canDo false blocks a new
		// evaluation, canPullType 2 blocks pulling, and canPullType 1 blocks closing the switch
		// but allows pulling.
		EvalListActivity evals = evalList("false", "1");
		menu(evals, R.id.menu_newEval);
		assertEquals("您没有权限", toast());
		evals = evalList("true", "2");
		menu(evals, R.id.menu_pullType);
		assertEquals("该项目已处于拉闸状态", toast());
		evals = evalList("true", "1");
		menu(evals, R.id.menu_pullType1);
		assertEquals("该项目不处于拉闸状态，不能合闸", toast());

		menu(evals, R.id.menu_pullType);
		PullAddActivity pull = follow(evals, PullAddActivity.class);
		pull.findViewById(R.id.tv_projecteval_pullType).performClick();
		// Item 1 of the pull type dialog becomes the pullType sent, with status 1.
		choose(1);
		((EditText) pull.findViewById(R.id.tv_projecteval_desc)).setText("安全隐患");
		answer("setPullStatus", "{\"success\":true}");
		pull.findViewById(R.id.btn_projecteval_sure).performClick();
		assertEquals("保存成功", toast());
		assertSent("setPullStatus", "projectId=P1", "evalYear=2016", "status=1", "remarks=安全隐患", "pullType=全面拉闸");
		assertEquals(Activity.RESULT_OK, shadowOf(pull).getResultCode());

		answer("getPullPhotoList", "[]");
		// Row 1 is E9, a pull record, so it opens the photo screen rather than the scoring screen.
		clickRow(evals.getListView(), 1);
		PullActivity photos = follow(evals, PullActivity.class);
		waitForRequest("getPullPhotoList");
		assertTrue(shown(photos).contains("评价名称\n拉闸\n拉闸类型\n全面拉闸\n说明\n安全隐患\n日期\n2016-05-09\n"));
		assertSent("getPullPhotoList", "id=E9");
		answer("setPullPhoto", "{\"id\":\"F1\",\"photoUrl\":\"" + server.getAddress() + "/f1.jpg\"}");
		menu(photos, R.id.menu_camera);
		// Item 0 of the camera menu's dialog starts the camera that shoot then answers.
		choose(0);
		shoot(photos);
		waitForRequest("setPullPhoto");
		assertSent("setPullPhoto", "parentId=E9");
		// The uploaded file name must be a fixed prefix, eight digits, an underscore, six digits
		// and .jpg.
		assertTrue(field("setPullPhoto", "fileName").matches("android_zhongtian_\\d{8}_\\d{6}\\.jpg"));
		final GridView grid = (GridView) photos.findViewById(R.id.images);
		// The photo from the setPullPhoto reply appears as a cell of the grid.
		waitForRows(grid, 1);
	}
}
