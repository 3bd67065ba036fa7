package com.zt.pm2x;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zt.StandInTestCase;

import java.util.concurrent.Callable;

/** Reads the screens of the pm2x tests as a user sees them. */
public abstract class Pm2xTestCase extends StandInTestCase {

	/** The text of every visible TextView under the view, one per line. */
	protected static String text(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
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

	/** The rows of a list as its adapter draws them. */
	protected static String rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			sb.append(text(adapter.getView(i, null, list)));
		}
		return sb.toString();
	}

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

	protected void waitForRequest(final String method) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return requests().contains("\t" + method + "\t");
			}
		});
	}
}
