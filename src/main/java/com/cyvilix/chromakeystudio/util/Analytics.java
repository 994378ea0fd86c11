/*
 * Sends app events to Firebase Analytics and writes crash context to Crashlytics through static
 * calls. initialize must run first: until it stores the analytics instance, each log method and
 * setCollectionEnabled returns without doing anything. The three menu-click methods share one
 * event name and differ only in the selected_button value. The consent and first-ad methods send
 * an empty parameter bundle, and the ad-count methods attach the given integer. The Crashlytics
 * methods don't depend on initialize.
 */
package com.cyvilix.chromakeystudio.util;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {
    public static final String PARAM_SELECTED_BUTTON = "selected_button";
    public static final String VALUE_SELECT_GALLERY = "select_gallery";
    public static final String VALUE_RECORD_VIDEO = "record_video";
    public static final String VALUE_TAKE_PICTURE = "take_picture";

    public static final String EVENT_MAIN_MENU_CLICK = "mainmenu_click";
    public static final String EVENT_CONSENT_PERSONALIZED = "userConsent_personalized";
    public static final String EVENT_CONSENT_NON_PERSONALIZED = "userConsent_nonPersonalized";
    public static final String EVENT_CONSENT_FAILED_TO_SHOW = "userConsent_failedToShow";
    private static final String EVENT_ADS_FIRST_AD_SHOWED = "ads_firstAd_showed";
    /**
     * Null until initialize, and the null checks turn every analytics call made before then into a
     * silent no-op.
     */
    private static FirebaseAnalytics firebaseAnalytics;

    private static final String PARAM_ADS_EDITOR_NUMBER = "ads_editor_number";
    private static final String EVENT_ADS_EDITOR = "ads_editor";
    private static final String PARAM_ADS_EXPORT_NUMBER = "ads_export_number";
    private static final String EVENT_ADS_EXPORT = "ads_export";

    /* FIREBASE CRASHLYTICS */
    public static final String KEY_CRASH_OPENED_URI = "crash_opened_uri";

    public static void initialize(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Only enables collection; nothing here turns it back off.
     */
    public static void setCollectionEnabled() {
        if (firebaseAnalytics == null) {
            return;
        }

        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
    }

    public static void logSelectGallery() {
        if (firebaseAnalytics == null) {
            return;
        }

        Bundle params = new Bundle();
        // For example, logSelectGallery sends mainmenu_click with selected_button set to
        // select_gallery.
        params.putString(PARAM_SELECTED_BUTTON, VALUE_SELECT_GALLERY);
        firebaseAnalytics.logEvent(EVENT_MAIN_MENU_CLICK, params);
    }

    public static void logRecordVideo() {
        if (firebaseAnalytics == null) {
            return;
        }

        Bundle params = new Bundle();
        params.putString(PARAM_SELECTED_BUTTON, VALUE_RECORD_VIDEO);
        firebaseAnalytics.logEvent(EVENT_MAIN_MENU_CLICK, params);
    }

    public static void logTakePicture() {
        if (firebaseAnalytics == null) {
            return;
        }

        Bundle params = new Bundle();
        params.putString(PARAM_SELECTED_BUTTON, VALUE_TAKE_PICTURE);
        firebaseAnalytics.logEvent(EVENT_MAIN_MENU_CLICK, params);
    }

    public static void logConsentPersonalized() {
        if (firebaseAnalytics == null) {
            return;
        }

        // Consent events carry no parameters; the event name alone records the choice.
        Bundle params = new Bundle();
        firebaseAnalytics.logEvent(EVENT_CONSENT_PERSONALIZED, params);
    }

    public static void logConsentNonPersonalized() {
        if (firebaseAnalytics == null) {
            return;
        }

        Bundle params = new Bundle();
        firebaseAnalytics.logEvent(EVENT_CONSENT_NON_PERSONALIZED, params);
    }

    public static void logConsentFailedToShow() {
        if (firebaseAnalytics == null) {
            return;
        }

        Bundle params = new Bundle();
        firebaseAnalytics.logEvent(EVENT_CONSENT_FAILED_TO_SHOW, params);
    }

    public static void logFirstAdShown() {
        if (firebaseAnalytics == null) {
            return;
        }

        Bundle params = new Bundle();
        firebaseAnalytics.logEvent(EVENT_ADS_FIRST_AD_SHOWED, params);
    }

    public static void logEditorAdCount(int number) {
        if (firebaseAnalytics == null) {
            return;
        }

        Bundle params = new Bundle();
        // The number is sent as given; logEditorAdCount(3) sends ads_editor with ads_editor_number
        // set to 3.
        params.putInt(PARAM_ADS_EDITOR_NUMBER, number);
        firebaseAnalytics.logEvent(EVENT_ADS_EDITOR, params);
    }

    public static void logExportAdCount(int number) {
        if (firebaseAnalytics == null) {
            return;
        }

        Bundle params = new Bundle();
        params.putInt(PARAM_ADS_EXPORT_NUMBER, number);
        firebaseAnalytics.logEvent(EVENT_ADS_EXPORT, params);
    }

    public static void crash() {
        // Raises a crash through Crashlytics on purpose, so the app ends unless the caller catches
        // it.
        Crashlytics.getInstance().crash();
    }

    public static void logMessage(String log) {
        // Adds the text to the Crashlytics log that goes with the next report.
        Crashlytics.log(log);
    }

    public static void setCrashOpenedUri(Uri uri) {
        // uri must not be null, since toString is called on it; each call overwrites the earlier
        // value under the same key.
        Crashlytics.setString(KEY_CRASH_OPENED_URI, uri.toString());
    }
}
