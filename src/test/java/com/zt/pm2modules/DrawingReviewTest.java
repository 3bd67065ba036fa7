/*
 * Follows a drawing-review project into its stage list and the engineer and review screens, then
 * covers uploading an explanation photo with and without permission. getDrawingDetail answers five
 * objects and the detail list shows six rows. Each stage row either opens its own screen or, for
 * the planned-date row, opens nothing. openExplan builds the explanation screen directly from a
 * SerializableMap extra, so the photo tests skip the list screens.
 */
package com.zt.pm2modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.zt.R;
import com.zt.data.SerializableMap;
import com.zt.pm2.drawingreview.DetailActivity;
import com.zt.pm2.drawingreview.EngineerActivity;
import com.zt.pm2.drawingreview.ExplanActivity;
import com.zt.pm2.drawingreview.PhotoPreviewActivity;
import com.zt.pm2.drawingreview.ProjectActivity;
import com.zt.pm2.drawingreview.ReviewActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class DrawingReviewTest extends Pm2TestCase {

	@Test
	public void stagesOfAProjectOpenByTheirRow() throws Exception {
		answer("getDrawingSum", "[{\"id\":\"d1\",\"projectName\":\"三号楼\"}]");
		// Rows 0 to 3 checked below come from the first four objects in turn: drawing
		// registration, plan review, engineer approval and the planned explanation date.
		answer("getDrawingDetail", "[{\"buildingDraw\":\"2\",\"constructionDraw\":\"3\",\"installDraw\":\"1\",\"reportMan\":\"张三\",\"reportDate\":\"2017-01-02\"},"
				+ "{\"planReviewMan\":\"李四\",\"preparePlan\":\"临建方案,降水方案\",\"basePlan\":\"\"},"
				+ "{\"engineerResult\":\"同意\",\"engineer\":\"王总\",\"engineerDate\":\"2017-02-01\"},"
				+ "{\"explanationPlanDate\":\"2017-03-01\"},{\"explanationDate\":\"2017-03-05\"}]");
		answer("getDrawingReviewPart", "[{\"partProjectName\":\"基坑支护\",\"baseParams\":\"深8米,长60米\",\"planDate\":\"2017-04\"}]");
		ProjectActivity projects = open(ProjectActivity.class, intent(ProjectActivity.class).putExtra("title", "图纸审查"));
		waitForRows(projects.getListView(), 1);
		// No organisation is set, so the orgId field is sent empty.
		assertTrue(requests("getDrawingSum").get(0).contains("\torgId=\t"));
		clickRow(projects.getListView(), 0);

		DetailActivity detail = openNext(projects, DetailActivity.class);
		ListView stages = detail.getListView();
		waitForRows(stages, 6);
		assertEquals("三号楼", detail.getTitle());
		assertTrue(requests("getDrawingDetail").get(0).contains("\tparentId=d1\t"));
		// Row text joins title and body with '|'. The body gives each drawing count on its own
		// line and ends with the reporter and date, separated by three spaces.
		assertEquals("图纸信息登记|建筑施工图2册\n结构施工图3册\n安装施工图1册\n张三   2017-01-02", row(stages, 0));
		assertEquals("图纸审查交底计划日期|2017-03-01", row(stages, 3));
		clickRow(stages, 3);
		// The planned-date row has no screen of its own, so clicking it starts nothing.
		assertNull(shadowOf(detail).getNextStartedActivity());

		clickRow(stages, 2);
		EngineerActivity engineer = openNext(detail, EngineerActivity.class);
		assertEquals("审批结果:同意\n总工程师:王总\n审批日期:2017-02-01", text(engineer, R.id.text));

		clickRow(stages, 1);
		ReviewActivity review = openNext(detail, ReviewActivity.class);
		// The comma-separated preparePlan value is shown one item per line under a fixed heading.
		assertEquals("施工方案：前期准备阶段方案\n方案清单：\n临建方案\n降水方案", text(review, R.id.preparePlan));
		ListView parts = (ListView) review.findViewById(R.id.partRevie);
		waitForRows(parts, 1);
		// baseParams is split on its comma the same way, one parameter per line.
		assertEquals("分部分项工程名称:基坑支护\n基本特征参数:\n深8米\n长60米\n计划实施时间:2017-04", row(parts, 0));
		assertTrue(requests("getDrawingReviewPart").get(0).contains("\tparentId=d1\t"));
	}

	private ExplanActivity openExplan() {
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("id", "e1");
		item.put("projectId", "p1");
		item.put("explanationMan", "赵工");
		// Both photo fields are empty, so neither photo has been taken yet when the screen opens.
		item.put("explanationPhoto", "");
		item.put("explanationSignPhoto", "");
		SerializableMap map = new SerializableMap();
		map.setMap(item);
		// The parent id d1 travels beside the map as its own extra.
		return open(ExplanActivity.class, intent(ExplanActivity.class).putExtra("map", map).putExtra("parentId", "d1"));
	}

	@Test
	public void explanationPhotoIsUploadedAndShown() throws Exception {
		answer("checkPermission", "{\"canDo\":true}");
		answer("saveDrawExplanPhoto", "{\"success\":true}");
		ExplanActivity explan = openExplan();
		assertTrue(text(explan, R.id.text).contains("交底人:赵工"));
		explan.findViewById(R.id.takeExplanationSignPhoto).performClick();
		// Option 1 of the source dialog leads to the gallery pick below, and the pm2DrawingExplan
		// permission check is sent on the way.
		chooseInDialog(1);
		assertTrue(requests("checkPermission").get(0).contains("\tpermission=pm2DrawingExplan\t"));
		pickFromGallery(explan, photo());

		// The preview screen is opened by hand from the intent that the explanation screen started
		// for a result.
		IntentForResult preview = shadowOf(explan).getNextStartedActivityForResult();
		final PhotoPreviewActivity upload = open(PhotoPreviewActivity.class, preview.intent);
		upload.findViewById(R.id.submit).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return upload.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
		waitForRequests("saveDrawExplanPhoto", 1);
		String sent = requests("saveDrawExplanPhoto").get(0);
		// The upload goes to /padPm.do with photoType 1 for the sign photo and the record id e1.
		// The picked file arrives at the server as uploads/android.png.
		assertTrue(sent, sent.startsWith("/padPm.do\t") && sent.contains("\tphotoType=1\t") && sent.contains("\tid=e1\t")
				&& sent.contains("\tattachment=@uploads/android.png\t"));

		// Feeding RESULT_OK back shows only the sign photo view, while the other photo view stays
		// gone.
		shadowOf(explan).receiveResult(preview.intent, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, explan.findViewById(R.id.explanationSignPhoto).getVisibility());
		assertEquals(View.GONE, explan.findViewById(R.id.explanationPhoto).getVisibility());
	}

	@Test
	public void withoutPermissionNoPhotoCanBeTaken() throws Exception {
		answer("checkPermission", "{\"canDo\":false}");
		ExplanActivity explan = openExplan();
		explan.findViewById(R.id.takeExplanationPhoto).performClick();
		waitForToast("您没有权限");
		// With canDo false only a toast appears, and no activity is started for a result.
		assertNull(shadowOf(explan).getNextStartedActivityForResult());
	}
}
