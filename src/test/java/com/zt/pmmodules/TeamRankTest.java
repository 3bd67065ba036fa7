/*
 * Exercises the team-ranking screens under Robolectric by giving each server method a JSON answer,
 * opening or following screens, then checking the text shown and the parameters of the requests
 * sent. The first test walks from the year list through a check item to the ranking list, then
 * switches tabs and applies the leader filter. The second test breaks a refresh. The third opens
 * the ranking list directly and follows one team into its detail and score pages. Each answer is
 * set before the screen that loads it is opened or acted on, since the year list must have its
 * rows as soon as it comes up.
 */
package com.zt.pmmodules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.zt.R;
import com.zt.pmstander.measuredteamrank.BasicInformationActivity;
import com.zt.pmstander.measuredteamrank.DetailedInforActivity;
import com.zt.pmstander.measuredteamrank.MainCheckItemActivity;
import com.zt.pmstander.measuredteamrank.MainYearActivity;
import com.zt.pmstander.measuredteamrank.OneDetailedInforActivity;
import com.zt.pmstander.measuredteamrank.TwoDetailedInforActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Measured-quantity team rankings: year, check item, ranking tabs, filter and a team's detail. */
@RunWith(RobolectricTestRunner.class)
public class TeamRankTest extends ScreenTestCase {

	@Test
	public void rankingsByTabAndFilter() throws Exception {
		answer("getMeasureYearList", "[{\"id\":1,\"year\":\"2015\"},{\"id\":2,\"year\":\"2016\"}]");
		answer("getActualMeasureRankphoneList", "[{\"teamLeader\":\"张三\",\"orgName\":\"示例组织一\",\"projectName\":\"东湖花园\","
				+ "\"laborManageName\":\"木工一班\",\"telphone\":\"130\",\"dutyMan\":\"李四\",\"workScope\":\"模板\",\"identityNumber\":\"3301\","
				+ "\"actualScoreCompany\":\"92\",\"senseScoreCompany\":\"90\",\"countCompany\":\"3\",\"actualScoreProject\":\"95\","
				+ "\"senseScoreProject\":\"94\",\"countProject\":\"6\"}]");
		MainYearActivity years = open(MainYearActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainYearActivity.class).putExtra("title", "实测实量"));
		waitForRows(years.getListView(), 2);
		String text = shown(years);
		// The answer lists 2015 first, yet 2016 must appear above it, so the year list is expected
		// newest first; row 0 is therefore 2016, which the later year=2016 parameter confirms.
		assertTrue(text, text.indexOf("2016年实测实量班组排名") < text.indexOf("2015年实测实量班组排名"));
		clickRow(years.getListView(), 0);
		MainCheckItemActivity items = follow(years, MainCheckItemActivity.class);
		assertTrue(shown(items).contains("\t混凝土工程\n"));
		clickRow(items.getListView(), 1);
		BasicInformationActivity ranks = follow(items, BasicInformationActivity.class);
		waitForRows(ranks.getListView(), 1);
		// Clicking row 1 of the check items selects 砌体工程, which sets both this title and the
		// checkItem parameter.
		assertEquals("砌体实测班组排名", ranks.getTitle());
		assertTrue(shown(ranks).contains("1、\t张三班组\n组织:示例组织一\t\t项目名称:东湖花园\n班组名称:木工一班\t\t联系方式:130\n"
				+ "现场负责:李四\t\t承包范围:模板\n抽测实测平均分:92\t\t抽测综合平均分:90\n抽测次数:3"));
		// Filters not yet set are still sent, as empty orgId, projectName and teamLeader, and
		// paging starts at 0.
		assertSent("getActualMeasureRankphoneList", "year=2016", "checkItem=砌体工程", "checkflg=1", "start=0", "orgId=",
				"projectName=", "teamLeader=");

		// The third tab sends checkflg=3, and the same row then shows the project fields 95, 94
		// and 6 instead of the company ones.
		ranks.findViewById(R.id.check_btn3).performClick();
		waitForRequest("checkflg=3");
		waitForRows(ranks.getListView(), 1);
		assertTrue(shown(ranks).contains("自测实测平均分:95\t\t自测综合平均分:94\n自测次数:6"));

