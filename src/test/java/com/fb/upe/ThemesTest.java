/*
 * Robolectric test of the themes activity that checks the effects of choosing a gallery entry and
 * pressing apply. It builds the activity through its lifecycle and checks that the gallery offers
 * four entries. It selects the second entry and clicks apply, then checks the values written to
 * the preferences from Fixtures.prefs(), the toast text, the started service and that the activity
 * is finishing.
 */
package com.fb.upe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.Gallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThemesTest {

	@Test
	public void applySavesTheChosenThemeAndRestartsTheService() {
		themes screen = Robolectric.buildActivity(themes.class).setup().get();
		Gallery gallery = (Gallery) screen.findViewById(R.id.gallery1);
		assertEquals(4, gallery.getAdapter().getCount());

		// Index 1 is the second of the four entries, and the values asserted below belong to it.
		gallery.setSelection(1);
		screen.findViewById(R.id.apply_but).performClick();

		SharedPreferences prefs = Fixtures.prefs();
		// The null and 0 defaults make a missing key fail these checks.
		assertEquals("Light", prefs.getString("title", null));
		assertEquals(R.drawable.theme2, prefs.getInt("preview_image", 0));
		assertEquals(R.drawable.menu_bg, prefs.getInt("bar_bg", 0));
		assertEquals(R.drawable.app_popup_light, prefs.getInt("app_popup", 0));
		assertEquals(R.drawable.ubuntu_icon, prefs.getInt("home_icon", 0));
		assertEquals(R.drawable.cancel_icon, prefs.getInt("cancel_icon", 0));
		assertEquals("393939", prefs.getString("text_color", null));
		assertEquals("Theme applied", ShadowToast.getTextOfLatestToast());
		// getNextStartedService takes the next service intent the shadow application recorded, so
		// only a started service class passes.
		assertEquals(service.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedService().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}
}
