package com.zt.info;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.zt.StandInTestCase;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Opens the information screens by the intent their callers build and reads them as a user
 * would: the texts of a view tree, the rows of a list, the next screen started.
 */
public abstract class InfoTestCase extends StandInTestCase {

	/** A one-pixel PNG, as Base64. */
	protected static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC";

	/** Opens the screen with the given extras, name and value in turn. */
	protected <T extends Activity> T open(Class<T> cls, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return open(cls, intent);
	}

	protected <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Runs what the main looper has queued, such as a dialog button's click. */
	protected static void idle() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Every text shown under the view, joined by "|". */
	protected static String texts(View view) {
		return texts(view, '|');
	}

	/** The list's own adapter, without the footer a paged list adds. */
	private static Adapter adapter(AdapterView<?> list) {
		Adapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** The row the list shows at the position, built by its adapter. */
	protected static View row(AdapterView<?> list, int position) {
		return adapter(list).getView(position, null, list);
	}

	/** The texts of every row of the list. */
	protected static String rowTexts(AdapterView<?> list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter(list).getCount(); i++) {
			sb.append(texts(row(list, i))).append('\n');
		}
		return sb.toString();
	}

	/** Taps the row at the position. */
	protected static void tap(AdapterView<?> list, int position) {
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
	}

	/** Waits until the list's rows show the text. */
	protected void waitForRows(final AdapterView<?> list, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return adapter(list) != null && rowTexts(list).contains(text);
			}
		});
	}

	/** Waits until the view shows the text. */
	protected void waitForText(final View view, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(view).contains(text);
			}
		});
	}

	/** Waits until the screen has started another and returns its intent. */
	protected Intent waitForNext(final Activity activity) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The last request the app sent for the method, as the stand-in logged it. */
	protected String sent(String method) throws IOException {
		String found = null;
		for (String line : requests().split("\n")) {
			if (line.contains("\t" + method + "\t") || line.endsWith("\t" + method)) {
				found = line + "\t";
			}
		}
		return found;
	}

	/** Waits until the app has sent a request for the method and returns it. */
	protected String waitForSent(final String method) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return sent(method) != null;
			}
		});
		return sent(method);
	}
}
