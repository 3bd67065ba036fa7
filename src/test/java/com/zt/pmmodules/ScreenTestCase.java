package com.zt.pmmodules;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zt.StandInTestCase;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Opens the screens of the pmstander modules by their callers' intents and reads what they show.
 */
public abstract class ScreenTestCase extends StandInTestCase {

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

	/** Waits until the screen has started another, and gives that screen's intent. */
	protected Intent waitForStart(final Activity from) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(from).peekNextStartedActivity();
	}

	/** Taps the view showing the given text, or the nearest of its parents that takes a tap. */
	protected void tapText(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		if (view == null) {
			throw new AssertionError("no " + text + " in " + shown(activity));
		}
		while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Asserts that the app sent a request of the method with all the given fields (name=value),
	 * whatever their order.
	 */
	protected void assertSent(String method, String... fields) throws Exception {
		String log = requests();
		for (String line : log.split("\n")) {
			String[] columns = line.split("\t", -1);
			if (columns.length < 2 || !columns[1].equals(method)) {
				continue;
			}
			java.util.List<String> sent = java.util.Arrays.asList(columns);
			if (sent.containsAll(java.util.Arrays.asList(fields))) {
				return;
			}
		}
		throw new AssertionError("no " + method + " with " + java.util.Arrays.toString(fields) + " in\n" + log);
	}

	/** The value the app last sent for the field in a request of the method, or null. */
	protected String field(String method, String name) throws Exception {
		String value = null;
		for (String line : requests().split("\n")) {
			String[] columns = line.split("\t", -1);
			for (int i = 2; columns.length > 1 && columns[1].equals(method) && i < columns.length; i++) {
				if (columns[i].startsWith(name + "=")) {
					value = columns[i].substring(name.length() + 1);
				}
			}
		}
		return value;
	}

	/** Waits until the stand-in has had a request that holds the given text. */
	protected void waitForRequest(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return requests().contains(text);
			}
		});
	}

	/** Picks an item of the menu, as the user does from the action bar. */
	protected void menu(Activity activity, int item) {
		shadowOf(activity).clickMenuItem(item);
	}

	/** The dialog the screen shows last. */
	protected AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The content of the popup window shown last. */
	protected View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Chooses an item of the list the last dialog shows. */
	protected void choose(int item) {
		shadowOf(dialog()).clickOnItem(item);
	}

	/**
	 * Taps the opener until its dialog lists items (they may still be loading: a dialog without
	 * them is closed again, as the user does), and chooses the item.
	 */
	protected void chooseFrom(final View opener, final int item) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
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

	/** Presses the positive button of the last dialog. */
	protected void confirm() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Waits for a toast and gives its text. */
	protected String toast() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		String text = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return text;
	}

	/**
	 * Answers the camera the screen has just started: a picture is written where it asked for one
	 * and the shot is handed back.
	 */
	protected void shoot(Activity activity) throws Exception {
		Intent camera = shadowOf(activity).getNextStartedActivity();
		if (camera == null || !MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction())) {
			throw new AssertionError("no camera: " + camera);
		}
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		FileOutputStream out = new FileOutputStream(output.getPath());
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
	}
}
