/*
 * Wraps the private "wallpaper_settings" preferences file. The constructor seeds default values
 * when the file is empty. The getters fetch the file again on each call, and saveSettings writes a
 * map of String and Boolean values through one editor that the constructor creates.
 */
package com.weldefen.wallpapers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

/*
 * Helps with all the preferences and shared settings.
 */
public class SharedPreferencesHelper {
    
	public final static String TAG = SharedPreferencesHelper.class.getName();
	
	public final static String PREFS_FILE_NAME = "wallpaper_settings";
	
	// All the constants for the shared preferences
	public final static String WALLPAPER_ROTATOR_ENABLE = "wallpaper_rotator_enable";
	public final static String WALLPAPER_ROTATOR_SCHEDULE = "wallpaper_rotator_schedule";
	
	private SharedPreferences prefs;
	/**
	 * Created once in the constructor and reused by saveSettings; each commit writes every put
	 * that is pending on it at once.
	 */
	SharedPreferences.Editor editor;
	private Context context;
	
	public final static String DEBUG_ROTATOR_SCHEDULE_INTERVAL = "5000";
	
	public SharedPreferencesHelper(Context context) {
		MyLog.logd(TAG, "Init SharedPreferencesHelper");
		this.context = context;
		 
		prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
	    editor = prefs.edit();
	    Map<String, ?> main = prefs.getAll();
	    // An empty map means nothing has been stored yet, so both defaults are written and
	    // committed together.
	    if (main.isEmpty()) {
	    	MyLog.logd(TAG, "No preferences found. Setting up default preferences");
	    	// set default wallpaper rotation data
	    	editor.putBoolean(WALLPAPER_ROTATOR_ENABLE, false);
	    	editor.putString(WALLPAPER_ROTATOR_SCHEDULE, context.getString(R.string.default_rotator_schedule));
	    	editor.commit();
	    	
	    	prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
	    } else {
	    	Set<String> data = main.keySet();
	    	MyLog.logd(TAG, "Using shared preferences file");
		    // Two keys, enable and schedule, are expected; with fewer, the enable flag is put back
		    // to false.
		    if (data.size()< 2) { // 2 values for the wallpaper
		    	MyLog.logd(TAG, "Setting up default rotator disabled setting");
		    	editor.putBoolean(WALLPAPER_ROTATOR_ENABLE, false);
		    	prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
		    }
	    }
	}
	
	public Map<String, ?> getPrefsMap(){
		return prefs.getAll();
	}
	
	public String getRotationSchedule(){
		prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
		// Falls back to the default_rotator_schedule string resource when the key is absent.
		return prefs.getString(WALLPAPER_ROTATOR_SCHEDULE, context.getString(R.string.default_rotator_schedule));
	}
	
	public boolean isRotatorEnabled(){
		prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(WALLPAPER_ROTATOR_ENABLE, false);
	}
	
	public void saveSettings(Map<String, ?> data) {
		// An empty map writes nothing and skips the commit.
		if (!data.isEmpty()) {
			for (String key : data.keySet()) {
				MyLog.logd(TAG, "Saving new setting: " + key + ": " + data.get(key).toString());
				// Strings are stored as they are; every other value is cast to Boolean, so any
				// other type throws ClassCastException.
				if (data.get(key) instanceof String) {
					editor.putString(key, data.get(key).toString());
				} else { // all others
					Boolean t = (Boolean) data.get(key);
					editor.putBoolean(key, t );
				}
			}
			editor.commit();
		}
	}
	
}
