// Stand-in for the consent SDK's ConsentForm, which no registry serves. There is no server: a
// load reports an error on the main thread, as offline, and the form never shows.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class ConsentForm
{
    private final ConsentFormListener listener;

    private ConsentForm(ConsentFormListener listener)
    {
        this.listener = listener;
    }

    public void load()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onConsentFormError("No network connection");
            }
        });
    }

    /**
     * This does nothing here; the SDK shows the loaded form as a dialog.
     */
    public void show()
    {
    }

    public static class Builder
    {
        private ConsentFormListener listener;

        public Builder(Context context, URL privacyPolicyUrl)
        {
        }

        public Builder withListener(ConsentFormListener listener)
        {
            this.listener = listener;
            return this;
        }

        /**
         * This is ignored here, as is the non-personalized option; the SDK offers these choices on
         * the form.
         */
        public Builder withPersonalizedAdsOption()
        {
            return this;
        }

        public Builder withNonPersonalizedAdsOption()
        {
            return this;
        }

        public ConsentForm build()
        {
            return new ConsentForm(listener);
        }
    }
}
