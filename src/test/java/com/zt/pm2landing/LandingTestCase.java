package com.zt.pm2landing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zt.StandInTestCase;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowDialog;

/**
 * What the tests of the PM 2.0 landing and its modules share: finding what a user sees and taps.
 */
public abstract class LandingTestCase extends StandInTestCase {

	/** Lets frames and posted work run, so lists lay out their rows. */
	protected static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/**
	 * Waits for the message CommonFunction shows from a thread of its own when the server gives no
	 * answer, and closes it there, as the user does: no window of that thread outlives the test.
	 */
	protected void closeNoAnswerMessage() throws Exception {
		final AlertDialog[] message = new AlertDialog[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					if (d instanceof AlertDialog && d.isShowing() && lines(d.getWindow().getDecorView()).contains("服务器无响应")) {
						message[0] = (AlertDialog) d;
					}
				}
				return message[0] != null;
			}
		});
		final View close = message[0].getButton(AlertDialog.BUTTON_NEGATIVE);
		close.post(new Runnable() {
			public void run() {
				close.performClick();
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !message[0].isShowing();
			}
		});
	}

	/** Waits until the activity has started another screen, and returns its intent. */
	protected Intent nextStarted(final Activity activity) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(activity).getNextStartedActivity();
	}
}
