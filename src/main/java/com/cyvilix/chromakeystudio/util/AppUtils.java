package com.cyvilix.chromakeystudio.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

/**
 * General app utility methods
 */

public class AppUtils {
  private static final String PREF_FIRST_TIME_LAUNCH = "is_firsttimelaunch";
  private static Toast toast;

  /**
   * Formats time duration
   *
   * @param seconds Time duration measured in seconds
   * @return A String with formatted time duration
   */
  public static String formatDuration (long seconds) {
    // Hours are not wrapped into days: 3725 gives "01:02:05", 90000 gives "25:00:00", and 125
    // gives "02:05".
    long hour = seconds / 3600;
    long minute = (seconds % 3600) / 60;
    long second = seconds % 60;

    String formatString;
    if (hour > 0) {
      formatString = String.format("%02d:%02d:%02d", hour, minute, second);
    } else {
      formatString = String.format("%02d:%02d", minute, second);
    }
    return formatString;
  }

  public static void showToast(Context context, String message) {
    // Cancelling the previous toast makes rapid calls replace the message instead of queuing
    // behind it.
    if (toast != null) {
      toast.cancel();
    }
    toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
    toast.show();
  }

  /**
   * Checks whether the user has launched the app for the first time
   */
  public static boolean isFirstTimeLaunch(Context context) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

    // The first call stores false and returns true, so every later call returns false. Only the
    // first caller in the app's lifetime sees true.
    if (preferences.contains(PREF_FIRST_TIME_LAUNCH)) {
      return preferences.getBoolean(PREF_FIRST_TIME_LAUNCH, true);
    } else {
      preferences.edit().putBoolean(PREF_FIRST_TIME_LAUNCH, false).apply();
      return true;
    }
  }
}
