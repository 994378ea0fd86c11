// Stand-in for Firebase Analytics, which no registry serves: events go to logcat.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics
{
    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context)
    {
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled)
    {
        // The setting is only logged; Firebase actually turns collection on or off.
        Log.i(TAG, "collection enabled: " + enabled);
    }

    public void logEvent(String name, Bundle params)
    {
        Log.i(TAG, name + " " + params);
    }
}
