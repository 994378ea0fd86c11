/*
 * Lazily created singleton around Firebase Remote Config that supplies ad-scheduling parameters:
 * rest and check times, ad method, first-time value, editor and export times, counts and
 * before/after settings, and two on/off flags. The constructor turns developer mode off and loads
 * defaults from an XML resource, so the getters return those defaults until a fetch has been
 * activated. fetchRemoteConfig starts an asynchronous fetch tied to an activity and activates the
 * fetched values only on success. Each getter reads whatever set of values is active at the moment
 * it is called.
 */
package com.cyvilix.chromakeystudio;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class RemoteConfigManager {

    public static final long MODE_DISABLED = 0;
    public static final long MODE_ENABLED = 1;

    public static final long TIMING_BEFORE = 0;
    public static final long TIMING_AFTER = 1;
    public static final long TIMING_BOTH = 2;

    public static final long METHOD_INTERSTITIAL = 0;
    public static final long METHOD_BANNER = 1;

    private static final String TAG = "RemoteConfig";

    /**
     * Cache expiration passed to fetch, in seconds: cached values younger than 10 seconds are
     * reused instead of contacting the server.
     */
    private static final long FETCH_INTERVAL_SECONDS = 10;

    private static final String KEY_AD_REST_TIME = "ad_rest_time";
    private static final String KEY_AD_CHECK_TIME = "ad_check_time";
    private static final String KEY_AD_METHOD = "ad_method";
    private static final String KEY_AD_FIRST_TIME = "ad_firsttime";

    private static final String KEY_AD_EDITOR_TIME = "ad_editor_time";
    private static final String KEY_AD_EDITOR_TIMES = "ad_editor_times";
    private static final String KEY_AD_EDITOR_AFTER_OR_BEFORE = "ad_editor_afterorbefore";

    private static final String KEY_AD_EXPORT_TIME = "ad_export_time";
    private static final String KEY_AD_EXPORT_TIMES = "ad_export_times";
    private static final String KEY_AD_EXPORT_AFTER_OR_BEFORE = "ad_export_afterorbefore";

    private static final String KEY_AD_END_EXPORT_ENABLED = "ad_endexport_enabled";
    private static final String KEY_AD_DISPLAY_OUTPUT_ENABLED = "ad_displayoutput_enabled";

    private static RemoteConfigManager instance;

    private FirebaseRemoteConfig remoteConfig;

    public static RemoteConfigManager getInstance() {

        // Created on first use. Later calls return the same instance, which holds the same
        // FirebaseRemoteConfig.
        if(instance == null) {
            instance = new RemoteConfigManager();
        }
        return instance;
    }

    private RemoteConfigManager() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build();
        remoteConfig.setConfigSettings(configSettings);

        // With defaults loaded, every key present in the XML has a value even before any fetch
        // completes, or if every fetch fails.
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
    }

    public void fetchRemoteConfig(final Activity activity) {
        // Passing the activity scopes the listener to it. The callback is removed when the
        // activity stops, so a fetch that finishes after that point is not activated here.
        remoteConfig.fetch(FETCH_INTERVAL_SECONDS).addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // Fetched values stay pending until they are activated. A failed task leaves
                    // the previously active values, or the defaults, in place.
                    remoteConfig.activateFetched();
                }
            }
        });
    }

    public long getAdRestTime() {
        // A key missing from both the server and the defaults yields 0 here. The boolean getters
        // yield false in that case.
        return remoteConfig.getLong(KEY_AD_REST_TIME);
    }

    public long getAdCheckTime() {
        return remoteConfig.getLong(KEY_AD_CHECK_TIME);
    }

    public long getAdMethod() {
        return remoteConfig.getLong(KEY_AD_METHOD);
    }

    public long getAdFirstTime() {
        return remoteConfig.getLong(KEY_AD_FIRST_TIME);
    }

    public long getAdEditorTime() {
        return remoteConfig.getLong(KEY_AD_EDITOR_TIME);
    }

    public long getAdEditorTimes() {
        return remoteConfig.getLong(KEY_AD_EDITOR_TIMES);
    }

    public long getAdEditorAfterOrBefore() {
        return remoteConfig.getLong(KEY_AD_EDITOR_AFTER_OR_BEFORE);
    }

    public long getAdExportTime() {
        return remoteConfig.getLong(KEY_AD_EXPORT_TIME);
    }

    public long getAdExportTimes() {
        return remoteConfig.getLong(KEY_AD_EXPORT_TIMES);
    }

    public long getAdExportAfterOrBefore() {
        return remoteConfig.getLong(KEY_AD_EXPORT_AFTER_OR_BEFORE);
    }

    public boolean isAdEndExportEnabled() {
        return remoteConfig.getBoolean(KEY_AD_END_EXPORT_ENABLED);
    }

    public boolean isAdDisplayOutputEnabled() {
        return remoteConfig.getBoolean(KEY_AD_DISPLAY_OUTPUT_ENABLED);
    }
}
