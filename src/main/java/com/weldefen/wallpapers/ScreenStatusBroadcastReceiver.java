/*
 * Tracks whether the screen is on: every broadcast received sets the shared flag in
 * WallpaperRotatorManager, false for screen-off and true for any other action.
 */
package com.weldefen.wallpapers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScreenStatusBroadcastReceiver extends BroadcastReceiver {

	public final  static String TAG = ScreenStatusBroadcastReceiver.class.getName(); 
	
	@Override
	public void onReceive(Context context, Intent intent) {
		MyLog.logd(TAG, "My Action is " + intent.getAction());
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
			WallpaperRotatorManager.setIsScreenOn(false);
		} else {
			WallpaperRotatorManager.setIsScreenOn(true);
		}

	}



	
}
