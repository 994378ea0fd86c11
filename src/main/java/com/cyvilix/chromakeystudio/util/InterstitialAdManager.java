/*
 * Owns the app's two interstitial ads, one for the editor and one for export, as static state
 * shared by every caller. initialize must run once before anything else. It creates both ads, sets
 * their unit ids and hooks each to a private callback that forwards events to whichever app
 * listener is set at that moment. Until initialize has run, the load methods return early and the
 * loaded and show methods return false. Callers load an ad, wait for onAdLoaded and then show it,
 * or store an action with setPendingAction and fire it later through showPendingAd.
 */
package com.cyvilix.chromakeystudio.util;

import android.app.Activity;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class InterstitialAdManager {
    /**
     * When true, initialize picks the test unit ids instead of the production ones.
     */
    private static final boolean DEBUG_MODE = false;
    private static final String TEST_EDITOR_AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";
    private static final String TEST_EXPORT_AD_UNIT_ID = "ca-app-pub-3940256099942544/8691691433";
    private static final String APP_ID = "YOUR_ADMOB_APP_ID";
    private static final String EDITOR_AD_UNIT_ID = "YOUR_EDITOR_AD_UNIT_ID";
    private static final String EXPORT_AD_UNIT_ID = "YOUR_EXPORT_AD_UNIT_ID";
    public static final int ACTION_SHOW_EDITOR_AD = 1;
    public static final int ACTION_SHOW_EXPORT_AD = 2;
    private static final int ACTION_NONE = 0;
    private static InterstitialAd editorAd;
    private static InterstitialAd exportAd;
    private static AdListener editorListener;
    private static AdListener exportListener;
    /**
     * Fixed by the first initialize call; later calls can't change it.
     */
    private static boolean nonPersonalized;
    private static boolean initialized;
    /**
     * Holds one of the ACTION constants; showPendingAd resets it to ACTION_NONE before showing.
     */
    private static int pendingAction;
    /**
     * Forwards each event of the editor ad to editorListener if one is set. Events that arrive
     * while it is null are dropped, and the error code from a failed load is not passed on.
     */
    private static com.google.android.gms.ads.AdListener editorAdCallback = new com.google.android.gms.ads.AdListener() {
        @Override
        public void onAdLoaded() {

            if (editorListener != null) {
                editorListener.onAdLoaded();
            }
        }

        @Override
        public void onAdFailedToLoad(int error) {
            if (editorListener != null) {
                editorListener.onAdFailedToLoad();
            }
        }

        @Override
        public void onAdOpened() {
            if (editorListener != null) {
                editorListener.onAdOpened();
            }
        }

        @Override
        public void onAdClosed() {
            if (editorListener != null) {
                editorListener.onAdClosed();
            }
        }

        @Override
        public void onAdLeftApplication() {
            if (editorListener != null) {
                editorListener.onAdLeftApplication();
            }
        }
    };
    /**
     * Same forwarding for the export ad, to exportListener.
     */
    private static com.google.android.gms.ads.AdListener exportAdCallback = new com.google.android.gms.ads.AdListener() {
        @Override
        public void onAdLoaded() {

            if (exportListener != null) {
                exportListener.onAdLoaded();
            }
        }

        @Override
        public void onAdFailedToLoad(int error) {
            if (exportListener != null) {
                exportListener.onAdFailedToLoad();
            }
        }

        @Override
        public void onAdOpened() {
            if (exportListener != null) {
                exportListener.onAdOpened();
            }
        }

        @Override
        public void onAdClosed() {
            if (exportListener != null) {
                exportListener.onAdClosed();
            }
        }

        @Override
        public void onAdLeftApplication() {
            if (exportListener != null) {
                exportListener.onAdLeftApplication();
            }
        }
    };

    public static void initialize(Activity activity, boolean nonPersonalized) {
        // Later calls return here, so their nonPersonalized value and activity are ignored.
        if (initialized) {
            // Already initialized
            return;
        }

        initialized = true;
        InterstitialAdManager.nonPersonalized = nonPersonalized;

        // Create editor ad.
        String adUnitId = (DEBUG_MODE) ?
                TEST_EDITOR_AD_UNIT_ID : EDITOR_AD_UNIT_ID;

        MobileAds.initialize(activity, APP_ID);
        // The static ads hold the application context, so no activity is kept past its life.
        editorAd = new InterstitialAd(activity.getApplicationContext());
        editorAd.setAdUnitId(adUnitId);
        editorAd.setAdListener(editorAdCallback);

        // Create export ad.
        adUnitId = (DEBUG_MODE) ?
                TEST_EXPORT_AD_UNIT_ID : EXPORT_AD_UNIT_ID;
        exportAd = new InterstitialAd(activity.getApplicationContext());
        exportAd.setAdUnitId(adUnitId);
        exportAd.setAdListener(exportAdCallback);
    }

    public static void loadEditorAd() {
        if (!initialized) {
            return;
        }

        // With npa set to "1" the request asks for non-personalized ads; otherwise the extras
        // bundle is sent empty.
        Bundle nonPersonalizedAdUnitBundle = new Bundle();
        if (nonPersonalized) {
            nonPersonalizedAdUnitBundle.putString("npa", "1");
        }
        AdRequest request = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, nonPersonalizedAdUnitBundle)
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

        editorAd.loadAd(request);
    }

    public static void loadExportAd() {
        if (!initialized) {
            return;
        }

        Bundle nonPersonalizedAdUnitBundle = new Bundle();
        if (nonPersonalized) {
            nonPersonalizedAdUnitBundle.putString("npa", "1");
        }
        AdRequest request = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, nonPersonalizedAdUnitBundle)
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

        exportAd.loadAd(request);
    }

    public static void setEditorListener(AdListener listener) {
        // Replaces any earlier listener; passing null stops forwarding.
        editorListener = listener;
    }

    public static void setExportListener(AdListener listener) {
        exportListener = listener;
    }

    public static boolean isEditorAdLoaded() {
        if (!initialized) {
            return false;
        }

        return editorAd.isLoaded();
    }

    public static boolean isExportAdLoaded() {
        if (!initialized) {
            return false;
        }

        return exportAd.isLoaded();
    }

    public static boolean showEditorAd() {
        if (!initialized) {
            return false;
        }

        // Showing needs a finished load. If the ad is still loading or failed, nothing is shown
        // and false tells the caller to go on without it.
        if (editorAd.isLoaded()) {
            editorAd.show();
            return true;
        }

        return false;
    }

    public static boolean showExportAd() {
        if (!initialized) {
            return false;
        }

        if (exportAd.isLoaded()) {
            exportAd.show();
            return true;
        }

        return false;
    }

    public static void setPendingAction(int pendingAction) {
        InterstitialAdManager.pendingAction = pendingAction;
    }

    public static void showPendingAd() {
        // Any other value, including ACTION_NONE, does nothing.
        if (pendingAction == ACTION_SHOW_EDITOR_AD) {
            // The action is cleared before showing, so it runs at most once, even when the ad
            // isn't loaded and nothing appears.
            pendingAction = ACTION_NONE;
            showEditorAd();
        } else if (pendingAction == ACTION_SHOW_EXPORT_AD) {
            pendingAction = ACTION_NONE;
            showExportAd();
        }
    }

    /**
     * App-side callbacks matching the ad events the private callbacks forward, without the load
     * error code.
     */
    public interface AdListener {
        void onAdLoaded();

        void onAdFailedToLoad();

        void onAdOpened();

        void onAdClosed();

        void onAdLeftApplication();
    }
}
