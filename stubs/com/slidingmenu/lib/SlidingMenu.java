/*
 * Stand-in for the SlidingMenu library (com.slidingmenu.lib), written from its one caller,
 * preferences. It puts a menu layout on the left of the activity's content: while the menu shows,
 * the content is pushed right so that only its behind offset stays in sight, with the shadow at
 * the menu's edge. No gestures or animations: the touch mode and fade degree are only kept.
 */
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;

	private final FrameLayout mMenu;
	private final FrameLayout mContent;
	private final View mShadow;
	private int mMode;
	private int mTouchModeAbove;
	private float mFadeDegree;
	private int mShadowWidth;
	private int mBehindOffset;
	private boolean mMenuShowing = false;

	public SlidingMenu(Context context) {
		super(context);
		mMenu = new FrameLayout(context);
		mContent = new FrameLayout(context);
		mShadow = new View(context);
		addView(mMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mShadow, new LayoutParams(0, LayoutParams.MATCH_PARENT));
		showMenu(false);
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		mShadow.getLayoutParams().width = mShadowWidth;
		requestLayout();
	}

	public void setShadowDrawable(int resId) {
		mShadow.setBackgroundResource(resId);
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		((LayoutParams) mMenu.getLayoutParams()).rightMargin = mBehindOffset;
		requestLayout();
	}

	/** Moves the activity's content into this view and puts this view in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
		while (root.getChildCount() > 0) {
			View child = root.getChildAt(0);
			root.removeViewAt(0);
			mContent.addView(child);
		}
		root.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutId) {
		mMenu.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutId, mMenu, true);
	}

	public void toggle() {
		showMenu(!mMenuShowing);
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	private void showMenu(boolean show) {
		mMenuShowing = show;
		mMenu.setVisibility(show ? VISIBLE : INVISIBLE);
		mShadow.setVisibility(show ? VISIBLE : INVISIBLE);
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// the content starts where the menu ends, the shadow just left of it
		int contentLeft = mMenuShowing ? (right - left) - mBehindOffset : 0;
		mContent.setTranslationX(contentLeft);
		mShadow.setTranslationX(contentLeft - mShadowWidth);
	}
}
