/*
 * Holds the typed view fields shared by the compact and wide media browser layouts. Each subclass
 * maps its inflated tree and passes the views to the protected constructor, which only stores
 * them. The one guideline, line70, exists only in the wide layout and is null in the compact one,
 * which is why it alone is nullable. The static methods inflate or bind activity_media_browser
 * through DataBindingUtil, with the default or a given binding component.
 */
package com.cyvilix.chromakeystudio.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.Guideline;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvilix.chromakeystudio.R;

public abstract class MediaBrowserBinding extends ViewDataBinding {
    @NonNull
    public final View barMediaBrowser;
    @NonNull
    public final ImageButton btnOpenFile;
    @NonNull
    public final ImageView btnShowFile;
    @NonNull
    public final ImageView imagePreview;
    /**
     * Set only by the wide variant; the compact variant passes null, so callers must null-check
     * it.
     */
    @Nullable
    public final Guideline line70;
    @NonNull
    public final ProgressBar pbMediaBrowser;
    @NonNull
    public final RecyclerView rvMediaBrowser;
    @NonNull
    public final TextView tvMediaBrowser;
    @NonNull
    public final TextView tvNothingToShow;
    @NonNull
    public final View viewPreview;
    @NonNull
    public final View viewPreviewBar;

    /**
     * localFieldCount is the number of observed fields; both variants pass 0. The views are stored
     * exactly as given.
     */
    protected MediaBrowserBinding(@Nullable DataBindingComponent bindingComponent, @Nullable View root, int localFieldCount
        , View barMediaBrowser
        , ImageButton btnOpenFile
        , ImageView btnShowFile
        , ImageView imagePreview
        , Guideline line70
        , ProgressBar pbMediaBrowser
        , RecyclerView rvMediaBrowser
        , TextView tvMediaBrowser
        , TextView tvNothingToShow
        , View viewPreview
        , View viewPreviewBar
    ) {
        // The base is initialized first, and then each field takes the argument of the same name.
        super(bindingComponent, root, localFieldCount);
        this.barMediaBrowser = barMediaBrowser;
        this.btnOpenFile = btnOpenFile;
        this.btnShowFile = btnShowFile;
        this.imagePreview = imagePreview;
        this.line70 = line70;
        this.pbMediaBrowser = pbMediaBrowser;
        this.rvMediaBrowser = rvMediaBrowser;
        this.tvMediaBrowser = tvMediaBrowser;
        this.tvNothingToShow = tvNothingToShow;
        this.viewPreview = viewPreview;
        this.viewPreviewBar = viewPreviewBar;
    }

    @NonNull
    public static MediaBrowserBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Fills in the default binding component and delegates to the full overload.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static MediaBrowserBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static MediaBrowserBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static MediaBrowserBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil builds the binding from the inflated root, so the result is the compact
        // or wide variant that matches the resource chosen.
        return DataBindingUtil.inflate(inflater, R.layout.activity_media_browser, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static MediaBrowserBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and does not attach, so the caller must place the root view
        // itself.
        return DataBindingUtil.inflate(inflater, R.layout.activity_media_browser, null, false, bindingComponent);
    }
    @NonNull
    public static MediaBrowserBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The ViewDataBinding helper picks the variant from the view's tag; the cast assumes the
        // view came from activity_media_browser.
        return (MediaBrowserBinding)bind(bindingComponent, view, R.layout.activity_media_browser);
    }
}
