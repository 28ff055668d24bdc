/*
 * A settings screen that stores each control's value under a key in the default SharedPreferences
 * and, after most changes, stops and restarts the background service. While the screen is in
 * front, refreshList starts the service with "visible" true. onPause starts it again with
 * "visible" false. Both of these act only while "app_enabled" is true. When "mIsPremium" is false,
 * the sensitivity, density, opacity and bottom-icon controls are disabled and a button to the
 * premium screen is shown. The two notification checkboxes write their own keys and restart the
 * service through setNotification and setNotificationTrans, which do not check "app_enabled".
 */
package com.fb.upe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.util.ArrayList;

public class preferences_general extends Activity {
	private SharedPreferences prefs;
	public Context mContext;
	CheckBox switch_noti_enabled;


	@Override
	public void onCreate(Bundle icicle) {
		overridePendingTransition(R.anim.slide_right, R.anim.slide_right_out);
		
		// The window feature has to be requested before setContentView below; Android rejects it
		// once content has been added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(icicle);
		setContentView(R.layout.preferences);

		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		mContext = getBaseContext();

		// Missing keys fall back to notifications on and the transparent-icon option off.
		Boolean isNotiEnabled = prefs.getBoolean("noti_enabled", true);
		Boolean isNotiTrans = prefs.getBoolean("noti_trans", false);
		
		// The order of this list sets the stored number: weak, medium and strong are saved as 1, 2
		// and 3.
		ArrayList<String> array_sensibility = new ArrayList<String>(); 
		array_sensibility.add(getString(R.string.weak));
		array_sensibility.add(getString(R.string.medium));
		array_sensibility.add(getString(R.string.strong));
		 
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,
		android.R.layout.simple_spinner_dropdown_item, array_sensibility);
		
		final Spinner spin_sensi = (Spinner) findViewById(R.id.spin_sensi);
		spin_sensi.setAdapter(spinnerArrayAdapter);
		
