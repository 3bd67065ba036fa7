package com.zt.pm2landing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zt.StandInTestCase;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * What the tests of the PM 2.0 landing and its modules share: finding what a user sees and taps.
 */
public abstract class LandingTestCase extends StandInTestCase {

	/** Lets frames and posted work run, so lists lay out their rows. */
	protected static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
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
