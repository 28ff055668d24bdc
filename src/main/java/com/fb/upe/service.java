/*
 * Runs a background service that draws an edge-activated app launcher as system overlay windows.
 * onStartCommand reads preferences and theme, loads the app list from the database, computes
 * sizes, then adds a thin touch strip on the left edge, a zero-width drawing window for the bar,
 * and a right strip when rightAction is above 0. A touch on the left strip widens the bar window
 * to full screen, slides the bar out under the finger, picks an entry by the finger's position,
 * and on release starts the chosen action while a worker thread animates the bar back. The worker
 * threads sleep and post counters to main-thread Handlers, and those Handlers change the shared
 * position, alpha and flag fields that DrawView.onDraw reads. The bar window is rebuilt after each
 * close animation and after any configuration change.
 */
package com.fb.upe;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fb.upe.db.DataBaseHelper;

import java.util.ArrayList;

/**
 * Holds the state shared by the touch listener, the Handlers and DrawView; the worker threads read
 * some of these fields, such as maxBarValue and the delays.
 */
public class service extends Service
{
	private SharedPreferences prefs;
	/**
	 * topL and botL decide which part of the left edge the strip covers and how touch Y is mapped;
	 * topR and botR are read but not used in the code below.
	 */
	boolean topL;						
	boolean botL;						
	boolean topR;						
	boolean botR;						
	boolean botIcon;							

	float curPosX = 0;
	/**
	 * Feeds only the right strip's touch listener, so flings are detected there and nowhere else.
	 */
	private final GestureDetector gestureDetector = new GestureDetector(new GestureListener());
	/**
	 * Estimated as 25dp rounded up in onCreate rather than read from the system; it pads the bar
	 * height and shifts touch Y.
	 */
	int statusBarHeight;					
	LinearLayout imgBar;					
	/**
	 * Values 1 to 3 pick the strip width; any other value keeps the width from the inflated
	 * layout.
	 */
	int sensibility;				
	/**
	 * Values 1 to 5 pick the bar width in loadSizes.
	 */
	int density;					
	/**
	 * True from ACTION_DOWN until the finger passes the bar width, meaning the bar is still being
	 * pulled out.
	 */
	boolean drag = false;					
	boolean moving = false;							
	int mPopupWidth;						
	int mPopupHeight;						
	int mBarWidth;							
	/**
	 * Opacity of the bar background image, read from the "opacity" preference with 230 as default.
	 */
	int maxAlpha;							
	boolean barIsOpen = false;				
	/**
	 * All delays are in milliseconds: initialdelay is how long a press must last before release
	 * can launch anything, delay is the time per animation step, scrolldelay is the time per
	 * scroll step.
	 */
	long initialdelay = 500; 			
	long delay = 1; 					
	long scrolldelay = 2; 					
	Bitmap rPopupImg;						
	Bitmap barBitmap;						
	Bitmap cancelIcon;						
	Bitmap homeIcon;						
	Bitmap rmHome;							
	Bitmap rmLock;							
	Bitmap rmSet; 							
	/**
	 * Start and end X of the close animation, set on each release.
	 */
	int maxBarValue = 0;					
	int minBarValue = 0; 					
	boolean isScrolling = false;			
	boolean isAnimating = false;			
	/**
	 * appOpened means the popup fade-in has started for the current opening; appWasOpened means
	 * the press has lasted at least initialdelay.
	 */
	boolean appOpened = false;				
	boolean appWasOpened = false;			
	/**
	 * Follows the bar X during a drag, from minus the bar width up to 0; onDraw turns it into the
	 * screen dim.
	 */
	int alpha = 0;							
	/**
	 * Scroll offset of the bar, kept so that a rebuilt bar window opens at the same scroll
	 * position.
	 */
	int lastBarY = 0;						
	/**
	 * Last raw finger X; onDraw uses it to choose the cancel zone, the home zone or the app popup.
	 */
	int lastRealX = 0;						
	int iconMarginL; 						
	int iconMarginR;							
	int iconHeight;							
	int iconSmallHeight;					
	int iconSmallMarginR;					
	int iconSmallMarginTop;					
	/**
	 * Reset to 0 in onStartCommand, so the right strip is added only when this is set above 0.
	 */
	int rightAction; 						
	int iconSeparatorH;						
	int iconsCount;							
	int displayHeight;						
	int rAlpha = 0;							
	int rPopupW;							
	int rPopupH;							
	boolean rOpened = false;				
	/**
	 * How far the bar bitmap is taller than the display; the bar Y scrolls between minus this
	 * value and 0.
	 */
	int scrollableValue;					

	/**
	 * Default theme resources; loadTheme replaces them with resource ids stored in preferences.
	 */
	int def_bar_bg = R.drawable.bar_bg;
	int def_app_popup = R.drawable.app_popup;
	int def_home_icon = R.drawable.ubuntu_icon;
	int def_cancel_icon = R.drawable.cancel_icon;
	int bar_bg;
	int app_popup;
	int home_icon;
	int cancel_icon;
	/**
	 * Text colour channels for the popup label, parsed in loadTheme.
	 */
	int r;
	int g;
	int b;
	/**
	 * Comes from the start intent; when true the strips are painted red and executeAction launches
	 * nothing.
	 */
	boolean visible;
	/**
	 * Display density used by dpToPx, set at the start of onStartCommand, so it must be set before
	 * any size is computed.
	 */
	float scale;

	public View leftMarginView;
	public View rightMarginView;
	public WindowManager wm;
	WindowManager.LayoutParams param;
	View barView;

	private DataBaseHelper db = null;
	private Cursor mCursor = null;

	public uBar mBar;
	public uApp mApp;
	ProgressThread progThread;
	appThread appsThread;
	rThread rightIconsThread;
	scrollThread scrollingThread;
	iniThread initialThread;

	Display display;
	
	/**
	 * Rounds to the nearest pixel; at scale 1.5, 75dp gives 112.5 plus 0.5, which is 113.
	 */
	public int dpToPx(int dp)
	{
		return (int) ((dp * scale) + 0.5f);
	}

