/*
 * Walks the large-machine screens with canned replies. A project list leads to its machines, each
 * machine leads to a numbered detail list whose date rows can be reset through a date dialog, and
 * the crane's photo row leads to a photo list, a picture view and a photo form. machines() and
 * crane() carry the shared navigation so each test starts at a known screen, while
 * dismantlingNeedsTheFourPhotos opens the photo list directly with its own extras. Dates picked in
 * dialogs are checked as the text sent to the service.
 */
package com.zt.pmmodules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;

import com.zt.R;
import com.zt.pmstander.PMprojectCheckPictureActivity;
import com.zt.pmstander.machineequip.MachineDetailCrane;
import com.zt.pmstander.machineequip.MachineDetaillifter;
import com.zt.pmstander.machineequip.MachineList;
import com.zt.pmstander.machineequip.PhotoAdd;
import com.zt.pmstander.machineequip.PhotoList;
import com.zt.pmstander.machineequip.ProjectList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Large machines: the machines of a project, a tower crane's record and its photo records. */
@RunWith(RobolectricTestRunner.class)
public class MachineTest extends ScreenTestCase {

	/**
	 * Crane detail reply shared by the tests; the crane screen shows thirty rows for it.
	 * craneWithoutCheckLightOpens removes the checkLight entry together with its leading comma, so
	 * the JSON stays well formed.
	 */
	private static final String CRANE = "{\"id\":\"M1\",\"type\":\"塔式起重机\",\"equipNo\":\"T-01\",\"orgName\":\"示例组织一\",\"company\":\"一分公司\","
			+ "\"isBrand\":\"true\",\"projectName\":\"东湖花园\",\"projectMan\":\"王五\",\"produceDate\":\"2012-1-1\",\"registerExpireDate\":\"2018-1-1\","
			+ "\"driver1\":\"张司机\",\"driver2\":\"李司索\",\"towerCraneYearDate\":\"2016-1-1\",\"latestMonthRecordDate\":\"2016-4-1\","
			+ "\"photoa\":\"true\",\"photob\":\"false\",\"cando\":true,\"isDismantled\":false,\"installLight\":\"0\",\"driverLight1\":\"0\","
			+ "\"driverLight2\":\"0\",\"registerExpireDateLight\":\"0\",\"checkLight\":\"2\",\"produceLight\":\"0\"}";

	/** The machines of project P1, opened from the project list. */
	private MachineList machines() throws Exception {
		// All three replies are set up front, so the detail reply is already there when a machine
		// is opened later.
		answer("getPMProjectListForMachine", "[{\"id\":\"P1\",\"projectName\":\"东湖花园\",\"orgName\":\"示例组织一\",\"projectManager\":\"王五\",\"light\":2}]");
		answer("getMachineList", "[{\"id\":\"M1\",\"type\":\"塔式起重机\",\"equipNo\":\"T-01\",\"light\":\"1\"},"
				+ "{\"id\":\"M2\",\"type\":\"施工升降机\",\"equipNo\":\"S-02\",\"light\":\"0\"}]");
		answer("getMachineDetail", CRANE);
		ProjectList projects = open(ProjectList.class,
				new Intent(RuntimeEnvironment.getApplication(), ProjectList.class).putExtra("title", "大型机械"));
		waitForRows(projects.getListView(), 1);
		assertTrue(shown(projects).contains("东湖花园\n区域公司:示例组织一   项目经理:王五"));
		clickRow(projects.getListView(), 0);
		MachineList machines = follow(projects, MachineList.class);
		waitForRows(machines.getListView(), 2);
		assertEquals("东湖花园", machines.getTitle());
		assertTrue(shown(machines).contains("施工升降机           S-02"));
		assertSent("getMachineList", "projectId=P1", "machineType=");
		return machines;
	}

	private MachineDetailCrane crane() throws Exception {
		MachineList machines = machines();
		clickRow(machines.getListView(), 0);
		MachineDetailCrane crane = follow(machines, MachineDetailCrane.class);
		// Rows are numbered from 1 in the text, so item n sits at list position n-1.
		waitForRows(crane.getListView(), 30);
		return crane;
	}

