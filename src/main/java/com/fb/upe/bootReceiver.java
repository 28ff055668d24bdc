package com.fb.upe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

public class bootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Start the service if it is enabled in the preferences
		Boolean isEnabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("app_enabled", true);
		// The preference defaults to true, as on the screens, so at boot the service starts unless
		// app_enabled was saved as false.
		if (isEnabled) {
			Intent startServiceIntent = new Intent(context, service.class);
			
			startServiceIntent.putExtra("visible", false);
			context.startService(startServiceIntent);
		}
	}
	
}
