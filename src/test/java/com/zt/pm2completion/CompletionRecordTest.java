/*
 * Walks the 竣工达标 completion-record screens the way a user would. Each test first registers replies
 * per request method with answer. It then opens the list, taps through to the record screen via
 * openRecord, and opens whichever activity a tap or menu item started, read back with next. The
 * checks read both the text a screen shows and the request lines from sent. They match tab-bounded
 * key=value pieces, so one field name cannot match inside a longer one. Replies must be registered
 * before the screen that asks for them opens, because each screen requests its data while loading.
 */
package com.zt.pm2completion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zt.R;
import com.zt.pm2.completionUptoStandard.CheckFirstSecondPhotoAddActivity;
import com.zt.pm2.completionUptoStandard.ChildRecordUpdateActivity;
import com.zt.pm2.completionUptoStandard.DisclosurePicAddActivity;
import com.zt.pm2.completionUptoStandard.ShowDisclosureDetail;
import com.zt.pm2.completionUptoStandard.ShowGroupChildDetailActivity;
import com.zt.pm2.completionUptoStandard.ShowProblemActivity;
import com.zt.pm2.completionUptoStandard.ShowTestEvaluationStoreActivity;
import com.zt.pm2.completionUptoStandard.CompletionRecordDetailActivity;
import com.zt.pm2.completionUptoStandard.CompletionUptoStandardBaseActivity;
import com.zt.pm2.completionUptoStandard.FinalScoreDetailActivity;
import com.zt.pm2.completionUptoStandard.LaborInfoListActivity;
import com.zt.pm2.completionUptoStandard.LaborRecordDetailActivity;
import com.zt.pm2.completionUptoStandard.NormalCarryoutConditionActivity;
import com.zt.pm2.completionUptoStandard.ShowCheckResultScore;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs under Robolectric, so activities, dialogs, menus and toasts are driven and read through
 * their shadows without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class CompletionRecordTest extends Pm2CompletionTestCase {

	/**
	 * Detail reply for record R1. Its areaUnit differs from the list reply's, which shows which
	 * source the screen keeps. firstUpToStandardCheckScore is 0, the case where a tap starts
	 * nothing. The self-check counts A=3, B=2, C=5 and projectApplyPercentOfPass 0.8567 feed the
	 * percentages read on the score screen.
	 */
	static final String RECORD = "{\"id\":\"R1\",\"orgName\":\"一公司\",\"areaUnit\":\"旧单位\",\"projectName\":\"滨江一号\","
			+ "\"projectManager\":\"王五\",\"projectStandardCheckScore\":\"85\",\"projectApplyWriteDate\":\"2020-05-01\","
			+ "\"projectApplyWriteUserName\":\"李四\",\"firstUpToStandardCheckScore\":\"0\",\"secondUpToStandardCheckScore\":\"82\","
			+ "\"finalScore\":\"82\",\"companyCheckPercentOfPass\":\"0.9\",\"testEvaluaPassScore\":\"80\","
			+ "\"checkAbyOneself\":\"3\",\"checkBbyOneself\":\"2\",\"checkCbyOneself\":\"5\",\"projectApplyPercentOfPass\":\"0.8567\","
			+ "\"checkAbyCompany\":\"1\",\"checkBbyCompany\":\"1\",\"checkCbyCompany\":\"1\",\"checkAsecondbyCompany\":\"2\","
			+ "\"checkBsecondbyCompany\":\"0\",\"checkCsecondbyCompany\":\"0\",\"disclosureDate\":\"2020-03-01\","
			+ "\"instruction\":\"作业指导书已交底\",\"disclosurePhoto\":\"\",\"disclosureSignForm\":\"\"}";

	/** The row of the record screen that shows this key. */
	static int row(ListView list, String key) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Matches on the item's fieldLabelfield entry, so rows are found by field rather than
			// by position. Each adapter item must be a Map, and if two rows share a key the first
			// one wins.
			if (key.equals(((Map) adapter.getItem(i)).get("fieldLabelfield"))) {
				return i;
			}
		}
		// Fails with the key's name instead of handing -1 on to getView.
		throw new AssertionError("no row " + key);
	}

	/** What the row of this key shows, with the rows of a list inside it. */
	static String rowShown(ListView list, String key) {
		// Builds the row afresh with no recycled view, so the text reflects the adapter's current
		// data. A row holding a nested list, such as a problem list, has that list's rows
		// appended.
		android.view.View view = list.getAdapter().getView(row(list, key), null, list);
		ListView inner = find(view, ListView.class);
		return lines(view) + (inner != null ? rows(inner) : "");
	}

	/** The record screen as the 竣工达标 list opens it, with its answers written. */
	CompletionRecordDetailActivity openRecord() throws Exception {
		// Default case: disclosure and first-check actions are allowed and second-check ones
		// refused. The single problem P1 fills the first-check list that openRecord waits for.
		return openRecord("{\"disclosureCando\":true,\"firstCheckCando\":true,\"secondCheckCando\":false}",
				"[{\"id\":\"P1\",\"problemDescribe\":\"墙面空鼓\"}]");
	}

	CompletionRecordDetailActivity openRecord(String permissions, String problems) throws Exception {
		// This areaUnit, 二分公司, is the one the record screen shows, not RECORD's 旧单位.
		answer("getCompletionUptoStandardList", "[{\"id\":\"R1\",\"projectName\":\"滨江一号\",\"orgName\":\"一公司\","
				+ "\"areaUnit\":\"二分公司\",\"projectManager\":\"王五\"}]");
		answer("getCompletionUptoStandardDetail", RECORD);
		answer("getProblemPhotoStoreList", problems);
		answer("getUserCompletionUptoPermission", permissions);
		CompletionUptoStandardBaseActivity list = open(CompletionUptoStandardBaseActivity.class,
				intent(CompletionUptoStandardBaseActivity.class).putExtra("title", "竣工达标"));
		waitShown(list, "1、滨江一号");
		tapRow(list.getListView(), 0);
		// The target class is checked before opening, so a wrong intent fails here rather than as
		// a timed-out wait.
		Intent next = next(list);
		assertEquals(CompletionRecordDetailActivity.class.getName(), next.getComponent().getClassName());
		final CompletionRecordDetailActivity record = open(CompletionRecordDetailActivity.class, next);
		waitShown(record, "滨江一号");
		// The record's text can appear before its problem lists are filled. The loop below waits
		// for the first numbered problem in firstProList, so callers can tap nested rows at once.
		waitAnswered(record);
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return rowShown(record.getListView(), "firstProList").contains("1、问题:");
			}
		});
		return record;
	}

	@Test
	public void recordAndItsReadOnlyViews() throws Exception {
		CompletionRecordDetailActivity record = openRecord();
		ListView list = record.getListView();
		// the area comes from the list row, the self-assessor under the date
		assertTrue(rowShown(list, "areaUnit").contains("二分公司"));
		assertTrue(rowShown(list, "projectApplyWriteDate").contains("2020-05-01\n李四"));
		assertTrue(rowShown(list, "firstProList").contains("1、问题:"));
		// Surrounding tabs keep a longer value that merely begins with second from matching.
		assertTrue(sent("getProblemPhotoStoreList").contains("\tcheckFlg=second\t"));
		assertTrue(sent("getCompletionUptoStandardDetail").contains("\tid=R1\t"));

		// a score of 0 opens nothing
		tapRow(list, row(list, "firstUpToStandardCheckScore"));
		// A score of 0 starts no activity, so next gives null.
		assertEquals(null, next(record));

		tapRow(list, row(list, "projectStandardCheckScore"));
		Intent scoreIntent = next(record);
		// Registering after the tap is enough, because only opening ShowCheckResultScore sends
		// this request.
		answer("getFamilySplittingStoreList", "[{\"roomNumber\":\"101\",\"percentOfPass\":\"0.9\"}]");
		ShowCheckResultScore score = open(ShowCheckResultScore.class, scoreIntent);
		waitShown(score, "101");
		// (3 + 0.5 * 2) / 10
		assertTrue(lines(score).contains("40.0%"));
		// The 10 above is 3 + 2 + 5, RECORD's A, B and C self-check counts, with B counted at
		// half. 85.67% is 0.8567 shown as a percentage with two decimals.
		assertTrue(lines(score).contains("85.67%"));

		tapRow(list, row(list, "finalScore"));
		Intent finalIntent = next(record);
		assertEquals(FinalScoreDetailActivity.class.getName(), finalIntent.getComponent().getClassName());
		answer("getSecondCheckPass", "{\"success\":true,\"checkRes\":\"95\"}");
		answer("getStatisticsEvaluationStore", "[{\"constructionPart\":\"屋面\",\"standardNumber\":\"4\",\"constructionNumber\":\"3\","
				+ "\"checkA\":\"2\",\"checkB\":\"1\",\"checkC\":\"0\",\"successRate\":\"0.8333\"}]");
		FinalScoreDetailActivity finalScore = open(FinalScoreDetailActivity.class, finalIntent);
		// 95% comes from checkRes, 83.33% from successRate 0.8333, and 82.0分 from the record's
		// finalScore 82, so this screen draws on all three replies.
		waitShown(finalScore, "95%");
		waitShown(finalScore, "83.33%");
		assertTrue(lines(finalScore).contains("82.0分"));
		assertTrue(((android.widget.CheckBox) finalScore.findViewById(com.zt.R.id.checkbox1)).isChecked());

		tapRow(list, row(list, "presetNormalCarryoutCondition"));
		answer("getDetailCarryoutConditionList", "[{\"boxLabel\":\"样板引路\",\"inputValue\":\"A00\"},{\"boxLabel\":\"实测上墙\",\"inputValue\":\"1\"}]");
		NormalCarryoutConditionActivity carryout = open(NormalCarryoutConditionActivity.class, next(record));
		waitShown(carryout, "实测上墙");
		assertTrue(sent("getDetailCarryoutConditionList").contains("\tqueryFlg=preset\t"));

		tapRow(list, row(list, "laborInfo"));
		answer("getLaborInformationStore", "[{\"id\":\"L1\",\"constructType\":\"抹灰\",\"unitPrice\":\"35\",\"constructTeam\":\"张班组\"}]");
		LaborInfoListActivity labor = open(LaborInfoListActivity.class, next(record));
		waitShown(labor, "抹灰");
		tapRow(labor.getListView(), 0);
		LaborRecordDetailActivity laborRecord = open(LaborRecordDetailActivity.class, next(labor));
		assertTrue(lines(laborRecord).contains("张班组"));
	}

	@Test
	public void disclosureCheckAndItsPhotoUpload() throws Exception {
		CompletionRecordDetailActivity record = openRecord();
		tapRow(record.getListView(), row(record.getListView(), "disclosureInfo"));
		ShowDisclosureDetail disclosure = open(ShowDisclosureDetail.class, next(record));
		waitLoaded();
		// the record's permissions, asked for by its id as the record screen asks
		assertEquals(2, sent("getUserCompletionUptoPermission").split("\tid=R1\t").length - 1);
		assertTrue(rows(disclosure.getListView()).contains("作业指导书已交底"));
		shadowOf(disclosure).clickMenuItem(R.id.menu_icon_carme);
		// The camera item opens a chooser dialog; its no_btn starts the upload screen with
		// photoType "2" and the record id.
		Dialog choose = latestDialog();
		choose.findViewById(R.id.no_btn).performClick();
		Intent upload = next(disclosure);
		assertEquals("2", upload.getStringExtra("photoType"));
		assertEquals("R1", upload.getStringExtra("id"));

		DisclosurePicAddActivity add = open(DisclosurePicAddActivity.class, upload);
		shadowOf(add).clickMenuItem(R.id.menu_top_save);
		assertEquals("请先选择图片文件！", ShadowToast.getTextOfLatestToast());
		pickPhoto(add, R.id.menu_icon_carme);
		answer("setDisclosurePhotoStore", "{\"msg\":\"Y\"}");
		shadowOf(add).clickMenuItem(R.id.menu_top_save);
		// Saving asks for confirmation first; the positive button sends the upload, and the msg Y
		// reply gives 保存成功！.
		press(DialogInterface.BUTTON_POSITIVE);
		waitDialog("保存成功！");
		String line = sent("setDisclosurePhotoStore");
		assertTrue(line, line.contains("\tid=R1\t") && line.contains("\tphotoType=2\t") && line.contains("\tattachment=@uploads/android.png\t"));
	}

	@Test
	public void problemPhotoOfAProcessCheck() throws Exception {
		CompletionRecordDetailActivity record = openRecord();
		ListView list = record.getListView();
		// second-check photos are not allowed here
		text(list.getAdapter().getView(row(list, "secondProList"), null, list), "问题拍照").performClick();
		// secondCheckCando is false by default, so this button shows the no-permission dialog
		// instead of starting a screen.
		assertEquals("您没有此项权限！", dialogShown());
		press(DialogInterface.BUTTON_POSITIVE);
		// The dialog is dismissed and the looper settled first, so the intent read next belongs to
		// the first-check button.
		settle();
		text(list.getAdapter().getView(row(list, "firstProList"), null, list), "问题拍照").performClick();
		Intent intent = next(record);
		// First-check problem photos go out as photoType 1, disclosure photos as 2.
		assertEquals("1", intent.getStringExtra("photoType"));

		CheckFirstSecondPhotoAddActivity add = open(CheckFirstSecondPhotoAddActivity.class, intent);
		shadowOf(add).clickMenuItem(R.id.menu_top_save);
		assertEquals("请先选择图片文件！", ShadowToast.getTextOfLatestToast());
		pickPhoto(add, R.id.menu_icon_carme);
		((EditText) add.findViewById(R.id.changeDiscriableContent)).setText("阳台渗水");
		shadowOf(add).clickMenuItem(R.id.menu_top_save);
		press(DialogInterface.BUTTON_POSITIVE);
		// no answer: the upload fails
		waitDialog("保存失败，请检查网络是否正常, 稍后重试..");
		// A msg of N is reported as missing permission, not as a network failure; the same form is
		// saved again without reopening.
		answer("setFirstSecondProblemPhotoStore", "{\"msg\":\"N\"}");
		shadowOf(add).clickMenuItem(R.id.menu_top_save);
		press(DialogInterface.BUTTON_POSITIVE);
		waitDialog("您没有此项权限！");
		String line = sent("setFirstSecondProblemPhotoStore");
		assertTrue(line, line.contains("\taddFlg=first\t") && line.contains("\tparentId=R1\t")
				&& line.contains("\tproblemDescribe=阳台渗水\t") && line.contains("\tattachment=@uploads/android.png\t"));
	}

	@Test
	public void reviewOfASecondCheckProblem() throws Exception {
		// Only second-check actions are allowed here. P2 carries a rectification note, which the
		// review dialog later offers as its opinion.
		CompletionRecordDetailActivity record = openRecord("{\"secondCheckCando\":true}",
				"[{\"id\":\"P2\",\"problemDescribe\":\"门框歪斜\",\"reformPhotoDescrib\":\"已校正\",\"problemPhoto\":\"\",\"checkResult\":\"\"}]");
		final ListView list = record.getListView();
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return rowShown(list, "secondProList").contains("门框歪斜");
			}
		});
		// The problem list sits inside the secondProList row. Tapping its first row makes the
		// record screen start ShowProblemActivity with inFlg second.
		ListView problems = find(list.getAdapter().getView(row(list, "secondProList"), null, list), ListView.class);
		tapRow(problems, 0);
		Intent intent = next(record);
		assertEquals("second", intent.getStringExtra("inFlg"));

		final ShowProblemActivity problem = open(ShowProblemActivity.class, intent);
		assertTrue(rows(problem.getListView()).contains("门框歪斜"));
		shadowOf(problem).clickMenuItem(R.id.menu_top_menuedit);
		AlertDialog review = (AlertDialog) latestDialog();
		assertEquals("已校正", ((EditText) review.findViewById(R.id.directorOpinion)).getText().toString());
		review.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// Confirming without a conclusion only shows a toast and leaves the dialog open, so the
		// same dialog can be completed and confirmed again.
		assertEquals("复核结论不能为空！", ShadowToast.getTextOfLatestToast());
		assertTrue(review.isShowing());
		((Spinner) review.findViewById(R.id.spinnerCheck)).setSelection(1);
		settle();
		// With the spinner on its second entry, the request carries checkResult=ok. The success
		// reply of 1 shows 保存成功 and finishes the problem screen, which the isFinishing wait
		// detects.
		answer("secondUpdateProblemRecordStore", "{\"success\":1}");
		review.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return problem.isFinishing();
			}
		});
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		String line = sent("secondUpdateProblemRecordStore");
		assertTrue(line, line.contains("\tid=P2\t") && line.contains("\tcheckResult=ok\t") && line.contains("\tdescribeContent=已校正\t"));
	}

	@Test
	public void selfEvaluationOfAStandardItem() throws Exception {
		CompletionRecordDetailActivity record = openRecord();
		tapRow(record.getListView(), row(record.getListView(), "projectApplyInfo"));
		answer("getGroupTestEvaluationStore", "[{\"id\":\"G1\",\"constructionPart\":\"户内工程\"}]");
		answer("getChildTestEvaluationStore", "[{\"id\":\"C1\",\"parentId\":\"R1\",\"sortNum\":1,\"constructionPart\":\"G1\","
				+ "\"standardNode\":\"墙面平整\",\"provisionNodes\":\"3.1\",\"responsiblePerson\":\"赵六\",\"proposedStandard\":\"ok\","
				+ "\"evaluationByOneself\":\"B\",\"evaluationByCompany\":\"\",\"secondByCompany\":\"\",\"secondCheckFlg\":\"\","
				+ "\"sceneCarryoutPhotoOne\":\"\",\"scenePhotoOneFlg\":\"无\",\"scenePhotoOneName\":\"\"}]");
		// This reply serves the store screen's own permission request; permApplyCando then travels
		// to the child screen as an intent extra.
		answer("getUserCompletionUptoPermission", "{\"permApplyCando\":true}");
		final ShowTestEvaluationStoreActivity store = open(ShowTestEvaluationStoreActivity.class, next(record));
		final ExpandableListView groups = (ExpandableListView) store.findViewById(R.id.listExpandView);
		waitShown(store, "户内工程");
		waitAnswered(store);
		// Expanding group 0 asks for its children by the group id, constructionPart=G1, not by the
		// group's name.
		tapRow(groups, 0);
		waitShown(store, "墙面平整");
		assertTrue(sent("getChildTestEvaluationStore").contains("\tconstructionPart=G1\t"));
		settle();
		// Once group 0 is expanded, flat position 1 is its first child C1, so this tap opens the
		// child's detail.
		tapRow(groups, 1);
		Intent intent = next(store);
		assertTrue(intent.getBooleanExtra("permApplyCando", false));

		answer("getChildRecordDetail", "{\"id\":\"C1\",\"constructionPart\":\"户内工程\",\"standardNode\":\"墙面平整\","
				+ "\"responsiblePerson\":\"赵六\",\"proposedStandard\":\"ok\",\"evaluationByOneself\":\"B\",\"evaluationByCompany\":\"\",\"secondByCompany\":\"\",\"secondCheckFlg\":\"\","
				+ "\"scenePhotoOneFlg\":\"无\",\"sceneCarryoutPhotoOne\":\"\"}");
		ShowGroupChildDetailActivity child = open(ShowGroupChildDetailActivity.class, intent);
		waitShown(child, "赵六");
		shadowOf(child).clickMenuItem(R.id.menu_icon_carme);
		Intent update = next(child);
		assertEquals("apply", update.getStringExtra("inFlg"));

		ChildRecordUpdateActivity form = open(ChildRecordUpdateActivity.class, update);
		assertEquals("赵六", ((EditText) form.findViewById(R.id.editTextOne)).getText().toString());
		((Spinner) form.findViewById(R.id.spinnerProject)).setSelection(1);
		// The second spinner entry turns the self evaluation from B into A, as the sent line
		// confirms.
		settle();
		// no answer: the failure is told and the form stays
		shadowOf(form).clickMenuItem(R.id.menu_top_save);
		press(DialogInterface.BUTTON_POSITIVE);
		waitDialog("保存失败，请检查网络是否正常, 稍后重试..");
		// The failure dialog is dismissed and the form stays open, so it can be saved again once a
		// reply is registered.
		press(DialogInterface.BUTTON_POSITIVE);
		answer("updateTestEvaluationStore", "{\"msg\":\"Y\"}");
		shadowOf(form).clickMenuItem(R.id.menu_top_save);
		press(DialogInterface.BUTTON_POSITIVE);
		waitDialog("保存成功！\n请手动刷新查看");
		String line = sent("updateTestEvaluationStore");
		assertTrue(line, line.contains("\tid=C1\t") && line.contains("\tchangeFlg=projectOneself\t")
				&& line.contains("\tevaluationByOneself=A\t") && line.contains("\tproposedStandard=ok\t")
				&& line.contains("\tresponsiblePerson=赵六\t"));
	}
}