	/**
	 * Parallel lists that share one index per bar entry: label, action kind, package, activity,
	 * icon and the icon's Y on the bar bitmap.
	 */
	ArrayList<String> app_string;
	ArrayList<String> app_action;
	ArrayList<String> app_action_value;
	ArrayList<String> app_action_value_activity;
	ArrayList<Drawable> app_icons;
	ArrayList<Integer> app_y;

	/**
	 * Rebuilds every list from the apps table in position order, each row becoming a "package"
	 * entry, then adds a home entry when the botIcon preference is on. prefs must already be set
	 * by onCreate. Any exception is logged and leaves the lists as far as they were filled.
	 */
	public void loadPreferences(Context mContext)
	{
		try
		{
			app_string = new ArrayList<String>();
			app_action = new ArrayList<String>();
			app_action_value = new ArrayList<String>();
			app_action_value_activity = new ArrayList<String>();
			app_icons = new ArrayList<Drawable>();
			app_y= new ArrayList<Integer>();

			db = new DataBaseHelper(this);
			String query = "SELECT _id, title, package, activity FROM apps ORDER BY position ASC ;";

			mCursor = db.getReadableDatabase().rawQuery(query, null);
			if(mCursor != null)
			{
				// With no rows, isAfterLast is already true and the loop body never runs.
				mCursor.moveToFirst();
				while(!(mCursor.isAfterLast()))
				{
					if(mCursor != null)
					{

						// Columns 1 to 3 are title, package and activity, matching the SELECT
						// order.
						app_string.add(mCursor.getString(1));
						app_action.add("package");
						app_action_value.add(mCursor.getString(2));
						app_action_value_activity.add(mCursor.getString(3));
						// Placeholder only; DrawView writes the real Y once the icon height is
						// known.
						app_y.add(0);
						mCursor.moveToNext();
					}
				}

				mCursor.close();
				db.close();
				// Icons are resolved after the cursor and database are closed, one for each stored
				// package, in the same order as the other lists.
				PackageManager pm = mContext.getPackageManager();
				// An app that was uninstalled keeps its place with the default icon.
				for(int i = 0; i < app_action_value.size();i++)
					try {
						app_icons.add(pm.getApplicationIcon(app_action_value.get(i)));
					} catch (PackageManager.NameNotFoundException e) {
						app_icons.add(pm.getDefaultActivityIcon());
					}
			}

			// The home entry has empty package and activity values; executeAction passes its
			// "home" action on unchanged.
			if(prefs.getBoolean("botIcon", true)) {
				app_string.add(getString(R.string.icon_home));
				app_action_value.add("");
				app_action_value_activity.add("");
				app_action.add("home");
				app_y.add(0);
				// home_icon is a resource id from loadTheme, so loadTheme must run before this
				// method.
				app_icons.add(getResources().getDrawable(home_icon));
			}

		}
		catch (Exception e)
		{
			Log.e("Loading apps list (service.java)", e.getMessage());
		}
	}

	/**
	 * Returns the drawable's own bitmap when it is a BitmapDrawable; any other drawable is
	 * rendered into a new ARGB bitmap at its intrinsic size.
	 */
	public static Bitmap drawableToBitmap (Drawable drawable) {
		Bitmap bitmap;

		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		return bitmap;
	}

	/**
	 * Scrolls the bar up by the step in each message while scrolling is on, and stops the thread
	 * once Y passes below minus scrollableValue. With scrollableValue 38 and steps of 2 from 0, it
	 * stops after Y reaches -40.
	 */
	final Handler sd_handler = new Handler()
	{ 
		@Override
		public void handleMessage(Message msg)
		{
			int total = msg.getData().getInt("total"); 
			if(isScrolling)
				mBar.setY(mBar.getY() - total);
			if(mBar.getY() < (scrollableValue * -1))
			{
				isScrolling = false;
				scrollingThread.setState(scrollThread.DONE);
			}
		}
	};
	/**
	 * Moves the bar down by the step in each message and stops only when Y equals 0 exactly.
	 */
	final Handler su_handler = new Handler()
	{ 
		@Override
		public void handleMessage(Message msg)
		{
			int total = msg.getData().getInt("total"); 
			if(isScrolling)
				mBar.setY(mBar.getY() + total);

			if(mBar.getY() == 0)
			{
				isScrolling = false;
				scrollingThread.setState(scrollThread.DONE);
			}
		}
	};

	/**
	 * Copies the counter into rAlpha while rOpened is set and stops the rThread at 255.
	 */
	final Handler rightHandler = new Handler()
	{ 
		@Override
		public void handleMessage(Message msg)
		{
			int total = msg.getData().getInt("total");
			if(rOpened)
			{
				rAlpha = total;
				if(total == 255)
					rightIconsThread.setState(rThread.DONE);
			}
		}
	};

	/**
	 * Drives the close animation, with each message setting the bar X and the dim value to the
	 * counter. When the counter reaches minBarValue, the full-screen bar window is replaced with a
	 * new zero-width one from addBar. Then the thread is stopped and isAnimating is cleared so the
	 * touch listener accepts events again. Example: bar width 113 gives minBarValue -133, so a
	 * release from fully open takes about 133 steps of 1ms.
	 */
	final Handler handler = new Handler()
	{ 
		@Override
		public void handleMessage(Message msg)
		{
			int total = msg.getData().getInt("total");
			String what = msg.getData().getString("action");
			if(what.equals("bar"))
			{
				alpha = total;
				mBar.setX(total);
				barView.invalidate();
				if(total == (minBarValue))
				{
					alpha = 0;
					if(barView != null)
						wm.removeView(barView);

					addBar();
					progThread.setState(ProgressThread.DONE);
					isAnimating = false;

				}
			}
		}
	};
	/**
	 * Fades the popup in by setting its alpha to the counter while the popup is open.
	 */
	final Handler apphandler = new Handler()
	{ 
		@Override
		public void handleMessage(Message msg)
		{
			int total = msg.getData().getInt("total"); 
			if(appOpened)
				mApp.setAlpha(total);
			else
				if(total == 255)
					appsThread.setState(appThread.DONE);
		}
	};

