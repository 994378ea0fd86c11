/*
 * Wide variant of the media browser binding: it maps a 12-slot view array and passes every view,
 * including the line70 guideline, to the shared base. Slot 0 is the root constraint layout, and
 * slots 1 to 11 come from the id table, which differs from the compact one by the extra guideline
 * at slot 3 and so shifts every later index by one. With no observed fields or variables, a single
 * dirty bit tracks a pending full bind, and executeBindings just clears it.
 */
package com.cyvilix.chromakeystudio.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvilix.chromakeystudio.R;

public class MediaBrowserWideBinding extends MediaBrowserBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final ConstraintLayout rootLayout;
    /**
     * Starts with every bit set, so the binding counts as pending from construction.
     */
    private long mDirtyFlags = -1;

    public MediaBrowserWideBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 12 is the root at slot 0 plus the ids at slots 1 to 11, one more than the compact layout
        // because of line_70.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private MediaBrowserWideBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The indices are shifted from the compact variant: btn_open_file is slot 9 here rather
        // than 8, and slot 3, line_70, fills line70 instead of null.
        super(bindingComponent, root, 0
            , (View) bindings[1]
            , (ImageButton) bindings[9]
            , (ImageView) bindings[11]
            , (ImageView) bindings[10]
            , (Guideline) bindings[3]
            , (ProgressBar) bindings[5]
            , (RecyclerView) bindings[4]
            , (TextView) bindings[2]
            , (TextView) bindings[6]
            , (View) bindings[7]
            , (View) bindings[8]
            );
        this.rootLayout = (ConstraintLayout) bindings[0];
        // The root's mapping tag is cleared once slot 0 holds the root.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // The single bit this binding uses marks a full rebind as pending.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // No fields are observed, so every notification is reported as no change.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Nothing is written to views; clearing the flag is the whole bind pass.
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout has no variables; every id is accepted and nothing is stored.
        return true;
    }

    static {
        // This layout includes no other layouts.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.bar_media_browser, 1);
        sViewsWithIds.put(R.id.tv_media_browser, 2);
        sViewsWithIds.put(R.id.line_70, 3);
        sViewsWithIds.put(R.id.rv_media_browser, 4);
        sViewsWithIds.put(R.id.pb_media_browser, 5);
        sViewsWithIds.put(R.id.tv_nothingToShow, 6);
        sViewsWithIds.put(R.id.view_preview, 7);
        sViewsWithIds.put(R.id.view_preview_bar, 8);
        sViewsWithIds.put(R.id.btn_open_file, 9);
        sViewsWithIds.put(R.id.image_preview, 10);
        sViewsWithIds.put(R.id.btn_show_file, 11);
    }
   
}
