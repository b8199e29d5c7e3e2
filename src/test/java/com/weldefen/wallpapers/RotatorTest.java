/*
 * Robolectric tests of the wallpaper rotator: its two settings, the WallpaperRotatorManager
 * service that schedules a repeating alarm and posts a notification, and the
 * WallpaperRotatorService that the alarm starts. Each test stores settings first and then builds
 * the services and waits for their effects with waitFor. The rotation log file holds one integer,
 * and the tests read it to see whether a rotation is still owed (ROTATION_CHANGE_REQUIRE) or was
 * done (ROTATION_NO_CHANGE_REQUIRE). Wallpaper sizes are checked against
 * WallpaperServer.FRAME_WIDTH.
 */
package com.weldefen.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import java.util.HashMap;
import java.util.Map;

import com.weldefen.wallpapers.stubs.WallpaperServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RotatorTest extends AppTestBase {

	/**
	 * Set by startRotator or by a test that builds the manager directly; stopRotator reads it, so
	 * it must run after one of them.
	 */
	private WallpaperRotatorManager manager;

	/**
	 * Both keys go through one saveSettings call. The schedule is a period in milliseconds kept as
	 * a String: "3600000" is 60 × 60 × 1000, one hour, which the notification shows as "Hourly";
	 * "43200000" is twelve hours.
	 */
	private void setRotator(boolean enabled, String schedule) {
		Map<String, Object> settings = new HashMap<String, Object>();
		settings.put(SharedPreferencesHelper.WALLPAPER_ROTATOR_ENABLE, enabled);
		settings.put(SharedPreferencesHelper.WALLPAPER_ROTATOR_SCHEDULE, schedule);
		new SharedPreferencesHelper(app).saveSettings(settings);
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private Notification lastNotification() {
		// Only the notification posted under id 0 is read, so a later post under that id replaces
		// what the tests see.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
	}

	private Bitmap wallpaper() {
		// Null until something has set the system wallpaper, as
		// withoutFavoritesTheRotationChangesNothing relies on.
		return shadowOf(android.app.WallpaperManager.getInstance(app)).getBitmap(android.app.WallpaperManager.FLAG_SYSTEM);
	}

	/** Starts the manager with the rotator on, Hourly, and waits for its alarm and notification. */
	private void startRotator() throws Exception {
		setRotator(true, "3600000");
		manager = Robolectric.buildService(WallpaperRotatorManager.class).create().get();
		waitFor(() -> alarms().peekNextScheduledAlarm() != null && lastNotification() != null);
	}

	/** Turns the rotator off and waits until the manager has stopped itself. */
	private void stopRotator() throws Exception {
		setRotator(false, "3600000");
		// Only the stored setting changes here and no stop call is made, so this passes only if
		// the running manager reacts to the saved change and stops itself.
		waitFor(() -> shadowOf(manager).isStoppedBySelf());
	}

	@Test
	public void settingsTurnTheRotatorOnAndMainStartsIt() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Takes the service that Main starts on launch out of the queue, so the check at the end
		// sees only the one started after the settings result.
		shadowOf(main).getNextStartedService();
		shadowOf(main).clickMenuItem(R.id.menu_slideshow);
		Intent request = shadowOf(main).getNextStartedActivity();
		Preferences preferences = Robolectric.buildActivity(Preferences.class, request).setup().get();
		assertEquals(app.getString(R.string.rotator_service_preferences_info), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		((CheckBoxPreference) preferences.findPreference(SharedPreferencesHelper.WALLPAPER_ROTATOR_ENABLE)).setChecked(true);
		((ListPreference) preferences.findPreference(SharedPreferencesHelper.WALLPAPER_ROTATOR_SCHEDULE)).setValue("43200000");
		SharedPreferencesHelper settings = new SharedPreferencesHelper(app);
		assertTrue(settings.isRotatorEnabled());
		assertEquals("43200000", settings.getRotationSchedule());
		// The activities are built separately, so the result is passed to Main by hand in the next
		// line.
		assertEquals(101, shadowOf(preferences).getResultCode());
		main.onActivityResult(0, 101, shadowOf(preferences).getResultIntent());
		assertEquals(WallpaperRotatorManager.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void theManagerSchedulesCatchesUpAndStops() throws Exception {
		// Wallpaper 2 becomes the only favourite, so any rotation has exactly one candidate.
		new WallpaperManager(app, "2").setFavorite();
		// A pending rotation is logged before start; the wait below passes only once the manager
		// has done it and flipped the log.
		FileHelper.setInt(app, WallpaperRotatorService.LOG_FILENAME, WallpaperRotatorService.ROTATION_CHANGE_REQUIRE);
		startRotator();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(3600000L, alarm.getIntervalMs());
		assertEquals(WallpaperRotatorService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertEquals(app.getString(R.string.rotator_service_started_notice), lastNotification().tickerText.toString());
		assertEquals(app.getString(R.string.rotator_service_started_msg) + " Hourly", lastNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		waitFor(() -> FileHelper.getInteger(app, WallpaperRotatorService.LOG_FILENAME) == WallpaperRotatorService.ROTATION_NO_CHANGE_REQUIRE);
		// The server's favourites list gives full-size links at FRAME_WIDTH × FRAME_HEIGHT, so
		// this width shows the rotated image was set.
		assertEquals(WallpaperServer.FRAME_WIDTH, wallpaper().getWidth());

		// Changing the schedule while the manager runs must reschedule the alarm without a
		// restart.
		setRotator(true, "43200000");
		waitFor(() -> alarms().peekNextScheduledAlarm().getIntervalMs() == 43200000L);
		assertEquals(app.getString(R.string.rotator_service_started_msg) + " Every 12 hours", lastNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		stopRotator();
		assertNull(alarms().peekNextScheduledAlarm());
		assertEquals(app.getString(R.string.rotator_service_stopped_notice), lastNotification().tickerText.toString());
	}

	@Test
	public void aRotatorThatIsOffStopsAtOnce() throws Exception {
		manager = Robolectric.buildService(WallpaperRotatorManager.class).create().get();
		waitFor(() -> shadowOf(manager).isStoppedBySelf());
		assertNull(alarms().peekNextScheduledAlarm());
	}

	@Test
	public void theAlarmRotatesAFavoriteOnlyWithTheScreenOn() throws Exception {
		new WallpaperManager(app, "2").setFavorite();
		startRotator();
		try {
			// The alarm is fired by sending its PendingIntent, and the service it starts is then
			// built from the queued intent.
			alarms().peekNextScheduledAlarm().operation.send();
			WallpaperRotatorService service = Robolectric.buildService(WallpaperRotatorService.class, shadowOf(app).getNextStartedService()).create().get();
			waitFor(() -> shadowOf(service).isStoppedBySelf());
			assertEquals(WallpaperServer.FRAME_WIDTH, wallpaper().getWidth());
			// Page 1 of "popular" is sorted by how often each wallpaper was logged as set, so
			// wallpaper 2 comes first only if this rotation logged it.
			assertTrue(links(baseUrl + "getWallpapers_Android/1/popular/-/320/470").get(0).contains("|graphicId|2|"));

			app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
			// Runs the main looper so the receivers get the broadcast before the next alarm is
			// sent.
			shadowOf(Looper.getMainLooper()).idle();
			alarms().peekNextScheduledAlarm().operation.send();
			WallpaperRotatorService offService = Robolectric.buildService(WallpaperRotatorService.class, shadowOf(app).getNextStartedService()).create().get();
			waitFor(() -> shadowOf(offService).isStoppedBySelf());
			// With the screen off, nothing is set and the log still says a rotation is owed.
			assertEquals(WallpaperRotatorService.ROTATION_CHANGE_REQUIRE, FileHelper.getInteger(app, WallpaperRotatorService.LOG_FILENAME));
		} finally {
			// Done in finally so the screen is on again and the manager is stopped even when an
			// assertion fails.
			app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
			shadowOf(Looper.getMainLooper()).idle();
			stopRotator();
		}
	}

	@Test
	public void withoutFavoritesTheRotationChangesNothing() throws Exception {
		// No favourite was stored, so the service has nothing to apply.
		WallpaperRotatorService service = Robolectric.buildService(WallpaperRotatorService.class).create().get();
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		assertNull(wallpaper());
		assertFalse(new WallpaperManager(app, null).setRandWallpaperFromFavorites());
	}

	@Test
	public void savedSettingsKeepStringsAndBooleansApart() {
		setRotator(true, "3600000");
		// Reads the raw stored map so that the types can be checked, not just values converted by
		// the helper.
		Map<String, ?> saved = app.getSharedPreferences(SharedPreferencesHelper.PREFS_FILE_NAME, Context.MODE_PRIVATE).getAll();
		assertEquals(Boolean.TRUE, saved.get(SharedPreferencesHelper.WALLPAPER_ROTATOR_ENABLE));
		assertEquals("3600000", saved.get(SharedPreferencesHelper.WALLPAPER_ROTATOR_SCHEDULE));
	}

	@Test
	public void theRotationLogKeepsAnInteger() {
		// A log file that was never written reads as 0.
		assertEquals(0, FileHelper.getInteger(app, "missing_log"));
		FileHelper.setInt(app, WallpaperRotatorService.LOG_FILENAME, 42);
		assertEquals(42, FileHelper.getInteger(app, WallpaperRotatorService.LOG_FILENAME));
	}
}
