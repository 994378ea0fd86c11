/*
 * Landscape variant of the export screen binding: it maps a 21-slot view array and passes the
 * views to the shared base, leaving the line625 and line875 guidelines null. Slot 0 is the root
 * constraint layout, and slots 1 to 20 come from the id table. It observes no fields and no
 * variables, so its single dirty bit only records whether a full bind is pending, and
 * executeBindings just clears it.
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

public class ExportLandscapeBinding extends ExportActivityBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layout_image_export, 1);
        // Slot 2, line_40_2, becomes the base's line40Video field.
        sViewsWithIds.put(R.id.line_40_2, 2);
        sViewsWithIds.put(R.id.line_25, 3);
        sViewsWithIds.put(R.id.line_75, 4);
        sViewsWithIds.put(R.id.pb_image_encode, 5);
        sViewsWithIds.put(R.id.tv_image_exporting, 6);
        sViewsWithIds.put(R.id.tv_image_wait, 7);
        sViewsWithIds.put(R.id.layout_video_export, 8);
        sViewsWithIds.put(R.id.line_25_2, 9);
        sViewsWithIds.put(R.id.line_75_2, 10);
        sViewsWithIds.put(R.id.tv_video_progress, 11);
        sViewsWithIds.put(R.id.pb_video_encode, 12);
        sViewsWithIds.put(R.id.tv_video_exporting, 13);
        sViewsWithIds.put(R.id.tv_video_wait, 14);
        sViewsWithIds.put(R.id.btn_video_cancel, 15);
        sViewsWithIds.put(R.id.image_output_preview, 16);
        sViewsWithIds.put(R.id.image_thumb, 17);
        sViewsWithIds.put(R.id.video_thumb, 18);
        sViewsWithIds.put(R.id.tv_failed_to_export, 19);
        sViewsWithIds.put(R.id.export_adview, 20);
    }
    @NonNull
    private final ConstraintLayout rootLayout;
    /**
     * Starts with every bit set, so the binding counts as pending from construction.
     */
    private long mDirtyFlags = -1;

    public ExportLandscapeBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 21 is the root at slot 0 plus the ids at slots 1 to 20; the array is built in the
        // argument list because Java allows no statement before this() or super().
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }

    private ExportLandscapeBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments must follow the base parameter order exactly. For example, slot 3, line_25,
        // becomes line25 and slot 4, line_75, becomes line75Image, while four nulls fill the
        // portrait-only guidelines.
        super(bindingComponent, root, 0
            , (Button) bindings[15]
            , (AdView) bindings[20]
            , (ImageView) bindings[16]
            , (ImageView) bindings[17]
            , (ConstraintLayout) bindings[1]
            , (ConstraintLayout) bindings[8]
            , (Guideline) bindings[3]
            , (Guideline) bindings[9]
            , (Guideline) bindings[2]
            , null
            , null
            , (Guideline) bindings[4]
            , (Guideline) bindings[10]
            , null
            , null
            , (ProgressBar) bindings[5]
            , (ProgressBar) bindings[12]
            , (TextView) bindings[19]
            , (TextView) bindings[6]
            , (TextView) bindings[7]
            , (TextView) bindings[13]
            , (TextView) bindings[11]
            , (TextView) bindings[14]
            , (ImageView) bindings[18]
            );
        this.rootLayout = (ConstraintLayout) bindings[0];
        // The root's mapping tag is no longer needed once slot 0 is filled, so it is cleared.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // 0x1 is the only bit this binding uses; it marks a full rebind as pending.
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
        // With no observed fields, every notification is reported as no change.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // No view here is set from data, so clearing the flag is the whole bind pass and ends
            // the pending state.
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables exist in this layout; any id is accepted and nothing is stored.
        return true;
    }

}