	/**
	 * Arrives initialdelay after ACTION_DOWN; from then on a release may launch the selected
	 * entry.
	 */
	final Handler iniHandler = new Handler()
	{ 
		@Override
		public void handleMessage(Message msg)
		{
			appWasOpened = true;
		}
	};

	/**
	 * Touch handler of the left strip. Because the gesture began on the strip, its window keeps
	 * receiving the events after the bar window has been widened.
	 */
	View.OnTouchListener touch = new View.OnTouchListener() 
	{
		@Override
		public boolean onTouch(View mview, MotionEvent event) 
		{
			boolean retValue = false;
			final int eventaction = event.getAction();
			// The bar X that puts the bar's right edge under the finger; bar width 113 and finger
			// at 40 give -73.
			int mX = (int) event.getX() - mBar.getWidth();
			int mY = (int) event.getY();

			// When only the bottom half strip is shown, its window starts at half the display
			// height, so Y values in the upper range are shifted by that offset less the status
			// bar height.
			if(botL && !topL && event.getY() < display.getHeight() / 2)
				mY = (int) event.getY() + (display.getHeight() / 2) - statusBarHeight;
			else
				mY = (int) event.getY();

			// While the close animation runs, every event is refused by returning false.
			if(!isAnimating)
			{
				switch (eventaction) {
				case MotionEvent.ACTION_DOWN: {

					// Widens the bar window to full screen so DrawView can dim the screen and draw
					// the popup; addBar sets the width back to 0 after the close.
					param.width = WindowManager.LayoutParams.MATCH_PARENT;
					param.height = WindowManager.LayoutParams.MATCH_PARENT;
					wm.updateViewLayout(barView, param);
					drag = true;
					mApp.setAlpha(0);
					app_y.add(0);
					// Restarts the hold timer on each press, so appWasOpened turns true only
					// initialdelay after this touch.
					appWasOpened = false;
					initialThread = new iniThread(iniHandler);
					initialThread.start();
					retValue = true;
					break;
				}

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL: {

					moving = false;
					barIsOpen = false;
					lastBarY = mBar.getY(); //saves last bar Y
					// The bar slides 20px beyond fully hidden. It starts from the current drag X
					// if the bar never fully opened, or from 0 if it did.
					minBarValue = 0 - (mBar.getWidth() + 20);
					maxBarValue = drag ? (int) event.getX() - mBar.getWidth() : 0;
					mApp.setAlpha(0);
					appOpened = false;
					rAlpha = 0;
					rOpened = false;
					isAnimating = true;
					progThread = new ProgressThread(handler);
					progThread.start();
					// Scrolling is stopped and an entry launched only when the bar was fully open;
					// a release during the pull-out just closes it.
					if(!drag)
						stopScroll();
					if(!drag)
						executeAction();
					retValue = true;
					break;
				}

				case MotionEvent.ACTION_MOVE: {

					moving = true;
					lastRealX = (int) event.getX();
					if (drag) 
					{
						// Once the finger passes the bar width, the bar snaps fully open and
						// dragging ends; after that X chooses the zone and Y chooses the entry.
						if ((int) event.getX() >= mBar.getWidth()) {
							mBar.setX(0);
							drag = false;
							barIsOpen = true;
						} else {

							alpha = mX;
							mBar.setX(mX);
						}
					}

					// The popup follows the finger, and bands one popup height deep at the top and
					// bottom scroll the bar. With a popup height of 98 and a display of 1280, Y up
					// to 98 scrolls up and Y from 1182 scrolls down.
					if(mY <= mApp.getHeight()) //if moving mouse/finger to top or bottom scrolls bar
					{
						if(!drag)
							scrollUp();
						mApp.setY(0);
					}
					else if(mY >= (display.getHeight() - mApp.getHeight())) 
					{
						if(!drag)
							scrollDown();
						// Clamps the popup two popup heights above the bottom edge.
						mApp.setY((display.getHeight() - (mApp.getHeight() * 2)));
					}
					else{
						//stops scrolling once the finger leaves the top and bottom edges
						if(!drag)
							stopScroll();

						// Keeps the popup one popup height above the finger so the finger does not
						// cover it.
						mApp.setY(mY - mApp.getHeight());
					}

					barView.invalidate();
					retValue = true;
					break;
				}

				default:
					retValue = true;
					break;
				}
			}
			return retValue;
		}

	};

