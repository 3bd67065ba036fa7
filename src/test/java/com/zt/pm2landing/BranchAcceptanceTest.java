/*
 * Covers the branch pre-acceptance screens: opening a record from the list, the manager signing
 * it, submitting it with an acceptance result, reviewing a problem, the checklist that turns a
 * failed point into a new problem with its photo, uploading a rectification photo, and the problem
 * photo list with its paging. openRecord registers the list, record and problem replies, opens the
 * first record, and waits until both the record's rows and its nested problem list are filled. The
 * private wait helpers poll a list size, a toast or a dialog title through waitFor. Forms get
 * their photos by receiving a picker result that points at a file written by photo.
 */
package com.zt.pm2landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.zt.R;
import com.zt.pm2.branchPredictionrisk.AddUploadPicMenuActivity;
import com.zt.pm2.branchPredictionrisk.BranchPredictionriskBaseActivity;
import com.zt.pm2.branchPredictionrisk.CommonUpdateActivity;
import com.zt.pm2.branchPredictionrisk.PicListActivity;
import com.zt.pm2.branchPredictionrisk.RecordDetailActivity;
import com.zt.pm2.branchPredictionrisk.SelectPicActivity;
import com.zt.pm2.branchPredictionrisk.ShowProblemRecordActivity;
import com.zt.pm2.branchPredictionrisk.ShowUploadPicMenuActivity;
import com.zt.pm2.branchPredictionrisk.UpdateUploadPicMenuActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import uk.co.senab.photoview.PhotoView;

/**
 * Branch pre-acceptance: the record's workflow, the review of a problem, the checklist and a new
 * problem with its photo.
 */
@RunWith(RobolectricTestRunner.class)
public class BranchAcceptanceTest extends LandingTestCase {

	/**
	 * A base64 image, used both as the image string inside problem replies and as the bytes photo
	 * writes to a file.
	 */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";

