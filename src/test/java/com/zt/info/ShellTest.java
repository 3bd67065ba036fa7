/*
 * Checks the navigation of the app's home screens: the main screen's scrolling tiles, badge,
 * banner and culture pop-up, its 更多 app grid, and the separate three-tab shell. Each test clicks a
 * tile or grid cell, takes the intent the screen started through next, and asserts the target
 * class and extras. Where the target needs data, its reply is registered and the started screen is
 * opened from that intent, so the flow can be followed one step further. Text checks compare
 * joined strings in which each text ends with a bar and each grid row ends with a newline.
 */
package com.zt.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zt.BaseUnitGuidActivity;
import com.zt.ChairManInfoActivity;
import com.zt.CustomerBasicActivity;
import com.zt.CustomerDynamicActivity;
import com.zt.CustomerRelationsActivity;
import com.zt.NewsDetailsActivity;
import com.zt.R;
import com.zt.TechnologyVideoActivity;
import com.zt.TemplateYearActivity;
import com.zt.culturebrand.CultureActivity;
import com.zt.main.MainActivity;
import com.zt.transfUupgrading.TransfUpgradingActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home pages that lead to the information screens: the main screen's 首页 and 更多, and the three-tab shell. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest extends InfoTestCase {

	/**
	 * Each call consumes one started intent, so consecutive calls see successive starts.
	 */
	private Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void homePageTilesBadgeAndCulturePopUp() throws Exception {
		answer("getTotalProcess", "{\"infoCount\":\"3\"}");
		final MainActivity main = open(MainActivity.class);
		// The badge count arrives asynchronously, so the test waits first for the request and then
		// for the badge text to read 3.
		waitForSent("getTotalProcess");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(main.findViewById(R.id.process)).contains("3|");
			}
		});
		// The banner web view loads a fixed path under the test server's address.
		assertEquals(server.getAddress() + "/Banner/firstPage/yixunjdt", shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());

		ViewGroup tiles = (ViewGroup) main.findViewById(R.id.hsv_home);
		// Clicking tile 0 opens the chairman screen, with the tile text passed as the title extra.
		assertEquals("董事长动态|", texts(tiles.getChildAt(0)));
		tiles.getChildAt(0).performClick();
		Intent intent = next(main);
		assertEquals(ChairManInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("董事长动态", intent.getStringExtra("title"));
		// 战略客户 opens the strategic-customer hub; its icons open the customer screens
		assertEquals("战略客户|", texts(tiles.getChildAt(5)));
		tiles.getChildAt(5).performClick();
		intent = next(main);
		assertEquals(CustomerRelationsActivity.class.getName(), intent.getComponent().getClassName());
		// The hub is opened from the started intent so its icon grid can be clicked in turn. Icon
		// 1 is the second entry, 发展动态与拿地信息.
		CustomerRelationsActivity hub = open(CustomerRelationsActivity.class, intent);
		GridView icons = (GridView) hub.findViewById(R.id.gridViewCustomerRelation);
		assertEquals("战略客户基本信息|\n发展动态与拿地信息|\n业务合作|\n沟通拜访|\n", rowTexts(icons));
		row(icons, 1).findViewById(R.id.imageviewCRMItem).performClick();
		assertEquals(CustomerDynamicActivity.class.getName(), next(hub).getComponent().getClassName());

		main.findViewById(R.id.wenhua).performClick();
		// The culture button shows a pop-up window instead of starting an activity, so its grid is
		// found through the application's latest pop-up.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView grid = (GridView) pop.getContentView().findViewById(R.id.gridview);
		assertEquals("中天人|\n爱心慈善|\n", rowTexts(grid));
		tap(grid, 0);
		assertEquals(CultureActivity.class.getName(), next(main).getComponent().getClassName());
		// CultureActivity is opened directly, without the intent, and its web view loads a page
		// under the test server.
		CultureActivity culture = open(CultureActivity.class);
		assertEquals(server.getAddress() + "/culturebrand/culture.html", shadowOf((WebView) culture.findViewById(R.id.webViewDetails)).getLastLoadedUrl());
	}

	@Test
	public void moreAppsOpenEvaluationGuidanceAndTransformation() throws Exception {
		MainActivity main = open(MainActivity.class);
		ViewGroup mainTabs = (ViewGroup) main.findViewById(R.id.mainTabs);
		// Only the first and last tab labels are fixed here, so the middle tabs are free to
		// change.
		assertTrue(texts(mainTabs).startsWith("首页|"));
		assertTrue(texts(mainTabs).endsWith("|更多|"));
		GridView apps = (GridView) main.findViewById(R.id.gridViewMoreApp);
		assertTrue(rowTexts(apps).startsWith("董事长动态|\n集团动态信息|\n"));

		// Grid positions 6 and 10 are the evaluation-guidance and transformation apps. The click
		// goes to the cell's image view, not to the cell itself.
		row(apps, 6).findViewById(R.id.imageviewAppItem).performClick();
		Intent intent = next(main);
		assertEquals("基层工作评估指导", intent.getStringExtra("title"));
		// The year reply is registered just before the year screen opens and fills its list.
		answer("getYearList", "[{\"year\":\"2024\"}]");
		TemplateYearActivity years = open(TemplateYearActivity.class, intent);
		ListView yearList = (ListView) years.findViewById(R.id.mlist);
		// A year row shows the year followed by the intent's title. Tapping the row passes only
		// the bare year, 2024, on.
		waitForRows(yearList, "2024年基层工作评估指导");
		tap(yearList, 0);
		intent = next(years);
		assertEquals(BaseUnitGuidActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("2024", intent.getStringExtra("year"));

		row(apps, 10).findViewById(R.id.imageviewAppItem).performClick();
		intent = next(main);
		assertEquals(TransfUpgradingActivity.class.getName(), intent.getComponent().getClassName());
		answer("getNews", "[{\"id\":\"z1\",\"title\":\"数字化转型方案\",\"documentType\":\"转型升级\",\"reportDate\":\"2024-03-03\"}]");
		TransfUpgradingActivity transformation = open(TransfUpgradingActivity.class, intent);
		ListView list = (ListView) transformation.findViewById(R.id.listViewNews);
		waitForRows(list, "数字化转型方案|发布日期:2024-03-03|");
		// The transformation list asks for news of one document type, 转型升级, which matches the
		// documentType in the reply.
		assertTrue(sent("getNews").contains("\tdocType=转型升级\t"));
		tap(list, 0);
		intent = next(transformation);
		assertEquals(NewsDetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("z1", intent.getStringExtra("id"));
	}

	@Test
	public void threeTabShellOpensItsTiles() throws Exception {
		// This MainActivity has the same simple name as the main screen's, so it is written fully
		// qualified.
		com.zt.zmain.MainActivity shell = open(com.zt.zmain.MainActivity.class);
		GridView home = (GridView) shell.findViewById(R.id.grid);
		tap(home, 0);
		Intent intent = next(shell);
		assertEquals(ChairManInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("董事长动态", intent.getStringExtra("title"));
		// Cell 4 of this grid opens the customer hub, while on the main screen's tiles the same
		// hub is at index 5.
		tap(home, 4);
		assertEquals(CustomerRelationsActivity.class.getName(), next(shell).getComponent().getClassName());
		shell.findViewById(R.id.pinpai).performClick();
		assertEquals(CultureActivity.class.getName(), next(shell).getComponent().getClassName());

		shell.findViewById(R.id.pm1).performClick();
		// idle() lets the tab change run before the label colour is read.
		idle();
		// Selecting the pm1 tab colours its label deep blue; after that the customer and
		// technology grids are tapped.
		assertEquals(shell.getResources().getColor(R.color.deepblue), ((TextView) shell.findViewById(R.id.tx_pm1)).getCurrentTextColor());
		GridView customers = (GridView) shell.findViewById(R.id.customerGrid);
		assertEquals("客户信息|\n发展动态|\n业务合作|\n沟通拜访|\n", rowTexts(customers));
		tap(customers, 0);
		assertEquals(CustomerBasicActivity.class.getName(), next(shell).getComponent().getClassName());
		tap((GridView) shell.findViewById(R.id.techManagerGrid), 0);
		intent = next(shell);
		assertEquals(TechnologyVideoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("技术视频", intent.getStringExtra("title"));
	}
}
