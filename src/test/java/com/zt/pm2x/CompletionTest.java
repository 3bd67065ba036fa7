/*
 * Tests the 竣工达标 screens end to end, from the record list through one record and its score table,
 * and from a part's evaluation items through to saving an item. Each test first uses answer to set
 * the JSON the server returns for each named request. It then builds the screens one at a time
 * from the intents that the previous screen started, and waits on polled conditions, because the
 * data loads asynchronously. At the end it checks the shown text, and it uses sent to check the
 * tab-separated fields that were posted for a request.
 */
package com.zt.pm2x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zt.R;
import com.zt.pm2x.completionUptoStandard.ChildRecordUpdateActivity;
import com.zt.pm2x.completionUptoStandard.CompletionRecordDetailActivity;
import com.zt.pm2x.completionUptoStandard.CompletionUptoStandardBaseActivity;
import com.zt.pm2x.completionUptoStandard.ShowCheckResultScore;
import com.zt.pm2x.completionUptoStandard.ShowGroupChildDetailActivity;
import com.zt.pm2x.completionUptoStandard.ShowTestEvaluationStoreActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** 竣工达标: the record list the tile opens, a record, its score table and the self evaluation. */
@RunWith(RobolectricTestRunner.class)
public class CompletionTest extends Pm2xTestCase {

	/**
	 * One detail record, shared by two tests. It holds the self counts A=6, B=2 and C=2. The
	 * second test removes the C entry together with its trailing comma, so the JSON stays valid.
	 */
	private static final String RECORD = "{\"id\":\"R1\",\"orgName\":\"一公司\",\"projectName\":\"中天大厦\",\"projectManager\":\"王五\","
			+ "\"projectStandardCheckScore\":\"86\",\"checkAbyOneself\":\"6\",\"checkBbyOneself\":\"2\",\"checkCbyOneself\":\"2\","
			+ "\"projectApplyPercentOfPass\":\"0.9\",\"checkAbyCompany\":\"5\",\"checkBbyCompany\":\"3\",\"checkCbyCompany\":\"2\","
			+ "\"firstUpToStandardCheckScore\":\"80\",\"checkAsecondbyCompany\":\"0\",\"checkBsecondbyCompany\":\"0\",\"checkCsecondbyCompany\":\"0\","
			+ "\"secondUpToStandardCheckScore\":\"0\",\"companyCheckPercentOfPass\":\"0.85\",\"finalScore\":\"0\"}";

