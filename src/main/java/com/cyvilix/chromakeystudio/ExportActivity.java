/*
 * Shows one export: it reads the source path and key settings from the intent and hands them to
 * the screen's view model, which starts the task once. It then follows the model's kind, progress
 * and result values to show the matching section, the progress bar and finally the output preview.
 * Ads run beside it: a banner when remote config allows it, and interstitials posted by a Handler
 * chain whose shown count survives recreation. The count is logged only when the screen finishes.
 */
package com.cyvilix.chromakeystudio;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.databinding.DataBindingUtil;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.cyvilix.chromakeystudio.databinding.ExportActivityBinding;
import com.cyvilix.chromakeystudio.util.Analytics;
import com.cyvilix.chromakeystudio.util.FileUtils;
import com.cyvilix.chromakeystudio.util.ImageUtils;
import com.cyvilix.chromakeystudio.util.InterstitialAdManager;
import com.google.android.gms.ads.AdRequest;

import java.io.File;

public class ExportActivity extends AppCompatActivity
{
    /**
     * These keys, and the key colour one below, are the names the sender puts the settings under.
     * The editor test reads the key colour under this same string.
     */
    private static final String                 EXTRA_BACKGROUND_PATH   = "com.cyvilix.chromakeystudio.extra-backgroundPath";
    private static final String                 EXTRA_KEY_COLOR         = "com.cyvilix.chromakeystudio.extra-keyColor";
    private static final String                 EXTRA_RED_WEIGHT        = "com.cyvilix.chromakeystudio.extra-redWeight";
    private static final String                 EXTRA_GREEN_WEIGHT      = "com.cyvilix.chromakeystudio.extra-greenWeight";
    private static final String                 EXTRA_BLUE_WEIGHT       = "com.cyvilix.chromakeystudio.extra-blueWeight";

    private static final String                 INTERSTITIAL_COUNTER_KEY = "bundle-interstitialAd-counter";

    private ExportActivityBinding               binding;

    private ExportViewModel                     viewModel;

    /* True when the export had already ended before this screen was created. */
    private boolean                             endedBefore;

