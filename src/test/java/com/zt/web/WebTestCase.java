package com.zt.web;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.zt.LoginActivity;
import com.zt.StandInTestCase;
import com.zt.angularPage.CookieJarHelper;
import com.zt.angularPage.H5BaseFragment;
import com.zt.angularPage.OKHttp3Helper;
import com.zt.main.MainActivity;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/**
 * Opens a web page of the main screen, as the login opens the main screen, and speaks for the
 * page: its alert() messages go to the page's chrome client.
 */
public abstract class WebTestCase extends StandInTestCase {

	protected MainActivity main;

	protected <T extends H5BaseFragment> T page(Class<T> cls) {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(fragment)) {
				return cls.cast(fragment);
			}
		}
		throw new AssertionError(cls.getSimpleName() + " is not on the main screen");
	}

	/**
	 * Logs in on the login screen against the stand-in, whose answer sets its session cookie in
	 * the client's jar. The client is static: the cookies earlier tests left in its jar go
	 * first, so that the jar starts empty, as at the app's start.
	 */
	protected void loggedIn() throws Exception {
		Field store = CookieJarHelper.class.getDeclaredField("cookieStore");
		store.setAccessible(true);
		((Map<?, ?>) store.get(OKHttp3Helper.getOKHttp3Client().cookieJar())).clear();
		answer("userLoginForAPP", "{\"sessionId\":\"W1\"}");
		final LoginActivity login = login("u1", "p1", server.getAddress());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		// the main screen it starts is the one page() opens
		if (!MainActivity.class.getName().equals(shadowOf(login).getNextStartedActivity().getComponent().getClassName())) {
			throw new AssertionError("the login did not open the main screen");
		}
	}

	/** The page at the server's address says MESSAGE by alert(). */
	protected void alert(H5BaseFragment page, String message) {
		alert(page, server.getAddress() + "/PadIP/", message);
	}

	protected void alert(H5BaseFragment page, String url, String message) {
		WebView view = page.getFragmentWebView();
		shadowOf(view).getWebChromeClient().onJsAlert(view, url, message, new JsResult(new JsResult.ResultReceiver() {
			public void onJsResultComplete(JsResult result) {
			}
		}));
	}

	/** The next screen the activity starts, once it has started one. */
	protected Intent waitForStart(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Waits until the stand-in has had a request for method NAME. */
	protected void waitForSent(final String name) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return requests().contains("\t" + name + "\t");
			}
		});
	}
}
