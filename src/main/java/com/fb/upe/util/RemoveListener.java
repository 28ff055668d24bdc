package com.fb.upe.util;

/**
 * Callback giving the position of the item to be removed.
 */
public interface RemoveListener {
	void onRemove(int which);
}
