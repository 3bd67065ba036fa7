/*
 * Walks the major-project flow in three steps: the grid of project names, the report dates of the
 * chosen project in an expandable list, and the fields of one report, shown once its group
 * expands. Each request is checked for the value carried over from the step before: first the
 * project name, then the report id.
 */
package com.zt.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ExpandableListView;
import android.widget.GridView;

import com.zt.ImportantProjectActivity;
import com.zt.ImportantProjectDetailsActivity;
import com.zt.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImportantProjectTest extends InfoTestCase {

	@Test
	public void projectReportEntryShowsItsMonthlyReport() throws Exception {
		answer("getImportantProjectName", "[{\"projectName\":\"地铁一号线\"}]");
		answer("getReportDateByProjectName", "[{\"id\":\"p1\",\"reportDate\":\"2024-04-30\"}]");
		answer("getImportantProjectByID", "{\"buildUnit\":\"市建设局\",\"chargeMaster\":\"张总\",\"projectCharge\":\"李经理\",\"progressMaster\":\"王工\","
				+ "\"lastMonthPlan\":\"完成桩基\",\"planExecution\":\"已完成\",\"reasonFulfill\":\"天气良好\",\"nextMonthPlan\":\"主体施工\"}");
		ImportantProjectActivity names = open(ImportantProjectActivity.class, "title", "重大项目");
		GridView grid = (GridView) names.findViewById(R.id.gridViewImportantProject);
		waitForRows(grid, "地铁一号线");
		// The tap goes to the image view inside the adapter-built row rather than through tap(),
		// because tap() fires the grid's item click instead.
		row(grid, 0).findViewById(R.id.imageviewImportantProject).performClick();
		ImportantProjectDetailsActivity details = open(ImportantProjectDetailsActivity.class, shadowOf(names).getNextStartedActivity());
		assertEquals("地铁一号线", String.valueOf(details.getTitle()));
		final ExpandableListView dates = (ExpandableListView) details.findViewById(R.id.expandableListViewImportantProject);
		waitForRows(dates, "2024-04-30 填报信息");
		assertTrue(sent("getReportDateByProjectName").contains("\tprojectName=地铁一号线\t"));

		tap(dates, 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dates.isGroupExpanded(0);
			}
		});
		assertTrue(sent("getImportantProjectByID").contains("\tid=p1\t"));
		// After group 0 expands, flat position 1 is its first child row. That row holds the
		// report's eight fields in answer order, each followed by the separator.
		assertEquals("市建设局|张总|李经理|王工|完成桩基|已完成|天气良好|主体施工|", texts(row(dates, 1)));
	}
}
