/*
 * Runs the service with two installed apps saved and checks its overlay: a touch strip at the left
 * edge and a pull-out bar of app icons, both system alert windows. Gestures are sent as touch
 * events to the strip, and the bar is drawn onto a bitmap between moves. Loops that sleep and idle
 * the main looper wait in real time for the hold delay, animations and scrolling. Settings are
 * saved to preferences before start, and start reads them.
 */
package com.fb.upe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

	/**
	 * Kept from the latest start so a test can destroy that service.
	 */
	private ServiceController<service> controller;

	@Before
	public void saveTwoApps() {
		Fixtures.save("org.example.maps", "Maps", 0);
		Fixtures.save("org.example.mail", "Mail", 1);
	}

	private service start(boolean visible) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), service.class);
		controller = Robolectric.buildService(service.class, intent.putExtra("visible", visible))
				.create().startCommand(0, 1);
		Fixtures.idle();
		return controller.get();
	}

	private static List<View> windows(service s) {
		List<View> alerts = new ArrayList<View>();
		for (View window : ((ShadowWindowManagerImpl) Shadow.extract(s.wm)).getViews())
			if (((WindowManager.LayoutParams) window.getLayoutParams()).type
					== WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
				alerts.add(window);
		return alerts;
	}

	private static void touch(service s, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Every event of a gesture, including those over the bar, is sent to the strip view.
		s.leftMarginView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Presses the strip, pulls the bar out and, when hold is set, holds past the hold time. */
	private service pullOut(boolean hold) throws InterruptedException {
		service s = start(false);
		touch(s, MotionEvent.ACTION_DOWN, 2, 100);
		// Moves from x 2 to 5 px beyond the bar width, which opens the bar, as barIsOpen confirms
		// in the launch test.
		touch(s, MotionEvent.ACTION_MOVE, s.mBarWidth + 5, 100);
		// The hold needs real time to pass, so the loop sleeps and runs pending looper messages
		// until appWasOpened turns true.
		while (hold && !s.appWasOpened) {
			Thread.sleep(10);
			Fixtures.idle();
		}
		return s;
	}

	/** Moves the finger and lets the bar draw its frame. */
	private static void moveTo(service s, int x, int y) {
		touch(s, MotionEvent.ACTION_MOVE, x, y);
		s.barView.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
	}

	/** Moves the finger, lets the bar draw its frame, and lets go there. */
	private static Intent releaseAt(service s, int x, int y) throws InterruptedException {
		moveTo(s, x, y);
		touch(s, MotionEvent.ACTION_UP, x, y);
		// Waits out the release animation so that any launch it ends in has already happened.
		while (s.isAnimating) {
			Thread.sleep(5);
			Fixtures.idle();
		}
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void startAddsTheStripAndTheBarWithTheSavedApps() {
		service s = start(true);

		List<View> windows = windows(s);
		assertEquals(2, windows.size());
		assertTrue(windows.contains(s.leftMarginView) && windows.contains(s.barView));
		View strip = s.leftMarginView.findViewById(R.id.imgTopLeft);
		// At the default sensitivity the strip is 10 px wide; the strip test gives 7 and 15 for
		// sensitivity 1 and 3.
		assertEquals(10, strip.getLayoutParams().width);
		assertEquals(s.display.getHeight(), strip.getLayoutParams().height);
		assertEquals(Color.RED, ((ColorDrawable) strip.getBackground()).getColor());
		assertEquals(0, s.barView.getLayoutParams().width);
		// Saved apps come in position order with Home added last, one icon for each label.
		assertEquals(List.of("Maps", "Mail", "Home"), s.app_string);
		assertEquals(3, s.app_icons.size());
		assertEquals(R.drawable.notification_icon, shadowOf(s).getLastForegroundNotification().icon);
	}

	@Test
	public void savedAppThatWasUninstalledKeepsItsPlaceAndTheHomeIcon() {
		// News is saved but not installed, yet it keeps its place and still counts toward the
		// icons.
		Fixtures.saveRow("org.example.news", "News", 2);
		service s = start(false);
		assertEquals(List.of("Maps", "Mail", "News", "Home"), s.app_string);
		assertEquals(4, s.app_icons.size());
	}

	@Test
	public void notificationFollowsItsSettings() {
		Fixtures.prefs().edit().putBoolean("noti_trans", true).commit();
		assertEquals(R.drawable.trans_icon, shadowOf(start(false)).getLastForegroundNotification().icon);

		Fixtures.prefs().edit().putBoolean("noti_enabled", false).commit();
		assertNull(shadowOf(start(false)).getLastForegroundNotification());
	}

	@Test
	public void barWidthFollowsTheSize() {
		service s = start(false);
		int[] widths = new int[5];
		for (int size = 1; size <= 5; size++) {
			s.density = size;
			s.loadSizes();
			widths[size - 1] = s.mBarWidth;
		}
		// Each density step widens the bar by 10 from 55 at size 1, so size 3 gives 55 + 2 * 10 =
		// 75.
		assertArrayEquals(new int[] { 55, 65, 75, 85, 95 }, widths);
	}

	@Test
	public void stripFollowsTheEdgeAndSensitivitySettings() {
		Fixtures.prefs().edit().putBoolean("topL", false).putInt("sensibility", 1).commit();
		service s = start(false);
		int half = s.display.getHeight() / 2;
		View strip = s.leftMarginView.findViewById(R.id.imgTopLeft);
		assertEquals(7, strip.getLayoutParams().width);
		assertEquals(half, strip.getLayoutParams().height);
		// With the top edge off, the strip covers the lower half starting at y half; with the
		// bottom edge off, it starts at 0.
		assertEquals(half, ((WindowManager.LayoutParams) s.leftMarginView.getLayoutParams()).y);
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) strip.getBackground()).getColor());

		Fixtures.prefs().edit().putBoolean("topL", true).putBoolean("botL", false)
				.putInt("sensibility", 3).commit();
		s = start(false);
		strip = s.leftMarginView.findViewById(R.id.imgTopLeft);
		assertEquals(15, strip.getLayoutParams().width);
		assertEquals(half, strip.getLayoutParams().height);
		assertEquals(0, ((WindowManager.LayoutParams) s.leftMarginView.getLayoutParams()).y);
	}

	@Test
	public void textColourThatDoesNotParseFallsBackToWhite() {
		Fixtures.prefs().edit().putString("text_color", "ff8800").commit();
		service s = start(false);
		// ff8800 splits into 255, 136 and 0; a value that does not parse falls back to 255 for
		// each channel.
		assertArrayEquals(new int[] { 255, 136, 0 }, new int[] { s.r, s.g, s.b });

		Fixtures.prefs().edit().putString("text_color", "orange").commit();
		s.loadTheme();
		assertArrayEquals(new int[] { 255, 255, 255 }, new int[] { s.r, s.g, s.b });
	}

	@Test
	public void lettingGoOverAnAppLaunchesIt() throws InterruptedException {
		service s = pullOut(true);
		assertTrue(s.barIsOpen);

		// After the hold, x 40 and y 100 lie over the second saved app, Mail.
		Intent launch = releaseAt(s, 40, 100);

		assertEquals(actions.class.getName(), launch.getComponent().getClassName());
		assertEquals("package", launch.getStringExtra("action"));
		assertEquals("org.example.mail", launch.getStringExtra("action_value"));
		// The launch carries the three extras that ActionsTest feeds the actions activity.
		assertEquals("org.example.mail.Main", launch.getStringExtra("action_value_activity"));
	}

	@Test
	public void lettingGoBelowTheLastIconLaunchesNothing() throws InterruptedException {
		service s = pullOut(true);
		moveTo(s, 40, 100);
		// Passing over an icon and then letting go at y 300, below the last icon, launches
		// nothing.
		assertNull(releaseAt(s, 40, 300));
	}

	@Test
	public void releaseBeforeTheHoldTimeLaunchesNothing() throws InterruptedException {
		assertNull(releaseAt(pullOut(false), 40, 100));
	}

	@Test
	public void leftThirdCancelsAndRightEdgeGoesHome() throws InterruptedException {
		// Letting go at x 10 launches nothing, while x 310 sends the home action instead of an
		// app.
		assertNull(releaseAt(pullOut(true), 10, 100));

		Intent home = releaseAt(pullOut(true), 310, 100);
		assertEquals("home", home.getStringExtra("action"));
	}

	/** Lets the bar scroll until it stops, then lets the scroll's last messages arrive. */
	private static void scroll(service s) throws InterruptedException {
		while (s.isScrolling) {
			Thread.sleep(5);
			Fixtures.idle();
		}
		Thread.sleep(20);
		Fixtures.idle();
	}

	@Test
	public void bandsAtTheBottomAndTopScrollTheBar() throws InterruptedException {
		service s = pullOut(true);
		touch(s, MotionEvent.ACTION_MOVE, 40, s.display.getHeight() - 10);
		scroll(s);
		// Holding 10 px above the bottom scrolls the bar beyond -scrollableValue; holding 10 px
		// from the top brings it back to 0.
		assertTrue(s.mBar.getY() < -s.scrollableValue);

		touch(s, MotionEvent.ACTION_MOVE, 40, 10);
		scroll(s);
		assertEquals(0, s.mBar.getY());
		// Ends the gesture and waits for its animation; the returned launch is not checked.
		releaseAt(s, 40, 10);
	}

	@Test
	public void configurationChangeRebuildsAndStopRemovesTheWindows() {
		service s = start(false);
		View oldStrip = s.leftMarginView;
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
		Fixtures.idle();

		List<View> windows = windows(s);
		assertEquals(2, windows.size());
		// The configuration change swaps in a new strip view and still leaves exactly two windows.
		assertFalse(windows.contains(oldStrip));
		assertTrue(windows.contains(s.leftMarginView) && windows.contains(s.barView));

		controller.destroy();
		// Destroying the service removes both windows.
		assertEquals(0, windows(s).size());
	}
}