	/**
	 * Polls until the activity has queued a start intent. It uses peek rather than get, so the
	 * intent stays queued for a later getNextStartedActivity.
	 */
	private void waitForStarted(final android.app.Activity activity) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
	}

	@Test
	public void opensARecordFromTheTileAndItsScoreTable() throws Exception {
		// The list reply becomes one row per record, numbered from 1 in the form "1、name", with
		// the unit, branch and manager on a second line.
		answer("getCompletionUptoStandardListX", "[{\"id\":\"R1\",\"projectName\":\"中天大厦\",\"orgName\":\"一公司\",\"areaUnit\":\"城东分公司\",\"projectManager\":\"王五\"}]");
		answer("getCompletionUptoStandardDetailX", RECORD);
		answer("getUserCompletionUptoPermissionX", "{\"permApplyCando\":\"true\"}");
		answer("getFamilySplittingStoreListX", "[{\"roomNumber\":\"1-101\",\"percentOfPass\":\"95\"}]");
		// as PM2OrgFragmentOther's 竣工达标 tile opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompletionUptoStandardBaseActivity.class);
		intent.putExtra("orgId", "ORG1");
		intent.putExtra("orgName", "一公司");
		// setup() takes the activity through create, start and resume, which starts the list
		// request; waitForRows then blocks until the reply has filled one row.
		CompletionUptoStandardBaseActivity records = Robolectric.buildActivity(CompletionUptoStandardBaseActivity.class, intent).setup().get();
		waitForRows(records.getListView(), 1);
		assertEquals("1、中天大厦\n单位:一公司   分公司:城东分公司   项目经理:王五\n", rows(records.getListView()));
		// The field is wrapped in tabs so the match is exact: "orgId=ORG10" would not match, and
		// neither would a value that is only a prefix of another field.
		assertTrue(sent("getCompletionUptoStandardListX"), sent("getCompletionUptoStandardListX").contains("\torgId=ORG1\t"));

		// Clicking the first row starts the detail screen with that row's id, R1, as the "id"
		// extra.
		shadowOf(records.getListView()).performItemClick(0);
		Intent detailIntent = shadowOf(records).getNextStartedActivity();
		assertEquals("R1", detailIntent.getStringExtra("id"));
		CompletionRecordDetailActivity detail = Robolectric.buildActivity(CompletionRecordDetailActivity.class, detailIntent).setup().get();
		final ListView list = detail.getListView();
		// The detail rows are filled only after getCompletionUptoStandardDetailX answers, so the
		// test waits for the project name before it reads them.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list).contains("中天大厦");
			}
		});
		String shown = rows(list);
		// RECORD has no areaUnit, so the branch value 城东分公司 checked here is the one from the list
		// reply.
		assertTrue(shown, shown.contains("区域/分公司\n城东分公司") && shown.contains("项目经理\n王五") && shown.contains("自评分值\n86"));

		// The row at position 8 opens the score table with inFlg "project". The second test relies
		// on the same position.
		shadowOf(list).performItemClick(8);
		Intent scoreIntent = shadowOf(detail).getNextStartedActivity();
		assertEquals(ShadowCheckResultName(), scoreIntent.getComponent().getClassName());
		assertEquals("project", scoreIntent.getStringExtra("inFlg"));
		final ShowCheckResultScore score = Robolectric.buildActivity(ShowCheckResultScore.class, scoreIntent).setup().get();
		// tv01 shows checkAbyOneself (6). tv03 shows the C count: it is 2 here and drops to 0 in
		// the next test, where only checkCbyOneself is removed.
		assertEquals("6", ((TextView) score.findViewById(R.id.tv01)).getText().toString());
		assertEquals("2", ((TextView) score.findViewById(R.id.tv03)).getText().toString());
		waitForRows(score.getListView(), 1);
		assertTrue(rows(score.getListView()), rows(score.getListView()).contains("1-101"));
		// The record id is sent as parentId, and checkFlg=byoneself selects the self-check rows.
		assertTrue(sent("getFamilySplittingStoreListX"), sent("getFamilySplittingStoreListX").contains("\tparentId=R1\t")
				&& sent("getFamilySplittingStoreListX").contains("\tcheckFlg=byoneself\t"));
	}

	@Test
	public void scoreTableOfARecordWithoutTheCCount() throws Exception {
		// Only checkCbyOneself is dropped, which leaves A=6 and B=2.
		answer("getCompletionUptoStandardDetailX", RECORD.replace("\"checkCbyOneself\":\"2\",", ""));
		answer("getUserCompletionUptoPermissionX", "{\"permApplyCando\":\"true\"}");
		// An empty list, because this test checks only the header fields of the score table.
		answer("getFamilySplittingStoreListX", "[]");
		// as the record list opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompletionRecordDetailActivity.class).putExtra("id", "R1");
		CompletionRecordDetailActivity detail = Robolectric.buildActivity(CompletionRecordDetailActivity.class, intent).setup().get();
		final ListView list = detail.getListView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list).contains("中天大厦");
			}
		});
		shadowOf(list).performItemClick(8);
		ShowCheckResultScore score = Robolectric.buildActivity(ShowCheckResultScore.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		// The missing C count is shown as 0 instead of being left blank.
		assertEquals("0", ((TextView) score.findViewById(R.id.tv03)).getText().toString());
		// The expected 87.5% is not the record's projectApplyPercentOfPass of 0.9 (90%), so this
		// pins the rate the screen shows when C is absent.
		assertEquals("87.5%", ((TextView) score.findViewById(R.id.tv04)).getText().toString());
	}

	/**
	 * Returns the fully qualified class name, which is the form that
	 * Intent.getComponent().getClassName() gives.
	 */
	private static String ShadowCheckResultName() {
		return ShowCheckResultScore.class.getName();
	}

	@Test
	public void evaluatesAnItemOfAPart() throws Exception {
		answer("getGroupTestEvaluationStoreX", "[{\"id\":\"G1\",\"constructionPart\":\"屋面工程\"}]");
		// One child item in part 屋面工程, with an empty company evaluation and secondCheckFlg "no".
		answer("getChildTestEvaluationStoreX", "[{\"id\":\"C1\",\"parentId\":\"R1\",\"sortNum\":1,\"constructionPart\":\"屋面工程\",\"standardNode\":\"防水层\","
				+ "\"provisionNodes\":\"无渗漏\",\"responsiblePerson\":\"王五\",\"proposedStandard\":\"ok\",\"evaluationByOneself\":\"A\",\"evaluationByCompany\":\"\","
				+ "\"secondByCompany\":\"\",\"secondCheckFlg\":\"no\",\"sceneCarryoutPhotoOne\":\"\",\"scenePhotoOneFlg\":\"\",\"scenePhotoOneName\":\"\"}]");
		// The self evaluation is allowed and the first company evaluation is not; the item intent
		// is later expected to carry permApplyCando true.
		answer("getUserCompletionUptoPermissionX", "{\"permApplyCando\":\"true\",\"permEvaluateFirstCando\":\"false\"}");
		answer("getChildRecordDetailX", "{\"id\":\"C1\",\"constructionPart\":\"屋面工程\",\"standardNode\":\"防水层\",\"provisionNodes\":\"无渗漏\","
				+ "\"responsiblePerson\":\"王五\",\"proposedStandard\":\"ok\",\"evaluationByOneself\":\"A\",\"evaluationByCompany\":\"\",\"secondByCompany\":\"\",\"secondCheckFlg\":\"no\"}");
		// A msg of "Y" is the reply after which the update screen reports 保存成功.
		answer("updateTestEvaluationStoreX", "{\"msg\":\"Y\"}");
		// as CompletionRecordDetailActivity's 项目自评 row opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowTestEvaluationStoreActivity.class);
		intent.putExtra("id", "R1");
		// queryFlg is passed through to the group request and later becomes the changeFlg of the
		// update.
		intent.putExtra("queryFlg", "projectOneself");
		final ShowTestEvaluationStoreActivity store = Robolectric.buildActivity(ShowTestEvaluationStoreActivity.class, intent).setup().get();
		final ExpandableListView parts = (ExpandableListView) store.findViewById(R.id.listExpandView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return parts.getExpandableListAdapter().getGroupCount() == 1;
			}
		});
		assertTrue(lines(parts.getExpandableListAdapter().getGroupView(0, false, null, parts)).contains("屋面工程"));
		// The parts request carries the record id as parentId and the queryFlg from the intent.
		assertTrue(sent("getGroupTestEvaluationStoreX"), sent("getGroupTestEvaluationStoreX").contains("\tparentId=R1\t")
				&& sent("getGroupTestEvaluationStoreX").contains("\tqueryFlg=projectOneself\t"));
		// Waits for the permission lookup before any child is opened, so that the flag it sets can
		// reach the item intent.
		waitForRequest("getUserCompletionUptoPermissionX");

		// In the flat positions of the ExpandableListView, position 0 is the first group; clicking
		// it expands the group, and that loads its children.
		parts.performItemClick(null, 0, 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return parts.getExpandableListAdapter().getChildrenCount(0) == 1;
			}
		});
		assertTrue(lines(parts.getExpandableListAdapter().getChildView(0, 0, true, null, parts)).contains("防水层"));
		// Once group 0 is expanded, flat position 1 is its first child, C1.
		parts.performItemClick(null, 1, 0);
		Intent itemIntent = shadowOf(store).getNextStartedActivity();
		assertEquals(ShowGroupChildDetailActivity.class.getName(), itemIntent.getComponent().getClassName());
		assertTrue(itemIntent.getBooleanExtra("permApplyCando", false));

		final ShowGroupChildDetailActivity item = Robolectric.buildActivity(ShowGroupChildDetailActivity.class, itemIntent).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The item detail fills in after getChildRecordDetailX answers; 无渗漏 is its
				// provisionNodes.
				return rows(item.getListView()).contains("无渗漏");
			}
		});
		// The camera menu item opens the update screen in "apply" mode.
		item.onOptionsItemSelected(new RoboMenuItem(R.id.menu_icon_carme));
		Intent updateIntent = shadowOf(item).getNextStartedActivity();
		assertEquals("apply", updateIntent.getStringExtra("inFlg"));
		ChildRecordUpdateActivity update = Robolectric.buildActivity(ChildRecordUpdateActivity.class, updateIntent).setup().get();
		// The form is prefilled from the item detail, so responsiblePerson 王五 shows without any
		// typing.
		assertEquals("王五", ((TextView) update.findViewById(R.id.editTextOne)).getText().toString());
		update.onOptionsItemSelected(new RoboMenuItem(R.id.menu_top_save));
		// Saving first asks for confirmation, and only the positive button sends the update.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Until the reply arrives, the latest dialog is still the confirmation, so the test waits
		// for a message that starts with 保存.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				CharSequence message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
				return message != null && message.toString().startsWith("保存");
			}
		});
		assertEquals("保存成功！\n请手动刷新查看", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		String sent = sent("updateTestEvaluationStoreX");
		// The unchanged prefilled values are posted along with the item id and the queryFlg, which
		// is sent as changeFlg.
		assertTrue(sent, sent.contains("\tid=C1\t") && sent.contains("\tchangeFlg=projectOneself\t") && sent.contains("\tevaluationByOneself=A\t")
				&& sent.contains("\tresponsiblePerson=王五\t") && sent.contains("\tproposedStandard=ok\t"));
	}
}
