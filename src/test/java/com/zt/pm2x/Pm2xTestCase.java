package com.zt.pm2x;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zt.StandInTestCase;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Menu;
import android.widget.PopupMenu;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowAlertDialog;

/** Reads the screens of the pm2x tests as a user sees them. */
public abstract class Pm2xTestCase extends StandInTestCase {

	protected static int count(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	protected void waitForRows(final ListView list, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return count(list) >= n;
			}
		});
	}

	/** Taps the view until it opens a new dialog (its list may still be on its way). */
	protected void tapForDialog(final View view) throws Exception {
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				view.performClick();
				return ShadowAlertDialog.getLatestAlertDialog() != before;
			}
		});
	}

	/**
	 * Answers the camera the screen just started: a small picture is written where it asked
	 * for one, and the camera reports success.
	 */
	protected static void answerCamera(Activity activity) throws Exception {
		org.robolectric.shadows.ShadowActivity.IntentForResult camera =
				org.robolectric.Shadows.shadowOf(activity).getNextStartedActivityForResult();
		android.net.Uri out = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		java.io.File file = new java.io.File(out.getPath());
		file.getParentFile().mkdirs();
		java.nio.file.Files.copy(new java.io.File("src/main/res/drawable/ic_empty.png").toPath(), file.toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		org.robolectric.Shadows.shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new android.content.Intent());
	}

	/** Picks an entry of the dialog shown last. */
	protected static void pick(int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		org.robolectric.Shadows.shadowOf(dialog).clickOnItem(which);
	}

	/** The last request line the app sent for the method ("" if none). */
	protected String sent(String method) throws Exception {
		String found = "";
		for (String line : requests().split("\n")) {
			if (line.contains("\t" + method + "\t") || line.endsWith("\t" + method)) {
				found = line + "\t";
			}
		}
		return found;
	}

	protected void waitForRequest(final String method) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return requests().contains("\t" + method + "\t");
			}
		});
	}
}
