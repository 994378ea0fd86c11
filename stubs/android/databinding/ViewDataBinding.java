// Stand-in for the data binding runtime library (android.databinding), which no registry serves:
// the base of the generated binding classes. Bindings run at once when requested, on the caller's
// thread, and a contained (included) binding runs through the binding that contains it.
package android.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewDataBinding
{
    private final View mRoot;
    private ViewDataBinding mContainingBinding;

    /** The binding classes observe no fields, so localFieldCount is not used. */
    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount)
    {
        // bindingComponent is dropped too, and nothing checks the calling thread, whereas the
        // library's constructor throws IllegalStateException on a thread with no Looper.
        mRoot = root;
    }

    public View getRoot()
    {
        return mRoot;
    }

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    public abstract boolean setVariable(int variableId, Object value);

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    protected abstract void executeBindings();

    /** The binding classes observe no LiveData, so the owner is not needed. */
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner)
    {
    }

    protected void requestRebind()
    {
        if (mContainingBinding != null)
        {
            mContainingBinding.requestRebind();
        }
        else
        {
            executeBindings();
        }
    }

    protected static void executeBindingsOn(ViewDataBinding other)
    {
        if (other.hasPendingBindings())
        {
            other.executeBindings();
        }
    }

    protected void setContainedBinding(ViewDataBinding included)
    {
        if (included != null)
        {
            included.mContainingBinding = this;
        }
    }

    /** Marks the root as bound; the binding classes clear its layout tag first. */
    protected void setRootTag(View view)
    {
        // The binding goes in the view's plain tag, whereas the library from API 14 on uses the
        // keyed tag R.id.dataBinding, so here getTag() on the root returns the binding.
        view.setTag(this);
    }

    protected static ViewDataBinding bind(DataBindingComponent bindingComponent, View root, int layoutId)
    {
        return DataBindingUtil.bind(bindingComponent, root, layoutId);
    }

    /**
     * Slot 0 holds the root, slot N a view tagged "binding_N", a view whose id is in viewsWithIds
     * the slot given there, and an included layout the binding of its root.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
                                          IncludedLayouts includes, SparseIntArray viewsWithIds)
    {
        Object[] bindings = new Object[numBindings];
        mapBindings(bindingComponent, root, 0, bindings, includes, viewsWithIds);
        return bindings;
    }

    private static void mapBindings(DataBindingComponent bindingComponent, View view, int index, Object[] bindings,
                                    IncludedLayouts includes, SparseIntArray viewsWithIds)
    {
        Object tag = view.getTag();
        if (index < 0 && tag instanceof String && ((String) tag).startsWith("binding_"))
        {
            index = Integer.parseInt(((String) tag).substring("binding_".length()));
        }
        if (index < 0 && viewsWithIds != null)
        {
            index = viewsWithIds.get(view.getId(), -1);
        }
        if (index >= 0)
        {
            bindings[index] = view;
        }
        if (!(view instanceof ViewGroup))
        {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++)
        {
            View child = group.getChildAt(i);
            int included = index >= 0 && includes != null ? includes.find(index, child.getTag()) : -1;
            if (included >= 0)
            {
                bindings[includes.indexes[index][included]] =
                        bind(bindingComponent, child, includes.layoutIds[index][included]);
            }
            else
            {
                mapBindings(bindingComponent, child, -1, bindings, includes, viewsWithIds);
            }
        }
    }

    /** The layouts included under each slot, with the slots and layout ids of their bindings. */
    protected static class IncludedLayouts
    {
        public final String[][] layouts;
        public final int[][] indexes;
        public final int[][] layoutIds;

        public IncludedLayouts(int bindingCount)
        {
            layouts = new String[bindingCount][];
            indexes = new int[bindingCount][];
            layoutIds = new int[bindingCount][];
        }

        public void setIncludes(int index, String[] layouts, int[] indexes, int[] layoutIds)
        {
            this.layouts[index] = layouts;
            this.indexes[index] = indexes;
            this.layoutIds[index] = layoutIds;
        }

        /** The position of the included layout whose root carries this tag under slot index, or -1. */
        private int find(int index, Object tag)
        {
            if (layouts[index] != null && tag instanceof String)
            {
                for (int i = 0; i < layouts[index].length; i++)
                {
                    if (((String) tag).startsWith("layout") && ((String) tag).endsWith("/" + layouts[index][i] + "_0"))
                    {
                        return i;
                    }
                }
            }
            return -1;
        }
    }
}
