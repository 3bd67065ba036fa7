/*
 * Exercises the equipment module from the project list to the equipment detail and its audit,
 * pre-use check, problem, rectification and maintenance screens. All of it runs against canned
 * replies and is checked through row text, request fields and activity results. openDetail is the
 * shared entry for most tests: it loads DETAIL for equipment m1 and waits until the maintenance
 * count "4次" is drawn, which marks the reply as applied. Screens started for a result are opened
 * by hand from the recorded intent, and their results are fed back with receiveResult so the
 * caller's reload can be checked. The last test drives a denied permission and failed uploads.
 */
package com.zt.pm2modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.zt.R;
import com.zt.pm2.equipment.AddMaintenanceActivity;
import com.zt.pm2.equipment.AddProblemActivity;
import com.zt.pm2.equipment.CheckBeforeUsedActivity;
import com.zt.pm2.equipment.EquipmentActivity;
import com.zt.pm2.equipment.EquipmentDetailActivity;
import com.zt.pm2.equipment.InstallActivity;
import com.zt.pm2.equipment.MaintenanceActivity;
import com.zt.pm2.equipment.ManagerExplanActivity;
import com.zt.pm2.equipment.ProblemActivity;
import com.zt.pm2.equipment.ProjectActivity;
import com.zt.pm2.equipment.RectifiActivity;
import com.zt.pm2.equipment.UsedRegistActivity;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EquipmentTest extends Pm2TestCase {

	/**
	 * installLag 1 is shown as "滞后" after the install conclusion, while problemCount 2 and
	 * maintenanceNum 4 feed the subtitle counters.
	 */
	private static final String DETAIL = "{\"id\":\"m1\",\"projectId\":\"p1\",\"installAuditDate\":\"2017-05-01\",\"installAuditMan\":\"钱工\","
			+ "\"installAuditResult\":\"合格\",\"installLag\":1,\"checkBeforeUsedResult\":\"通过\",\"problemCount\":2,"
			+ "\"usedRegistAuditMan\":\"孙工\",\"maintenanceNum\":4,\"dismantleAuditDate\":\"\"}";

	private EquipmentDetailActivity openDetail() throws Exception {
		answer("getEquipmentDetail", DETAIL);
		final EquipmentDetailActivity detail = open(EquipmentDetailActivity.class, intent(EquipmentDetailActivity.class).putExtra("id", "m1"));
		// Waiting on the last subtitle rather than for a fixed time lets the later text checks
		// read loaded values.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(detail, R.id.subTitle4).equals("4次");
			}
		});
		return detail;
	}

	@Test
	public void equipmentOfAProjectAndItsExplanation() throws Exception {
		answer("getEquipmentSum", "[{\"id\":\"q1\",\"projectName\":\"四号楼\",\"planExplanationDate\":\"2017-04-01\","
				+ "\"equipExplanationDate\":\"2017-04-03\",\"equipExplanationMan\":\"周工\"}]");
		answer("getEquipments", "[{\"id\":\"m1\",\"num\":\"T-01\",\"type\":\"塔吊\"},{\"id\":\"m2\",\"num\":\"S-02\",\"type\":\"施工电梯\"}]");
		answer("getEquipmentExplan", "{\"construction\":\"是\",\"feature\":\"独立基础\",\"environment\":\"无高压线\",\"explanationMan\":\"周工\"}");
		ProjectActivity projects = open(ProjectActivity.class, intent(ProjectActivity.class).putExtra("title", "设备管理"));
		waitForRows(projects.getListView(), 1);
		assertEquals("设备管理", projects.getTitle());
		clickRow(projects.getListView(), 0);

		EquipmentActivity equipment = openNext(projects, EquipmentActivity.class);
		// planExplanationDate fills the plan line alone, while the manager line adds the
		// explanation person after its date.
		assertEquals("交底日期:2017-04-01", text(equipment, R.id.planExplan));
		assertEquals("交底日期:2017-04-03\n交底人:周工", text(equipment, R.id.managerExplan));
		ListView list = (ListView) equipment.findViewById(R.id.equipments);
		waitForRows(list, 2);
		// Rows are numbered from 1 and show the site number, then the type after '|'.
		assertEquals("1、现场编号:T-01|塔吊", row(list, 0));
		assertTrue(requests("getEquipments").get(0).contains("\tparentId=q1\t"));

		equipment.findViewById(R.id.managerExplanBtn).performClick();
		final ManagerExplanActivity explan = openNext(equipment, ManagerExplanActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(explan, R.id.text).contains("设备基础特征:独立基础\n设备周围环境:无高压线");
			}
		});
		String sent = requests("getEquipmentExplan").get(0);
		// The manager explanation is fetched for project q1 with type 0.
		assertTrue(sent.contains("\tparentId=q1\t") && sent.contains("\ttype=0\t"));

		clickRow(list, 1);
		// A row click passes the clicked equipment's id to the next screen, here m2 for position
		// 1.
		assertEquals("m2", shadowOf(equipment).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void detailOpensItsAudits() throws Exception {
		// A result given as the string "1" and one given as the number 0 are both read: the first
		// checks result1 and the second result2.
		answer("getInstallAudit", "[{\"content\":\"基础验收\",\"result\":\"1\"},{\"content\":\"附着装置\",\"result\":0}]");
		answer("getUsedRegistAudit", "[{\"content\":\"登记证\",\"result\":\"1\"}]");
		EquipmentDetailActivity detail = openDetail();
		assertEquals("审核日:2017-05-01\n审核人:钱工\n审核结论:合格\n滞后", text(detail, R.id.subTitle1));
		assertTrue(text(detail, R.id.subTitle2).contains("验收结论:通过\n问题总数:2"));
		assertTrue(requests("getEquipmentDetail").get(0).contains("\tid=m1\t"));

		detail.findViewById(R.id.install).performClick();
		InstallActivity install = openNext(detail, InstallActivity.class);
		// The install screen repeats the audit summary but labels the first line "审核日期".
		assertEquals("审核日期:2017-05-01\n审核人:钱工\n审核结论:合格\n滞后", text(install, R.id.textView));
		ListView audits = (ListView) install.findViewById(R.id.listView);
		waitForRows(audits, 2);
		View first = audits.getAdapter().getView(0, null, audits);
		View second = audits.getAdapter().getView(1, null, audits);
		assertTrue(((RadioButton) first.findViewById(R.id.result1)).isChecked());
		assertTrue(((RadioButton) second.findViewById(R.id.result2)).isChecked());
		assertTrue(requests("getInstallAudit").get(0).contains("\tparentId=m1\t"));

		detail.findViewById(R.id.usedRegist).performClick();
		UsedRegistActivity regist = openNext(detail, UsedRegistActivity.class);
		assertTrue(text(regist, R.id.textView).contains("审核人:孙工"));
		ListView registAudits = (ListView) regist.findViewById(R.id.listView);
		waitForRows(registAudits, 1);
		// Registration audit rows are numbered from 1 as well.
		assertTrue(row(registAudits, 0).startsWith("1、登记证"));
	}

	@Test
	public void preUseAcceptanceLogsAProblemAndReviewsIt() throws Exception {
		answer("getEquipProblems", "[{\"id\":\"r1\",\"descBefore\":\"螺栓松动\",\"status\":0}]");
		answer("getUsedBeforeAdudit", "[{\"content\":\"限位装置\",\"result\":\"1\",\"groupName\":\"安全装置\"}]");
		answer("checkPermission", "{\"canDo\":true}");
		answer("setEquipProblem", "{\"success\":true}");
		EquipmentDetailActivity detail = openDetail();
		detail.findViewById(R.id.checkBeforeUsed).performClick();
		IntentForResult toCheck = shadowOf(detail).getNextStartedActivityForResult();
		CheckBeforeUsedActivity check = open(CheckBeforeUsedActivity.class, toCheck.intent);
		ListView problems = (ListView) check.findViewById(R.id.listView);
		waitForRows(problems, 1);
		// Status 0 is shown as awaiting rectification.
		assertEquals("1、螺栓松动|状态:待整改", row(problems, 0));
		ListView grouped = (ListView) check.findViewById(R.id.listView2);
		// One item in one group yields two rows, the first being the group name.
		waitForRows(grouped, 2);
		assertEquals("安全装置", row(grouped, 0));

		check.findViewById(R.id.newProblem).performClick();
		// The new-problem button first sends the pm2EquipmentCheckBefore permission check and only
		// then starts the add screen, so the start has to be awaited.
		IntentForResult toAdd = waitForStartForResult(check);
		assertTrue(requests("checkPermission").get(0).contains("\tpermission=pm2EquipmentCheckBefore\t"));
		final AddProblemActivity add = open(AddProblemActivity.class, toAdd.intent);
		// Submitting with nothing set is refused first for the missing photo. Once a photo is
		// picked, it is refused for the missing description, so validation stops at the first
		// empty field.
		add.findViewById(R.id.submit).performClick();
		assertEquals("照片不能为空!", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.takePhoto).performClick();
		chooseInDialog(1);
		pickFromGallery(add, photo());
		add.findViewById(R.id.submit).performClick();
		assertEquals("描述不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.desc)).setText("钢丝绳断股");
		add.findViewById(R.id.submit).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return add.isFinishing();
			}
		});
		String sent = requests("setEquipProblem").get(0);
		// The problem is saved under parent m1 with the typed description, and the picked file is
		// sent as its attachment.
		assertTrue(sent, sent.contains("\tparentId=m1\t") && sent.contains("\tdescBefore=钢丝绳断股\t") && sent.contains("\tattachment=@uploads/android.png\t"));
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// Passing the add screen's result back makes the check screen reload its problem list,
		// shown by the second getEquipProblems request.
		shadowOf(check).receiveResult(toAdd.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		waitForRequests("getEquipProblems", 2);
		check.finish();
		// Finishing the check screen after a change leaves RESULT_OK for the detail screen.
		assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
	}

	@Test
	public void problemIsRectifiedAndReviewed() throws Exception {
		// Both flags are true and nothing after rectification is filled in, so the rectify button
		// should appear while the after-photo stays hidden.
		answer("getEquipProblem", "{\"canRectifi\":true,\"canReview\":true,\"equipmentProblem\":{\"id\":\"r1\","
				+ "\"photoBefore\":\"/a/1.png\",\"descBefore\":\"螺栓松动\",\"photoAfter\":\"\",\"descAfter\":\"\",\"reviewStatus\":\"\"}}");
		answer("setEquipProblemRectifi", "{\"success\":true}");
		answer("setEquipProblemReView", "{\"success\":true}");
		final ProblemActivity problem = open(ProblemActivity.class, intent(ProblemActivity.class).putExtra("id", "r1").putExtra("projectId", "p1"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The rectify button turning visible marks that the reply has been applied.
				return problem.findViewById(R.id.rectify).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("螺栓松动", text(problem, R.id.descBefore));
		assertEquals(View.GONE, problem.findViewById(R.id.photoAfter).getVisibility());

		problem.findViewById(R.id.rectify).performClick();
		IntentForResult toRectify = shadowOf(problem).getNextStartedActivityForResult();
		final RectifiActivity rectify = open(RectifiActivity.class, toRectify.intent);
		File photo = photo();
		rectify.findViewById(R.id.takePhoto).performClick();
		chooseInDialog(1);
		pickFromGallery(rectify, photo);
		((EditText) rectify.findViewById(R.id.desc)).setText("已更换螺栓");
		rectify.findViewById(R.id.submit).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rectify.isFinishing();
			}
		});
		String sent = requests("setEquipProblemRectifi").get(0);
		assertTrue(sent, sent.contains("\tid=r1\t") && sent.contains("\tdescAfter=已更换螺栓\t") && sent.contains("\tattachment=@uploads/android.png\t"));
		// The rectify screen's result intent updates the problem screen in place: the new
		// description shows, the after-photo appears and the rectify button hides.
		shadowOf(problem).receiveResult(toRectify.intent, Activity.RESULT_OK, shadowOf(rectify).getResultIntent());
		assertEquals("已更换螺栓", text(problem, R.id.descAfter));
		assertEquals(View.VISIBLE, problem.findViewById(R.id.photoAfter).getVisibility());
		assertEquals(View.GONE, problem.findViewById(R.id.rectify).getVisibility());

		problem.findViewById(R.id.review).performClick();
		// Choice 0 of the review dialog is the pass verdict. It is sent as reviewStatus 2 and
		// shown as "合格", after which the review button hides.
		chooseInDialog(0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(problem, R.id.reviewStatus).equals("合格");
			}
		});
		sent = requests("setEquipProblemReView").get(0);
		assertTrue(sent.contains("\tid=r1\t") && sent.contains("\treviewStatus=2\t"));
		assertEquals(View.GONE, problem.findViewById(R.id.review).getVisibility());
	}

	@Test
	public void maintenanceIsLoggedWithTwoPhotos() throws Exception {
		answer("getEquipmentMaintenance", "[{\"maintainMan\":\"吴工\",\"supervisorMan\":\"郑工\",\"maintainDate\":\"2017-06-01\",\"cycle\":\"月\",\"fault\":\"无\"}]");
		answer("checkPermission", "{\"canDo\":true}");
		answer("setMaintenance", "{\"success\":true}");
		EquipmentDetailActivity detail = openDetail();
		detail.findViewById(R.id.maintenance).performClick();
		IntentForResult toMaintenance = shadowOf(detail).getNextStartedActivityForResult();
		MaintenanceActivity maintenance = open(MaintenanceActivity.class, toMaintenance.intent);
		waitForRows(maintenance.getListView(), 1);
		// A maintenance row puts maintainer and supervisor on the first line, date and cycle on
		// the second, and the fault on the third, with each pair joined by three spaces.
		assertEquals("保养人:吴工   监督人:郑工\n日期:2017-06-01   周期:月\n故障:无", row(maintenance.getListView(), 0));
		assertTrue(requests("getEquipmentMaintenance").get(0).contains("\tparentId=m1\t"));

		shadowOf(maintenance).clickMenuItem(R.id.menu_new);
		IntentForResult toAdd = waitForStartForResult(maintenance);
		String asked = requests("checkPermission").get(0);
		// The permission check for a new record carries both the pm2EquipmentMaintenance key and
		// project p1, taken from the detail reply.
		assertTrue(asked.contains("\tpermission=pm2EquipmentMaintenance\t") && asked.contains("\tprojectId=p1\t"));
		final AddMaintenanceActivity add = open(AddMaintenanceActivity.class, toAdd.intent);
		add.findViewById(R.id.takePhoto1).performClick();
		chooseInDialog(1);
		pickFromGallery(add, photo());
		add.findViewById(R.id.submit).performClick();
		// With only the first photo picked the submit is refused, because both photos are needed.
		assertEquals("照片不能为空!", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.takePhoto2).performClick();
		chooseInDialog(1);
		pickFromGallery(add, photo());
		add.findViewById(R.id.submit).performClick();
		waitForToast("上传成功");
		assertTrue(add.isFinishing());
		String sent = requests("setMaintenance").get(0);
		// The two photos go up as attachment and attachment1 on the same request.
		assertTrue(sent, sent.contains("\tparentId=m1\t") && sent.contains("\tattachment=@uploads/android.png\t")
				&& sent.contains("\tattachment1=@uploads/android.png\t"));
		// Returning RESULT_OK to the maintenance screen reloads its list.
		shadowOf(maintenance).receiveResult(toAdd.intent, Activity.RESULT_OK, null);
		waitForRequests("getEquipmentMaintenance", 2);
		// back on the detail screen, its maintenance count is loaded again
		maintenance.finish();
		// The result code handed to the detail screen is whatever the finished maintenance screen
		// set, rather than a fixed RESULT_OK.
		shadowOf(detail).receiveResult(toMaintenance.intent, shadowOf(maintenance).getResultCode(), null);
		waitForRequests("getEquipmentDetail", 2);
	}

	@Test
	public void refusedOrFailedWritesSayWhy() throws Exception {
		answer("checkPermission", "{\"canDo\":false}");
		// Opened directly with parentId and projectId extras, bypassing the detail screen.
		MaintenanceActivity maintenance = open(MaintenanceActivity.class, intent(MaintenanceActivity.class).putExtra("parentId", "m1").putExtra("projectId", "p1"));
		shadowOf(maintenance).clickMenuItem(R.id.menu_new);
		waitForToast("您没有权限");
		assertNull(shadowOf(maintenance).getNextStartedActivityForResult());

		// No setMaintenance reply is registered in this test.
		AddMaintenanceActivity add = open(AddMaintenanceActivity.class, intent(AddMaintenanceActivity.class).putExtra("parentId", "m1"));
		for (int id : new int[] { R.id.takePhoto1, R.id.takePhoto2 }) {
			add.findViewById(id).performClick();
			chooseInDialog(1);
			pickFromGallery(add, photo());
		}
		// the server answers with an HTTP error, then does not answer at all
		add.findViewById(R.id.submit).performClick();
		waitForToast("上传失败");
		// The toast record is cleared so the second wait cannot pass on the first failure's toast.
		ShadowToast.reset();
		// Stopping the server makes the second submit fail on the connection rather than on an
		// answer.
		server.stop();
		add.findViewById(R.id.submit).performClick();
		waitForToast("上传失败");
		// After both failures the add screen stays open, so the entered photos remain for another
		// try.
		assertTrue(!add.isFinishing());
	}
}
