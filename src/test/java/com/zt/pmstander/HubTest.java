/*
 * Drives the main screen down to one project's modules under Robolectric, replying to each server
 * method with canned JSON and checking what the screens show, send and start. openHub switches to
 * the 项目标准化 tab and returns its page, which holds an organisation grid and a tile grid. The one
 * test then walks organisation, project list and module list, using each screen's recorded start
 * intent to open the next one.
 */
package com.zt.pmstander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zt.R;
import com.zt.main.MainActivity;
import com.zt.pmstander.machineequip.MachineList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HubTest extends ScreenTestCase {

	/** The main screen's page 项目标准化, as the user opens it by its tab. */
	private View openHub(MainActivity main) {
		// The tab bar's children are cast to TextView and matched by label, so the test does not
		// depend on the tab's position.
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.mainTabs);
		// Every child whose text matches is clicked, not just the first, and a missing tab clicks
		// nothing, so sv_pm is then looked up on whatever page is showing.
		for (int i = 0; i < tabs.getChildCount(); i++) {
			if ("项目标准化".equals(((TextView) tabs.getChildAt(i)).getText().toString())) {
				tabs.getChildAt(i).performClick();
			}
		}
		return main.findViewById(R.id.sv_pm);
	}

	@Test
	public void tilesOrganisationsProjectsAndModules() throws Exception {
		// Two organisations are replied, so the grid below is expected to settle at exactly two
		// items.
		answer("getPMOrgList", "[{\"orgId\":\"ZTJS01\",\"orgName\":\"示例组织一\"},{\"orgId\":\"ZTJS02\",\"orgName\":\"示例组织二\"}]");
		MainActivity main = open(MainActivity.class, intent(MainActivity.class));
		View hub = openHub(main);
		// The recorded request line is tab-separated key=value pairs, so the leading tab anchors
		// the match to a whole key.
		assertTrue(sent("getPMOrgList").contains("\tos=android"));
		final GridView orgs = (GridView) hub.findViewById(R.id.mgrid2);
		// The organisation list arrives after the page opens, so the count is polled until both
		// replies are in before their labels are read.
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return orgs.getAdapter().getCount() == 2;
			}
		});
		assertEquals("示例组织一\n示例组织二\n", shown(orgs));
		GridView tiles = (GridView) hub.findViewById(R.id.mgrid1);
		// Only the start of the tile labels is fixed, and 集团大检查 appears twice, so index 1 below is
		// the second of those tiles.
		assertTrue(shown(tiles).startsWith("集团大检查\n集团大检查\n集团标杆\n高温慰问\n标准化报告\n"));
		shadowOf(tiles).performItemClick(1);
		Intent tile = shadowOf(main).getNextStartedActivity();
		assertEquals(PMprojectCheckList2014Activity.class.getName(), tile.getComponent().getClassName());
		assertEquals("集团大检查", tile.getStringExtra("name"));

		// This project reply is registered before the click, so it is already waiting when the
		// project screen asks for it.
		answer("getPMProjectOrgList", "[{\"orgId\":\"P1\",\"orgName\":\"东湖花园\",\"scheduleLight\":\"3\",\"actualMeasureLight\":\"2\","
				+ "\"projectCheckLight\":\"0\",\"allLightRed\":\"1\",\"allLightYellow\":\"1\",\"allLightGreen\":\"0\"}]");
		// Item 1 is 示例组织二, so the project request should carry orgId=ZTJS02 and the list header
		// should read 示例组织二大检查.
		shadowOf(orgs).performItemClick(1);
		PMprojectActivity projects = follow(main, PMprojectActivity.class);
		ListView list = (ListView) projects.findViewById(R.id.pm_projectcheck_listView);
		// Three rows are awaited although only two texts show; row 0 opens the organisation's
		// inspection, row 1 starts nothing and row 2 is the project 东湖花园.
		waitForRows(list, 3);
		assertEquals("示例组织二大检查\n东湖花园\n", shown(list));
		String line = sent("getPMProjectOrgList");
		// The key parameter is sent even though it is empty, shown by the tab straight after
		// "key=".
		assertTrue(line, line.contains("\torgId=ZTJS02\t") && line.contains("\tkey=\t"));
		clickRow(list, 1);
		// A null next intent proves that row 1 started no screen.
		assertEquals(null, shadowOf(projects).getNextStartedActivity());
		clickRow(list, 0);
		Intent notice = shadowOf(projects).getNextStartedActivity();
		assertEquals(PMprojectCheckForOrgActivity.class.getName(), notice.getComponent().getClassName());
		assertEquals("ZTJS02", notice.getStringExtra("orgId"));
		assertEquals("示例组织二", notice.getStringExtra("orgName"));

		// Opening the project row hands its fields to PMStanderActivity, whose title becomes the
		// project name.
		clickRow(list, 2);
		PMStanderActivity modules = follow(projects, PMStanderActivity.class);
		assertEquals("东湖花园", modules.getTitle());
		ListView rows = (ListView) modules.findViewById(R.id.mlist);
		assertEquals("工程检查\n实测实量\n大型机械管控\n基本信息\n场内管理\n", shown(rows));
		// Each light is read from a freshly built row view. For this project reply the test
		// expects row 0 (工程检查) to show the red icon and row 1 (实测实量) the yellow one.
		ImageView light = (ImageView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.light);
		assertEquals(R.drawable.icon_light_red, shadowOf(light.getDrawable()).getCreatedFromResId());
		light = (ImageView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.light);
		assertEquals(R.drawable.icon_light_yellow, shadowOf(light.getDrawable()).getCreatedFromResId());
		// Row 3 (基本信息) must pass both the project id P1 and the organisation id chosen two screens
		// earlier.
		clickRow(rows, 3);
		Intent basicInfo = shadowOf(modules).getNextStartedActivity();
		assertEquals(PMBasicInfoActivity.class.getName(), basicInfo.getComponent().getClassName());
		assertEquals("P1", basicInfo.getStringExtra("id"));
		assertEquals("ZTJS02", basicInfo.getStringExtra("orgId"));
		// Row 2 (大型机械管控) leaves this package and starts MachineList.
		clickRow(rows, 2);
		assertEquals(MachineList.class.getName(), shadowOf(modules).getNextStartedActivity().getComponent().getClassName());
	}
}
