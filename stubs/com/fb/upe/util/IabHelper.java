/*
 * Stand-in for the in-app billing helper, which talks to the app store's billing service; that
 * service can't be had here. Setup succeeds, the inventory holds only what was bought through it,
 * and a purchase flow ends unpaid unless a test's own call to letTestPay(true) came first.
 */
package com.fb.upe.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	private static boolean sTestPays = false;
	private static final Set<String> sOwnedSkus = new HashSet<String>();

	/** For tests only: lets the purchase flows that follow complete as paid. */
	public static void letTestPay(boolean pays) {
		sTestPays = pays;
		if (!pays) sOwnedSkus.clear();
	}

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(IabResult.OK, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(IabResult.OK, "Inventory refresh successful."),
				new Inventory(sOwnedSkus));
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener) {
		if (!sTestPays) {
			listener.onIabPurchaseFinished(new IabResult(IabResult.UNPAID, "Purchase not paid."), null);
			return;
		}
		sOwnedSkus.add(sku);
		listener.onIabPurchaseFinished(new IabResult(IabResult.OK, "Purchase successful."), new Purchase(sku));
	}

	/** Starts no activity, so it never has a result to handle. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}
