/*
 * Checks that tapping the last tab moves the pager to its page. It also checks that the back key
 * asks for confirmation before leaving. Cancelling keeps the main screen open. Confirming finishes
 * it and also the login screen opened before it.
 */
package com.zt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zt.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends StandInTestCase {

	@Test
	public void tabsSwitchPagesAndBackAsksBeforeLeaving() throws Exception {
		// Built first so that App keeps it as well, which lets the confirmed exit be checked
		// against it.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.mainTabs);
		ViewPager pager = (ViewPager) main.findViewById(R.id.mainPager);
		// The last child of the tab row; with n tabs its index, n - 1, is also the page the pager
		// should show.
		int last = tabs.getChildCount() - 1;
		assertEquals("更多", ((TextView) tabs.getChildAt(last)).getText().toString());
		tabs.getChildAt(last).performClick();
		assertEquals(last, pager.getCurrentItem());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出系统吗？", shadowOf(dialog).getMessage().toString());
		// The negative button cancels; the looper is then run so that any posted work is done
		// before the check.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(!main.isFinishing());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The positive button confirms the exit.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// App.exit ends every screen it kept
		assertTrue(main.isFinishing());
		assertTrue(login.isFinishing());
	}
}
