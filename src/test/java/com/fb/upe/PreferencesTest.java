/*
 * Covers the main settings screen. Its slide-out menu opens by itself only on the first visit and
 * follows the menu and back keys. Its switch saves app_enabled and stops or starts the service.
 * Its buttons open the other screens and the store page. Opening the screen overwrites the saved
 * premium flag with what billing reports.
 */
package com.fb.upe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	private static preferences open() {
		return Robolectric.buildActivity(preferences.class).setup().get();
	}

	private static void press(Activity screen, int keyCode) {
		// Sends a full key press, down then up, through the activity's key dispatch.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	@Test
	public void menuOpensFirstTimeAndFollowsBackAndMenuKeys() {
		preferences screen = open();
		assertTrue(screen.menu.isMenuShowing());
		// The first open saves firstTime as false, which is why the last open in this test finds
		// the menu closed.
		assertFalse(Fixtures.prefs().getBoolean("firstTime", true));
		assertTrue(screen.findViewById(R.id.but_apps).isShown());

		press(screen, KeyEvent.KEYCODE_MENU);
		assertFalse(screen.menu.isMenuShowing());
		press(screen, KeyEvent.KEYCODE_BACK);
		// Back with the menu closed reopens it instead of leaving; only back with the menu open
		// finishes the screen.
		assertTrue(screen.menu.isMenuShowing());
		assertFalse(screen.isFinishing());
		press(screen, KeyEvent.KEYCODE_BACK);
		assertTrue(screen.isFinishing());

		assertFalse(open().menu.isMenuShowing());
	}

	@Test
	public void switchSavesAndStartsOrStopsTheService() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		preferences screen = open();
		Intent started = app.getNextStartedService();
		assertEquals(service.class.getName(), started.getComponent().getClassName());
		// Opening starts the service with visible false; the default of true catches a missing
		// extra.
		assertFalse(started.getBooleanExtra("visible", true));

		CompoundButton enabled = (CompoundButton) screen.findViewById(R.id.hns_enabled);
		assertTrue(enabled.isChecked());
		enabled.setChecked(false);
		assertFalse(Fixtures.prefs().getBoolean("app_enabled", true));
		assertEquals(service.class.getName(), app.getNextStoppedService().getComponent().getClassName());

		enabled.setChecked(true);
		assertTrue(Fixtures.prefs().getBoolean("app_enabled", false));
		assertEquals(service.class.getName(), app.getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void menuButtonsOpenTheirScreens() {
		preferences screen = open();
		int[] buttons = { R.id.but_apps, R.id.but_prefs, R.id.but_premium, R.id.but_theme };
		Class<?>[] screens = { apps.class, preferences_general.class, premium.class, themes.class };
		for (int i = 0; i < buttons.length; i++) {
			screen.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(),
					shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		}
		screen.findViewById(R.id.but_rate).performClick();
		Intent rate = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// The rate button opens the store listing for the app's own package.
		assertEquals("market://details?id=com.fb.upe", rate.getDataString());
	}

	@Test
	public void savesWhatBillingReportsAsBought() {
		Fixtures.prefs().edit().putBoolean("mIsPremium", true).commit();
		open();
		// A saved true flag does not survive opening the screen when billing reports no purchase.
		assertFalse(Fixtures.prefs().getBoolean("mIsPremium", true));
	}
}