	/**
	 * Full-screen canvas of the bar window. The constructor reads mBarWidth, the app lists and
	 * display, so loadSizes, loadPreferences and addLeftMargin must run before it is built.
	 */
	public class DrawView extends View 
	{
		public DrawView(Context context) 
		{
			super(context);
			iconMarginL = dpToPx(14);
			iconMarginR = dpToPx(2);
			// Icons are square, sized to the bar width less the left margin; a width of 113 with a
			// margin of 21 gives 92.
			iconHeight = mBarWidth - iconMarginL;
			iconSeparatorH = dpToPx(2);
			iconsCount = app_icons.size();
			displayHeight = display.getHeight();
			rPopupH = dpToPx(100);
			rPopupW = dpToPx(120);
			iconSmallHeight = mPopupHeight - dpToPx(22);
			iconSmallMarginTop = dpToPx(6);
			iconSmallMarginR = dpToPx(6);

			Point origin = new Point();
			// Starts from a transparent image scaled to the bar width, hidden left by its own
			// width and placed at the saved scroll offset.
			mBar = new uBar(context, R.drawable.trans, origin);
			mBar.setX(0-mBar.getWidth());
			mBar.setY(lastBarY);
			barBitmap = BitmapFactory.decodeResource(getApplication().getResources(), bar_bg);
			// The background covers the display plus the status bar height and does not scroll;
			// only the icons bitmap follows the bar Y.
			barBitmap = Bitmap.createScaledBitmap(barBitmap, mBar.getWidth(), displayHeight + statusBarHeight, true);

			mApp = new uApp(context, app_popup, origin);
			mApp.setAlpha(0);
			mApp.setX(mBar.getWidth());

			// The bar is at least as tall as the display plus the status bar, otherwise as tall as
			// all its icons. Ten icons of 92 with a separator of 3 give 923, which is below 1280,
			// so the height is 1280 plus the status bar.
			if((iconHeight * iconsCount) + iconSeparatorH < displayHeight)
				mBar.setHeight(displayHeight + statusBarHeight);
			else
				mBar.setHeight((iconHeight * iconsCount) + iconSeparatorH + statusBarHeight);

			
			Bitmap iconsBitmap = Bitmap.createBitmap(mBar.getBitmap());
			Canvas comboImage = new Canvas(iconsBitmap);
			for(int i = 0; i < app_icons.size();i++)
			{
				// The first icon is pushed down by the separator and every later icon sits at
				// index times icon height: 3, then 92, 184 and so on. getSelApp and verifySelIndex
				// read these values as row bounds.
				if(i > 0)
					app_y.set(i, (iconHeight * i));
				else
					app_y.set(i, (iconHeight * i) + iconSeparatorH);
				
				Bitmap icon = drawableToBitmap(app_icons.get(i));
				icon = Bitmap.createScaledBitmap(icon, iconHeight, iconHeight, true);
				// Centres each icon in the bar and then shifts it left by the right margin.
				comboImage.drawBitmap(icon, (mBar.getWidth() / 2 - iconHeight / 2) - iconMarginR, app_y.get(i), null);
			}
			mBar.setBitmap(iconsBitmap);

			rPopupImg = BitmapFactory.decodeResource(getApplication().getResources(), R.drawable.right_button);
			rPopupImg = Bitmap.createScaledBitmap(rPopupImg, rPopupW, rPopupH, true);

			cancelIcon = BitmapFactory.decodeResource(getApplication().getResources(), cancel_icon);
			cancelIcon = Bitmap.createScaledBitmap(cancelIcon, iconSmallHeight, iconSmallHeight, true);
			homeIcon = BitmapFactory.decodeResource(getApplication().getResources(), home_icon);
			homeIcon = Bitmap.createScaledBitmap(homeIcon, iconSmallHeight, iconSmallHeight, true);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			// Dims the screen as the bar comes out. alpha follows mX, which runs from minus the
			// width to 0, so the dim goes from 0 to the bar width, at most 255. Example: width 150
			// and finger at 100 give mX -50 and dim 100. This applies only while moving, so the
			// close animation is not dimmed.
			int malpha = 0;
			if(mBar.getWidth() >= 0 && moving)
				malpha += alpha + mBar.getWidth();

			int background = Color.argb(Math.min(malpha, 255), 0, 0, 0);
			canvas.drawColor(background);

			Paint paintPopup = new Paint();
			paintPopup.setAlpha(mApp.getAlpha() );

			Paint paintRight = new Paint();
			paintRight.setAlpha(maxAlpha );

			Paint paintR = new Paint();
			paintR.setAlpha(rAlpha );

			Paint paint_txt = new Paint();
			paint_txt.setColor(Color.argb(mApp.getAlpha(), r, g, b));
			paint_txt.setTextSize(dpToPx(20));
			paint_txt.setAntiAlias(true);
			paint_txt.setTextAlign(Paint.Align.RIGHT);
			int x = ((mApp.getX()+mApp.getWidth())-mApp.getHeight())+20;
			int y = mApp.getY()+dpToPx(35);

			int popupIconX = (mApp.getX() + mApp.getWidth()) - (iconSmallHeight+iconSmallMarginR);
			int popupIconY = mApp.getY() + iconSmallMarginTop;

			// The background is drawn with the opacity preference at the bar X; the icons bitmap
			// is drawn at the bar X and the scroll Y.
			canvas.drawBitmap(barBitmap, mBar.getX(), 0, paintRight);
			canvas.drawBitmap(mBar.getBitmap(), mBar.getX(),mBar.getY(), null);

			// Once the bar is fully open and not closing, the finger selects one of three zones.
			// The left third of the bar width means cancel, with index -1. Within one bar width of
			// the right edge means home, with index -2. Anywhere else means the app row under the
			// popup. Each zone starts the fade-in once per opening.
			if (!drag && lastRealX < (mBar.getWidth() / 3) && !isAnimating && barIsOpen)
			{
				if(rOpened)
				{
					rOpened = false;
					rAlpha = 0;
				}
				if(!appOpened)
				{
					appOpened = true;
					appsThread = new appThread(apphandler);
					appsThread.start();
				}
				canvas.drawBitmap(mApp.getBitmap(), mApp.getX(), mApp.getY(), paintPopup);
				canvas.drawBitmap(cancelIcon, popupIconX, popupIconY, paintPopup);
				canvas.drawText(getString(R.string.cancel), x, y, paint_txt);
				// This index is what executeAction reads on release; -1 matches none of its
				// branches, so nothing is started.
				mApp.setSelIndex(-1);
			}
			else
				if (!drag && lastRealX > (display.getWidth() - mBar.getWidth()) && !isAnimating && barIsOpen)
				{
					if(!appOpened)
					{
						appOpened = true;
						appsThread = new appThread(apphandler);
						appsThread.start();
					}
					canvas.drawBitmap(mApp.getBitmap(), mApp.getX(), mApp.getY(), paintPopup);
					canvas.drawBitmap(homeIcon, popupIconX, popupIconY, paintPopup);
					canvas.drawText(getString(R.string.icon_home), x, y, paint_txt);
					mApp.setSelIndex(-2);
				}
				else
					if(!isAnimating && barIsOpen)
					{
						if(rOpened)
						{
							rOpened = false;
							rAlpha = 0;
						}
						if(!appOpened)
						{
							appOpened = true;
							appsThread = new appThread(apphandler);
							appsThread.start();
						}
						// verifySelIndex checks for a row without changing the selection;
						// getSelApp then sets the index that app_string is read with.
						int selPos = mApp.verifySelIndex();
						if(selPos > -1){
							canvas.drawBitmap(mApp.getBitmap(), mApp.getX(), mApp.getY(), paintPopup);
							canvas.drawBitmap(mApp.getSelApp(), popupIconX, popupIconY, paintPopup);
							String app_txt = app_string.get(mApp.getSelIndex());
							// Titles longer than 15 characters are cut to 14 characters plus
							// "...", so a 16-character title shows its first 14.
							if(app_txt.length() > 15)
								app_txt = app_txt.substring(0, 14)+"...";
							canvas.drawText(app_txt, x, y, paint_txt);
						}
						else
						{
							// With no row under the popup, nothing is drawn and the selection
							// falls back to -1.
							rOpened = false;
							rAlpha = 0;
							mApp.setSelIndex(-1);
						}
					}

		}

	}

