/*
 * Portrait variant of the export screen binding: it maps a 20-slot view array and hands the views
 * to the shared base, leaving the line25, line25Video, line40Video, line75Image and line75Video
 * guidelines null. Slot 0 is the root constraint layout, and slots 1 to 19 come from the id table
 * in the static block. With no observed fields or variables, a single dirty bit tracks whether a
 * full bind is pending, and executeBindings only clears it.
 */
package com.cyvilix.chromakeystudio.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.cyvilix.chromakeystudio.R;

public class ExportPortraitBinding extends ExportActivityBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final ConstraintLayout rootLayout;
    private long mDirtyFlags = -1;

    public ExportPortraitBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 20 is the root at slot 0 plus the ids at slots 1 to 19, one fewer than the landscape
        // variant because this layout has four guidelines instead of five.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }

    private ExportPortraitBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Order follows the base parameters: slot 2, line_625, becomes line625Image; slot 8,
        // line_625_2, becomes line625Video; slot 3, line_875, becomes line875Image; and slot 9,
        // line_875_2, becomes line875Video.
        super(bindingComponent, root, 0
            , (Button) bindings[14]
            , (AdView) bindings[19]
            , (ImageView) bindings[15]
            , (ImageView) bindings[16]
            , (ConstraintLayout) bindings[1]
            , (ConstraintLayout) bindings[7]
            , null
            , null
            , null
            , (Guideline) bindings[2]
            , (Guideline) bindings[8]
            , null
            , null
            , (Guideline) bindings[3]
            , (Guideline) bindings[9]
            , (ProgressBar) bindings[4]
            , (ProgressBar) bindings[11]
            , (TextView) bindings[18]
            , (TextView) bindings[5]
            , (TextView) bindings[6]
            , (TextView) bindings[12]
            , (TextView) bindings[10]
            , (TextView) bindings[13]
            , (ImageView) bindings[17]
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
                // One bit is enough because nothing partial is tracked; any invalidate means a
                // full rebind.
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
            // Nothing is written to views here; clearing the flag is all the bind pass does.
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout declares no variables; every id is accepted and nothing is stored.
        return true;
    }

    static {
        // This layout includes no other layouts.
        sIncludes = null;
        // Slots 1 to 19 are numbered in the order shown; each index must match the casts in the
        // private constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layout_image_export, 1);
        sViewsWithIds.put(R.id.line_625, 2);
        sViewsWithIds.put(R.id.line_875, 3);
        sViewsWithIds.put(R.id.pb_image_encode, 4);
        sViewsWithIds.put(R.id.tv_image_exporting, 5);
        sViewsWithIds.put(R.id.tv_image_wait, 6);
        sViewsWithIds.put(R.id.layout_video_export, 7);
        sViewsWithIds.put(R.id.line_625_2, 8);
        sViewsWithIds.put(R.id.line_875_2, 9);
        sViewsWithIds.put(R.id.tv_video_progress, 10);
        sViewsWithIds.put(R.id.pb_video_encode, 11);
        sViewsWithIds.put(R.id.tv_video_exporting, 12);
        sViewsWithIds.put(R.id.tv_video_wait, 13);
        sViewsWithIds.put(R.id.btn_video_cancel, 14);
        sViewsWithIds.put(R.id.image_output_preview, 15);
        sViewsWithIds.put(R.id.image_thumb, 16);
        sViewsWithIds.put(R.id.video_thumb, 17);
        sViewsWithIds.put(R.id.tv_failed_to_export, 18);
        sViewsWithIds.put(R.id.export_adview, 19);
    }
}
