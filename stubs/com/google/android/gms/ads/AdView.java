// Stand-in for Play services ads' banner AdView, which no registry serves. There is no ad
// service: a load fails, as offline, so the banner stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View
{
    public AdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Nothing happens here, not even a failure callback; the SDK requests a banner.
     */
    public void loadAd(AdRequest request)
    {
    }
}