	/**
	 * The popup image with its position and fade alpha; it also maps its bottom edge to a bar
	 * entry.
	 */
	public class uApp 
	{
		private Bitmap img;
		private int id;
		private int coordX = 0;
		private int coordY = 0;
		private int count = 1;
		private int alpha = 255;
		int selAppIndex = -1;

		public uApp(Context context, int drawable, Point point) 
		{
			img = BitmapFactory.decodeResource(context.getResources(), drawable);
			// Scaled to the popup size from loadSizes, which must run first.
			img = Bitmap.createScaledBitmap(img, mPopupWidth, mPopupHeight, true);
			id = count;
			count = count + 1;
			coordX = point.x;
			coordY = point.y;
		}

		public int getCount() 
		{
			return count;
		}

		void setX(int newValue) 
		{
			coordX = newValue;
		}

		public int getX() 
		{
			return coordX;
		}

		void setY(int newValue) 
		{
			coordY = newValue;
		}

		public int getY() 
		{
			return coordY;
		}

		public int getID() 
		{
			return id;
		}

		public Bitmap getBitmap() 
		{
			return img;
		}

		public int getWidth() 
		{
			return img.getWidth();
		}

		public int getHeight() 
		{
			return img.getHeight();
		}

		public void setHeight(int height) 
		{
			img = Bitmap.createScaledBitmap(img, img.getWidth(), height, true);
		}

		public void setAlpha(int a) 
		{
			alpha = a;
		}

		public int getAlpha() 
		{
			return alpha;
		}

		/**
		 * Maps the popup's bottom edge into bar bitmap coordinates and picks the row whose band
		 * contains it; the last row takes anything below its top. Example: popup Y 400, height 98
		 * and bar Y -100 give 598, which lies in the row that starts at 552 when icons are 92
		 * tall. Both Y at 0 select row 0. With no match, the previous index is kept.
		 */
		public Bitmap getSelApp() 
		{
			int realY = (mApp.getY() + mApp.getHeight()) - mBar.getY();
			if(mBar.getY() == 0 && mApp.getY() == 0)
				selAppIndex = 0;
			else
				for(int i = 0; i < app_icons.size(); i++)
				{
					if(i!=app_icons.size()-1)
					{
						if(realY >= app_y.get(i) && realY < app_y.get(i+1))
						{	
							selAppIndex = i;
							break;
						}
					}
					else
					{
						if(realY >= app_y.get(i) && i == app_icons.size()-1)
						{
							selAppIndex = i;
							break;
						}
					}
				}
			Bitmap icon = drawableToBitmap(app_icons.get(selAppIndex));
			icon = Bitmap.createScaledBitmap(icon, iconSmallHeight, iconSmallHeight, true);
			return icon;
		}
		/**
		 * Same mapping as getSelApp, but the last row is bounded by one popup height, the result
		 * is returned instead of stored, and -1 means no row.
		 */
		public int verifySelIndex() 
		{
			int posY = -1;
			int realY = (mApp.getY() + mApp.getHeight()) - mBar.getY();

			if(mBar.getY() == 0 && mApp.getY() == 0)
				posY = 0;
			else
				for(int i = 0; i < app_icons.size(); i++)
				{
					if(i!=app_icons.size()-1)
					{
						if(realY >= app_y.get(i) && realY < app_y.get(i+1))
						{	
							posY = i;
							break;
						}
					}
					else
					{
						if(realY >= app_y.get(i) && realY <= app_y.get(i) + this.getHeight() && i == app_icons.size()-1)
						{
							posY = i;
							break;
						}
					}
				}

			return posY;
		}

		public int getSelIndex() 
		{
			return selAppIndex;
		}
		public void setSelIndex(int selIndex) 
		{
			selAppIndex = selIndex;
		}
	}

	/**
	 * The bar bitmap with its position: X slides the bar in and out, Y is the scroll offset, which
	 * is 0 or below.
	 */
	public class uBar 
	{
		private Bitmap img;
		private int id;
		private int coordX = 0;
		private int coordY = 0;
		private int count = 1;

		public uBar(Context context, int drawable, Point point) 
		{
			img = BitmapFactory.decodeResource(context.getResources(), drawable);
			// Width is forced to mBarWidth; the height stays the image's own until setHeight is
			// called.
			img = Bitmap.createScaledBitmap(img, mBarWidth, img.getHeight(), true);
			id = count;
			count = count + 1;
			coordX = point.x;
			coordY = point.y;
		}

		public int getCount() 
		{
			return count;
		}

		void setX(int newValue) 
		{
			coordX = newValue;
		}

		public int getX() 
		{
			return coordX;
		}

		void setY(int newValue) 
		{
			coordY = newValue;
		}

		public int getY() 
		{
			return coordY;
		}

		public int getID() 
		{
			return id;
		}

		public Bitmap getBitmap() 
		{
			return img;
		}

		public void setBitmap(Bitmap image) 
		{
			img = image;
		}

		public int getWidth()
		{
			return img.getWidth();
		}
		/**
		 * Rescales the current image, so it is called before the icons are drawn onto it.
		 */
		public void setHeight(int height)
		{
			img = Bitmap.createScaledBitmap(img, img.getWidth() , height, true);
		}

