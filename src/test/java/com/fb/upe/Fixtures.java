package com.fb.upe;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.fb.upe.db.DataBaseHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Test input: apps on the device, rows in the apps table, saved preferences. */
final class Fixtures {

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Registers a launchable app, its main activity labelled label, with the package manager. */
	static ComponentName install(String pkg, String label) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		pm.installPackage(info);
		pm.setApplicationIcon(pkg, new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
				Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		pm.addActivityIfNotPresent(main).nonLocalizedLabel = label;
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);
		return main;
	}

	/** Installs the app and saves it in the apps table at position. */
	static ComponentName save(String pkg, String label, int position) {
		ComponentName main = install(pkg, label);
		saveRow(pkg, label, position);
		return main;
	}

	/** Saves the app in the apps table at position, whether or not it is installed. */
	static void saveRow(String pkg, String label, int position) {
		ContentValues row = new ContentValues();
		row.put("title", label);
		row.put("package", pkg);
		row.put("activity", pkg + ".Main");
		row.put("position", position);
		DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
		db.getWritableDatabase().insert("apps", null, row);
		db.close();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
