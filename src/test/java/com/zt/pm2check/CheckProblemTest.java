/*
 * Walks a daily check's problems: listing them, adding one with a photo, opening one to rectify
 * and review it, and a run without rights in which nothing opens. openList starts the list as a
 * daily check row would, with id d1 and projectId p2, and waits for the canned row. Child screens
 * are taken through next. Their results are fed back by hand with receiveResult, using the intent
 * peeked before next consumed it, so the test can check how the parent reacts. DETAIL is an
 * unclosed JSON prefix that each test closes with its own canRectification and canReview flags.
 */
package com.zt.pm2check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.zt.R;
import com.zt.pm2.projectcheck.AddProblemActivity;
import com.zt.pm2.projectcheck.ProblemActivity;
import com.zt.pm2.projectcheck.ProblemListActivity;
import com.zt.pm2.projectcheck.RectifiActivity;
import com.zt.pm2.projectcheck.ReviewActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The problems of a pm2 check: list, add with a photo, rectify with a photo, review. */
@RunWith(RobolectricTestRunner.class)
public class CheckProblemTest extends Pm2CheckTestCase {

	static final String DETAIL = "{\"id\":\"r1\",\"problemPicUrl\":\"a.jpg\",\"checkType\":\"安全\",\"checkContent\":\"洞口\","
			+ "\"punishment\":\"200\",\"deposit\":\"500\",\"endDays\":\"3\",\"problemDescribe\":\"临边无防护\","
			+ "\"rectificatePicName\":\"\",\"rectificateReplyDesc\":\"\",\"status\":\"1\",\"companyReplyDesc\":\"\",";

