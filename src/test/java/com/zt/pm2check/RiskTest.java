/*
 * Robolectric tests of larger-hidden-danger risk records: the filtered record list, a problem
 * screen over a record, the review of a rectification, and adding a problem with a photo. openList
 * sets the list, type, stage and org replies and opens the list screen. openProblem goes through a
 * record's detail first and then starts ProblemDetailActivity itself with a problem map and a
 * record map. Maps cross intents as SerializableMap, filled from JSON by map(). Assertions read
 * the last request line for a method, where each parameter appears as key=value.
 */
package com.zt.pm2check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zt.R;
import com.zt.data.SerializableMap;
import com.zt.pm2.branchPredictionrisk.SelectPicActivity;
import com.zt.pm2.riskmanagement.AddProblemActivity;
import com.zt.pm2.riskmanagement.ProblemDetailActivity;
import com.zt.pm2.riskmanagement.RectificateProblemActivity;
import com.zt.pm2.riskmanagement.ResponsibilityReportAddActivity;
import com.zt.pm2.riskmanagement.RiskDetailActivity;
import com.zt.pm2.riskmanagement.RiskInitializeActivity;
import com.zt.pm2.riskmanagement.RiskManagementBaseActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Risk (larger hidden danger) records: browse and filter, review a problem, add a problem. */
@RunWith(RobolectricTestRunner.class)
public class RiskTest extends Pm2CheckTestCase {

	/**
	 * auditStatus "1" is shown as 部门主管审核通过 in both list and detail. Tests derive variants of this
	 * record by string replacement, for instance on responsibilityReport.
	 */
	static final String RECORD = "{\"id\":\"h1\",\"projectName\":\"一号楼\",\"orgName\":\"华东公司\",\"projectManager\":\"王五\","
			+ "\"auditStatus\":\"1\",\"checkDate\":\"2024-05-02\",\"checkType\":\"高处坠落\",\"constructionStage\":\"主体\","
			+ "\"checkMan\":\"李四\",\"responsibilityReport\":\"\"}";

	/**
	 * status is the last field, so replacing "\"1\"}" changes only it; no other field ends the
	 * object. rectificatePicName is filled, which marks the problem as rectified.
	 */
	static final String PROBLEM = "{\"id\":\"q7\",\"parentId\":\"h1\",\"deposit\":\"500\",\"punishment\":\"0\",\"endDays\":\"7\","
			+ "\"problemPicUrl\":\"p.jpg\",\"problemDescribe\":\"脚手架拉结不足\",\"rectificatePicName\":\"r.jpg\",\"headMan\":\"张三\","
			+ "\"rectificateReplyDesc\":\"已补拉结\",\"status\":\"1\"}";

