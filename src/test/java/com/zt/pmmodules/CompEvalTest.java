/*
 * Drives the completion-standard screens from the project list to a project's parts and then to
 * one part's evaluation items, with replies for the three services set before the first screen
 * opens. Each screen is reached by clicking a row on the one before, and each step checks the
 * shown row text and the fields of the request that loaded it.
 */
package com.zt.pmmodules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zt.pmstander.compeval.EvalListActivity;
import com.zt.pmstander.compeval.PartListActivity;
import com.zt.pmstander.compeval.ProjectListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CompEvalTest extends ScreenTestCase {

	@Test
	public void projectPartAndItems() throws Exception {
		answer("getPMProjectListForComp", "[{\"projectId\":\"P1\",\"projectName\":\"东湖花园\",\"orgId\":\"ZTJS01\",\"orgName\":\"示例组织一\","
				+ "\"projectManager\":\"王五\",\"ploeStatus\":\"已验评\",\"evalCount\":10,\"completeCount\":8,\"result\":\"80%\"}]");
		answer("getCompProjectPart", "[{\"part\":\"屋面\",\"evalCount\":4,\"completeCount\":3,\"uncompleteCount\":1,\"result\":\"75%\"},"
				+ "{\"part\":\"外墙\",\"evalCount\":2,\"completeCount\":2,\"uncompleteCount\":0,\"result\":\"100%\"}]");
		answer("getCompProjectEval", "[{\"standardNode\":\"节点一\",\"operationStandard\":\"平整\",\"throughEval\":\"2\",\"evalAnalysis\":\"有裂缝\"}]");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProjectListActivity.class);
		intent.putExtra("title", "竣工达标");
		// The first list request goes out with an empty orgId, and the clicked project row later
		// supplies ZTJS01 for the item query.
		ProjectListActivity projects = open(ProjectListActivity.class, intent);
		waitForRows(projects.getListView(), 1);
		String text = shown(projects);
		assertTrue(text, text.contains("东湖花园\n区域公司:示例组织一   项目经理:王五   验评状态:已验评   考核项目:10   达标项目数:8   达标率:80%"));
		assertSent("getPMProjectListForComp", "start=0", "limit=20", "orgId=");

		clickRow(projects.getListView(), 0);
		PartListActivity parts = follow(projects, PartListActivity.class);
		waitForRows(parts.getListView(), 2);
		assertEquals("东湖花园", parts.getTitle());
		assertTrue(shown(parts).contains("外墙\n考核项目:2   达标项目数:2   未达标项目数:0   达标率:100%"));

		// Position 1 is the second part in the reply, so the item screen is titled with the
		// project name followed by that part inside 【】.
		clickRow(parts.getListView(), 1);
		EvalListActivity items = follow(parts, EvalListActivity.class);
		waitForRows(items.getListView(), 1);
		assertEquals("东湖花园【外墙】", items.getTitle());
		// A throughEval of "2" in the reply is expected to read as 否.
		assertTrue(shown(items).contains("标准节点：节点一\n作业标准：平整\n是否达标：否\n验评分析：有裂缝"));
		assertSent("getCompProjectEval", "projectId=P1", "part=外墙", "orgId=ZTJS01");
	}
}