	@Test
	public void craneRecordAndInspectionDate() throws Exception {
		MachineDetailCrane crane = crane();
		String text = shown(crane);
		assertTrue(text, text.contains("1.设备类型\n塔式起重机\n2.现场编号\nT-01\n"));
		assertTrue(text.contains("5.是否公司指定品牌\n是\n"));
		assertTrue(text.contains("26.塔机年检日期\n2016-1-1\n设置\n"));
		assertSent("getMachineDetail", "id=M1", "projectId=P1");

		ListView list = crane.getListView();
		// Item 26, the annual inspection date, is at position 25; its 设置 button opens a date
		// dialog.
		View row = list.getAdapter().getView(25, null, list);
		row.findViewById(R.id.btn).performClick();
		((DatePicker) shadowOf(dialog()).getView()).updateDate(2017, 2, 5);
		answer("setCheckDate", "{\"success\":true}");
		confirm();
		assertEquals("更新成功", toast());
		assertSent("setCheckDate", "id=M1", "towerCraneYearDate=2017-3-5");
	}

	@Test
	public void craneWithoutCheckLightOpens() throws Exception {
		MachineList machines = machines();
		// Without checkLight the crane screen must still open and show item 26.
		answer("getMachineDetail", CRANE.replace(",\"checkLight\":\"2\"", ""));
		clickRow(machines.getListView(), 0);
		MachineDetailCrane crane = follow(machines, MachineDetailCrane.class);
		waitForRows(crane.getListView(), 30);
		assertTrue(shown(crane).contains("26.塔机年检日期\n2016-1-1\n设置\n"));
	}

	@Test
	public void lifterRecordAndFallingProtectorDate() throws Exception {
		MachineList machines = machines();
		answer("getMachineDetail", "{\"id\":\"M2\",\"type\":\"施工升降机\",\"equipNo\":\"S-02\",\"cando\":true,\"isDismantled\":false,"
				+ "\"fallingProofCheckDate\":\"2016-2-1\",\"towerCraneYearDate\":\"2016-1-1\",\"produceLight1\":\"0\",\"checkLight1\":\"1\","
				+ "\"produceLight2\":\"0\",\"checkLight2\":\"0\",\"checkLight\":\"0\",\"installLight\":\"0\",\"driverLight1\":\"0\","
				+ "\"driverLight2\":\"0\",\"registerExpireDateLight\":\"0\"}");
		clickRow(machines.getListView(), 1);
		MachineDetaillifter lifter = follow(machines, MachineDetaillifter.class);
		ListView list = lifter.getListView();
		// The lifter list has 33 rows; item 27, the first fall arrester's inspection date, is at
		// position 26.
		waitForRows(list, 33);
		assertTrue(shown(lifter).contains("27.防坠器1年检日期\n2016-2-1\n设置\n28.防坠器2生产日期\n"));
		assertSent("getMachineDetail", "id=M2", "projectId=P1");
		list.getAdapter().getView(26, null, list).findViewById(R.id.btn).performClick();
		((DatePicker) shadowOf(dialog()).getView()).updateDate(2017, 1, 8);
		answer("setCheckDate", "{\"success\":true}");
		confirm();
		assertEquals("更新成功", toast());
		assertSent("setCheckDate", "id=M2", "fallingProofCheckDate=2017-2-8");
	}

