/*
 * Walks through the benchmark evaluation screens: choosing a project from the list, evaluating its
 * mandatory and key indicators, the phase summary, and the refusals a project without permission
 * gets. openProject registers the replies for the project list and for every tab of the detail
 * screen, then opens the first project the way a user would. page looks up one tab's fragment in
 * the detail screen and waits until its list has rows. pick taps a row and fires one item of the
 * popup menu through its listener. Saves are checked through the logged requests and the result
 * each form returns.
 */
package com.zt.pm2landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;

import com.zt.R;
import com.zt.pm2.benchmarking.AddForceEvalActivity;
import com.zt.pm2.benchmarking.AddKeyEvalActivity;
import com.zt.pm2.benchmarking.DetailActivity;
import com.zt.pm2.benchmarking.EvalSumFragment;
import com.zt.pm2.benchmarking.ForceEvalFragment;
import com.zt.pm2.benchmarking.KeyEvalFragment;
import com.zt.pm2.benchmarking.ProjectActivity;
import com.zt.pm2.benchmarking.ProjectExplanActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * Benchmark evaluation: a project's explanation meeting, its mandatory and key indicators and the
 * phase summary.
 */
@RunWith(RobolectricTestRunner.class)
public class BenchmarkingTest extends LandingTestCase {

