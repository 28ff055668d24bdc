/*
 * Keeps an ordered list of chosen apps in the SQLite table apps and shows it in a drag-and-drop
 * list. Four parallel lists mirror the rows; loadPreferences fills them in position order, and
 * each save, rename, delete or reorder writes the database, then the lists, then calls
 * refreshList, which rebuilds the adapter and starts the service if app_enabled is on. Adding runs
 * through the system activity picker: request 1 saves a launcher activity, request 2 asks a
 * shortcut provider for a shortcut, and request 3 opens the intent that comes back. selectedApp
 * carries the tapped row from the click listener into the rename and delete dialogs.
 */
package com.fb.upe;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fb.upe.db.DataBaseHelper;
import com.fb.upe.util.DragListener;
import com.fb.upe.util.DragNDropAdapter;
import com.fb.upe.util.DragNDropListView;
import com.fb.upe.util.DropListener;
import com.fb.upe.util.RemoveListener;

import java.util.ArrayList;
import java.util.List;

public class apps extends ListActivity implements Runnable {

	// Variables for database usage
	public ArrayList<Integer> array_id;
	/**
	 * Indexed by list row in step with array_id; loadPreferences fills all four lists from the
	 * same cursor row.
	 */
	public ArrayList<String> array_title;
	public ArrayList<String> array_package;
	/**
	 * Stored position values; the size of this list is the position given to a newly saved app.
	 */
	public ArrayList<Integer> array_position;

	/**
	 * Each use opens the database through getReadableDatabase or getWritableDatabase and closes it
	 * right after.
	 */
	private DataBaseHelper db = null;
	private Cursor mCursor = null;

	// Last selected item
	int selectedApp = -1;

	// Rename output item
	TextView title;
	/**
	 * Made unclickable while the app picker is open and clickable again when request 1 returns, so
	 * a second tap cannot start another pick.
	 */
	Button new_button;

	// Preferences and various progress dialogs
	private SharedPreferences prefs = null;

	/**
	 * Shown by selectApp and dismissed only in the request 1 branch of onActivityResult.
	 */
	private ProgressDialog pd;
	public Context mContext;

