/*
 * Short-lived service started by the repeating alarm: each time it is created, it runs one pass on
 * a new thread and then stops itself. With the screen on, it clears the catch-up flag and applies
 * a random favorite. With the screen off, it only stores ROTATION_CHANGE_REQUIRE under
 * LOG_FILENAME, and WallpaperRotatorManager's poll loop acts on that later.
 */
package com.weldefen.wallpapers;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class WallpaperRotatorService extends Service {
    public static final String TAG = WallpaperRotatorService.class.getName();
	public static final long SLEEP_INTERVAL = 1000L;
	/**
	 * Name under which FileHelper stores the catch-up flag that WallpaperRotatorManager reads.
	 */
	public static final String LOG_FILENAME = "rotator_service_log";
	public static final int ROTATION_CHANGE_REQUIRE = 1;
	public static final int ROTATION_NO_CHANGE_REQUIRE = 0;
    private Thread rotatorThread;
    private Runnable rotator;

    {
    	rotator = new Runnable() {
    		
    		public void run() {
				if(WallpaperRotatorManager.isScreenOn()){
        			MyLog.logd(TAG, "No emergency rotator log");
					// The flag is cleared before rotating, so a catch-up left by an earlier
					// screen-off alarm is dropped in favor of this rotation.
					FileHelper.setInt(WallpaperRotatorService.this.getApplicationContext(), LOG_FILENAME, ROTATION_NO_CHANGE_REQUIRE);
                	WallpaperManager wallpaperManager = new WallpaperManager(WallpaperRotatorService.this.getApplicationContext(), null);
                	wallpaperManager.setRandWallpaperFromFavorites();
				}
				else{
					// Leave a marker so the manager rotates once the screen is back on
	                MyLog.logd(TAG, "Screen is off");
	                MyLog.logd(TAG, "Creating emergency rotator log");
	                FileHelper.setInt(WallpaperRotatorService.this.getApplicationContext(), LOG_FILENAME, ROTATION_CHANGE_REQUIRE);
				}
    			//this service needs to self destruct
    			WallpaperRotatorService.this.stopSelf();
    		}
    	};    
    }
    @Override
    public IBinder onBind(Intent arg0) {
	return mBinder;
    }
    
    private final IBinder mBinder = new Binder() {
		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply,
		        int flags) throws RemoteException, SecurityException {
		    return super.onTransact(code, data, reply, flags);
		}
    };
    public class LocalBinder extends Binder {
    	WallpaperRotatorService getService() {
            // Return this instance so clients can call public methods
            return WallpaperRotatorService.this;
        }
    }
    
    @Override
    public void onCreate() {
    	// Because run ends with stopSelf, the next alarm creates the service again and this line
    	// starts a fresh pass.
    	rotatorThread = new Thread(null, rotator, "WallpaperRotatorService");
   	    rotatorThread.start();
    }
    
}
