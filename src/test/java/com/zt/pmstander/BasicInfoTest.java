/*
 * Opens a project's basic-information menu with the extras P1, 东湖花园 and ZTJS01, then follows each
 * of its three rows. Those rows lead to the overview, the management team with one member's page,
 * and the labour teams with one team's page. The overview answer is a single object while the two
 * team answers are arrays, and each screen's rows are read from its R.id.mlist list. Request
 * checks confirm that the project id is sent as id for the overview and as projectId for the team
 * list.
 */
package com.zt.pmstander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.zt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BasicInfoTest extends ScreenTestCase {

	/** The project's basic information, as PMStanderActivity's row 基本信息 opens it. */
	private PMBasicInfoActivity openBasicInfo() {
		Intent intent = intent(PMBasicInfoActivity.class);
		intent.putExtra("id", "P1");
		intent.putExtra("projectName", "东湖花园");
		intent.putExtra("orgId", "ZTJS01");
		return open(PMBasicInfoActivity.class, intent);
	}

	@Test
	public void overviewManagementTeamAndLabourTeams() throws Exception {
		answer("getPMProjectDetailsById", "{\"projectName\":\"东湖花园\",\"orgName\":\"示例组织一\",\"isBigCustomProject\":\"true\","
				+ "\"projectLocation\":\"武汉\",\"constructionArea\":\"12000\",\"contractStartDate\":\"2014-01-01\",\"contractEndDate\":\"2015-06-30\","
				+ "\"contractPrice\":\"8000\",\"actualStartDate\":\"2014-02-01\",\"projectManager\":\"王五\",\"projectManagerTel\":\"13800000000\","
				+ "\"executeManager\":\"赵六\",\"executeManagerTel\":\"13900000000\",\"constructEngineer\":\"钱七\",\"buildUnit\":\"东湖置业\","
				+ "\"buildUnitMan\":\"孙八\",\"chiefContactMan\":\"周九\",\"isIntendsToBenchmark\":\"false\",\"isEnd\":\"false\"}");
		answer("getManageTeamList", "[{\"id\":\"M1\",\"name\":\"李四\",\"job\":\"技术负责人\",\"identityNumber\":\"420100\",\"telphone\":\"13700000000\","
				+ "\"nativePlace\":\"湖北\",\"sex\":\"男\",\"education\":\"本科\",\"hireType\":\"正式\",\"status\":\"在岗\"}]");
		answer("getLaborManageList", "[{\"id\":\"L1\",\"teamName\":\"木工班\",\"teamLeader\":\"张班长\",\"identityNumber\":\"420101\","
				+ "\"telphone\":\"13600000000\",\"nativePlace\":\"河南\",\"teamNum\":\"25\",\"dutyMan\":\"吴十\",\"projectName\":\"东湖花园\","
				+ "\"workScope\":\"模板\",\"contractExecute\":\"良好\",\"teamEvaluate\":\"优\"}]");
		PMBasicInfoActivity menu = openBasicInfo();
		ListView rows = (ListView) menu.findViewById(R.id.mlist);
		// The menu rows are fixed and need no answer.
		assertEquals("项目概况\n管理团队\n劳务管理\n", shown(rows));

		clickRow(rows, 0);
		PMBasicInfoProjectActivity overview = follow(menu, PMBasicInfoProjectActivity.class);
		// The overview shows 19 label and value rows built from the single object.
		waitForRows((ListView) overview.findViewById(R.id.mlist), 19);
		String text = shown(overview);
		// "true" is shown as 是, and in 是否竣工 below, "false" is shown as 否.
		assertTrue(text, text.contains("项目名称\n东湖花园\n所属区域\n示例组织一\n是否大客户项目\n是\n"));
		assertTrue(text, text.contains("项目经理联系电话\n13800000000\n"));
		assertTrue(text, text.contains("是否竣工\n否\n"));
		assertTrue(sent("getPMProjectDetailsById").contains("\tid=P1\t"));

		clickRow(rows, 1);
		PMBasicInfoManageTeamActivity team = follow(menu, PMBasicInfoManageTeamActivity.class);
		ListView members = (ListView) team.findViewById(R.id.mlist);
		waitForRows(members, 1);
		assertEquals("东湖花园【管理团队】", team.getTitle());
		// Team rows show only the name and job.
		assertEquals("李四\n岗位:技术负责人\n", shown(members));
		assertTrue(sent("getManageTeamList").contains("\tprojectId=P1\t"));
		clickRow(members, 0);
		PMBasicInfoManageTeamSubActivity member = follow(team, PMBasicInfoManageTeamSubActivity.class);
		text = shown(member);
		// The member record has no projectName, so 所属项目 is filled by the screens rather than by
		// getManageTeamList.
		assertTrue(text, text.contains("姓名\n李四\n所属项目\n东湖花园\n身份证号\n420100\n岗位名称\n技术负责人\n"));

		clickRow(rows, 2);
		PMBasicInfoLaborManageActivity labour = follow(menu, PMBasicInfoLaborManageActivity.class);
		ListView teams = (ListView) labour.findViewById(R.id.mlist);
		waitForRows(teams, 1);
		// Each team row shows teamName, then teamLeader and teamEvaluate.
		assertEquals("木工班\n班组长:张班长   班组评价:优\n", shown(teams));
		clickRow(teams, 0);
		text = shown(follow(labour, PMBasicInfoLaborManageSubActivity.class));
		assertTrue(text, text.contains("班组名称\n木工班\n所属项目\n东湖花园\n班组长\n张班长\n"));
		assertTrue(text, text.contains("班组人数\n25\n现场负责人\n吴十\n承包范围\n模板\n履约情况\n良好\n班组评价\n优\n"));
	}
}
