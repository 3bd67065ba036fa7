/*
 * Walks site management from the project list to a project's categories. For the building-related
 * category it continues through a building and its photo types down to entries and their photos,
 * and separately it adds an entry and uploads a photo to it. categories opens the project list and
 * the category list that both tests start from, priming the project and category replies first.
 * Ids chosen on one screen travel in the next screen's requests, which assertSent checks: the
 * category id as parentId, the building name, the building type id and the entry id.
 */
package com.zt.pmmodules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.zt.R;
import com.zt.base.PhotoCheckActivity;
import com.zt.pmstander.sitemanagement.BuildingList;
import com.zt.pmstander.sitemanagement.DescActivity;
import com.zt.pmstander.sitemanagement.DescAddActivity;
import com.zt.pmstander.sitemanagement.DescList;
import com.zt.pmstander.sitemanagement.PhotoTypeList;
import com.zt.pmstander.sitemanagement.ProjectList;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Site management: a project's categories, per building, the entries and their photos. */
@RunWith(RobolectricTestRunner.class)
public class SiteManagementTest extends ScreenTestCase {

	/**
	 * Two categories; T1 is the one clicked and chosen in both tests, and it leads through
	 * buildings.
	 */
	private static final String TYPES = "[{\"id\":\"T1\",\"type\":\"楼号相关\",\"typeId\":\"1\"},{\"id\":\"T2\",\"type\":\"安全文明\",\"typeId\":\"2\"}]";

	private PhotoTypeList categories() throws Exception {
		answer("getPMProjectListForSite", "[{\"id\":\"P1\",\"projectName\":\"东湖花园\",\"orgName\":\"示例组织一\",\"projectManager\":\"王五\"}]");
		answer("getSiteManageConfigList", TYPES);
		ProjectList projects = open(ProjectList.class,
				new Intent(RuntimeEnvironment.getApplication(), ProjectList.class).putExtra("title", "场内管理"));
		waitForRows(projects.getListView(), 1);
		assertTrue(shown(projects).contains("东湖花园\n区域公司:示例组织一   项目经理:王五"));
		clickRow(projects.getListView(), 0);
		PhotoTypeList types = follow(projects, PhotoTypeList.class);
		waitForRows(types.getListView(), 2);
		return types;
	}

	@Test
	public void categoriesBuildingsEntriesAndPhotos() throws Exception {
		PhotoTypeList types = categories();
		assertTrue(shown(types).contains("楼号相关\n安全文明\n"));
		assertSent("getSiteManageConfigList", "projectId=P1", "projectName=东湖花园");

		answer("getBuildingNameForSite", "[{\"buildingName\":\"1号楼\"}]");
		answer("getPhotoTypeList", "[{\"id\":\"B10\",\"type\":\"全景照片\",\"buildingTypeId\":\"10\"}]");
		// Row 0, the first category, opens a building list before the photo types.
		clickRow(types.getListView(), 0);
		BuildingList buildings = follow(types, BuildingList.class);
		waitForRows(buildings.getListView(), 1);
		clickRow(buildings.getListView(), 0);
		PhotoTypeList buildingTypes = follow(buildings, PhotoTypeList.class);
		waitForRows(buildingTypes.getListView(), 1);
		assertTrue(shown(buildingTypes).contains("全景照片\n"));
		// The category id travels on as parentId together with the chosen building name.
		assertSent("getPhotoTypeList", "projectId=P1", "buildingName=1号楼", "parentId=T1");

		answer("getSiteManageList", "[{\"id\":\"D1\",\"remarks\":\"外架整洁\"}]");
		clickRow(buildingTypes.getListView(), 0);
		DescList entries = follow(buildingTypes, DescList.class);
		waitForRows(entries.getListView(), 1);
		// The entry list takes the chosen photo type's name as its title.
		assertEquals("全景照片", entries.getTitle());
		assertTrue(shown(entries).contains("外架整洁\n"));
		// buildingTypeId carries the chosen type's value from the getPhotoTypeList reply.
		assertSent("getSiteManageList", "parentId=T1", "projectId=P1", "buildingName=1号楼", "buildingTypeId=10");

		answer("getSiteManagePhotoList", "[{\"id\":\"F1\",\"photoUrl\":\"" + server.getAddress() + "/f1.jpg\"}]");
		clickRow(entries.getListView(), 0);
		DescActivity entry = follow(entries, DescActivity.class);
		GridView grid = (GridView) entry.findViewById(R.id.images);
		waitForRows(grid, 1);
		assertTrue(shown(entry).contains("外架整洁\n"));
		assertSent("getSiteManagePhotoList", "parentId=D1");
		// Tapping the photo's image opens the viewer with the photo's full URL as photoPath.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.image).performClick();
		Intent photo = shadowOf(entry).getNextStartedActivity();
		assertEquals(PhotoCheckActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals(server.getAddress() + "/f1.jpg", photo.getStringExtra("photoPath"));
		// A 12 by 9 picture named after the URL's last segment is stored under data before the
		// viewer opens.
		FileOutputStream out = new FileOutputStream(new File(data, "f1.jpg"));
		Bitmap.createBitmap(12, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		final PhotoCheckActivity viewer = open(PhotoCheckActivity.class, photo);
		// the viewer shows the server's picture, 12 by 9
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				Drawable shown = ((ImageView) viewer.findViewById(R.id.photoView)).getDrawable();
				return shown != null && shown.getIntrinsicWidth() == 12 && shown.getIntrinsicHeight() == 9;
			}
		});

