package com.fb.upe;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

// Transparent activity, meant for calling custom actions
public class actions extends Activity {

	/**
	 * Dispatches on the "action" extra and then finishes. The extra must be present, since each
	 * branch compares against it directly.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		// Setup dialog
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(icicle);
		// An empty view with color 0, fully transparent in ARGB, keeps the activity invisible
		// while it runs.
		View v = new View(getBaseContext());
		v.setBackgroundColor(0);
		setContentView(v);

		// Get passed intent extras
		String action = getIntent().getStringExtra("action");
		String actionval = getIntent().getStringExtra("action_value");
		String actionActivity = getIntent().getStringExtra("action_value_activity");

		// Launch home intent
		if (action.equals("home")) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			// MATCH_DEFAULT_ONLY limits the match to activities accepting the DEFAULT category;
			// the result names the current home package.
			String currentHomePackage = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.packageName;

			Intent launchIntent = getPackageManager().getLaunchIntentForPackage(currentHomePackage);

			Intent intentToResolve = new Intent(Intent.ACTION_MAIN);
			intentToResolve.addCategory(Intent.CATEGORY_HOME );
			intentToResolve.setPackage(currentHomePackage);
			// Null here sends control to the generic home intent below.
			ResolveInfo ri = getPackageManager().resolveActivity(intentToResolve, 0);

			if (ri != null) {
				try {
					Intent i = new Intent(intentToResolve);
					// Setting the class makes the intent explicit, so no chooser appears.
					i.setClassName(ri.activityInfo.applicationInfo.packageName, ri.activityInfo.name);
					i.setAction(Intent.ACTION_MAIN);
					i.addCategory(Intent.CATEGORY_HOME);
					startActivity(i);
				} catch (Exception ex) {
					try {
						startActivity(launchIntent);
					} catch (Exception e) {
						Toast.makeText(this.getApplicationContext(), getString(R.string.error_launcher), Toast.LENGTH_SHORT).show();
					}
				}
			}
			else {
				startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
			}

			overridePendingTransition(R.anim.slide_right,R.anim.slide_right);
		}

		// Open up an application
		else if (action.equals("package")) {
			// A missing or empty activity name launches the package's default entry point.
			if (actionActivity == null || actionActivity.equals("")) {
				// Null when the package is gone or has no launcher entry; nothing is launched then.
				Intent launchIntent = getPackageManager().getLaunchIntentForPackage(actionval);
				if (launchIntent != null)
					startActivity(launchIntent);
			}
			else {
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.setComponent(new ComponentName(actionval, actionActivity));
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					// The saved app was uninstalled; nothing is launched.
				}
			}

			overridePendingTransition(R.anim.slide_left,R.anim.slide_left);
		}

		// Turn off action: acquire and release a partial wake lock
		else if (action.equals("turn_off")) {
			PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag");
			wl.acquire();
			wl.release();
			
			this.finish();
			return;
		}
		
		// Restarts the service
		else if (action.equals("restartservice")) {
			// Stopping first means the start below creates the service anew instead of only
			// delivering a new start command, unless something else keeps it bound.
			stopService(new Intent(getBaseContext(), service.class));
			Intent i = new Intent(getBaseContext(), service.class);
			i.putExtra("visible", false);
			startService(i);
		}

		// Close transparent dialog
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}	
}
