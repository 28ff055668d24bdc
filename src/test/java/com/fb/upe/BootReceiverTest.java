/*
 * Broadcasts boot completed and checks that the app starts the service with visible false, and
 * that it starts nothing once app_enabled is saved as false.
 */
package com.fb.upe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

	private static Intent boot() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Fixtures.idle();
		// Returns the next started service intent, or null when the boot started none.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}

	@Test
	public void bootStartsTheServiceUnlessItWasTurnedOff() {
		Intent started = boot();
		assertEquals(service.class.getName(), started.getComponent().getClassName());
		assertFalse(started.getBooleanExtra("visible", true));

		Fixtures.prefs().edit().putBoolean("app_enabled", false).commit();
		assertNull(boot());
	}
}
