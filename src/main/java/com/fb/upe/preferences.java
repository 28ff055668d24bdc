package com.fb.upe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import com.slidingmenu.lib.SlidingMenu;

public class preferences extends Activity {
	
	private SharedPreferences prefs;
	
	SlidingMenu menu;
	
	boolean DEBUG = false;
	
	public boolean firstTimeOpening;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content);
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
		// configura o menu e suas opcoes
		menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow_left);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setFadeDegree(0.35f);
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        menu.setMenu(R.layout.menu);

		firstTimeOpening = prefs.getBoolean("firstTime", true);
		Boolean isEnabled = prefs.getBoolean("app_enabled", true);
		if(firstTimeOpening) {
			menu.toggle();
			SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
			prefsPrivateEditor.putBoolean("firstTime", false);
			prefsPrivateEditor.commit();
		}
		
        if (isEnabled) { 
        	Intent i = new Intent(getBaseContext(), service.class);
		    i.putExtra("visible", false);
		    startService(i);
        }
        
        // verifica premium
        VerifyPurchase();
        
        // ativar servicos
        final CompoundButton switch_enabled = (CompoundButton) findViewById(R.id.hns_enabled);
        switch_enabled.setChecked(isEnabled);
        switch_enabled.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
                prefsPrivateEditor.putBoolean("app_enabled", isChecked);
                prefsPrivateEditor.commit();
                if (isChecked) {
                	Intent i = new Intent(getBaseContext(), service.class);
				    i.putExtra("visible", false);
				    startService(i);
                } else {
	    			stopService(new Intent(getBaseContext(), service.class));
                }
            }
         });
                
		// botoes que substituem o menu
		Button but_apps = (Button)findViewById(R.id.but_apps);
		but_apps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getBaseContext(), apps.class);
				startActivity(i);
			}
		});
		
		Button but_prefs = (Button)findViewById(R.id.but_prefs);
		but_prefs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getBaseContext(), preferences_general.class);
				startActivity(i);
			}
		});
		
		Button but_premium = (Button)findViewById(R.id.but_premium);
		but_premium.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getBaseContext(), premium.class);
				startActivity(i);
			}
		});
		
		Button but_rate = (Button)findViewById(R.id.but_rate);
		but_rate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String appPackageName = "com.fb.upe";
		    	Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
		    	goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		    	startActivity(goToMarket);
			}
		});
		
		Button but_theme = (Button)findViewById(R.id.but_theme);
		but_theme.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getBaseContext(), themes.class);
				startActivity(i);
			}
		});

    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    // VARIAVEIS DO INAPP PURCHASE
	static String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	static final int RC_REQUEST = 10001; // some arbitrary number to associate with the purchase
	static final String SKU_PREMIUM = "premium";
	static com.fb.upe.util.IabHelper mHelper;
    
	// verifica se o usuario tem o premium
	private void VerifyPurchase() {
		// Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new com.fb.upe.util.IabHelper(this, base64EncodedPublicKey);
        
        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(false);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new com.fb.upe.util.IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(com.fb.upe.util.IabResult result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    complain("Problem setting up in-app billing: " + result);
                    return;
				} else {
					// Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
            }
        });
	}
	
	// Listener that's called when we finish querying the items and subscriptions we own
	com.fb.upe.util.IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new com.fb.upe.util.IabHelper.QueryInventoryFinishedListener() {
	    public void onQueryInventoryFinished(com.fb.upe.util.IabResult result, com.fb.upe.util.Inventory inventory) {
	            // Is it a failure?
	            if (result.isFailure()) {
	                complain("Failed to query inventory: " + result);
	                return;
	            }

		          // Do we have the premium upgrade?
		            SharedPreferences.Editor prefsPrivateEditor2 = prefs.edit();
		            // tira o botão premium da opção
		            if (DEBUG) {
		            	prefsPrivateEditor2.putBoolean("mIsPremium", true);
		            } else {
		            	prefsPrivateEditor2.putBoolean("mIsPremium", inventory.hasPurchase(SKU_PREMIUM));
		            }

		            prefsPrivateEditor2.commit();
		            if (mHelper != null) mHelper.dispose(); mHelper = null;
	        }
	    };
	    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Pass on the activity result to the helper for handling
	    if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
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
	
	// handle keys menu options
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	  if ((keyCode == KeyEvent.KEYCODE_BACK)) {
		  if (!menu.isMenuShowing()) {
		    	menu.toggle();
		    	return false;
		    }
	  } else if (keyCode == KeyEvent.KEYCODE_MENU) {
	       menu.toggle();
	  }
	  return super.onKeyDown(keyCode, event);
	 }
}
