package com.zt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zt.stub.StandInServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part of a start, and no more: starts the server stand-in on a free loopback port
 * with the data folder -Ddata names, launches the login screen, types the address and the user
 * and password given by -Duser and -Dpassword, taps login and prints the text of each screen it
 * reaches. Run by the README's start command; not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartHarness {

	@Test
	public void start() throws Exception {
		StandInServer server = StandInServer.start(0, new File(System.getProperty("data")));
		try {
			Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
			print(activity);
			((EditText) activity.findViewById(R.id.editTextServer)).setText(server.getAddress());
			((EditText) activity.findViewById(R.id.editTextUserId)).setText(System.getProperty("user", ""));
			((EditText) activity.findViewById(R.id.editTextPassword)).setText(System.getProperty("password", ""));
			activity.findViewById(R.id.buttonLogin).performClick();
			for (int i = 0; i < 300; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Intent next = shadowOf(activity).getNextStartedActivity();
				if (next != null) {
					activity = Robolectric.buildActivity(
							Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
							.setup().get();
					for (int j = 0; j < 50; j++) {
						shadowOf(Looper.getMainLooper()).idle();
						Thread.sleep(20);
					}
					print(activity);
					break;
				}
				if (ShadowToast.getLatestToast() != null) {
					System.out.println("message: " + ShadowToast.getTextOfLatestToast());
					print(activity);
					break;
				}
				Thread.sleep(20);
			}
		} finally {
			server.stop();
		}
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getName() + " ==");
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String line = text.getText().toString();
			if (text.getTransformationMethod() instanceof PasswordTransformationMethod) {
				line = line.replaceAll(".", "*");
			}
			if (line.length() == 0 && text.getHint() != null) {
				line = "[" + text.getHint() + "]";
			}
			if (line.length() > 0) {
				System.out.println(line);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
