/*
 * Wraps the Google consent SDK behind one static callback. setListener stores the callback,
 * requestConsentStatus fetches the stored consent status and reports it, and showConsentForm
 * builds a form that shows itself once loaded and reports the user's choice. Both paths report
 * through the same static listener, so it has to be set before either call. The form path also
 * logs form failures and the chosen status through Analytics.
 */
package com.cyvilix.chromakeystudio.util;

import android.content.Context;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.cyvilix.chromakeystudio.R;

import java.net.MalformedURLException;
import java.net.URL;

public class AdConsentManager {

  private static final String PUBLISHER_ID = "pub-0000000000000000";

  /**
   * Static so the load callback can call show() on this same form after load() finishes.
   */
  private static ConsentForm consentForm;
  /**
   * Single shared receiver; a later setListener call replaces the earlier one for any callbacks
   * still pending.
   */
  private static ConsentCallback listener;

  public interface ConsentCallback {
    public void onPersonalized();
    public void onNonPersonalized();
    public void onFormClosed();
    public void onStatusUnknown();
    public void onStatusError();
  }

  public static void setListener(ConsentCallback listener) {
    AdConsentManager.listener = listener;
  }

  public static void requestConsentStatus(Context context) {
    ConsentInformation consentInformation = ConsentInformation.getInstance(context);
    String[] publisherIds = {PUBLISHER_ID};
    consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
      @Override
      public void onConsentInfoUpdated(ConsentStatus consentStatus) {
        // Each of these three statuses maps to one callback; any other status reports nothing.
        if (consentStatus == ConsentStatus.PERSONALIZED) {
          listener.onPersonalized();
        } else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
          listener.onNonPersonalized();
        } else if (consentStatus == ConsentStatus.UNKNOWN) {
          listener.onStatusUnknown();
        }
      }
      @Override
      public void onFailedToUpdateConsentInfo(String reason) {
        listener.onStatusError();
      }
    });
  }

  public static void showConsentForm(Context context) {
    URL privacyUrl = null;
    // A malformed privacy policy URL ends the call here, without building a form or calling the
    // listener.
    try {
      privacyUrl = new URL(context.getString(R.string.privacy_policy_url));
    } catch (MalformedURLException e) {
      e.printStackTrace();
      return;
    }

    // Assigned before load() is called, so the loaded callback finds the form already set.
    consentForm = new ConsentForm.Builder(context, privacyUrl)
        .withListener(new ConsentFormListener() {
          @Override
          public void onConsentFormLoaded() {
            // Consent form loaded successfully.
            consentForm.show();
          }

          @Override
          public void onConsentFormError(String errorDescription) {
            // Consent form error.
            Analytics.logConsentFailedToShow();
            // When the form fails, no consent was given, so the listener is told non-personalized.
            listener.onNonPersonalized();
          }

          @Override
          public void onConsentFormClosed(
              ConsentStatus consentStatus,
              Boolean userPrefersAdFree) {
            // An ad-free preference takes priority over whatever status came with it.
            if (userPrefersAdFree) {
              listener.onFormClosed();
            } else if (consentStatus == ConsentStatus.PERSONALIZED) {
              Analytics.logConsentPersonalized();
              listener.onPersonalized();
            } else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
              Analytics.logConsentNonPersonalized();
              listener.onNonPersonalized();
            }
          }
        })
        .withPersonalizedAdsOption()
        .withNonPersonalizedAdsOption()
        .build();

    consentForm.load();
  }
}
