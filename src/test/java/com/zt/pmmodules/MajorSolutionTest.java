/*
 * Drives the major-solution screens end to end under Robolectric. Each server reply is primed with
 * answer before the step that requests it, and each outgoing request is checked afterwards against
 * the request log with assertSent or field. The first test walks from the package list through the
 * check items to a new item. The second opens one item to rectify and recheck it, and the third
 * checks the standalone recheck screen's validation. Screens reach each other through follow,
 * which opens whatever intent the previous screen started, so each step depends on the click
 * before it.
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
import android.widget.EditText;
import android.widget.ListView;

import com.zt.ImagePagerActivity;
import com.zt.R;
import com.zt.pmstander.majorsolutions.RecheckActivity;
import com.zt.pmstander.majorsolutions.RectificationActivity;
import com.zt.pmstander.majorsolutions.SolutionActivity;
import com.zt.pmstander.majorsolutions.SolutionCheckAddActivity;
import com.zt.pmstander.majorsolutions.SolutionCheckListActivity;
import com.zt.pmstander.majorsolutions.SolutionListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Major solutions: packages, their check items by standard, adding, rectifying and rechecking. */
@RunWith(RobolectricTestRunner.class)
public class MajorSolutionTest extends ScreenTestCase {

	/**
	 * Reply for getSolutionsCheckList: a single check item, C1, whose id the item screen later
	 * sends as id=C1, with standard ST1.
	 */
	private static final String ITEMS = "[{\"id\":\"C1\",\"standardId\":\"ST1\",\"content\":\"立杆间距\",\"standard\":\"不大于1.2m\","
			+ "\"descBefore\":\"间距过大\",\"light\":\"0\"}]";