		answer("checkSiteAddPermission", "{\"canAdd\":true}");
		answer("setSitePhoto", "{\"success\":true}");
		// All three replies are primed before the menu click; the second photo list answers the
		// refresh after the upload, which is why the grid grows to two cells.
		answer("getSiteManagePhotoList", "[{\"id\":\"F1\",\"photoUrl\":\"" + server.getAddress() + "/f1.jpg\"},"
				+ "{\"id\":\"F2\",\"photoUrl\":\"" + server.getAddress() + "/f2.jpg\"}]");
		menu(entry, R.id.menu_new);
		waitForRequest("checkSiteAddPermission");
		// The add popup shows only after the permission reply arrives, so the test waits for it
		// before tapping the photo item.
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
			}
		});
		popup().findViewById(R.id.item_popupwindows_Photo).performClick();
		shoot(entry);
		assertEquals("保存照片成功", toast());
		assertSent("setSitePhoto", "parentId=D1");
		// The uploaded file name must be a fixed prefix, eight digits, an underscore, six digits
		// and .jpg.
		assertTrue(field("setSitePhoto", "fileName").matches("android_examplecorp_\\d{8}_\\d{6}\\.jpg"));
		waitForRows((GridView) entry.findViewById(R.id.images), 2);
		// Going up through home reports RESULT_OK to the caller.
		menu(entry, android.R.id.home);
		assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
	}

	@Test
	public void addAnEntryThenItsPhotos() throws Exception {
		PhotoTypeList types = categories();
		// Without permission, the new-entry menu only shows a toast and opens nothing.
		answer("checkSiteAddPermission", "{\"canAdd\":false}");
		menu(types, R.id.menu_new);
		assertEquals("您没有权限", toast());

		answer("checkSiteAddPermission", "{\"canAdd\":true}");
		answer("getBuildingNameForSite", "[{\"buildingName\":\"1号楼\"},{\"buildingName\":\"2号楼\"}]");
		menu(types, R.id.menu_new);
		waitForStart(types);
		DescAddActivity add = follow(types, DescAddActivity.class);
		waitForRequest("getBuildingNameForSite");
		assertEquals("东湖花园", add.getTitle());
		add.findViewById(R.id.photoType).performClick();
		choose(0);
		// Choosing the first category reveals the building type chooser.
		assertEquals(View.VISIBLE, add.findViewById(R.id.buildingType).getVisibility());
		// the building names come in the background: the list opens once they have
		final View building = add.findViewById(R.id.buildingName);
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				building.performClick();
				CharSequence[] items = shadowOf(dialog()).getItems();
				return items != null && items.length == 2 && "2号楼".equals(items[1]);
			}
		});
		choose(1);
		add.findViewById(R.id.buildingType).performClick();
		// The third building type is chosen, and the buildingTypeId it produces is checked in the
		// request below.
		choose(2);
		((EditText) add.findViewById(R.id.desc)).setText("临边防护到位");
		answer("setSiteManagement", "{\"success\":true,\"id\":\"D5\"}");
		add.findViewById(R.id.save).performClick();
		assertEquals("保存成功，请继续添加照片", toast());
		assertSent("setSiteManagement", "parentId=T1", "buildingName=2号楼", "buildingTypeId=30", "remarks=临边防护到位");
		// After saving, the save button is hidden and photos are added through the grid, under the
		// id D5 from the save reply.
		assertEquals(View.GONE, add.findViewById(R.id.save).getVisibility());

		GridView grid = (GridView) add.findViewById(R.id.images);
		// Before any photo the grid has one cell, and tapping it opens the photo popup.
		waitForRows(grid, 1);
		shadowOf(grid).performItemClick(0);
		popup().findViewById(R.id.item_popupwindows_Photo).performClick();
		answer("setSitePhoto", "{\"success\":true}");
		shoot(add);
		assertEquals("保存照片成功", toast());
		assertSent("setSitePhoto", "parentId=D5");
		assertTrue(field("setSitePhoto", "fileName").matches("android_acme_\\d{8}_\\d{6}\\.jpg"));
		waitForRows(grid, 2);
		// sure closes the screen with RESULT_OK.
		add.findViewById(R.id.sure).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		assertTrue(add.isFinishing());
	}
}
