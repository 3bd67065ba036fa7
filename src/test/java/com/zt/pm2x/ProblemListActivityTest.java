/*
 * Drives the problem list of one big check end to end under Robolectric. Each test first sets the
 * replies for the server methods it needs, then opens ProblemListActivity with check K1 and
 * project P1. It follows each screen that is started (detail, rectify, review, add) by building
 * the next activity from the intent the previous one started. Assertions read what the screens
 * show and the request lines found by sent. That helper returns the last matching line with a tab
 * appended, so a field can be matched tab-bounded even when it is the last one on the line.
 */
package com.zt.pm2x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.zt.R;
import com.zt.pm2x.projectcheck.AddProblemActivity;
import com.zt.pm2x.projectcheck.ProblemActivity;
import com.zt.pm2x.projectcheck.ProblemListActivity;
import com.zt.pm2x.projectcheck.RectifiActivity;
import com.zt.pm2x.projectcheck.ReviewActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProblemListActivityTest extends Pm2xTestCase {

	/**
	 * Builds and sets up the list with the extras a check row passes, then blocks until the list
	 * request appears in the request log, so callers start from a load that is already under way.
	 */
	private ProblemListActivity open() throws Exception {
		// as a big check row's 检查整改 opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProblemListActivity.class);
		intent.putExtra("id", "K1");
		intent.putExtra("projectId", "P1");
		ProblemListActivity list = Robolectric.buildActivity(ProblemListActivity.class, intent).setup().get();
		waitForRequest("getProjectProblemDescListX");
		return list;
	}

	/**
	 * The forms below call finish after a successful save, so the request lines are read only once
	 * this wait returns.
	 */
	private void waitFinishing(final Activity activity) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	@Test
	public void listsProblemsAndRectifiesAndReviewsOne() throws Exception {
		// Replies are set before open because the list sends its first request during setup.
		answer("getProjectProblemDescListX", "[{\"id\":\"Q1\",\"problemDescribe\":\"钢筋间距超标\"}]");
		answer("getPMProjectCheckListProblemDetailByIdX", "{\"id\":\"Q1\",\"checkType\":\"质量\",\"checkContent\":\"钢筋\",\"punishment\":\"200\",\"deposit\":\"500\",\"endDays\":\"7\","
				+ "\"problemDescribe\":\"钢筋间距超标\",\"checkMan\":\"李四\",\"problemPicUrl\":\"q1.jpg\",\"rectificatePicName\":\"\",\"canRectification\":\"true\",\"canReview\":\"true\"}");
		answer("setReplyDescByRectificateX", "{\"success\":true}");
		answer("setReplyDescByCompanyX", "{\"success\":true}");
		ProblemListActivity list = open();
		ListView rows = list.getListView();
		waitForRows(rows, 1);
		// One problem gives one numbered line, built from its problemDescribe.
		assertEquals("1、钢筋间距超标\n", rows(rows));
		// The list asks for the problems of the check by sending the check id K1 as parentId.
		assertTrue(sent("getProjectProblemDescListX"), sent("getProjectProblemDescListX").contains("\tparentId=K1\t"));

		shadowOf(rows).performItemClick(0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(ProblemActivity.class.getName(), detail.getComponent().getClassName());
		// The detail is built from the intent the list started, so it gets the extras the list
		// passed; the rectify button becoming visible marks the detail as loaded.
		final ProblemActivity problem = Robolectric.buildActivity(ProblemActivity.class, detail).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return problem.findViewById(R.id.rectify).getVisibility() == View.VISIBLE;
			}
		});
		String shown = ((TextView) problem.findViewById(R.id.descBefore)).getText().toString();
		assertTrue(shown, shown.contains("检查类别:质量") && shown.contains("问题描述:钢筋间距超标") && shown.contains("检查人:李四"));
		assertTrue(sent("getPMProjectCheckListProblemDetailByIdX"), sent("getPMProjectCheckListProblemDetailByIdX").contains("\tid=Q1\t"));

		// rectify with a photo
		problem.findViewById(R.id.rectify).performClick();
		Intent rectifyIntent = shadowOf(problem).getNextStartedActivityForResult().intent;
		assertEquals(RectifiActivity.class.getName(), rectifyIntent.getComponent().getClassName());
		RectifiActivity rectify = Robolectric.buildActivity(RectifiActivity.class, rectifyIntent).setup().get();
		rectify.findViewById(R.id.submit).performClick();
		// Submitting is refused first for the missing photo and then for the missing description,
		// so the photo is checked before the text.
		assertEquals("照片不能为空!", ShadowToast.getTextOfLatestToast());
		rectify.findViewById(R.id.takePhoto).performClick();
		// Entry 0 of the photo dialog is chosen, then answerCamera writes a file where the camera
		// intent asked and reports success.
		pick(0);
		answerCamera(rectify);
		rectify.findViewById(R.id.submit).performClick();
		assertEquals("描述不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) rectify.findViewById(R.id.desc)).setText("已按规范整改");
		rectify.findViewById(R.id.submit).performClick();
		waitFinishing(rectify);
		String sent = sent("setReplyDescByRectificateX");
		assertTrue(sent, sent.contains("\tid=Q1\t") && sent.contains("\tparentId=K1\t") && sent.contains("\trectificateReplyDesc=已按规范整改\t"));
		// imagesrc must be present and non-empty, which ties the request to the photo taken above.
		assertTrue(sent, sent.matches(".*\timagesrc=[^\t]+\t.*"));
		// Handing the rectify result back to the detail screen is what makes it show the reply
		// text in descAfter.
		shadowOf(problem).receiveResult(rectifyIntent, Activity.RESULT_OK, shadowOf(rectify).getResultIntent());
		assertEquals("已按规范整改", ((TextView) problem.findViewById(R.id.descAfter)).getText().toString());

		// review
		problem.findViewById(R.id.review).performClick();
		Intent reviewIntent = shadowOf(problem).getNextStartedActivityForResult().intent;
		ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class, reviewIntent).setup().get();
		((Switch) review.findViewById(R.id.isOk)).setChecked(true);
		((EditText) review.findViewById(R.id.depositToPunishment)).setText("0");
		((EditText) review.findViewById(R.id.content)).setText("整改合格");
		// Save is a menu action, so it is triggered through onOptionsItemSelected with a fake item
		// rather than a click.
		review.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
		waitFinishing(review);
		sent = sent("setReplyDescByCompanyX");
		// The switch set to checked is sent as isOk=1, and both ids travel with the review as they
		// did with the rectification.
		assertTrue(sent, sent.contains("\tid=Q1\t") && sent.contains("\tparentId=K1\t") && sent.contains("\tisOk=1\t") && sent.contains("\tcontent=整改合格\t"));
		shadowOf(problem).receiveResult(reviewIntent, Activity.RESULT_OK, shadowOf(review).getResultIntent());
		assertEquals("是否合格:合格\n押金转罚款:0\n复查意见:整改合格", ((TextView) problem.findViewById(R.id.reviewStatus)).getText().toString());
	}

	@Test
	public void addsAProblemOnlyWithPermission() throws Exception {
		answer("getProjectProblemDescListX", "[]");
		// With canDo false the add must stop at a toast; the wait is for any toast because the
		// permission answer comes back through polling.
		answer("checkPMProjectCheckListX", "{\"canDo\":\"false\"}");
		final ProblemListActivity list = open();
		list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_new));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals("您没有权限", ShadowToast.getTextOfLatestToast());
		assertTrue(sent("checkPMProjectCheckListX"), sent("checkPMProjectCheckListX").contains("\tprojectId=P1\t"));

		// Changing the answer to true and selecting the same item again starts AddProblemActivity
		// for a result.
		answer("checkPMProjectCheckListX", "{\"canDo\":\"true\"}");
		list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_new));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(list).peekNextStartedActivityForResult() != null;
			}
		});
		Intent addIntent = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(AddProblemActivity.class.getName(), addIntent.getComponent().getClassName());

		answer("getCheckType", "[{\"质量\":[\"钢筋\",\"模板\"]}]");
		answer("setProjectProblemDesc", "{\"success\":true}");
		AddProblemActivity add = Robolectric.buildActivity(AddProblemActivity.class, addIntent).setup().get();
		add.findViewById(R.id.takePhoto).performClick();
		pick(0);
		answerCamera(add);
		((EditText) add.findViewById(R.id.problemDescribe)).setText("模板漏浆");
		add.findViewById(R.id.submit).performClick();
		// With a photo and a description but no type chosen, the first missing field reported is
		// the check content.
		assertEquals("检查内容不能为空!", ShadowToast.getTextOfLatestToast());
		// tapForDialog keeps tapping because the type list may still be loading. Entry 0 is 质量,
		// whose contents are 钢筋 and 模板, so picking 1 on checkContent sends checkContent=模板.
		tapForDialog(add.findViewById(R.id.checkType));
		pick(0);
		add.findViewById(R.id.checkContent).performClick();
		pick(1);
		((EditText) add.findViewById(R.id.punishment)).setText("100");
		add.findViewById(R.id.submit).performClick();
		waitFinishing(add);
		String sent = sent("setProjectProblemDesc");
		assertTrue(sent, sent.contains("\tparentId=K1\t") && sent.contains("\tproblemDescribe=模板漏浆\t") && sent.contains("\tcheckType=质量\t")
				&& sent.contains("\tcheckContent=模板\t") && sent.contains("\tpunishment=100\t"));
		new java.io.File(data, "requests.log").delete();
		// Deleting requests.log first means the earlier list request cannot satisfy the wait
		// below, so only a reload after this result does.
		shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		waitForRequest("getProjectProblemDescListX");
	}
}
