/*
 * Callback giving the from and to positions of a dropped item.
 */
package com.fb.upe.util;

public interface DropListener {
	void onDrop(int from, int to);
}
