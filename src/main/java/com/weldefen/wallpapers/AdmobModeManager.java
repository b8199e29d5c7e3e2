/*
 * Holds the ad mode as one process-wide static string, null until setMode first runs; every read
 * and write is logged.
 */
package com.weldefen.wallpapers;

public class AdmobModeManager {
    private static String _mode;
    public static final String TAG=AdmobModeManager.class.getName();

    public static String getMode(){
	MyLog.logd(TAG,"Mode is: "+_mode);
	return _mode;
    }
    
    public static void setMode(String mode){
	MyLog.logd(TAG, "Switching to "+mode+" mode");
	_mode=mode; 
    }
    
}
