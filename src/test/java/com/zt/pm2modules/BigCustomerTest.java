/*
 * Drives the big-customer fly-check and delivery screens under Robolectric against canned service
 * replies. It checks the text of list rows, the fields each list request carries, and the detail
 * card a row opens. The fly-check test narrows its list in a fixed order, customer popup first and
 * then the year dialog, so the third list request must carry both filters at once. Each test calls
 * answerFilters before opening a screen, because the main activities ask for customers, areas and
 * ranks while starting.
 */
package com.zt.pm2modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zt.R;
import com.zt.pm2.group.bigCustomer.BigCustomerDeliveryDetailActivity;
import com.zt.pm2.group.bigCustomer.BigCustomerDeliveryMainActivity;
import com.zt.pm2.group.bigCustomer.BigCustomerFlyToCheckDetailActivity;
import com.zt.pm2.group.bigCustomer.BigCustomerFlyToCheckMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BigCustomerTest extends Pm2TestCase {

	/**
	 * Gives the customer, area and rank lookups one entry each, so the customer popup holds
	 * exactly one real choice after its leading unrestricted row.
	 */
	private void answerFilters() throws Exception {
		answer("getCustomer", "[{\"id\":\"c1\",\"name\":\"万科\"}]");
		answer("getAreaCombStore", "[{\"configProperties\":\"华东区\"}]");
		answer("getRankedCombStore", "[{\"configProperties\":\"A类\"}]");
	}

	/**
	 * Fills the year field of the most recently shown alert dialog and presses its positive
	 * button, so it must run right after the year button has opened that dialog.
	 */
	private void yearQuery(String year) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editTextYear)).setText(year);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void flyCheckListFiltersByCustomerAndYear() throws Exception {
		answerFilters();
		answer("getFlyToCheckGridList", "[{\"parentName\":\"万科\",\"orgName\":\"示例组织一\",\"projectName\":\"五号楼\","
				+ "\"checkYear\":\"2017\",\"rankingPercentage\":35,\"compositeScores\":\"91.5\",\"remarkContent\":\"无\"}]");
		BigCustomerFlyToCheckMainActivity main = open(BigCustomerFlyToCheckMainActivity.class, intent(BigCustomerFlyToCheckMainActivity.class));
		ListView list = main.getListView();
		waitForRows(list, 1);
		assertTrue(row(list, 0), row(list, 0).startsWith("1、万科|区域公司:示例组织一"));
		assertTrue(row(list, 0).contains("排名百分比:35%"));
		assertEquals(1, requests("getCustomer").size());
		String first = requests("getFlyToCheckGridList").get(0);
		// The first load goes out with a page size of 20 and no customer filter at all.
		assertTrue(first.contains("\tlimit=20\t") && !first.contains("customerId"));

		// Row 0 of the popup list is the unrestricted entry, so the single customer from the reply
		// sits at position 1.
		main.findViewById(R.id.btn_customertname).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView customers = (ListView) ((ViewGroup) popup.getContentView()).getChildAt(0);
		assertEquals("不限", ((TextView) customers.getAdapter().getView(0, null, customers).findViewById(R.id.itemName)).getText());
		View wanke = customers.getAdapter().getView(1, null, customers);
		customers.performItemClick(wanke, 1, 1);
		waitForRequests("getFlyToCheckGridList", 2);
		assertTrue(requests("getFlyToCheckGridList").get(1).contains("\tcustomerId=c1\t"));
		// Picking a customer also reloads the area lookup with that customer's id, which is why
		// getAreaCombStore has a second request.
		assertTrue(requests("getAreaCombStore").get(1).contains("\toptionTypesId=c1\t"));

		main.findViewById(R.id.btn_yearquery).performClick();
		// An empty year is submitted first. Only three list requests are awaited afterwards and
		// the third must carry 2017, so the empty entry is expected not to reload the list.
		yearQuery("");
		main.findViewById(R.id.btn_yearquery).performClick();
		yearQuery("2017");
		waitForRequests("getFlyToCheckGridList", 3);
		String byYear = requests("getFlyToCheckGridList").get(2);
		assertTrue(byYear.contains("\tyearQuery=2017\t") && byYear.contains("\tcustomerId=c1\t"));

		waitForRows(list, 1);
		clickRow(list, 0);
		BigCustomerFlyToCheckDetailActivity detail = openNext(main, BigCustomerFlyToCheckDetailActivity.class);
		ListView card = detail.getListView();
		waitForRows(card, 1);
		// The detail card is read straight from its adapter: fieldContent3, 9 and 16 carry the
		// project name, composite score and remark from the single reply row.
		View view = card.getAdapter().getView(0, null, card);
		assertEquals("五号楼", ((TextView) view.findViewById(R.id.fieldContent3)).getText());
		assertEquals("91.5", ((TextView) view.findViewById(R.id.fieldContent9)).getText());
		assertEquals("无", ((TextView) view.findViewById(R.id.fieldContent16)).getText());
	}

	@Test
	public void deliveryListOpensItsRecord() throws Exception {
		answerFilters();
		answer("getDeliveryGridList", "[{\"parentName\":\"保利\",\"projectName\":\"六号楼\",\"completionUpScore\":\"验评未完成\"}]");
		BigCustomerDeliveryMainActivity main = open(BigCustomerDeliveryMainActivity.class, intent(BigCustomerDeliveryMainActivity.class));
		waitForRows(main.getListView(), 1);
		assertTrue(row(main.getListView(), 0).startsWith("1、保利"));
		// A refresh from the options menu sends a second list request whose customerId field is
		// present but empty, since no customer was picked.
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		waitForRequests("getDeliveryGridList", 2);
		assertTrue(requests("getDeliveryGridList").get(1).contains("\tcustomerId=\t"));

		waitForRows(main.getListView(), 1);
		clickRow(main.getListView(), 0);
		BigCustomerDeliveryDetailActivity detail = openNext(main, BigCustomerDeliveryDetailActivity.class);
		waitForRows(detail.getListView(), 1);
		View view = detail.getListView().getAdapter().getView(0, null, detail.getListView());
		TextView score = (TextView) view.findViewById(R.id.fieldContent16);
		assertEquals("验评未完成", score.getText());
		// The unfinished-evaluation value in completionUpScore is drawn in red on the delivery
		// detail card.
		assertEquals(Color.RED, score.getCurrentTextColor());
	}
}
