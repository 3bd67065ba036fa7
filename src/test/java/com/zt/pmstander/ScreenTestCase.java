package com.zt.pmstander;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zt.StandInTestCase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Opens the project-standardisation screens by their callers' intents, reads what they show and
 * acts on them as the user does.
 */
public abstract class ScreenTestCase extends StandInTestCase {

	protected Intent intent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	protected <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The next screen the given one started, opened as the user reaches it. */
	protected <T extends Activity> T follow(Activity from, Class<T> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !screen.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("started " + next);
		}
		return open(screen, next);
	}

	/** Waits until the screen shows the text. */
	protected void waitForText(final Activity activity, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown(activity).contains(text);
			}
		});
	}

	/** Waits for a toast saying text; it is then forgotten, so a next wait for the same text waits for a new one. */
	protected void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		ShadowToast.reset();
	}

	/** Waits until the app has sent the request of this method and returns its line. */
	protected String sent(final String method) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return requests().contains("\t" + method + "\t");
			}
		});
		for (String line : requests().split("\n")) {
			if (line.contains("\t" + method + "\t")) {
				return line + "\t";
			}
		}
		return null;
	}

	/** Forgets the requests sent so far, so that sent() finds only the next ones. */
	protected void clearRequests() {
		new File(data, "requests.log").delete();
	}

	/** The newest alert dialog showing (not a progress dialog), once one shows. */
	protected AlertDialog dialog() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return showingAlert() != null;
			}
		});
		return showingAlert();
	}

	private AlertDialog showingAlert() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	/** Picks an item of the newest list dialog. */
	protected void choose(int item) throws Exception {
		shadowOf(dialog()).clickOnItem(item);
	}

	/**
	 * Taps the opener until its dialog lists items (they may still be loading: a dialog without
	 * them is closed again, as the user does), and chooses the item.
	 */
	protected void chooseFrom(final View opener, final int item) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				opener.performClick();
				AlertDialog shown = dialog();
				if (shown.getListView() != null && shown.getListView().getAdapter().getCount() > item) {
					return true;
				}
				shown.dismiss();
				return false;
			}
		});
		choose(item);
	}

	/** Presses a button (DialogInterface.BUTTON_POSITIVE ...) of the newest dialog. */
	protected void press(int button) throws Exception {
		dialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the screen has started another. */
	protected void waitForStart(final Activity screen) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(screen).peekNextStartedActivity() != null;
			}
		});
	}

	/** A small picture, as the server sends one: Base64 of a PNG. */
	protected String picture() {
		return Base64.encodeToString(png(), Base64.DEFAULT);
	}

	private byte[] png() {
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Answers the camera the screen has just started: the camera writes its picture to the file
	 * the screen gave it and reports RESULT_OK.
	 */
	protected void cameraShoots(Activity screen) throws Exception {
		ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		if (camera == null || !MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction())) {
			throw new AssertionError("no camera started");
		}
		Uri output = (Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		FileOutputStream file = new FileOutputStream(output.getPath());
		file.write(png());
		file.close();
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
	}

	protected void confirm() throws Exception {
		press(DialogInterface.BUTTON_POSITIVE);
	}

}
