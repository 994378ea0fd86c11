// Stand-in for the ExpandableLayout library (net.cachapa.expandablelayout), which no registry
// serves: a FrameLayout whose content shows while expanded and hides while collapsed, without
// animation. It starts collapsed when the layout gives it android:visibility="gone".
package net.cachapa.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ExpandableLayout extends FrameLayout
{
    public ExpandableLayout(Context context)
    {
        super(context);
    }

    public ExpandableLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public boolean isExpanded()
    {
        return getVisibility() == VISIBLE;
    }

    public void expand()
    {
        setVisibility(VISIBLE);
    }

    public void collapse()
    {
        setVisibility(GONE);
    }
}
