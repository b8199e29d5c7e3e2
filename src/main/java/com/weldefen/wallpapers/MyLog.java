/*
 * Wraps Android debug and error logging behind one static switch; while isDebugOn is false, every
 * call is dropped.
 */
package com.weldefen.wallpapers;

import android.util.Log;

public class MyLog
{
  private static boolean isDebugOn = false;

  public static void logd(String tag, String message)
  {
    if (isDebugOn)
      Log.d(tag, message);
  }

  public static void loge(String tag, String message)
  {
    if (isDebugOn)
      Log.e(tag, message);
  }
}
