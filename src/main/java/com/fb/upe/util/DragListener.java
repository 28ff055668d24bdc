/*
 * Callbacks for a drag: start and stop get the item view, onDrag coordinates.
 */
package com.fb.upe.util;

import android.view.View;
import android.widget.ListView;

public interface DragListener {
	void onDrag(int x, int y, ListView listView);

	void onStartDrag(View itemView);

	void onStopDrag(View itemView);

}
