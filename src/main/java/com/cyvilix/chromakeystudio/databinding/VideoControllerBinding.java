/*
 * Gives typed access to the video controller layout: the root container, a seek bar and two text
 * views. A static table maps the three view ids to slots 1 to 3. The constructor has mapBindings
 * fill a four-slot array, with slot 0 as the root, and casts each slot into its field. Since there
 * are no variables or observed fields, the dirty flag only tracks whether the scheduled rebind
 * pass has run.
 */
package com.cyvilix.chromakeystudio.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvilix.chromakeystudio.R;

public class VideoControllerBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    @NonNull
    public final RelativeLayout videoContainer;
    @NonNull
    public final SeekBar videoSeekBar;
    @NonNull
    public final TextView videoDurationText;
    @NonNull
    public final TextView videoPositionText;
    /**
     * Set to 1 by the constructor's invalidateAll and back to 0 when executeBindings runs.
     */
    private long dirtyFlags = -1L;

    // Binding indices of the views with ids in the layout
    static {
        // Slots here must agree with the casts in the constructor; for example sb_video_time at 1
        // becomes videoSeekBar, while tv_video_time at 3 becomes videoPositionText.
        sViewsWithIds.put(R.id.sb_video_time, 1);
        sViewsWithIds.put(R.id.tv_video_duration, 2);
        sViewsWithIds.put(R.id.tv_video_time, 3);
    }

    public VideoControllerBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // 4 is the highest slot, 3, plus one.
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.videoContainer = (RelativeLayout) bindings[0];
        // Clears the layout tag that bind checked, before setRootTag ties this binding to the
        // root.
        this.videoContainer.setTag(null);
        this.videoSeekBar = (SeekBar) bindings[1];
        this.videoDurationText = (TextView) bindings[2];
        this.videoPositionText = (TextView) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True until the pass scheduled by invalidateAll has run.
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variable is stored; any id returns true.
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0L;
        }
    }

    @NonNull
    public static VideoControllerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static VideoControllerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, R.layout.video_controller, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static VideoControllerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static VideoControllerBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent and then runs the tag check in bind.
        return bind(inflater.inflate(R.layout.video_controller, null, false), bindingComponent);
    }

    @NonNull
    public static VideoControllerBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static VideoControllerBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A view from another layout, or one already bound and so stripped of this tag, throws
        // below.
        if ("layout/video_controller_0".equals(view.getTag())) {
            return new VideoControllerBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
