/*
 * Checks the premium screen's purchase button with IabHelper.letTestPay off and on. Only a
 * completed purchase saves mIsPremium. After that, the button is hidden and opening the
 * preferences screen keeps the flag.
 */
package com.fb.upe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fb.upe.util.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

	@After
	public void unpaid() {
		// letTestPay is static, so it is reset after each test to keep the following tests unpaid.
		IabHelper.letTestPay(false);
	}

	private static premium open() {
		return Robolectric.buildActivity(premium.class).setup().get();
	}

	@Test
	public void unpaidPurchaseChangesNothing() {
		open().findViewById(R.id.premium_premium).performClick();
		assertFalse(Fixtures.prefs().contains("mIsPremium"));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void completedPurchaseIsSavedAndHidesTheButton() {
		IabHelper.letTestPay(true);
		open().findViewById(R.id.premium_premium).performClick();
		assertTrue(Fixtures.prefs().getBoolean("mIsPremium", false));

		assertEquals(View.INVISIBLE, open().findViewById(R.id.premium_premium).getVisibility());
		// Opening preferences, which writes back what billing reports, now keeps the flag true.
		Robolectric.buildActivity(preferences.class).setup();
		assertTrue(Fixtures.prefs().getBoolean("mIsPremium", false));
	}
}
