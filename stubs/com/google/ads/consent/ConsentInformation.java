// Stand-in for the consent SDK's ConsentInformation, which no registry serves. There is no
// server: the status update fails on the main thread, as offline.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation
{
    private static final ConsentInformation instance = new ConsentInformation();

    public static ConsentInformation getInstance(Context context)
    {
        return instance;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener)
    {
        // The publisherIds are ignored here; the SDK sends them to its server to look up the
        // consent status.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onFailedToUpdateConsentInfo("No network connection");
            }
        });
    }
}
