/*
 * Opens the disclosure project list with a title extra and queries it by project name and manager.
 * It then opens the single row and checks the detail screen's title and three text blocks, all
 * built from that row's fields.
 */
package com.zt.pm2modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.zt.R;
import com.zt.pm2.disclosure.DetailActivity;
import com.zt.pm2.disclosure.ProjectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DisclosureTest extends Pm2TestCase {

	@Test
	public void queryByNameThenOpenARecord() throws Exception {
		answer("getPMDisclosure", "[{\"projectName\":\"二号楼\",\"projectManagePlanDate\":\"2017-03-01\","
				+ "\"pmDisclosureMan\":\"李工\",\"evaluation\":\"良好\",\"disclosureImgName\":\"a.png\"}]");
		ProjectActivity list = open(ProjectActivity.class, intent(ProjectActivity.class).putExtra("title", "工程交底"));
		waitForRows(list.getListView(), 1);
		assertEquals("工程交底", list.getTitle());

		((EditText) list.findViewById(R.id.et_projectName)).setText("二号");
		((EditText) list.findViewById(R.id.et_projectManager)).setText("王");
		// onClickQuery is called directly with a null view, so the query path must not read its
		// argument. The second getPMDisclosure request carries both typed filters and restarts
		// paging at start=0.
		list.onClickQuery(null);
		waitForRequests("getPMDisclosure", 2);
		waitForRows(list.getListView(), 1);
		assertEquals(1, list.getListView().getAdapter().getCount());
		String sent = requests("getPMDisclosure").get(1);
		assertTrue(sent.contains("\tprojectName=二号\t") && sent.contains("\tprojectManager=王\t") && sent.contains("\tstart=0\t"));

		clickRow(list.getListView(), 0);
		DetailActivity detail = openNext(list, DetailActivity.class);
		assertEquals("二号楼", detail.getTitle());
		// text1 holds the planned disclosure date, text2 the person and text3 ends with the
		// overall evaluation, each taken from the one reply row.
		assertEquals("计划交底日期:2017-03-01", text(detail, R.id.text1));
		assertTrue(text(detail, R.id.text2).contains("交底人:李工"));
		assertTrue(text(detail, R.id.text3).endsWith("交底会综合评价:良好"));
	}
}
