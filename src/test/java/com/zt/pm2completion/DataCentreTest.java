/*
 * Drives the data-centre summary screens: group checks, area ranking, measurement, equipment,
 * daily checks and benchmarking. Each test registers replies for the year list and the summary
 * methods, opens the screen and reads its first load. It then changes a filter through a popup
 * list, query dialog, date picker or org tab, and uses waitSent to wait for a request carrying the
 * new value. A changed filter keeps the other filter values, and paging restarts at start=0.
 */
package com.zt.pm2completion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;

import com.zt.R;
import com.zt.pm2.groupbenchmarking.GroupBenchmarkingListActivity;
import com.zt.base.stickylistheaders.StickyListHeadersListView;
import com.zt.pm2.datacenter.AreaCheckActivity;
import com.zt.pm2.datacenter.BenchmarkingActivity;
import com.zt.pm2.datacenter.DailyCheckActivity;
import com.zt.pm2.datacenter.EquipActivity;
import com.zt.pm2.datacenter.GroupCheckActivity;
import com.zt.pm2.datacenter.MeasureActivity;
import com.zt.pm2.datacenter.MeasureProjectListActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataCentreTest extends Pm2CompletionTestCase {

	/**
	 * 2021 comes first, and the screens default to it, as the year=2021 checks show.
	 */
	static final String YEARS = "[{\"year\":\"2021\"},{\"year\":\"2020\"}]";

	/** Waits until the stand-in has been asked for method=NAME with this field. */
	void waitSent(final String method, final String field) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The leading tab keeps year=2021 from matching inside groupCheckYear=2021.
				return sent(method).contains("\t" + field + "\t");
			}
		});
	}

	@Test
	public void groupInspectionByYearAndStage() throws Exception {
		answer("getYearList", YEARS);
		answer("getGroupCheckSumData", "[{\"projectName\":\"滨江一号\",\"orgName\":\"一公司\",\"constructionStage\":\"主体阶段\","
				+ "\"manager\":\"王五\",\"subItem\":\"安全!90!质量!85\",\"upStandardInfo\":\"标准化1.0\",\"totalScore\":\"88\"}]");
		GroupCheckActivity check = open(GroupCheckActivity.class, intent(GroupCheckActivity.class));
		waitShown(check, "滨江一号");
		// subItem holds name!score pairs, shown one pair per line: 安全!90!质量!85 becomes two lines.
		assertTrue(lines(check).contains("安全   90\n质量   85"));
		assertTrue(sent("getGroupCheckSumData").contains("\tgroupCheckYear=2021\t"));
		text(check, "不限阶段").performClick();
		tapRow(popupList(), 2);
		waitSent("getGroupCheckSumData", "constructionStage=主体阶段");
		// Waiting for the load to finish before the next filter keeps the request lines in order.
		waitLoaded();
		text(check, "2021").performClick();
		tapRow(popupList(), 1);
		waitSent("getGroupCheckSumData", "groupCheckYear=2020");
		String last = sent("getGroupCheckSumData").split("\n")[2];
		// The third request keeps the stage chosen earlier while changing the year, and starts
		// again at the first page.
		assertTrue(last, last.contains("\tconstructionStage=主体阶段\t") && last.contains("\tstart=0\t"));
		waitLoaded();
		assertEquals(1, check.getListView().getAdapter().getCount());
	}

	@Test
	public void groupInspectionBeforeAnyYearIsRecorded() throws Exception {
		answer("getYearList", "[]");
		answer("getGroupCheckSumData", "[{\"projectName\":\"滨江一号\",\"orgName\":\"一公司\",\"subItem\":\"安全!90\"}]");
		GroupCheckActivity check = open(GroupCheckActivity.class, intent(GroupCheckActivity.class));
		waitShown(check, "滨江一号");
		// With an empty year list the request still goes out, with groupCheckYear empty.
		assertTrue(sent("getGroupCheckSumData").contains("\tgroupCheckYear=\t"));
	}

	@Test
	public void areaInspectionRankingByYearAndCheckName() throws Exception {
		answer("getYearList", YEARS);
		answer("getCheckNameListForSum", "[{\"checkName\":\"春季检查\"},{\"checkName\":\"秋季检查\"}]");
		answer("getComprehenRankForDataCenter", "[{\"subOrgName\":\"二分公司\",\"orgId\":\"ZTJS01\",\"orgName\":\"示例组织一\","
				+ "\"orgScore\":4.5,\"comprehenScore\":6,\"technicalScore\":10,\"qualityScore\":25,\"safeScore\":20,\"civilScore\":10,"
				+ "\"laborScore\":11,\"totalScore\":86.5,\"totalQuestion\":3,\"replyPercent\":95,\"upStandardInfo1\":1,"
				+ "\"upStandardInfo2\":2,\"upStandardInfo3\":0,\"upStandardInfo4\":1,\"totalUpStandardInfo\":4,\"totalCheckedProject\":4}]");
		AreaCheckActivity check = open(AreaCheckActivity.class, intent(AreaCheckActivity.class));
		waitShown(check, "二分公司");
		assertTrue(lines(check).contains("示例组织一"));
		// A totalScore of 86.5 is shown with two decimals.
		assertTrue(lines(check).contains("总得分(平均):86.50"));
		String line = sent("getComprehenRankForDataCenter");
		// The first load uses the first year and the first check name.
		assertTrue(line, line.contains("\tyear=2021\t") && line.contains("\tcheckName=春季检查\t"));
		text(check, "春季检查").performClick();
		tapRow(popupList(), 1);
		waitSent("getComprehenRankForDataCenter", "checkName=秋季检查");
	}

	@Test
	public void measurementSummariesByOrgAndType() throws Exception {
		answer("getYearList", YEARS);
		answer("getOrgInfo", "[{\"orgId\":\"ZTJS01\",\"orgName\":\"示例组织一\"},{\"orgId\":\"ZTJS02\",\"orgName\":\"示例组织二\"}]");
		answer("getActualMeasureForDataCenter", "[{\"subOrgId\":\"S9\",\"subOrgName\":\"二分公司\",\"orgId\":\"ZTJS01\","
				+ "\"orgName\":\"示例组织一\",\"totalProject\":3,\"totalScore\":90,\"measureScore\":88,\"concretePercent\":0.9,"
				+ "\"masonryPercent\":0.8,\"plasterPercent\":0.7,\"senseScore\":9}]");
		answer("getConcreteSumForDataCenter", "[{\"subOrgName\":\"三分公司\",\"orgId\":\"ZTJS01\",\"orgName\":\"示例组织一\","
				+ "\"totalScore\":0.95,\"scorePercentItem1\":0.9}]");
		final MeasureActivity measure = open(MeasureActivity.class, intent(MeasureActivity.class));
		// concretePercent 0.9 is shown as 90.00%.
		waitShown(measure, "混凝土实测得分率:90.00%");
		waitShown(measure, "三分公司");
		waitSent("getActualMeasureForDataCenter", "year=2021");
		String line = sent("getActualMeasureForDataCenter");
		// By default queryType is all and orgId is the first org of getOrgInfo.
		assertTrue(line, line.contains("\tyear=2021\t") && line.contains("\tqueryType=all\t") && line.contains("\torgId=ZTJS01\t"));
		text(measure, "示例组织二").performClick();
		waitSent("getActualMeasureForDataCenter", "orgId=ZTJS02");

		// 查询: 2020, 日常检查, for every page
		shadowOf(measure).clickMenuItem(R.id.menu_query);
		AlertDialog query = (AlertDialog) latestDialog();
		((Spinner) query.findViewById(R.id.spinner)).setSelection(1);
		((Spinner) query.findViewById(R.id.spinner1)).setSelection(1);
		// Spinner position 1 picks 2020 and query type 2. Confirming asks again for the summaries
		// and for the org list with the new year.
		query.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitSent("getConcreteSumForDataCenter", "queryType=2");
		assertTrue(sent("getConcreteSumForDataCenter").contains("\tyear=2020\t"));
		waitSent("getOrgInfo", "year=2020");
		waitLoaded();

		// a row opens its sub-organisation's measured projects
		StickyListHeadersListView rows = (StickyListHeadersListView) measure.findViewById(R.id.listView);
		tapRow(rows, 0);
		answer("getMeasuredProject", "[{\"projectName\":\"滨江一号\"}]");
		MeasureProjectListActivity projects = open(MeasureProjectListActivity.class, next(measure));
		waitShown(projects, "滨江一号");
		line = sent("getMeasuredProject");
		// The measured-project request takes the row's subOrgId and the year chosen in the query
		// dialog.
		assertTrue(line, line.contains("\tsubOrgId=S9\t") && line.contains("\tyear=2020\t"));
	}

	@Test
	public void equipmentByDateRange() throws Exception {
		answer("getEquipmentSumForGroup", "[{\"subOrgName\":\"二分公司\",\"orgId\":\"ZTJS01\",\"orgName\":\"示例组织一\","
				+ "\"equipCount\":12,\"install\":0.456,\"usedBefore\":-1,\"maintenance\":2,\"demolition\":1,\"fallingProofCheck\":0.1}]");
		final EquipActivity equip = open(EquipActivity.class, intent(EquipActivity.class));
		// both pages, the tower cranes' and the lifts', show their answer
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String text = lines(equip);
				// The tower-crane and lift pages get the same reply, so the line appears twice
				// once both have loaded. If it is absent, both indexes are -1 and the wait keeps
				// going. install 0.456 shows as 0.46 and usedBefore -1 as /.
				return text.indexOf("安装备案率:0.46   使用前抽检符合率:/") != text.lastIndexOf("安装备案率:0.46   使用前抽检符合率:/");
			}
		});
		assertTrue(sent("getEquipmentSumForGroup").contains("\ttype=塔吊\t"));
		assertTrue(sent("getEquipmentSumForGroup").contains("\ttype=施工升降机\t"));
		equip.findViewById(R.id.tv_startDate).performClick();
		AlertDialog date = (AlertDialog) latestDialog();
		// DatePicker months count from zero, so 2 is March; the label shows it unpadded as
		// 2021-3-5.
		find(date.getWindow().getDecorView(), DatePicker.class).updateDate(2021, 2, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("2021-3-5", ((android.widget.TextView) equip.findViewById(R.id.tv_startDate)).getText().toString());
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Two occurrences split into three pieces, meaning both pages asked again with the
				// new start date.
				return sent("getEquipmentSumForGroup").split("startDate=2021-3-5").length == 3;
			}
		});
	}

	@Test
	public void dailyChecksByStage() throws Exception {
		answer("getDailyCheckList", "[{\"projectName\":\"滨江一号\",\"orgName\":\"一公司\",\"constructionStage\":\"主体阶段\","
				+ "\"projectManagerSign\":\"true\",\"punishment\":\"200\"}]");
		answer("getConstructionStageList", "[{\"name\":\"基础阶段\"},{\"name\":\"主体阶段\"}]");
		DailyCheckActivity daily = open(DailyCheckActivity.class, intent(DailyCheckActivity.class));
		waitShown(daily, "1、滨江一号");
		// projectManagerSign "true" is shown as 是.
		assertTrue(lines(daily).contains("项目经理签收:是"));
		// tapForPopup opens the stage popup and returns its list; row 1 sends 主体阶段.
		tapRow(tapForPopup(daily.findViewById(R.id.stage)), 1);
		waitSent("getDailyCheckList", "constructionStage=主体阶段");
		waitLoaded();
		assertEquals(1, daily.getListView().getAdapter().getCount());
	}

	@Test
	public void benchmarkingSummaryAndAnalysisToTheProjects() throws Exception {
		answer("getYearList", YEARS);
		answer("getBenchmarkingSumForGroup", "[{\"subOrgId\":\"S9\",\"subOrgName\":\"二分公司\",\"orgId\":\"ZTJS01\","
				+ "\"orgName\":\"示例组织一\",\"createCount\":5,\"sendToGroupCount\":3,\"sceneEvalCountPass\":2,"
				+ "\"vedioEvalCountPass\":1,\"totalPass\":3,\"sceneEvalCountUnpass\":0,\"vedioEvalCountUnpass\":0,\"totalUnpass\":0}]");
		answer("getBenchmarkingDetailSumForGroup", "[{\"subOrgName\":\"三分公司\",\"orgId\":\"ZTJS01\",\"orgName\":\"示例组织一\","
				+ "\"scoreDetail\":\"样板!90!观感!85!实测!80\"}]");
		BenchmarkingActivity bench = open(BenchmarkingActivity.class, intent(BenchmarkingActivity.class));
		waitShown(bench, "拟创标杆个数:5");
		// scoreDetail name!score pairs become padded lines, one per pair.
		waitShown(bench, "样板    90    \n观感    85    \n实测    80    ");
		assertTrue(sent("getBenchmarkingSumForGroup").contains("\tyear=2021\t"));
		text(bench, "现场验评:2").performClick();
		// The intent is read from the application shadow, not from the benchmarking activity.
		Intent projects = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		answer("getBenchmarkingGroupList", "[]");
		open(GroupBenchmarkingListActivity.class, projects);
		waitAsked("getBenchmarkingGroupList");
		String line = sent("getBenchmarkingGroupList");
		// Tapping the passed scene-evaluation count asks for that sub-organisation's projects,
		// with the year, result=1 and the evaluation type.
		assertTrue(line, line.contains("\tsubOrgId=S9\t") && line.contains("\tyear=2021\t") && line.contains("\tresult=1\t")
				&& line.contains("\tevalType=现场验评\t"));
	}
}
