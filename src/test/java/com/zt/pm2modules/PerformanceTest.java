/*
 * Checks the project performance summary. The list takes its title from the title extra and asks
 * for the current year's summary without an organisation id. A tapped row then opens a detail
 * screen laid out from that row's fields.
 */
package com.zt.pm2modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zt.R;
import com.zt.pm2.performance.DetailActivity;
import com.zt.pm2.performance.ProjectActivity;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PerformanceTest extends Pm2TestCase {

	@Test
	public void summaryOfAProjectOpensFromTheList() throws Exception {
		answer("getPMPerformanceSummary2", "[{\"id\":\"p1\",\"projectName\":\"一号楼\",\"drawingReview\":\"已交底\","
				+ "\"branchPredictionrisk1\":\"合格,优良\",\"branchPredictionrisk2\":\"合格\",\"measureScoreHalfYear\":\"88.456\","
				+ "\"areaCheckScoreYear\":\"90\",\"areaCheckPubnishYear\":\"500\",\"engineerRecommend\":\"3\"}]");
		ProjectActivity list = open(ProjectActivity.class, intent(ProjectActivity.class).putExtra("title", "项目绩效"));
		waitForRows(list.getListView(), 1);
		assertEquals("项目绩效", list.getTitle());
		assertTrue(row(list.getListView(), 0).contains("一号楼"));
		// requests() holds all sent lines. In them, the method name is followed by a method=NAME
		// parameter.
		assertTrue(requests().contains("getPMPerformanceSummary2\tmethod=getPMPerformanceSummary2"));
		// The year comes from the device clock, so the expected value is built the same way rather
		// than fixed.
		assertTrue(requests("getPMPerformanceSummary2").get(0).contains("\tyear=" + Calendar.getInstance().get(Calendar.YEAR) + "\t"));
		assertTrue(!requests().contains("orgId="));

		clickRow(list.getListView(), 0);
		DetailActivity detail = openNext(list, DetailActivity.class);
		assertEquals("一号楼", detail.getTitle());
		assertTrue(text(detail, R.id.text1).startsWith("图纸审查交底:已交底"));
		// Each comma-separated value goes on its own indented line. The two values of
		// branchPredictionrisk1 make two lines under the first heading, and the single value of
		// branchPredictionrisk2 makes one line under the second.
		assertEquals("地基与基础分部:\n 　　合格\n 　　优良\n主体结构分部:\n 　　合格", text(detail, R.id.text4));
		// The half-year score 88.456 is shown rounded to two places, 88.46.
		assertTrue(text(detail, R.id.text5).contains("主体结构实测得分(上半年):88.46"));
		assertTrue(text(detail, R.id.text7).contains("下半年罚款:500"));
		assertEquals("3", text(detail, R.id.text10));
	}
}
