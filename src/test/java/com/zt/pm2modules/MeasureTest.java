/*
 * Exercises the measurement module: the ranking list and its detail, the way into a project's
 * plans, drawing sample floors, entering and uploading readings, and the error and permission
 * paths. openPlans walks from the ranking menu through the project list and the explanation screen
 * to the plan list, which the sampling tests then start from. The checkStartSimple reply decides
 * which screen a plan opens: sampling when it allows starting, the readings screen when it does
 * not. Results from the wall and remark editors are passed back by hand with receiveResult,
 * because the test opens those editors itself.
 */
package com.zt.pm2modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zt.R;
import com.zt.pm2.measure.EvalActivity;
import com.zt.pm2.measure.ExplanActivity;
import com.zt.pm2.measure.MainListActivity;
import com.zt.pm2.measure.MeasureDetailActivity;
import com.zt.pm2.measure.MeasurePlanActivity;
import com.zt.pm2.measure.MeasureQActivity;
import com.zt.pm2.measure.ProjectListActivity;
import com.zt.pm2.measure.SampleResultActivity;
import com.zt.pm2.measure.SamplingActivity;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MeasureTest extends Pm2TestCase {

	/** From the ranking's menu to the plans of the project, as the user goes. */
	private MeasurePlanActivity openPlans() throws Exception {
		// An empty ranking reply lets MainListActivity load before the menu is used.
		answer("getActualMeasureRankByQueryType", "[]");
		answer("getProjectListByPermission", "[{\"projectId\":\"p5\",\"projectName\":\"十五号楼\"}]");
		answer("getActualMeasureClarificaitonDataByProjectId", "[{\"planClarificaitonDate\":\"2017-07-01\",\"structureShape\":\"框剪\","
				+ "\"templateSystem\":\"铝模\"},{\"clarificaitonDate\":\"2017-07-03\",\"clarificaitonMan\":\"施工\"}]");
		answer("getActualMeasurePlanList", "[{\"planId\":\"pl1\",\"planName\":\"1#楼,2#楼\",\"phase\":\"oneThird\"},"
				+ "{\"planId\":\"pl2\",\"planName\":\"3#楼\",\"phase\":\"twoThird\"}]");
		// The title extra becomes the ranking screen's title.
		MainListActivity main = open(MainListActivity.class, intent(MainListActivity.class).putExtra("title", "实测实量"));
		shadowOf(main).clickMenuItem(R.id.menu_new);
		ProjectListActivity projects = openNext(main, ProjectListActivity.class);
		waitForRows(projects.getListView(), 1);
		assertEquals("实测实量项目列表", projects.getTitle());
		clickRow(projects.getListView(), 0);
		final ExplanActivity explan = openNext(projects, ExplanActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(explan, R.id.plan).length() > 0;
			}
		});
		// The plan text comes from the first clarification object, and the clarifier from the
		// second.
		assertEquals("计划交底日期:2017-07-01\n结构类型:框剪\n模板体系:铝模", text(explan, R.id.plan));
		assertTrue(text(explan, R.id.explan).contains("交底人:施工"));
		assertTrue(requests("getActualMeasureClarificaitonDataByProjectId").get(0).contains("\tprojectId=p5\t"));
		// The button handler is called directly, with a null view, to move on to the plan list.
		explan.measureExplan(null);
		MeasurePlanActivity plans = openNext(explan, MeasurePlanActivity.class);
		waitForRows(plans.getListView(), 1);
		return plans;
	}

	@Test
	public void rankingOpensAPlansMeasuredData() throws Exception {
		answer("getActualMeasureRankByQueryType", "[{\"projectName\":\"十六号楼\",\"orgName\":\"示例组织八\",\"actualGainScore\":\"86.666\","
				+ "\"phase\":\"twoThird\",\"concreteTeam\":\"泥工一班\",\"planDetailMeasureId\":\"d9\",\"actualScore\":\"90\"}]");
		answer("getActualMeasureMeasureResultData", "{\"boardData\":[{\"buildingNo\":\"1#\",\"buildingFloor\":\"5\",\"componentNo\":\"B1\","
				+ "\"roofBoardHorizontData\":\"3,4\",\"rootFaceHorizontData\":\"2,2\"}],\"wallData\":[{\"buildingNo\":\"1#\",\"buildingFloor\":\"5\","
				+ "\"componentNo\":\"Q1\",\"flatnessData\":\"4,5\",\"verticalData\":\"3,3\",\"sectionData\":\"2,6\",\"sectionType\":\"bigSize\"}]}");
		answer("getSenseSrcDataByPlanDetailMeasureId", "8,null");
		answer("getActualMeasureFeelingList", "[{\"itemsMap\":{\"f1\":[\"色泽均匀\"]}},{\"itemsMap\":{\"f2\":[\"阴阳角\"]}}]");
		MainListActivity main = open(MainListActivity.class, intent(MainListActivity.class).putExtra("title", "实测实量"));
		ListView list = main.getListView();
		waitForRows(list, 1);
		assertEquals("实测实量", main.getTitle());
		// Scores are rounded to two places, so 86.666 is shown as 86.67, and a manager missing
		// from the reply is shown as the literal text null.
		assertTrue(row(list, 0), row(list, 0).startsWith("1.十六号楼|组织:示例组织八  项目经理:null\n得分:86.67"));
		assertTrue(row(list, 0).contains("施工阶段:主体2/3阶段\n泥工班:泥工一班"));
		String first = requests("getActualMeasureRankByQueryType").get(0);
		// The first query uses mode one and the default half-year period.
		assertTrue(first.contains("\tqueryMode=one\t") && first.contains("\tyearMonthForMobile=2017年上半年\t"));

		main.findViewById(R.id.button4).performClick();
		waitForRequests("getActualMeasureRankByQueryType", 2);
		// The fourth button switches to mode four; in that mode tapping a row opens nothing.
		assertTrue(requests("getActualMeasureRankByQueryType").get(1).contains("\tqueryMode=four\t"));
		waitForRows(list, 1);
		assertTrue(row(list, 0).endsWith("得分:90.00"));
		clickRow(list, 0);
		assertNull(shadowOf(main).getNextStartedActivity());

		main.findViewById(R.id.button1).performClick();
		waitForRequests("getActualMeasureRankByQueryType", 3);
		waitForRows(list, 1);
		clickRow(list, 0);
		MeasureDetailActivity detail = openNext(main, MeasureDetailActivity.class);
		ListView data = detail.getListView();
		// The seven rows are the board heading and its one row, the wall heading and its row, the
		// feeling heading, and the two feelings.
		waitForRows(data, 7);
		assertEquals("十六号楼", detail.getTitle());
		assertEquals("板", row(data, 0));
		assertTrue(row(data, 1).startsWith("1、楼号:1#    层号:5    区块号:B1"));
		assertEquals("墙", row(data, 2));
		assertTrue(row(data, 3).endsWith("截面尺寸:2,6   大小截面:大截面"));
		assertEquals("观感", row(data, 4));
		// The sense data 8,null gives the first feeling a score of 8, while the second has null
		// and shows no score.
		assertEquals("1、色泽均匀。得分:8", row(data, 5));
		assertEquals("2、阴阳角", row(data, 6));
		assertTrue(requests("getSenseSrcDataByPlanDetailMeasureId").get(0).contains("\tplanDetailMeasureId=d9\t"));
	}

	@Test
	public void sampleFloorsAreDrawnForAPlan() throws Exception {
		answer("checkStartSimple", "{\"canDo\":true}");
		answer("setActualMeasureSampleResultData", "{\"success\":true}");
		MeasurePlanActivity plans = openPlans();
		assertEquals("1#楼,2#楼", row(plans.getListView(), 0));
		plans.findViewById(R.id.button2).performClick();
		// The second button lists the plans of the second phase, and the first button brings back
		// the first phase's plans.
		assertEquals("3#楼", row(plans.getListView(), 0));
		plans.findViewById(R.id.button1).performClick();
		clickRow(plans.getListView(), 0);

		// Because checkStartSimple allows starting, the plan opens the sampling screen with plan
		// pl1.
		final SamplingActivity sampling = (SamplingActivity) open(SamplingActivity.class, waitForStarted(plans));
		assertTrue(requests("checkStartSimple").get(0).contains("\tplanDetailMeasureId=pl1\t"));
		LinearLayout rows = (LinearLayout) sampling.findViewById(R.id.container);
		assertEquals(2, rows.getChildCount());
		// Splitting the plan name on its comma gives one row per building: 2 rows here.
		assertEquals("2#楼", texts(rows.getChildAt(1)).split("\\|")[0]);
		((EditText) rows.getChildAt(0).findViewById(R.id.down)).setText("3");
		((EditText) rows.getChildAt(0).findViewById(R.id.up)).setText("8");
		((EditText) rows.getChildAt(1).findViewById(R.id.down)).setText("2");
		// the save item is an action view; the menu is made as the action bar makes it
		android.view.Menu menu = new android.widget.PopupMenu(sampling, rows).getMenu();
		// Building the menu through onCreateOptionsMenu makes the action view whose save button is
		// clicked next.
		sampling.onCreateOptionsMenu(menu);
		menu.findItem(R.id.menu_save).getActionView().findViewById(R.id.action_save).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sampling.isFinishing();
			}
		});
		String sent = requests("setActualMeasureSampleResultData").get(0);
		// Building n sends floorFromn and floorTon; empty inputs, and slots with no building such
		// as slot 3, are sent as empty values.
		assertTrue(sent, sent.contains("\tfloorFrom1=3\t") && sent.contains("\tfloorTo1=8\t") && sent.contains("\tfloorFrom2=2\t")
				&& sent.contains("\tfloorTo2=\t") && sent.contains("\tfloorFrom3=\t") && sent.contains("\tprojectId=p5\t")
				&& sent.contains("\tplanDetailMeasureId=pl1\t"));
	}

	@Test
	public void readingsAreKeptOnTheDeviceThenUploaded() throws Exception {
		// When checkStartSimple does not allow starting, the plan opens the readings screen
		// instead of sampling.
		answer("checkStartSimple", "{\"canDo\":false}");
		answer("getActualMeasureSampleResultList", "[{\"planDetailMeasureId\":\"pl1\",\"buildingNo\":\"1#\",\"buildingFloorCounts\":\"6\","
				+ "\"buildingWall\":\"Q1,Q2\",\"buildingBoard\":\"B1\"}]");
		answer("getActualMeasureFeelingList", "[{\"itemsMap\":{\"外观\":[\"色泽均匀\"]}}]");
		answer("checkActualMeaureOperatePermissionForProjectId", "{\"canDo\":true}");
		answer("getActualMeasureDataAndSaveToDB", "{\"success\":true}");
		MeasurePlanActivity plans = openPlans();
		clickRow(plans.getListView(), 0);
		final SampleResultActivity result = (SampleResultActivity) open(SampleResultActivity.class, waitForStarted(plans));
		ListFragment walls = (ListFragment) result.getSupportFragmentManager().getFragments().get(0);
		waitForRows(walls.getListView(), 3);
		// A floor-count heading comes first, then one row per wall listed in buildingWall: 3 rows
		// for Q1 and Q2.
		assertEquals("第6层", row(walls.getListView(), 0));
		assertEquals("Q1", row(walls.getListView(), 1));

		shadowOf(walls.getListView()).performItemClick(1);
		IntentForResult toWall = shadowOf(result).getNextStartedActivityForResult();
		final MeasureQActivity wall = open(MeasureQActivity.class, toWall.intent);
		shadowOf(wall).clickMenuItem(R.id.menu_save);
		// Saving with any field empty only shows a toast and does not finish the editor.
		assertEquals("请填写完所有数据", ShadowToast.getTextOfLatestToast());
		int[] fields = { R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5, R.id.text6 };
		// Fields 1 to 6 fill in order, giving flatness 1,2, vertical 3,4 and section 5,6.
		for (int i = 0; i < fields.length; i++) {
			((EditText) wall.findViewById(fields[i])).setText("" + (i + 1));
		}
		shadowOf(wall).clickMenuItem(R.id.menu_save);
		assertTrue(wall.isFinishing());
		// The result is delivered by hand with the original intent, so the wall row updates just
		// as it would on return.
		shadowOf(result).receiveResult(toWall.intent, Activity.RESULT_OK, shadowOf(wall).getResultIntent());
		assertEquals("Q1|平整度:1,2   垂直度:3,4   截面尺寸:5,6   大小截面:大截面", row(walls.getListView(), 1));

		// The fragments are read by position: index 0 holds the walls, 2 the feelings and 3 the
		// remark.
		ListFragment feelings = (ListFragment) result.getSupportFragmentManager().getFragments().get(2);
		waitForRows(feelings.getListView(), 2);
		assertEquals("外观", row(feelings.getListView(), 0));
		shadowOf(feelings.getListView()).performItemClick(1);
		// Choosing dialog item 1 gives level B, shown in the row and later sent in the upload.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("色泽均匀|评价:B", row(feelings.getListView(), 1));

		View eval = result.getSupportFragmentManager().getFragments().get(3).getView().findViewById(R.id.text);
		eval.performClick();
		IntentForResult toEval = shadowOf(result).getNextStartedActivityForResult();
		EvalActivity remark = open(EvalActivity.class, toEval.intent);
		((EditText) remark.findViewById(R.id.remark)).setText("整体良好");
		shadowOf(remark).clickMenuItem(R.id.menu_save);
		shadowOf(result).receiveResult(toEval.intent, Activity.RESULT_OK, shadowOf(remark).getResultIntent());
		assertEquals("整体良好", ((android.widget.TextView) eval).getText().toString());

		shadowOf(result).clickMenuItem(R.id.menu_save);
		waitForToast("保存成功");
		assertTrue(requests("checkActualMeaureOperatePermissionForProjectId").get(0).contains("\tprojectId=p5\t"));
		String sent = requests("getActualMeasureDataAndSaveToDB").get(0);
		// The offset of 10 skips the whole "\tjsonData=" marker, and dropping the last character
		// removes the tab that closes the field.
		JSONObject data = new JSONObject(sent.substring(sent.indexOf("\tjsonData=") + 10, sent.length() - 1));
		assertEquals("1,2", data.getJSONArray("actualMeasureSectionFlatnessVertical").getJSONObject(0).getString("flatnessData"));
		assertEquals("Q1", data.getJSONArray("actualMeasureSectionFlatnessVertical").getJSONObject(0).getString("componentNo"));
		assertEquals("B", data.getJSONArray("feeling").getJSONObject(0).getString("level"));
		assertTrue(data.toString(), data.toString().contains("整体良好"));
	}

	@Test
	public void leavingBeforeTheFloorsComeIsQuiet() throws Exception {
		answer("getActualMeasureSampleResultList", "[{\"planDetailMeasureId\":\"pl1\",\"buildingNo\":\"1#\",\"buildingFloorCounts\":\"6\","
				+ "\"buildingWall\":\"Q1\",\"buildingBoard\":\"B1\"}]");
		// the screen is left at once, before the floors come
		Robolectric.buildActivity(SampleResultActivity.class, intent(SampleResultActivity.class)
				.putExtra("planName", "1#楼").putExtra("planId", "pl1").putExtra("projectId", "p5")).create().destroy();
		// Once the reply has been requested, settle runs the pending work against the destroyed
		// screen; the test passes if nothing throws.
		waitForRequests("getActualMeasureSampleResultList", 1);
		settle();
	}

	@Test
	public void uploadNeedsThePermission() throws Exception {
		answer("getActualMeasureSampleResultList", "[]");
		answer("getActualMeasureFeelingList", "[]");
		answer("checkActualMeaureOperatePermissionForProjectId", "{\"canDo\":false}");
		SampleResultActivity result = open(SampleResultActivity.class, intent(SampleResultActivity.class)
				.putExtra("planName", "1#楼").putExtra("planId", "pl7").putExtra("projectId", "p5"));
		// With canDo false, saving only toasts and never sends the upload.
		shadowOf(result).clickMenuItem(R.id.menu_save);
		waitForToast("您没有权限");
		assertEquals(0, requests("getActualMeasureDataAndSaveToDB").size());
	}

	@Test
	public void rankingWithoutAnAnswerSaysSo() throws Exception {
		MainListActivity main = open(MainListActivity.class, intent(MainListActivity.class));
		waitForToast("获取数据失败");
		// With no reply set up for the ranking, the screen toasts a failure and its list stays
		// empty.
		assertEquals(0, main.getListView().getAdapter().getCount());
	}
}
