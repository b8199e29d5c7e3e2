/*
 * Long-running service that keeps the rotation alarm in step with the user's preferences. It also
 * rotates the wallpaper once when a scheduled change was missed while the screen was off. onCreate
 * starts a worker thread that polls every five seconds: when rotation is enabled it sets a
 * repeating alarm that starts WallpaperRotatorService, and when rotation is disabled it cancels
 * that alarm. Between those cases the thread checks the flag WallpaperRotatorService stores under
 * LOG_FILENAME. The static screen-on flag is shared with WallpaperRotatorService, screen on/off
 * broadcasts go to a ScreenStatusBroadcastReceiver registered here, and each start or stop posts a
 * notification.
 */
package com.weldefen.wallpapers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;

import java.util.HashMap;

public class WallpaperRotatorManager extends Service {
	public static final String TAG = WallpaperRotatorManager.class.getName();
	private ScreenStatusBroadcastReceiver screenStatusReceiver;
	private Runnable checker;
	private Thread workerThread;
	/**
	 * Static so that WallpaperRotatorService, a separate service instance, can read it. It starts
	 * true, so alarms rotate directly until setIsScreenOn changes it.
	 */
	private static boolean _isScreenOn = true;
	
    public static boolean isScreenOn() {
		return _isScreenOn;
	}

	public static void setIsScreenOn(boolean _isScreenOn) {
		WallpaperRotatorManager._isScreenOn = _isScreenOn;
	}

	public class LocalBinder extends Binder {
		WallpaperRotatorManager getService() {
        	return WallpaperRotatorManager.this;
        }
    }

	@Override
	public IBinder onBind(Intent arg0) {
		// Clients get the plain mBinder, whose onTransact defers to Binder's default handling.
		return mBinder;
	}
	
    /**
     * Always posts with id 0, so each new notice replaces the previous one. Tapping it opens the
     * Main activity.
     */
    private void showNotification(String ticker, String title, String message, int icon) {
        NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification notification = new Notification(icon, ticker, System.currentTimeMillis());
        
        Intent launchIntent = new Intent(this, Main.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, launchIntent, 0);
        notification.setLatestEventInfo(this, title, message, pendingIntent);
        
        mNM.notify(0, notification);
    }
	
