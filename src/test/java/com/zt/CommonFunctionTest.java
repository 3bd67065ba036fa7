package com.zt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.zt.data.CommonFunction;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CommonFunctionTest extends StandInTestCase {

	/**
	 * Polls through waitFor, which gives up after about ten seconds, until Robolectric has
	 * recorded any alert dialog, then returns the latest one.
	 */
	private AlertDialog waitForDialog() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Closes the dialog as the user does, on the thread that shows it, and waits until it is gone. */
	private void close(final AlertDialog dialog) throws Exception {
		// post runs the click on the looper that owns the button's view, which is the thread
		// showing the dialog, not the test thread.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).post(new Runnable() {
			public void run() {
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			}
		});
		// Waits for the dismissal so the dialog is gone before the next step or the teardown.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !dialog.isShowing();
			}
		});
	}

	private String dialogText(AlertDialog dialog) {
		TextView view = (TextView) shadowOf(dialog).getView();
		// Uses the text of a custom view when the dialog has one, and otherwise the dialog's
		// message.
		return view != null ? view.getText().toString() : shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void expiredSessionShowsTimeoutDialogThatLeadsToLogin() throws Exception {
		// An answer with login "N" is what the test treats as an expired session.
		answer("getNews", "{\"login\":\"N\"}");
		Map<String, String> params = new HashMap<String, String>();
		// A value with a space and a null value: the log shows the space as typed and the null
		// sent as an empty field, "empty=".
		params.put("key", "a b");
		params.put("empty", null);
		String answer = new CommonFunction().sendRequest(server.getAddress() + "/pad.do?method=getNews", params, "S1");
		assertEquals("failure", answer);
		assertTrue(requests().contains("method=getNews"));
		assertTrue(requests().contains("key=a b"));
		assertTrue(requests().contains("empty="));
		final AlertDialog dialog = waitForDialog();
		assertEquals("登录超时，请重新登录", dialogText(dialog));
		// The login screen is started only after the dialog is closed, so the test closes it first
		// and then waits for the started intent.
		close(dialog);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void otherAnswersAreReturnedAsTheyAre() throws Exception {
		// 13 characters, but not an expired session
		answer("getNews", "{\"login\":\"Y\"}");
		// This answer is also 13 characters long but has login "Y", so it comes back unchanged.
		assertEquals("{\"login\":\"Y\"}", new CommonFunction().sendRequest(server.getAddress() + "/pad.do?method=getNews", new HashMap<String, String>(), "S1"));
		answer("setNews", "[]");
		assertEquals("[]", new CommonFunction().post(server.getAddress() + "/pad.do?method=setNews", new HashMap<String, Object>(), "S1"));
		// There is no condition to poll for when no dialog should appear, so the test sleeps
		// briefly and runs the main looper before asserting that none appeared.
		Thread.sleep(100);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void noAnswerShowsNoResponseDialog() throws Exception {
		String answer = new CommonFunction().sendRequest(server.getAddress() + "/pad.do?method=getNews", new HashMap<String, String>(), "S1");
		assertEquals("failure", answer);
		AlertDialog dialog = waitForDialog();
		assertEquals("服务器无响应，请稍后再试", dialogText(dialog));
		close(dialog);
	}

	@Test
	public void postWithoutPermissionShowsNoPermissionDialog() throws Exception {
		answer("setNews", "{\"msg\":\"nopermissions\"}");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("title", "标题");
		String answer = new CommonFunction().post(server.getAddress() + "/pad.do?method=setNews", params, "S1");
		// The returned word is not the server's msg text; the assertion pins the exact string that
		// post returns.
		assertEquals("nopermision", answer);
		// The Chinese field value appears in the log as typed.
		assertTrue(requests().contains("title=标题"));
		AlertDialog dialog = waitForDialog();
		assertNotNull(dialog);
		assertEquals("您没有该操作的权限", dialogText(dialog));
		close(dialog);
	}
}
