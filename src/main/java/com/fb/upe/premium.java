package com.fb.upe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.fb.upe.util.IabHelper;
import com.fb.upe.util.IabResult;
import com.fb.upe.util.Purchase;

public class premium extends Activity {

	private SharedPreferences prefs;
	public Context mContext;

	@Override
	public void onCreate(Bundle icicle) {
		overridePendingTransition(R.anim.slide_right, R.anim.slide_right_out);
		
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(icicle);
		setContentView(R.layout.premium);

		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
		mContext = getBaseContext();

		Button buy_pro = (Button) findViewById(R.id.premium_premium);
		buy_pro.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				launchPurchase();
			}
		});
		
		if (prefs.getBoolean("mIsPremium", false)) {
			buy_pro.setVisibility(View.INVISIBLE);
		}
		
		preferences.mHelper = new com.fb.upe.util.IabHelper(this, base64EncodedPublicKey);
        
        // enable debug logging (for a production application, you should set this to false).
        preferences.mHelper.enableDebugLogging(false);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        preferences.mHelper.startSetup(new com.fb.upe.util.IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(com.fb.upe.util.IabResult result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    complain("Problem setting up in-app billing: " + result);
                    return;
				} else {
					// Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
					preferences.mHelper.queryInventoryAsync(mGotInventoryListener);
				}
            }
        });

	}

    static String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	public void launchPurchase() {
		preferences.mHelper.launchPurchaseFlow(this, "premium", RC_REQUEST, mPurchaseFinishedListener);
	}

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure()) {
				return;
			}
			if (purchase.getSku().equals(SKU_PREMIUM)) {
                SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
                prefsPrivateEditor.putBoolean("mIsPremium", true);
                prefsPrivateEditor.commit();
			}
		}
	};
		    
    static final String SKU_PREMIUM = "premium";
    static final int RC_REQUEST = 10001; // some arbitrary number to associate with the purchase
		    
    com.fb.upe.util.IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new com.fb.upe.util.IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(com.fb.upe.util.IabResult result, com.fb.upe.util.Inventory inventory) {
            // Is it a failure?
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
            }
        }
    };


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Pass on the activity result to the helper for handling
	    if (!preferences.mHelper.handleActivityResult(requestCode, resultCode, data)) {
	        // not handled, so handle it ourselves (here's where you'd
	        // perform any handling of activity results not related to in-app
	        // billing...
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	    else {
	        Log.d("preferences.inApp", "onActivityResult handled by IABUtil.");
	    }
	}
	
	void complain(String message) {
		alert("Error: " + message);
	}

	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	    if (preferences.mHelper != null) preferences.mHelper.dispose(); preferences.mHelper = null;
	}
}
