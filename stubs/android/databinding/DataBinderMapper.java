// Stand-in for the data binding runtime library (android.databinding), which no registry serves:
// the mapping from a layout to its binding class. The app's own DataBinderMapperImpl extends it.
package android.databinding;

import android.view.View;

public abstract class DataBinderMapper
{
    /** Returns the binding for a view inflated from the layout, chosen by the view's tag. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);
}
