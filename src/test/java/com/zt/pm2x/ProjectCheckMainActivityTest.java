/*
 * Checks the project check main screen, which hosts five list pages as support fragments: big
 * checks, daily checks, special checks, ranking and post scores. Each test sets replies, opens
 * MainActivity for organisation ORG1 and finds a page by class among the attached fragments. It
 * then waits for that page's rows and asserts on the text shown and on the request lines the page
 * sent. The last test adds a big check through AddCheckActivity and expects the big check page to
 * request its list again once the form's result comes back.
 */
package com.zt.pm2x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.zt.R;
import com.zt.pm2x.projectcheck.AddCheckActivity;
import com.zt.pm2x.projectcheck.BigCheckFragment;
import com.zt.pm2x.projectcheck.DailyCheckFragment;
import com.zt.pm2x.projectcheck.MainActivity;
import com.zt.pm2x.projectcheck.PostScoreFragment;
import com.zt.pm2x.projectcheck.RankingFragment;
import com.zt.pm2x.projectcheck.SpecialCheckFragment;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProjectCheckMainActivityTest extends Pm2xTestCase {

	/**
	 * One check row shared by the tests. Its evalInfo 3,3,1 is shown as the 需整改, 已整改 and 整改合格
	 * counts, and tests edit this text with replace to blank that field or drop it.
	 */
	private static final String ROW = "\"id\":\"K1\",\"projectId\":\"P1\",\"projectName\":\"中天大厦\",\"orgName\":\"一公司\",\"areaUnit\":\"城东分公司\","
			+ "\"projectManager\":\"王五\",\"constructionStage\":\"主体\",\"checkScore\":\"88.5\",\"ranking\":\"2\",\"evalInfo\":\"3,3,1\","
			+ "\"punishment\":\"500\",\"deposit\":\"1000\",\"totalAward\":\"200\",\"checkDate\":\"2024-05-01\",\"upStandardInfo\":\"达标\"";

	/**
	 * Only the organisation extras are passed, and the pages fetch their own data, so every reply
	 * must be set before this is called.
	 */
	private MainActivity open() {
		// as PM2OrgFragmentOther's 工程检查 tile opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.putExtra("orgId", "ORG1");
		intent.putExtra("orgName", "一公司");
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/**
	 * Returns the first attached fragment of the given class; an absent page fails here with its
	 * class name rather than later with a NullPointerException.
	 */
	private <T extends Fragment> T page(MainActivity activity, Class<T> type) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no page " + type.getSimpleName());
	}

	@Test
	public void tabsShowTheChecksOfTheFirstCheckName() throws Exception {
		// Two check names come back, and the pages use the first, C1, which later appears as
		// checkNameId in both getAreaCheckListX and getPostRankX.
		answer("getCheckNameListX", "[{\"id\":\"C1\",\"checkName\":\"2024春季大检查\"},{\"id\":\"C2\",\"checkName\":\"2023秋季大检查\"}]");
		answer("getAreaCheckListX", "[{" + ROW + "}]");
		answer("getCheckNameForDaily", "[{\"id\":\"D1\",\"checkName\":\"五月日常检查\"}]");
		answer("getDailyCheckListX", "[{" + ROW + ",\"checkType\":\"质量\"}]");
		// The special reply swaps the project name so its rows can be told apart from the daily
		// ones.
		answer("getSpecialCheckList", "[{" + ROW.replace("中天大厦", "中天花园") + ",\"checkType\":\"安全\"}]");
		answer("getConstructionStageListX", "[{\"name\":\"主体\"}]");
		// The ranking reply packs all scores into one data string separated by '!'. The row shows
		// them on separate lines, for example 总分:90 followed by 质量:30.
		answer("getDynamicColumn", "[{\"projectName\":\"中天大厦\",\"data\":\"总分:90!质量:30!安全:30!文明:30\"}]");
		answer("getPostRankX", "[{\"projectName\":\"中天大厦\",\"orgName\":\"一公司\",\"areaUnit\":\"城东分公司\",\"constructionStage\":\"主体\",\"projectManager\":\"王五\",\"projectDeputyManager\":\"赵六\",\"hrScore\":\"9\"}]");
		MainActivity activity = open();

		ListView big = page(activity, BigCheckFragment.class).getListView();
		waitForRows(big, 1);
		String shown = rows(big);
		assertTrue(shown, shown.contains("1、中天大厦"));
		// checkScore 88.5 is shown with two decimals as 88.50, next to ranking 2.
		assertTrue(shown, shown.contains("检查得分:88.50    排名:2"));
		assertTrue(shown, shown.contains("【需整改:3 ，  已整改:3 ，  整改合格:1】"));
		assertEquals("2024春季大检查", ((TextView) page(activity, BigCheckFragment.class).getView().findViewById(R.id.checkName)).getText().toString());
		assertTrue(sent("getAreaCheckListX"), sent("getAreaCheckListX").contains("\tcheckNameId=C1\t"));

		ListView daily = page(activity, DailyCheckFragment.class).getListView();
		waitForRows(daily, 1);
		// Daily and special pages both call getCheckNameForDaily, with type 1 for daily and 2 for
		// special. The daily list then sends the returned D1 together with the organisation id.
		assertTrue(requests(), requests().contains("getCheckNameForDaily\tmethod=getCheckNameForDaily\ttype=1"));
		assertTrue(sent("getDailyCheckListX"), sent("getDailyCheckListX").contains("\tcheckNameId=D1\t"));
		assertTrue(sent("getDailyCheckListX"), sent("getDailyCheckListX").contains("\torgId=ORG1\t"));
		assertTrue(rows(daily), rows(daily).contains("中天大厦"));

		ListView special = page(activity, SpecialCheckFragment.class).getListView();
		waitForRows(special, 1);
		assertTrue(requests(), requests().contains("getCheckNameForDaily\tmethod=getCheckNameForDaily\ttype=2"));
		assertTrue(rows(special), rows(special).contains("中天花园"));

		ListView ranking = page(activity, RankingFragment.class).getListView();
		waitForRows(ranking, 1);
		// The ranking page numbers its rows the same way the big check page does.
		assertTrue(rows(ranking), rows(ranking).contains("1、中天大厦"));
		assertTrue(rows(ranking), rows(ranking).contains("总分:90   \n质量:30"));

		ListView post = page(activity, PostScoreFragment.class).getListView();
		waitForRows(post, 1);
		assertTrue(rows(post), rows(post).contains("中天大厦"));
		assertTrue(rows(post), rows(post).contains("分公司:城东分公司\n施工阶段:主体"));
		// Post scores are requested for the same first check name, C1, as the big check list.
		assertTrue(sent("getPostRankX"), sent("getPostRankX").contains("\tcheckNameId=C1\t"));
	}

	@Test
	public void bigChecksWithoutRectificationCountsShow() throws Exception {
		answer("getCheckNameListX", "[{\"id\":\"C1\",\"checkName\":\"2024春季大检查\"}]");
		// The first row has an empty evalInfo and the second has none at all. Both rows must still
		// render, numbered 1 and 2, and show the 整改通知 block with the fine of 500.
		answer("getAreaCheckListX", "[{" + ROW.replace("\"3,3,1\"", "\"\"") + "},{" + ROW.replace(",\"evalInfo\":\"3,3,1\"", "") + "}]");
		ListView big = page(open(), BigCheckFragment.class).getListView();
		waitForRows(big, 2);
		String shown = rows(big);
		assertTrue(shown, shown.contains("1、中天大厦") && shown.contains("2、中天大厦"));
		assertTrue(shown, shown.contains("整改通知:\n罚款:500元"));
	}

	@Test
	public void addsABigCheckAndRefreshesItsTab() throws Exception {
		answer("getCheckNameListX", "[{\"id\":\"C1\",\"checkName\":\"2024春季大检查\"}]");
		answer("getAreaCheckListX", "[{" + ROW + "}]");
		answer("checkPermission", "{\"canDo\":\"true\"}");
		MainActivity activity = open();
		ListView big = page(activity, BigCheckFragment.class).getListView();
		waitForRows(big, 1);

		// The menu item first sends checkPermission with permission pm2AreaCheckAdd. The wait
		// accepts either a started activity or a toast, so a refusal also ends the wait.
		shadowOf(activity).clickMenuItem(R.id.menu_bigcheck);
		waitForRequest("checkPermission");
		final MainActivity host = activity;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(host).peekNextStartedActivityForResult() != null || ShadowToast.getLatestToast() != null;
			}
		});
		Intent add = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(AddCheckActivity.class.getName(), add.getComponent().getClassName());
		// The form is started with the type extra "3" for this menu item.
		assertEquals("3", add.getStringExtra("type"));
		assertTrue(requests(), requests().contains("permission=pm2AreaCheckAdd"));

		answer("getOrgIdByPermissionId3", "[{\"orgId\":\"P1\",\"orgName\":\"中天大厦\"}]");
		answer("getConstructionStageList", "[{\"name\":\"主体\"}]");
		answer("getCheckType", "[{\"质量\":[\"钢筋\"]}]");
		answer("getDictionaryItemListX", "[{\"id\":\"N1\",\"checkName\":\"主体结构大检查\"}]");
		answer("setProjectCheckForAreaCheckX", "{\"success\":true}");
		AddCheckActivity form = Robolectric.buildActivity(AddCheckActivity.class, add).setup().get();
		// Both lookups must have gone out before the form is used; with this type the check type
		// container stays hidden.
		waitForRequest("getCheckType");
		waitForRequest("getOrgIdByPermissionId3");
		assertEquals(android.view.View.GONE, form.findViewById(R.id.checkTypeContainier).getVisibility());

		// saving an empty form is refused
		tapSave(form);
		assertEquals("请输入完整数据", ShadowToast.getTextOfLatestToast());

		// Choosing project P1 sends getDictionaryItemListX for that project. Its single entry N1
		// later supplies both checkName and checkNameId in the save request.
		tapForDialog(form.findViewById(R.id.projectName));
		pick(0);
		waitForRequest("getDictionaryItemListX");
		assertTrue(sent("getDictionaryItemListX"), sent("getDictionaryItemListX").contains("\tprojectId=P1\t"));
		tapForDialog(form.findViewById(R.id.constructionStage));
		pick(0);
		tapForDialog(form.findViewById(R.id.checkName));
		pick(0);
		// With project, stage and check name chosen the save goes through, and the form finishes
		// and shows 保存成功.
		tapSave(form);
		final AddCheckActivity saving = form;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return saving.isFinishing();
			}
		});
		String sent = sent("setProjectCheckForAreaCheckX");
		assertTrue(sent, sent.contains("\tprojectId=P1\t"));
		assertTrue(sent, sent.contains("\tconstructionStage=主体\t"));
		assertTrue(sent, sent.contains("\tcheckName=主体结构大检查\t"));
		assertTrue(sent, sent.contains("\tcheckNameId=N1\t"));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		// the big check tab loads again
		new java.io.File(data, "requests.log").delete();
		// The request log was just deleted, so the wait below can only be met by a list request
		// sent after the form's result reaches the main screen.
		shadowOf(activity).receiveResult(add, Activity.RESULT_OK, shadowOf(form).getResultIntent());
		waitForRequest("getAreaCheckListX");
	}
}
