/*
 * Drives LoginActivity through the login helper, which types the user, password and address and
 * taps login. A successful login stores the session details, keeps the address for the next start
 * and opens MainActivity. Each refusal shows a toast and starts no screen.
 */
package com.zt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.zt.data.LoginData;
import com.zt.main.MainActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends StandInTestCase {

	/**
	 * Any toast satisfies this, so the tests reset ShadowToast before each case to keep an earlier
	 * toast from counting.
	 */
	private void waitForToast() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
	}

	@Test
	public void sessionOpensMainScreen() throws Exception {
		answer("userLoginForAPP", "{\"sessionId\":\"ABC123\",\"userName\":\"张三\"}");
		// Cleared first, so ABC123 afterwards can only have come from this login.
		LoginData.setLoginSessionId(null);
		// The address is typed with a trailing slash; the assertions below expect it stored
		// without that slash.
		final LoginActivity activity = login("zhang", "secret", server.getAddress() + "/");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A successful login finishes the login screen, so finishing marks the end of the
				// request.
				return activity.isFinishing();
			}
		});
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("ABC123", LoginData.getLoginSessionId());
		assertEquals("张三", LoginData.getUserName());
		assertEquals(server.getAddress(), LoginData.getServerName());
		assertEquals(server.getAddress(), App.getInstance().getBaseUrl());
		// One log line, tab-separated into path, method and fields.
		assertTrue(requests().contains("/orghr.do\tuserLoginForAPP\tmethod=userLoginForAPP\tuserId=zhang\tpassword=secret"));
		// the address is kept on the device for the next start
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(server.getAddress(), ((EditText) again.findViewById(R.id.editTextServer)).getText().toString());
	}

	@Test
	public void refusalsShowAMessageAndStay() throws Exception {
		// The empty password is refused before any request, so the log is still empty and no wait
		// is needed.
		LoginActivity activity = login("zhang", "", server.getAddress());
		assertEquals("请输入用户名、密码和服务器地址", ShadowToast.getTextOfLatestToast());
		assertEquals("", requests());

		ShadowToast.reset();
		// An empty sessionId counts as wrong credentials.
		answer("userLoginForAPP", "{\"sessionId\":\"\"}");
		activity = login("zhang", "wrong", server.getAddress());
		waitForToast();
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		ShadowToast.reset();
		new java.io.File(data, "userLoginForAPP.json").delete();
		activity = login("zhang", "secret", server.getAddress());
		waitForToast();
		assertEquals("服务器无响应，请检查服务器地址", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		// an address typed without http:// is refused with a message, not a crash
		ShadowToast.reset();
		// Checked on tap, before any request is sent, so the toast is read at once.
		activity = login("zhang", "secret", "localhost:8080");
		assertEquals("服务器地址无效，请以 http:// 或 https:// 开头", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}
}