	@Override
	public void onCreate(Bundle icicle) {
		overridePendingTransition(R.anim.slide_right, R.anim.slide_right_out);

		// Window features must be requested before any content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(icicle);
		setContentView(R.layout.apps);

		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		mContext = getBaseContext();
		db = new DataBaseHelper(apps.this);

		new_button = (Button) findViewById(R.id.apps_add);
		new_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The add button goes straight to app selection, not to the add-type chooser.
				selectApp();
			}
		});

		// Load preferences
		loadPreferences();

		// Create the Drag-n-drop list
		setListAdapter(new DragNDropAdapter(this, new int[] {
				R.layout.apps_listitem }, new int[] { R.id.TextView01 },
				array_title, array_package));

		// The apps layout must supply a DragNDropListView here; otherwise the casts below throw
		// ClassCastException.
		ListView listView = getListView();

		((DragNDropListView) listView).setDropListener(mDropListener);
		((DragNDropListView) listView).setRemoveListener(mRemoveListener);
		((DragNDropListView) listView).setDragListener(mDragListener);
		listView.setOnItemClickListener(mClickListener);
	}

	/**
	 * Click listener for main list
	 */
	private AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row position is used directly as an index into the parallel lists.
			selectedApp = position;
			// The dialog's choices act on the entry at this index.
			pickActionRemoveEdit();
		}

	};

	/**
	 * Reorder listener for main list
	 */
	private DropListener mDropListener = new DropListener() {
		// Moves the entry from index from to index to in the title, package and id lists; for
		// example, from 0 to 2 on [A,B,C] removes A to get [B,C], then inserts it at 2 to give
		// [B,C,A].
		public void onDrop(int from, int to) {
			ListAdapter adapter = getListAdapter();
			if (adapter instanceof DragNDropAdapter) {
				String temp = array_package.get(from);
				array_package.remove(from);
				array_package.add(to, temp);

				String temp1 = array_title.get(from);
				array_title.remove(from);
				array_title.add(to, temp1);

				int tempid = array_id.get(from);
				array_id.remove(from);
				array_id.add(to, tempid);

				// updatePositions numbers rows by their order in array_id, so it has to run after
				// the ids have been moved.
				updatePositions();
				refreshList();
			}
		}
	};

	/**
	 * Delete item detector for main list
	 */
	private RemoveListener mRemoveListener = new RemoveListener() {
		// Drops the row from the adapter and from the id and position lists, then redraws the
		// existing rows without building a new adapter.
		public void onRemove(int which) {
			ListAdapter adapter = getListAdapter();
			if (adapter instanceof DragNDropAdapter) {
				((DragNDropAdapter) adapter).onRemove(which);
				array_id.remove(which);
				array_position.remove(which);
				getListView().invalidateViews();
			}
		}
	};

	private DragListener mDragListener = new DragListener() {
		int backgroundColor = -535810032;
		int defaultBackgroundColor;

		public void onDrag(int x, int y, ListView listView) {
		}

		public void onStartDrag(View itemView) {
			// Saves the row's cache colour so onStopDrag can put it back after the drag.
			defaultBackgroundColor = itemView.getDrawingCacheBackgroundColor();
			// The dragged row is hidden, along with its icon below, while it is being moved.
			itemView.setVisibility(View.INVISIBLE);
			itemView.setBackgroundColor(backgroundColor);
			ImageView iv = (ImageView) itemView.findViewById(R.id.ImageView01);
			if (iv != null)
				iv.setVisibility(View.INVISIBLE);
		}

		public void onStopDrag(View itemView) {
			itemView.setVisibility(View.VISIBLE);
			itemView.setBackgroundColor(defaultBackgroundColor);
			ImageView iv = (ImageView) itemView.findViewById(R.id.ImageView01);
			if (iv != null)
				iv.setVisibility(View.VISIBLE);

		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sets the closing slide animation as the activity goes away.
		overridePendingTransition(R.anim.slide_left, R.anim.slide_left_out);

		this.finish();
	}

	/**
	 * Load saved apps from the database
	 */
	public void loadPreferences() {
		try {
			// The lists are created before the query runs, so if it fails they are left empty
			// rather than null.
			array_id = new ArrayList<Integer>();
			array_title = new ArrayList<String>();
			array_package = new ArrayList<String>();
			array_position = new ArrayList<Integer>();

			// Pull all the apps from the database
			String query = "SELECT _id, title, package, position FROM "
					+ "apps"
					+ " ORDER BY " + "position" + " ASC ;";

			// Rows come back sorted by position, so list index i matches the i-th stored position.
			mCursor = db.getReadableDatabase().rawQuery(query, null);

			// On an empty table moveToFirst leaves the cursor after the last row, so the loop does
			// not run and the lists stay empty.
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				if (mCursor != null) {
					// Store basic data in a list
					array_id.add(mCursor.getInt(0));
					array_title.add(mCursor.getString(1));
					array_package.add(mCursor.getString(2));
					array_position.add(mCursor.getInt(3));

					mCursor.moveToNext();
				}
			}

			mCursor.close();
			db.close();
		} catch (Exception e) {
			Log.e("Loading apps list (apps.java)", e.getMessage());
		}
	}

	/**
	 * Update positions in database Map position to _id table so we can keep a
	 * reference to the right item in database
	 */
	public void updatePositions() {
		// One ContentValues is reused, and each pass overwrites position; for example, ids [7,3,9]
		// are given positions 0, 1 and 2, so the stored order follows the list order.
		ContentValues args = new ContentValues();

		for (int i = 0; i < array_title.size(); i++) {
			args.put("position", i);
			db.getWritableDatabase().update(
					"apps", args,
					"_id = " + String.valueOf(array_id.get(i)), null);
		}

		db.close();
	}

	/**
	 * Delete an entry from the main list and refresh the view
	 * 
	 * @param index
	 *            Id of an entry we wish to delete
	 */
	private void processDelete(int index) {
		// -1 means no row is selected, and then nothing is deleted.
		if (index != -1) {
			// The row is found by its database id, not by its list index.
			String rows[] = { String.valueOf(array_id.get(index)) };

			db.getWritableDatabase().delete(
					"apps",
					"_id" + "=?", rows);
			db.close();
			refreshList();

			Toast.makeText(getBaseContext(), getString(R.string.deleted),
					Toast.LENGTH_LONG).show();

			// Remaining rows are renumbered from 0, so an app saved next takes the last position.
			array_id.remove(index);
			array_title.remove(index);
			array_package.remove(index);
			array_position.remove(index);
			updatePositions();
		}
	}

	/**
	 * Get new label for selected application, update database and refresh list
	 * 
	 * @param newTitle
	 *            New label
	 */
	public void updateRenamedApp(String newTitle) {
		if (newTitle.trim().equals("") && selectedApp != -1) {
			Toast.makeText(mContext, getString(R.string.error_saving),
					Toast.LENGTH_SHORT).show();
		} else {
			ContentValues args = new ContentValues();
			// Only the title column changes; package, activity and position stay the same.
			args.put("title", newTitle);

			db.getWritableDatabase().update(
					"apps", args,
					"_id = " + String.valueOf(array_id.get(selectedApp)), null);
			db.close();

			// The list copy is updated in place, so no reload from the database is needed.
			array_title.set(selectedApp, newTitle);

			// Clears the selection once the rename has been stored.
			selectedApp = -1;
			refreshList();
		}
	}

	/**
	 * Save a new application to database, refresh list and notify user
	 * 
	 * @param mTitle
	 *            label
	 * @param mPackage
	 *            package
	 * @param mActivity activity
	 */
	private void saveApp(String mTitle, String mPackage, String mActivity) {
		// Appends at the end; with three entries at positions 0 to 2, the new app gets position 3.
		int newPos = array_position.size();

		// An entry with an empty label or package is not stored, and the user is told it was not
		// saved.
		if (!mTitle.equals("") && !mPackage.equals("")) {
			ContentValues args = new ContentValues();

			args.put("title", mTitle);
			args.put("package", mPackage);
			args.put("activity", mActivity);
			args.put("position", newPos);
			// insert returns the new row id, or -1 on error; it is narrowed to int below to match
			// array_id.
			long rowID = db.getWritableDatabase().insert(
					"apps", null, args);
			db.close();

			array_id.add((int) rowID);
			array_title.add(mTitle);
			array_package.add(mPackage);
			array_position.add(newPos);

			refreshList();

			Toast.makeText(getBaseContext(), getString(R.string.saved),
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(getBaseContext(), getString(R.string.not_saved),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Select action for application in main list Choose to either edit
	 * application, or to delete it
	 */
	private void pickActionRemoveEdit() {
		// Item indexes of pick_action_array map to 0 rename, 1 delete and 2 cancel.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.pick_action)
				.setItems(R.array.pick_action_array,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0)
									renameApp();
								else if (which == 1)
									showDeleteConfirmation();
								else if (which == 2)
									dialog.cancel();
							}
						}).create();
		builder.show();
	}

	/**
	 * Choose what to add: an application, a widget or a shortcut
	 */
	private void pickActionAdd() {
		// Item indexes of pick_action_add map to 0 app, 1 widget, 2 shortcut and 3 cancel.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.pick_action)
				.setItems(R.array.pick_action_add,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0)
									selectApp();
								else if (which == 1)
									selectWidget();
								else if (which == 2)
									selectShortcut();
								else if (which == 3)
									dialog.cancel();
							}
						}).create();

		builder.show();
	}

	/**
	 * Ask is user sure he wants to delete an item
	 */
	private void showDeleteConfirmation() {
		// Both buttons reset selectedApp, so a later dialog cannot act on a stale row.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.confirm_delete)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// if Yes, delete the item
								processDelete(selectedApp);
								selectedApp = -1;
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Clearly, we don't really want to remove it!
								selectedApp = -1;
							}
						});
		builder.create();
		builder.show();
	}

	/**
	 * Select an activity to launch via main list, limiting list to 8 visible
	 * items for non-premium users
	 */
	public void selectApp() {
		// Show premium alert if user is not premium and list is too long
		if (!prefs.getBoolean("mIsPremium", false) && array_title.size() > 7) {
			// The limit applies from 8 entries up; with 7 entries the picker still opens, so an
			// eighth can be added.
			showPremiumAlert(getString(R.string.premium_apps));
		} else {
			new_button.setClickable(false);
			// Indeterminate and not cancelable; only the request 1 result dismisses it.
			pd = ProgressDialog.show(this, "Loading applications...", "", true,
					false);

			// Prepare them to allow user to select application to launch
			Intent pickIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
			// The picker lists the activities that answer a MAIN/LAUNCHER intent, which are the
			// home-screen apps.
			Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
			launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			pickIntent.putExtra(Intent.EXTRA_INTENT, launcherIntent);

			// Request code 1 routes the picked activity to the save branch of onActivityResult.
			startActivityForResult(pickIntent, 1);
		}

	}

	public void selectWidget() {
		if (!prefs.getBoolean("mIsPremium", false) && array_title.size() > 7)
			showPremiumAlert(getString(R.string.premium_widgets));
		else {
			AppWidgetManager mAppWidgetManager = AppWidgetManager
					.getInstance(this);
			mAppWidgetManager.getInstalledProviders();
		}
	}

	public void selectShortcut() {
		// Uses the same 8-entry limit as selectApp and shows the widgets message.
		if (!prefs.getBoolean("mIsPremium", false) && array_title.size() > 7)
			showPremiumAlert(getString(R.string.premium_widgets));
		else {
			// Prepare them to allow user to select a shortcut provider
			Intent pickIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
			// The picker lists the activities that can create shortcuts.
			Intent shortcutIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT, null);
			shortcutIntent.addCategory(Intent.CATEGORY_DEFAULT);

			pickIntent.putExtra(Intent.EXTRA_INTENT, shortcutIntent);

			// Request code 2 hands the chosen provider on to the shortcut branch of
			// onActivityResult.
			startActivityForResult(pickIntent, 2);
		}
	}

	/**
	 * Show premium features alert
	 * 
	 * @param msg
	 *            Message to display
	 */
	public void showPremiumAlert(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
				.setPositiveButton(R.string.get_premium,
						new DialogInterface.OnClickListener() {
							// The positive button opens the premium screen; the negative button
							// only closes the dialog.
							public void onClick(DialogInterface dialog, int id) {
								Intent i = new Intent(getBaseContext(),
										premium.class);
								startActivity(i);
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});
		builder.create();
		builder.show();
	}

	public void renameApp() {
		AlertDialog.Builder builderRename = new AlertDialog.Builder(this);
		LayoutInflater inflaterRename = getLayoutInflater();
		View viewNewTitle = inflaterRename
				.inflate(R.layout.apps_rename, null);

		// Kept in a field so the save button can read the edited text after the dialog is shown.
		title = (TextView) viewNewTitle.findViewById(R.id.text_title);
		// Pre-filled with the current label of the selected row.
		title.setText(array_title.get(selectedApp));

		builderRename
				.setView(viewNewTitle)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						})
				.setPositiveButton(getString(R.string.save),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								updateRenamedApp(title.getText().toString());
							}
						}).setTitle(getString(R.string.rename));

		Dialog renameApp = builderRename.create();
		renameApp.show();
	}

	/**
	 * Refresh apps list
	 */
	private void refreshList() {
		// A new adapter is built each time over the same lists, so the list shows their current
		// contents.
		setListAdapter(new DragNDropAdapter(this, new int[] {
				R.layout.apps_listitem }, new int[] { R.id.TextView01 },
				array_title, array_package));
		getListView().invalidateViews();

		// Start the service if enabled
		Intent i = new Intent(getBaseContext(), service.class);
		// The topLeft extra is only added when the service is enabled and actually started.
		i.putExtra("visible", false);
		if (prefs.getBoolean("app_enabled", true)) {
			i.putExtra("visible", false);
			i.putExtra("topLeft", true);
			mContext.startService(i);
		}
	}

	@Override
	public void run() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			// The progress dialog and button are restored on cancel as well, before the result
			// code is checked.
			pd.dismiss();
			new_button.setClickable(true);

			// A cancelled pick saves nothing.
			if (resultCode == RESULT_OK && data != null) {
				// Resolves the picked intent back to activity info, and each match found is saved
				// as its own entry.
				List<ResolveInfo> matches = getPackageManager()
						.queryIntentActivities(data, 0);
				for (ResolveInfo res : matches) {
					String activity = res.activityInfo.name;
					String packagename = res.activityInfo.packageName;
					String title = res.loadLabel(getPackageManager()).toString();

					saveApp(title, packagename, activity);
				}
			}
		} 
		else if (requestCode == 2) {
			// Sends ACTION_CREATE_SHORTCUT to the chosen provider; its answer comes back under
			// request 3.
			if (data != null) {
				List<ResolveInfo> matches = getPackageManager().queryIntentActivities(data, 0);
				for (ResolveInfo res : matches) {
					String activity = res.activityInfo.name;
					String packagename = res.activityInfo.packageName;
					
					Intent createShortcutIntent = new Intent();
					
					createShortcutIntent.setAction(Intent.ACTION_CREATE_SHORTCUT);
					createShortcutIntent.setComponent(new ComponentName(packagename, activity));
					
					startActivityForResult(createShortcutIntent, 3);					
				}
			}
		}
		else if (requestCode == 3) {
			if (data != null) {
				// The provider puts the shortcut's own launch intent in EXTRA_SHORTCUT_INTENT.
				Intent shortcutIntent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
				
				shortcutIntent.setAction(Intent.ACTION_VIEW);
				// The intent is turned into a URI string with action VIEW and set as the data of a
				// new, empty intent.
				String uri  = shortcutIntent.toUri(0);
								
				Intent viewIntent = new Intent();

				viewIntent.setData(Uri.parse(uri));
				try {
					// If the plain start fails, the intent is resolved and started again with an
					// explicit class name.
					startActivity(viewIntent);
				} catch (Exception ex) {	
					ResolveInfo ri = getPackageManager().resolveActivity(viewIntent, 0);
					
					if (ri != null) {
						try {
							Intent i = new Intent(viewIntent);
							i.setClassName(ri.activityInfo.applicationInfo.packageName, ri.activityInfo.name);
							i.setAction(Intent.ACTION_VIEW);
							
							startActivity(i);
						} catch (Exception exc) {
							// If the retry fails too, the exception's message is shown as a short
							// toast.
							Toast.makeText(mContext, exc.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
	}
}
