package com.zt.pm2check;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zt.R;
import com.zt.StandInTestCase;
import com.zt.pm2.projectcheck.BigCheckFragment;
import com.zt.pm2.projectcheck.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * What the pm2 check, performance and risk tests share: reading rows, dialogs and the requests
 * the app sent.
 */
public abstract class Pm2CheckTestCase extends StandInTestCase {

	static final String AREA_CHECK = "[{\"id\":\"c1\",\"projectId\":\"p1\",\"projectName\":\"一号楼\",\"orgName\":\"华东公司\","
			+ "\"constructionStage\":\"主体\",\"checkScore\":\"88.5\",\"projectManager\":\"王五\",\"projectDeputyManager\":\"赵六\","
			+ "\"checkDate\":\"2024-05-01\",\"upStandardInfo\":\"达标\"}]";

	/** The project check screen as the PM 2.0 grid opens it. */
	protected MainActivity openMain() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.putExtra("title", "工程检查");
		return open(MainActivity.class, intent);
	}

	protected static <T extends Fragment> T page(MainActivity main, Class<T> type) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** Opens the area check list and picks an item of the row menu; returns the screen it starts. */
	protected <T extends Activity> T fromRowMenu(int item, Class<T> type) throws Exception {
		answer("getAreaCheckList", AREA_CHECK);
		answer("checkPMProjectCheckList", "{\"canDo\":\"true\"}");
		MainActivity main = openMain();
		ListView big = page(main, BigCheckFragment.class).getListView();
		waitForRows(big, 1);
		big.performItemClick(big.getAdapter().getView(0, null, big), 0, 0);
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
		return next(main, type);
	}

	protected void waitForStart(final Activity activity) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
	}

	/** The last request line for method=NAME, or "" when none was sent. */
	protected String sent(String method) throws Exception {
		String found = "";
		for (String line : requests().split("\n")) {
			if (line.contains("\t" + method + "\t")) {
				found = line;
			}
		}
		return found;
	}

	protected void waitForSent(final String method) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return sent(method).length() > 0;
			}
		});
	}

	/** All texts of the row at position, as the list draws it, joined by '|'. */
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
					sb.append(texts(group.getChildAt(i))).append('|');
				}
			}
		}
		return sb.toString();
	}

	protected AlertDialog waitForDialog() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits for an alert (other than a progress dialog) saying text, and returns it. */
	protected AlertDialog waitForAlert(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && shadowOf(d).getMessage() != null
						&& text.equals(shadowOf(d).getMessage().toString());
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps the view until it opens a dialog (its list may still be loading), and returns that dialog. */
	protected AlertDialog tapForDialog(final View view) throws Exception {
		ShadowAlertDialog.reset();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				if (ShadowAlertDialog.getLatestAlertDialog() == null) {
					view.performClick();
				}
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits for a toast and gives its text; it is then forgotten, so the next call waits for a new one. */
	protected String waitForToast() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		String text = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return text;
	}

	protected <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The intent the activity started last, opened as the screen it names. */
	protected <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (!type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("started " + intent.getComponent().getClassName());
		}
		return open(type, intent);
	}

	/**
	 * Taps the opener until its popup window is up (some open only once their rows have come),
	 * and then the row at position, once the popup's list has rows.
	 */
	protected void pickInPopup(final View opener, final int position) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				if (popup == null || !popup.isShowing()) {
					opener.performClick();
				}
				popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				return popup != null && popup.isShowing();
			}
		});
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		final AbsListView list = findList(popup.getContentView());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > position;
			}
		});
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private AbsListView findList(View view) {
		if (view instanceof AbsListView) {
			return (AbsListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				AbsListView found = findList(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps a plain item of the screen's options menu. */
	protected void clickMenu(Activity activity, int id) {
		activity.onOptionsItemSelected(optionsMenu(activity).findItem(id));
	}

	/** A small real picture on disk, as the camera or gallery hands back. */
	protected File picture() throws Exception {
		File file = folder.newFile("pic.png");
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Picks the gallery item of the {拍照, 相册} dialog and hands the picture back. */
	protected void pickFromGallery(Activity activity, File picture) throws Exception {
		shadowOf(waitForDialog()).clickOnItem(1);
		Intent pick = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
	}
}
