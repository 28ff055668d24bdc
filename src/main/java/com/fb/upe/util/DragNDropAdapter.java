/*
 * Turns two parallel lists, labels and package names, into list rows: each row shows the label at
 * its index beside the application icon of the package at the same index. Removal takes that index
 * out of both lists. The adapter keeps the caller's list objects rather than copies, so a removal
 * here also shows in the caller's lists.
 */
package com.fb.upe.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fb.upe.R;

import java.util.ArrayList;

/**
 * Shows the very lists it is given: row i is the label content[i] beside the icon of the app
 * packages[i].
 */
public class DragNDropAdapter extends BaseAdapter implements RemoveListener {

	private final Context mContext;
	private final int[] mLayouts;
	private final int[] mIds;
	/**
	 * mContent sets the row count, and getView reads mPackages at the same position, so mPackages
	 * must be at least as long as mContent.
	 */
	private final ArrayList<String> mContent;
	private final ArrayList<String> mPackages;

	public DragNDropAdapter(Context context, int[] itemLayouts, int[] itemIDs,
			ArrayList<String> content, ArrayList<String> packages) {
		mContext = context;
		mLayouts = itemLayouts;
		mIds = itemIDs;
		mContent = content;
		mPackages = packages;
	}

	public int getCount() {
		return mContent.size();
	}

	public Object getItem(int position) {
		return mContent.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A recycled row is reused as it is; only the first layout and the first text id are ever
		// used.
		if (row == null)
			row = LayoutInflater.from(mContext).inflate(mLayouts[0], parent, false);
		((TextView) row.findViewById(mIds[0])).setText(mContent.get(position));

		ImageView icon = (ImageView) row.findViewById(R.id.ImageView01);
		try {
			icon.setImageDrawable(mContext.getPackageManager().getApplicationIcon(mPackages.get(position)));
		} catch (PackageManager.NameNotFoundException e) {
			icon.setImageDrawable(null);
		}
		return row;
	}

	public void onRemove(int which) {
		// Both lists lose the same index, which keeps labels and packages lined up.
		mContent.remove(which);
		mPackages.remove(which);
		notifyDataSetChanged();
	}
}