	/** The risk list as the PM 2.0 grid opens it. */
	RiskManagementBaseActivity openList() throws Exception {
		// Replies for the records and for the three filter sources: the type, stage and org
		// popups.
		answer("getLargerHidDanger", "[" + RECORD + "]");
		answer("getCheckTypeForLargerHidDanger", "[{\"name\":\"高处坠落\"},{\"name\":\"坍塌\"}]");
		answer("getConstructionStageList", "[{\"name\":\"主体\"}]");
		answer("getPMOrgList", "[{\"orgId\":\"o1\",\"orgName\":\"华东公司\"}]");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RiskManagementBaseActivity.class);
		intent.putExtra("title", "项目风险");
		RiskManagementBaseActivity list = open(RiskManagementBaseActivity.class, intent);
		waitForRows(list.getListView(), 1);
		return list;
	}

	/**
	 * Copies each top-level key with the value org.json gives it. Strings stay strings, nested
	 * objects stay JSONObject, and JSON null becomes JSONObject.NULL.
	 */
	static SerializableMap map(String json) throws Exception {
		JSONObject o = new JSONObject(json);
		Map<String, Object> m = new HashMap<String, Object>();
		for (java.util.Iterator<String> keys = o.keys(); keys.hasNext();) {
			String key = keys.next();
			m.put(key, o.get(key));
		}
		SerializableMap s = new SerializableMap();
		s.setMap(m);
		return s;
	}

	/** The risk problem screen, opened (nothing in the tree starts it) over the record's detail. */
	ProblemDetailActivity openProblem(String problem, String record) throws Exception {
		RiskManagementBaseActivity list = openList();
		// A null view is enough to open the record at position 0.
		list.getListView().performItemClick(null, 0, 0);
		// The detail screen is started and checked here so that one exists under the problem
		// screen; the review test later expects RiskDetailActivity.instance to be finishing.
		next(list, RiskDetailActivity.class);
		Bundle bundle = new Bundle();
		// The problem goes under itemMap and its record under map.
		bundle.putSerializable("itemMap", map(problem));
		bundle.putSerializable("map", map(record));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProblemDetailActivity.class).putExtras(bundle);
		return open(ProblemDetailActivity.class, intent);
	}

	/** Taps the link text of the row at position. */
	void tapLink(ListView list, int position) {
		// fieldContent is the tappable part of a detail row; the rest of the row is a label.
		list.getAdapter().getView(position, null, list).findViewById(R.id.fieldContent).performClick();
	}

	void confirm(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void recordsAreListedFilteredAndOpened() throws Exception {
		final RiskManagementBaseActivity list = openList();
		String row = row(list.getListView(), 0);
		// Row 0 combines the index, the project name and the labelled fields of the one record.
		assertTrue(row, row.startsWith("1、一号楼|") && row.contains("组织:华东公司") && row.contains("项目经理:王五")
				&& row.contains("状态:部门主管审核通过") && row.contains("检查日期:2024-05-02"));
		// The first load is sent with no org filter.
		assertFalse(sent("getLargerHidDanger").contains("orgId="));

		// Position 2 of the type popup must select 坍塌, the second of the two types in the reply.
		pickInPopup(list.findViewById(R.id.btn_type), 2);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return sent("getLargerHidDanger").contains("checkType=坍塌");
			}
		});
		pickInPopup(list.findViewById(R.id.btn_org), 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return sent("getLargerHidDanger").contains("orgId=o1");
			}
		});
		// After an org is picked, the request still names checkType but with no value. The value
		// is followed either by a tab or by the end of the line.
		assertTrue(sent("getLargerHidDanger").contains("checkType=\t") || sent("getLargerHidDanger").endsWith("checkType="));
		list.findViewById(R.id.btn_projectmanager).performClick();
		AlertDialog dialog = waitForDialog();
		((EditText) dialog.findViewById(R.id.projectManagerEdit)).setText("王五");
		confirm(dialog);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return sent("getLargerHidDanger").contains("projectManager=王五");
			}
		});
		// The manager filter restarts paging at start=0.
		assertTrue(sent("getLargerHidDanger").contains("start=0"));

		waitForRows(list.getListView(), 1);
		list.getListView().performItemClick(null, 0, 0);
		RiskDetailActivity detail = next(list, RiskDetailActivity.class);
		assertEquals("项目名称|一号楼|", row(detail.getListView(), 0));
		assertEquals("状态|部门主管审核通过|", row(detail.getListView(), 7));
		clickMenu(list, R.id.add_menu);
		next(list, RiskInitializeActivity.class);
	}

	@Test
	public void rectificationIsReviewed() throws Exception {
		answer("setReplyDescByCompany2", "{\"success\":true,\"msg\":\"Y\"}");
		final ProblemDetailActivity problem = openProblem(PROBLEM, RECORD);
		ListView list = problem.getListView();
		// Worked numbers: deposit "500" shows as 500.0 元, and endDays "7" shows as 7 天 in row 3.
		assertEquals("1、押金:|500.0 　元|", row(list, 1));
		assertEquals("3、期限:|7 　天|", row(list, 3));
		assertTrue(row(list, 4).contains("脚手架拉结不足"));
		assertTrue(row(list, 7).contains("责任人:张三") && row(list, 7).contains("已补拉结"));
		assertTrue(row(list, 9).contains("进入整改复查"));

		tapLink(list, 9);
		Dialog review = ShadowDialog.getLatestDialog();
		((EditText) review.findViewById(R.id.dialog_edit)).setText("200");
		review.findViewById(R.id.yes_btn).performClick();
		confirm(waitForAlert("将保存复查结果(整改合格)，请确认"));
		AlertDialog saved = waitForAlert("保存成功！");
		String line = sent("setReplyDescByCompany2");
		// The confirmed review is sent as isOk=1, with the problem id, its record as parent, the
		// entered amount and os=android.
		assertTrue(line, line.contains("id=q7") && line.contains("parentId=h1") && line.contains("isOk=1")
				&& line.contains("depositToPunishment=200") && line.contains("os=android"));
		// Confirming the success alert closes the problem screen and its review dialog. It also
		// restarts the list screen and finishes the detail screen under it.
		confirm(saved);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return problem.isFinishing();
			}
		});
		assertFalse(review.isShowing());
		assertEquals(RiskManagementBaseActivity.class.getName(),
				shadowOf(problem).getNextStartedActivity().getComponent().getClassName());
		assertTrue(RiskDetailActivity.instance.isFinishing());
	}

	@Test
	public void rectificationNeedsTheResponsibilityReport() throws Exception {
		// This empties rectificatePicName and turns status "1" into "0", giving a problem that has
		// not been rectified yet.
		String unrectified = PROBLEM.replace("\"r.jpg\"", "\"\"").replace("\"1\"}", "\"0\"}");
		ProblemDetailActivity problem = openProblem(unrectified, RECORD);
		tapLink(problem.getListView(), 7);
		waitForAlert("请先上传追责报告，再进行整改！");
		tapLink(problem.getListView(), 5);
		// Row 5 starts the report upload with inFlg "2".
		assertEquals("2", next(problem, ResponsibilityReportAddActivity.class).getIntent().getStringExtra("inFlg"));

		// With a report file on the record, row 7 goes straight to rectification, passing the
		// problem map whose id is q7.
		problem = openProblem(unrectified, RECORD.replace("\"responsibilityReport\":\"\"", "\"responsibilityReport\":\"z.pdf\""));
		tapLink(problem.getListView(), 7);
		RectificateProblemActivity rectify = next(problem, RectificateProblemActivity.class);
		assertEquals("q7", ((SerializableMap) rectify.getIntent().getExtras().get("map")).getMap().get("id"));

		// a record that has no report at all
		problem = openProblem(unrectified, RECORD.replace(",\"responsibilityReport\":\"\"", ""));
		// The alert from the first case may still be showing with the same text, so it is cleared
		// to make the wait depend on this tap.
		ShadowAlertDialog.reset();
		tapLink(problem.getListView(), 7);
		waitForAlert("请先上传追责报告，再进行整改！");
	}

	@Test
	public void problemIsAddedWithAPhoto() throws Exception {
		Bundle bundle = new Bundle();
		bundle.putSerializable("map", map(RECORD));
		final AddProblemActivity add = open(AddProblemActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AddProblemActivity.class).putExtras(bundle));
		// With no picture chosen, saving stops at a toast and no request goes out.
		clickMenu(add, R.id.menu_top_save);
		assertEquals("请先选择图片文件！", ShadowToast.getTextOfLatestToast());
		clickMenu(add, R.id.menu_icon_carme);
		// The camera item starts SelectPicActivity, whose result hands back the path of a real
		// PNG.
		Intent select = shadowOf(add).getNextStartedActivity();
		assertEquals(SelectPicActivity.class.getName(), select.getComponent().getClassName());
		shadowOf(add).receiveResult(select, android.app.Activity.RESULT_OK,
				new Intent().putExtra("photo_path", picture().getAbsolutePath()));
		((EditText) add.findViewById(R.id.addDiscriableContent)).setText("安全网破损");
		((EditText) add.findViewById(R.id.editTextOne)).setText("300");
		((EditText) add.findViewById(R.id.editTextThree)).setText("");

		// Reply msg "N" brings up the permission alert, but the request has already been recorded
		// and can be checked.
		answer("setProjectProblemDesc2Normal", "{\"msg\":\"N\"}");
		clickMenu(add, R.id.menu_top_save);
		confirm(waitForAlert("检查记录将提交保存，请确认"));
		waitForAlert("您没有此项权限！").dismiss();
		String line = sent("setProjectProblemDesc2Normal");
		assertTrue(line, line.contains("parentId=h1") && line.contains("problemDescribe=安全网破损") && line.contains("deposit=300")
				&& line.contains("punishment=0") && line.contains("endDays=0") && line.contains("attachment=@uploads/android.png"));

		// Reply msg "Y" gives the saved alert, and confirming it closes the screen.
		answer("setProjectProblemDesc2Normal", "{\"msg\":\"Y\"}");
		clickMenu(add, R.id.menu_top_save);
		confirm(waitForAlert("检查记录将提交保存，请确认"));
		confirm(waitForAlert("保存成功！\n请手动刷新查看"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return add.isFinishing();
			}
		});
	}
}
