/*
 * Binds the editor screen layout to typed view fields and to two nested bindings, the video
 * controller and the editor tools, and keeps their rebinding in step. The constructor maps the
 * inflated tree into a nine-slot array using the static include and id tables, casts each slot
 * into a final field, registers both nested bindings and then marks itself dirty. Dirty state is
 * one bit mask guarded by the instance lock: 0x1 for a video controller change, 0x2 for an editor
 * tools change and 0x4 for a full invalidate. invalidateAll, hasPendingBindings, setLifecycleOwner
 * and executeBindings each also forward to both nested bindings.
 */
package com.cyvilix.chromakeystudio.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.DrawerLayout;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jsibbold.zoomage.ZoomageView;
import com.cyvilix.chromakeystudio.R;

public class EditorActivityBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final DrawerLayout drawerLayout;
    @NonNull
    public final ConstraintLayout contentLayout;
    @NonNull
    public final ImageView imageDropper;
    @NonNull
    public final ZoomageView imagePreview;
    @Nullable
    public final EditorToolsBinding editorTools;
    @NonNull
    public final FrameLayout layoutPreviewContainer;
    @NonNull
    public final ProgressBar pbRender;
    @NonNull
    public final TextView tvDropper;
    @Nullable
    public final VideoControllerBinding videoController;
    /**
     * Starts with every bit set, so the object counts as dirty even before the constructor's own
     * invalidateAll runs.
     */
    private long mDirtyFlags = -1;

    public EditorActivityBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 2 is the number of locally observed fields, whose ids 0 and 1 are what onFieldChange
        // switches on.
        super(bindingComponent, root, 2);
        // Nine slots is one past the highest index, 8, read below; every cast that follows depends
        // on these slot numbers matching the static tables.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.drawerLayout = (DrawerLayout) bindings[0];
        // The root views' tags are only needed to find them during mapping, so they are cleared
        // once the slots are filled.
        this.drawerLayout.setTag(null);
        this.editorTools = (EditorToolsBinding) bindings[3];
        // Registering the child ties it to this binding, so the parent's invalidate and execute
        // passes can drive it.
        setContainedBinding(this.editorTools);
        this.imageDropper = (ImageView) bindings[5];
        this.imagePreview = (ZoomageView) bindings[4];
        this.contentLayout = (ConstraintLayout) bindings[1];
        this.contentLayout.setTag(null);
        this.layoutPreviewContainer = (FrameLayout) bindings[8];
        this.pbRender = (ProgressBar) bindings[7];
        this.tvDropper = (TextView) bindings[6];
        this.videoController = (VideoControllerBinding) bindings[2];
        setContainedBinding(this.videoController);
        // Stores this binding on the root view so a later lookup on that view returns it.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // 0x4 is the bit no field change sets; plain assignment replaces any partial bits,
                // such as 0x1, because everything will be rebound anyway.
                mDirtyFlags = 0x4L;
        }
        // Children are invalidated outside the lock, after this object's own flags are set.
        videoController.invalidateAll();
        editorTools.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // A pending change in either included layout also makes the parent report pending, even
        // when its own mask is 0.
        if (videoController.hasPendingBindings()) {
            return true;
        }
        if (editorTools.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarding the owner gives both nested bindings the same lifecycle as this one.
        videoController.setLifecycleOwner(lifecycleOwner);
        editorTools.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // Local id 0 is the video controller and 1 is the editor tools; any other id is ignored
        // and reported as no change.
        switch (localFieldId) {
            case 0 :
                return onVideoControllerChanged((VideoControllerBinding) object, fieldId);
            case 1 :
                return onEditorToolsChanged((EditorToolsBinding) object, fieldId);
        }
        return false;
    }
    private boolean onVideoControllerChanged(VideoControllerBinding VideoController, int fieldId) {
        // 0 is the id for a change of all properties
        if (fieldId == 0) {
            synchronized (this) {
                    // OR keeps earlier bits: from 0 this gives 0x1, and a later editor tools
                    // change makes the mask 0x3.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onEditorToolsChanged(EditorToolsBinding EditorTools, int fieldId) {
        // Only a whole-object change, field id 0, marks the mask; a single-property change returns
        // false and leaves the flags as they are.
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Flags are cleared under the lock. A change flagged after this point requests
            // another pass.
            mDirtyFlags = 0;
        }
        // No view of this layout reads the flags, so the pass only runs the children, the video
        // controller first and then the editor tools.
        executeBindingsOn(videoController);
        executeBindingsOn(editorTools);
    }

    @NonNull
    public static EditorActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Fills in the default binding component and delegates to the four-argument overload.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static EditorActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_editor, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static EditorActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static EditorActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and then goes through bind, so the tag check below applies to
        // the new root.
        return bind(inflater.inflate(R.layout.activity_editor, null, false), bindingComponent);
    }
    @NonNull
    public static EditorActivityBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static EditorActivityBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Any view whose tag is not this layout's marker, including a null tag, is rejected with
        // an exception that names the tag it found.
        if (!"layout/activity_editor_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new EditorActivityBinding(bindingComponent, view);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // This layout declares no variables; every id is accepted and reported as set, and nothing
        // is stored.
        return true;
    }

    static {
        // Nine slots, the same count the constructor passes to mapBindings.
        sIncludes = new ViewDataBinding.IncludedLayouts(9);
        // The first argument is the slot of the parent view: editor tools sits inside slot 0, the
        // drawer, and the video controller sits inside slot 1, the content layout.
        sIncludes.setIncludes(0, new String[] {"editor_tools"}, new int[] {3}, new int[] {R.layout.editor_tools});
        sIncludes.setIncludes(1, new String[] {"video_controller"}, new int[] {2}, new int[] {R.layout.video_controller});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.image_preview, 4);
        sViewsWithIds.put(R.id.image_dropper, 5);
        sViewsWithIds.put(R.id.tv_dropper, 6);
        sViewsWithIds.put(R.id.pb_render, 7);
        sViewsWithIds.put(R.id.layout_preview_container, 8);
    }
}
