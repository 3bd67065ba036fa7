/*
 * Exercises the pm2 check main screen: its area-check, daily-check and summary pages, the filters
 * that reload them, and the add-check form in its area and daily variants. Canned replies are
 * registered before openMain, and each page is reached through page by its fragment class.
 * Requests are checked through their sent records, which hold tab-separated key=value pairs and
 * come back empty when no such request went out. The add form is opened from a page's newCheck
 * button, so the page decides whether the form asks for a check type and which save call it makes.
 */
package com.zt.pm2check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.zt.R;
import com.zt.pm2.projectcheck.AddCheckActivity;
import com.zt.pm2.projectcheck.BigCheckFragment;
import com.zt.pm2.projectcheck.MainActivity;
import com.zt.pm2.projectcheck.NormalCheckFragment;
import com.zt.pm2.projectcheck.ProblemListActivity;
import com.zt.pm2.projectcheck.SumFragment;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Browse the area and daily checks of pm2 工程检查 and add a check. */
@RunWith(RobolectricTestRunner.class)
public class CheckListTest extends Pm2CheckTestCase {

	@Test
	public void areaAndDailyChecksShowAndAreFiltered() throws Exception {
		answer("getAreaCheckList", AREA_CHECK);
		answer("getDailyCheckList", "[{\"id\":\"d1\",\"projectId\":\"p2\",\"projectName\":\"二号楼\",\"orgName\":\"华南公司\","
				+ "\"constructionStage\":\"基础\",\"projectManager\":\"孙七\",\"projectDeputyManager\":\"周八\",\"checkType\":\"安全\"}]");
		answer("getConstructionStageList", "[{\"name\":\"基础\"},{\"name\":\"主体\"}]");
		MainActivity main = openMain();
		ListView big = page(main, BigCheckFragment.class).getListView();
		ListView daily = page(main, NormalCheckFragment.class).getListView();
		// Both pages load on open. Waiting for one row on each keeps the row assertions from
		// racing the fetch.
		waitForRows(big, 1);
		waitForRows(daily, 1);
		// An area row joins the row number with the project name, then gives company, stage and
		// score. The score is shown with two decimals.
		assertEquals("1、一号楼|区域公司:华东公司    形象进度:主体    得分:88.50\n项目经理:王五    项目副经理:赵六\n"
				+ "检查日期:2024-05-01\n标准化达标情况:达标|", row(big, 0));
		assertTrue(row(daily, 0).contains("二号楼") && row(daily, 0).contains("检查类别:安全"));
		// The first load asks for the first page: start 0, with 20 rows.
		assertTrue(sent("getAreaCheckList").contains("limit=20") && sent("getAreaCheckList").contains("start=0"));

		// the stage filter reloads the area checks from the first page
		pickInPopup(page(main, BigCheckFragment.class).getView().findViewById(R.id.stage), 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return sent("getAreaCheckList").contains("constructionStage=主体");
			}
		});
		// a daily check row opens its problems
		daily.performItemClick(null, 0, 0);
		Intent problems = shadowOf(main).getNextStartedActivity();
		assertEquals(ProblemListActivity.class.getName(), problems.getComponent().getClassName());
		assertEquals("d1", problems.getStringExtra("id"));
		assertEquals("p2", problems.getStringExtra("projectId"));
	}

	@Test
	public void newAreaCheckIsSaved() throws Exception {
		answer("getAreaCheckList", AREA_CHECK);
		answer("getOrgIdByPermissionId3", "[{\"orgId\":\"p9\",\"orgName\":\"三号楼\"}]");
		answer("getConstructionStageList", "[{\"name\":\"主体\"}]");
		answer("getDictionaryItemList", "[{\"id\":\"k1\",\"checkName\":\"2024年第一次大检查\"}]");
		answer("setProjectCheckForAreaCheck", "{}");
		MainActivity main = openMain();
		page(main, BigCheckFragment.class).getView().findViewById(R.id.newCheck).performClick();
		AddCheckActivity add = next(main, AddCheckActivity.class);
		// Opened from the area page, the form hides its check-type field.
		assertEquals(android.view.View.GONE, add.findViewById(R.id.checkTypeContainier).getVisibility());
		// Saving before any field is chosen only shows the 请输入完整数据 toast.
		tapSave(add);
		assertEquals("请输入完整数据", waitForToast());

		shadowOf(tapForDialog(add.findViewById(R.id.projectName))).clickOnItem(0);
		// The check names are fetched for the chosen project, so the project is picked first. The
		// request carries type 3 and the project's orgId p9.
		shadowOf(tapForDialog(add.findViewById(R.id.checkName))).clickOnItem(0);
		assertTrue(sent("getDictionaryItemList").contains("type=3") && sent("getDictionaryItemList").contains("projectId=p9"));
		shadowOf(tapForDialog(add.findViewById(R.id.constructionStage))).clickOnItem(0);
		tapSave(add);
		waitForSent("setProjectCheckForAreaCheck");
		// Projects come from the orgs returned for the permission id pm2AreaCheckAdd.
		assertTrue(sent("getOrgIdByPermissionId3").contains("permissionIds=pm2AreaCheckAdd"));
		String line = sent("setProjectCheckForAreaCheck");
		assertTrue(line, line.contains("projectId=p9") && line.contains("checkName=2024年第一次大检查")
				&& line.contains("checkNameId=k1") && line.contains("constructionStage=主体"));
		assertEquals("保存成功", waitForToast());
		assertTrue(add.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
	}

	@Test
	public void dailyCheckNeedsItsTypeAndIsSavedAsDailyCheck() throws Exception {
		answer("getOrgIdByPermissionId3", "[{\"orgId\":\"p9\",\"orgName\":\"三号楼\"}]");
		answer("getConstructionStageList", "[{\"name\":\"主体\"}]");
		answer("getDictionaryItemList", "[{\"id\":\"k2\",\"checkName\":\"五月日常检查\"}]");
		answer("getCheckType", "[{\"安全\":[\"临边\"]},{\"质量\":[\"模板\"]}]");
		answer("setProjectCheck", "{}");
		MainActivity main = openMain();
		page(main, NormalCheckFragment.class).getView().findViewById(R.id.newCheck).performClick();
		AddCheckActivity add = next(main, AddCheckActivity.class);
		shadowOf(tapForDialog(add.findViewById(R.id.projectName))).clickOnItem(0);
		shadowOf(tapForDialog(add.findViewById(R.id.checkName))).clickOnItem(0);
		shadowOf(tapForDialog(add.findViewById(R.id.constructionStage))).clickOnItem(0);
		tapSave(add);
		// With project, name and stage chosen but no type, the daily form still refuses to save,
		// and the save call's sent record stays an empty string.
		assertEquals("请输入完整数据", ShadowToast.getTextOfLatestToast());
		assertEquals("", sent("setProjectCheck"));
		// Item 1 of the type dialog is 质量, the second key in the getCheckType reply.
		shadowOf(tapForDialog(add.findViewById(R.id.checkType))).clickOnItem(1);
		tapSave(add);
		waitForSent("setProjectCheck");
		assertTrue(sent("setProjectCheck").contains("checkType=质量") && sent("setProjectCheck").contains("checkNameId=k2"));
		// Daily checks ask for check names of type 1, while area checks ask for type 3.
		assertTrue(sent("getDictionaryItemList").contains("type=1"));
	}

	@Test
	public void summaryRanksFollowTheCheckNameAndTab() throws Exception {
		answer("getCheckNameList", "[{\"id\":\"n1\",\"checkName\":\"2024年第一次大检查\"}]");
		answer("getComprehenRank", "[{\"projectName\":\"一号楼\",\"orgName\":\"华东公司\",\"totalScore\":\"91\"}]");
		answer("getPostRank", "[{\"projectName\":\"二号楼\",\"orgName\":\"华南公司\",\"dataScore\":\"7.5\"}]");
		MainActivity main = openMain();
		final SumFragment sum = page(main, SumFragment.class);
		// The summary loads the check-name list and then the ranks for its first name, n1.
		waitForSent("getComprehenRank");
		waitForRows(sum.getListView(), 1);
		assertTrue(sent("getComprehenRank").contains("checkNameId=n1"));
		// Total scores are shown with two decimals, so 91 becomes 91.00.
		assertTrue(row(sum.getListView(), 0), row(sum.getListView(), 0).startsWith("1、一号楼|区域公司:华东公司")
				&& row(sum.getListView(), 0).contains("总得分:91.00"));
		// The postRank tab swaps the list to the post ranking, still for n1; the score 7.5 shows
		// as 7.50 under 资料员.
		sum.getView().findViewById(R.id.postRank).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return row(sum.getListView(), 0).contains("二号楼");
			}
		});
		assertTrue(row(sum.getListView(), 0).contains("资料员:7.50"));
		assertTrue(sent("getPostRank").contains("checkNameId=n1"));
	}
}
