/*
 * Drives the actions activity with the three extras it reads and checks what it starts: a
 * package's named activity or its launcher entry, the home screen, a stop and start of the
 * service, and a screen-off step that uses a wake lock. Each run builds the activity through
 * create, start and resume, so the action has already happened when run returns.
 */
package com.fb.upe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class ActionsTest {

	private static actions run(String action, String value, String activity) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), actions.class)
				.putExtra("action", action).putExtra("action_value", value)
				.putExtra("action_value_activity", activity);
		return Robolectric.buildActivity(actions.class, intent).setup().get();
	}

	private static Intent started(Activity screen) {
		// Returns the next intent the activity started, or null when it started none; each call
		// consumes one.
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void packageLaunchesTheNamedActivityOrTheDefaultEntry() {
		ComponentName main = Fixtures.install("org.example.maps", "Maps");

		actions screen = run("package", "org.example.maps", "org.example.maps.Route");
		assertEquals(new ComponentName("org.example.maps", "org.example.maps.Route"),
				started(screen).getComponent());
		assertTrue(screen.isFinishing());

		// A null activity extra and an empty one both fall back to the launcher activity that
		// Fixtures.install registered.
		assertEquals(main, started(run("package", "org.example.maps", null)).getComponent());
		assertEquals(main, started(run("package", "org.example.maps", "")).getComponent());
	}

	@Test
	public void packageThatIsNotInstalledLaunchesNothing() {
		// Makes starting an intent that no registered activity resolves fail. The uninstalled
		// package then shows that actions copes with the failure, starts nothing and still
		// finishes.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		actions screen = run("package", "org.example.gone", null);
		assertNull(started(screen));
		assertTrue(screen.isFinishing());
		assertNull(started(run("package", "org.example.gone", "org.example.gone.Main")));
	}

	@Test
	public void homeLaunchesTheCurrentHomeScreen() {
		ComponentName home = new ComponentName("org.example.launcher", "org.example.launcher.Home");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_HOME);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(home);
		// Registers one activity answering MAIN with the HOME and DEFAULT categories, so it is the
		// only home screen the package manager can report.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(home, filter);

		Intent launched = started(run("home", null, null));

		assertEquals(home, launched.getComponent());
		assertTrue(launched.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void restartServiceStopsAndStartsIt() {
		run("restartservice", null, null);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		assertEquals(service.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		// With a default of true, this fails if the restart leaves out the visible extra, so it
		// proves the service is started with visible false.
		assertFalse(app.getNextStartedService().getBooleanExtra("visible", true));
	}

	@Test
	public void turnOffTakesAndReleasesAWakeLock() {
		assertTrue(run("turn_off", null, null).isFinishing());
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		// Held exactly once and no longer held means the action took one wake lock and released it
		// before finishing.
		assertEquals(1, shadowOf(lock).getTimesHeld());
		assertFalse(lock.isHeld());
	}
}
