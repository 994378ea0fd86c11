// Stand-in for the Zoomage library (com.jsibbold.zoomage), whose only served build needs AndroidX:
// an ImageView that draws its image through the matrix the editor sets. It does not zoom.
package com.jsibbold.zoomage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ZoomageView extends ImageView
{
    public ZoomageView(Context context)
    {
        this(context, null);
    }

    public ZoomageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }
}
