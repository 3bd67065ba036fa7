/*
 * Opens the PM 2.0 tab of the main screen and checks which landing each org gets. openPm2 answers
 * the login and org lookups, builds MainActivity, taps the tab, and keeps the tab fragment's root
 * view in page. The tests search that view for grids, badges and buttons. Taps that leave the
 * landing are checked through the intent the main screen starts.
 */
package com.zt.pm2landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zt.R;
import com.zt.data.LoginData;
import com.zt.main.MainActivity;
import com.zt.main.TabPMv2Fragment;
import com.zt.main.TabPMv1Activity;
import com.zt.pm2.PM5JActivity;
import com.zt.pm2.PMBasicProjectInfo.PMBasicProjectInfoActivity;
import com.zt.pm2.TodoInfo.TodoInfoBaseActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Pm2LandingTest extends LandingTestCase {

	/**
	 * Root view of the TabPMv2Fragment found by openPm2. It is null until openPm2 runs, and if
	 * several such fragments are present, the last one wins.
	 */
	private View page;

	/** Opens the main screen as the login screen does and taps its PM2.0 tab. */
	private MainActivity openPm2(String orgId) throws Exception {
		// Both answers are registered before MainActivity is built. The login gives session S9 and
		// the org answer decides which landing appears.
		answer("userLoginForAPP", "{\"sessionId\":\"S9\"}");
		answer("getUserOrgNew", "{\"orgId\":\"" + orgId + "\",\"orgName\":\"服务器名\"}");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
		text(main.findViewById(R.id.mainTabs), "PM2.0").performClick();
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof TabPMv2Fragment) {
				page = fragment.getView();
			}
		}
		// The module grid exists only once the org's landing is in place, so the helper waits for
		// it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page.findViewById(R.id.moduleGrid) != null;
			}
		});
		return main;
	}

	@Test
	public void orgZtjs05GetsItsLandingWithTheToDoBadge() throws Exception {
		// infoCount "3" must show as a text inside the to-do button's parent. The wait covers the
		// count arriving after the landing.
		answer("getTotalTodoInfo", "{\"infoCount\":\"3\"}");
		final MainActivity main = openPm2("ZTJS05");
		assertEquals("S9", LoginData.getLoginSessionId());
		assertTrue(requests().contains("/orghr.do\tuserLoginForAPP\tmethod=userLoginForAPP\tuserId=u1"));
		assertTrue(requests().contains("getUserOrgNew"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text((View) page.findViewById(R.id.todo).getParent(), "3") != null;
			}
		});
		GridView grid = (GridView) page.findViewById(R.id.moduleGrid);
		assertEquals(16, grid.getCount());
		tapRow(grid, 0);
		assertEquals(PMBasicProjectInfoActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		page.findViewById(R.id.todo).performClick();
		assertEquals(TodoInfoBaseActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void otherOrgLandingNamesTheOrgAndHandsItOn() throws Exception {
		MainActivity main = openPm2("ZTJS12");
		// The org answer names the org "服务器名", yet the title and the orgName extra read "天津公司". So
		// for ZTJS12 the shown name does not come from that answer.
		assertEquals("天津公司项目管理2.0", ((TextView) page.findViewById(R.id.title)).getText().toString());
		tapRow((GridView) page.findViewById(R.id.moduleGrid), 0);
		Intent intent = nextStarted(main);
		assertEquals(PMBasicProjectInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("ZTJS12", intent.getStringExtra("orgId"));
		assertEquals("天津公司", intent.getStringExtra("orgName"));
		page.findViewById(R.id.project1).performClick();
		assertEquals(TabPMv1Activity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void groupLandingWithoutLeaderPermissionRefusesTheModules() throws Exception {
		// With cando "false" for the group org ZTJS00, tapping the second module (position 1)
		// shows a "您没有权限！" dialog. settle lets the posted work behind the tap and the dialog run.
		answer("checkPM2LeaderPermission", "{\"cando\":\"false\"}");
		answer("getPMOrgList", "[{\"orgId\":\"ZTJS05\",\"orgName\":\"示例组织五\"}]");
		final MainActivity main = openPm2("ZTJS00");
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return requests().contains("checkPM2LeaderPermission");
			}
		});
		settle();
		tapRow((GridView) page.findViewById(R.id.moduleGrid), 1);
		settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertNotNull(text(dialog.getWindow().getDecorView(), "您没有权限！"));
		dialog.dismiss();

		// switching to ZTJS05 puts that org's landing in place of the group's
		page.findViewById(R.id.orgCheck).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		final GridView orgs = find(pop.getContentView(), GridView.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return orgs.getAdapter() != null && orgs.getCount() == 1;
			}
		});
		tapRow(orgs, 0);
		settle();
		assertNotNull(page.findViewById(R.id.todo));
		assertEquals(null, page.findViewById(R.id.managerProcess));
	}

	@Test
	public void pm5jShowsTheZtjs05Landing() throws Exception {
		PM5JActivity activity = Robolectric.buildActivity(PM5JActivity.class, new Intent()).setup().get();
		assertEquals(16, ((GridView) activity.findViewById(R.id.moduleGrid)).getCount());
		assertNotNull(activity.findViewById(R.id.todo));
	}
}
