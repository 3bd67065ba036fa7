/*
 * Tests the measurement screens. The first test walks from an organisation's project list to a
 * project's buildings, and then to the per-floor results of one building. The second fills in and
 * saves a company measurement, checking both the refusal of an incomplete form and the fields that
 * are posted. Screens are built from the intents the previous screen started, with server replies
 * set by answer and polling waits for asynchronous loads.
 */
package com.zt.pm2x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zt.R;
import com.zt.pm2x.measure.CreateCompanyMeasureActivity;
import com.zt.pm2x.measure.ProjectMeasureActivity;
import com.zt.pm2x.measure.ProjectMeasureDetailActivity;
import com.zt.pm2x.measure.ProjectMeasureListActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MeasureTest extends Pm2xTestCase {

	@Test
	public void showsAProjectsMeasurementsByBuildingAndFloor() throws Exception {
		answer("getProjectNameListForProject", "[{\"projectId\":\"P1\",\"projectName\":\"中天大厦\",\"orgName\":\"一公司\"}]");
		answer("getActualMeasureXForProject", "[{\"buildingName\":\"1#楼\",\"totalBuilding\":\"18\",\"measureScore\":\"85\",\"totalScore\":\"88\"}]");
		// One floor row, whose percent string is reformatted when shown.
		answer("getActualMeasureListForProject", "[{\"buildingNo\":\"5层\",\"woodTeam\":\"木工一班\",\"tilerTeam\":\"砼二班\",\"measureScorePercent\":\"92.5\",\"measureMan\":\"孙工\",\"measureDate\":\"2024-05-03\"}]");
		// as the 项目部实测 entry of the measure dialog opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProjectMeasureListActivity.class);
		intent.putExtra("orgId", "ORG1");
		ProjectMeasureListActivity projects = Robolectric.buildActivity(ProjectMeasureListActivity.class, intent).setup().get();
		waitForRows(projects.getListView(), 1);
		assertTrue(rows(projects.getListView()), rows(projects.getListView()).contains("中天大厦"));
		// The project list asks for the first page, at start 0, of the organisation in the intent.
		assertTrue(sent("getProjectNameListForProject"), sent("getProjectNameListForProject").contains("\torgId=ORG1\t")
				&& sent("getProjectNameListForProject").contains("\tstart=0\t"));

		shadowOf(projects.getListView()).performItemClick(0);
		// Clicking the project starts the building list with projectId P1.
		ProjectMeasureActivity buildings = Robolectric.buildActivity(ProjectMeasureActivity.class, shadowOf(projects).getNextStartedActivity()).setup().get();
		waitForRows(buildings.getListView(), 1);
		assertTrue(rows(buildings.getListView()), rows(buildings.getListView()).contains("1#楼"));
		assertTrue(sent("getActualMeasureXForProject"), sent("getActualMeasureXForProject").contains("\tprojectId=P1\t"));

		shadowOf(buildings.getListView()).performItemClick(0);
		ProjectMeasureDetailActivity detail = Robolectric.buildActivity(ProjectMeasureDetailActivity.class, shadowOf(buildings).getNextStartedActivity()).setup().get();
		// The detail holds its lists in fragments; the first one shows the floors of the chosen
		// building.
		Fragment concrete = detail.getSupportFragmentManager().getFragments().get(0);
		final ListView floors = (ListView) concrete.getView().findViewById(R.id.listView);
		waitForRows(floors, 1);
		// 92.5 is shown with two decimals as 92.50%, and rows are numbered "1、".
		assertEquals("1、\n楼层：5层\n木工班：木工一班\n混凝土班：砼二班\n实测得分率：92.50%\n实测人员：孙工\n实测日期：2024-05-03\n", rows(floors));
		// The floor request is sent for measureType 1 and names the chosen building.
		assertTrue(requests(), requests().contains("measureType=1") && sent("getActualMeasureListForProject").contains("\tbuildingName=1#楼\t"));
	}

	@Test
	public void createsACompanyMeasurement() throws Exception {
		answer("getCheckNameListForMeasure", "[{\"checkNameId\":\"N1\",\"checkName\":\"第二季度实测\"}]");
		// perAdd "true" is the permission that lets the form save.
		answer("checkPermission", "{\"perAdd\":\"true\"}");
		answer("setActualMeasureXNormal", "{\"success\":true}");
		// as CompanyMeasureListActivity's 实测添加 opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateCompanyMeasureActivity.class);
		intent.putExtra("orgId", "ORG1");
		intent.putExtra("projectName", "中天大厦");
		intent.putExtra("projectId", "P1");
		final CreateCompanyMeasureActivity create = Robolectric.buildActivity(CreateCompanyMeasureActivity.class, intent).setup().get();
		// The project name from the intent is shown behind a label padded with five spaces.
		assertEquals("项目名称：     中天大厦", ((TextView) create.findViewById(R.id.projectName)).getText().toString());
		// The check names load asynchronously, and the picker below needs them before pick(0) can
		// choose one.
		waitForRequest("getCheckNameListForMeasure");
		assertTrue(sent("getCheckNameListForMeasure"), sent("getCheckNameListForMeasure").contains("\torgId=ORG1\t"));

		// an incomplete form is refused, once the permission is known
		create.saveData(null);
		// The refusal arrives as a dialog, not a toast, so the test polls for the latest dialog.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null;
			}
		});
		assertTrue(lines(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请填写完整数据"));

		tapForDialog(create.findViewById(R.id.checkName));
		// The first check name, N1 第二季度实测, is chosen; both its id and its name are sent later.
		pick(0);
		((EditText) create.findViewById(R.id.measureMan)).setText("孙工");
		((TextView) create.findViewById(R.id.measureDate)).setText("2024-05-03");
		// With the check name, measurer and date filled in, saving succeeds and the screen
		// finishes.
		create.saveData(null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return create.isFinishing();
			}
		});
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		String sent = sent("setActualMeasureXNormal");
		// The project comes from the intent and the check name from the picker; the measurer and
		// the date are posted as typed.
		assertTrue(sent, sent.contains("\tprojectId=P1\t") && sent.contains("\tprojectName=中天大厦\t") && sent.contains("\tcheckNameId=N1\t")
				&& sent.contains("\tcheckName=第二季度实测\t") && sent.contains("\tmeasureMan=孙工\t") && sent.contains("\tmeasureDate=2024-05-03\t"));
		// The permission is checked for the project from the intent.
		assertTrue(sent("checkPermission"), sent("checkPermission").contains("\tprojectId=P1\t"));
	}
}
