package com.zt.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.zt.AddressBookActivity;
import com.zt.AddressBookDetailsActivity;
import com.zt.R;
import com.zt.base.BaseWebActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AddressBookTest extends InfoTestCase {

	@Test
	public void colleagueFoundThroughTheOrgTreeIsDialled() throws Exception {
		// The two groups differ in their orgid prefix: ZTJS01 sits under the ZTJS root and so
		// expands, while JYTZ01 does not and so opens a people list straight away.
		answer("getOrgInfoByParentId", "[{\"orgid\":\"ZTJS01\",\"orgname\":\"一公司\"},{\"orgid\":\"JYTZ01\",\"orgname\":\"职业学校\"}]");
		answer("getPersonList", "[{\"userId\":\"u9\",\"userName\":\"张三\",\"orgId\":\"ZTJS01\",\"tel\":\"13800000000\",\"orgName\":\"一公司\","
				+ "\"areaCode\":\"0571\",\"officeTel\":\"88888888\",\"job\":\"经理\"}]");
		AddressBookActivity book = open(AddressBookActivity.class, "title", "集团通讯录");
		final ExpandableListView tree = (ExpandableListView) book.findViewById(R.id.expandableListViewAddressBook);
		waitForRows(tree, "一公司");
		// The first load asks for the children of the ZTJS root; each field in a logged request is
		// bounded by tabs, so the check matches the whole value.
		assertTrue(sent("getOrgInfoByParentId").contains("\tparentId=ZTJS\t"));

		// a group outside ZTJS opens its people at once
		tap(tree, 1);
		// getNextStartedActivity takes the started intent off, so the next check sees only what
		// the following tap starts.
		assertEquals("JYTZ01", shadowOf(book).getNextStartedActivity().getStringExtra("orgId"));
		// a ZTJS group opens its sub-organisations
		tap(tree, 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tree.isGroupExpanded(0);
			}
		});
		assertTrue(sent("getOrgInfoByParentId").contains("\tparentId=ZTJS01\t"));
		tap(tree, 1);
		Intent intent = shadowOf(book).getNextStartedActivity();
		assertEquals("ZTJS01", intent.getStringExtra("orgId"));
		// Opening by organisation sends an empty keyword rather than none.
		assertEquals("", intent.getStringExtra("keyword"));

		final AddressBookDetailsActivity people = open(AddressBookDetailsActivity.class, intent);
		final ListView listView = (ListView) people.findViewById(R.id.listViewAddressBookDetails);
		waitForRows(listView, "张三");
		// The first row is the organisation header and the second the person; the office number is
		// areaCode then officeTel, 0571 + 88888888 = 057188888888.
		assertEquals("一公司|\n张三|手机: 13800000000   座机: 057188888888\n岗位: 经理|\n", rowTexts(listView));
		assertTrue(sent("getPersonList").contains("\torgId=ZTJS01\t"));
		// The context menu is driven directly: the RoboMenuItem carries the call item's id and,
		// through getMenuInfo, the person row at position 1 after the header at 0.
		people.onContextItemSelected(new RoboMenuItem(R.id.menu_addressbook_phonecall) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(row(listView, 1), 1, 1);
			}
		});
		Intent dial = shadowOf(people).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial uses the office number with its area code, not the mobile 13800000000.
		assertEquals("tel:057188888888", dial.getDataString());
	}

	@Test
	public void keywordSearchAndWebAddressBook() throws Exception {
		answer("getOrgInfoByParentId", "[]");
		AddressBookActivity book = open(AddressBookActivity.class, "title", "集团通讯录");
		waitForSent("getOrgInfoByParentId");
		// The loading spinner must be gone before the education image is tapped.
		waitLoaded(book);
		// The education image reloads the tree under the JYTZ root.
		book.findViewById(R.id.imageviewAddressbookEducation).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return sent("getOrgInfoByParentId").contains("\tparentId=JYTZ\t");
			}
		});
		waitLoaded(book);
		shadowOf(book).clickMenuItem(R.id.menu_addressbook_query);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editTextDialogKeyword)).setText("张");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the positive button's handling run before the started intent is read.
		idle();
		Intent intent = shadowOf(book).getNextStartedActivity();
		assertEquals(AddressBookDetailsActivity.class.getName(), intent.getComponent().getClassName());
		// A keyword search sends an empty orgId, the mirror of opening by organisation.
		assertEquals("", intent.getStringExtra("orgId"));
		assertEquals("张", intent.getStringExtra("keyword"));

		// The web address book is an action view that reuses the action_save id; optionsMenu
		// builds the menu so that its action views are inflated.
		View web = optionsMenu(book).findItem(R.id.menu_address).getActionView().findViewById(R.id.action_save);
		web.performClick();
		intent = shadowOf(book).getNextStartedActivity();
		assertEquals(BaseWebActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(server.getAddress() + "/app/address.html", intent.getStringExtra("url"));
	}

	@Test
	public void noOneFoundShowsANoticeThatClosesTheScreen() throws Exception {
		answer("getPersonList", "[]");
		// An empty person list leads to a notice titled 提示, and its negative button finishes the
		// screen.
		final AddressBookDetailsActivity people = open(AddressBookDetailsActivity.class, "orgId", "", "keyword", "无此人");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && "提示".equals(shadowOf(dialog).getTitle().toString());
			}
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(people.isFinishing());
		assertTrue(sent("getPersonList").contains("\tkeyword=无此人\t"));
	}
}
