/*
 * Checks the apps table that DataBaseHelper creates, by its column names in order. Also checks the
 * upgrade from a version 2 database that lacks the activity column, which must keep existing rows.
 */
package com.fb.upe;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fb.upe.db.DataBaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperTest {

	private static List<String> columns(SQLiteDatabase db) {
		Cursor c = db.rawQuery("PRAGMA table_info(apps)", null);
		List<String> names = new ArrayList<String>();
		while (c.moveToNext())
			names.add(c.getString(1));
		c.close();
		return names;
	}

	@Test
	public void createsTheAppsTable() {
		SQLiteDatabase db = new DataBaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		assertEquals(List.of("_id", "title", "package", "action", "activity", "position"), columns(db));
		db.close();
	}

	@Test
	public void upgradeFromVersionTwoAddsActivity() {
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("db"), null);
		old.execSQL("CREATE TABLE apps (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
				+ " package TEXT, action INTEGER, position INTEGER)");
		old.execSQL("INSERT INTO apps (title, package, position) VALUES (?, ?, ?)",
				new Object[] { "Maps", "org.example.maps", 0 });
		old.setVersion(2);
		old.close();

		SQLiteDatabase db = new DataBaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();

		// Opening through the helper raised the version from 2 to 3 and added activity, which the
		// old row reads back as an empty string.
		assertEquals(3, db.getVersion());
		Cursor row = db.rawQuery("SELECT title, activity FROM apps", null);
		row.moveToFirst();
		assertEquals("Maps", row.getString(0));
		assertEquals("", row.getString(1));
		row.close();
		db.close();
	}
}
