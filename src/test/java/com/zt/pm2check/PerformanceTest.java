/*
 * Robolectric test of the performance-archive search screen. An empty search is refused with a
 * dialog and sends no request. A search by name loads the first page of archives, and tapping a
 * result opens its detail. Clearing the box turns the same list into the search history. The
 * search activity stays open under the detail, so its list adapter switches between results and
 * history.
 */
package com.zt.pm2check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zt.R;
import com.zt.pm2.projectmanagerPerformanceArchives.MainPerformanceActivity;
import com.zt.pm2.projectmanagerPerformanceArchives.ProjectListingSingleDetailActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Search the project managers' performance archives, with a search history kept on the device. */
@RunWith(RobolectricTestRunner.class)
public class PerformanceTest extends Pm2CheckTestCase {

	@Test
	public void archivesAreSearchedAndTheSearchIsRemembered() throws Exception {
		answer("getProjectManagerPerformanceArchivesList", "[{\"projectmanager\":\"王五\",\"pno\":\"7\",\"projectName\":\"一号楼\","
				+ "\"areaUnit\":\"华东公司\",\"contractPrice\":\"1200\",\"complaintsNum\":\"0\"}]");
		final MainPerformanceActivity search = open(MainPerformanceActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainPerformanceActivity.class));
		final ListView list = search.getListView();
		search.findViewById(R.id.bt_search).performClick();
		// The refusal is a dialog message, and the empty requests() shows that nothing reached the
		// server.
		assertEquals("请输入您要搜索的内容",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
		assertEquals("", requests());

		((EditText) search.findViewById(R.id.et_search)).setText("王五");
		search.findViewById(R.id.bt_search).performClick();
		waitForRows(list, 1);
		assertEquals("1、一号楼", row(list, 0).replace("|", ""));
		String line = sent("getProjectManagerPerformanceArchivesList");
		// A new search asks for the first page: start 0 with a page size of 20.
		assertTrue(line, line.contains("queryName=王五") && line.contains("start=0") && line.contains("limit=20"));

		// A null view is enough, since only the position is needed to start the detail.
		list.performItemClick(null, 0, 0);
		ProjectListingSingleDetailActivity detail = next(search, ProjectListingSingleDetailActivity.class);
		String record = row(detail.getListView(), 0);
		assertTrue(record, record.contains("项目经理|王五|") && record.contains("项目名称|一号楼|")
				&& record.contains("区域/分公司|华东公司|"));

		// with the box emptied, the search is offered from the history
		((EditText) search.findViewById(R.id.et_search)).setText("");
		// The history list holds three entries: a header, the one term searched, and a clear row
		// at position 2. Tapping that row's clear view empties the list.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("搜索历史", row(list, 0).replace("|", ""));
		assertEquals("王五", row(list, 1).replace("|", ""));
		list.getAdapter().getView(2, null, list).findViewById(R.id.tv_clear).performClick();
		assertEquals(0, list.getAdapter().getCount());
	}
}