    /**
     * Created by startInterstitialTimer and null until then, which is why onDestroy checks it.
     */
    private Handler handler;
    /**
     * Counts the ads started by adRunnable and is compared against getAdExportTimes. The end ad
     * from showResult does not count.
     */
    private int interstitialCounter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_export);

        if (savedInstanceState != null)
        {
            // The counter survives recreation so the ad limit holds across it.
            interstitialCounter = savedInstanceState.getInt(INTERSTITIAL_COUNTER_KEY, 0);
        }

        // Only the Uri's path part is used, read as a local file path, as in the editor.
        String path = new File(getIntent().getData().getPath()).getAbsolutePath();

        // The settings are read by the renderer as in the editor's preview.
        ExportTask.ExportSettings settings = new ExportTask.ExportSettings(path,
                getIntent().getStringExtra(EXTRA_BACKGROUND_PATH),
                getIntent().getIntExtra(EXTRA_KEY_COLOR, 0),
                getIntent().getFloatExtra(EXTRA_RED_WEIGHT, 0.0f),
                getIntent().getFloatExtra(EXTRA_GREEN_WEIGHT, 0.0f),
                getIntent().getFloatExtra(EXTRA_BLUE_WEIGHT, 0.0f));

        // A recreated screen gets the same model, whose export is already running or done.
        viewModel = ViewModelProviders.of(this).get(ExportViewModel.class);
        // Read before startExport and before any observer is attached. On a first creation the
        // result is still null; on a recreation after the end it already holds the output path or
        // "".
        endedBefore = viewModel.getResult().getValue() != null;
        // On a recreated screen the model has already started its task, so this call returns at
        // once and the settings just read are not used.
        viewModel.startExport(this, settings);

        viewModel.getIsVideo().observe(this, new Observer<Boolean>()
        {
            @Override
            public void onChanged(Boolean isVideo)
            {
                // A result observed after this hides the section again.
                if (isVideo)
                {
                    binding.layoutVideoExport.setVisibility(View.VISIBLE);
                }
                else
                {
                    binding.layoutImageExport.setVisibility(View.VISIBLE);
                }
            }
        });

        viewModel.getProgress().observe(this, new Observer<Integer>()
        {
            @Override
            public void onChanged(Integer progress)
            {
                // The same value drives the bar and the text, which puts it through the
                // export_progress string.
                binding.progressVideoEncode.setProgress(progress);
                binding.textVideoProgress.setText(getString(R.string.export_progress, progress));
            }
        });

        viewModel.getResult().observe(this, new Observer<String>()
        {
            @Override
            public void onChanged(String result)
            {
                showResult(result);
            }
        });

        // The banner is loaded once per creation, only when the output-ad flag is on.
        if (RemoteConfigManager.getInstance().isAdDisplayOutputEnabled())
        {
            binding.exportAdView.loadAd(new AdRequest.Builder().build());
        }

        // Runs on every creation, recreation included, so the chain is scheduled anew while the
        // restored counter keeps counting toward the same limit.
        startInterstitialTimer();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Saved so the next onCreate restores it from the bundle.
        outState.putInt(INTERSTITIAL_COUNTER_KEY, interstitialCounter);

        super.onSaveInstanceState(outState);
    }

    private void showResult(String result)
    {
        // Both sections are hidden first, so only the failure text or the output preview remains.
        binding.layoutImageExport.setVisibility(View.GONE);
        binding.layoutVideoExport.setVisibility(View.GONE);

        // An empty result is a failed or cancelled export.
        if (result.isEmpty())
        {
            binding.textFailedToExport.setVisibility(View.VISIBLE);
            return;
        }

        // The output kind picks the preview: a mini thumbnail decoded from the video, or the image
        // file itself loaded through ImageUtils.
        if (viewModel.getIsVideo().getValue())
        {
            binding.imageOutputPreview.setImageBitmap(ThumbnailUtils.createVideoThumbnail(result, MediaStore.Video.Thumbnails.MINI_KIND));
            binding.videoThumb.setVisibility(View.VISIBLE);
        }
        else
        {
            binding.imageOutputPreview.setImageBitmap(ImageUtils.loadBitmapWithRotation(result, 0));
            binding.imageThumb.setVisibility(View.VISIBLE);
        }
        binding.imageOutputPreview.setVisibility(View.VISIBLE);

        // The end ad shows once, not again when a recreated screen shows the same result.
        if (!endedBefore && RemoteConfigManager.getInstance().isAdEndExportEnabled())
        {
            showInterstitial();
        }
    }

    public void onClickCancel(View view)
    {
        // The cancel goes through the model to the task; per the model, the result then becomes
        // "".
        viewModel.cancelExport();
    }

    public void onClickOutput(View view)
    {
        // Opens the output file from the result path with the viewer matching its kind.
        if (viewModel.getIsVideo().getValue())
        {
            FileUtils.viewVideo(this, viewModel.getResult().getValue());
        }
        else
        {
            FileUtils.viewImage(this, viewModel.getResult().getValue());
        }
    }

    @Override
    protected void onDestroy()
    {
        // Logged once, when the screen goes for good rather than for a recreation.
        if (isFinishing())
        {
            // A rotation-driven destroy skips this; the count goes into the bundle instead and is
            // logged by the instance that finally finishes.
            Analytics.logExportAdCount(interstitialCounter);
        }

        // Removes any pending adRunnable, so no ad is posted to a destroyed screen.
        if (handler != null)
            handler.removeCallbacks(adRunnable);
        super.onDestroy();
    }

    /*
    * -------------------------------------------------------
    * AD RELATED CODE
    * -------------------------------------------------------
    * */
    public void startInterstitialTimer(){
        // Each call replaces the handler, and this screen calls it once per creation.
        handler = new Handler();
        // An ad count of 0 turns the export ads off. A nonzero after-or-before value delays the
        // first ad by getAdExportTime seconds, otherwise it is posted with no delay.
        if (RemoteConfigManager.getInstance().getAdExportTimes() != 0) {
            long delay = 0;
            // With TIMING_BEFORE the first ad runs at once. Otherwise a time of 30 would give 30 ×
            // 1000 = 30000 ms.
            if (RemoteConfigManager.getInstance().getAdExportAfterOrBefore() != RemoteConfigManager.TIMING_BEFORE)
                delay = RemoteConfigManager.getInstance().getAdExportTime() * 1000L;

            handler.postDelayed(adRunnable, delay);
        }
    }

    private Runnable adRunnable = new Runnable() {
        @Override
        public void run() {
            // An ad is shown while the counter is below the configured count. A count of -1 means
            // no limit. Each shown ad schedules the next one after getAdExportTime seconds.
            if ((interstitialCounter < RemoteConfigManager.getInstance().getAdExportTimes()) || RemoteConfigManager.getInstance().getAdExportTimes() == -1) {
                // With a count of 2: the first run takes the counter from 0 to 1, the second from
                // 1 to 2, and the third finds 2 not below 2, so it neither shows an ad nor posts
                // again, which ends the chain.
                interstitialCounter++;
                showInterstitial();
                handler.postDelayed(this, RemoteConfigManager.getInstance().getAdExportTime() * 1000L);
            }
        }
    };

    /**
     * Shared by the timer and the end-of-export path, so both follow the same ad method.
     */
    public void showInterstitial(){
        // Ad method 0 shows the ad now, and 1 only records a pending action. Any other value does
        // nothing.
        if (RemoteConfigManager.getInstance().getAdMethod() == 0) {
            InterstitialAdManager.showExportAd();
        } else if (RemoteConfigManager.getInstance().getAdMethod() == 1) {
            InterstitialAdManager.setPendingAction(InterstitialAdManager.ACTION_SHOW_EXPORT_AD);
        }
    }
}
