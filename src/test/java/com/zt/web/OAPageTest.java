/*
 * Exercises the commands the OA web page sends to the app as alert messages of the form
 * command!argument. Some route commands open their screen at once; others log in again and pass
 * the new session on, so the test waits only for those. It also checks that commands from another
 * site or without an argument are ignored. Going back falls through to an exit question, and the
 * page loads only when a session cookie exists for the server's address.
 */
package com.zt.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.zt.App;
import com.zt.ProcessInfoActivity;
import com.zt.angularPage.KnowledgeContainActivity;
import com.zt.angularPage.NewOAFragment;
import com.zt.data.LoginData;
import com.zt.subSupply.SubSupplyMainActivity;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The OA web page of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class OAPageTest extends WebTestCase {

	@Test
	public void oaPageOpensModulesAndUploadsAProcessPhoto() throws Exception {
		loggedIn();
		answer("userLoginForAPP", "{\"sessionId\":\"S4\"}");
		NewOAFragment oa = page(NewOAFragment.class);
		WebView view = oa.getFragmentWebView();
		assertEquals(server.getAddress() + "/PadIP/#/oa2021", shadowOf(view).getLastLoadedUrl());
		// A session cookie for the server's address is present before the page loads.
		assertTrue(CookieManager.getInstance().getCookie(server.getAddress()).contains("JSESSIONID="));

		// A snapshot of the request log, so that only the requests sent by the next two commands
		// are checked.
		String sentBefore = requests();
		alert(oa, "x!historyProcess");
		// No wait is needed, because these screens start as soon as the command arrives.
		assertEquals(ProcessInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		alert(oa, "x!subsupply");
		assertEquals(SubSupplyMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// these two open at once, without a new login
		assertTrue(!requests().substring(sentBefore.length()).contains("userLoginForAPP"));

		// The org id and name follow the command and reach the check screen as extras, after a
		// fresh login whose session S4 is stored.
		alert(oa, "x!areaProjectcheck!ZTJS01!一公司");
		Intent intent = waitForStart(main);
		assertEquals(com.zt.pm2x.projectcheck.MainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("ZTJS01", intent.getStringExtra("orgId"));
		assertEquals("一公司", intent.getStringExtra("orgName"));
		assertEquals("S4", LoginData.getLoginSessionId());
		alert(oa, "x!KnowledgebasemenuPage");
		intent = waitForStart(main);
		KnowledgeContainActivity knowledge = Robolectric.buildActivity(KnowledgeContainActivity.class, intent).setup().get();
		// The knowledge screen loads its own route of the same web app.
		assertEquals(server.getAddress() + "/PadIP/#/knowledgebasemenu", shadowOf((WebView) knowledge.findViewById(com.zt.R.id.webViewDetails)).getLastLoadedUrl());

		alert(oa, "callPhone!13800001111");
		intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, intent.getAction());
		// callPhone only opens the dialer with the number; it places no call.
		assertEquals("tel:13800001111", intent.getDataString());

		// the crop app writes to file:///sdcard/temp.jpg on a device; here that is a file of the test's folder
		Field imageUri = NewOAFragment.class.getDeclaredField("imageUri");
		imageUri.setAccessible(true);
		imageUri.set(oa, Uri.fromFile(new File(folder.getRoot(), "temp.jpg")));
		answer("setProcessPhoto", "{}");
		alert(oa, "takephoto!P9");
		// The negative button of the source question starts the camera.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		// The camera's output file becomes the crop's input.
		assertEquals(shot, crop.intent.getData());
		Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(output.getPath()).toPath(), "JPEG".getBytes(StandardCharsets.UTF_8));
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "图片上传成功，请刷新".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The cropped file is uploaded for process P9, and then the page is told to refresh.
		assertTrue(requests().contains("/pad.do\tsetProcessPhoto\tmethod=setProcessPhoto\tfile=@uploads/temp.jpg\tparentId=P9"));
		assertEquals("javascript:callProcessPhotoRefresh()", shadowOf(view).getLastEvaluatedJavascript());
	}

	@Test
	public void onlyItsOwnServerCommandsAndOnlyWithASession() throws Exception {
		loggedIn();
		NewOAFragment oa = page(NewOAFragment.class);
		// another site's page, and a command without its argument, are not obeyed
		alert(oa, "http://other.example/PadIP/", "x!historyProcess");
		alert(oa, "x!");
		assertNull(shadowOf(main).getNextStartedActivity());
		// the page answers that it can't go back: the app asks to leave
		alert(oa, "callGoBack-false");
		assertEquals("确定退出系统吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// no session cookie for the server's address: the page is not loaded
		App.getInstance().setBaseUrl(server.getAddress().replace("127.0.0.1", "localhost"));
		oa = page(NewOAFragment.class);
		assertNull(shadowOf(oa.getFragmentWebView()).getLastLoadedUrl());
	}
}
