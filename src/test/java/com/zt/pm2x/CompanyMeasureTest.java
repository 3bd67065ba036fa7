/*
 * Walks through a project's company measurement, from the organisation's project list to the
 * project's measurements. From there it goes into a detail screen whose pager holds one list per
 * measurement type, and through the edit screens each list opens for a result. answerMeasurement
 * registers the answers those screens read on the way, and its perUpdate flag decides whether the
 * detail allows edits. After each edit, the test hands the editor's result intent back to the
 * detail by receiveResult. It then checks the list row redrawn from it and the parameters the save
 * sent.
 */
package com.zt.pm2x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.zt.R;
import com.zt.pm2.drawingreview.PhotoPreviewActivity;
import com.zt.pm2x.measure.CompanyMeasureDetailActivity;
import com.zt.pm2x.measure.CompanyMeasureListActivity;
import com.zt.pm2x.measure.ShowCompanyMeasureActivity;
import com.zt.pm2x.measure.UpdateCompanyMeasureActivity;
import com.zt.pm2x.measure.UpdateCompanyMeasureInfoActivity;
import com.zt.pm2x.measure.UpdateCompanySenseActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CompanyMeasureTest extends Pm2xTestCase {

	/**
	 * Registers the answers for the list, the measurements, the permission check, the header info
	 * and both item kinds, with canEdit becoming perUpdate. The measurement id M1 and the header
	 * id I1 reappear later as request parameters.
	 */
	private void answerMeasurement(boolean canEdit) throws Exception {
		answer("getProjectNameList", "[{\"orgId\":\"ORG1\",\"projectId\":\"P1\",\"projectName\":\"中天大厦\"}]");
		answer("getAreaMeasure", "[{\"id\":\"M1\",\"projectId\":\"P1\",\"projectName\":\"中天大厦\",\"checkName\":\"第二季度实测\",\"measureScore\":\"85\","
				+ "\"senseScore\":\"90\",\"totalScore\":\"87\",\"concretePercent\":\"0.9\",\"masonryPercent\":\"0.8\",\"plasterPercent\":\"0.7\"}]");
		answer("checkPermission", "{\"perUpdate\":" + canEdit + "}");
		answer("getMeasureInfoByParentId", "{\"id\":\"I1\",\"projectId\":\"P1\",\"projectName\":\"中天大厦\",\"buildingName\":\"1#楼\",\"buildingNo\":\"5层\","
				+ "\"woodTeam\":\"木工一班\",\"tilerTeam\":\"砼二班\",\"measureMan\":\"孙工\",\"accompanied\":\"李工\",\"measureDate\":\"2024-05-03\",\"measureImgName\":\"\",\"senseImgName\":\"\"}");
		answer("getMeasureData", "[{\"id\":\"D1\",\"measureContent\":\"截面尺寸\",\"weightCoef\":\"0.2\",\"measureStandard\":\"±5mm\",\"measurePoint\":\"10\","
				+ "\"qualifiedPoint\":\"8\",\"measurePercent\":\"80\",\"missItem\":\"false\"}]");
		answer("getSenseData", "[{\"id\":\"S1\",\"senseType\":\"1\",\"senseContent\":\"蜂窝麻面\",\"senseStandard\":\"无蜂窝\",\"senseScore\":\"30\",\"missItem\":\"false\"}]");
	}

	/** The measurement screen of project P1, as the list's 实测信息 choice opens it. */
	private ActivityController<ShowCompanyMeasureActivity> openMeasurements() throws Exception {
		// The project list is opened for organisation ORG1, as its parent screen would pass it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompanyMeasureListActivity.class).putExtra("orgId", "ORG1");
		CompanyMeasureListActivity projects = Robolectric.buildActivity(CompanyMeasureListActivity.class, intent).setup().get();
		waitForRows(projects.getListView(), 1);
		shadowOf(projects.getListView()).performItemClick(0);
		// Clicking the project row raises a choice dialog, and pick(1) takes its second entry, the
		// one that opens the measurements.
		pick(1);
		// The controller is returned, not the activity, so a test can drive the screen's
		// lifecycle.
		return Robolectric.buildActivity(ShowCompanyMeasureActivity.class, shadowOf(projects).getNextStartedActivity()).setup();
	}

	private CompanyMeasureDetailActivity openDetail(ShowCompanyMeasureActivity measurements) throws Exception {
		waitForRows(measurements.getListView(), 1);
		shadowOf(measurements.getListView()).performItemClick(0);
		final CompanyMeasureDetailActivity detail = Robolectric.buildActivity(CompanyMeasureDetailActivity.class,
				shadowOf(measurements).getNextStartedActivity()).setup().get();
		// The pager gets its adapter only once the detail's data is in; before that there is no
		// tab fragment to look up.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ViewPager) detail.findViewById(R.id.viewPager)).getAdapter() != null;
			}
		});
		return detail;
	}

	/** The list of the tab at the position, once it has its rows (header and footer included). */
	private ListView tab(CompanyMeasureDetailActivity detail, final int position, final int rows) throws Exception {
		((ViewPager) detail.findViewById(R.id.viewPager)).setCurrentItem(position);
		// Idling the main looper lets the pager attach the fragment for the chosen page before the
		// fragments are searched.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment fragment = null;
		for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
			// Tabs are matched by their measureType argument, which is one more than the page
			// position: page 0 is type 1, page 3 is type 4.
			if (f.getArguments().getInt("measureType") == position + 1) {
				fragment = f;
			}
		}
		final ListView list = (ListView) fragment.getView().findViewById(R.id.listView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The header and footer add two entries to the data rows, so one data row means at
				// least three entries. The header must also show the answered measurer, proving
				// the info answer has arrived.
				return list.getAdapter().getCount() >= rows + 2 && lines(list.getAdapter().getView(0, null, list)).contains("孙工");
			}
		});
		return list;
	}

	private static String row(ListView list, int position) {
		return lines(list.getAdapter().getView(position, null, list));
	}

	@Test
	public void browsesAndEditsAProjectsCompanyMeasurement() throws Exception {
		answerMeasurement(true);
		answer("getAllUnitComponentList", "[{\"buildingName\":\"1#楼\"},{\"buildingName\":\"2#楼\"}]");
		answer("updateActualMeasureXNormal", "{\"success\":true}");
		answer("updateMeasureDataForArea", "{\"measurePercent\":\"90\",\"measureScore\":\"9\"}");
		answer("updateSenseDataForAreaNormal", "{\"success\":true}");
		answer("setMeasurePic", "{\"success\":true}");
		ActivityController<ShowCompanyMeasureActivity> back = openMeasurements();
		ShowCompanyMeasureActivity measurements = back.get();
		waitForRows(measurements.getListView(), 1);
		// Numbers are shown with two decimals: 85 as 85.00, and the rate 0.9 as 0.90.
		assertEquals("项目名称：中天大厦\n实测类别：第二季度实测\n实测得分：85.00\n观感得分：90.00\n综合得分：87.00\n混凝土得分率：0.90\n砌体得分率：0.80\n抹灰得分率：0.70\n",
				rows(measurements.getListView()));
		assertTrue(sent("getAreaMeasure"), sent("getAreaMeasure").contains("\tprojectId=P1\t"));

		CompanyMeasureDetailActivity detail = openDetail(measurements);
		assertTrue(sent("checkPermission"), sent("checkPermission").contains("\tprojectId=P1\t"));
		ListView concrete = tab(detail, 0, 1);
		assertEquals("项目名称：中天大厦\n楼号：1#楼\n楼层：5层\n木工班：木工一班\n混凝土班：砼二班\n实测人员：孙工\n陪同人员：李工\n实测日期：2024-05-03\n实测项目\n", row(concrete, 0));
		// The answered measurePercent 80 shows as 80.00, and missItem false as 否.
		assertEquals("1、\n检查内容：截面尺寸\n权重系数：0.2\n检查标准：±5mm\n实测点数：10\n合格点数：8\n合  格  率：80.00\n是否缺项：否\n", row(concrete, 1));
		// The info and item requests for the first tab both carry the measurement id M1, under
		// parentId and pid, each with measureType=1.
		assertTrue(requests(), requests().contains("\tparentId=M1\tmeasureType=1")
				&& requests().contains("\tpid=M1\tmeasureType=1"));
		// coming back to the measurement list does not repeat its row
		back.pause().stop().restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, count(measurements.getListView()));

		// the header: two buildings picked, another measurer
		concrete.getAdapter().getView(0, null, concrete).performClick();
		// Tapping the header starts the info editor for a result. Its intent carries the current
		// header values, as the prefilled measurer field shows.
		IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
		UpdateCompanyMeasureInfoActivity info = Robolectric.buildActivity(UpdateCompanyMeasureInfoActivity.class, started.intent).setup().get();
		assertEquals("孙工", ((EditText) info.findViewById(R.id.measureMan)).getText().toString());
		tapForDialog(info.findViewById(R.id.buildingName));
		// The building dialog takes several choices. The first and second are picked, then
		// confirmed, and they go out joined by a comma.
		pick(0);
		pick(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) info.findViewById(R.id.measureMan)).setText("周工");
		info.saveData(null);
		waitForFinish(info);
		// The save sends the edited fields together with the unchanged ones, such as the project
		// name and the accompanying person.
		String sent = sent("updateActualMeasureXNormal");
		assertTrue(sent, sent.contains("\tid=I1\t") && sent.contains("\tmeasureType=1\t") && sent.contains("\tbuildingName=1#楼,2#楼\t")
				&& sent.contains("\tmeasureMan=周工\t") && sent.contains("\tprojectName=中天大厦\t") && sent.contains("\taccompanied=李工\t"));
		assertTrue(sent("getAllUnitComponentList"), sent("getAllUnitComponentList").contains("\tprojectId=P1\t"));
		// Feeding the editor's result back is what updates the header. Reopening the editor then
		// shows the new measurer carried in the next intent.
		shadowOf(detail).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(info).getResultIntent());
		assertTrue(row(concrete, 0), row(concrete, 0).contains("楼号：1#楼,2#楼\n") && row(concrete, 0).contains("实测人员：周工\n"));
		concrete.getAdapter().getView(0, null, concrete).performClick();
		Intent again = shadowOf(detail).getNextStartedActivityForResult().intent;
		info = Robolectric.buildActivity(UpdateCompanyMeasureInfoActivity.class, again).setup().get();
		assertEquals("周工", ((EditText) info.findViewById(R.id.measureMan)).getText().toString());

		// an item: the points, and the rate the server computes
		concrete.performItemClick(null, 1, 1);
		started = shadowOf(detail).getNextStartedActivityForResult();
		UpdateCompanyMeasureActivity item = Robolectric.buildActivity(UpdateCompanyMeasureActivity.class, started.intent).setup().get();
		((EditText) item.findViewById(R.id.qualifiedPoint)).setText("9");
		item.saveData(null);
		waitForFinish(item);
		sent = sent("updateMeasureDataForArea");
		// Only qualifiedPoint was changed; measurePoint 10 is sent as it stood.
		assertTrue(sent, sent.contains("\tid=D1\t") && sent.contains("\tmeasureType=1\t") && sent.contains("\tmeasurePoint=10\t")
				&& sent.contains("\tqualifiedPoint=9\t") && sent.contains("\tmissItem=false\t"));
		shadowOf(detail).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(item).getResultIntent());
		// The new rate 90.00 is the answered measurePercent 90, which matches 9 of 10 points.
		assertTrue(row(concrete, 1), row(concrete, 1).contains("合格点数：9\n合  格  率：90.00\n"));

		// a photo of the tab, uploaded for its header's id
		concrete.getAdapter().getView(2, null, concrete).findViewById(R.id.takePhoto).performClick();
		pick(0);
		answerCamera(detail);
		started = shadowOf(detail).getNextStartedActivityForResult();
		PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, started.intent).setup().get();
		preview.findViewById(R.id.submit).performClick();
		waitForFinish(preview);
		waitForRequest("setMeasurePic");
		sent = sent("setMeasurePic");
		// The upload is keyed to the header id I1, not the measurement id M1, and carries the
		// picture as an attachment.
		assertTrue(sent, sent.startsWith("/padPm2X.do\t") && sent.contains("\tparentId=I1\t") && sent.contains("\tmeasureType=1\t")
				&& sent.contains("\tattachment=@uploads/android.png\t"));

		// a sense score, on the fourth tab
		ListView sense = tab(detail, 3, 5);
		// The answered item of senseType 1 falls under the concrete heading at position 1, with
		// the item itself at position 2.
		assertEquals("混凝土工程（40分）\n", row(sense, 1));
		assertEquals("检查内容：蜂窝麻面\n检查标准：无蜂窝\n得分：30\n是否缺项：否\n", row(sense, 2));
		assertTrue(sent("getSenseData"), sent("getSenseData").contains("\tpid=M1\t"));
		sense.performItemClick(null, 2, 2);
		started = shadowOf(detail).getNextStartedActivityForResult();
		UpdateCompanySenseActivity score = Robolectric.buildActivity(UpdateCompanySenseActivity.class, started.intent).setup().get();
		((EditText) score.findViewById(R.id.value)).setText("28");
		score.saveData(null);
		waitForFinish(score);
		sent = sent("updateSenseDataForAreaNormal");
		// Sense items are saved with the tab's measureType, 4 for the fourth page, and with the
		// entered score as value.
		assertTrue(sent, sent.contains("\tid=S1\t") && sent.contains("\tmeasureType=4\t") && sent.contains("\tvalue=28\t"));
		shadowOf(detail).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(score).getResultIntent());
		assertTrue(row(sense, 2), row(sense, 2).contains("得分：28\n"));
	}

	@Test
	public void withoutThePermissionNothingCanBeEdited() throws Exception {
		answerMeasurement(false);
		CompanyMeasureDetailActivity detail = openDetail(openMeasurements().get());
		ListView concrete = tab(detail, 0, 1);
		View header = concrete.getAdapter().getView(0, null, concrete);
		// Without perUpdate, the edit icons of the header and item rows and the footer's photo
		// button are hidden.
		assertEquals(View.GONE, header.findViewById(R.id.imageView).getVisibility());
		assertEquals(View.GONE, concrete.getAdapter().getView(1, null, concrete).findViewById(R.id.imageView).getVisibility());
		assertEquals(View.GONE, concrete.getAdapter().getView(2, null, concrete).findViewById(R.id.takePhoto).getVisibility());
		// Earlier starts are cleared, so the final null check sees only what the three clicks
		// below might start.
		shadowOf(detail).clearNextStartedActivities();
		header.performClick();
		concrete.performItemClick(null, 1, 1);
		ListView sense = tab(detail, 3, 5);
		sense.performItemClick(null, 2, 2);
		assertNull(shadowOf(detail).getNextStartedActivityForResult());
	}

	@Test
	public void anItemIsSavedOnlyWhenComplete_andAMissingItemShowsNoFigures() throws Exception {
		answerMeasurement(true);
		CompanyMeasureDetailActivity detail = openDetail(openMeasurements().get());
		ListView concrete = tab(detail, 0, 1);
		concrete.performItemClick(null, 1, 1);
		IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
		UpdateCompanyMeasureActivity item = Robolectric.buildActivity(UpdateCompanyMeasureActivity.class, started.intent).setup().get();
		((EditText) item.findViewById(R.id.qualifiedPoint)).setText("");
		item.saveData(null);
		assertTrue(alertText(), alertText().contains("请填写完整数据"));
		assertEquals("", sent("updateMeasureDataForArea"));
		// the server refuses the save (no answer)
		((EditText) item.findViewById(R.id.qualifiedPoint)).setText("9");
		// No answer is registered for this method here, so the request goes out but the save
		// fails. An alert reports it, and the editor stays open.
		item.saveData(null);
		waitForRequest("updateMeasureDataForArea");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return alertText().contains("保存失败");
			}
		});
		assertTrue(!item.isFinishing());

		// Marking the item missing switches the save to another method, which sends status=1 and
		// no point fields. The answer's empty rate and score are then drawn as --.
		answer("updateMeasureMissItemForArea", "{\"measurePercent\":\"\",\"measureScore\":\"\"}");
		((Switch) item.findViewById(R.id.status)).setChecked(true);
		item.saveData(null);
		waitForFinish(item);
		String sent = sent("updateMeasureMissItemForArea");
		assertTrue(sent, sent.contains("\tstatus=1\t") && sent.contains("\tid=D1\t") && sent.contains("\tmeasureType=1\t") && !sent.contains("Point"));
		shadowOf(detail).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(item).getResultIntent());
		assertTrue(row(concrete, 1), row(concrete, 1).contains("实测点数：--\n合格点数：--\n合  格  率：--\n是否缺项：是\n"));
	}

	/** The text of the dialog shown last. */
	private static String alertText() {
		// Idling first lets a dialog posted by a save appear before it is read; with no dialog,
		// the text is empty.
		shadowOf(Looper.getMainLooper()).idle();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null ? "" : lines(dialog.getWindow().getDecorView());
	}

	/**
	 * Waits until the screen finishes itself, which the editors and the preview do after a
	 * successful save.
	 */
	private void waitForFinish(final Activity activity) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}
}