	/**
	 * Waits for an exact row count, not a minimum.
	 */
	private void waitForRows(final ListView list, final int rows) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == rows;
			}
		});
	}

	private void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Compares in this order because no toast may have been shown yet, which leaves
				// the latest text null.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private AlertDialog waitForDialog(final String title) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				// "" + getTitle() turns a missing title into "null" instead of throwing, so a
				// dialog without a title simply does not match.
				return dialog != null && dialog.isShowing() && title.equals("" + shadowOf(dialog).getTitle());
			}
		});
		// Returns the latest alert, which the wait has just shown to carry the wanted title.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Opens the record from the list, as a user does. */
	private RecordDetailActivity openRecord() throws Exception {
		// Defaults to a record in process state 1 that the user may accept.
		return openRecord("1", "\"acceptanceCando\":\"true\"");
	}

	/**
	 * cando is a raw JSON member spliced into the record reply, e.g. "\"rectifCando\":\"true\""
	 * for the rectification test.
	 */
	private RecordDetailActivity openRecord(String processState, String cando) throws Exception {
		answer("getBranchPredictionriskList", "[{\"id\":\"r1\",\"areaUnit\":\"华东区\",\"projectName\":\"一号楼\","
				+ "\"branchTypeCheck\":\"basis\",\"orgName\":\"天津公司\",\"projectManager\":\"张三\",\"buildNumParts\":\"1#\"}]");
		// relevanceChildParentId c9 is what the checklist later sends as its parentId.
		answer("getPredictionriskRecordDetail", "{\"id\":\"r1\",\"projectName\":\"一号楼\",\"projectManager\":\"张三\","
				+ "\"handleUserName\":\"张三\",\"managerSignState\":\"n\",\"processState\":\"" + processState + "\"," + cando + ","
				+ "\"acceptanceResult\":\"\",\"branchTypeCheck\":\"basis\",\"relevanceChildParentId\":\"c9\"}");
		// a problem not yet reviewed: the record has no conclusion at all
		answer("getProblemRecordStoreList", "[{\"id\":\"q1\",\"problemDescribe\":\"钢筋外露\",\"reformImgStr\":\"" + PNG
				+ "\",\"limitNumberDays\":\"7\"}]");
		BranchPredictionriskBaseActivity list = Robolectric.buildActivity(BranchPredictionriskBaseActivity.class).setup().get();
		ListView rows = list.getListView();
		waitForRows(rows, 1);
		// The list shows the branch type basis as 地基与基础.
		assertTrue(lines(rows.getAdapter().getView(0, null, rows)).contains("地基与基础"));
		tapRow(rows, 0);
		Intent intent = nextStarted(list);
		// The tapped row's area unit is passed on in the intent.
		assertEquals("华东区", intent.getStringExtra("areaUnit"));
		final RecordDetailActivity record = Robolectric.buildActivity(RecordDetailActivity.class, intent).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The record's field list is complete once it has 21 rows.
				return record.getListAdapter().getCount() == 21;
			}
		});
		// the problems come in an answer of their own, which their row then lists
		waitForRows(find(row(record, record.getListView(), 16), ListView.class), 1);
		return record;
	}

	/**
	 * Builds a fresh row from the adapter each time, so every read reflects the adapter's current
	 * data.
	 */
	private View row(Activity activity, ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void managerSignsAndTheAcceptanceNeedsAResult() throws Exception {
		answer("updatePredictionriskRecord", "{\"success\":\"true\"}");
		RecordDetailActivity record = openRecord();
		ListView fields = record.getListView();
		assertEquals("区域/分公司\n华东区\n", lines(row(record, fields, 2)));
		// Row 18 holds the signing state, and its second child holds the 签收 button.
		View sign = row(record, fields, 18);
		assertTrue(lines(sign).contains("未签收"));
		text(((ViewGroup) sign).getChildAt(1), "签收").performClick();
		AlertDialog confirm = waitForDialog("提示");
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("签收成功");
		// The sign is sent as an update of type managerSign.
		assertTrue(requests().contains("updateFlg=managerSign"));

		text(row(record, fields, 13), "提交，进入下一阶段").performClick();
		AlertDialog result = waitForDialog("验收结论");
		// Confirming with no result chosen is refused with a toast, and the dialog stays up.
		result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("验收结论不能为空！", ShadowToast.getTextOfLatestToast());
		assertTrue(result.isShowing());
		Spinner spinner = (Spinner) result.findViewById(R.id.resultCheckSpinner);
		// Item 1 of the result spinner is the choice the request sends as acceptanceResult=pass.
		spinner.setSelection(1);
		// Lets the spinner tell its listener about the selection before the confirm reads it.
		settle();
		result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A successful submit sends the user back to the list screen and closes the record.
		Intent back = nextStarted(record);
		assertEquals(BranchPredictionriskBaseActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(requests().contains("acceptanceResult=pass"));
		assertTrue(record.isFinishing());
	}

	@Test
	public void aProblemIsReviewedAsPassed() throws Exception {
		answer("updateProblemRecordStore", "{\"success\":\"true\"}");
		RecordDetailActivity record = openRecord();
		ListView problems = find(row(record, record.getListView(), 16), ListView.class);
		assertTrue(lines(problems.getAdapter().getView(0, null, problems)).contains("钢筋外露"));
		tapRow(problems, 0);
		ShowProblemRecordActivity problem = Robolectric.buildActivity(ShowProblemRecordActivity.class,
				nextStarted(record)).setup().get();
		ListView fields = problem.getListView();
		// The review action is on the last row of the problem's fields.
		int review = fields.getAdapter().getCount() - 1;
		text(fields.getAdapter().getView(review, null, fields), "进入复核").performClick();
		AlertDialog dialog = waitForDialog("复核结论");
		((Spinner) dialog.findViewById(R.id.checkResultSpinner)).setSelection(1);
		settle();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog saved = waitForDialog("提示");
		assertEquals("保存成功", "" + shadowOf(saved).getMessage());
		assertTrue(requests().contains("id=q1"));
		assertTrue(requests().contains("text=ok"));
		assertTrue(requests().contains("flgChange=checkResult"));
		// After the saved dialog is closed, the review row reads 合格.
		saved.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(lines(fields.getAdapter().getView(review, null, fields)).contains("合格"));
	}

	@Test
	public void aFailedCheckPointLeadsToANewProblemWithItsPhoto() throws Exception {
		// One checklist point under parent c9, with the project's own result ok.
		answer("getChildAcceptanceRecord", "[{\"id\":\"k1\",\"parentId\":\"c9\",\"classification\":\"\",\"checkProjectName\":\"模板工程\","
				+ "\"checkPoints\":\"支撑间距\",\"checkRecordByProject\":\"\",\"checkResultByProjectYesNo\":\"ok\","
				+ "\"checkRecordByCompany\":\"\",\"checkResultByCompanyYesNo\":\"\",\"sortNum\":1}]");
		answer("updateBranchAcceptanceRecord", "{\"success\":\"true\"}");
		answer("setProblemRecordStore", "{\"success\":\"true\"}");
		RecordDetailActivity record = openRecord();
		((ViewGroup) row(record, record.getListView(), 13)).getChildAt(0).performClick();
		Intent open = nextStarted(record);
		assertEquals("acceptancePeople", open.getStringExtra("userFlg"));
		CommonUpdateActivity checklist = Robolectric.buildActivity(CommonUpdateActivity.class, open).setup().get();
		final ExpandableListView groups = (ExpandableListView) checklist.findViewById(R.id.expandListView);
		final ExpandableListAdapter adapter = groups.getExpandableListAdapter();
		// The group header starts with its four-character name and a newline, so the first five
		// characters read 基础分部 followed by the line break.
		assertEquals("基础分部\n", lines(adapter.getGroupView(0, false, null, groups)).substring(0, 5));
		// Clicking group 0 expands it, which fetches its points with parentId c9.
		groups.performItemClick(adapter.getGroupView(0, false, null, groups), 0, 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The fetched point is shown as child 1, so the wait is for two children.
				return adapter.getChildrenCount(0) == 2;
			}
		});
		assertTrue(requests().contains("parentId=c9"));
		View point = adapter.getChildView(0, 1, true, null, groups);
		assertTrue(lines(point).contains("支撑间距"));
		((ToggleButton) point.findViewById(R.id.toggleButtonNo)).performClick();
		Intent add = nextStarted(checklist);
		assertTrue(requests().contains("updateVal=no"));
		assertEquals("支撑间距", add.getStringExtra("checkPoints"));

		AddUploadPicMenuActivity form = Robolectric.buildActivity(AddUploadPicMenuActivity.class, add).setup().get();
		shadowOf(form).clickMenuItem(R.id.menu_top_save);
		// Saving before a photo is chosen is refused with a toast.
		assertEquals("请先选择上传图片！", ShadowToast.getTextOfLatestToast());
		shadowOf(form).clickMenuItem(R.id.menu_icon_carme);
		Intent pick = shadowOf(form).getNextStartedActivity();
		assertEquals(SelectPicActivity.class.getName(), pick.getComponent().getClassName());
		// Answers the picker as if the user had chosen the file, whose name is later sent as
		// fileName.
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photo_path", photo("problem.png").getPath()));
		shadowOf(form).clickMenuItem(R.id.menu_top_save);
		waitForDialog("提示").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				// Only the start of the message is matched, so any text after 保存成功 still passes.
				return dialog != null && ("" + shadowOf(dialog).getMessage()).startsWith("保存成功");
			}
		});
		String sent = requests();
		assertTrue(sent.contains("setProblemRecordStore"));
		// The new problem is stored under the record r1, with the failed point as its description
		// and a seven-day limit.
		assertTrue(sent.contains("parentId=r1"));
		assertTrue(sent.contains("problemDescribe=支撑间距"));
		assertTrue(sent.contains("limitNumberDays=7"));
		assertTrue(sent.contains("fileName=problem.png"));
	}

	@Test
	public void theRectificationPhotoIsViewedAndUploaded() throws Exception {
		answer("updateProblemRecordStore", "{\"success\":\"true\"}");
		// Process state 2 with rectifCando true is the setup in which the rectification upload is
		// offered.
		RecordDetailActivity record = openRecord("2", "\"rectifCando\":\"true\"");
		ListView problems = find(row(record, record.getListView(), 16), ListView.class);
		tapRow(problems, 0);
		ShowProblemRecordActivity problem = Robolectric.buildActivity(ShowProblemRecordActivity.class,
				nextStarted(record)).setup().get();
		ListView fields = problem.getListView();
		// Row 6's image opens the photo viewer.
		find(fields.getAdapter().getView(6, null, fields), ImageView.class).performClick();
		ShowUploadPicMenuActivity photo = Robolectric.buildActivity(ShowUploadPicMenuActivity.class,
				nextStarted(problem)).setup().get();
		// The viewer has an image to show, taken from the image string in the problem reply.
		assertTrue(find(photo.getWindow().getDecorView(), PhotoView.class).getDrawable() != null);

		// The upload item is visible because the record allows rectification.
		assertTrue(optionsMenu(problem).findItem(R.id.add_menu).isVisible());
		shadowOf(problem).clickMenuItem(R.id.add_menu);
		Intent upload = nextStarted(problem);
		// The upload form is opened in its rectification-photo mode.
		assertEquals("imgReform", upload.getStringExtra("openFlg"));
		UpdateUploadPicMenuActivity form = Robolectric.buildActivity(UpdateUploadPicMenuActivity.class, upload).setup().get();
		shadowOf(form).clickMenuItem(R.id.menu_top_save);
		assertEquals("请先选择上传图片！", ShadowToast.getTextOfLatestToast());
		shadowOf(form).clickMenuItem(R.id.menu_icon_carme);
		Intent pick = shadowOf(form).getNextStartedActivity();
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photo_path", photo("reform.png").getPath()));
		((EditText) form.findViewById(R.id.addDiscriableContent)).setText("已补浇");
		shadowOf(form).clickMenuItem(R.id.menu_top_save);
		waitForDialog("提示").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && ("" + shadowOf(dialog).getMessage()).startsWith("保存成功");
			}
		});
		String sent = requests();
		assertTrue(sent.contains("updateProblemRecordStore"));
		assertTrue(sent.contains("id=q1"));
		assertTrue(sent.contains("reformPhotoDescrib=已补浇"));
		assertTrue(sent.contains("fileName=reform.png"));
	}

	@Test
	public void theProblemPhotoListShowsEachProblem() throws Exception {
		// nothing in the program starts this list: it is opened by the extras it reads
		answer("getProblemRecordStoreList", "[{\"id\":\"q1\",\"parentId\":\"r1\",\"problemPhoto\":\"p.png\",\"problemPhotoName\":\"\","
				+ "\"problemDescribe\":\"钢筋外露\",\"limitNumberDays\":\"7\",\"reformPhotoDescrib\":\"\",\"reformPhoto\":\"\","
				+ "\"reformPhotoName\":\"\",\"reformDate\":\"\",\"reformUserId\":\"\",\"reformUserName\":\"\",\"reformFlg\":\"\","
				+ "\"checkResult\":\"\",\"createDate\":\"2024-05-06\",\"createUserId\":\"u1\",\"createUserName\":\"王五\","
				+ "\"modelFlg\":\"\",\"problemImgStr\":\"" + PNG + "\",\"reformImgStr\":\"\"}]");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicListActivity.class);
		intent.putExtra("id", "r1");
		intent.putExtra("userFlg", "acceptancePeople");
		intent.putExtra("acceptanceResult", "");
		// The controller is kept so the screen's lifecycle can be driven after the viewer is
		// opened.
		ActivityController<PicListActivity> controller = Robolectric.buildActivity(PicListActivity.class, intent).setup();
		PicListActivity list = controller.get();
		final ListView rows = (ListView) list.findViewById(R.id.listViewPic);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() > 1;
			}
		});
		assertTrue(requests().contains("parentId=r1"));
		View row = rows.getAdapter().getView(0, null, rows);
		assertTrue(lines(row).contains("钢筋外露"));
		// The problem has no rectification photo, so tapping that image only shows a toast.
		row.findViewById(R.id.list_reformPhoto).performClick();
		assertEquals("暂未上传图片", ShadowToast.getTextOfLatestToast());
		// The problem photo opens the viewer.
		row.findViewById(R.id.list_problemPhoto).performClick();
		assertEquals(ShowUploadPicMenuActivity.class.getName(), nextStarted(list).getComponent().getClassName());
		// back from the viewer, the row still shows its photo
		controller.pause().stop().restart().start().resume();
		ImageView photo = (ImageView) row.findViewById(R.id.list_problemPhoto);
		// The bitmap must not have been recycled by the stop and restart.
		assertTrue(!((BitmapDrawable) photo.getDrawable()).getBitmap().isRecycled());
		// a next page that can't be read says so, and the next scroll asks for it again
		answer("getProblemRecordStoreList", "<html>");
		for (int scroll = 1; scroll <= 2; scroll++) {
			int all = rows.getAdapter().getCount();
			// Reports a scroll whose visible rows reach the last row, which is what makes the
			// screen ask for the next page once scrolling stops.
			list.onScroll(rows, 0, all, all);
			list.onScrollStateChanged(rows, OnScrollListener.SCROLL_STATE_IDLE);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return "加载失败".equals(ShadowToast.getTextOfLatestToast());
				}
			});
			// Clears the toast so the second pass waits for a new failure instead of seeing the
			// first one.
			ShadowToast.reset();
		}
		// Each failed page is asked for again from the same offset, so two scrolls give two
		// start=12 requests. Splitting on that text with limit -1 gives three pieces, and three
		// minus one is two.
		assertEquals(2, requests().split("start=12", -1).length - 1);
	}

	private File photo(String name) throws Exception {
		// The file is written under the rule's temporary folder with the given name, so the
		// request's fileName can be checked against that name.
		File photo = new File(folder.getRoot(), name);
		FileOutputStream out = new FileOutputStream(photo);
		out.write(android.util.Base64.decode(PNG, 0));
		out.close();
		return photo;
	}
}
