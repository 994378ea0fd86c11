/*
 * Holds typed references to every view of the editor tools layout, so callers reach them without
 * findViewById. A static table maps each view id to a slot index. The constructor has the library
 * walk the inflated tree once into an array of that size, then casts each slot into its field. No
 * variables or observed fields are bound, so the dirty flag only records whether a rebind pass is
 * pending: invalidateAll sets it and executeBindings clears it. The static inflate and bind
 * methods are the entry points, and bind refuses any view whose tag does not name this layout.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvilix.chromakeystudio.R;

import net.cachapa.expandablelayout.ExpandableLayout;

public class EditorToolsBinding extends ViewDataBinding {
    /**
     * Null, so mapBindings resolves no included sub-layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    @NonNull
    public final Button backgroundPreviewContainer;
    @NonNull
    public final ImageButton dropperButton;
    @NonNull
    public final Button btnExit;
    @NonNull
    public final ImageButton expandBackgroundButton;
    @NonNull
    public final ImageButton expandKeyColorButton;
    @NonNull
    public final ImageButton expandWeightsButton;
    @NonNull
    public final Button keyColorClearButton;
    @NonNull
    public final ImageButton btnSelectBackground;
    @NonNull
    public final Button weightsClearButton;
    @NonNull
    public final ExpandableLayout backgroundSection;
    @NonNull
    public final ExpandableLayout keyColorSection;
    @NonNull
    public final ExpandableLayout weightsSection;
    @NonNull
    public final ImageView backgroundPreview;
    @NonNull
    private final ScrollView rootScrollView;
    @NonNull
    public final SeekBar blueWeightBar;
    @NonNull
    public final SeekBar greenWeightBar;
    @NonNull
    public final SeekBar redWeightBar;
    @NonNull
    public final TextView backgroundLabel;
    @NonNull
    public final TextView blueLabel;
    @NonNull
    public final TextView blueWeightText;
    @NonNull
    public final TextView greenLabel;
    @NonNull
    public final TextView greenWeightText;
    @NonNull
    public final TextView keyColorLabel;
    @NonNull
    public final TextView redLabel;
    @NonNull
    public final TextView redWeightText;
    @NonNull
    public final TextView weightsLabel;
    @NonNull
    public final View backgroundBorder;
    @NonNull
    public final View keyColorPreview;
    @NonNull
    public final View keyColorBorder;
    /**
     * Nonzero while a rebind is pending. The constructor's invalidateAll replaces this start value
     * with 1, and executeBindings sets it to 0.
     */
    private long dirtyFlags = -1L;

    // Binding indices of the views with ids in the layout
    static {
        // Each index must match a cast in the constructor. For example, R.id.sb_red maps to 19 and
        // is read back as bindings[19] into redWeightBar. Index 0 is kept for the root.
        sViewsWithIds.put(R.id.tv_background_label, 1);
        sViewsWithIds.put(R.id.btn_expand_background, 2);
        sViewsWithIds.put(R.id.expand_background, 3);
        sViewsWithIds.put(R.id.btn_select_background, 4);
        sViewsWithIds.put(R.id.image_background, 5);
        sViewsWithIds.put(R.id.view_background_border, 6);
        // Slot 7 is read back as backgroundPreviewContainer, a Button, so the id and the field
        // name differ; only the index ties them together.
        sViewsWithIds.put(R.id.btn_background_default, 7);
        sViewsWithIds.put(R.id.tv_keyColor_label, 8);
        sViewsWithIds.put(R.id.btn_expand_keyColor, 9);
        sViewsWithIds.put(R.id.expand_keyColor, 10);
        sViewsWithIds.put(R.id.btn_dropper, 11);
        sViewsWithIds.put(R.id.view_keyColor, 12);
        sViewsWithIds.put(R.id.view_keyColor_border, 13);
        // Likewise slot 14 becomes keyColorClearButton, and slot 27 below becomes
        // weightsClearButton.
        sViewsWithIds.put(R.id.btn_keyColor_default, 14);
        sViewsWithIds.put(R.id.tv_weights_label, 15);
        sViewsWithIds.put(R.id.btn_expand_weights, 16);
        sViewsWithIds.put(R.id.expand_weights, 17);
        sViewsWithIds.put(R.id.tv_red, 18);
        sViewsWithIds.put(R.id.sb_red, 19);
        sViewsWithIds.put(R.id.tv_red_value, 20);
        sViewsWithIds.put(R.id.tv_green, 21);
        sViewsWithIds.put(R.id.sb_green, 22);
        sViewsWithIds.put(R.id.tv_green_value, 23);
        sViewsWithIds.put(R.id.tv_blue, 24);
        sViewsWithIds.put(R.id.sb_blue, 25);
        sViewsWithIds.put(R.id.tv_blue_value, 26);
        sViewsWithIds.put(R.id.btn_weights_default, 27);
        sViewsWithIds.put(R.id.btn_exit, 28);
    }

    public EditorToolsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The last argument is the count of observed fields, zero here, which leaves onFieldChange
        // nothing to react to.
        super(bindingComponent, root, 0);
        // 29 is the slot count, one more than the highest index 28 in the table, so a new entry
        // with a higher index needs this count raised to match.
        Object[] bindings = mapBindings(bindingComponent, root, 29, sIncludes, sViewsWithIds);
        this.backgroundPreviewContainer = (Button) bindings[7];
        this.dropperButton = (ImageButton) bindings[11];
        this.btnExit = (Button) bindings[28];
        this.expandBackgroundButton = (ImageButton) bindings[2];
        this.expandKeyColorButton = (ImageButton) bindings[9];
        this.expandWeightsButton = (ImageButton) bindings[16];
        this.keyColorClearButton = (Button) bindings[14];
        this.btnSelectBackground = (ImageButton) bindings[4];
        this.weightsClearButton = (Button) bindings[27];
        this.backgroundSection = (ExpandableLayout) bindings[3];
        this.keyColorSection = (ExpandableLayout) bindings[10];
        this.weightsSection = (ExpandableLayout) bindings[17];
        this.backgroundPreview = (ImageView) bindings[5];
        // Slot 0 is the root view itself, which has no entry in the table.
        this.rootScrollView = (ScrollView) bindings[0];
        // The root's layout tag was only needed to recognise the layout in bind; it is cleared
        // before setRootTag ties this binding to the root.
        this.rootScrollView.setTag(null);
        this.blueWeightBar = (SeekBar) bindings[25];
        this.greenWeightBar = (SeekBar) bindings[22];
        this.redWeightBar = (SeekBar) bindings[19];
        this.backgroundLabel = (TextView) bindings[1];
        this.blueLabel = (TextView) bindings[24];
        this.blueWeightText = (TextView) bindings[26];
        this.greenLabel = (TextView) bindings[21];
        this.greenWeightText = (TextView) bindings[23];
        this.keyColorLabel = (TextView) bindings[8];
        this.redLabel = (TextView) bindings[18];
        this.redWeightText = (TextView) bindings[20];
        this.weightsLabel = (TextView) bindings[15];
        this.backgroundBorder = (View) bindings[6];
        this.keyColorPreview = (View) bindings[12];
        this.keyColorBorder = (View) bindings[13];
        setRootTag(root);
        // Marks the binding dirty and schedules a first pass, so hasPendingBindings reports true
        // until that pass runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock guards the flag against the reads and writes in hasPendingBindings and
        // executeBindings.
        synchronized (this) {
            this.dirtyFlags = 1L;
        }
        // Schedules executeBindings instead of running it now.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction or any invalidateAll until executeBindings has run.
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so there is never a change to handle.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Nothing is stored; every variable id reports true.
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0L;
        }
    }

    @NonNull
    public static EditorToolsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static EditorToolsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates R.layout.editor_tools and returns its binding; with
        // attachToRoot false, root only supplies layout parameters.
        return DataBindingUtil.inflate(inflater, R.layout.editor_tools, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static EditorToolsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static EditorToolsBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, so the root gets no parent layout parameters, and then runs the
        // tag check in bind.
        return bind(inflater.inflate(R.layout.editor_tools, null, false), bindingComponent);
    }

    @NonNull
    public static EditorToolsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static EditorToolsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The tag on the layout's root is the marker. A view from another layout, or one already
        // bound and so stripped of this tag in the constructor, throws below.
        if ("layout/editor_tools_0".equals(view.getTag())) {
            return new EditorToolsBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
