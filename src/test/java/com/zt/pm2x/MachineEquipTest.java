/*
 * Tests the equipment screens. The first test walks from an organisation's projects to a project's
 * equipment, then to one machine's details and its maintenance records. The second adds a
 * maintenance record, which requires two photos. The third checks that, after a recreate, a
 * returned add result reloads the record type the add screen was opened for. Each screen is built
 * from the intent the previous one started, and server replies come from answer. Polling waits
 * cover the asynchronous loads and the permission checks.
 */
package com.zt.pm2x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zt.R;
import com.zt.pm2x.machineequip.AddMaintenanceActivity;
import com.zt.pm2x.machineequip.MachineEquipDetailActivity;
import com.zt.pm2x.machineequip.MachineEquipListActivity;
import com.zt.pm2x.machineequip.MaintenanceActivity;
import com.zt.pm2x.machineequip.ProjectActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MachineEquipTest extends Pm2xTestCase {

	@Test
	public void looksUpAProjectsEquipmentAndItsRecords() throws Exception {
		answer("getProjectByPermission", "[{\"id\":\"P1\",\"projectName\":\"中天大厦\",\"orgName\":\"一公司\"}]");
		answer("getMahineEquipList", "[{\"id\":\"M1\",\"equipNo\":\"TC-01\",\"type\":\"塔式起重机\"}]");
		// The detail fields that are spread over subTitle1, subTitle3 and subTitle4.
		answer("getMachineEquipById", "{\"id\":\"M1\",\"projectId\":\"P1\",\"type\":\"塔式起重机\",\"equipNo\":\"TC-01\",\"manufactureUnit\":\"中联\",\"modelNo\":\"QTZ80\","
				+ "\"driver1\":\"张师傅\",\"latestMonthRecordDate\":\"2024-04-30\",\"dismantleUnitL\":\"拆装公司\"}");
		// One maintenance record, used to check the row format in the record list.
		answer("getEquipmentMaintenance", "[{\"maintainMan\":\"刘工\",\"supervisorMan\":\"陈工\",\"maintainDate\":\"2024-05-02\",\"cycle\":\"每月\",\"fault\":\"限位失灵\"}]");
		// as PM2OrgFragmentOther's 设备管理 tile opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProjectActivity.class);
		intent.putExtra("orgId", "ORG1");
		intent.putExtra("orgName", "一公司");
		ProjectActivity projects = Robolectric.buildActivity(ProjectActivity.class, intent).setup().get();
		waitForRows(projects.getListView(), 1);
		assertTrue(rows(projects.getListView()), rows(projects.getListView()).contains("中天大厦"));
		// The organisation from the intent goes into the project request.
		assertTrue(sent("getProjectByPermission"), sent("getProjectByPermission").contains("\torgId=ORG1\t"));

		shadowOf(projects.getListView()).performItemClick(0);
		// Clicking the project row starts the equipment list, which requests the equipment by
		// projectId P1.
		MachineEquipListActivity list = Robolectric.buildActivity(MachineEquipListActivity.class, shadowOf(projects).getNextStartedActivity()).setup().get();
		waitForRows(list.getListView(), 1);
		// Equipment rows are numbered "1." and show the type, then the on-site number.
		assertEquals("1.\n塔式起重机\n现场编号:TC-01\n", rows(list.getListView()));
		assertTrue(sent("getMahineEquipList"), sent("getMahineEquipList").contains("\tprojectId=P1\t"));

		shadowOf(list.getListView()).performItemClick(0);
		final MachineEquipDetailActivity detail = Robolectric.buildActivity(MachineEquipDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		// subTitle4 is filled last, so a non-empty value there means the detail reply has been
		// applied.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) detail.findViewById(R.id.subTitle4)).getText().length() > 0;
			}
		});
		String shown = ((TextView) detail.findViewById(R.id.subTitle1)).getText().toString();
		// subTitle1 joins the type, number, manufacturer and model with newlines, each line behind
		// its own label.
		assertTrue(shown, shown.startsWith("起重设备类别：塔式起重机\n设备现场编号：TC-01\n设备制造单位：中联\n设备规格型号：QTZ80\n"));
		assertTrue(lines(detail.findViewById(R.id.subTitle3)).startsWith("司机姓名：张师傅"));
		assertEquals("2024-04-30", ((TextView) detail.findViewById(R.id.subTitle4)).getText().toString());

		detail.findViewById(R.id.maintenance).performClick();
		// The maintenance button starts for a result, passing the machine id as parentId.
		Intent records = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals("M1", records.getStringExtra("parentId"));
		MaintenanceActivity maintenance = Robolectric.buildActivity(MaintenanceActivity.class, records).setup().get();
		// The maintenance screen holds its records in fragments, and the first one is a
		// ListFragment for type 0.
		final ListFragment upkeep = (ListFragment) maintenance.getSupportFragmentManager().getFragments().get(0);
		waitForRows(upkeep.getListView(), 1);
		assertTrue(rows(upkeep.getListView()), rows(upkeep.getListView()).contains("保养人:刘工   监督人:陈工\n日期:2024-05-02\n周期:每月"));
		// Either the whole logged field sequence or just the tab-wrapped parentId is accepted.
		assertTrue(requests(), requests().contains("getEquipmentMaintenance\tmethod=getEquipmentMaintenance\ttype=0\tparentId=M1")
				|| sent("getEquipmentMaintenance").contains("\tparentId=M1\t"));
	}

	@Test
	public void addsAMaintenanceRecordWithTwoPhotos() throws Exception {
		answer("getEquipmentMaintenance", "[]");
		// canDo "true" lets the add screen open.
		answer("checkPermission", "{\"canDo\":\"true\"}");
		answer("setMaintenance", "{\"success\":true}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaintenanceActivity.class);
		intent.putExtra("parentId", "M1");
		intent.putExtra("projectId", "P1");
		final MaintenanceActivity maintenance = Robolectric.buildActivity(MaintenanceActivity.class, intent).setup().get();
		// The add screen starts only after checkPermission answers, so the test polls for the
		// queued intent.
		shadowOf(maintenance).clickMenuItem(R.id.menu_weibao);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(maintenance).peekNextStartedActivityForResult() != null;
			}
		});
		// The permission is checked as machineEquipAdd for the project from the intent.
		assertTrue(sent("checkPermission"), sent("checkPermission").contains("\tpermission=machineEquipAdd\t") && sent("checkPermission").contains("\tprojectId=P1\t"));
		Intent addIntent = shadowOf(maintenance).getNextStartedActivityForResult().intent;
		final AddMaintenanceActivity add = Robolectric.buildActivity(AddMaintenanceActivity.class, addIntent).setup().get();
		assertEquals("维保记录添加", add.getTitle().toString());
		add.findViewById(R.id.takePhoto1).performClick();
		// pick chooses the first entry of the dialog the photo button opened, and answerCamera
		// then hands the add screen a picture.
		pick(0);
		answerCamera(add);
		add.findViewById(R.id.submit).performClick();
		// With only the first photo, submitting is refused with a toast and nothing is sent.
		assertEquals("照片不能为空!", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.takePhoto2).performClick();
		pick(0);
		answerCamera(add);
		((EditText) add.findViewById(R.id.maintainMan)).setText("刘工");
		add.findViewById(R.id.cycle).performClick();
		// The second cycle option is the one that is later sent as cycle=每月.
		pick(1);
		add.findViewById(R.id.submit).performClick();
		// A successful upload finishes the add screen, so finishing marks the end of the request.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return add.isFinishing();
			}
		});
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		String sent = sent("setMaintenance");
		assertTrue(sent, sent.contains("\tparentId=M1\t") && sent.contains("\ttype=0\t") && sent.contains("\tmaintainMan=刘工\t") && sent.contains("\tcycle=每月\t"));
		// Both photos are sent as files under uploads/, as attachment and attachment1.
		assertTrue(sent, sent.contains("\tattachment=@uploads/") && sent.contains("\tattachment1=@uploads/"));
	}

	@Test
	public void aFaultRecordAddedAfterTheScreenIsRecreatedReloadsItsTab() throws Exception {
		answer("getEquipmentMaintenance", "[]");
		answer("checkPermission", "{\"canDo\":\"true\"}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaintenanceActivity.class);
		intent.putExtra("parentId", "M1");
		intent.putExtra("projectId", "P1");
		// turned, as the system recreates it
		final MaintenanceActivity maintenance = Robolectric.buildActivity(MaintenanceActivity.class, intent).setup().recreate().get();
		shadowOf(maintenance).clickMenuItem(R.id.menu_guzhang);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(maintenance).peekNextStartedActivityForResult() != null;
			}
		});
		Intent add = shadowOf(maintenance).getNextStartedActivityForResult().intent;
		// The fault menu opens the add screen with type 1, while maintenance uses type 0.
		assertEquals(1, add.getIntExtra("type", 0));
		// Clears the log, so the next check sees only the reload that the result triggers.
		new java.io.File(data, "requests.log").delete();
		shadowOf(maintenance).receiveResult(add, Activity.RESULT_OK, new Intent());
		waitForRequest("getEquipmentMaintenance");
		// The RESULT_OK reply reloads the type-1 records.
		assertTrue(sent("getEquipmentMaintenance"), sent("getEquipmentMaintenance").contains("\ttype=1\t"));
	}
}
