/*
 * Exercises the three screens opened from a big check row: the reward list with its add form, the
 * evaluation list with its per-row and total dialogs, and the standard-level choice. Each screen
 * is started with the row id K1 and the project id P1. Each test answers the permission check with
 * canDo true before opening a screen. Sent requests are read back through sent() to see K1 travel
 * as parentId or id, and P1 as projectId.
 */
package com.zt.pm2x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zt.R;
import com.zt.pm2x.projectcheck.AddRewardActivity;
import com.zt.pm2x.projectcheck.EvaluationActivity;
import com.zt.pm2x.projectcheck.RewardListActivity;
import com.zt.pm2x.projectcheck.StandardActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The screens a big check row opens: 奖励清单, 综合评价, 达标情况. */
@RunWith(RobolectricTestRunner.class)
public class BigCheckRowTest extends Pm2xTestCase {

	/**
	 * Builds the launch intent shared by all three screens. K1 is the row and P1 its project, and
	 * the assertions look for exactly these values in the sent requests.
	 */
	private Intent row(Class<?> screen) {
		// as BigCheckFragment's row dialog builds it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("id", "K1");
		intent.putExtra("projectId", "P1");
		return intent;
	}

	/**
	 * The saving screens close themselves on success, so a test waits for isFinishing before it
	 * reads what was sent.
	 */
	private void waitFinishing(final Activity activity) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	@Test
	public void listsRewardsAndAddsOneWithAPhoto() throws Exception {
		answer("getAwardInfoX", "[{\"evalContent\":\"文明施工示范\",\"checkType\":\"安全\",\"checkContent\":\"临边防护\",\"awardAmount\":\"300\",\"awardImgName\":\"a.jpg\"}]");
		answer("checkPMProjectCheckListX", "{\"canDo\":\"true\"}");
		answer("getCheckType", "[{\"安全\":[\"临边防护\"]}]");
		answer("setAwardInfoNormalX", "{\"success\":true}");
		final RewardListActivity list = Robolectric.buildActivity(RewardListActivity.class, row(RewardListActivity.class)).setup().get();
		ListView rows = list.getListView();
		waitForRows(rows, 1);
		assertTrue(rows(rows), rows(rows).contains("1.奖励事项:文明施工示范\n检查类别:安全   检查内容:临边防护   奖励金额:300元"));
		assertTrue(sent("getAwardInfoX"), sent("getAwardInfoX").contains("\tparentId=K1\t"));

		// The new-item menu starts the add form for a result. That start may come after the menu
		// call returns, hence the wait before the intent is read.
		list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_new));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(list).peekNextStartedActivityForResult() != null;
			}
		});
		Intent addIntent = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(AddRewardActivity.class.getName(), addIntent.getComponent().getClassName());
		AddRewardActivity add = Robolectric.buildActivity(AddRewardActivity.class, addIntent).setup().get();
		// The form checks the photo before the description. Submitting empty first reports the
		// missing photo, and only after a photo is supplied does it complain about the
		// description.
		add.findViewById(R.id.submit).performClick();
		assertEquals("照片不能为空!", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.takePhoto).performClick();
		pick(0);
		answerCamera(add);
		add.findViewById(R.id.submit).performClick();
		assertEquals("描述不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.evalContent)).setText("样板引路");
		((EditText) add.findViewById(R.id.awardAmount)).setText("500");
		// The check-type dialog is filled from getCheckType. Its first entry is the key of the
		// answered object, and that key goes out as checkType=安全.
		tapForDialog(add.findViewById(R.id.checkType));
		pick(0);
		add.findViewById(R.id.submit).performClick();
		waitFinishing(add);
		String sent = sent("setAwardInfoNormalX");
		// The image name is not set by the test, so the assertion only requires a non-empty
		// imagesrc value.
		assertTrue(sent, sent.contains("\tparentId=K1\t") && sent.contains("\tevalContent=样板引路\t") && sent.contains("\tcheckType=安全\t")
				&& sent.contains("\tawardAmount=500\t") && sent.matches(".*\timagesrc=[^\t]+\t.*"));
	}

	@Test
	public void scoresTheEvaluationRowsAndTheTotal() throws Exception {
		answer("checkPMProjectCheckListX", "{\"canDo\":\"true\"}");
		// The single row answers singleScore 8, shown as 8.00, and scorePercent 0.8, shown as
		// 80.00%.
		answer("getSummaryEvalX", "[{\"id\":\"E1\",\"checkItem\":\"质量管理\",\"checkContent\":\"钢筋工程\",\"postName\":\"技术负责人\",\"singleScore\":\"8\",\"scorePercent\":\"0.8\",\"evaluation\":\"良好\"}]");
		answer("updateSummaryEvalX", "{\"scorePercent\":\"0.9\"}");
		answer("setTotalEvaluation", "{\"success\":true}");
		Intent intent = row(EvaluationActivity.class);
		// Both values travel as extras: checkScore goes out with the list request, and evaluation
		// is shown in the total row.
		intent.putExtra("checkScore", "88.5");
		intent.putExtra("evaluation", "总体较好");
		EvaluationActivity activity = Robolectric.buildActivity(EvaluationActivity.class, intent).setup().get();
		final ListView rows = activity.getListView();
		// The list shows more entries than the one answered row. The test waits for four, and the
		// total row is reached at position 3.
		waitForRows(rows, 4);
		String shown = rows(rows);
		assertTrue(shown, shown.startsWith("质量管理\n钢筋工程\n责任岗位:技术负责人\n单项得分:8.00   得分率:80.00%\n评价:良好\n"));
		assertTrue(shown, shown.contains("综合评价\n综合评价\n总体较好"));
		assertTrue(sent("getSummaryEvalX"), sent("getSummaryEvalX").contains("\tparentId=K1\t") && sent("getSummaryEvalX").contains("\tcheckScore=88.5\t"));

		// The view at position 1 holds the score button for row E1. The entered score goes out as
		// singleScore, together with the row's post name and missItem=false.
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.score)).setText("9");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The shown rate comes from the answer's scorePercent 0.9, so the row reads 90.00% only
		// once that answer is back.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(rows).contains("得分率:90.00%");
			}
		});
		String sent = sent("updateSummaryEvalX");
		assertTrue(sent, sent.contains("\tid=E1\t") && sent.contains("\tsingleScore=9\t") && sent.contains("\tpostName=技术负责人\t") && sent.contains("\tmissItem=false\t"));

		// the total row's button asks for the evaluation text, saved against the check
		rows.getAdapter().getView(3, null, rows).findViewById(R.id.button).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("整体优良");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(rows).contains("整体优良");
			}
		});
		// The total text is saved against the check row itself, so K1 goes out as id rather than
		// parentId.
		assertTrue(sent("setTotalEvaluation"), sent("setTotalEvaluation").contains("\tid=K1\t") && sent("setTotalEvaluation").contains("\tevaluation=整体优良\t"));
		// Leaving by the back key after the saves ends the screen with RESULT_OK.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void savesTheStandardLevelShownAsCurrent() throws Exception {
		answer("getUpStandardInfoTypeX", "[{\"name\":\"达标\"},{\"name\":\"不达标\"}]");
		answer("checkPMProjectCheckListX", "{\"canDo\":\"true\"}");
		answer("updateUpStandardInfoNormalX", "{\"success\":true}");
		Intent intent = row(StandardActivity.class);
		intent.putExtra("upStandardInfo", "不达标");
		StandardActivity activity = Robolectric.buildActivity(StandardActivity.class, intent).setup().get();
		ListView rows = activity.getListView();
		waitForRows(rows, 2);
		// The upStandardInfo extra matches the second of the two answered names, so position 1 is
		// checked on arrival.
		assertEquals(1, rows.getCheckedItemPosition());
		// saved as it stands: the current level is sent
		tapSave(activity);
		waitFinishing(activity);
		assertTrue(sent("updateUpStandardInfoNormalX"), sent("updateUpStandardInfoNormalX").contains("\tid=K1\t")
				&& sent("updateUpStandardInfoNormalX").contains("\tupStandardInfo=不达标\t"));
		// The save also sends the permission check, keyed by the project id P1.
		assertTrue(sent("checkPMProjectCheckListX"), sent("checkPMProjectCheckListX").contains("\tprojectId=P1\t"));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void savingWithNoLevelChosenAsksForOne() throws Exception {
		answer("getUpStandardInfoTypeX", "[{\"name\":\"达标\"},{\"name\":\"不达标\"}]");
		answer("checkPMProjectCheckListX", "{\"canDo\":\"true\"}");
		// the row has no level yet
		StandardActivity activity = Robolectric.buildActivity(StandardActivity.class, row(StandardActivity.class)).setup().get();
		waitForRows(activity.getListView(), 2);
		// Without the extra nothing is checked, so saving only shows a toast.
		tapSave(activity);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals("请选择达标情况", ShadowToast.getTextOfLatestToast());
		// An empty result from sent() means no save request left the app.
		assertEquals("", sent("updateUpStandardInfoNormalX"));
	}
}
