package com.zt.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ListView;

import com.zt.FileActivity;
import com.zt.FileDetailsActivity;
import com.zt.R;
import com.zt.helper.OfficeDocumentOpen;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileTest extends InfoTestCase {

	private FileDetailsActivity openDocument() throws Exception {
		// The helper is shared by both tests; each test writes its own getAttachmentFileByID
		// answer first.
		answer("getDocumentContentById", "{\"title\":\"安全生产通知\",\"content\":\"<p>通知正文</p>\",\"totalAttach\":\"1\"}");
		answer("getAttachmentListById", "[{\"id\":\"a1\",\"name\":\"附件一\",\"type\":\"doc\"}]");
		FileActivity files = open(FileActivity.class, "title", "");
		ListView listView = (ListView) files.findViewById(R.id.listViewFiles);
		waitForRows(listView, "安全生产通知|类型:通知    发布日期:2024-07-01|");
		assertTrue(sent("getDocument").contains("\torgId=ZTJS00\t"));
		tap(listView, 0);
		// The intent started by the list tap opens the details screen.
		final FileDetailsActivity details = open(FileDetailsActivity.class, shadowOf(files).getNextStartedActivity());
		// The title is set from the content answer, so waiting for it waits for that answer to be
		// applied.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "安全生产通知".equals(String.valueOf(details.getTitle()));
			}
		});
		WebView webView = (WebView) details.findViewById(R.id.webViewDetails);
		assertEquals("<p>通知正文</p>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
		// The attachment menu item shows the attachment list dialog; returning only once it exists
		// lets callers read it straight away.
		shadowOf(details).clickMenuItem(R.id.menu_file_detail_attachment);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		return details;
	}

	@Before
	public void mountStorage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		answer("getDocument", "[{\"id\":\"d1\",\"title\":\"安全生产通知\",\"documentType\":\"通知\",\"reportDate\":\"2024-07-01\"}]");
	}

	@Test
	public void documentAttachmentIsDownloadedAndOpened() throws Exception {
		answer("getAttachmentFileByID", "{\"msg\":\"Y\"}");
		put("temp/a1.doc", "文档内容");
		// A viewer activity is registered for the intent that getFileIntent builds for a1.doc, so
		// the package manager finds an app able to open it.
		Intent viewer = OfficeDocumentOpen.getFileIntent("", "a1", "doc");
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "cn.wps.moffice";
		info.activityInfo.name = "Viewer";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(viewer, info);
		FileDetailsActivity details = openDocument();
		ListView attachments = attachmentList();
		assertEquals("附件一|doc|\n", rowTexts(attachments));
		tap(attachments, 0);
		Intent opened = waitForNext(details);
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		// The doc type maps to application/msword.
		assertEquals("application/msword", opened.getType());
		assertTrue(sent("getAttachmentFileByID").contains("\tid=a1\t"));
		// The file is saved under FanJH on external storage, named from the attachment's id and
		// type.
		File saved = new File(Environment.getExternalStorageDirectory(), "FanJH/a1.doc");
		assertEquals("文档内容", new String(java.nio.file.Files.readAllBytes(saved.toPath()), "UTF-8"));
	}

	@Test
	public void attachmentThatCannotBeOpenedAsksForWps() throws Exception {
		answer("getAttachmentFileByID", "{\"msg\":\"N\"}");
		FileActivity files = open(FileActivity.class, "title", "");
		waitForSent("getDocument");
		// The party-documents menu item reloads the list with documentType 党群文件 before the
		// document is opened.
		shadowOf(files).clickMenuItem(R.id.menu_file_party);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return sent("getDocument").contains("\tdocumentType=党群文件\t");
			}
		});
		openDocument();
		tap(attachmentList(), 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		// With msg N and no viewer registered, tapping the attachment ends in this toast.
		assertEquals("无法打开该文档，可能是智能设备不支持，或未安装相关工具，请安装WPS等APP.", ShadowToast.getTextOfLatestToast());
	}

	private ListView attachmentList() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("附件列表", shadowOf(dialog).getTitle().toString());
		// The attachment ListView is the first child of the dialog's custom view.
		return (ListView) ((android.view.ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
	}
}
