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

	/** The first view under root whose text is exactly this, or null. */
	protected static TextView text(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = text(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first view under root of this type, or null. */
	protected static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** All the text shown under root, one line a view. */
	protected static String shown(View root) {
		StringBuilder sb = new StringBuilder();
		collect(root, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}

	/** Lets frames and posted work run, so lists lay out their rows. */
	protected static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Taps the list or grid row at position, as a user would. */
	protected static void tapRow(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The screen's options menu, made as the system makes it. */
	protected static Menu optionsMenu(Activity activity) {
		Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
		activity.onCreateOptionsMenu(menu);
		return menu;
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
					if (d instanceof AlertDialog && d.isShowing() && shown(d.getWindow().getDecorView()).contains("服务器无响应")) {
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
