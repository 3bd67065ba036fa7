/*
 * Robolectric test of the group customer-complaint list and its detail screen. It filters the list
 * by complaint level and type through popup lists and opens the one complaint. It then taps the
 * PDF attachment twice: first with no viewer installed, then with one registered. Requests are
 * checked by the parameters they carry, which appear as tab-separated key=value fields.
 */
package com.zt.pm2completion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.zt.R;
import com.zt.pm2.customerComplaint.ComplaintActivity;
import com.zt.pm2.customerComplaint.GroupComplainDetailActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ComplaintTest extends Pm2CompletionTestCase {

	/**
	 * otherNameOne names a file and otherNameTwo is empty. That pair drives attachment0 to be
	 * visible and attachment1 to be gone on the detail screen.
	 */
	static final String COMPLAINT = "[{\"orgName\":\"一公司\",\"areaUnit\":\"二分公司\",\"projectName\":\"滨江一号\","
			+ "\"projectManager\":\"王五\",\"complaintLevel\":\"严重投诉\",\"complaintType\":\"质量投诉\",\"dealResult\":\"待处理\","
			+ "\"complaintContent\":\"外墙渗水\",\"solveScheme\":\"重做防水\",\"otherNameOne\":\"report.pdf\",\"otherNameTwo\":\"\"}]";

	@Test
	public void groupComplaintsFilteredAndOneWithItsAttachment() throws Exception {
		answer("getComplaintsInfo", COMPLAINT);
		ComplaintActivity complaints = open(ComplaintActivity.class, intent(ComplaintActivity.class));
		waitShown(complaints, "项目名称:滨江一号");
		assertTrue(lines(complaints).contains("集团验证:待处理"));

		text(complaints, "投诉等级").performClick();
		// Popup row 2 for the level is sent as complaintLevel=2.
		tapRow(popupList(), 2);
		waitAsked("getComplaintsInfo");
		waitLoaded();
		text(complaints, "投诉类型").performClick();
		tapRow(popupList(), 2);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Three requests are expected: the first load, the level filter and the type
				// filter.
				return sent("getComplaintsInfo").split("\n").length == 3;
			}
		});
		String last = sent("getComplaintsInfo").split("\n")[2];
		// The last request keeps the level while adding the type, and starts again at the first
		// page.
		assertTrue(last, last.contains("\tcomplaintLevel=2\t") && last.contains("\tcomplaintType=质量投诉\t")
				&& last.contains("\tstart=0\t"));
		waitLoaded();
		// each filter replaces the rows, the list holds the one complaint
		ListView list = (ListView) complaints.findViewById(android.R.id.list);
		// One row, because each filter's reply replaces the rows instead of adding to them.
		assertEquals(1, list.getAdapter().getCount());

		tapRow(list, 0);
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		final GroupComplainDetailActivity complaint = open(GroupComplainDetailActivity.class, detail);
		assertTrue(lines(complaint).contains("投诉内容:外墙渗水"));
		assertTrue(lines(complaint).contains("提交解决方案:重做防水"));
		assertEquals(View.VISIBLE, complaint.findViewById(R.id.attachment0).getVisibility());
		assertEquals(View.GONE, complaint.findViewById(R.id.attachment1).getVisibility());

		// no PDF viewer: the user is told to install one
		complaint.findViewById(R.id.attachment0).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("无法打开该文档"));

		// with a viewer the file is fetched and shown in it
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A viewer activity that accepts ACTION_VIEW in the default category for application/pdf
		// file URIs, so the view intent resolves this time.
		ComponentName viewer = new ComponentName("com.example.pdf", "com.example.pdf.ViewActivity");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("application/pdf");
		filter.addDataScheme("file");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, filter);
		// The PDF content is put at the attachment path; the later request check looks for that
		// same path.
		put("attachment/CustomerComplaint/report.pdf", "%PDF-1.4");
		complaint.findViewById(R.id.attachment0).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(complaint).peekNextStartedActivity() != null;
			}
		});
		// The started intent opens the local copy of the file as PDF, and its path keeps the
		// attachment's name.
		Intent view = next(complaint);
		assertEquals("application/pdf", view.getType());
		assertTrue(view.getData().getPath().endsWith("/report.pdf"));
		assertTrue(requests().contains("/attachment/CustomerComplaint/report.pdf"));
	}
}
