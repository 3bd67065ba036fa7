/*
 * Drives the read-only modules through Robolectric. Each test registers replies by method name
 * with answer, builds the activity, waits for its list to fill, and reads rows as text. A detail
 * screen is reached by tapping a row, taking the started intent from nextStarted and building the
 * detail activity from that intent. requests() is then searched for the parameters a query or
 * filter produced.
 */
package com.zt.pm2landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zt.R;
import com.zt.main.TabPMv1Activity;
import com.zt.pm2.PMBasicProjectInfo.PMBasicProjectInfoActivity;
import com.zt.pm2.PMBasicProjectInfo.ProjecInfotDetailActivity;
import com.zt.pm2.PlaneLayoutMgr.PlaneLayoutMgrBaseActivity;
import com.zt.pm2.PlaneLayoutMgr.PlaneLayoutMgrDetailActivity;
import com.zt.pm2.TodoInfo.TodoInfoBaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The read-only modules: PM 1.0 landing, basic project information, plane layouts, to-do items.
 */
@RunWith(RobolectricTestRunner.class)
public class ListModulesTest extends LandingTestCase {

	/**
	 * Keeps waiting until the list has an adapter whose count is exactly rows. A list that is not
	 * loaded yet, or that holds more or fewer rows, keeps the wait going.
	 */
	private void waitForRows(final ListView list, final int rows) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == rows;
			}
		});
	}

	/**
	 * Builds a fresh row view for position, passing no view to reuse, and flattens its texts with
	 * lines. The expected strings below show each text followed by a newline, as in "项目名称\n一号楼\n".
	 */
	private String row(ListView list, int position) {
		return lines(list.getAdapter().getView(position, null, list));
	}

	@Test
	public void pm1LandingShowsTechnologyAndCustomerGrids() {
		TabPMv1Activity activity = Robolectric.buildActivity(TabPMv1Activity.class,
				new Intent(RuntimeEnvironment.getApplication(), TabPMv1Activity.class)).setup().get();
		GridView tech = (GridView) activity.findViewById(R.id.pm1_grid1);
		assertEquals(5, tech.getCount());
		assertEquals("技术视频\n", lines(tech.getAdapter().getView(0, null, tech)));
		// Tapping the customer tab flips the ViewFlipper to the second grid, whose fourth cell
		// (position 3) reads "沟通拜访". Tapping projectTech flips back to the first grid.
		activity.findViewById(R.id.customer).performClick();
		ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.fl_container);
		assertEquals(R.id.pm1_grid2, flipper.getCurrentView().getId());
		GridView customer = (GridView) activity.findViewById(R.id.pm1_grid2);
		assertEquals("沟通拜访\n", lines(customer.getAdapter().getView(3, null, customer)));
		activity.findViewById(R.id.projectTech).performClick();
		assertEquals(R.id.pm1_grid1, flipper.getCurrentView().getId());
	}

	@Test
	public void basicInfoListsQueriesAndOpensAProjectCard() throws Exception {
		answer("getProjectStatusLevel", "[{\"statusLevelVal\":\"2\",\"statusLevel\":\"在建\"}]");
		answer("getPM2ProjectList", "[{\"id\":\"p1\",\"projectName\":\"一号楼\",\"orgName\":\"天津公司\",\"projectManager\":\"张三\","
				+ "\"constructionArea\":\"1234.567\",\"contractPrice\":\"88.123456\",\"isBigCustomProject\":\"true\"}]");
		PMBasicProjectInfoActivity activity = Robolectric.buildActivity(PMBasicProjectInfoActivity.class).setup().get();
		ListView list = activity.getListView();
		waitForRows(list, 1);
		// Rows are numbered from 1, so position 0 starts with "1、" before the project name.
		assertTrue(row(list, 0).startsWith("1、一号楼\n"));
		assertTrue(row(list, 0).contains("项目经理:张三"));

		// The query menu opens a dialog. Pressing its positive button sends the typed text "一号" as
		// the projectName parameter.
		shadowOf(activity).clickMenuItem(R.id.menu_news_query);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editTextTDialog)).setText("一号");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForRows(list, 1);
		assertTrue(requests().contains("projectName=一号"));

		tapRow(list, 0);
		Intent card = nextStarted(activity);
		// The card is built from the intent the list started, and its fields are read by their
		// position in the card's list.
		ProjecInfotDetailActivity detail = Robolectric.buildActivity(ProjecInfotDetailActivity.class, card).setup().get();
		ListView fields = detail.getListView();
		assertEquals("项目名称\n一号楼\n", row(fields, 2));
		// 1234.567 is shown to two decimals as 1234.57, and 88.123456 to four decimals as 88.1235.
		// Each value is followed by a full-width space and its unit. "true" for isBigCustomProject
		// is shown as 是.
		assertEquals("建筑面积\n1234.57 　m2\n", row(fields, 10));
		assertEquals("合同造价\n88.1235 　万元\n", row(fields, 12));
		assertEquals("是否大客户项目\n是\n", row(fields, 17));
	}

	@Test
	public void basicInfoWithoutAnAnswerSaysSo() throws Exception {
		// No answer is registered, so the load fails and shows "获取数据失败". Waiting for any toast
		// keeps the assertion from running before the failure arrives.
		Robolectric.buildActivity(PMBasicProjectInfoActivity.class).setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
		closeNoAnswerMessage();
	}

	@Test
	public void planeLayoutOpensAPlanWithItsAttachments() throws Exception {
		answer("getPlaneLayoutMgr", "[{\"id\":\"L1\",\"projectName\":\"平面一\",\"orgName\":\"天津公司\",\"projectManager\":\"李四\","
				+ "\"planeLayoutPlanDate\":\"2024-03-01\",\"schemeNum\":\"F-01\",\"documentUpUrl\":\"\",\"attachmentName\":\"方案.doc\","
				+ "\"documentUpUrl1\":\"final.pdf\",\"attachmentName1\":\"终版.pdf\",\"disclosurePhoto\":\"\"}]");
		PlaneLayoutMgrBaseActivity activity = Robolectric.buildActivity(PlaneLayoutMgrBaseActivity.class).setup().get();
		ListView list = activity.getListView();
		waitForRows(list, 1);
		assertTrue(row(list, 0).contains("计划交底日期:2024-03-01"));
		tapRow(list, 0);
		PlaneLayoutMgrDetailActivity detail = Robolectric.buildActivity(PlaneLayoutMgrDetailActivity.class,
				nextStarted(activity)).setup().get();
		ListView fields = detail.getListView();
		assertEquals("方案编号\nF-01\n", row(fields, 13));
		assertEquals("策划阶段附件\n方案.doc\n", row(fields, 18));
		assertEquals("最终方案阶段附件\n终版.pdf\n", row(fields, 26));
		// The planning-stage attachment has a name but an empty documentUpUrl, so tapping its row
		// gives the "附件为空！" toast.
		tapRow(fields, 18);
		assertEquals("附件为空！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void todoItemsShowOverdueOnesInRedAndFilterByWeek() throws Exception {
		// Today's date in the pattern the answers use. With it the second item is due today, while
		// the first, dated 2020-01-01, is already past.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		answer("getTodoInfo", "[{\"projectName\":\"一号楼\",\"moduleName\":\"分部预验\",\"reportDate\":\"2020-01-01\"},"
				+ "{\"projectName\":\"二号楼\",\"moduleName\":\"工程交底\",\"reportDate\":\"" + today + "\"}]");
		TodoInfoBaseActivity activity = Robolectric.buildActivity(TodoInfoBaseActivity.class).setup().get();
		ListView list = activity.getListView();
		waitForRows(list, 2);
		// The past item's title, "1、一号楼", is drawn red, and today's title, "2、二号楼", is drawn blue.
		TextView overdue = text(list.getAdapter().getView(0, null, list), "1、一号楼");
		assertEquals(Color.RED, overdue.getCurrentTextColor());
		TextView due = text(list.getAdapter().getView(1, null, list), "2、二号楼");
		assertEquals(Color.BLUE, due.getCurrentTextColor());
		assertTrue(row(list, 0).contains("类别:分部预验"));
		// The week menu item sends queryduring=week. The test only waits for that request, not for
		// new rows.
		shadowOf(activity).clickMenuItem(R.id.menu_week);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return requests().contains("queryduring=week");
			}
		});
	}
}