	/** The problem list as a daily check row opens it. */
	ProblemListActivity openList() throws Exception {
		answer("getProjectProblemDescList", "[{\"id\":\"q1\",\"problemDescribe\":\"临边无防护\"}]");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProblemListActivity.class);
		intent.putExtra("id", "d1");
		intent.putExtra("projectId", "p2");
		ProblemListActivity list = open(ProblemListActivity.class, intent);
		// Waiting here lets callers tap or read the row at once.
		waitForRows(list.getListView(), 1);
		return list;
	}

	@Test
	public void problemIsAddedWithAPhoto() throws Exception {
		answer("checkPMProjectCheckList", "{\"canDo\":\"true\"}");
		answer("getCheckType", "[{\"安全\":[\"临边\",\"洞口\"]}]");
		answer("setProjectProblemDesc", "{}");
		ProblemListActivity list = openList();
		assertEquals("1、临边无防护|", row(list.getListView(), 0));
		clickMenu(list, R.id.menu_new);
		waitForStart(list);
		// The intent is peeked before next consumes it, so it can be passed to receiveResult
		// later.
		Intent addIntent = shadowOf(list).peekNextStartedActivity();
		AddProblemActivity add = next(list, AddProblemActivity.class);
		// Before the form opens, the right to add is checked for project p2; canDo true lets the
		// form open.
		assertTrue(sent("checkPMProjectCheckList").contains("projectId=p2"));

		// Validation checks the photo first and then the description, each with its own toast.
		tapSave(add);
		assertEquals("照片不能为空!", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.takePhoto).performClick();
		pickFromGallery(add, picture());
		tapSave(add);
		assertEquals("描述不能为空!", ShadowToast.getTextOfLatestToast());

		shadowOf(tapForDialog(add.findViewById(R.id.checkType))).clickOnItem(0);
		// Item 1 of the content dialog is 洞口, the second item under 安全.
		shadowOf(tapForDialog(add.findViewById(R.id.checkContent))).clickOnItem(1);
		((EditText) add.findViewById(R.id.problemDescribe)).setText("楼梯口无护栏");
		((EditText) add.findViewById(R.id.punishment)).setText("200");
		tapSave(add);
		waitForSent("setProjectProblemDesc");
		String line = sent("setProjectProblemDesc");
		// The new problem's parent is the check id d1, taken from the list's intent.
		assertTrue(line, line.contains("parentId=d1") && line.contains("checkType=安全") && line.contains("checkContent=洞口")
				&& line.contains("problemDescribe=楼梯口无护栏") && line.contains("punishment=200"));
		assertTrue(line, line.matches(".*\timagesrc=[A-Za-z0-9+/=\\\\n]{20,}.*"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return add.isFinishing();
			}
		});
		// back on the list, the saved problem is fetched again
		shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, new Intent());
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return requests().split("getProjectProblemDescList").length > 3;
			}
		});
	}

	@Test
	public void problemIsRectifiedWithAPhotoAndReviewed() throws Exception {
		answer("getPMProjectCheckListProblemDetailById", DETAIL + "\"canRectification\":\"true\",\"canReview\":\"true\"}");
		answer("setReplyDescByRectificate", "{}");
		answer("setReplyDescByCompany", "{}");
		ProblemListActivity list = openList();
		list.getListView().performItemClick(null, 0, 0);
		final ProblemActivity problem = next(list, ProblemActivity.class);
		// Rectify turns visible once the detail with canRectification true has loaded, so this
		// wait also covers the fetch.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return problem.findViewById(R.id.rectify).getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(sent("getPMProjectCheckListProblemDetailById").contains("id=q1"));
		// The before text lists type, content, fine, deposit, time limit and description from the
		// detail, one per line.
		assertEquals("检查类别:安全\n检查内容:洞口\n罚款:200\n押金:500\n期限:3\n问题描述:临边无防护",
				((TextView) problem.findViewById(R.id.descBefore)).getText().toString());
		// The after photo is hidden at first; it is shown once the rectification result comes
		// back.
		assertEquals(View.GONE, problem.findViewById(R.id.photoAfter).getVisibility());

		problem.findViewById(R.id.rectify).performClick();
		Intent rectifyIntent = shadowOf(problem).peekNextStartedActivity();
		final RectifiActivity rectify = next(problem, RectifiActivity.class);
		rectify.findViewById(R.id.takePhoto).performClick();
		pickFromGallery(rectify, picture());
		((EditText) rectify.findViewById(R.id.desc)).setText("已加设护栏");
		rectify.findViewById(R.id.submit).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rectify.isFinishing();
			}
		});
		String line = sent("setReplyDescByRectificate");
		assertTrue(line, line.contains("id=r1") && line.contains("parentId=d1") && line.contains("rectificateReplyDesc=已加设护栏")
				&& line.matches(".*\timagesrc=[A-Za-z0-9+/=\\\\n]{20,}.*"));
		// The rectify form's own result intent is handed back. From it the problem screen fills
		// descAfter, hides rectify and shows the after photo.
		shadowOf(problem).receiveResult(rectifyIntent, Activity.RESULT_OK, shadowOf(rectify).getResultIntent());
		assertEquals("已加设护栏", ((TextView) problem.findViewById(R.id.descAfter)).getText().toString());
		assertEquals(View.GONE, problem.findViewById(R.id.rectify).getVisibility());
		assertEquals(View.VISIBLE, problem.findViewById(R.id.photoAfter).getVisibility());

		problem.findViewById(R.id.review).performClick();
		Intent reviewIntent = shadowOf(problem).peekNextStartedActivity();
		final ReviewActivity review = next(problem, ReviewActivity.class);
		((Switch) review.findViewById(R.id.isOk)).setChecked(true);
		((EditText) review.findViewById(R.id.depositToPunishment)).setText("100");
		((EditText) review.findViewById(R.id.content)).setText("整改到位");
		// The review is saved from its menu, not from a button.
		clickMenu(review, R.id.menu_save);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return review.isFinishing();
			}
		});
		line = sent("setReplyDescByCompany");
		assertTrue(line, line.contains("id=r1") && line.contains("parentId=d1") && line.contains("isOk=1")
				&& line.contains("depositToPunishment=100") && line.contains("content=整改到位"));
		shadowOf(problem).receiveResult(reviewIntent, Activity.RESULT_OK, shadowOf(review).getResultIntent());
		assertEquals("是否合格:合格\n押金转罚款:100\n复查意见:整改到位",
				((TextView) problem.findViewById(R.id.reviewStatus)).getText().toString());
	}

	@Test
	public void withoutRightsNothingOpens() throws Exception {
		// Both rights are denied: canDo false blocks adding, and the detail's false flags hide
		// rectify and review.
		answer("checkPMProjectCheckList", "{\"canDo\":\"false\"}");
		answer("getPMProjectCheckListProblemDetailById", DETAIL + "\"canRectification\":\"false\",\"canReview\":\"false\"}");
		ProblemListActivity list = openList();
		clickMenu(list, R.id.menu_new);
		// The denial shows a toast and starts nothing, which assertNull confirms.
		assertEquals("您没有权限", waitForToast());
		assertNull(shadowOf(list).getNextStartedActivity());

		list.getListView().performItemClick(null, 0, 0);
		final ProblemActivity problem = next(list, ProblemActivity.class);
		// Waits until descBefore is filled, so the hidden buttons are checked after the detail has
		// loaded.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) problem.findViewById(R.id.descBefore)).getText().length() > 0;
			}
		});
		assertEquals(View.GONE, problem.findViewById(R.id.rectify).getVisibility());
		assertEquals(View.GONE, problem.findViewById(R.id.review).getVisibility());
	}
}
