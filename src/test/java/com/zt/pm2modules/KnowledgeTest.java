/*
 * Exercises the knowledge-base screens: the module grid, the lesson and standards lists, quick
 * query by type and keyword, the group list filtered by org, and the attachment lists of a
 * recommended practice and of a lesson. Opening a document follows one order throughout: the file
 * is fetched from its attachment folder, a registered viewer receives the view intent, and a
 * click-count request is sent with a model flag. Filters set in dialogs are checked in the
 * tab-separated request fields of the next list query. The checks also confirm that the org id and
 * earlier filters carry over into later queries.
 */
package com.zt.pm2modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.zt.R;
import com.zt.pm2.knowledgeBase.CommonShowKnowledgeActivity;
import com.zt.pm2.knowledgeBase.EngineerRecommendActivity;
import com.zt.pm2.knowledgeBase.KnowledgeBaseActivity;
import com.zt.pm2.knowledgeBase.LessonsLearnedActivity;
import com.zt.pm2.knowledgeGroupBase.CommonShowKnowledgeGroupActivity;
import com.zt.pm2.knowledgeGroupBase.QuickQueryActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KnowledgeTest extends Pm2TestCase {

	/** Taps the module icon at the position of the knowledge base grid. */
	private void tapModule(KnowledgeBaseActivity base, int position) {
		// Each grid cell's view is built fresh from the adapter, and the click goes to its image,
		// not to the grid item itself.
		GridView grid = (GridView) base.findViewById(R.id.gridViewKnowledgeBase);
		grid.getAdapter().getView(position, null, grid).findViewById(R.id.imageviewItem).performClick();
	}

	@Test
	public void lessonsOfTheOrgAreQueriedAndOpened() throws Exception {
		answer("getLessonsLearned", "[{\"id\":\"l1\",\"lessonName\":\"地下室渗漏\",\"talkMan\":\"尤工\",\"documentUpUrl\":\"l1.doc\"},"
				+ "{\"id\":\"l2\",\"lessonName\":\"无附件\",\"documentUpUrl\":\"\"},{\"id\":\"l3\",\"lessonName\":\"未传附件\"}]");
		answer("clickCountKnowledge", "{\"success\":1}");
		put("attachment/LessonsLearned/l1.doc", "doc");
		installViewer("application/msword");
		KnowledgeBaseActivity base = open(KnowledgeBaseActivity.class, intent(KnowledgeBaseActivity.class).putExtra("orgId", "ZTJS05"));
		tapModule(base, 4);
		CommonShowKnowledgeActivity lessons = openNext(base, CommonShowKnowledgeActivity.class);
		ListView list = lessons.getListView();
		waitForRows(list, 2);
		assertEquals("经验教训", lessons.getTitle());
		// A category missing from the reply is shown as the literal text null.
		assertTrue(row(list, 0).startsWith("1、地下室渗漏|类别:null"));
		assertTrue(requests("getLessonsLearned").get(0).contains("\torgId=ZTJS05\t"));

		clickRow(list, 1);
		assertEquals("附件为空！", ShadowToast.getTextOfLatestToast());
		// Clearing the toast record here means the next check proves that the third row raised its
		// own toast.
		ShadowToast.reset();
		clickRow(list, 2);
		assertEquals("附件为空！", ShadowToast.getTextOfLatestToast());
		clickRow(list, 0);
		Intent open = waitForStarted(lessons);
		assertTrue(open.getData().getPath().endsWith("/FanJH/l1.doc"));
		assertTrue(requests().contains("/attachment/LessonsLearned/l1.doc\t"));
		waitForRequests("clickCountKnowledge", 1);
		String counted = requests("clickCountKnowledge").get(0);
		// Lessons are counted with an empty model flag, which the surrounding tabs confirm is
		// empty.
		assertTrue(counted.contains("\tid=l1\t") && counted.contains("\tmodelFlg=\t"));

		shadowOf(lessons).clickMenuItem(R.id.menu_news_query);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.starLevelSpinner).getVisibility());
		((EditText) dialog.findViewById(R.id.editTextTDialog)).setText("地下室");
		((EditText) dialog.findViewById(R.id.editTitleText)).setText("渗漏");
		// The first field fills constructionPosition and the second fills title, and the query
		// still carries the org id from the intent.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForRequests("getLessonsLearned", 2);
		String query = requests("getLessonsLearned").get(1);
		assertTrue(query.contains("\ttitle=渗漏\t") && query.contains("\tconstructionPosition=地下室\t") && query.contains("\torgId=ZTJS05\t"));
	}

	@Test
	public void startupStandardsCountUnderTheirOwnFlag() throws Exception {
		answer("getKnowledgeList", "[{\"id\":\"s1\",\"name\":\"施工规范\",\"documentUpUrl\":\"s1.pdf\"}]");
		answer("clickCountKnowledge", "{\"success\":0}");
		KnowledgeBaseActivity base = open(KnowledgeBaseActivity.class, intent(KnowledgeBaseActivity.class));
		tapModule(base, 8);
		CommonShowKnowledgeActivity standards = openNext(base, CommonShowKnowledgeActivity.class);
		waitForRows(standards.getListView(), 1);
		// Grid position 8 lists with docType=8.
		assertTrue(requests("getKnowledgeList").get(0).contains("\tdocType=8\t"));
		clickRow(standards.getListView(), 0);
		// A click-count reply whose success is 0 gives a network-error toast, though the count
		// request was still sent with flag 8.
		waitForToast("网络错误！");
		assertTrue(requests("clickCountKnowledge").get(0).contains("\tmodelFlg=8\t"));
	}

	@Test
	public void quickQueryByTypeAndKeyword() throws Exception {
		answer("getTotalInfo", "[{\"id\":\"t1\",\"name\":\"屋面防水做法\",\"documentName\":\"推荐做法\",\"documentType\":\"8\",\"documentUpUrl\":\"t1.pdf\"}]");
		answer("clickCountKnowledge", "{\"success\":1}");
		put("attachment/KnowledgeBase/Standard/t1.pdf", "pdf");
		installViewer("application/pdf");
		KnowledgeBaseActivity base = open(KnowledgeBaseActivity.class, intent(KnowledgeBaseActivity.class));
		tapModule(base, 0);
		QuickQueryActivity query = openNext(base, QuickQueryActivity.class);
		waitForRows(query.getListView(), 1);
		assertTrue(row(query.getListView(), 0).startsWith("1、屋面防水做法|类别:推荐做法"));

		shadowOf(query).clickMenuItem(R.id.menu_typekey);
		Dialog sheet = ShadowDialog.getLatestDialog();
		ViewGroup items = (ViewGroup) sheet.findViewById(R.id.lLayout_content);
		// The type sheet holds 7 choices; the third child sends typeFlag=1.
		assertEquals(7, items.getChildCount());
		items.getChildAt(2).performClick();
		waitForRequests("getTotalInfo", 2);
		assertTrue(requests("getTotalInfo").get(1).contains("\ttypeFlag=1\t"));

		shadowOf(query).clickMenuItem(R.id.menu_titlekey);
		Dialog prompt = ShadowDialog.getLatestDialog();
		// Confirming with an empty keyword sends no query, since the third request must be the one
		// that carries the keyword.
		prompt.findViewById(R.id.btn_pos).performClick();
		shadowOf(query).clickMenuItem(R.id.menu_titlekey);
		prompt = ShadowDialog.getLatestDialog();
		((EditText) prompt.findViewById(R.id.edittxt_result)).setText("防水");
		prompt.findViewById(R.id.btn_pos).performClick();
		waitForRequests("getTotalInfo", 3);
		String byName = requests("getTotalInfo").get(2);
		// The keyword query keeps the type flag chosen before it.
		assertTrue(byName.contains("\tname=防水\t") && byName.contains("\ttypeFlag=1\t"));

		waitForRows(query.getListView(), 1);
		clickRow(query.getListView(), 0);
		Intent open = waitForStarted(query);
		assertTrue(open.getData().getPath().endsWith("/FanJH/t1.pdf"));
		assertTrue(requests().contains("/attachment/KnowledgeBase/Standard/t1.pdf\t"));
		waitForRequests("clickCountKnowledge", 1);
		// A document whose type is 8 is fetched from the Standard folder and counted with flag 8.
		assertTrue(requests("clickCountKnowledge").get(0).contains("\tmodelFlg=8\t"));
	}

	@Test
	public void groupKnowledgeFiltersByOrg() throws Exception {
		answer("getKnowledgeListForGroup", "[{\"id\":\"w1\",\"name\":\"砌体作业指导\",\"orgName\":\"示例组织一\",\"documentUpUrl\":\"w1.xls\"}]");
		answer("clickCountKnowledge", "{\"success\":1}");
		put("attachment/KnowledgeBase/OperateInstruction/w1.xls", "xls");
		installViewer("application/vnd.ms-excel");
		CommonShowKnowledgeGroupActivity group = open(CommonShowKnowledgeGroupActivity.class,
				intent(CommonShowKnowledgeGroupActivity.class).putExtra("title", "作业指导").putExtra("modelFlg", "E"));
		waitForRows(group.getListView(), 1);
		assertEquals("作业指导", group.getTitle());
		assertTrue(row(group.getListView(), 0).startsWith("1、砌体作业指导"));
		// The model flag E from the intent gives docType=5, and the attachment later comes from
		// the OperateInstruction folder.
		assertTrue(requests("getKnowledgeListForGroup").get(0).contains("\tdocType=5\t"));

		assertEquals(View.VISIBLE, group.findViewById(R.id.orgScrollView).getVisibility());
		((View) text(group.findViewById(R.id.orgView), "示例组织一").getParent()).performClick();
		waitForRequests("getKnowledgeListForGroup", 2);
		assertTrue(requests("getKnowledgeListForGroup").get(1).contains("\torgId=ZTJS01\t"));

		waitForRows(group.getListView(), 1);
		clickRow(group.getListView(), 0);
		waitForStarted(group);
		assertTrue(requests().contains("/attachment/KnowledgeBase/OperateInstruction/w1.xls\t"));
	}

	@Test
	public void practiceAndLessonAttachmentsOpen() throws Exception {
		put("attachment/KnowledgeBase/EngineerRecommend/e1.doc", "doc");
		put("attachment/LessonsLearned/p1.jpg", "jpg");
		installViewer("application/msword");
		installViewer("image/*");
		EngineerRecommendActivity practice = open(EngineerRecommendActivity.class, intent(EngineerRecommendActivity.class)
				.putExtra("concreteMethod", "<p>做法</p>").putExtra("engineerDocName1", "docs/e1.doc").putExtra("engineerDocName2", ""));
		shadowOf(practice).clickMenuItem(R.id.menu_file_detail_attachment);
		// The attachment dialog's view holds the list as its first child.
		ListView attachments = (ListView) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0);
		assertEquals(1, attachments.getAdapter().getCount());
		// The download path uses only the file-name part of docs/e1.doc, and the empty second name
		// adds no entry to the list.
		attachments.performItemClick(attachments.getAdapter().getView(0, null, attachments), 0, 0);
		waitForStarted(practice);
		assertTrue(requests().contains("/attachment/KnowledgeBase/EngineerRecommend/e1.doc\t"));

		LessonsLearnedActivity lesson = open(LessonsLearnedActivity.class, intent(LessonsLearnedActivity.class)
				.putExtra("modelFlg", "D").putExtra("attachmentName", "总结").putExtra("documentUpUrl", "").putExtra("photoOneName", "p1.jpg"));
		ListView files = lesson.getListView();
		// With an empty document URL, the list holds only the photo, which is fetched from the
		// LessonsLearned folder.
		assertEquals(1, files.getAdapter().getCount());
		files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
		waitForStarted(lesson);
		assertTrue(requests().contains("/attachment/LessonsLearned/p1.jpg\t"));
	}
}
