/*
 * Covers the actual-measurement screens of one project: the record list, a record's results and
 * readings, the header form for a new record, and readings entry with its local store. openRecords
 * answers the list and labour-team methods and opens the list with the project extras P1, 东湖花园 and
 * ZTJS01. Record H1 then serves as the parentId of every later request and stored reading.
 * Requests are read through sent, whose lines wrap each parameter in tabs, and clearRequests comes
 * first wherever a later request of the same method must be the one read. Adding is gated by
 * checkPMactualMeasureAdd: with canAdd false, neither the form nor the entry screen opens.
 */
package com.zt.pmstander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zt.R;
import com.zt.data.ActualMeasure;
import com.zt.data.DBManager;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActualMeasureTest extends ScreenTestCase {

	/**
	 * One record, H1; its targetScore 85 is shown as 85.0, and its actualScoreCompany 90 as both
	 * 得分 and 实测得分.
	 */
	private static final String RECORDS = "[{\"id\":\"H1\",\"floorNo\":\"3层\",\"isProjectDept\":\"false\",\"measureDate\":\"2014-05-01\","
			+ "\"buildingName\":\"1号楼\",\"checkItem\":\"砌体工程\",\"checkMan\":\"张三\",\"checkName\":\"1号楼砌体实测\",\"targetScore\":\"85\","
			+ "\"actualScoreCompany\":\"90\",\"isTeamRight\":\"true\",\"isInstrumentRight\":\"false\",\"isRunRight\":\"true\",\"light\":\"3\","
			+ "\"senseScore\":\"80\"}]";

	/** The project's actual measurement, as PMStanderActivity's row 实测实量 opens it. */
	private PMactualMeasureActivity openRecords() throws Exception {
		answer("getActualMeasureList", RECORDS);
		// The team names are used later by the header form, where choice 1 gives 泥工班.
		answer("getLaborManageList", "[{\"teamName\":\"木工班\"},{\"teamName\":\"泥工班\"}]");
		Intent intent = intent(PMactualMeasureActivity.class);
		intent.putExtra("id", "P1");
		intent.putExtra("projectName", "东湖花园");
		intent.putExtra("orgId", "ZTJS01");
		PMactualMeasureActivity records = open(PMactualMeasureActivity.class, intent);
		waitForText(records, "1号楼砌体实测");
		return records;
	}

	@Test
	public void recordsResultsAndReadings() throws Exception {
		PMactualMeasureActivity records = openRecords();
		assertEquals("东湖花园实测实量", records.getTitle());
		ListView list = (ListView) records.findViewById(R.id.pmstander_actualmeasure_listview);
		// 检查部位 joins buildingName and floorNo, 1号楼 and 3层.
		assertTrue(shown(list).contains("1号楼砌体实测\n检查部位:1号楼3层   得分:90    目标分值:85.0   实测得分:90   观感得分:80    检查人:张三\n"));
		// The first load asks for checkType=0.
		assertTrue(sent("getActualMeasureList").contains("\tcheckType=0\t"));

		// Cleared so that sent returns the project button's request, not the first load.
		clearRequests();
		records.findViewById(R.id.project).performClick();
		String line = sent("getActualMeasureList");
		// The project button switches to checkType=1 and restarts at start=0 for project P1.
		assertTrue(line, line.contains("\tcheckType=1\t") && line.contains("\tprojectId=P1\t") && line.contains("\tstart=0\t"));
		waitForText(records, "1号楼砌体实测");
		assertTrue(shown(records).contains("计分规则:实测分值=实测分数占80% + 观感占20%"));

		answer("getPMactualMeasure", "[{\"id\":\"R1\",\"checkContent\":\"表面平整度\",\"badNum\":\"2\",\"checkNum\":\"30\",\"passPercent\":\"93%\","
				+ "\"srcRecords\":\"3,5,9\",\"score\":\"\",\"group\":\"normalContent\"},"
				+ "{\"id\":\"R2\",\"checkContent\":\"砌筑墙\",\"badNum\":\"\",\"checkNum\":\"\",\"passPercent\":\"\",\"srcRecords\":\"a,b\","
				+ "\"score\":\"8\",\"group\":\"sense\"}]");
		// The check button of record H1's row, taken from a fresh row view, opens its results.
		list.getAdapter().getView(0, null, list).findViewById(R.id.check).performClick();
		PMactualMeasureCheckActivity result = follow(records, PMactualMeasureCheckActivity.class);
		ListView items = (ListView) result.findViewById(R.id.mlistview);
		// Five rows are expected from the two result records.
		waitForRows(items, 5);
		assertEquals("1号楼砌体实测", result.getTitle());
		// The boxes mirror the record: isTeamRight true is ticked, and isInstrumentRight false is
		// not.
		assertTrue(((CheckBox) result.findViewById(R.id.isTeamRight)).isChecked());
		assertTrue(!((CheckBox) result.findViewById(R.id.isInstrumentRight)).isChecked());
		String text = shown(items);
		// Each row shows checkNum 30 before badNum 2, the reverse of their order in the answer;
		// the sense item shows only its score, 8.
		assertTrue(text, text.contains("检查内容\n检查点数\n不合格点数\n合格率\n表面平整度\n30\n2\n93%\n观感内容\n得分\n砌筑墙\n8\n"));
		assertTrue(sent("getPMactualMeasure").contains("\tparentId=H1\t"));
		// Row 2 opens the readings of 表面平整度, and its srcRecords 3,5,9 become one grid cell each.
		clickRow(items, 2);
		PMactualMeasureCheckRecordActivity readings = follow(result, PMactualMeasureCheckRecordActivity.class);
		assertEquals("3\n5\n9\n", shown((GridView) readings.findViewById(R.id.gridview)));
	}

	@Test
	public void newRecordAndItsReadings() throws Exception {
		PMactualMeasureActivity records = openRecords();
		// Adding is allowed here; the form then loads buildings, and floors for each building
		// chosen.
		answer("checkPMactualMeasureAdd", "{\"canAdd\":\"true\"}");
		answer("getBuildingName", "[{\"buildingName\":\"1号楼\"},{\"buildingName\":\"2号楼\"}]");
		answer("getFloorNo", "[{\"floorNo\":\"1层\"},{\"floorNo\":\"2层\"},{\"floorNo\":\"3层\"}]");
		answer("setPMactualMeasureHeader", "{\"success\":\"true\"}");
		shadowOf(records).clickMenuItem(R.id.menu_pm_projectcheck_list_problem_new);
		waitForStart(records);
		PMactualMeasureHeaderAddActivity head = follow(records, PMactualMeasureHeaderAddActivity.class);
		// Opening the form requests building names and labour teams.
		sent("getBuildingName");
		sent("getLaborManageList");
		head.findViewById(R.id.check).performClick();
		// Check-item choice 1 is later sent as checkItem=砌体工程.
		choose(1);
		// floors before a building: nothing to tick yet, and OK leaves the field empty
		head.findViewById(R.id.floorNo).performClick();
		confirm();
		assertEquals("", ((TextView) head.findViewById(R.id.floorNo)).getText().toString());
		// floors picked for one building are not kept for the next one picked
		chooseFrom(head.findViewById(R.id.buildingName), 0);
		// Floor choice 1 for 1号楼 is 2层.
		chooseFrom(head.findViewById(R.id.floorNo), 1);
		confirm();
		assertEquals("2层", ((TextView) head.findViewById(R.id.floorNo)).getText().toString());
		clearRequests();
		chooseFrom(head.findViewById(R.id.buildingName), 1);
		assertEquals("", ((TextView) head.findViewById(R.id.floorNo)).getText().toString());
		// Picking 2号楼 clears the floors and requests them again for that building.
		assertTrue(sent("getFloorNo").contains("\tbuildingName=2号楼\t"));
		chooseFrom(head.findViewById(R.id.floorNo), 0);
		choose(2);
		confirm();
		// Floors 0 and 2 are joined in list order with a comma, giving 1层,3层.
		assertEquals("1层,3层", ((TextView) head.findViewById(R.id.floorNo)).getText().toString());
		chooseFrom(head.findViewById(R.id.laborManageName), 1);
		head.findViewById(R.id.checkBox2).performClick();
		assertEquals(View.VISIBLE, head.findViewById(R.id.isTeamRight).getVisibility());
		// The team box is shown only after checkBox2; ticking it sends isTeamRight=1, while the
		// unticked isRunRight goes as 0.
		head.findViewById(R.id.isTeamRight).performClick();
		// a save that fails says so and keeps the form, to be saved again
		new File(data, "setPMactualMeasureHeader.json").delete();
		head.findViewById(R.id.save).performClick();
		confirm();
		closeNoAnswerMessage();
		waitForToast("保存失败，请检查网络是否正常, 稍后重试..");
		// After the failure the form stays open, and the same fields are sent again on the next
		// save.
		assertTrue(!head.isFinishing());
		answer("setPMactualMeasureHeader", "{\"success\":\"true\"}");
		head.findViewById(R.id.save).performClick();
		confirm();
		String line = sent("setPMactualMeasureHeader");
		// Booleans are sent as 1 and 0, and floorNo keeps the comma-joined text.
		assertTrue(line, line.contains("\tprojectId=P1\t") && line.contains("\tprojectName=东湖花园\t") && line.contains("\tcheckItem=砌体工程\t")
				&& line.contains("\tbuildingName=2号楼\t") && line.contains("\tfloorNo=1层,3层\t") && line.contains("\tlaborManageName=泥工班\t")
				&& line.contains("\tisProjectDept=0\t") && line.contains("\tisTeamRight=1\t") && line.contains("\tisRunRight=0\t"));
		waitForToast("保存成功");

		// readings of the listed record, kept on the device until they go to the server
		answer("setPMactualMeasure", "{\"success\":\"true\"}");
		ListView list = (ListView) records.findViewById(R.id.pmstander_actualmeasure_listview);
		list.getAdapter().getView(0, null, list).findViewById(R.id.add).performClick();
		PMactualMeasureAddActivity add = follow(records, PMactualMeasureAddActivity.class);
		// The entry screen takes the check item 砌体工程 from the record.
		assertEquals("砌体工程", ((TextView) add.findViewById(R.id.check)).getText().toString());
		add.findViewById(R.id.sure).performClick();
		assertEquals("请输入检查内容", messageOf(dialog()));
		add.findViewById(R.id.checkContent).performClick();
		// Choice 4 is later sent as checkContent=墙体防开裂节点; the tip then states the 10 to 20 reading
		// range with 0 entered.
		choose(4);
		TextView tip = (TextView) add.findViewById(R.id.tip);
		assertEquals("至少必须输入10个数，最多可输入20个数，当前已输入0个数。(只能输入0和1,0代表×,1代表√)", tip.getText().toString());
		EditText record = (EditText) add.findViewById(R.id.record);
		record.setText("2");
		add.findViewById(R.id.sure).performClick();
		// A reading other than 0 or 1 is refused with a message.
		assertEquals("只能输入0和1,0代表×,1代表√", messageOf(dialog()));
		// i % 2 gives nine readings: 0,1,0,1,0,1,0,1,0.
		for (int i = 0; i < 9; i++) {
			record.setText(i % 2 + "");
			add.findViewById(R.id.sure).performClick();
		}
		add.findViewById(R.id.save).performClick();
		// Nine readings against the minimum of ten leaves 1 missing, so the save is refused.
		assertEquals("至少还必须输入1个数，请添加完整再保存到服务器", messageOf(dialog()));
		record.setText("1");
		// The tenth reading, 1, completes the recordArray 0,1,0,1,0,1,0,1,0,1.
		add.findViewById(R.id.sure).performClick();
		assertEquals("至少必须输入10个数，最多可输入20个数，当前已输入10个数。(只能输入0和1,0代表×,1代表√)", tip.getText().toString());
		add.findViewById(R.id.save).performClick();
		confirm();
		line = sent("setPMactualMeasure");
		// recordTemp carries 20, the maximum named in the tip; the look-and-feel entry below sends
		// 1.
		assertTrue(line, line.contains("\trecordArray=0,1,0,1,0,1,0,1,0,1\t") && line.contains("\tcheckItem=砌体工程\t")
				&& line.contains("\tcheckContent=墙体防开裂节点\t") && line.contains("\trecordTemp=20\t") && line.contains("\tparentId=H1\t")
				&& line.contains("\tlookFeel=N\t"));
		// The dialog message reports the server save.
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "成功保存到服务器".equals(messageOf(dialog()));
			}
		});
		// The readings are stored under parentId H1 and the check content; after the server save
		// they hold all 10 readings, with submit set to Y.
		List<ActualMeasure> stored = new DBManager(RuntimeEnvironment.getApplication()).query("H1", "墙体防开裂节点");
		assertEquals(10, stored.get(0).checkCount);
		assertEquals("Y", stored.get(0).submit);

		// the look and feel of the record
		clearRequests();
		add.findViewById(R.id.checkContent).performClick();
		choose(6);
		// Choice 6 brings up the togetherMan field.
		assertEquals(View.VISIBLE, add.findViewById(R.id.togetherMan).getVisibility());
		add.findViewById(R.id.lookFeel).performClick();
		choose(3);
		EditText feel = (EditText) add.findViewById(R.id.lookFeelrecord);
		feel.setText("f");
		add.findViewById(R.id.sure).performClick();
		// Look-and-feel readings accept only the letters a to e.
		assertEquals("只能输入abcde", messageOf(dialog()));
		feel.setText("a");
		// A single accepted letter is enough for this save, sent as recordArray=a with lookFeel=Y.
		add.findViewById(R.id.sure).performClick();
		((EditText) add.findViewById(R.id.togetherMan)).setText("李四");
		add.findViewById(R.id.save).performClick();
		confirm();
		line = sent("setPMactualMeasure");
		assertTrue(line, line.contains("\trecordArray=a\t") && line.contains("\tcheckContent=安装工程开槽\t") && line.contains("\tlookFeel=Y\t")
				&& line.contains("\ttogetherMan=李四\t") && line.contains("\trecordTemp=1\t"));
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "成功保存到服务器".equals(messageOf(dialog()));
			}
		});
	}

	@Test
	public void noRightToAddShowsAToast() throws Exception {
		PMactualMeasureActivity records = openRecords();
		// With canAdd false, both the menu and the row's add button must refuse.
		answer("checkPMactualMeasureAdd", "{\"canAdd\":\"false\"}");
		shadowOf(records).clickMenuItem(R.id.menu_pm_projectcheck_list_problem_new);
		waitForToast("您没有该权限");
		ListView list = (ListView) records.findViewById(R.id.pmstander_actualmeasure_listview);
		// Reset so the second wait sees a new toast rather than the first one.
		ShadowToast.reset();
		list.getAdapter().getView(0, null, list).findViewById(R.id.add).performClick();
		waitForToast("您没有该权限");
		// Neither refusal starts a screen.
		assertEquals(null, shadowOf(records).getNextStartedActivity());
	}

	private String messageOf(android.app.AlertDialog dialog) {
		// Appending "" gives a String to compare, and "null" when the dialog has no message.
		return shadowOf(dialog).getMessage() + "";
	}
}
