/*
 * Each of the dynamic, business and visit screens is checked the same way. The test reads its
 * first record's group row and, once that is tapped open, its detail row. It then reloads the
 * screen filtered by the customer picked from the drawer. The first load sends an empty parentId,
 * and picking a customer resends the screen's method with that customer's id. The basic screen
 * lists the getCustomer answer directly.
 */
package com.zt.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.zt.CustomerBasicActivity;
import com.zt.CustomerBusinessActivity;
import com.zt.CustomerDynamicActivity;
import com.zt.CustomerVisitActivity;
import com.zt.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The strategic-customer screens: records per customer, filtered from the drawer's customer list. */
@RunWith(RobolectricTestRunner.class)
public class CustomerTest extends InfoTestCase {

	/**
	 * The first customer's image is a data URL holding PNG, and the second has an empty one, so
	 * both cases are drawn without fetching an image.
	 */
	private static final String CUSTOMERS = "[{\"id\":\"k1\",\"name\":\"万科\",\"num\":\"3\",\"imgurl\":\"data:image/png;base64," + PNG + "\"},"
			+ "{\"id\":\"k2\",\"name\":\"绿城\",\"num\":\"1\",\"imgurl\":\"\"}]";

	/** Waits for the first record, opens it and returns what its detail row shows. */
	private String firstRecord(Activity screen, String row) throws Exception {
		// All three record screens share this layout id for their expandable list.
		final ExpandableListView records = (ExpandableListView) screen.findViewById(R.id.listViewCustomerDynamic);
		waitForRows(records, row);
		tap(records, 0);
		// The tap expands group 0 at once, so position 1 is then its child detail row.
		assertTrue(records.isGroupExpanded(0));
		return texts(row(records, 1));
	}

	/** Opens the customer drawer as a swipe does, picks the second customer and waits for the reload. */
	private void filterBySecondCustomer(Activity screen, final String method) throws Exception {
		answer("getCustomer", CUSTOMERS);
		final ListView drawer = (ListView) screen.findViewById(R.id.customer_left_drawer);
		((DrawerLayout) screen.findViewById(R.id.drawer_layout)).openDrawer(drawer, false);
		waitForRows(drawer, "绿城");
		assertEquals("万科|\n绿城|\n", rowTexts(drawer));
		// Position 1 is 绿城, whose id k2 the reload must send as parentId.
		tap(drawer, 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return sent(method).contains("\tparentId=k2\t");
			}
		});
		// Waits for the spinner, so the filtered answer is applied before the caller goes on.
		waitLoaded(screen);
	}

	@Test
	public void developmentAndLandNewsByCustomer() throws Exception {
		answer("getCustomerInformationDynamic", "[{\"id\":\"d1\",\"parentId\":\"k1\",\"parentName\":\"万科\",\"theDate\":\"2024-01-01\",\"getLandCity\":\"杭州\","
				+ "\"getLandDate\":\"2024-02-01\",\"landArea\":\"12.5\",\"landPrices\":\"300\",\"otherInfo\":\"住宅用地\",\"dynamic\":\"拿下地块\",\"reportMan\":\"张三\",\"reportDate\":\"2024-02-02\"}]");
		CustomerDynamicActivity screen = open(CustomerDynamicActivity.class, "title", "发展动态");
		// Numeric fields come back as floats: landArea 12.5 stays 12.5 and landPrices "300" shows
		// as 300.0.
		assertEquals("12.5|300.0|住宅用地|拿下地块|", firstRecord(screen, "万科|拿地城市:杭州    拿地时间:2024-02-01|"));
		// Before any customer is picked, the parentId field is sent empty.
		assertTrue(sent("getCustomerInformationDynamic").contains("\tparentId=\t"));
		filterBySecondCustomer(screen, "getCustomerInformationDynamic");
	}

	@Test
	public void businessRecordsByCustomer() throws Exception {
		answer("getCustomerInformationBusiness", "[{\"id\":\"b1\",\"parentId\":\"k1\",\"parentName\":\"万科\",\"city\":\"上海\",\"area\":\"8\",\"money\":\"1200\","
				+ "\"manager\":\"李四\",\"takeDate\":\"2024-03-01\",\"note\":\"总包\",\"reportMan\":\"张三\",\"reportDate\":\"2024-03-02\"}]");
		CustomerBusinessActivity screen = open(CustomerBusinessActivity.class, "title", "业务合作");
		// area "8" and money "1200" show as 8.0 and 1200.0.
		assertEquals("8.0|1200.0|李四|总包|", firstRecord(screen, "万科|工程所属区域 (城市):上海    承接时间:2024-03-01|"));
		filterBySecondCustomer(screen, "getCustomerInformationBusiness");
	}

	@Test
	public void visitRecordsByCustomer() throws Exception {
		answer("getCustomerInformationVisit", "[{\"id\":\"v1\",\"parentId\":\"k1\",\"parentName\":\"万科\",\"visitDate\":\"2024-04-01\",\"visitTitle\":\"年度拜访\","
				+ "\"presentMan\":\"王总\",\"reportMan\":\"张三\",\"reportDate\":\"2024-04-02\"}]");
		CustomerVisitActivity screen = open(CustomerVisitActivity.class, "title", "沟通拜访");
		assertEquals("年度拜访|王总|", firstRecord(screen, "万科|拜访时间:2024-04-01   发布日期：2024-04-02|"));
		filterBySecondCustomer(screen, "getCustomerInformationVisit");
	}

	@Test
	public void customerListIsThereOnEveryVisit() throws Exception {
		answer("getCustomerInformationVisit", "[]");
		filterBySecondCustomer(open(CustomerVisitActivity.class, "title", "沟通拜访"), "getCustomerInformationVisit");
		// Deleting the request log means the second filter's wait can only be met by a request
		// that the reopened screen sends.
		new java.io.File(data, "requests.log").delete();
		filterBySecondCustomer(open(CustomerVisitActivity.class, "title", "沟通拜访"), "getCustomerInformationVisit");
	}

	@Test
	public void customerBasics() throws Exception {
		answer("getCustomer", CUSTOMERS);
		CustomerBasicActivity screen = open(CustomerBasicActivity.class, "title", "客户信息");
		ListView list = (ListView) screen.findViewById(R.id.listViewCustomerBasic);
		waitForRows(list, "绿城");
		assertEquals("万科|\n绿城|\n", rowTexts(list));
		// The customer list request carries os=android.
		assertTrue(sent("getCustomer").contains("\tos=android"));
	}
}
