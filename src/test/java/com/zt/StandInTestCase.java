package com.zt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zt.data.CommonFunction;
import com.zt.data.LoginData;
import com.zt.stub.StandInServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs a test against the server stand-in, started on loopback with a data folder the test
 * writes; the app is logged in to it as user u1 with session S1.
 */
public abstract class StandInTestCase {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected File data;
	protected StandInServer server;

	@Before
	public void startStandIn() throws IOException {
		data = folder.newFolder("data");
		server = StandInServer.start(0, data);
		LoginData.setServerName(server.getAddress());
		LoginData.setBaseUrl(server.getAddress());
		LoginData.setUserId("u1");
		LoginData.setPassword("p1");
		LoginData.setUserName("测试用户");
		LoginData.setLoginSessionId("S1");
		LoginData.setDisplayWidth(480);
		LoginData.setDisplayHeight(800);
		App.getInstance().setBaseUrl(server.getAddress());
	}

	@After
	public void stopStandIn() throws InterruptedException {
		server.stop();
		// CommonFunction shows its messages from threads of its own, each looping for its
		// dialog: they end with the test, so that none outlives the app it shows in.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			Thread thread = looper.getThread();
			if (looper != Looper.getMainLooper() && thread.isAlive()
					&& Arrays.toString(thread.getStackTrace()).contains(CommonFunction.class.getName())) {
				looper.quit();
				thread.join(1000);
			}
		}
	}

	/** Opens the login screen, types the user, password and server address and taps login. */
	protected LoginActivity login(String userId, String password, String server) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.editTextUserId)).setText(userId);
		((EditText) activity.findViewById(R.id.editTextPassword)).setText(password);
		((EditText) activity.findViewById(R.id.editTextServer)).setText(server);
		activity.findViewById(R.id.buttonLogin).performClick();
		return activity;
	}

	/** What the stand-in answers to method=NAME. */
	protected void answer(String method, String json) throws IOException {
		put(method + ".json", json);
	}

	/** A file the stand-in serves at /PATH. */
	protected void put(String path, String content) throws IOException {
		File file = new File(data, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	/** The requests the app sent, one line each: path, method, fields, tab-separated. */
	protected String requests() throws IOException {
		File log = new File(data, "requests.log");
		return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
	}

	/**
	 * Lets the main looper run, and its clock go on (Volley's image loader delivers late), until
	 * the condition holds, for at most ten seconds.
	 */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting");
	}

	/** Waits until the screen's loading spinner is gone: the answer it waits for has been applied. */
	protected void waitLoaded(final Activity screen) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Dialog dialog : ShadowDialog.getShownDialogs()) {
					Context context = dialog.getContext();
					while (context != screen && context instanceof ContextWrapper) {
						context = ((ContextWrapper) context).getBaseContext();
					}
					if (dialog instanceof HkDialogLoading && context == screen && dialog.isShowing()) {
						return false;
					}
				}
				return true;
			}
		});
	}

	/** The text of every visible TextView under the view, each followed by the separator. */
	protected static String texts(View view, char separator) {
		StringBuilder sb = new StringBuilder();
		collect(view, separator, sb);
		return sb.toString();
	}

	private static void collect(View view, char separator, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			sb.append(((TextView) view).getText()).append(separator);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), separator, sb);
			}
		}
	}

	/** The text of every visible TextView under the view, one line each. */
	protected static String lines(View view) {
		return texts(view, '\n');
	}

	protected static String lines(Activity activity) {
		return lines(activity.getWindow().getDecorView());
	}

	/** The text of every row the list's adapter gives, laid out or not, one line a TextView. */
	protected static String rows(AdapterView<?> list) {
		Adapter adapter = list.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			sb.append(lines(adapter.getView(i, null, list)));
		}
		return sb.toString();
	}

	/**
	 * The text of every visible view of the screen that shows some, one line each, with the rows
	 * of its lists as their adapters build them (laid out or not) in place of the laid-out ones.
	 */
	protected static String shown(Activity activity) {
		return shown(activity.getWindow().getDecorView());
	}

	protected static String shown(View view) {
		StringBuilder sb = new StringBuilder();
		collectWithRows(view, sb);
		return sb.toString();
	}

	private static void collectWithRows(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			Adapter adapter = list.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				collectWithRows(adapter.getView(i, null, list), sb);
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectWithRows(group.getChildAt(i), sb);
			}
		}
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

	/** The first visible view under root whose text is exactly this, or null. */
	protected static TextView text(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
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

	protected static TextView text(Activity activity, String text) {
		return text(activity.getWindow().getDecorView(), text);
	}

	/** Waits until the list holds at least the given number of rows (headers and footers too). */
	protected void waitForRows(final AdapterView<?> list, final int rows) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() >= rows;
			}
		});
	}

	/** Taps the list or grid row at position, handing the listener the row as its adapter builds it. */
	protected static void tapRow(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Lets the list lay out, and taps its laid-out row at position, as the user does. */
	protected static void clickRow(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		shadowOf(list).performItemClick(position);
	}

	/** The screen's options menu, made as the system makes it (action views are inflated). */
	protected static Menu optionsMenu(Activity activity) {
		Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	/** Taps the save text that a save_menu1 action view holds. */
	protected static void tapSave(Activity activity) {
		optionsMenu(activity).findItem(R.id.menu_save).getActionView().findViewById(R.id.action_save).performClick();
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
}
