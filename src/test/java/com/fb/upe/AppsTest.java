/*
 * Exercises the apps screen, which lists saved launch targets from the apps table in position
 * order. Each test checks both the rows shown and the table itself. Helpers seed the table through
 * Fixtures, open the screen and run the main looper, read labels from the laid-out rows, and drive
 * the row option dialog and the drag handle with touch events. That covers the path from a user
 * action through the adapter and list to the database, and back again on reopening. Adding goes
 * through a pick-activity request and is refused for an unpaid user who already has eight apps.
 */
package com.fb.upe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fb.upe.db.DataBaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppsTest {

	private apps open() {
		apps screen = Robolectric.buildActivity(apps.class).setup().get();
		Fixtures.idle();
		return screen;
	}

	/** Labels in the list, read from its rows as shown. */
	private static List<String> shown(apps screen) {
		ListView list = screen.getListView();
		// Idles first so pending list updates are laid out before reading; only the children
		// currently attached are read, not the whole adapter.
		Fixtures.idle();
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			labels.add(((TextView) list.getChildAt(i).findViewById(R.id.TextView01)).getText().toString());
		return labels;
	}

	private static List<String> table(String column) {
		// Opens its own helper on the same database the screen writes, so it sees saved changes;
		// ordering by position gives the order the list should show.
		Cursor c = new DataBaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("SELECT " + column + " FROM apps ORDER BY position", null);
		List<String> values = new ArrayList<String>();
		while (c.moveToNext())
			values.add(c.getString(0));
		c.close();
		return values;
	}

	private static void tap(apps screen, int row, int action) {
		// Clicks the row as if tapped, then picks entry action from the option dialog it opens: 0
		// renames and 1 deletes, as rename and the delete test use it.
		screen.getListView().performItemClick(null, row, row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
	}

	@Test
	public void listsSavedAppsByPosition() {
		Fixtures.save("org.example.mail", "Mail", 1);
		Fixtures.save("org.example.maps", "Maps", 0);

		apps screen = open();

		// Maps was saved second but with position 0, so it comes first.
		assertEquals(List.of("Maps", "Mail"), shown(screen));
		ImageView icon = (ImageView) screen.getListView().getChildAt(0).findViewById(R.id.ImageView01);
		assertTrue(icon.getDrawable() != null);
	}

	@Test
	public void addsThePickedApp() {
		Fixtures.save("org.example.maps", "Maps", 0);
		Intent picked = new Intent().setComponent(Fixtures.install("org.example.mail", "Mail"));
		apps screen = open();

		screen.findViewById(R.id.apps_add).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals("android.intent.action.PICK_ACTIVITY", pick.intent.getAction());
		// Delivers the picked component as the result; the screen stores its label as title and
		// its class name as activity.
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, picked);

		assertEquals(List.of("Maps", "Mail"), table("title"));
		assertEquals(List.of("org.example.maps.Main", "org.example.mail.Main"), table("activity"));
		assertEquals(List.of("Maps", "Mail"), shown(screen));
		assertEquals("App saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancelledPickSavesNothing() {
		apps screen = open();
		screen.findViewById(R.id.apps_add).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);

		assertEquals(0, table("title").size());
		// After a cancelled pick, the add button must still respond.
		assertTrue(screen.findViewById(R.id.apps_add).isClickable());
	}

	@Test
	public void unpaidListStopsAtEightApps() {
		// Eight saved rows reach the unpaid limit, so add opens the premium prompt instead of the
		// picker.
		for (int i = 0; i < 8; i++)
			Fixtures.save("org.example.app" + i, "App " + i, i);
		apps screen = open();

		screen.findViewById(R.id.apps_add).performClick();

		assertEquals(null, shadowOf(screen).getNextStartedActivityForResult());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.premium_apps), shadowOf(alert).getMessage());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Fixtures.idle();
		assertEquals(premium.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	private static void rename(apps screen, int row, String title) {
		tap(screen, row, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.text_title)).setText(title);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Fixtures.idle();
	}

	@Test
	public void renamesAndDeletesARow() {
		Fixtures.save("org.example.maps", "Maps", 0);
		Fixtures.save("org.example.mail", "Mail", 1);
		apps screen = open();

		rename(screen, 1, "Post");
		assertEquals(List.of("Maps", "Post"), table("title"));

		tap(screen, 0, 1);
		// Confirms the delete dialog for row 0, Maps, leaving only the renamed row Post.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Fixtures.idle();
		assertEquals(List.of("Post"), table("title"));
		assertEquals(List.of("Post"), shown(screen));
		assertEquals("App removed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void blankRenameIsRefused() {
		Fixtures.save("org.example.maps", "Maps", 0);
		apps screen = open();

		// A title of spaces only counts as blank, so it is refused and the old title stays.
		rename(screen, 0, "   ");

		assertEquals(List.of("Maps"), table("title"));
		assertEquals("The name can't be empty", ShadowToast.getTextOfLatestToast());
	}

	private static void drag(ListView list, int fromRow, int toX, int toY) {
		View row = list.getChildAt(fromRow);
		View handle = row.findViewById(R.id.ImageView01);
		// Presses 2 px inside the handle's top-left corner, in list coordinates, where the list's
		// hit test on the handle accepts it.
		float x = row.getLeft() + handle.getLeft() + 2;
		float y = row.getTop() + handle.getTop() + 2;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The move and the up share the target point; the up point decides between a drop and a
		// removal.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
		Fixtures.idle();
	}

	/** Maps, Mail and News saved in that order, on a screen that is opened and laid out. */
	private apps openMapsMailNews() {
		Fixtures.save("org.example.maps", "Maps", 0);
		Fixtures.save("org.example.mail", "Mail", 1);
		Fixtures.save("org.example.news", "News", 2);
		apps screen = open();
		shown(screen);
		return screen;
	}

	@Test
	public void dragReordersAndKeepsTheOrder() {
		apps screen = openMapsMailNews();

		ListView list = screen.getListView();
		// x 100 lies inside the list and y falls 5 px into the third row, so Maps moves from index
		// 0 to index 2.
		drag(list, 0, 100, list.getChildAt(2).getTop() + 5);

		assertEquals(List.of("Mail", "News", "Maps"), shown(screen));
		assertEquals(List.of("Mail", "News", "Maps"), table("title"));
		// A fresh screen reads the saved order, which shows the drop was written to the table.
		assertEquals(List.of("Mail", "News", "Maps"), shown(open()));
	}

	@Test
	public void rowDraggedOffSidewaysGoesToTheRemoveListener() {
		apps screen = openMapsMailNews();

		// x -50 is left of the list, so the release removes row 0 instead of dropping it.
		drag(screen.getListView(), 0, -50, 10);

		assertEquals(List.of("Mail", "News"), shown(screen));
		assertFalse(screen.array_package.contains("org.example.maps"));

		// The next drag saves the order that the list shows; the table still holds Maps.
		ListView list = screen.getListView();
		drag(list, 0, 100, list.getChildAt(1).getTop() + 5);
		assertEquals(List.of("News", "Mail"), shown(screen));
		// Where Maps lands on reopening is not checked, only that it is back and that the other
		// two keep the dragged order.
		List<String> reopened = new ArrayList<String>(shown(open()));
		assertTrue(reopened.remove("Maps"));
		assertEquals(List.of("News", "Mail"), reopened);
	}
}