		public int getHeight() 
		{
			return img.getHeight();
		}

	}

	/**
	 * Counts down from maxBarValue by 1 every delay ms and posts each value with the "bar" action.
	 * It stops only when the handler sets DONE on reaching minBarValue.
	 */
	private class ProgressThread extends Thread 
	{
		Handler mHandler;
		final static int RUNNING = 1;
		final static int DONE = 0;
		int mState;
		int total;

		ProgressThread(Handler h) 
		{
			mHandler = h;
		}

		public void run() 
		{
			mState = RUNNING;   
			total = maxBarValue;
			while (mState == RUNNING) 
			{
				try 
				{
					Thread.sleep(delay);
				} 
				catch (InterruptedException e) 
				{
					Log.e("ERROR", "Thread was Interrupted");
				}

				Message msg = mHandler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("total", total);
				b.putString("action", "bar");
				msg.setData(b);

				mHandler.sendMessage(msg);
				total--;
			}
		}

		public void setState(int state) 
		{
			mState = state;
		}
	}

	/**
	 * Posts 0 through 254, one value every delay ms, then stops itself.
	 */
	private class appThread extends Thread 
	{
		Handler mHandler;
		final static int RUNNING = 1;
		final static int DONE = 0;
		int mState;
		int total = 0;

		appThread(Handler h) 
		{
			mHandler = h;
		}

		public void run() 
		{
			mState = RUNNING;   

			while (mState == RUNNING) 
			{
				try 
				{
					Thread.sleep(delay);
				} 
				catch (InterruptedException e) 
				{
					Log.e("ERROR", "Thread was Interrupted");
				}

				Message msg = mHandler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("total", total);
				msg.setData(b);

				mHandler.sendMessage(msg);
				total+=1;

				if(total == 255)
					mState = DONE;
			}
		}

		public void setState(int state) 
		{
			mState = state;
		}
	}
	/**
	 * Sends a single empty message after initialdelay.
	 */
	private class iniThread extends Thread
	{
		Handler mHandler;

		iniThread(Handler h) 
		{
			mHandler = h;
		}

		public void run() 
		{
			try 
			{
				Thread.sleep(initialdelay);
			} 
			catch (InterruptedException e) 
			{
				Log.e("ERROR", "Thread was Interrupted");
			}

			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}
	/**
	 * Counts from 0 to 254 like appThread, for the right-side fade.
	 */
	private class rThread extends Thread 
	{
		Handler mHandler;
		final static int RUNNING = 1;
		final static int DONE = 0;
		int mState;
		int total = 0;

		rThread(Handler h) 
		{
			mHandler = h;
		}

		public void run() 
		{
			mState = RUNNING;   

			while (mState == RUNNING) 
			{
				try 
				{
					Thread.sleep(delay);
				} 
				catch (InterruptedException e) 
				{
					Log.e("ERROR", "Thread was Interrupted");
				}

				Message msg = mHandler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("total", total);
				msg.setData(b);

				mHandler.sendMessage(msg);
				total+=1;

				if(total == 255)
					mState = DONE;
			}
		}

		public void setState(int state) 
		{
			mState = state;
		}
	}

	/**
	 * Posts the same step of 2 every scrolldelay ms until set to DONE; the handler it was given
	 * decides the direction.
	 */
	private class scrollThread extends Thread 
	{
		Handler mHandler;
		final static int RUNNING = 1;
		final static int DONE = 0;
		int mState;
		int total = 2;

		scrollThread(Handler h) 
		{
			mHandler = h;
		}

		public void run() 
		{
			mState = RUNNING;   

			while (mState == RUNNING) 
			{
				try 
				{
					Thread.sleep(scrolldelay);
				} 
				catch (InterruptedException e) 
				{
					Log.e("ERROR", "Thread was Interrupted");
				}

				Message msg = mHandler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("total", total);
				msg.setData(b);

				mHandler.sendMessage(msg);
			}
		}

		public void setState(int state) 
		{
			mState = state;
		}
	}

	/**
	 * Detects flings on the right strip; a fling counts when it is mostly horizontal and both
	 * distance and speed exceed 100.
	 */
	private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

		private static final int SWIPE_THRESHOLD = 100;
		private static final int SWIPE_VELOCITY_THRESHOLD = 100;

		/**
		 * Returning true on down lets the detector receive the rest of the gesture.
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean result = false;
			try {
				float diffY = e2.getY() - e1.getY();
				float diffX = e2.getX() - e1.getX();
				if (Math.abs(diffX) > Math.abs(diffY)) {
					if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
						// only a swipe to the left triggers the right-edge action
						if (!(diffX > 0)) {
							executeRightAction();
						}
					}
				} 
			} catch (Exception exception) {
				exception.printStackTrace();
			}

			return result;
		}
	}

	/**
	 * Returns null, so the service can only be started, not bound.
	 */
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate()
	{
		super.onCreate();
		// prefs must exist before onStartCommand, since the loaders read from it.
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplication());

		// At density 1.5 this gives 37.5, rounded up to 38.
		statusBarHeight = (int) Math.ceil(25 * getApplicationContext().getResources().getDisplayMetrics().density);

		if(prefs.getBoolean("noti_enabled", true))
			mStartForeground();
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		// Configuration changes rebuild every window through mBroadcastReceiver; onDestroy
		// unregisters it.
		registerReceiver(mBroadcastReceiver, mIntentFilter);
		wm = (WindowManager) getSystemService(WINDOW_SERVICE);
	}

