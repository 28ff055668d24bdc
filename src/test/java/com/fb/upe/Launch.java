/*
 * Starts the app's launcher activity under Robolectric and prints the texts of its visible views.
 * If that start launched a service, it then runs the service and prints the system alert windows
 * the service added, with their position and size. It asserts nothing; the printed output is the
 * result.
 */
package com.fb.upe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The app's start under Robolectric as host: `mvn -q test -Dtest=Launch`. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// setPackage limits the lookup to the app's own launcher entry.
		ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
		main.setClassName(app, launcher.activityInfo.name);
		Activity activity = Robolectric.buildActivity(
				Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
		System.out.println("Screen " + activity.getClass().getSimpleName() + ":");
		printTexts(activity.getWindow().getDecorView());

		Intent started = shadowOf(app).getNextStartedService();
		if (started == null)
			return;
		Service service = Robolectric.buildService(
				Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started)
				.create().startCommand(0, 1).get();
		System.out.println("Service " + service.getClass().getSimpleName() + " windows:");
		WindowManager wm = (WindowManager) service.getSystemService(Service.WINDOW_SERVICE);
		// Reads the added windows through Robolectric's window manager shadow, because the
		// platform gives no list of them.
		for (View window : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
			if (lp.type == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
				System.out.println("  " + window.getClass().getSimpleName() + " at " + lp.x + "," + lp.y
						+ " size " + window.getWidth() + "x" + window.getHeight());
		}
	}

	private static void printTexts(View view) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
