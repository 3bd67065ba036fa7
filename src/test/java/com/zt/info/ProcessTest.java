/*
 * Tests the approval flow. The to-do processes appear as an expandable tree, and each process has
 * four child entries: the form picture, the attachments, earlier opinions and the user's own
 * approval. openDetail sets the answers the approval screen loads and waits until its loading
 * dialog closes; submit fills the two fields and confirms. The second case keeps one screen across
 * two submits and checks that an unknown approver clears the field and that no completion is sent.
 */
package com.zt.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.zt.ImageCheckActivity;
import com.zt.ProcessDetailActivity;
import com.zt.ProcessInfoActivity;
import com.zt.R;
import com.zt.data.LoginData;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProcessTest extends InfoTestCase {

	/**
	 * Polls the latest alert dialog until one showing exactly this message appears, then returns
	 * it so the caller can press its buttons.
	 */
	private AlertDialog waitForDialog(final String message) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private ProcessDetailActivity openDetail(String nextStep) throws Exception {
		answer("getSingleActiveTaskTransitionsByProcessInstanceId", "[{\"transName\":\"同意\"}]");
		answer("getNextStepManByProcessInstanceId", nextStep);
		ProcessDetailActivity detail = open(ProcessDetailActivity.class, "processInstanceId", "leave_bpm.101", "taskId", "t1");
		// The next-step request comes after the transitions answer, since it carries the
		// transition name checked in the first case.
		waitForSent("getNextStepManByProcessInstanceId");
		// the loading dialog closes once the next step's answer is shown
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return detail;
	}

	private void submit(ProcessDetailActivity detail, String nextMan, String suggestion) {
		((EditText) detail.findViewById(R.id.nextMan)).setText(nextMan);
		((EditText) detail.findViewById(R.id.mySuggestion)).setText(suggestion);
		detail.findViewById(R.id.buttonProcessAuditSuggestion).performClick();
		// The submit button first asks for confirmation; the positive button goes ahead, and idle
		// runs what that click queued.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void todoProcessIsReviewedAndApproved() throws Exception {
		// The list screen logs in first and keeps the session id it gets back, as checked below.
		answer("userLoginForAPP", "{\"sessionId\":\"S2\"}");
		answer("getTodoProcessInfo", "[{\"formId\":\"f1\",\"startMan\":\"王五\",\"taskId\":\"t1\",\"processKey\":\"leave\","
				+ "\"processInstanceId\":\"leave_bpm.101\",\"processInstaceTitle\":\"请假申请\",\"startDate\":\"2024-01-01\"}]");
		answer("getTodoProcessAttachmentCount", "{\"totalCount\":\"2\"}");
		answer("getFormAttachShortcut", "{\"imgSrc\":\"data:image/png;base64," + PNG + "\"}");
		// The doubled escape leaves a literal backslash-n inside the JSON string. The opinions row
		// below shows it as a real line break.
		answer("getFormDataByProcessInstanceId", "{\"suggestion\":\"部门：同意\\\\n人事：同意\"}");
		ProcessInfoActivity processes = open(ProcessInfoActivity.class, "title", "");
		final ExpandableListView tree = (ExpandableListView) processes.findViewById(R.id.expandableListViewProcess);
		// Group rows number the process and name who started it.
		waitForRows(tree, "1. 请假申请|流程发起人：王五|");
		assertEquals("S2", LoginData.getLoginSessionId());
		assertTrue(sent("userLoginForAPP").contains("\tuserId=u1"));

		tap(tree, 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tree.isGroupExpanded(0);
			}
		});
		assertTrue(sent("getTodoProcessAttachmentCount").contains("\tid=f1\t"));
		// Expanding group 0 adds its four child rows at flat positions 1 to 4. The attachment row
		// shows the count taken from the count answer.
		assertEquals("1. 请假申请|流程发起人：王五|\n【1】流程基本信息|\n【2】流程附件列表     |2|\n【3】前述意见汇总|\n【4】我的审批意见|\n", rowTexts(tree));

		tap(tree, 1);
		// The form picture opens only after the shortcut answer arrives, so the intent is waited
		// for rather than read at once.
		Intent image = waitForNext(processes);
		assertEquals(ImageCheckActivity.class.getName(), image.getComponent().getClassName());
		// The data-URL prefix is dropped, leaving only the Base64 part as the extra.
		assertEquals(PNG, image.getStringExtra("bitmapBase"));
		open(ImageCheckActivity.class, image);

		answer("getProcessAttachmentListById", "[]");
		tap(tree, 2);
		// An empty attachment answer gives a message dialog instead of a list.
		waitForDialog("该流程没有附件");
		assertTrue(sent("getProcessAttachmentListById").contains("\tid=f1\t"));

		tap(tree, 3);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && "审批意见汇总".equals(String.valueOf(shadowOf(dialog).getTitle()));
			}
		});
		// The opinions dialog has a custom view whose first child is the list.
		ListView suggestions = (ListView) ((android.view.ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0);
		// Both opinions stay in one row, split over two lines by the line break.
		assertEquals("部门：同意\n人事：同意|\n", rowTexts(suggestions));
		assertTrue(sent("getFormDataByProcessInstanceId").contains("\tprocessInstanceId=leave_bpm.101\t"));

		tap(tree, 4);
		Intent intent = shadowOf(processes).getNextStartedActivity();
		assertEquals(ProcessDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("t1", intent.getStringExtra("taskId"));

		answer("validateUserExist", "{\"userExist\":\"Y\"}");
		answer("completeTask", "{\"msg\":\"Y\"}");
		// With isConst N the approver field is left for the user to type, so submit fills it in.
		ProcessDetailActivity detail = openDetail("{\"exprVal\":\"\",\"exprVarName\":\"nextUser\",\"isForeach\":\"N\",\"isConst\":\"N\",\"isControlTask\":\"N\"}");
		assertTrue(sent("getNextStepManByProcessInstanceId").contains("\ttransName=同意\t"));
		submit(detail, "李四", "同意请假");
		// Confirming the success dialog takes the user back to the process list.
		waitForDialog("流程处理成功").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(ProcessInfoActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		// The typed approver is looked up by name before the task is completed.
		assertTrue(sent("validateUserExist").contains("\tuserName=李四\t"));
		String complete = sent("completeTask");
		// The logged line starts with the request path, then the method, then its fields.
		assertTrue(complete, complete.startsWith("/bpm.do\tcompleteTask\t"));
		for (String field : new String[] { "taskId=t1", "processInstanceId=leave_bpm.101", "transName=同意", "isConst=N", "isForeach=N",
				"mySuggestion=同意请假", "isControlTask=N", "exprVarName=nextUser", "taskMan=李四" }) {
			// Every field, the last one included, is matched between tabs because of the tab that
			// sent appends.
			assertTrue(field, complete.contains("\t" + field + "\t"));
		}
	}

	@Test
	public void approvalNeedsTheFieldsItsStepAsksFor() throws Exception {
		// With isConst Y the approver field is filled from exprVal, so only the opinion can be
		// missing.
		ProcessDetailActivity fixed = openDetail("{\"exprVal\":\"王经理\",\"exprVarName\":\"v\",\"isForeach\":\"N\",\"isConst\":\"Y\",\"isControlTask\":\"N\"}");
		assertEquals("王经理", ((EditText) fixed.findViewById(R.id.nextMan)).getText().toString());
		submit(fixed, "王经理", "");
		waitForDialog("审批意见不能为空，请输入.");

		ProcessDetailActivity chosen = openDetail("{\"exprVal\":\"\",\"exprVarName\":\"v\",\"isForeach\":\"N\",\"isConst\":\"N\",\"isControlTask\":\"N\"}");
		submit(chosen, "", "同意");
		// With isConst N an empty approver is refused together with the opinion rule.
		waitForDialog("下一步审批人和审批意见不能为空");

		answer("validateUserExist", "{\"userExist\":\"N\"}");
		// Reuses the same screen; the not-found answer fails the check and clears the approver
		// field.
		submit(chosen, "无此人", "同意");
		waitForDialog("你所指定的用户不存在");
		assertEquals("", ((EditText) chosen.findViewById(R.id.nextMan)).getText().toString());
		// Neither submit here gets past its check, so no completeTask line is logged.
		assertEquals(null, sent("completeTask"));
	}
}
