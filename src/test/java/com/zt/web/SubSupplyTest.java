package com.zt.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zt.R;
import com.zt.main.MainActivity;
import com.zt.subSupply.ChooseConditionsActivity;
import com.zt.subSupply.QualifiedSingleDetailActivity;
import com.zt.subSupply.SubSupplyMainActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** 分供方信息: the suppliers' list, its search conditions and a supplier's record. */
@RunWith(RobolectricTestRunner.class)
public class SubSupplyTest extends WebTestCase {

	private SubSupplyMainActivity open() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.hsv_home)).getChildAt(4).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SubSupplyMainActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SubSupplyMainActivity.class, intent).setup().get();
	}

	/** The fields of the last request for method NAME, each between tabs. */
	private String lastSent(String name) throws Exception {
		String last = "";
		for (String line : requests().split("\n")) {
			if (line.contains("\t" + name + "\t")) {
				last = line + "\t";
			}
		}
		return last;
	}

	/** Waits until the stand-in has had COUNT requests for method NAME. */
	private void waitForCount(final int count, final String name) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return requests().split("\t" + name + "\t", -1).length > count;
			}
		});
	}

	private static String row(ListView list, int position) {
		View view = list.getAdapter().getView(position, null, list);
		return ((TextView) view.findViewById(R.id.textViewMainListItem)).getText() + "|"
				+ ((TextView) view.findViewById(R.id.textViewSubListItem)).getText();
	}

	@Test
	public void suppliersBySearchAndARecord() throws Exception {
		answer("getSubSupplyList", "[{\"supplierName\":\"华东建材\",\"contactMan\":\"李四\",\"tel\":\"0571-1\",\"legalPerson\":\"王五\"}]");
		SubSupplyMainActivity suppliers = open();
		final ListView list = (ListView) suppliers.findViewById(R.id.listViewNews);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		});
		assertEquals("优秀分供方", suppliers.getTitle().toString());
		assertEquals("华东建材|联系人:李四    电话:0571-1", row(list, 0));
		assertTrue(lastSent("getSubSupplyList").contains("\tinFlg=1\t"));

		ShadowActivity shadow = shadowOf(suppliers);
		shadow.clickMenuItem(R.id.menu_subsupply_query);
		IntentForResult query = shadow.getNextStartedActivityForResult();
		assertEquals("1", query.intent.getStringExtra("flg"));
		ChooseConditionsActivity conditions = Robolectric.buildActivity(ChooseConditionsActivity.class, query.intent).setup().get();
		((EditText) conditions.findViewById(R.id.supplierNameEdit)).setText("华东");
		conditions.findViewById(R.id.saveButton).performClick();
		shadow.receiveResult(query.intent, shadowOf(conditions).getResultCode(), shadowOf(conditions).getResultIntent());
		waitForCount(2, "getSubSupplyList");
		assertTrue(lastSent("getSubSupplyList").contains("\tsupplierName=华东\t"));

		shadow.clickMenuItem(R.id.menu_subsupply_qualified);
		waitForCount(3, "getSubSupplyList");
		assertEquals("合格分供方", suppliers.getTitle().toString());
		String sent = lastSent("getSubSupplyList");
		assertTrue(sent.contains("\tinFlg=2\t") && sent.contains("\tsupplierName=华东\t"));

		list.performItemClick(null, 0, 0);
		Intent intent = shadow.getNextStartedActivity();
		assertEquals("2", intent.getStringExtra("inFlg"));
		QualifiedSingleDetailActivity record = Robolectric.buildActivity(QualifiedSingleDetailActivity.class, intent).setup().get();
		assertEquals("合格分供方", record.getTitle().toString());
		View fields = record.getListView().getAdapter().getView(0, null, record.getListView());
		assertEquals("供应商/分包商名称:华东建材", ((TextView) fields.findViewById(R.id.textViewMainListItem)).getText().toString());
		assertEquals("王五", ((TextView) fields.findViewById(R.id.fieldContent0)).getText().toString());
	}

	@Test
	public void noAnswerSaysSo() throws Exception {
		final SubSupplyMainActivity suppliers = open();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "加载失败".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(0, ((ListView) suppliers.findViewById(R.id.listViewNews)).getAdapter().getCount());
	}
}
