/*
 * Robolectric tests that follow the area-check row menu into three scoring screens and check both
 * what each screen shows and the requests it sends. Each test first sets the replies for the
 * server methods it needs. It then opens a screen through fromRowMenu, whose area-check row is
 * check c1 of project p1 with score 88.5 and level 达标. It reads rows as '|'-joined texts and reads
 * the last request line sent for a method. Loading and saving finish asynchronously, so the two
 * local helpers press a row's button and then poll until a row contains the expected text.
 */
package com.zt.pm2check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.zt.R;
import com.zt.pm2.projectcheck.AddEvalutationActivity;
import com.zt.pm2.projectcheck.BigCheckFragment;
import com.zt.pm2.projectcheck.EvaluationActivity;
import com.zt.pm2.projectcheck.MainActivity;
import com.zt.pm2.projectcheck.QualityActivity;
import com.zt.pm2.projectcheck.StandardActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

/** Scoring an area check: standard level, evaluation by post, internal check. */
@RunWith(RobolectricTestRunner.class)
public class CheckScoreTest extends Pm2CheckTestCase {

	/** Taps the button of a list row as drawn, then waits until the row reads as expected. */
	void tapRowButton(final ListView list, final int position) {
		// The row is built fresh from the adapter with no recycled view, so the click goes to
		// whatever listener the adapter put on that row's button. Nothing here waits; callers
		// follow with waitForRow.
		list.getAdapter().getView(position, null, list).findViewById(R.id.button).performClick();
	}

