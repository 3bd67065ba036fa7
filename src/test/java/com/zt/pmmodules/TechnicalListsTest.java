/*
 * Walks three project lists, each opened with only a title extra built by tile, down to their
 * second- or third-level screens. Each test answers the server methods it needs, then checks the
 * row text and the parameters sent for the chosen project. The checks show that a project's
 * projectId and projectName travel down into the next screen's request. The last test gives no
 * answer at all and expects the training list to report the failure and stay empty.
 */
package com.zt.pmmodules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.zt.R;
import com.zt.pmstander.constructionplan.MilestoneListActivity;
import com.zt.pmstander.constructionplan.PlanListActivity;
import com.zt.pmstander.techlclarifica.ProjectList;
import com.zt.pmstander.techlclarifica.TechlClarificaListActivity;
import com.zt.pmstander.techtraining.ProjectListActivity;
import com.zt.pmstander.techtraining.TrainingListActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Construction plans, technical clarifications and technical training, from the PM grid. */
@RunWith(RobolectricTestRunner.class)
public class TechnicalListsTest extends ScreenTestCase {

	/**
	 * Only the title extra is set, so each list screen must load with no project or organisation
	 * given.
	 */
	private Intent tile(Class<?> screen, String title) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("title", title);
	}

	@Test
	public void plansByMilestoneAndCompanyFilter() throws Exception {
		answer("getPMProjectListForConstructionplan", "[{\"projectId\":\"P1\",\"projectName\":\"东湖花园\",\"orgName\":\"示例组织一\","
				+ "\"projectManager\":\"王五\",\"technicalManager\":\"赵六\",\"technicalDirector\":\"钱七\"}]");
		answer("getNodeMilestoneByProjectId", "[{\"nodeMilestone\":\"主体封顶\"}]");
		answer("getConstructPlanName", "[{\"constructPlanName\":\"模板方案\",\"checkState\":\"已审核\",\"createFillMan\":\"李四\","
				+ "\"createFillDate\":\"2016-05-01\",\"lightStytle\":\"a\"}]");
		com.zt.pmstander.constructionplan.ProjectListActivity projects = open(
				com.zt.pmstander.constructionplan.ProjectListActivity.class,
				tile(com.zt.pmstander.constructionplan.ProjectListActivity.class, "技术方案"));
		waitForRows(projects.getListView(), 1);
		// The row shows the project name, then the organisation and the three manager roles from
		// the same record.
		assertTrue(shown(projects).contains("东湖花园\n区域公司:示例组织一   项目经理:王五   技术管理人:赵六   技术负责人:钱七"));

		// a company tab reloads the first page for that company only
		tapText(projects, "示例组织二");
		// The tab labelled 示例组织二 sends orgId ZTJS02.
		waitForRequest("orgId=ZTJS02");
		waitForRows(projects.getListView(), 1);
		// The same one-record answer comes back, so a count of 1 rather than 2 shows the earlier
		// row was replaced, not appended.
		assertEquals(1, projects.getListView().getAdapter().getCount());
		assertSent("getPMProjectListForConstructionplan", "start=0", "limit=20", "orgId=ZTJS02");

		clickRow(projects.getListView(), 0);
		MilestoneListActivity milestones = follow(projects, MilestoneListActivity.class);
		ListView list = (ListView) milestones.findViewById(R.id.mlist);
		waitForRows(list, 1);
		// The milestone title is the project name followed by 【里程碑节点】.
		assertEquals("东湖花园【里程碑节点】", milestones.getTitle());
		assertSent("getNodeMilestoneByProjectId", "projectId=P1", "projectName=东湖花园");
		clickRow(list, 0);
		PlanListActivity plans = follow(milestones, PlanListActivity.class);
		// This screen's rows are in R.id.mlist rather than the default list view.
		waitForRows((ListView) plans.findViewById(R.id.mlist), 1);
		assertEquals("主体封顶", plans.getTitle());
		assertTrue(shown(plans).contains("模板方案\n审核状态:已审核   填报人:李四   填报日期:2016-05-01"));
		// The plan request carries the milestone picked plus the projectId from the first screen.
		assertSent("getConstructPlanName", "nodeMilestone=主体封顶", "projectId=P1");
	}

	@Test
	public void clarificationsGroupedByName() throws Exception {
		// This method's records carry the project id as id, yet the next request sends it as
		// projectId=P1.
		answer("getPMProjectListForTechlClarifica", "[{\"id\":\"P1\",\"projectName\":\"东湖花园\",\"orgName\":\"示例组织一\",\"projectManager\":\"王五\"}]");
		answer("getTechlClarificaList", "[{\"clarificaitonName\":\"钢筋工程\",\"technicalClarific\":\"钢筋绑扎交底\",\"checkState\":\"已审核\","
				+ "\"respTechnology\":\"钱七\",\"pcontrolManager\":\"赵六\",\"createFillDate\":\"2016-05-02\",\"lightStytle\":\"g\"}]");
		ProjectList projects = open(ProjectList.class, tile(ProjectList.class, "技术交流"));
		waitForRows(projects.getListView(), 1);
		assertTrue(shown(projects).contains("东湖花园\n区域公司:示例组织一   项目经理:王五"));
		clickRow(projects.getListView(), 0);
		TechlClarificaListActivity items = follow(projects, TechlClarificaListActivity.class);
		// One record is expected to fill two rows: the name 钢筋工程, then the entry under it.
		waitForRows(items.getListView(), 2);
		assertTrue(shown(items).contains("钢筋工程\n钢筋绑扎交底\n审核状态:已审核    技术负责人:钱七    技术管理人:赵六    上报日期:2016-05-02"));
		assertSent("getTechlClarificaList", "projectId=P1", "projectName=东湖花园");
	}

	@Test
	public void monthlyTrainingRecords() throws Exception {
		answer("getPMProjectListForTechTrain", "[{\"projectId\":\"P1\",\"projectName\":\"东湖花园\"}]");
		answer("getTechTrainByProjectId", "[{\"thisTrainingDate\":\"2016-05-10\",\"thisTrainingType\":\"安全\",\"thisTrainingName\":\"脚手架\","
				+ "\"nextTrainingType\":\"质量\",\"nextTrainingDate\":\"2016-06-10\",\"nextTrainingName\":\"防水\",\"createFillMan\":\"李四\","
				+ "\"createFillDate\":\"2016-05-11\",\"lightStytle\":\"b\"}]");
		ProjectListActivity projects = open(ProjectListActivity.class, tile(ProjectListActivity.class, "技术培训"));
		waitForRows(projects.getListView(), 1);
		clickRow(projects.getListView(), 0);
		TrainingListActivity training = follow(projects, TrainingListActivity.class);
		waitForRows((ListView) training.findViewById(R.id.mlist), 1);
		assertEquals("东湖花园", training.getTitle());
		String text = shown(training);
		// The heading 2016年05月 is built from thisTrainingDate 2016-05-10, keeping only the year
		// and month.
		assertTrue(text, text.contains("2016年05月\n本月培训类型:安全   本月培训日期:2016-05-10   \n本月培训名称:脚手架 \n"
				+ "下月培训类型:质量   下月培训日期:2016-06-10   \n下月培训名称:防水   \n填报人:李四   填报日期:2016-05-11"));
	}

	@Test
	public void failedLoadSaysSo() throws Exception {
		// No answer is given for getPMProjectListForTechTrain, so this first load fails.
		ProjectListActivity projects = open(ProjectListActivity.class, tile(ProjectListActivity.class, "技术培训"));
		// Any toast ends the wait; its text is checked afterwards.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
		// The adapter is set even when nothing has loaded, and it holds zero rows.
		assertEquals(0, projects.getListView().getAdapter().getCount());
	}
}
