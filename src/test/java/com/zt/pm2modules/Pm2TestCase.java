package com.zt.pm2modules;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zt.StandInTestCase;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** Opens the pm2 modules' screens by intent and reads them as a user would. */
public abstract class Pm2TestCase extends StandInTestCase {

	protected Intent intent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	protected <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens the screen that the activity started last, by the intent it built. */
	protected <T extends Activity> T openNext(Activity from, Class<T> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !screen.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + screen.getName() + " but got " + next);
		}
		return open(screen, next);
	}

	/** Waits until the app has sent method=NAME the given number of times. */
	protected void waitForRequests(final String method, final int times) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return requests(method).size() >= times;
			}
		});
	}

	/** Lets answers already on their way come back (the main looper runs for a moment). */
	protected void settle() throws Exception {
		final long end = System.currentTimeMillis() + 300;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > end;
			}
		});
	}

	/** Waits until a toast with the text has shown (another may show after it). */
	protected void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	/** The lines of the requests the app sent under method=NAME. */
	protected List<String> requests(String method) throws Exception {
		List<String> lines = new ArrayList<String>();
		for (String line : requests().split("\n")) {
			if (line.split("\t").length > 1 && line.split("\t")[1].equals(method)) {
				lines.add(line + "\t");
			}
		}
		return lines;
	}

	/** The texts of one list row, as its adapter draws it, joined by "|". */
	protected String row(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		return texts(adapter.getView(position, null, list));
	}

	protected String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (group.getChildAt(i).getVisibility() == View.VISIBLE) {
					String t = texts(group.getChildAt(i));
					if (t.length() > 0) {
						sb.append(sb.length() > 0 ? "|" : "").append(t);
					}
				}
			}
		}
		return sb.toString();
	}

	protected String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A small picture file, as the camera or the gallery would leave it. */
	protected File photo() throws IOException {
		File file = folder.newFile();
		Files.write(file.toPath(), Base64.decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0));
		return file;
	}

	/** Waits until the activity starts a screen for a result, and gives its intent. */
	protected IntentForResult waitForStartForResult(final Activity activity) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(activity).peekNextStartedActivityForResult() != null;
			}
		});
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/** Installs an app that views documents of the type, as WPS would. */
	protected void installViewer(String mimeType) {
		ComponentName viewer = new ComponentName("com.example.reader", "com.example.reader.View");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(viewer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			filter.addDataType(mimeType);
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new AssertionError(e);
		}
		pm.addIntentFilterForActivity(viewer, filter);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Waits until the activity starts a screen, and gives its intent. */
	protected Intent waitForStarted(final Activity activity) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Answers the gallery that the activity opened for a result with the picture. */
	protected void pickFromGallery(Activity activity, File photo) {
		IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		if (!Intent.ACTION_PICK.equals(pick.intent.getAction())) {
			throw new AssertionError("no gallery opened: " + pick.intent);
		}
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
	}

	/** Taps item N of the list dialog showing last (拍照/相册 and the like). */
	protected void chooseInDialog(int item) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null
						&& ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		});
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}
}