	/**
	 * The order matters. scale comes before loadSizes because dpToPx needs it. loadTheme comes
	 * before loadPreferences for the home icon. Both must run before the bar is built, and
	 * addLeftMargin sets display before addBar uses it. A repeated start keeps the left strip and
	 * rebuilds the bar.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{	
		scale = getApplicationContext().getResources().getDisplayMetrics().density;
		// START_STICKY restarts arrive with a null intent, which counts as not visible.
		visible = intent == null ? false : intent.getBooleanExtra("visible", false);
		topL = prefs.getBoolean("topL", true);
		botL = prefs.getBoolean("botL", true);
		topR = prefs.getBoolean("topR", true);
		botR = prefs.getBoolean("botR", true);
		botIcon = prefs.getBoolean("botIcon", true);
		sensibility = prefs.getInt("sensibility", 2);
		density = prefs.getInt("density", 3);
		rightAction = 0;

		loadTheme();
		loadPreferences(getApplication());
		loadSizes();

		if (leftMarginView == null)
			addLeftMargin();

		if(barView != null)
		{
			wm.removeView(barView);
			addBar();
		}
		else
			addBar();

		if ((rightMarginView == null) && rightAction > 0)
			addRightMargin();

		// The bar is never shorter than the display plus the status bar, so this is at least the
		// status bar height; 1318 minus 1280 gives 38.
		scrollableValue = (mBar.getHeight() - display.getHeight());

		return START_STICKY;
	}

	/**
	 * Posts an ongoing notification, id 1, that opens the preferences screen; the noti_trans
	 * preference picks the small icon.
	 */
	private void mStartForeground()
	{
		boolean trans = prefs.getBoolean("noti_trans", false);
		Intent notificationIntent = new Intent(this, preferences.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
		.setContentTitle(getString(R.string.app_name))
		.setContentText(getString(R.string.noti_desc))
		.setSmallIcon(trans ? R.drawable.trans_icon : R.drawable.notification_icon)
		.setContentIntent(pendingIntent).setOngoing(true).setWhen(0);

		startForeground(1, mBuilder.getNotification());
	}

	/**
	 * Decodes the three menu icons at 60 by 60 raw pixels, not dp.
	 */
	private void loadRightMenu()
	{
		rmHome = BitmapFactory.decodeResource(getApplication().getResources(), R.drawable.home);
		rmHome = Bitmap.createScaledBitmap(rmHome, 60, 60, true);
		rmLock = BitmapFactory.decodeResource(getApplication().getResources(), R.drawable.lock);
		rmLock = Bitmap.createScaledBitmap(rmLock, 60, 60, true);
		rmSet = BitmapFactory.decodeResource(getApplication().getResources(), R.drawable.settings);
		rmSet = Bitmap.createScaledBitmap(rmSet, 60, 60, true);
	}

	/**
	 * Does nothing when the strips are visible or the press was shorter than initialdelay.
	 * Otherwise it maps the selection: an index of 0 or more starts the actions activity with that
	 * entry's action, package and activity; -2 sends "home", -3 sends "turn_off", -4 opens
	 * preferences, and -1 starts nothing. FLAG_ACTIVITY_NEW_TASK is needed because the activities
	 * are started from a service context.
	 */
	public void executeAction() 
	{

		if (!visible)
		{
			String action;
			String action_value;
			String action_value_activity;
			int selI = mApp.getSelIndex();

			if(appWasOpened)
			{
				Intent i = new Intent();
				if(selI >= 0) {
					action = app_action.get(selI);
					action_value = app_action_value.get(selI);
					action_value_activity = app_action_value_activity.get(selI);
					i = new Intent(getApplication(), actions.class);
					i.putExtra("action", action);
					i.putExtra("action_value", action_value);
					i.putExtra("action_value_activity", action_value_activity);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				
				} else if (selI == -2){ //Home button
					i = new Intent(getApplication(), actions.class);
					i.putExtra("action", "home");
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				} else if (selI == -3) { // Turn Off
					i = new Intent(getApplication(), actions.class);
					i.putExtra("action", "turn_off");
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				} else if (selI == -4) { // Options

					i = new Intent(getApplication(), preferences.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				}
			}
			else
				return;
		}
	}

	public void executeRightAction() {
	}

	/**
	 * Theme images are resource ids stored in preferences. The text colour is a hex RRGGBB string,
	 * so "ff8000" gives 255, 128 and 0. Any parse failure falls back to white.
	 */
	public void loadTheme()
	{
		bar_bg = prefs.getInt("bar_bg", def_bar_bg);
		app_popup = prefs.getInt("app_popup", def_app_popup);
		home_icon = prefs.getInt("home_icon", def_home_icon);
		cancel_icon = prefs.getInt("cancel_icon", def_cancel_icon);

		try
		{
			int color = Integer.parseInt(prefs.getString("text_color", "ffffff"), 16);
			r = (color >> 16) & 0xFF;
			g = (color >> 8) & 0xFF;
			b = (color >> 0) & 0xFF;
		}
		catch (Exception e) {
			r = 255;
			g = 255;
			b = 255;
		}

	}
	/**
	 * A density outside 1 to 5 leaves mBarWidth at its previous value. The popup is always 220 by
	 * 65 dp.
	 */
	public void loadSizes()
	{

		switch (density) {
		case 1:
			mBarWidth = dpToPx(55);
			break;
		case 2:
			mBarWidth = dpToPx(65);
			break;

		case 3:
			mBarWidth = dpToPx(75);
			break;
		case 4:
			mBarWidth = dpToPx(85);
			break;
		case 5:
			mBarWidth = dpToPx(95);
			break;
		default:

			break;
		}

		mPopupHeight = dpToPx(65);
		mPopupWidth = dpToPx(220);
		maxAlpha = prefs.getInt("opacity", 230);
	}

	/**
	 * Adds the right strip at the right edge, with widths 10, 15 or 20 in raw pixels. Only the
	 * bottom-only setting offsets it to the middle; other settings keep the layout height except
	 * when both halves are on.
	 */
	public void addRightMargin() {

		LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		rightMarginView = inflate.inflate(R.layout.activity_maindock,null);

		ImageView imgTopLeft = (ImageView) rightMarginView.findViewById(R.id.imgTopLeft);
		switch (sensibility) 
		{

		case 1:
			imgTopLeft.getLayoutParams().width = 10;
			break;

		case 2:
			imgTopLeft.getLayoutParams().width = 15;
			break;

		case 3:
			imgTopLeft.getLayoutParams().width = 20;
			break;
		}

		if(visible)
			imgTopLeft.setBackgroundColor(Color.RED);
		else
			imgTopLeft.setBackgroundColor(Color.TRANSPARENT);

		// Touches pass straight to the gesture detector, so this strip reacts only to flings.
		rightMarginView.setOnTouchListener(new View.OnTouchListener() 
		{
			public boolean onTouch(View v, MotionEvent event) 
			{
				return gestureDetector.onTouchEvent(event);
			}
		}
				);

		display = wm.getDefaultDisplay();
		WindowManager.LayoutParams paramR = new WindowManager.LayoutParams();
		paramR.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		paramR.format = PixelFormat.RGBA_8888;
		paramR.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		paramR.gravity = Gravity.TOP | Gravity.LEFT;
		paramR.width = WindowManager.LayoutParams.WRAP_CONTENT;
		paramR.height = WindowManager.LayoutParams.WRAP_CONTENT;
		if(botL && topL) {
			imgTopLeft.getLayoutParams().height = Math.round(display.getHeight());
		} else if (botL && !topL) {
			paramR.y = display.getHeight()/2; 
			imgTopLeft.getLayoutParams().height = Math.round(display.getHeight()/2);
		}

		// Anchored to the left, so x is the display width less the strip width.
		paramR.x = display.getWidth() - imgTopLeft.getLayoutParams().width;
		wm.addView(rightMarginView, paramR);

	}

	/**
	 * Adds the left strip with widths 7, 10 or 15 dp. Both halves give full height; bottom only
	 * starts at half the display, so 1280 gives y 640 and height 640; top only takes the upper
	 * half; neither keeps the layout height. It also sets display, and its param is later replaced
	 * by addBar's.
	 */
	public void addLeftMargin()
	{

		LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		leftMarginView = inflate.inflate(R.layout.activity_maindock,null);
		ImageView imgTopLeft = (ImageView) leftMarginView.findViewById(R.id.imgTopLeft);

		switch (sensibility) 
		{

		case 1:
			imgTopLeft.getLayoutParams().width = dpToPx(7);
			break;
		case 2:
			imgTopLeft.getLayoutParams().width = dpToPx(10);
			break;
		case 3:
			imgTopLeft.getLayoutParams().width = dpToPx(15);
			break;
		}

		if(visible)
			imgTopLeft.setBackgroundColor(Color.RED);
		else
			imgTopLeft.setBackgroundColor(Color.TRANSPARENT);

		leftMarginView.setOnTouchListener(touch);

		display = wm.getDefaultDisplay();
		param = new WindowManager.LayoutParams();
		param.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		param.format = PixelFormat.RGBA_8888;
		param.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		param.gravity = Gravity.TOP | Gravity.LEFT;
		param.width = WindowManager.LayoutParams.WRAP_CONTENT;
		param.height = WindowManager.LayoutParams.WRAP_CONTENT;

		if(botL && topL) {
			imgTopLeft.getLayoutParams().height = Math.round(display.getHeight());
		} else if (botL && !topL){
			param.y = display.getHeight()/2;
			imgTopLeft.getLayoutParams().height = Math.round(display.getHeight()/2);
		} else if (!botL && topL) {
			imgTopLeft.getLayoutParams().height = Math.round(display.getHeight()/2);
		}

		wm.addView(leftMarginView, param);
	}
	/**
	 * Builds a new DrawView, which recreates mBar and mApp, in a window 0 wide so it takes no
	 * touches until ACTION_DOWN widens it through param.
	 */
	public void addBar() 
	{
		barView = new DrawView(getApplication());
		barView.setFocusable(false);
		param = new WindowManager.LayoutParams();
		param.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		param.format = PixelFormat.RGBA_8888;
		param.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		param.gravity = Gravity.TOP | Gravity.LEFT;
		param.height = display.getHeight();
		param.width = 0;
		wm.addView(barView, param);
	}

	/**
	 * Ending the thread through its state lets it finish its current step; isScrolling then allows
	 * a new scroll to start.
	 */
	public void stopScroll()
	{
		if (isScrolling) 
		{
			scrollingThread.setState(scrollThread.DONE);
			isScrolling = false;
		}
	}

	/**
	 * Starts at most one scroll thread, and only while the bar has not passed its bottom limit.
	 */
	public void scrollDown()
	{
		if (mBar.getY() >= (scrollableValue * -1) && (!isScrolling)) 
		{
			scrollingThread = new scrollThread(sd_handler);
			scrollingThread.start();
			isScrolling = true;
		}
	}

	/**
	 * Starts at most one scroll thread, and only while the bar is scrolled above 0.
	 */
	public void scrollUp()
	{
		if (mBar.getY() < 0 && (!isScrolling)) 
		{
			scrollingThread = new scrollThread(su_handler);
			scrollingThread.start();
			isScrolling = true;
		}
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		if (barView != null)
			wm.removeView(barView);
		if (leftMarginView != null)
			wm.removeView(leftMarginView);
		// The right strip is removed only under the same rightAction condition that added it.
		if (rightMarginView != null && rightAction > 0)
			wm.removeView(rightMarginView);

		unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * A configuration change can change the display size, so every window is rebuilt from the
	 * lists already loaded. The scroll is reset to the top, every open and animation flag is
	 * cleared, and scrollableValue is recomputed for the new height.
	 */
	public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() 
	{
		public void onReceive(Context context, Intent myIntent) 
		{
			if (myIntent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED))
			{
				lastBarY = 0;

				if (barView != null)
					wm.removeView(barView);
				if (leftMarginView != null)
					wm.removeView(leftMarginView);
				if (rightMarginView != null)
					wm.removeView(rightMarginView);

				addLeftMargin();
				addBar();
				if (rightAction > 0)
					addRightMargin();

				mApp.setAlpha(0);
				appOpened = false;
				rAlpha = 0;
				rOpened = false;
				moving = false;
				barIsOpen = false;
				isAnimating = false;

				scrollableValue = (mBar.getHeight() - display.getHeight());
			}
		}
	};

}
