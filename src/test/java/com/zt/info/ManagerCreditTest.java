/*
 * Checks the project-manager credit ranking: the year spinner filled from the year list, the
 * yearly summary rows with each score labelled, and the detail screen opened for one manager and
 * year. The detail answer's entries share header values. The expected rows show each header once,
 * placed before its entries.
 */
package com.zt.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import com.zt.R;
import com.zt.managerCredit.ManagerDetailActivity;
import com.zt.managerCredit.ManagerListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManagerCreditTest extends InfoTestCase {

	@Test
	public void yearlyRankingOpensAManagersScoreDetail() throws Exception {
		answer("getYearList", "[{\"year\":\"2024\"},{\"year\":\"2023\"}]");
		answer("getCreditSummaryYear", "[{\"projectManager\":\"王建\",\"thisYearOrder\":\"1\",\"unit\":\"一公司\",\"thisYearTotalScore\":\"98\","
				+ "\"projectScore\":\"40\",\"financialScore\":\"20\",\"badScore\":\"0\",\"legalScore\":\"10\",\"compreScore\":\"28\","
				+ "\"projectManagerScore\":\"5\",\"totalScore\":\"300\",\"year\":\"2024\"}]");
		answer("getYearScoreDetail", "[{\"header\":\"工程信用\",\"name\":\"质量 40分\"},{\"header\":\"工程信用\",\"name\":\"安全 38分\"},"
				+ "{\"header\":\"财务信用\",\"name\":\"回款 20分\"}]");
		ManagerListActivity list = open(ManagerListActivity.class);
		waitForRows(list.getListView(), "王建");
		// A row holds the rank, the name, then one text that joins every score with its label. The
		// score order and the spacing here must match that text exactly.
		assertEquals("1|王建|单位:一公司    当年信用得分:98    工程信用得分:40    财务信用得分:20    不良记录得分:0    法律诉讼得分:10    "
				+ "综合信用得分:28    担任项目经理年份汇总分:5    累计信用得分:300|\n", rowTexts(list.getListView()));
		assertTrue(sent("getYearList").contains("\tstartYear=2013") && sent("getYearList").contains("\tsort=desc"));
		String request = sent("getCreditSummaryYear");
		// The summary is requested for the spinner's selected year, which is the first entry of
		// the year answer.
		assertTrue(request.contains("\tyear=2024") && request.contains("\tstart=0") && request.contains("\tlimit=20"));
		assertEquals("2024|", texts(((Spinner) list.findViewById(R.id.spinner)).getSelectedView()));

		tap(list.getListView(), 0);
		Intent intent = shadowOf(list).getNextStartedActivity();
		// Both extras are carried from the tapped row and the spinner's current year.
		assertEquals("王建", intent.getStringExtra("projectManager"));
		assertEquals("2024", intent.getStringExtra("year"));
		ManagerDetailActivity detail = open(ManagerDetailActivity.class, intent);
		waitForRows(detail.getListView(), "回款");
		// Three entries under two header values give five rows, because a header row comes before
		// the first entry of each header.
		assertEquals("工程信用|\n质量 40分|\n安全 38分|\n财务信用|\n回款 20分|\n", rowTexts(detail.getListView()));
		assertTrue(sent("getYearScoreDetail").contains("\tprojectManager=王建"));
	}
}
