/*
 * Follows one problem of a check through its detail screen: rectification reply, recheck verdict
 * and project manager confirmation. detail builds the problem reply from the values that decide
 * which verdicts show and which buttons are offered, and openProblem opens the screen with a
 * problem row's extras. Each sub-form is reached through a button on the detail screen, validated,
 * saved and expected to close.
 */
package com.zt.pmstander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProblemFollowUpTest extends ScreenTestCase {

	/**
	 * One flag value feeds canReview, canRectification and canConfirm together, so a test either
	 * gets all three buttons or none. The picture has its line breaks removed because a JSON
	 * string cannot hold raw newlines.
	 */
	private String detail(String isOk, String companyReply, String rectifyReply, String pmReplyInfo, String can) {
		return "{\"proDes\":\"墙面开裂\",\"arrange\":\"\",\"punishment\":\"500\",\"deposit\":\"1000\",\"endDays\":\"7\","
				+ "\"isOk\":\"" + isOk + "\",\"companyReplyDesc\":\"" + companyReply + "\",\"rectificateReplyDesc\":\"" + rectifyReply + "\","
				+ "\"alarmLamp\":\"0\",\"descPhoto\":\"" + picture().replace("\n", "") + "\",\"rectificateReplyPhoto\":\"no\",\"status\":\"1\","
				+ "\"canReview\":\"" + can + "\",\"canRectification\":\"" + can + "\",\"canConfirm\":\"" + can + "\",\"pmReplyInfo\":\"" + pmReplyInfo + "\"}";
	}

	/** A problem's detail, as a problem row of a check opens it. */
	private PMprojectCheckProblemCheckActivity openProblem() {
		// id Q1 is the key used for the detail request and for every save below.
		Intent intent = intent(PMprojectCheckProblemCheckActivity.class);
		intent.putExtra("id", "Q1");
		intent.putExtra("projectId", "P1");
		intent.putExtra("textStr", "墙面开裂");
		return open(PMprojectCheckProblemCheckActivity.class, intent);
	}

	@Test
	public void rectifyRecheckAndConfirm() throws Exception {
		// A problem still open: not OK, no replies, pmReplyInfo 0, and every action allowed.
		answer("getPMProjectCheckListProblemDetailById", detail("false", "", "", "0", "true"));
		answer("setPMProjectCheckProblemRectificateReply", "{\"success\":\"true\"}");
		answer("setPMProjectCheckProblemReCheckReply", "{\"success\":\"true\"}");
		answer("setPmReplyInfo", "{\"success\":\"true\"}");
		PMprojectCheckProblemCheckActivity problem = openProblem();
		waitForText(problem, "墙面开裂");
		String text = shown(problem);
		// Amounts are shown with units (500 becomes 500元, 7 becomes 7天), and alarmLamp 0 is
		// expected to be shown as 红色.
		assertTrue(text, text.contains("罚款\n500元\n押金\n1000元\n整改期限\n7天\n亮灯情况\n红色\n"));
		assertTrue(text, text.contains("整改回复\n复查\n项目经理确认\n"));
		// With isOk false no 合格 verdict may appear.
		assertFalse(text, text.contains("合格"));
		assertTrue(sent("getPMProjectCheckListProblemDetailById").contains("\tid=Q1\t"));

		problem.findViewById(R.id.descPhoto).performClick();
		follow(problem, PMprojectCheckPictureActivity.class);

		// The rectify form is opened from its button, and the saved reply is tied back to problem
		// Q1.
		problem.findViewById(R.id.rectificateReplyDescBtn).performClick();
		PMprojectCheckListProblemRectifyActivity rectify = follow(problem, PMprojectCheckListProblemRectifyActivity.class);
		// As in the other photo forms, the description is checked before the photo.
		rectify.findViewById(R.id.save).performClick();
		assertEquals("问题描述必须填写", ShadowToast.getTextOfLatestToast());
		((EditText) rectify.findViewById(R.id.preDesc)).setText("已修补");
		rectify.findViewById(R.id.save).performClick();
		assertEquals("照片不能为空", ShadowToast.getTextOfLatestToast());
		// After the shot the preview image must become visible before saving.
		rectify.findViewById(R.id.takephoto).performClick();
		cameraShoots(rectify);
		assertEquals(View.VISIBLE, rectify.findViewById(R.id.photoImage).getVisibility());
		rectify.findViewById(R.id.save).performClick();
		String line = sent("setPMProjectCheckProblemRectificateReply");
		// The reply is sent with a file name carrying the form's own prefix and a non-empty
		// imagesrc.
		assertTrue(line, line.contains("\tid=Q1\t") && line.contains("\trectificateReplyDesc=已修补\t") && line.contains("\tfileName=appimg_"));
		assertFalse(line, line.contains("\timagesrc=\t"));
		waitForToast("保存成功");
		assertTrue(rectify.isFinishing());

		problem.findViewById(R.id.isQualifiedBtn).performClick();
		PMprojectCheckListProblemComreActivity recheck = follow(problem, PMprojectCheckListProblemComreActivity.class);
		recheck.findViewById(R.id.save).performClick();
		assertEquals("请填写是否合格", ShadowToast.getTextOfLatestToast());
		// The verdict has to be chosen before saving; option 1 sends isOk=1.
		recheck.findViewById(R.id.isOk).performClick();
		choose(1);
		((EditText) recheck.findViewById(R.id.desc)).setText("复查通过");
		recheck.findViewById(R.id.save).performClick();
		line = sent("setPMProjectCheckProblemReCheckReply");
		assertTrue(line, line.contains("\tid=Q1\t") && line.contains("\tisOk=1\t") && line.contains("\tcompanyReplyDesc=复查通过\t"));
		waitForToast("保存成功");
		assertTrue(recheck.isFinishing());

		problem.findViewById(R.id.confirmBtn).performClick();
		// Option 0 of the confirmation chooser sends pmReplyInfo=2, so the option index is not the
		// value sent.
		choose(0);
		line = sent("setPmReplyInfo");
		assertTrue(line, line.contains("\tid=Q1\t") && line.contains("\tpmReplyInfo=2\t"));
		waitForToast("保存成功");
	}

	@Test
	public void answeredProblemShowsTheVerdictsAndNoButtons() throws Exception {
		// An answered problem: isOk true, both replies filled, pmReplyInfo 1, and no action
		// allowed.
		answer("getPMProjectCheckListProblemDetailById", detail("true", "复查通过", "已修补", "1", "false"));
		PMprojectCheckProblemCheckActivity problem = openProblem();
		waitForText(problem, "墙面开裂");
		String text = shown(problem);
		// Verdicts appear in order: rectification reply, 合格 for isOk true, the recheck reply, then
		// 不通过 for pmReplyInfo 1.
		assertTrue(text, text.contains("已修补\n合格\n复查通过\n不通过\n"));
		assertFalse(text, text.contains("整改回复") || text.contains("项目经理确认"));
	}
}
