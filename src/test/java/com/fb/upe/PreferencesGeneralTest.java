/*
 * Drives the general settings screen as a premium user and as an unpaid one. Each control writes
 * its preference, and changes restart the service with visible true while the screen is open.
 * Pausing the screen restarts it with visible false. Unpaid users find the premium-only controls
 * disabled and a button leading to the premium screen.
 */
package com.fb.upe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class PreferencesGeneralTest {

	private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

	/** The service was restarted, the last start with the strips shown or not. */
	private void assertRestarted(boolean visible) {
		assertEquals(service.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		Intent start = null;
		// Drains every started-service intent and keeps only the last. The default is the opposite
		// of visible, so a missing extra fails the check.
		for (Intent next; (next = app.getNextStartedService()) != null;)
			start = next;
		assertEquals(visible, start.getBooleanExtra("visible", !visible));
		// Clearing makes the next check see only starts that happen after this point.
		app.clearStartedServices();
	}

	@Test
	public void eachChangeIsSavedAndRestartsTheService() {
		// Premium is saved before the screen opens so the premium-only controls are enabled.
		Fixtures.prefs().edit().putBoolean("mIsPremium", true).commit();
		ActivityController<preferences_general> controller =
				Robolectric.buildActivity(preferences_general.class).setup();
		preferences_general screen = controller.get();
		Fixtures.idle();
		assertRestarted(true);

		((Spinner) screen.findViewById(R.id.spin_sensi)).setSelection(2);
		((Spinner) screen.findViewById(R.id.spin_density)).setSelection(4);
		Fixtures.idle();
		// Spinner indexes are saved one higher: index 2 gives 3 and index 4 gives 5.
		assertEquals(3, Fixtures.prefs().getInt("sensibility", 0));
		assertEquals(5, Fixtures.prefs().getInt("density", 0));
		assertRestarted(true);

		SeekBar opacity = (SeekBar) screen.findViewById(R.id.seekOpacity);
		opacity.setProgress(100);
		// The save happens in onStopTrackingTouch, which setProgress from code does not call, so
		// the test calls it.
		shadowOf(opacity).getOnSeekBarChangeListener().onStopTrackingTouch(opacity);
		assertEquals(100, Fixtures.prefs().getInt("opacity", 0));

		((CheckBox) screen.findViewById(R.id.checkTopL)).setChecked(false);
		((CheckBox) screen.findViewById(R.id.checkBotL)).setChecked(false);
		((CheckBox) screen.findViewById(R.id.checkBotIcon)).setChecked(false);
		((CheckBox) screen.findViewById(R.id.checkHideIcon)).setChecked(true);
		assertFalse(Fixtures.prefs().getBoolean("topL", true));
		assertFalse(Fixtures.prefs().getBoolean("botL", true));
		assertFalse(Fixtures.prefs().getBoolean("botIcon", true));
		// Checking the hide-icon box is saved as noti_trans true.
		assertTrue(Fixtures.prefs().getBoolean("noti_trans", false));
		assertRestarted(true);

		((CheckBox) screen.findViewById(R.id.checkHideNoti)).setChecked(false);
		// Unchecking the notification box saves nothing until its confirmation dialog is accepted.
		assertFalse(Fixtures.prefs().contains("noti_enabled"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Fixtures.idle();
		assertFalse(Fixtures.prefs().getBoolean("noti_enabled", true));
		assertRestarted(true);

		controller.pause();
		assertRestarted(false);
	}

	@Test
	public void unpaidControlsAreDisabled() {
		preferences_general screen = Robolectric.buildActivity(preferences_general.class).setup().get();

		assertEquals(View.VISIBLE, screen.findViewById(R.id.but_premium).getVisibility());
		// Density, opacity, sensitivity and the bottom icon need premium; the top edge checkbox
		// stays usable.
		for (int id : new int[] { R.id.spin_density, R.id.seekOpacity, R.id.spin_sensi, R.id.checkBotIcon })
			assertFalse(screen.findViewById(id).isEnabled());
		assertTrue(screen.findViewById(R.id.checkTopL).isEnabled());

		screen.findViewById(R.id.but_premium).performClick();
		assertEquals(premium.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
