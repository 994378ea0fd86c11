/*
 * Opens the privacy policy or the terms and conditions screen as a new activity started from the
 * given context, using an explicit intent with no extras.
 */
package com.cyvilix.chromakeystudio.util;

import android.content.Context;
import android.content.Intent;

import com.cyvilix.chromakeystudio.PrivacyPolicyActivity;
import com.cyvilix.chromakeystudio.TermsAndConditionsActivity;

public class Navigation {
    public static void openPrivacyPolicy(Context context) {
        context.startActivity(new Intent(context, PrivacyPolicyActivity.class));
    }

    public static void openTermsAndConditions(Context context) {
        context.startActivity(new Intent(context, TermsAndConditionsActivity.class));
    }
}
