/*
 * Checks supply-chain and sub-supplier screens that need no chain of earlier screens: the tab
 * screen's switching, the extras the search conditions screen hands back, and a supplier record
 * passed in through a SerializableMap extra.
 */
package com.zt.pmmodules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.zt.R;
import com.zt.data.SerializableMap;
import com.zt.pmstander.supplychain.MainActivity;
import com.zt.subSupply.ChooseConditionsActivity;
import com.zt.subSupply.QualifiedSingleDetailActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The supply-chain tabs and the sub-supplier screens, opened by the intents their extras imply. */
@RunWith(RobolectricTestRunner.class)
public class SuppliersTest extends ScreenTestCase {

	@Test
	public void supplyChainTabs() throws Exception {
		answer("getExcellentLaborList", "[{\"teamName\":\"木工一班\"},{\"teamName\":\"钢筋二班\"}]");
		// Built without an intent; the first tab loads the labor list, which sits as the first
		// child of the content area.
		MainActivity tabs = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView labor = (ListView) ((android.view.ViewGroup) tabs.findViewById(R.id.id_content)).getChildAt(0);
		waitForRows(labor, 2);
		assertEquals("木工一班\n钢筋二班\n", shown(tabs.findViewById(R.id.id_content)));
		// The labor list asks for its first page of twenty.
		assertSent("getExcellentLaborList", "start=0", "limit=20");
		tabs.findViewById(R.id.id_supplier).performClick();
		// Idling the main looper lets the tab switch replace the content before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("材料供应商\n", shown(tabs.findViewById(R.id.id_content)));
		tabs.findViewById(R.id.id_blacklist).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("黑名单\n", shown(tabs.findViewById(R.id.id_content)));
	}

	@Test
	public void searchConditionsGoBackToTheCaller() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseConditionsActivity.class).putExtra("flg", "3");
		ChooseConditionsActivity conditions = open(ChooseConditionsActivity.class, intent);
		// With flg 3, the fifth condition row is hidden and the fourth is shown.
		assertEquals(View.GONE, conditions.findViewById(R.id.layout5).getVisibility());
		assertEquals(View.VISIBLE, conditions.findViewById(R.id.layout4).getVisibility());
		((EditText) conditions.findViewById(R.id.supplierNameEdit)).setText("中建材");
		((EditText) conditions.findViewById(R.id.businessScopEdit)).setText("钢材");
		Spinner type = (Spinner) conditions.findViewById(R.id.ratepayingType);
		// Selecting position 1 and then 0, idling after each, shows that position 0 hands back an
		// empty ratepayingType.
		type.setSelection(1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		type.setSelection(0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		conditions.findViewById(R.id.saveButton).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(conditions).getResultCode());
		Intent result = shadowOf(conditions).getResultIntent();
		assertEquals("中建材", result.getStringExtra("supplierName"));
		assertEquals("钢材", result.getStringExtra("businessScop"));
		assertEquals("", result.getStringExtra("ratepayingType"));
		// flg is handed back unchanged in the result.
		assertEquals("3", result.getStringExtra("flg"));
	}

	@Test
	public void oneSuppliersRecord() throws Exception {
		Map<String, Object> record = new HashMap<String, Object>();
		record.put("supplierName", "中建材");
		record.put("legalPerson", "王总");
		record.put("tel", "0571");
		SerializableMap map = new SerializableMap();
		// The record travels wrapped in a SerializableMap under the recordMap extra.
		map.setMap(record);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QualifiedSingleDetailActivity.class).putExtra("inFlg", "1")
				.putExtra("recordMap", map);
		QualifiedSingleDetailActivity detail = open(QualifiedSingleDetailActivity.class, intent);
		// inFlg 1 gives the screen the excellent-supplier title.
		assertEquals("优秀分供方", detail.getTitle());
		String text = shown(detail);
		assertTrue(text, text.contains("供应商/分包商名称:中建材\n法人代表\n王总\n"));
	}
}