		// The filter dialog loads its organisation and project choices, so both are answered
		// before the menu opens it.
		answer("getOrgIdSpinner", "[{\"orgId\":\"ZTJS03\",\"orgName\":\"示例组织三\"}]");
		answer("getOrgNameProject", "[{\"orgName\":\"东湖花园\"}]");
		menu(ranks, R.id.menu_news_query);
		EditText leader = (EditText) shadowOf(dialog()).getView().findViewById(R.id.textTDialogKeyword);
		leader.setText("张三");
		confirm();
		waitForRequest("teamLeader=张三");
		// Filtering keeps the current tab (checkflg=3) and restarts paging at 0.
		assertSent("getActualMeasureRankphoneList", "checkflg=3", "start=0", "orgId=", "teamLeader=张三");
	}

	@Test
	public void aFailedRefreshLeavesNoStaleRowToTap() throws Exception {
		answer("getMeasureYearList", "[{\"id\":1,\"year\":\"2015\"},{\"id\":2,\"year\":\"2016\"}]");
		MainYearActivity years = open(MainYearActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainYearActivity.class).putExtra("title", "实测实量"));
		waitForRows(years.getListView(), 2);
		// Deleting the answer file for getMeasureYearList makes the refresh fail and show 获取数据失败.
		new File(data, "getMeasureYearList.json").delete();
		menu(years, R.id.menu_refresh);
		assertEquals("获取数据失败", toast());
		// The main looper is run for 100 ms so work posted after the failure completes; the two
		// rows loaded before must then be gone rather than left to be tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("", lines(years.getListView()));
	}

	@Test
	public void aTeamsDetailAndScorePages() throws Exception {
		answer("getActualMeasureRankphoneList", "[{\"teamLeader\":\"张三\",\"orgName\":\"示例组织一\",\"projectName\":\"东湖花园\","
				+ "\"laborManageName\":\"木工一班\",\"telphone\":\"130\",\"dutyMan\":\"李四\",\"workScope\":\"模板\",\"identityNumber\":\"3301\","
				+ "\"actualScoreCompany\":\"92\",\"senseScoreCompany\":\"90\",\"countCompany\":\"3\",\"actualScoreProject\":\"95\","
				+ "\"senseScoreProject\":\"94\",\"countProject\":\"6\"}]");
		// Opened directly with year and checkItem extras, the ranking list needs neither the year
		// nor the check-item screen.
		BasicInformationActivity ranks = open(BasicInformationActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BasicInformationActivity.class).putExtra("year", "2016")
						.putExtra("checkItem", "混凝土工程"));
		waitForRows(ranks.getListView(), 1);
		clickRow(ranks.getListView(), 0);
		DetailedInforActivity detail = follow(ranks, DetailedInforActivity.class);
		// The detail title is the teamLeader followed by 班组.
		assertEquals("张三班组", detail.getTitle());
		String text = shown(detail);
		// Fields are numbered; the check item comes from the extra, while the leader and identity
		// number come from the ranking row.
		assertTrue(text, text.contains("4、\t检查项目:\t\t混凝土工程\n5、\t班组长:\t\t张三\n6、\t身份证号码:\t\t3301\n"));
		assertTrue(text.contains("15、\t项目自测次数:\t\t6\n公司抽测详细数据\t>>\n项目自测详细数据\t>>"));

		ListView list = (ListView) detail.findViewById(R.id.detaillist);
		// A fresh row view from the adapter supplies the child view, which is passed straight to
		// theClick instead of being clicked; textViewone opens the company page with score 92, and
		// textViewtwo the project page with 95.
		detail.theClick(list.getAdapter().getView(0, null, list).findViewById(R.id.textViewone));
		OneDetailedInforActivity company = follow(detail, OneDetailedInforActivity.class);
		assertEquals("张三班组公司抽测", company.getTitle());
		assertTrue(shown(company).contains("92"));
		detail.theClick(list.getAdapter().getView(0, null, list).findViewById(R.id.textViewtwo));
		TwoDetailedInforActivity project = follow(detail, TwoDetailedInforActivity.class);
		assertEquals("张三班组项目自测", project.getTitle());
		assertTrue(shown(project).contains("95"));
	}
}
