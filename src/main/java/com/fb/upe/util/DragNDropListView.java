/*
 * Turns a press on a row's ImageView01 handle into a drag that the list consumes until the finger
 * lifts or the gesture is cancelled. The drag is reported to three optional listeners in this
 * order: start, each move, and stop, followed by either a removal or a drop. mDragRow and
 * mStartPosition carry the drag from the down event to the up or cancel event. While mDragRow is
 * null, every event goes to the normal list handling.
 */
package com.fb.upe.util;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.fb.upe.R;

/**
 * A list whose rows are dragged by their ImageView01 handle. Letting a row go over another row
 * drops it there; letting it go off the list sideways removes it. Every other touch is the list's
 * own.
 */
public class DragNDropListView extends ListView {

	private DropListener mDropListener;
	private RemoveListener mRemoveListener;
	private DragListener mDragListener;

	private View mDragRow = null;
	private int mStartPosition;

	public DragNDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	public void setRemoveListener(RemoveListener l) {
		mRemoveListener = l;
	}

	public void setDragListener(DragListener l) {
		mDragListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			int position = pointToPosition(x, y);
			if (position != INVALID_POSITION) {
				View row = getChildAt(position - getFirstVisiblePosition());
				View handle = row.findViewById(R.id.ImageView01);
				Rect hit = new Rect();
				handle.getHitRect(hit);
				// The handle's hit rect is in its parent's coordinates, so adding the row's offset
				// gives list coordinates when the handle sits directly in the row. For example, a
				// 40 px handle at 4,10 in a row whose top is 120 is hit for y from 130 to 170.
				hit.offset(row.getLeft(), row.getTop());
				if (hit.contains(x, y)) {
					mDragRow = row;
					mStartPosition = position;
					if (mDragListener != null)
						mDragListener.onStartDrag(row);
					return true;
				}
			}
		}

		if (mDragRow == null)
			return super.onTouchEvent(ev);

		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (mDragListener != null)
				mDragListener.onDrag(x, y, this);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			View row = mDragRow;
			// Cleared before the callbacks, so the next down event starts fresh whatever the
			// listeners do.
			mDragRow = null;
			if (mDragListener != null)
				mDragListener.onStopDrag(row);
			// A release outside the list's width removes the row. A release inside it is a drop,
			// even above or below the list.
			if (x < 0 || x > getWidth()) {
				if (mRemoveListener != null)
					mRemoveListener.onRemove(mStartPosition);
			} else if (mDropListener != null) {
				int to = pointToPosition(x, y);
				// Releasing where no row is hit, for example below the last row, drops onto the
				// last index.
				mDropListener.onDrop(mStartPosition, to == INVALID_POSITION ? getCount() - 1 : to);
			}
			break;
		}
		return true;
	}
}
