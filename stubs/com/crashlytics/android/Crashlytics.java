// Stand-in for Crashlytics, which no registry serves: messages and keys go to logcat.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics
{
    private static final String TAG = "Crashlytics";
    private static final Crashlytics instance = new Crashlytics();

    public static Crashlytics getInstance()
    {
        return instance;
    }

    public static void log(String message)
    {
        Log.i(TAG, message);
    }

    public static void setString(String key, String value)
    {
        // The pair is only logged here; Crashlytics keeps it to attach to later crash reports.
        Log.i(TAG, key + " = " + value);
    }

    public void crash()
    {
        throw new RuntimeException("This is a crash");
    }
}
