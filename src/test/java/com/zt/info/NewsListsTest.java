/*
 * Checks each document list that opens the shared details screen. Two lists are reached through a
 * year picker; the others are opened directly. readFirst holds the common path from a visible row
 * to the details web view, and pickYear holds the common year step. The lists differ in the
 * document type they request and in the fields their rows show. Further cases cover a year list
 * that fails and a list answer with a differently formatted date and no document type.
 */
package com.zt.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.zt.BaseUnitGuidActivity;
import com.zt.NewsDetailsActivity;
import com.zt.ProjectAssActivity;
import com.zt.R;
import com.zt.TemplateActivity;
import com.zt.TemplateYearActivity;
import com.zt.TrainingActivity;
import com.zt.WorkMeetingActivity;
import com.zt.WorkReportActivity;
import com.zt.transfUupgrading.TransfUpgradingActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The yearly and plain document lists that open NewsDetailsActivity. */
@RunWith(RobolectricTestRunner.class)
public class NewsListsTest extends InfoTestCase {

	/**
	 * One answer shared by the list tests; each list shows a different subset of its fields.
	 */
	private static final String ROW = "[{\"id\":\"x1\",\"title\":\"文档一\",\"documentType\":\"T\",\"reportDate\":\"2023-08-01\",\"unit\":\"一公司\",\"author\":\"张三\"}]";

	/** Waits for the list's row, opens it and checks the details screen it leads to. */
	private void readFirst(Activity list, String row) throws Exception {
		// Every list here uses the same list view id, which lets this one helper serve all of
		// them.
		ListView listView = (ListView) list.findViewById(R.id.listViewNews);
		waitForRows(listView, row);
		tap(listView, 0);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(NewsDetailsActivity.class.getName(), intent.getComponent().getClassName());
		// The content answer is set after the list has loaded and before the details screen opens.
		answer("getNewsContentById", "{\"title\":\"文档一\",\"content\":\"<p>正文</p>\"}");
		final NewsDetailsActivity details = open(NewsDetailsActivity.class, intent);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "文档一".equals(String.valueOf(details.getTitle()));
			}
		});
		assertEquals("<p>正文</p>", shadowOf((WebView) details.findViewById(R.id.webViewDetails)).getLastLoadDataWithBaseURL().data);
		// The details request carries the id of the tapped row.
		assertTrue(sent("getNewsContentById").contains("\tid=x1\t"));
	}

	private Intent pickYear(String title) throws Exception {
		// The year extra checked below shows that the first row leads to the first year of this
		// answer.
		answer("getYearList", "[{\"year\":\"2023\"},{\"year\":\"2024\"}]");
		TemplateYearActivity years = open(TemplateYearActivity.class, "title", title);
		ListView listView = (ListView) years.findViewById(R.id.mlist);
		waitForRows(listView, "2024年" + title);
		// The year list is requested from a fixed start year.
		assertTrue(sent("getYearList").contains("\tstartYear=2014"));
		tap(listView, 0);
		Intent intent = shadowOf(years).getNextStartedActivity();
		assertEquals("2023", intent.getStringExtra("year"));
		return intent;
	}

	@Test
	public void grassrootsGuidanceByYear() throws Exception {
		Intent intent = pickYear("基层工作");
		// The same year screen leads to different lists, chosen by the title it was opened with.
		assertEquals(BaseUnitGuidActivity.class.getName(), intent.getComponent().getClassName());
		answer("getNews", ROW);
		Activity list = open(BaseUnitGuidActivity.class, intent);
		// The list title combines the picked year with the list's own name.
		assertEquals("2023年基层工作评估指导", String.valueOf(list.getTitle()));
		readFirst(list, "文档一|发布日期:2023-08-01|");
		String request = sent("getNews");
		// Opened with the year from the picker, the list sends that year along with its document
		// type.
		assertTrue(request.contains("\tdocType=基层评估\t") && request.contains("\tyear=2023\t"));
	}

	@Test
	public void summerVisitsByYear() throws Exception {
		Intent intent = pickYear("高温慰问");
		assertEquals(TemplateActivity.class.getName(), intent.getComponent().getClassName());
		answer("getNews", ROW);
		Activity list = open(TemplateActivity.class, intent);
		assertEquals("2023年高温慰问", String.valueOf(list.getTitle()));
		readFirst(list, "文档一|发布日期:2023-08-01|");
		String request = sent("getNews");
		assertTrue(request.contains("\tdocType=高温慰问\t") && request.contains("\tyear=2023\t"));
	}

	@Test
	public void yearListFailureSaysSo() throws Exception {
		// No answer is set for the year list, so its load fails and a toast reports it.
		open(TemplateYearActivity.class, "title", "基层工作");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unreadableListsSaySo() throws Exception {
		// The date uses slashes and documentType is absent. Each list below must respond with the
		// failure toast rather than rows.
		answer("getNews", "[{\"id\":\"x1\",\"title\":\"文档一\",\"reportDate\":\"2023/08/01\"}]");
		Class<?>[] lists = {TransfUpgradingActivity.class, ProjectAssActivity.class, TrainingActivity.class, WorkReportActivity.class, BaseUnitGuidActivity.class};
		for (Class<?> list : lists) {
			// The toast count is read before opening, so a toast left by the previous list in the
			// loop cannot satisfy the wait.
			final int shown = ShadowToast.shownToastCount();
			// Every list gets a year extra, whether it reads one or not.
			open(list.asSubclass(Activity.class), "year", "2023");
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return ShadowToast.shownToastCount() > shown;
				}
			});
			assertEquals(list.getName(), "数据加载失败", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void standardisationReports() throws Exception {
		answer("getNews", ROW);
		readFirst(open(ProjectAssActivity.class, "title", "标准化报告"), "文档一|发布日期:2023-08-01|");
		assertTrue(sent("getNews").contains("\tdocType=项目标准化评估\t"));
	}

	@Test
	public void leaderStudyNotes() throws Exception {
		answer("getNews", ROW);
		// The study-notes row adds the author and the unit before the date.
		readFirst(open(TrainingActivity.class, "title", "一把手学习"), "文档一|姓名:张三      单位:一公司      发布日期:2023-08-01|");
		assertTrue(sent("getNews").contains("\tdocType=一把手学习\t"));
	}

	@Test
	public void dutyReports() throws Exception {
		answer("getNews", ROW);
		// The duty-report row shows the author only.
		readFirst(open(WorkReportActivity.class), "文档一|姓名:张三      发布日期:2023-08-01|");
		assertTrue(sent("getNews").contains("\tdocType=述职报告\t"));
	}

	@Test
	public void workMeetings() throws Exception {
		answer("getWorkMeeting", ROW);
		// The meeting row shows the unit only, and this list uses its own request method.
		readFirst(open(WorkMeetingActivity.class), "文档一|单位:一公司      发布日期:2023-08-01|");
		assertTrue(sent("getWorkMeeting").contains("\tstart=0\t"));
	}
}