	/**
	 * Opens the check items of package S1 with the extras the package list passes, so the rectify
	 * test can start here instead of from the package list.
	 */
	private SolutionCheckListActivity checkList() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SolutionCheckListActivity.class)
				.putExtra("parentId", "S1").putExtra("projectId", "P9").putExtra("packageType", "高大模板支架");
		return open(SolutionCheckListActivity.class, intent);
	}

	@Test
	public void packagesItemsAndANewItem() throws Exception {
		answer("getSolutionsList", "[{\"id\":\"S1\",\"orgId\":\"P9\",\"packageType\":\"高大模板支架\",\"packageName\":\"模板支架方案\","
				+ "\"lightNumb\":2,\"projectName\":\"东湖花园\",\"orgName\":\"示例组织一\",\"projectManager\":\"王五\",\"respTechnology\":\"钱七\"}]");
		answer("getSolutionsCheckList", ITEMS);
		SolutionListActivity packages = open(SolutionListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SolutionListActivity.class).putExtra("title", "重大方案"));
		// One package record gives two rows, and the record is clicked at position 1 below.
		waitForRows(packages.getListView(), 2);
		String text = shown(packages);
		assertTrue(text, text.contains("东湖花园\n所属组织:示例组织一    项目经理:王五    技术负责人:钱七\n模板支架方案\n"));
		assertTrue(text.contains("方案类型:高大模板支架"));
		// The first page asks from 0 for five rows with empty filters; typing in the search box
		// and tapping search sends the request again with projectName set.
		assertSent("getSolutionsList", "start=0", "limit=5", "packageType=", "orgName=", "projectName=");
		((EditText) packages.findViewById(R.id.et_search)).setText("东湖");
		packages.findViewById(R.id.tv_search).performClick();
		waitForRequest("projectName=东湖");
		waitForRows(packages.getListView(), 2);

		clickRow(packages.getListView(), 1);
		SolutionCheckListActivity items = follow(packages, SolutionCheckListActivity.class);
		ListView list = (ListView) items.findViewById(R.id.listView);
		waitForRows(list, 2);
		// The three sub-content tabs are shown above the item, and the first tab's text goes out
		// as subContent on opening; tapping type2 fetches again with the second tab's text.
		assertTrue(shown(items).contains("截面尺寸最大的梁\n厚度最大的板\n高度最高的梁板\n立杆间距\n标准：不大于1.2m\n间距过大"));
		assertSent("getSolutionsCheckList", "parentId=S1", "subContent=截面尺寸最大的梁");
		items.findViewById(R.id.type2).performClick();
		waitForRequest("subContent=厚度最大的板");

		answer("getSolutionsPermission", "{\"canDo\":true}");
		answer("getStander", "[{\"content\":\"立杆间距\",\"id\":\"ST1\",\"standard\":\"不大于1.2m\"}]");
		menu(items, R.id.menu_new);
		waitForStart(items);
		assertSent("getSolutionsPermission", "projectId=P9");
		SolutionCheckAddActivity add = follow(items, SolutionCheckAddActivity.class);
		waitForRequest("getStander");
		// The add screen inherits the selected tab: subContent is the second tab's text, not the
		// first.
		assertSent("getStander", "parentId=S1", "packageType=高大模板支架", "subContent=厚度最大的板");
		// Save checks the description first and the chosen content second, so each toast appears
		// only once the earlier field is filled.
		add.findViewById(R.id.save).performClick();
		assertEquals("描述必须填写", toast());
		((EditText) add.findViewById(R.id.preDesc)).setText("步距超标");
		add.findViewById(R.id.takephoto).performClick();
		shoot(add);
		add.findViewById(R.id.save).performClick();
		assertEquals("请选择内容", toast());
		chooseFrom(add.findViewById(R.id.checkType), 0);
		assertTrue(shown(add).contains("立杆间距\n不大于1.2m"));
		// Choosing item 1 of the rectification dialog is what sends isRectification=1.
		add.findViewById(R.id.isRectification).performClick();
		choose(1);
		answer("setSolutionsCheck", "{\"success\":true}");
		add.findViewById(R.id.save).performClick();
		// Saving asks for confirmation, and the request goes out only after the positive button is
		// pressed.
		confirm();
		assertEquals("保存成功", toast());
		assertSent("setSolutionsCheck", "descBefore=步距超标", "parentId=S1", "standardId=ST1", "isRectification=1");
		// A non-empty imagesrc shows that the photo written by shoot was attached.
		assertTrue(field("setSolutionsCheck", "imagesrc").length() > 0);
		// After a successful save the screen sets result code 1 and finishes.
		assertEquals(1, shadowOf(add).getResultCode());
		assertTrue(add.isFinishing());
	}

	@Test
	public void rectifyAndRecheckAnItem() throws Exception {
		answer("getSolutionsCheckList", ITEMS);
		answer("getSolutionsCheck", "{\"descBefore\":\"间距过大\",\"isRectification\":\"1\",\"photoBeforeUrl\":\"" + server.getAddress()
				+ "/p1.jpg\",\"status\":\"1\",\"isOK\":\"0\",\"canRefi\":\"true\",\"canReCheck\":\"true\"}");
		SolutionCheckListActivity items = checkList();
		ListView list = (ListView) items.findViewById(R.id.listView);
		waitForRows(list, 2);
		clickRow(list, 1);
		final SolutionActivity item = follow(items, SolutionActivity.class);
		// The trailing tab matches only the exact getSolutionsCheck method column, so the
		// getSolutionsCheckList lines already in the log do not satisfy the wait.
		waitForRequest("getSolutionsCheck\t");
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return item.findViewById(R.id.refiBtn).getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(shown(item).contains("间距过大\n整改情况\n未整改\n整改\n复查结果\n不合格\n复查"));
		assertSent("getSolutionsCheck", "id=C1", "projectId=P9");

		item.findViewById(R.id.descImage).performClick();
		Intent pager = shadowOf(item).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals(server.getAddress() + "/p1.jpg", pager.getStringArrayExtra("images")[0]);

		item.findViewById(R.id.refiBtn).performClick();
		RectificationActivity rectify = follow(item, RectificationActivity.class);
		((EditText) rectify.findViewById(R.id.preDesc)).setText("已加密立杆");
		rectify.findViewById(R.id.save).performClick();
		assertEquals("照片不能为空", toast());
		rectify.findViewById(R.id.takephoto).performClick();
		// Peeked before shoot takes the intent, to keep the first shot's output file name.
		Uri shot = shadowOf(rectify).peekNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		shoot(rectify);
		Thread.sleep(1000); // the camera names its file by the second: a later start names another
		rectify.findViewById(R.id.takephoto).performClick();
		// A second camera start is cancelled; the fileName check below proves the cancelled shot
		// does not replace the first one.
		shadowOf(rectify).receiveResult(shadowOf(rectify).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		answer("setSolutionsCheckRectificateReply", "{\"success\":true}");
		rectify.findViewById(R.id.save).performClick();
		assertEquals("保存成功", toast());
		assertSent("setSolutionsCheckRectificateReply", "rectificateReplyDesc=已加密立杆", "id=C1", "os=android");
		assertEquals(shot.getLastPathSegment(), field("setSolutionsCheckRectificateReply", "fileName"));
		assertEquals(1, shadowOf(rectify).getResultCode());

		answer("setSolutionsCheckReCheckReply", "{\"success\":true}");
		// Recheck from the item screen is a list dialog: choosing item 1 saves isOk=1 and the
		// shown result changes on the same screen.
		item.findViewById(R.id.recheckBtn).performClick();
		choose(1);
		assertEquals("保存成功", toast());
		assertSent("setSolutionsCheckReCheckReply", "id=C1", "isOk=1");
		assertTrue(shown(item).contains("复查结果\n合格\n"));
	}

	@Test
	public void recheckScreenNeedsAResult() throws Exception {
		RecheckActivity recheck = open(RecheckActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RecheckActivity.class).putExtra("id", "C1"));
		// With no pass/fail choice the save is refused, even though id is set.
		recheck.findViewById(R.id.save).performClick();
		assertEquals("请填写是否合格", toast());
		recheck.findViewById(R.id.isOk).performClick();
		choose(1);
		((EditText) recheck.findViewById(R.id.desc)).setText("复查合格");
		answer("setSolutionsCheckReCheckReply", "{\"success\":true}");
		recheck.findViewById(R.id.save).performClick();
		assertEquals("保存成功", toast());
		assertSent("setSolutionsCheckReCheckReply", "id=C1", "isOk=1", "companyReplyDesc=复查合格");
	}
}
