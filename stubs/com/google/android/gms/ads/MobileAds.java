// Stand-in for Play services ads' MobileAds, which no registry serves: there is no ad service.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds
{
    public static void initialize(Context context, String applicationCode)
    {
    }
}