	@Test
	public void photoRecordsAddAndView() throws Exception {
		MachineDetailCrane crane = crane();
		answer("getMachinePhotoList", "{\"cando\":true,\"list\":[{\"name\":\"安装过程照片\",\"photoType\":\"0\",\"id\":\"F1\"}]}");
		// Position 28 opens the installation photo list, which is requested with photoType 0.
		clickRow(crane.getListView(), 28);
		PhotoList photos = follow(crane, PhotoList.class);
		waitForRows(photos.getListView(), 1);
		assertEquals("安装过程影像资料", photos.getTitle());
		assertTrue(shown(photos).contains("安装过程照片"));
		assertSent("getMachinePhotoList", "id=M1", "photoType=0", "projectId=P1");

		answer("getMachinePhoto", "{\"success\":true,\"imgsrc\":\"QUJD\"}");
		clickRow(photos.getListView(), 0);
		// waitForStart returns the picture intent; getNextStartedActivity then takes it off the
		// started queue so that a later follow finds the PhotoAdd start.
		Intent picture = waitForStart(photos);
		shadowOf(photos).getNextStartedActivity();
		assertEquals(PMprojectCheckPictureActivity.class.getName(), picture.getComponent().getClassName());
		// The photo reply's imgsrc is passed on unchanged as the bitmapBase extra.
		assertEquals("QUJD", picture.getStringExtra("bitmapBase"));
		assertSent("getMachinePhoto", "id=M1", "photoType=0", "monthRecordPicId=F1");

		menu(photos, R.id.menu_new);
		PhotoAdd add = follow(photos, PhotoAdd.class);
		// Save checks the photo category first and the photo second.
		add.findViewById(R.id.save).performClick();
		assertEquals("请选择影像类别", toast());
		add.findViewById(R.id.preDesc).performClick();
		choose(1);
		add.findViewById(R.id.save).performClick();
		assertEquals("照片不能为空", toast());
		add.findViewById(R.id.takephoto).performClick();
		// The first camera start's output URI is kept so it can be compared with the uploaded file
		// name.
		Uri shot = shadowOf(add).peekNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		shoot(add);
		Thread.sleep(1000); // the camera names its file by the second: a later start names another
		add.findViewById(R.id.takephoto).performClick();
		// A cancelled second shot leaves the first photo shown and in use, which the file-name
		// check below confirms.
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals(View.VISIBLE, add.findViewById(R.id.photoImage).getVisibility());
		answer("setMachinePhoto", "{\"success\":true}");
		add.findViewById(R.id.save).performClick();
		confirm();
		assertEquals("保存成功,请刷新列表。", toast());
		assertSent("setMachinePhoto", "id=M1", "photoType=0", "photoTypeDetail=1", "maintainDate=", "os=android");
		// The upload's fileName matches the last segment of the first camera output URI, and
		// imagesrc is not empty.
		assertTrue(field("setMachinePhoto", "fileName").matches("pmphoto_\\d{8}_\\d{6}\\.jpg"));
		assertEquals(shot.getLastPathSegment(), field("setMachinePhoto", "fileName"));
		assertTrue(field("setMachinePhoto", "imagesrc").length() > 0);
		// A successful save finishes the form.
		assertTrue(add.isFinishing());
	}

	@Test
	public void dismantlingNeedsTheFourPhotos() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoList.class).putExtra("id", "M1")
				.putExtra("photoType", "1").putExtra("projectId", "P1").putExtra("title", "拆除过程影像资料")
				.putExtra("machineType", "0");
		answer("getMachinePhotoList", "{\"cando\":true,\"list\":[{\"name\":\"拆除过程照片\",\"photoType\":\"1\",\"id\":\"F1\"}]}");
		PhotoList photos = open(PhotoList.class, intent);
		waitForRows(photos.getListView(), 1);
		// With one photo the dismantle button refuses and names the four required kinds; the
		// second reply has four entries with no photoType, and that is enough to go ahead.
		photos.findViewById(R.id.deleteBtn).performClick();
		assertEquals("必须同时有拆除过程照片、旁站记录表照片、拆除人员现场照片、拆除人员资质证书才能拆除", toast());

		answer("getMachinePhotoList", "{\"cando\":true,\"list\":[{\"name\":\"a\",\"id\":\"1\"},{\"name\":\"b\",\"id\":\"2\"},"
				+ "{\"name\":\"c\",\"id\":\"3\"},{\"name\":\"d\",\"id\":\"4\"}]}");
		menu(photos, R.id.menu_refresh);
		waitForRows(photos.getListView(), 4);
		photos.findViewById(R.id.deleteBtn).performClick();
		((DatePicker) shadowOf(dialog()).getView()).updateDate(2017, 0, 9);
		answer("dismantleMachine", "{\"success\":true}");
		confirm();
		assertEquals("拆除成功", toast());
		assertSent("dismantleMachine", "id=M1", "dismantleDate=2017-1-9");
		// After a successful dismantle the dismantle button is hidden.
		assertEquals(View.GONE, photos.findViewById(R.id.deleteBtn).getVisibility());
	}
}
