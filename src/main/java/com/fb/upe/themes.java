/*
 * Shows the built-in themes in a Gallery of preview images and saves the chosen one into default
 * SharedPreferences. loadThemes fills seven parallel lists with one entry per theme, in the same
 * order. The gallery adapter sizes itself from the preview list. The apply button passes the
 * selected gallery index to applyTheme, which copies that index's entry from every list into
 * preferences. If the app is enabled, it then starts the service with visible set to false and
 * closes the screen.
 */
package com.fb.upe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class themes extends Activity{

	Gallery gal;
        public Context mContext;
	private SharedPreferences prefs;
	
	/**
	 * The seven lists are parallel, so index i in each belongs to the same theme; the gallery
	 * position is used directly as that index.
	 */
	public ArrayList<String> array_title;
	public ArrayList<String> array_text_color;
	public ArrayList<Integer> array_preview_image;
	public ArrayList<Integer> array_bar_bg;
	public ArrayList<Integer> array_app_popup;
	public ArrayList<Integer> array_home_icon;
	public ArrayList<Integer> array_cancel_icon;
	
	
	@Override
    	public void onCreate(Bundle icicle) {
        	// requestWindowFeature must run before setContentView, or Android throws when the
        	// content is already set.
        	overridePendingTransition(R.anim.slide_right, R.anim.slide_right_out);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        	super.onCreate(icicle);
		setContentView(R.layout.themes);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		mContext = getBaseContext();
		// Must run before the adapter is attached, because getCount and getView read
		// array_preview_image.
		loadThemes();
		
		gal = (Gallery) findViewById(R.id.gallery1);
	        gal.setAdapter(new ImageAdapter(this));
		
		Button apply_but = (Button) findViewById(R.id.apply_but);
		apply_but.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				// Gallery positions match list indices because the adapter has one item per entry
				// in array_preview_image.
				int pos = gal.getSelectedItemPosition();
				applyTheme(pos);
			}
		});
		
		// hidden test button that counts installed launcher themes
		Button test = (Button) findViewById(R.id.test);
		test.setVisibility(View.GONE);
		test.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				searchThemes();
			}
		});		
	}


	// counts installed ADW and Apex launcher theme activities (test function)
	public void searchThemes(){
            	final PackageManager packageManager = getBaseContext().getPackageManager();		
	        final Intent adw = new Intent("org.adw.launcher.THEMES");
	        adw.addCategory(Intent.CATEGORY_DEFAULT);
 
	        final Intent apex = new Intent(Intent.ACTION_MAIN);
	        adw.addCategory("com.anddoes.launcher.THEME");
 
	        // Each query returns the activities that resolve the intent with the default category,
	        // and the two list sizes are shown in the toast below.
	        final List<ResolveInfo> adwThemes = packageManager.queryIntentActivities(adw, PackageManager.MATCH_DEFAULT_ONLY);
 
		final List<ResolveInfo> apexThemes = packageManager.queryIntentActivities(apex, PackageManager.MATCH_DEFAULT_ONLY);

	        Toast.makeText(getBaseContext(), "awd/nova/holo - "+adwThemes.size()+"; apex - "+apexThemes.size(), Toast.LENGTH_SHORT).show();
	}
	
	// save theme name and respective resource icons in shared preferences 
	public void applyTheme(int pos){
		// pos must lie in 0 to 3, the range of entries loadThemes adds. Any other value, including
		// -1 from a gallery with no selection, throws IndexOutOfBoundsException at the first get.
		Editor editor = prefs.edit();
		editor.putString("title", array_title.get(pos));
		editor.putInt("preview_image", array_preview_image.get(pos));
		editor.putInt("bar_bg", array_bar_bg.get(pos));
		editor.putInt("app_popup", array_app_popup.get(pos));
		editor.putInt("home_icon", array_home_icon.get(pos));
		editor.putInt("cancel_icon", array_cancel_icon.get(pos));
		editor.putString("text_color", array_text_color.get(pos));
		// commit writes synchronously, so the theme values are stored before the service is
		// started below.
		editor.commit();
		Toast.makeText(mContext, getString(R.string.theme_applied), Toast.LENGTH_SHORT).show();
		
		// If "app_enabled" has never been saved, the default of true still starts the service.
		if(prefs.getBoolean("app_enabled", true)){
			Intent serviceIntent = new Intent(getBaseContext(), service.class);
			serviceIntent.putExtra("visible", false);
			startService(serviceIntent);
		}
		// Closing the activity after applying returns the user to the previous screen.
		finish();
	}
	
	
	// image adapter for gallery view of themes
	public class ImageAdapter extends BaseAdapter {
       		
        	/**
        	 * Overwrites the activity's mContext field, so after construction both the adapter and
        	 * applyTheme's toast use the context passed here.
        	 */
        	public ImageAdapter(Context c) {
        		mContext = c;
		}

			 
	        public int getCount() {
	        	// Four themes are loaded, so the gallery shows four items.
	        	return array_preview_image.size();
	        }
 	
	        public Object getItem(int position) {
	        	// Items are identified only by their index; callers map a position back to the
	        	// lists themselves.
	        	return position;
	        }
 
	        public long getItemId(int position) {
	        	return position;
	        }	
	        
	    	public View getView(int position, View convertView, ViewGroup parent) {
	    		// A new ImageView is built for every call, sized to wrap the preview drawable with
	    		// its aspect ratio kept.
	    		ImageView imageView = new ImageView(mContext);
	    		
	    		imageView.setImageResource(array_preview_image.get(position));
	    		imageView.setAdjustViewBounds(true);
	    		imageView.setLayoutParams(new Gallery.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	    		return imageView;
	    	}
		    
	}

	/**
	 * Creates fresh lists on each call, then appends one value per theme to all seven. A new theme
	 * must add to every list in the same order, or the indices go out of step.
	 */
	public void loadThemes(){
		
		array_title = new ArrayList<String>();
		array_preview_image = new ArrayList<Integer>();
		array_bar_bg = new ArrayList<Integer>();
		array_app_popup = new ArrayList<Integer>();
		array_home_icon = new ArrayList<Integer>();
		array_cancel_icon = new ArrayList<Integer>();
		array_text_color = new ArrayList<String>();

		array_title.add("Ubuntu");
		array_preview_image.add(R.drawable.theme1);
		array_bar_bg.add(R.drawable.bar_bg);
		array_app_popup.add(R.drawable.app_popup);
		array_home_icon.add(R.drawable.ubuntu_icon);
		array_cancel_icon.add(R.drawable.cancel_icon);
		// Text colour is six hex digits with no leading '#'.
		array_text_color.add("ffffff");
		
		array_title.add("Light");
		array_preview_image.add(R.drawable.theme2);
		array_bar_bg.add(R.drawable.menu_bg);
		array_app_popup.add(R.drawable.app_popup_light);
		array_home_icon.add(R.drawable.ubuntu_icon);
		array_cancel_icon.add(R.drawable.cancel_icon);
		array_text_color.add("393939");
		
		array_title.add("Dark");
		array_preview_image.add(R.drawable.theme3);
		array_bar_bg.add(R.drawable.menu_bg_dark);
		array_app_popup.add(R.drawable.app_popup_dark);
		array_home_icon.add(R.drawable.ubuntu_icon);
		array_cancel_icon.add(R.drawable.cancel_icon);
		array_text_color.add("ffffff");
		
		array_title.add("LBP");
		array_preview_image.add(R.drawable.theme4);
		array_bar_bg.add(R.drawable.menu_bg_lbp);
		array_app_popup.add(R.drawable.app_popup_lbp);
		array_home_icon.add(R.drawable.ubuntu_icon);
		array_cancel_icon.add(R.drawable.cancel_icon);
		array_text_color.add("ffffff");
	}
	
    protected void onDestroy() {
        super.onDestroy();
    }
	


}