	/** Lists the projects and opens the first, as a user does. */
	private DetailActivity openProject(String candoSelf) throws Exception {
		// candoSelf is spliced into the reply as a string: "true" lets the project evaluate
		// itself, and "false" sets up the refusal test.
		answer("getBenchMarkingSum", "[{\"id\":\"b1\",\"projectId\":\"P1\",\"projectName\":\"五号楼\",\"candoSelf\":\"" + candoSelf
				+ "\",\"candoGroup\":\"false\"}]");
		// selfEvaluation "1" is what the row later shows as 符合 and what leaves the form's switch
		// on.
		answer("getBenchmarkingEvalForce", "[{\"id\":\"f1\",\"contentId\":\"1\",\"content\":\"质量\",\"requirements\":\"模板平整\","
				+ "\"principal\":\"张三\",\"phase\":\"正负零\",\"selfEvaluation\":\"1\",\"comEvaluation\":\"-1\",\"comEvaluationRecord\":\"\","
				+ "\"photo1\":\"\",\"photo2\":\"\",\"photo3\":\"\"}]");
		answer("getBenchmarkingEvalKey", "[{\"id\":\"k1\",\"contentId\":\"2\",\"content\":\"安全\",\"requirements\":\"临边防护\","
				+ "\"principal\":\"李四\",\"selfEvaluationLevel\":\"B\",\"comEvaluationLevel\":\"\",\"photo1\":\"\",\"photo2\":\"\",\"photo3\":\"\"}]");
		// scoreRealSelf 3 is read back on the summary tab as 实际符合项:3项.
		answer("getBenchmarkingEvalSum", "{\"listForce\":[{\"phase\":\"正负零\",\"scoreRealSelf\":\"3\",\"scoreRealCom\":\"2\"}],\"listKey\":[]}");
		final ProjectActivity list = Robolectric.buildActivity(ProjectActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The list fills only after its reply arrives, so the test waits for the single
				// project row before tapping it.
				return list.getListAdapter().getCount() == 1;
			}
		});
		tapRow(list.getListView(), 0);
		return Robolectric.buildActivity(DetailActivity.class, nextStarted(list)).setup().get();
	}

	private ListView page(DetailActivity detail, Class<? extends Fragment> type) throws Exception {
		// Only fragments already added to the manager are found, so a tab must have been shown
		// before its page can be looked up.
		for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				final ListView list = (ListView) fragment.getView().findViewById(R.id.listView);
				waitFor(new Callable<Boolean>() {
					public Boolean call() {
						// Waits for an adapter with at least one row, because each tab loads its
						// own reply.
						return list.getAdapter() != null && list.getAdapter().getCount() > 0;
					}
				});
				return list;
			}
		}
		// Fails with the fragment type's name when no such tab is present.
		throw new AssertionError(type.getName());
	}

	/** Taps a row and picks an item of the menu that pops up. */
	private void pick(ListView list, int item) {
		tapRow(list, 0);
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// Calls the menu's item listener directly with the item found by id, the same path a
		// user's choice takes.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
	}

	@Test
	public void indicatorsAreShownAndEvaluated() throws Exception {
		answer("updateBenchmarkingEvalForce", "{\"success\":\"true\"}");
		answer("updateBenchmarkingEvalKey", "{\"success\":\"true\"}");
		DetailActivity detail = openProject("true");
		assertEquals("五号楼", detail.getTitle().toString());
		ListView force = page(detail, ForceEvalFragment.class);
		String row = lines(force.getAdapter().getView(0, null, force));
		assertTrue(row, row.contains("质量") && row.contains("1、模板平整") && row.contains("项目部自评:【结果:符合】"));
		// The force list asks with parentId set to the id of the chosen project's row, b1.
		assertTrue(requests().contains("getBenchmarkingEvalForce\tmethod=getBenchmarkingEvalForce\tparentId=b1"));

		pick(force, R.id.eval);
		Intent eval = nextStarted(detail);
		final ActivityController<AddForceEvalActivity> controller = Robolectric.buildActivity(AddForceEvalActivity.class, eval).setup();
		Switch self = (Switch) controller.get().findViewById(R.id.selfEvaluation);
		assertTrue(self.isChecked());
		// Turning the switch off is what the save should send as selfEvaluation=0.
		self.setChecked(false);
		// The save button is a view inside the menu item's action view, so the inner view is
		// clicked.
		optionsMenu(controller.get()).findItem(R.id.menu_save).getActionView().findViewById(R.id.action_save).performClick();
		// The form closes only after its save reply, so the test waits for it to finish and then
		// checks the result it returned.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return controller.get().isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
		assertTrue(requests().contains("selfEvaluation=0"));
		// The update is tied to the indicator row by its id, f1.
		assertTrue(requests().contains("id=f1"));

		ListView key = page(detail, KeyEvalFragment.class);
		assertTrue(lines(key.getAdapter().getView(0, null, key)).contains("等级:B"));
		pick(key, R.id.eval);
		final ActivityController<AddKeyEvalActivity> keyForm = Robolectric.buildActivity(AddKeyEvalActivity.class,
				nextStarted(detail)).setup();
		EditText level = (EditText) keyForm.get().findViewById(R.id.selfEvaluation);
		// The key form starts with the row's current level, B.
		assertEquals("B", level.getText().toString());
		level.setText("A");
		optionsMenu(keyForm.get()).findItem(R.id.menu_save).getActionView().findViewById(R.id.action_save).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return keyForm.get().isFinishing();
			}
		});
		assertTrue(requests().contains("updateBenchmarkingEvalKey"));
		assertTrue(requests().contains("selfEvaluation=A"));

		// The summary tab must be chosen before page can find its fragment.
		detail.findViewById(R.id.tabSum).performClick();
		ListView sum = page(detail, EvalSumFragment.class);
		// The summary row reads the phase's scoreRealSelf of 3.
		assertTrue(lines(sum.getAdapter().getView(0, null, sum)).contains("实际符合项:3项"));
	}

	@Test
	public void withoutPermissionNothingIsEvaluatedOrPhotographed() throws Exception {
		answer("getBenchmarkingExplan", "{\"explanationDate\":\"2024-01-02\",\"explanationMan\":\"王工\",\"explanationPhoto\":\"\","
				+ "\"signPhoto\":\"\"}");
		// The permission check used by the explanation screen is answered canDo false.
		answer("checkPermission", "{\"canDo\":\"false\"}");
		DetailActivity detail = openProject("false");
		// With candoSelf false, the photo item is refused with a toast, and no picker is started.
		pick(page(detail, ForceEvalFragment.class), R.id.photo1);
		assertEquals("您没有权限！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(detail).getNextStartedActivity());

		detail.findViewById(R.id.explan).performClick();
		Intent intent = nextStarted(detail);
		// The explanation screen is opened with the project row's id.
		assertEquals("b1", intent.getStringExtra("id"));
		final ProjectExplanActivity explan = Robolectric.buildActivity(ProjectExplanActivity.class, intent).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The explanation text arrives through its own reply, so the test waits until it
				// shows the reply's person.
				return ((TextView) explan.findViewById(R.id.text)).getText().toString().contains("交底人:王工");
			}
		});
		// Clears the earlier toast so the wait below can see only the one this tap produces.
		ShadowToast.reset();
		explan.findViewById(R.id.takeExplanationPhoto).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		// This refusal text has no exclamation mark, unlike the indicator one.
		assertEquals("您没有权限", ShadowToast.getTextOfLatestToast());
		assertTrue(requests().contains("projectId=P1"));
		// The permission request names both the project and the permission being checked.
		assertTrue(requests().contains("permission=pm2BenchMarkingProExplan"));
		assertFalse(explan.isFinishing());
	}
}
