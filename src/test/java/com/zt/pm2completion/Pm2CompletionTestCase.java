package com.zt.pm2completion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.zt.HkDialogLoading;
import com.zt.StandInTestCase;
import com.zt.data.SerializableMap;
import com.zt.pm2.branchPredictionrisk.SelectPicActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the completion, complaint, danger and data-centre tests share: opening a screen by its
 * caller's intent and reading what the user sees.
 */
public abstract class Pm2CompletionTestCase extends StandInTestCase {

	protected static Intent intent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	/** The intent with a SerializableMap extra, as the callers pass records. */
	protected static Intent withMap(Intent intent, String name, String... keyValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		SerializableMap serializableMap = new SerializableMap();
		serializableMap.setMap(map);
		Bundle bundle = new Bundle();
		bundle.putSerializable(name, serializableMap);
		intent.putExtras(bundle);
		return intent;
	}

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Waits until the screen shows the text. */
	protected void waitShown(final Activity activity, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lines(activity).contains(text);
			}
		});
	}

	/** The requests.log lines of method=NAME, each ending in a tab. */
	protected String sent(String method) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (String line : requests().split("\n")) {
			if (line.split("\t").length > 1 && line.split("\t")[1].equals(method)) {
				sb.append(line).append("\t\n");
			}
		}
		return sb.toString();
	}

	/** Waits until the stand-in has been asked for method=NAME. */
	protected void waitAsked(final String method) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return requests().contains("\t" + method + "\t");
			}
		});
	}

	/** The newest dialog shown that is not a loading or progress spinner, or null. */
	protected static Dialog latestDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (!(shown.get(i) instanceof HkDialogLoading) && !(shown.get(i) instanceof ProgressDialog)) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** Waits until a dialog showing this text is up, and gives it. */
	protected Dialog waitDialog(final String text) throws Exception {
		final Dialog[] found = new Dialog[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Dialog dialog : ShadowDialog.getShownDialogs()) {
					if (dialog.isShowing() && dialogText(dialog).contains(text)) {
						found[0] = dialog;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	/** The text of the newest dialog up now. */
	protected static String dialogShown() {
		return dialogText(latestDialog());
	}

	/** Waits until no loading spinner is up: every answer asked for has come back. */
	protected void waitLoaded() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Dialog dialog : ShadowDialog.getShownDialogs()) {
					if (dialog instanceof HkDialogLoading && dialog.isShowing()) {
						return false;
					}
				}
				return true;
			}
		});
	}

	/**
	 * Waits until the screen's Volley queue holds no request: each has been answered and its
	 * answer applied (Volley lets a request go on the main thread, after its listener has run).
	 * For answers that show nothing, such as permissions.
	 */
	protected void waitAnswered(Activity screen) throws Exception {
		RequestQueue found = null;
		for (Class<?> type = screen.getClass(); found == null && type != null; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				if (field.getType() == RequestQueue.class) {
					field.setAccessible(true);
					found = (RequestQueue) field.get(screen);
				}
			}
		}
		final RequestQueue queue = found;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				final int[] pending = new int[1];
				queue.cancelAll(new RequestQueue.RequestFilter() {
					public boolean apply(Request<?> request) {
						pending[0]++;
						return false;
					}
				});
				return pending[0] == 0;
			}
		});
	}

	protected static String dialogText(Dialog dialog) {
		if (dialog instanceof AlertDialog) {
			CharSequence message = shadowOf((AlertDialog) dialog).getMessage();
			if (message != null && message.length() > 0) {
				return message.toString();
			}
		}
		return lines(dialog.getWindow().getDecorView());
	}

	/**
	 * Taps the screen's camera item and answers SelectPicActivity with a small PNG, as the user
	 * picking a photo.
	 */
	protected void pickPhoto(Activity activity, int cameraItem) throws Exception {
		shadowOf(activity).clickMenuItem(cameraItem);
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		if (!SelectPicActivity.class.getName().equals(request.getComponent().getClassName())) {
			throw new AssertionError("not the photo picker: " + request);
		}
		File photo = folder.newFile();
		Files.write(photo.toPath(), Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
				new Intent().putExtra("photo_path", photo.getPath()));
	}

	/** The list of the popup up now (the pop-up lists of the filters). */
	protected static ListView popupList() {
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(com.zt.R.id.lv_pop);
	}

	/** Taps the button until its pop-up list is up (it opens once its rows have come), and gives the list. */
	protected ListView tapForPopup(final View button) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				if (popup == null || !popup.isShowing()) {
					button.performClick();
				}
				popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				return popup != null && popup.isShowing();
			}
		});
		return popupList();
	}

	/** Taps the button of the latest alert dialog. */
	protected static void press(int which) {
		((AlertDialog) latestDialog()).getButton(which).performClick();
	}

	/** Lets frames and posted work run, so lists lay out and spinners tell their listeners. */
	protected static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	protected static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
