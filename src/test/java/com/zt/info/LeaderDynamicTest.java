/*
 * Covers the trip records of head-office leaders in two cases. The first searches and reads the
 * list, adds a record through text fields, date pickers and the save action, and checks that the
 * list reloads once the add screen returns its result. The second checks that an incomplete form
 * stops with a toast and sends no save request. The helpers act as a user would, so dates go
 * through the picker dialog and saving goes through the action view in the options menu.
 */
package com.zt.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zt.R;
import com.zt.leaderdynamic.AddLeaderDynamicActivity;
import com.zt.leaderdynamic.ContentActivity;
import com.zt.leaderdynamic.LeaderDynamicList;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LeaderDynamicTest extends InfoTestCase {

	/**
	 * Replaces the field's text in one step; the id must name an EditText, or the cast fails.
	 */
	private void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Taps the date field and picks the day in its date picker. */
	private void pickDate(Activity activity, int id, int year, int month, int day) {
		activity.findViewById(id).performClick();
		// Runs what the click queued, so the picker has been shown before it is looked up as the
		// latest dialog.
		idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the positive button's handler write the picked date into the field before the
		// caller reads it.
		idle();
	}

	private void save(Activity activity) {
		// Save lives in the menu item's action view, so the button inside that view is clicked
		// rather than the menu item itself.
		optionsMenu(activity).findItem(R.id.menu_save).getActionView().findViewById(R.id.action_save).performClick();
	}

	@Test
	public void tripsAreSearchedReadAndRecorded() throws Exception {
		answer("getRegionInfoOutInfoListForGroupleader", "[{\"title\":\"张总赴上海考察\",\"reportDate\":\"2024-05-01\",\"id\":\"L1\"}]");
		answer("getRegionInfoOutContentById", "{\"leader\":\"张总\",\"career\":\"总经理\",\"leafDate\":\"2024-05-01\",\"backDate\":\"2024-05-03\","
				+ "\"outPlace\":\"上海\",\"workContent\":\"考察项目\"}");
		final LeaderDynamicList list = open(LeaderDynamicList.class, "title", "总部高管");
		waitForRows(list.getListView(), "张总赴上海考察|2024-05-01|");
		String request = sent("getRegionInfoOutInfoListForGroupleader");
		// The first load asks for the first page of twenty. The check on key= only proves the
		// field is sent, whatever its value.
		assertTrue(request.contains("\tstart=0") && request.contains("\tlimit=20") && request.contains("\tkey="));

		type(list, R.id.et_search, "张总");
		list.findViewById(R.id.tv_search).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return sent("getRegionInfoOutInfoListForGroupleader").contains("\tkey=张总");
			}
		});
		waitForRows(list.getListView(), "张总赴上海考察");
		// The search result must replace the first page rather than add to it, which leaves
		// exactly one row.
		assertEquals(1, list.getListView().getAdapter().getCount());

		tap(list.getListView(), 0);
		// The list starts the content screen for a result, so the intent is read from the
		// for-result record.
		Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals("L1", intent.getStringExtra("id"));
		ContentActivity content = open(ContentActivity.class, intent);
		waitForText(content.getWindow().getDecorView(), "姓名：张总\n职务：总经理\n离开时间：2024-05-01\n返回时间：2024-05-03\n外出去向：上海\n工作内容：考察项目");
		assertTrue(sent("getRegionInfoOutContentById").contains("\tid=L1"));

		shadowOf(list).clickMenuItem(R.id.menu_new);
		intent = shadowOf(list).getNextStartedActivityForResult().intent;
		final AddLeaderDynamicActivity add = open(AddLeaderDynamicActivity.class, intent);
		answer("setRegionOutInfoForGroupleader", "{\"msg\":\"Y\"}");
		type(add, R.id.leader, "李总");
		type(add, R.id.outPlace, "北京");
		type(add, R.id.workContent, "洽谈合作");
		// The picker counts months from zero, so month 5 here becomes 06 in the field and in the
		// saved request, as the checks below show.
		pickDate(add, R.id.leafDate, 2024, 5, 10);
		pickDate(add, R.id.backDate, 2024, 5, 12);
		assertEquals("2024-06-10", ((TextView) add.findViewById(R.id.leafDate)).getText().toString());
		save(add);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return add.isFinishing();
			}
		});
		// The add screen finishes with RESULT_OK once the save succeeds; the list's reload below
		// is driven by that result.
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		String saved = sent("setRegionOutInfoForGroupleader");
		// The career field is never typed, so it is sent empty. Each field is matched between
		// tabs, which also works for the last field because of the tab that sent appends.
		for (String field : new String[] { "leader=李总", "career=", "leafDate=2024-06-10", "backDate=2024-06-12", "outPlace=北京", "workContent=洽谈合作" }) {
			assertTrue(field, saved.contains("\t" + field + "\t"));
		}

		// back on the list, the new record's result reloads it from the first page
		new java.io.File(data, "requests.log").delete();
		// The request log was deleted just before, so waitForSent below only sees a request sent
		// after this result. The intent passed in ties the result to the request that started the
		// add screen.
		shadowOf(list).receiveResult(intent, Activity.RESULT_OK, null);
		assertTrue(waitForSent("getRegionInfoOutInfoListForGroupleader").contains("\tstart=0"));
	}

	@Test
	public void incompleteTripIsNotSent() throws Exception {
		// Opened with no extras; only the leader field is filled, so the form is incomplete.
		AddLeaderDynamicActivity add = open(AddLeaderDynamicActivity.class);
		type(add, R.id.leader, "李总");
		save(add);
		assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
		// sent returns null when no logged line names the method.
		assertEquals(null, sent("setRegionOutInfoForGroupleader"));
	}
}
