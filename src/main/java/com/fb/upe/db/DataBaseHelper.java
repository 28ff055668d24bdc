/*
 * Opens the app's SQLite database named "db" and defines the "apps" table, holding a title,
 * package, action, activity and position for each row. New installs get the full schema in
 * onCreate. Databases from version 2 or earlier are brought up to date in onUpgrade by adding the
 * activity column.
 */
package com.fb.upe.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

public class DataBaseHelper extends SQLiteOpenHelper{
		
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored old version, so
	 * each schema change needs a matching branch there.
	 */
	private static final int DB_VERSION = 3 ;
	private static final String DATABASE_NAME = "db";

	public final String TABLE = "apps" ;
	private Context mContext;
	private SharedPreferences prefs;
	
	public DataBaseHelper(Context context){
		super(context , DATABASE_NAME, null, DB_VERSION );
		mContext = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE "+TABLE+" (" 
                     +" _id INTEGER PRIMARY KEY AUTOINCREMENT, " 
                     +" title TEXT, " 
                     +" package TEXT, "
                     +" action INTEGER, "
					 +" activity TEXT, "
                     +" position INTEGER "
                     +" );";
        db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version 2 database lacks the activity column, which onCreate already includes for new
		// installs. Here it is added with an empty-string default, so existing rows read '' rather
		// than null.
		if(oldVersion <= 2){
			try{
				// An SQLException here is caught and dropped, so onUpgrade still returns normally
				// and the helper records the new version.
				db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN activity text DEFAULT '' ;");
			}catch(SQLException e){}
		}
	}

}
