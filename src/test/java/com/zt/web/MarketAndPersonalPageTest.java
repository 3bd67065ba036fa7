/*
 * Exercises the commands that the market and personal web pages send to the app as alert messages
 * of the form command!argument. Route commands (x!...) first log in again through userLoginForAPP
 * and store the returned session before they start a native screen, so the tests wait for that
 * start; the report screen also gets the session as its JSESSIONID cookie. takephoto runs a chain
 * of results: picking or shooting, then cropping, then uploading the cropped file with
 * setProcessPhoto and telling the page to refresh. openOffice downloads a file to external storage
 * and hands it to a viewer.
 */
package com.zt.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.zt.angularPage.CostFragment;
import com.zt.angularPage.PersonalFragment;
import com.zt.data.LoginData;
import com.zt.marketinfo.MarketInfoActivity;
import com.zt.reportManage.ReportManageJqueryMobileActivity;
import com.zt.transfUupgrading.TransfUpgradingActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The 市场 (market) and 我的 (personal) web pages of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MarketAndPersonalPageTest extends WebTestCase {

	@Test
	public void marketPageOpensReportsAndUploadsAProcessPhoto() throws Exception {
		loggedIn();
		answer("userLoginForAPP", "{\"sessionId\":\"S2\"}");
		CostFragment market = page(CostFragment.class);
		WebView view = market.getFragmentWebView();
		// The market page is the marketmain2021 route of the PadIP web app on the server.
		assertEquals(server.getAddress() + "/PadIP/#/marketmain2021", shadowOf(view).getLastLoadedUrl());

		alert(market, "x!report");
		// The screen starts only after the login reply, which arrives asynchronously.
		Intent intent = waitForStart(main);
		assertEquals(ReportManageJqueryMobileActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(requests().contains("/orghr.do\tuserLoginForAPP\tmethod=userLoginForAPP\tuserId=u1"));
		// The session id from the login reply, S2, is kept for later requests.
		assertEquals("S2", LoginData.getLoginSessionId());
		ReportManageJqueryMobileActivity report = Robolectric.buildActivity(ReportManageJqueryMobileActivity.class, intent).setup().get();
		String reportPage = server.getAddress() + "/reportManage/index.html";
		assertEquals(reportPage, shadowOf((WebView) report.findViewById(com.zt.R.id.webViewDetails)).getLastLoadedUrl());
		// The report page is loaded with the new session as its cookie.
		assertEquals("JSESSIONID=S2", CookieManager.getInstance().getCookie(reportPage));

		// the crop app writes to file:///sdcard/temp.jpg on a device; here that is a file of the test's folder
		Field imageUri = CostFragment.class.getDeclaredField("imageUri");
		imageUri.setAccessible(true);
		// imageUri is where the crop writes its result and where the upload reads it.
		imageUri.set(market, Uri.fromFile(new File(folder.getRoot(), "temp.jpg")));
		answer("setProcessPhoto", "{}");
		alert(market, "takephoto!P1");
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// takephoto first asks for the picture source; its neutral button picks from the gallery.
		assertEquals("选择图片获取方式", shadowOf(choice).getTitle().toString());
		choice.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The gallery returns a content URI, which the crop is then given as its input.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals("content://media/external/images/media/7", crop.intent.getData().toString());
		Uri output = crop.intent.getParcelableExtra("output");
		// Writes the bytes the crop app would write, so the uploaded content can be checked
		// afterwards.
		Files.write(new File(output.getPath()).toPath(), "JPEG".getBytes(StandardCharsets.UTF_8));
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "图片上传成功，请刷新".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The upload carries the cropped file, with the process id P1 from the command as
		// parentId.
		assertTrue(requests().contains("/pad.do\tsetProcessPhoto\tmethod=setProcessPhoto\tfile=@uploads/temp.jpg\tparentId=P1"));
		assertEquals("JPEG", new String(Files.readAllBytes(new File(data, "uploads/temp.jpg").toPath()), StandardCharsets.UTF_8));
		// After the upload the page is told to refresh its photos.
		assertEquals("javascript:callProcessPhotoRefresh()", shadowOf(view).getLastEvaluatedJavascript());
	}

	@Test
	public void personalPageOpensTransformationMarketInfoAndADocument() throws Exception {
		answer("userLoginForAPP", "{\"sessionId\":\"S3\"}");
		PersonalFragment personal = page(PersonalFragment.class);
		// The personal page is the personal-2021 route.
		assertEquals(server.getAddress() + "/PadIP/#/personal-2021", shadowOf(personal.getFragmentWebView()).getLastLoadedUrl());

		alert(personal, "x!transformation");
		assertEquals(TransfUpgradingActivity.class.getName(), waitForStart(main).getComponent().getClassName());
		// Like the market page, the personal page logs in again before it opens a native screen.
		assertEquals("S3", LoginData.getLoginSessionId());
		alert(personal, "x!marketinfo");
		assertEquals(MarketInfoActivity.class.getName(), waitForStart(main).getComponent().getClassName());

		// Downloads go to external storage, which must be mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		put("attachment/d1.doc", "DOC");
		alert(personal, "openOffice!" + server.getAddress() + "/attachment/d1.doc");
		Intent document = waitForStart(main);
		File saved = new File(Environment.getExternalStorageDirectory(), "FanJH/d1.doc");
		assertEquals(Intent.ACTION_VIEW, document.getAction());
		// The file is saved under FanJH by its own name and opened for viewing with the MIME type
		// of a .doc file.
		assertEquals(Uri.fromFile(saved), document.getData());
		assertEquals("application/msword", document.getType());
		assertEquals("DOC", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void copyingGoingBackAndAFailedLogin() throws Exception {
		CostFragment market = page(CostFragment.class);
		alert(market, "ClipboardContent!13800001111");
		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("13800001111", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// An empty argument copies an empty text instead of leaving the previous number on the
		// clipboard.
		alert(market, "ClipboardContent!");
		assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// no answer to the login: the route opens nothing
		alert(market, "x!report");
		waitForSent("userLoginForAPP");
		// Running the main looper lets any pending handling of the missing reply finish before the
		// test checks that nothing started.
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(main).getNextStartedActivity());

		// on the 市场 tab (the third) the back key asks the page: one that went back itself keeps the app, else it asks to leave
		((android.view.ViewGroup) main.findViewById(com.zt.R.id.mainTabs)).getChildAt(2).performClick();
		WebView view = market.getFragmentWebView();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("javascript:callGoBack()", shadowOf(view).getLastEvaluatedJavascript());
		// The page reports that it went back, so no exit dialog is shown.
		shadowOf(view).getLastEvaluatedJavascriptCallback().onReceiveValue("\"callGoBack-true\"");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// A reply without that text means the page could not go back, so the app asks whether to
		// leave.
		shadowOf(view).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
		assertEquals("确定退出系统吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
