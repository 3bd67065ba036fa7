/*
 * Drives a check's score sheet, which loads its header, items and totals from a single
 * getProjectEval reply. Each edit sends its own request, and the reply updates the shown rows.
 * Item edits go out as setProjectEval with the check as parentId, while the bonus and penalty row
 * goes out as setProjectCheck for the check itself. A missing item refuses edits until its flag is
 * reset.
 */
package com.zt.pmstander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScoreSheetTest extends ScreenTestCase {

	/** A check's score sheet, as its row 打分表 in the check's findings opens it. */
	private PMprojectCheckListForOrgSetScore openSheet() {
		Intent intent = intent(PMprojectCheckListForOrgSetScore.class);
		intent.putExtra("id", "C1");
		intent.putExtra("constructionStage", "主体阶段");
		return open(PMprojectCheckListForOrgSetScore.class, intent);
	}

	/**
	 * Fills the newest text dialog and presses its OK button, as a user entering a value does.
	 */
	private void type(String text) throws Exception {
		AlertDialog dialog = dialog();
		((TextView) dialog.findViewById(R.id.tv_dialog)).setText(text);
		confirm();
	}

	@Test
	public void scoreTheItemsAndTheCheck() throws Exception {
		// Item E1 is scored normally and E2 is marked missing, which decides the button each row
		// offers.
		answer("getProjectEval", "{\"canDo\":true,\"projectCheck\":{\"projectName\":\"东湖花园\",\"manager\":\"王五\",\"checkDate\":\"2014-05-01\","
				+ "\"constructionStage\":\"主体阶段\",\"addScore\":\"1\",\"subtractScore\":\"0\",\"checkScore\":\"90\"},\"projectEvalList\":["
				+ "{\"id\":\"E1\",\"checkItem\":\"安全\",\"checkSubItem\":\"临边防护\",\"configScore\":\"10\",\"responsible\":\"安全员\","
				+ "\"actualScore\":\"8\",\"evaluation\":\"基本到位\",\"reportMan\":\"张三\",\"missItem\":\"false\"},"
				+ "{\"id\":\"E2\",\"checkItem\":\"质量\",\"checkSubItem\":\"钢筋\",\"configScore\":\"10\",\"responsible\":\"质量员\","
				+ "\"actualScore\":\"0\",\"evaluation\":\"无此项\",\"reportMan\":\"张三\",\"missItem\":\"true\"}]}");
		PMprojectCheckListForOrgSetScore sheet = openSheet();
		final ListView list = sheet.getListView();
		// Four rows: the header, one for each item and the totals.
		waitForRows(list, 4);
		String text = shown(list);
		assertTrue(text, text.contains("东湖花园\n王五\n2014-05-01\n主体阶段\n"));
		assertTrue(text, text.contains("安全-->临边防护\n分值:\n10\n得分:\n8\n责任岗位:\n安全员\n填报人:\n张三\n基本到位\n设置缺项\n"));
		assertTrue(text, text.contains("质量-->钢筋\n分值:\n10\n得分:\n0\n责任岗位:\n质量员\n填报人:\n张三\n无此项\n取消缺项\n"));
		assertTrue(text, text.contains("加分:\n1\n扣分:\n0\n总分:\n90\n"));
		String line = sent("getProjectEval");
		assertTrue(line, line.contains("\tid=C1\t") && line.contains("\tconstructionStage=主体阶段\t"));

		answer("setProjectEval", "{\"reportMan\":\"李四\",\"checkScore\":\"91\"}");
		// Row 1 is item E1; the reply's reportMan and checkScore replace the shown reporter and
		// total, here 李四 and 91.
		list.getAdapter().getView(1, null, list).findViewById(R.id.tv_responsible).performClick();
		// Item 4 of the post list is 实测负责人, which the request carries as the new responsible post.
		choose(4);
		line = sent("setProjectEval");
		assertTrue(line, line.contains("\tparentId=C1\t") && line.contains("\tid=E1\t") && line.contains("\tresponsible=实测负责人\t"));
		waitForText(sheet, "总分:\n91\n");
		assertTrue(shown(list).contains("责任岗位:\n实测负责人\n填报人:\n李四\n"));

		clearRequests();
		list.getAdapter().getView(1, null, list).findViewById(R.id.tv_actualScore).performClick();
		type("9");
		assertTrue(sent("setProjectEval").contains("\tactualScore=9\t"));
		waitForText(sheet, "得分:\n9\n");

		// a missing item takes no edits until it is set back
		clearRequests();
		// Counting the shown dialogs before and after the tap proves that the missing item's
		// evaluation opened none.
		int dialogs = ShadowDialog.getShownDialogs().size();
		list.getAdapter().getView(2, null, list).findViewById(R.id.tv_evaluation).performClick();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		// Resetting the flag sends missItem=false for E2, after which the row offers 设置缺项 again.
		list.getAdapter().getView(2, null, list).findViewById(R.id.tv_setMissItem).performClick();
		line = sent("setProjectEval");
		assertTrue(line, line.contains("\tid=E2\t") && line.contains("\tmissItem=false\t"));
		// its answer (总分 91 again) comes before the next edit's, as the user waits for it
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				// The row view is rebuilt from the adapter on every poll, so it reflects the
				// latest data.
				return shown(list.getAdapter().getView(2, null, list)).contains("设置缺项");
			}
		});

		// Row 3 holds the totals; its bonus is saved for the check as a whole, and the reply's
		// total of 93 is then shown.
		answer("setProjectCheck", "{\"checkScore\":\"93\"}");
		list.getAdapter().getView(3, null, list).findViewById(R.id.tv_addScore).performClick();
		type("2");
		line = sent("setProjectCheck");
		assertTrue(line, line.contains("\tid=C1\t") && line.contains("\taddScore=2\t"));
		waitForText(sheet, "加分:\n2\n扣分:\n0\n总分:\n93\n");
	}

	@Test
	public void failedLoadShowsAToast() throws Exception {
		openSheet();
		// No reply is set for getProjectEval, so loading fails and the sheet reports this in a
		// toast.
		waitForToast("获取数据失败");
	}
}