    private final IBinder mBinder = new Binder() {
		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply,
		        int flags) throws RemoteException, SecurityException {
		    return super.onTransact(code, data, reply, flags);
		}
    };
	
    
	public WallpaperRotatorManager(){
		// Only the Runnable is built here. It calls getApplicationContext and getSystemService,
		// which need the service's context, and it runs only once onCreate starts the worker
		// thread.
		checker = new Runnable() {
			@Override
			public void run() {
		        // isRotating and schedule exist only in this thread and record what the alarm was
		        // last set to, so each pass compares the current preferences against the last
		        // applied state.
		        boolean isRotating = false;
		        String schedule = null;
		        SharedPreferencesHelper sph = new SharedPreferencesHelper(getApplicationContext());
				HashMap<String, String> scheduleList = new HashMap<String, String>();
				// Keys are the schedule preference values in milliseconds (one day, twelve hours,
				// one hour). Each maps to the label shown in the started notification.
				scheduleList.put("86400000", "Daily");
				scheduleList.put("43200000", "Every 12 hours");
				scheduleList.put("3600000", "Hourly");
				Intent myIntent = new Intent(WallpaperRotatorManager.this, WallpaperRotatorService.class);
				// Request code 0 with the same Intent gives the same PendingIntent on every pass.
				// As a result, setRepeating replaces any earlier alarm for it, and cancel removes
				// that alarm.
				PendingIntent pendingIntent = PendingIntent.getService(WallpaperRotatorManager.this, 0, myIntent, 0);
				AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
				// Poll the preferences every 5 seconds until the rotator is disabled
	        	while(true){
	    			// Exits when rotation is off and this thread has no alarm set. After the
	    			// disable branch below clears isRotating, the next pass ends the thread here.
	    			if(!(sph.isRotatorEnabled()) && !isRotating){
        	        	MyLog.logd(TAG, "Wallpaper is not enabled and is not running");
	    				WallpaperRotatorManager.this.stopSelf();
	    				return;
	    			}
	        		try {
	        			MyLog.logd(TAG, "Checking current preferences");
	        			MyLog.logd(TAG, "Is enabled " + new Boolean(sph.isRotatorEnabled()).toString() + " Schedule: " + sph.getRotationSchedule());
	        			// (re)schedule when turned on or when the schedule was changed
	        			if(sph.isRotatorEnabled() && (!isRotating || !sph.getRotationSchedule().equals(schedule))) {
	        				MyLog.logd(TAG, "Scheduling wallpaper rotation at every " + sph.getRotationSchedule() + " sec");
	        				// The first trigger is the current elapsed time, so one rotation
	        				// happens right away. The schedule string is parsed as the repeat
	        				// interval in milliseconds, so "3600000" repeats hourly.
	        				// ELAPSED_REALTIME does not wake the device, so alarms that fall due
	        				// while it sleeps fire when it next wakes.
	        				alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), new Long(sph.getRotationSchedule()), pendingIntent);
	        				isRotating = true;
	        				// Remembering the applied schedule means a later change, for example
	        				// from "3600000" to "86400000", fails the equals test above and
	        				// triggers a reschedule.
	        				schedule = sph.getRotationSchedule();
	            			WallpaperRotatorManager.this.showNotification(
	                                WallpaperRotatorManager.this.getResources().getString(R.string.rotator_service_started_notice),
	                                WallpaperRotatorManager.this.getResources().getString(R.string.rotator_service_started_label),
	                                WallpaperRotatorManager.this.getResources().getString(R.string.rotator_service_started_msg) + " " + scheduleList.get(sph.getRotationSchedule()),R.drawable.buttonrotate);
	        			} else if(!(sph.isRotatorEnabled()) && isRotating) {
	        				MyLog.logd(TAG, "Deleting rotation alarm");
	        				alarmManager.cancel(pendingIntent); // cancel alarm
	        				WallpaperRotatorManager.this.showNotification(
	                                WallpaperRotatorManager.this.getResources().getString(R.string.rotator_service_stopped_notice),
	                                WallpaperRotatorManager.this.getResources().getString(R.string.rotator_service_stopped_label),
	                                WallpaperRotatorManager.this.getResources().getString(R.string.rotator_service_stopped_msg),R.drawable.buttonrotatebw);
	        				isRotating = false;
	        			} else if (isRotating && sph.isRotatorEnabled()){
	                        MyLog.logd(TAG, "Wallpaper rotator is scheduled");
	                        // A rotation was skipped while the screen was off, so catch up now
	                        if(FileHelper.getInteger(getApplicationContext(), WallpaperRotatorService.LOG_FILENAME) != WallpaperRotatorService.ROTATION_NO_CHANGE_REQUIRE){
	                        	MyLog.logd(TAG, "Emergency wallpaper change");
	                        	WallpaperManager wallpaperManager = new WallpaperManager(WallpaperRotatorManager.this.getApplicationContext(), null);
	                        	wallpaperManager.setRandWallpaperFromFavorites();
	                        	// Resetting the flag after rotating makes the catch-up happen
	                        	// once, not on every five-second pass.
	                        	FileHelper.setInt(getApplicationContext(), WallpaperRotatorService.LOG_FILENAME, WallpaperRotatorService.ROTATION_NO_CHANGE_REQUIRE);
	                        }
	        			} else if (!isRotating && !sph.isRotatorEnabled()){
    	        	        MyLog.logd(TAG, "Wallpaper is not enabled and is not running");
    	    				WallpaperRotatorManager.this.stopSelf();
			    		} else {
	        				MyLog.logd(TAG, "Is Rotating: "+ new Boolean(isRotating).toString() + 
	        						" Is enabled: "+ new Boolean(sph.isRotatorEnabled()).toString()+
	        						" Schedule: " + 
	        						sph.getRotationSchedule());
	        			}
	        			// The pause sits inside the try, so an interrupt skips it and is logged,
	        			// and the loop keeps running.
	        			Thread.sleep(5000);
	        		} catch (InterruptedException e) {
				        MyLog.logd(TAG, e.toString());
	        		}
	        	}
			}
		};
	}
    
	private void startThisService() {
        MyLog.logd(TAG, "Rotator Manager started");
		// The poll loop runs off the main thread because it sleeps between passes.
		workerThread = new Thread(null, checker, "ScreenManager");
		workerThread.start();
	}
	
	@Override
	public void onCreate() {
        MyLog.logd(TAG, "onCreate...");
        startThisService();

        screenStatusReceiver = new ScreenStatusBroadcastReceiver();
        // The same receiver is registered for both screen-off and screen-on broadcasts. The single
        // unregisterReceiver call in onDestroy removes both registrations.
        registerReceiver(screenStatusReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        registerReceiver(screenStatusReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    unregisterReceiver(screenStatusReceiver);
	    this.stopSelf();
	}
}
