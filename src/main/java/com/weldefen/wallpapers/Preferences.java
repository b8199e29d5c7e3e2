/*
 * Preference screen for the wallpaper rotator, built from the preferences XML. On creation it logs
 * the values stored through SharedPreferencesHelper and starts listening to the screen's own
 * preference store. It shows a notice dialog at once. Every change, and every stop, copies the
 * whole screen store back through the helper.
 */
package com.weldefen.wallpapers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import java.util.Map;

public class Preferences extends PreferenceActivity
  implements SharedPreferences.OnSharedPreferenceChangeListener
{
  public static final String PREFS_FILE_NAME = "wallpaper_preferences";
  public static final String TAG = Preferences.class.getName();
  private SharedPreferences screenSettings;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.preferences);
    // Debug-only dump of the values already stored through the helper.
    Map<String, ?> prefsMap = new SharedPreferencesHelper(this).getPrefsMap();
    for (String key : prefsMap.keySet())
    {
      MyLog.logd(TAG, key + ": " + prefsMap.get(key).toString());
    }
    // The screen's own store is both what the listener watches and what gets copied out.
    this.screenSettings = getPreferenceScreen().getSharedPreferences();
    this.screenSettings.registerOnSharedPreferenceChangeListener(this);
    // Set before the user does anything, so the caller receives RESULT_PREFERENCES_DONE with the
    // original intent however this screen is left.
    setResult(Main.RESULT_PREFERENCES_DONE, getIntent());
    // Id 0 carries no meaning here: onCreateDialog builds the same notice for any id.
    showDialog(0);
  }

  protected Dialog onCreateDialog(int id)
  {
    return new AlertDialog.Builder(this).setIcon(R.drawable.ic_popup_reminder).setTitle("Notice").setMessage(getResources().getString(R.string.rotator_service_preferences_info)).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
    {
      // Empty on purpose: the OK button only has to close the notice, which AlertDialog does by
      // itself.
      public void onClick(DialogInterface dialog, int which)
      {
      }
    }).create();
  }

  public void onSharedPreferenceChanged(SharedPreferences preferences, String key)
  {
    // The changed key is ignored; the full store is copied on every change.
    new SharedPreferencesHelper(this).saveSettings(this.screenSettings.getAll());
  }

  @Override
  public void onStop()
  {
    super.onStop();
    new SharedPreferencesHelper(this).saveSettings(this.screenSettings.getAll());
  }
}
