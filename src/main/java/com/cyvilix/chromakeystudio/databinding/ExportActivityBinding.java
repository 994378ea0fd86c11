/*
 * Holds the typed view fields shared by the two export screen layouts, which differ mainly in
 * which guideline views they contain. The landscape and portrait subclasses map the inflated tree
 * and pass every view to the protected constructor, which only stores them. A guideline that a
 * variant lacks arrives as null, so the guideline fields are nullable while every other field is
 * non-null. The static inflate and bind methods go through DataBindingUtil with the
 * activity_export layout id and can take a custom binding component.
 */
package com.cyvilix.chromakeystudio.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.cyvilix.chromakeystudio.R;

public abstract class ExportActivityBinding extends ViewDataBinding {
    @NonNull
    public final Button btnVideoCancel;
    @NonNull
    public final AdView exportAdView;
    @NonNull
    public final ImageView imageOutputPreview;
    @NonNull
    public final ImageView imageThumb;
    @NonNull
    public final ConstraintLayout layoutImageExport;
    @NonNull
    public final ConstraintLayout layoutVideoExport;
    /**
     * line25, line25Video, line40Video, line75Image and line75Video are set only by the landscape
     * variant, and the line625 and line875 fields only by the portrait one, so callers must
     * null-check any guideline.
     */
    @Nullable
    public final Guideline line25;
    @Nullable
    public final Guideline line25Video;
    @Nullable
    public final Guideline line40Video;
    @Nullable
    public final Guideline line625Image;
    @Nullable
    public final Guideline line625Video;
    @Nullable
    public final Guideline line75Image;
    @Nullable
    public final Guideline line75Video;
    @Nullable
    public final Guideline line875Image;
    @Nullable
    public final Guideline line875Video;
    @NonNull
    public final ProgressBar progressImageEncode;
    @NonNull
    public final ProgressBar progressVideoEncode;
    @NonNull
    public final TextView textFailedToExport;
    @NonNull
    public final TextView textImageExporting;
    @NonNull
    public final TextView textImageWait;
    @NonNull
    public final TextView textVideoExporting;
    @NonNull
    public final TextView textVideoProgress;
    @NonNull
    public final TextView textVideoWait;
    @NonNull
    public final ImageView videoThumb;

    /**
     * localFieldCount is the number of fields the subclass observes; both variants pass 0. The
     * view arguments are stored as given, with no checks.
     */
    protected ExportActivityBinding(@Nullable DataBindingComponent bindingComponent, @Nullable View root, int localFieldCount
        , Button btnVideoCancel
        , AdView exportAdView
        , ImageView imageOutputPreview
        , ImageView imageThumb
        , ConstraintLayout layoutImageExport
        , ConstraintLayout layoutVideoExport
        , Guideline line25
        , Guideline line25Video
        , Guideline line40Video
        , Guideline line625Image
        , Guideline line625Video
        , Guideline line75Image
        , Guideline line75Video
        , Guideline line875Image
        , Guideline line875Video
        , ProgressBar progressImageEncode
        , ProgressBar progressVideoEncode
        , TextView textFailedToExport
        , TextView textImageExporting
        , TextView textImageWait
        , TextView textVideoExporting
        , TextView textVideoProgress
        , TextView textVideoWait
        , ImageView videoThumb
    ) {
        // The base is initialized first, and then each field takes the argument of the same name.
        super(bindingComponent, root, localFieldCount);
        this.btnVideoCancel = btnVideoCancel;
        this.exportAdView = exportAdView;
        this.imageOutputPreview = imageOutputPreview;
        this.imageThumb = imageThumb;
        this.layoutImageExport = layoutImageExport;
        this.layoutVideoExport = layoutVideoExport;
        this.line25 = line25;
        this.line25Video = line25Video;
        this.line40Video = line40Video;
        this.line625Image = line625Image;
        this.line625Video = line625Video;
        this.line75Image = line75Image;
        this.line75Video = line75Video;
        this.line875Image = line875Image;
        this.line875Video = line875Video;
        this.progressImageEncode = progressImageEncode;
        this.progressVideoEncode = progressVideoEncode;
        this.textFailedToExport = textFailedToExport;
        this.textImageExporting = textImageExporting;
        this.textImageWait = textImageWait;
        this.textVideoExporting = textVideoExporting;
        this.textVideoProgress = textVideoProgress;
        this.textVideoWait = textVideoWait;
        this.videoThumb = videoThumb;
    }

    @NonNull
    public static ExportActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ExportActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ExportActivityBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ExportActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil builds the binding from the inflated root, so the instance returned is
        // the landscape or portrait variant that matches the resource actually inflated.
        return DataBindingUtil.inflate(inflater, R.layout.activity_export, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ExportActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and does not attach, so the caller must add the root view
        // itself.
        return DataBindingUtil.inflate(inflater, R.layout.activity_export, null, false, bindingComponent);
    }
    @NonNull
    public static ExportActivityBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The ViewDataBinding helper selects the variant from the view's tag; the cast assumes the
        // view was inflated from activity_export.
        return (ExportActivityBinding)bind(bindingComponent, view, R.layout.activity_export);
    }
}