	/**
	 * The count check comes first so that row() is never asked for a position the adapter does not
	 * have yet while data is still loading.
	 */
	void waitForRow(final ListView list, final int position, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > position
						&& row(list, position).contains(text);
			}
		});
	}

	/**
	 * Two levels are offered and the row already carries 达标, the second one, so child 1 must come
	 * up checked.
	 */
	@Test
	public void standardLevelShowsTheCurrentOneAndSavesIt() throws Exception {
		answer("getUpStandardInfoType", "[{\"name\":\"不达标\"},{\"name\":\"达标\"}]");
		answer("updateUpStandardInfoNormal", "{}");
		final StandardActivity standard = fromRowMenu(R.id.standard, StandardActivity.class);
		// p1 comes from the area-check row the menu was opened on.
		assertEquals("p1", standard.getIntent().getStringExtra("projectId"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return standard.getListView().getChildCount() == 2;
			}
		});
		assertTrue(((Checkable) standard.getListView().getChildAt(1)).isChecked());
		// saved untouched, the current level is what goes back
		tapSave(standard);
		waitForSent("updateUpStandardInfoNormal");
		// The level sent back is the one already on the row, paired with the check id c1.
		assertTrue(sent("updateUpStandardInfoNormal").contains("id=c1"));
		assertTrue(sent("updateUpStandardInfoNormal").contains("upStandardInfo=达标"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return standard.isFinishing();
			}
		});
		// After the save reply the screen closes with RESULT_OK, so the caller can tell that
		// something was saved.
		assertEquals(Activity.RESULT_OK, shadowOf(standard).getResultCode());
	}

	@Test
	public void standardLevelIsAskedForWhenNoneIsChosen() throws Exception {
		// the row's level "达标" is not among the levels offered, so none is chosen
		answer("getUpStandardInfoType", "[{\"name\":\"不达标\"}]");
		StandardActivity standard = fromRowMenu(R.id.standard, StandardActivity.class);
		waitForRows(standard.getListView(), 1);
		tapSave(standard);
		assertEquals("请选择标准化达标情况", waitForToast());
		// An empty string from sent means that no update request went out at all.
		assertEquals("", sent("updateUpStandardInfoNormal"));
	}

	@Test
	public void evaluationRowsWithoutAScoreRateShow() throws Exception {
		// A null scorePercent must still give a row, with nothing after 得分率:. The missing
		// connectField still leaves the 评分 button visible.
		answer("getSummaryEval", "[{\"id\":\"e1\",\"checkItem\":\"综合管理\",\"checkContent\":\"资料整理\",\"postName\":\"资料员\",\"singleScore\":\"8\","
				+ "\"scorePercent\":null}]");
		EvaluationActivity eval = fromRowMenu(R.id.evaluation, EvaluationActivity.class);
		ListView list = eval.getListView();
		// Two rows: the check-item header at 0 and the content row under it at 1.
		waitForRows(list, 2);
		assertTrue(row(list, 1), row(list, 1).startsWith("资料整理|责任岗位:资料员   单项得分:8.00   得分率:|"));
		// a row that names no linked field can be scored
		assertTrue(row(list, 1), row(list, 1).endsWith("|评分|"));
	}

	@Test
	public void evaluationIsScoredByPost() throws Exception {
		// connectField is an empty string here, and the row still ends in the 评分 button.
		answer("getSummaryEval", "[{\"id\":\"e1\",\"checkItem\":\"综合管理\",\"checkContent\":\"资料整理\",\"postName\":\"资料员\","
				+ "\"singleScore\":\"8\",\"scorePercent\":\"0.8\",\"connectField\":\"\"}]");
		answer("updateSummaryEval", "{\"scorePercent\":\"0.9\"}");
		answer("getPMCareerJSONArrayList", "[{\"name\":\"资料员\"}]");
		answer("getProjectEval2", "[{\"id\":\"v1\",\"checkItem\":\"资料\",\"checkContent\":\"台账\",\"configScore\":\"10\","
				+ "\"actualScore\":\"0\",\"missItem\":\"false\"}]");
		answer("updateProjectEval2Normal", "{}");
		EvaluationActivity eval = fromRowMenu(R.id.evaluation, EvaluationActivity.class);
		ListView list = eval.getListView();
		waitForRows(list, 2);
		// The summary request carries both the id and the score of the area-check row.
		assertTrue(sent("getSummaryEval").contains("parentId=c1") && sent("getSummaryEval").contains("checkScore=88.5"));
		assertEquals("综合管理|", row(list, 0));
		// Worked numbers: singleScore "8" is shown as 8.00 and scorePercent 0.8 as 80.00%.
		assertEquals("资料整理|责任岗位:资料员   单项得分:8.00   得分率:80.00%||评分|", row(list, 1));
		tapRowButton(list, 1);
		AlertDialog dialog = waitForDialog();
		((EditText) dialog.findViewById(R.id.postName)).setText("技术负责人");
		((EditText) dialog.findViewById(R.id.score)).setText("9");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The new rate comes from the update reply (0.9 shows as 90.00%). The post and the score
		// come from the dialog fields.
		waitForRow(list, 1, "得分率:90.00%");
		String line = sent("updateSummaryEval");
		assertTrue(line, line.contains("id=e1") && line.contains("postName=技术负责人") && line.contains("singleScore=9"));
		assertTrue(row(list, 1).contains("责任岗位:技术负责人   单项得分:9.00"));

		// scoring by post, one tab a post
		clickMenu(eval, R.id.menu_new);
		// next throws unless the screen started last is AddEvalutationActivity.
		AddEvalutationActivity add = next(eval, AddEvalutationActivity.class);
		// The tabs are fragments that attach after setup, so the test waits for one before taking
		// the first.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !add.getSupportFragmentManager().getFragments().isEmpty();
			}
		});
		Fragment page = add.getSupportFragmentManager().getFragments().get(0);
		final ListView items = ((android.support.v4.app.ListFragment) page).getListView();
		waitForRow(items, 1, "台账");
		// The post in the request is the one the careers reply offered, and the parent is still
		// check c1.
		assertTrue(sent("getProjectEval2").contains("postName=资料员") && sent("getProjectEval2").contains("parentId=c1"));
		tapRowButton(items, 1);
		PopupMenu grades = ShadowPopupMenu.getLatestPopupMenu();
		// The listener is called directly with item R.id.b, because the shadow popup is not tapped
		// through the UI.
		shadowOf(grades).getOnMenuItemClickListener().onMenuItemClick(grades.getMenu().findItem(R.id.b));
		// With configScore 10, grade b must give 8: the row shows 8.00 and the request sends
		// value=8.0 for the field actualScore.
		waitForRow(items, 1, "得分:8.00");
		line = sent("updateProjectEval2Normal");
		assertTrue(line, line.contains("id=v1") && line.contains("field=actualScore") && line.contains("value=8.0"));
	}

	@Test
	public void internalCheckIsTicked() throws Exception {
		// The row starts unchecked with configScore 5 and actualScore 0; ticking it must award the
		// full 5.
		answer("getInternalCheck", "[{\"id\":\"i1\",\"checkItem\":\"内业\",\"checkContent\":\"资料目录\",\"configScore\":\"5\","
				+ "\"actualScore\":\"0\",\"isChecked\":\"false\"}]");
		answer("updateInternalCheckNormal", "{}");
		QualityActivity quality = fromRowMenu(R.id.quality, QualityActivity.class);
		ListView list = quality.getListView();
		waitForRows(list, 2);
		View box = list.getAdapter().getView(1, null, list).findViewById(R.id.checkBox);
		box.performClick();
		waitForRow(list, 1, "得分:5.00");
		String line = sent("updateInternalCheckNormal");
		// The update carries the row id, the full score, the new checked state and the area check
		// as parent.
		assertTrue(line, line.contains("id=i1") && line.contains("value=5") && line.contains("isChecked=true")
				&& line.contains("parentId=c1"));
	}
}
