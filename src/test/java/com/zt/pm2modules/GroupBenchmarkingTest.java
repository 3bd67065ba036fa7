/*
 * Covers the group benchmarking list and its evaluation detail. The tests pick the year and result
 * filters, score a check item, set the verdict and judge count, and check the read-only view when
 * permission is refused. ROW is the single list entry each test uses. Its evalType is empty except
 * in the second test, where a stored type must travel with every edit. Editing on the detail
 * screen depends on checkSimplePermission, so each test waits for that request and calls settle
 * before clicking.
 */
package com.zt.pm2modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zt.R;
import com.zt.pm2.groupbenchmarking.DetailActivity;
import com.zt.pm2.groupbenchmarking.GroupBenchmarkNewActivity;
import com.zt.pm2.groupbenchmarking.GroupBenchmarkingListActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GroupBenchmarkingTest extends Pm2TestCase {

	/**
	 * result -1 with its resultStr marks an unevaluated entry. The '!' in comResult separates
	 * comments that the detail screen shows on separate lines.
	 */
	private static final String ROW = "{\"id\":\"g1\",\"year\":\"2018\",\"projectId\":\"p9\",\"projectName\":\"九号楼\",\"resultStr\":\"未验评\","
			+ "\"result\":-1,\"evalType\":\"\",\"orgName\":\"示例组织三\",\"groupScore\":\"80\",\"comResult\":\"安全:好!质量:优\"}";

	@Test
	public void evaluationsOfTheLatestYearAreScored() throws Exception {
		answer("getYearList", "[{\"year\":\"2018\"},{\"year\":\"2017\"}]");
		answer("getBenchmarkingGroupList", "[" + ROW + "]");
		answer("checkSimplePermission", "{\"canDo\":true}");
		answer("getBenchmarkingGroupEval", "[{\"id\":\"i1\",\"checkItem\":\"实测实量\",\"missItem\":false,\"weight\":\"20\",\"score\":\"15\",\"reportMan\":\"\",\"evaluation\":\"\"}]");
		answer("setBenchmarkingGroupEvalScore", "{\"groupScore\":\"85\"}");
		answer("setBenchmarkingGroupEval", "{\"success\":true}");
		GroupBenchmarkingListActivity list = open(GroupBenchmarkingListActivity.class, intent(GroupBenchmarkingListActivity.class));
		waitForRows(list.getListView(), 1);
		assertEquals("集团标杆验评", list.getTitle());
		assertEquals("2018", text(list, R.id.tv_year));
		assertTrue(row(list.getListView(), 0).startsWith("九号楼|项目状态:未验评"));
		// The year list is asked from 2016 on, and the list then loads with the first year
		// returned, 2018.
		assertTrue(requests("getYearList").get(0).contains("\tstartYear=2016\t"));
		assertTrue(requests("getBenchmarkingGroupList").get(0).contains("\tyear=2018\t"));

		list.findViewById(R.id.tv_result).performClick();
		PopupWindow results = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Position 2 of the result popup is sent as result=0 and labelled "未通过验评".
		shadowOf((ListView) results.getContentView().findViewById(R.id.lv_pop)).performItemClick(2);
		waitForRequests("getBenchmarkingGroupList", 2);
		assertTrue(requests("getBenchmarkingGroupList").get(1).contains("\tresult=0\t"));
		assertEquals("未通过验评", text(list, R.id.tv_result));

		waitForRows(list.getListView(), 1);
		clickRow(list.getListView(), 0);
		final DetailActivity detail = openNext(list, DetailActivity.class);
		// orgEval splits comResult at '!' into one line per comment.
		assertEquals("安全:好\n质量:优", text(detail, R.id.orgEval));
		final ListView items = (ListView) detail.findViewById(R.id.groupEvalList);
		waitForRows(items, 1);
		waitForRequests("checkSimplePermission", 1);
		// Settling after the permission reply lets the detail screen apply it before any item is
		// clicked.
		settle();
		assertTrue(row(items, 0).startsWith("检查项：实测实量"));
		assertTrue(requests("getBenchmarkingGroupEval").get(0).contains("\tparentId=g1\t"));

		shadowOf(items).performItemClick(0);
		// Entering score 18 sends the item id, the score and missItem false. The total shown
		// afterwards, 85, is the groupScore from the reply, not a local sum.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_score)).setText("18");
		((EditText) dialog.findViewById(R.id.et_evaluation)).setText("较好");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(detail, R.id.groupEvalScore).equals("总分：85");
			}
		});
		String sent = requests("setBenchmarkingGroupEvalScore").get(0);
		assertTrue(sent.contains("\tid=i1\t") && sent.contains("\tscore=18\t") && sent.contains("\tmissItem=false\t"));
		// The row is updated locally with the new score and the current user as reporter.
		assertTrue(row(items, 0).contains("实得分：18   评价人：测试用户"));

		detail.findViewById(R.id.tv_result).performClick();
		// Item 0 of the verdict dialog sends result=1 and, with no stored type, evalType "现场验评".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(detail, R.id.tv_result).equals("验评结果：1");
			}
		});
		sent = requests("setBenchmarkingGroupEval").get(0);
		assertTrue(sent.contains("\tparentId=g1\t") && sent.contains("\tresult=1\t") && sent.contains("\tevalType=现场验评\t"));
	}

	@Test
	public void aStoredTypeIsSentWithEveryEdit() throws Exception {
		answer("getYearList", "[{\"year\":\"2018\"}]");
		// Here evalType is preset to "视频验评", the one change from ROW.
		answer("getBenchmarkingGroupList", "[" + ROW.replace("\"evalType\":\"\"", "\"evalType\":\"视频验评\"") + "]");
		answer("checkSimplePermission", "{\"canDo\":true}");
		answer("setBenchmarkingGroupEval", "{\"success\":true}");
		GroupBenchmarkingListActivity list = open(GroupBenchmarkingListActivity.class, intent(GroupBenchmarkingListActivity.class));
		waitForRows(list.getListView(), 1);
		clickRow(list.getListView(), 0);
		final DetailActivity detail = openNext(list, DetailActivity.class);
		waitForRequests("checkSimplePermission", 1);
		settle();
		// With a video type stored, the video container is shown.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.groupEvalVedioContainer).getVisibility());

		detail.findViewById(R.id.tv_judgesCount).performClick();
		// The judge count is typed into the numberPicker view as text and confirmed with the
		// positive button.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.numberPicker)).setText("7");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(detail, R.id.tv_judgesCount).equals("评委会总人数：7");
			}
		});
		String sent = requests("setBenchmarkingGroupEval").get(0);
		// The judge count edit also carries the stored evalType.
		assertTrue(sent, sent.contains("\tjudgesCount=7\t") && sent.contains("\tevalType=视频验评\t"));
	}

	@Test
	public void withoutPermissionNothingIsEdited() throws Exception {
		answer("getBenchmarkingGroupList", "[" + ROW + "]");
		answer("checkSimplePermission", "{\"canDo\":false}");
		answer("getBenchmarkingGroupEval", "[{\"id\":\"i1\",\"checkItem\":\"实测实量\"}]");
		// the year a caller picked (PMPloeAssessmentYear) is the filter; no year list is asked
		GroupBenchmarkNewActivity list = open(GroupBenchmarkNewActivity.class, intent(GroupBenchmarkNewActivity.class).putExtra("year", "2019"));
		waitForRows(list.getListView(), 1);
		assertEquals("2019", text(list, R.id.tv_year));
		assertTrue(requests("getBenchmarkingGroupList").get(0).contains("\tyear=2019\t"));
		assertEquals(0, requests("getYearList").size());

		clickRow(list.getListView(), 0);
		DetailActivity detail = openNext(list, DetailActivity.class);
		ListView items = (ListView) detail.findViewById(R.id.groupEvalList);
		waitForRows(items, 1);
		waitForRequests("checkSimplePermission", 1);
		settle();
		shadowOf(items).performItemClick(0);
		detail.findViewById(R.id.tv_result).performClick();
		// With canDo false, neither the item click nor the result click shows an alert dialog, and
		// the evaluation container stays visible.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.groupEvalContainer).getVisibility());
	}
}