		// listeners dos spinners
		spin_sensi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view, 
		            int position, long id) {
                SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
                // Positions start at 0 but the stored value starts at 1, so picking "strong" at
                // position 2 stores 3.
                prefsPrivateEditor.putInt("sensibility", position + 1);
                prefsPrivateEditor.commit();
                refreshList();
		    }                   

		    @Override
		    public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected, the value falls back to 1, the weakest level.
                SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
                prefsPrivateEditor.putInt("sensibility", 1);
                prefsPrivateEditor.commit();
                refreshList();
		    }
		});
		
		// With no stored value the default 2 selects position 1, "medium". The listener is already
		// attached, so the initial selection can write the value back and call refreshList. Stored
		// values must stay within 1..3 to match a list position.
		spin_sensi.setSelection(prefs.getInt("sensibility", 2) - 1);
		
		// Five density sizes, stored as 1 to 5 in this order.
		ArrayList<String> array_density = new ArrayList<String>(); 
		array_density.add(getString(R.string.small_extra));
		array_density.add(getString(R.string.small));
		array_density.add(getString(R.string.normal));
		array_density.add(getString(R.string.large));
		array_density.add(getString(R.string.large_extra));
		 
		ArrayAdapter<String> spinnerArrayDensityAdapter = new ArrayAdapter<String>(this,
		android.R.layout.simple_spinner_dropdown_item, array_density);
		
		final Spinner spin_density = (Spinner) findViewById(R.id.spin_density);
		spin_density.setAdapter(spinnerArrayDensityAdapter);
		
		spin_density.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view, 
		            int position, long id) {
                SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
                prefsPrivateEditor.putInt("density", position + 1);
                prefsPrivateEditor.commit();
                refreshList();
		    }                   

		    @Override
		    public void onNothingSelected(AdapterView<?> parent) {
                SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
                prefsPrivateEditor.putInt("density", 1);
                prefsPrivateEditor.commit();
                refreshList();
		    }
		});
		
		// The default 3 selects position 2, the "normal" size, using the same 1-based mapping as
		// sensitivity.
		spin_density.setSelection(prefs.getInt("density", 3) - 1);
		
		SeekBar seekOpacity = (SeekBar)findViewById(R.id.seekOpacity);
		// The field keeps the slider value between drag events, and the default 230 matches its
		// initializer.
		curOpacity = prefs.getInt("opacity", 230);
		seekOpacity.setProgress(curOpacity);
		seekOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only the field changes here, so a drag writes to preferences once, when the
				// touch ends, not on every step.
				curOpacity = progress;
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
                SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
                prefsPrivateEditor.putInt("opacity", curOpacity);
                prefsPrivateEditor.commit();
                refreshList();
			}
		});
		
		final CheckBox checkTopL = (CheckBox)findViewById(R.id.checkTopL);
		final CheckBox checkBotL = (CheckBox)findViewById(R.id.checkBotL);
		final CheckBox checkBotIcon = (CheckBox)findViewById(R.id.checkBotIcon);
		
		// All three layout options default to checked when no value has been stored.
		checkTopL.setChecked(prefs.getBoolean("topL", true));
		checkBotL.setChecked(prefs.getBoolean("botL", true));
		checkBotIcon.setChecked(prefs.getBoolean("botIcon", true));
		
		checkTopL.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
                prefsPrivateEditor.putBoolean("topL", isChecked);
                prefsPrivateEditor.commit();
                refreshList();
            }
         });

		checkBotL.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
                prefsPrivateEditor.putBoolean("botL", isChecked);
                prefsPrivateEditor.commit();
                refreshList();
            }
         });
		
		checkBotIcon.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
                prefsPrivateEditor.putBoolean("botIcon", isChecked);
                prefsPrivateEditor.commit();
                refreshList();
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
		
		// Only a stored true hides the button, and INVISIBLE keeps its space in the layout.
		// Without premium, four controls are disabled, but top-left, bottom-left and the
		// notification checkboxes stay usable.
		if (prefs.getBoolean("mIsPremium", false)) {
			but_premium.setVisibility(View.INVISIBLE);
		} else {
			but_premium.setVisibility(View.VISIBLE);
			
			spin_density.setEnabled(false);
			seekOpacity.setEnabled(false);
			spin_sensi.setEnabled(false);
			checkBotIcon.setEnabled(false);
		}
		
		// Kept in a field because the dialog callbacks in showNotiAlert have to re-check this box.
		switch_noti_enabled = (CheckBox) findViewById(R.id.checkHideNoti);
		switch_noti_enabled.setChecked(isNotiEnabled);
		switch_noti_enabled.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking applies at once; unchecking first asks for confirmation.
                if (isChecked) {
                	setNotification(true);
                } else {
                	showNotiAlert();
                }
            }
         });
		
		CheckBox switch_noti_trans = (CheckBox) findViewById(R.id.checkHideIcon);
		switch_noti_trans.setChecked(isNotiTrans);
		switch_noti_trans.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setNotificationTrans(isChecked);
            }
         });
	}
		
    /**
     * Only the positive button stores false. Cancel or dismissal re-checks the box, which fires
     * its listener with true and so calls setNotification(true), restarting the service again.
     */
    public void showNotiAlert() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(getString(R.string.disable_notification))
    	       .setPositiveButton(R.string.disable, new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	        	   setNotification(false);
    	           }
    	       })
    	       .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	        	   switch_noti_enabled.setChecked(true);
    	           }
    	       })
    	       .setOnCancelListener(new DialogInterface.OnCancelListener() {
    	           public void onCancel(DialogInterface dialog) {
    	        	   switch_noti_enabled.setChecked(true);
    	           }
    	       });
    	// Create the AlertDialog object and show it
    	builder.create();
    	builder.show();
    }
    
	/**
	 * Stores the flag, then stops the service and starts it visible, so the change shows while
	 * this screen is open.
	 */
	public void setNotification(boolean state) {
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putBoolean("noti_enabled", state);
        prefsPrivateEditor.commit();
		stopService(new Intent(getBaseContext(), service.class));
    	Intent i = new Intent(getBaseContext(), service.class);
	    i.putExtra("visible", true);
	    startService(i);
	}
	
	/**
	 * Same restart sequence as setNotification, for the "noti_trans" key.
	 */
	public void setNotificationTrans(boolean state) {
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putBoolean("noti_trans", state);
        prefsPrivateEditor.commit();
		stopService(new Intent(getBaseContext(), service.class));
    	Intent i = new Intent(getBaseContext(), service.class);
	    i.putExtra("visible", true);
	    startService(i);
	}
	
	@Override
	protected void onStart() {
        super.onStart();
        // Each time the screen comes to the front, the service is restarted in its visible form.
        refreshList();
	}
	
	/**
	 * The initial value only matters until onCreate reads "opacity" into it.
	 */
	int curOpacity = 230;
	
	/**
	 * Builds an intent with "visible" true. If "app_enabled" is false (default true), nothing is
	 * started, so a disabled service stays off.
	 */
	private void refreshList() {
		// sincroniza com service
		// inicia service visivel
    	Intent i = new Intent(getBaseContext(), service.class);
	    i.putExtra("visible", true);
                
	    // somente se continua habilitado o GHS
        if (prefs.getBoolean("app_enabled", true)) { 
			// The running service is stopped before being started with this intent's extras,
			// including "topLeft".
			mContext.stopService(new Intent(mContext, service.class));

		    i.putExtra("visible", true);
		    i.putExtra("topLeft", true);
		    mContext.startService(i);
	    }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
    	// Leaving the screen restarts the service with "visible" false, undoing the visible start
    	// from refreshList. This also happens only while "app_enabled" is true.
    	Intent i = new Intent(getBaseContext(), service.class);
		i.putExtra("visible", false);
        // somente se continua habilitado o GHS
        if (prefs.getBoolean("app_enabled", true)) { 
        	stopService(new Intent(getBaseContext(), service.class));
            startService(i);
        }
    }
	
    // plays the exit animation
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        overridePendingTransition(R.anim.slide_left, R.anim.slide_left_out);
        finish();
    }
}
