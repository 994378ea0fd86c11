/*
 * Lets the user tune chroma-key settings (background image, key color and red/green/blue weights)
 * for one image or video file while watching a keyed preview. onCreate reads the file path from
 * the intent, restores bundle state, then loads saved settings from default shared preferences.
 * openVideo decodes the file on a worker thread, either as a still bitmap or as one video frame
 * through VideoCodec. setupPreview hands that frame and every setting to ChromaKeyRenderer, and
 * each later change sets a dirty flag and calls updatePreview, which reapplies only the changed
 * settings and renders while holding the renderer lock. openExport passes the final settings to
 * ExportActivity and frees the renderer, and a Handler-driven timer shows interstitial ads
 * alongside.
 */
package com.cyvilix.chromakeystudio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import com.cyvilix.chromakeystudio.databinding.EditorActivityBinding;
import com.cyvilix.chromakeystudio.util.Analytics;
import com.cyvilix.chromakeystudio.util.AppUtils;
import com.cyvilix.chromakeystudio.util.ImageUtils;
import com.cyvilix.chromakeystudio.util.InterstitialAdManager;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class EditorActivity extends AppCompatActivity implements View.OnTouchListener, ViewTreeObserver.OnPreDrawListener, SeekBar.OnSeekBarChangeListener
{
    /**
     * Public preference keys. The stored values outlive the activity, so the next editor session
     * opens with the last background, key color and weights.
     */
    public static final String                  BACKGROUND_PATH_KEY  = "background_path";
    public static final String                  KEY_COLOR_KEY        = "keyColor";
    public static final String                  RED_WEIGHT_KEY       = "red_weight";
    public static final String                  GREEN_WEIGHT_KEY     = "green_weight";
    public static final String                  BLUE_WEIGHT_KEY      = "blue_weight";

    /**
     * Request code that lets onActivityResult recognise the result of the background picker
     * started in onClickSelectBackground.
     */
    private static final int                    REQUEST_SELECT_BACKGROUND  = 2000;

    private static final String                 TAG                     = "EditorActivity";

    /**
     * Bundle keys for state that only has to survive recreation of this activity, unlike the
     * preference keys above.
     */
    private static final String                 DROPPER_ENABLED_KEY     = "bundle_dropper_enabled";
    private static final String                 VIDEO_TIME_KEY          = "bundle_video_cur_time";
    private static final String                 INTERSTITIAL_COUNTER_KEY = "bundle-interstitialAd-counter";

    private EditorActivityBinding               binding;

    private ActionBarDrawerToggle               drawerToggle;

    private SharedPreferences                   prefs;

    /**
     * Dirty flags. The setters and reset methods set them, and the worker task clears each one
     * right after pushing that value into the renderer, so updatePreview reapplies only what
     * changed. setupPreview clears all three because it applies everything at once.
     */
    private boolean                             backgroundChanged;
    private boolean                             keyColorChanged;
    private boolean                             weightsChanged;

    /**
     * While true, the next ACTION_DOWN seen by onTouch ends dropper mode, and a touch on the
     * preview also samples the key color.
     */
    private boolean                             dropperEnabled;

    /**
     * Null before onCreate creates it and again after releaseResources. Every background task
     * checks it under ChromaKeyRenderer.getLock() before use, and releaseResources nulls it under
     * the same lock.
     */
    private ChromaKeyRenderer                   renderer;

    /**
     * filePath is the absolute path of the edited file. A null backgroundPath means the default
     * background is in use.
     */
    private String                              filePath;
    private String                              backgroundPath;

    /**
     * isVideo is written on the openVideo worker thread and decides where getFileRotation reads
     * its angle from.
     */
    private boolean                             isVideo;
    /**
     * Both times are in microseconds, as the TimeUnit.MICROSECONDS conversions show. videoPosition
     * may come from the bundle before openVideo runs, so the first captured frame is at the saved
     * time.
     */
    private long                                videoDuration;
    private long                                videoPosition;
    /**
     * keyColor is an ARGB int. The weights are in the units of the weightMax fraction resource,
     * not in seek bar steps.
     */
    private int                                 keyColor;
    private float                               redWeight;
    private float                               greenWeight;
    private float                               blueWeight;

    /**
     * The most recent task of each kind, kept only so releaseResources can cancel it. Each new
     * call overwrites the field, so only the latest task of each kind gets cancelled.
     */
    private AsyncTask                           openFileTask = null;
    private AsyncTask                           previewSetupTask = null;
    private AsyncTask                           updatePreviewTask = null;
    private AsyncTask                           moveTask = null;

    /**
     * handler is created in startInterstitialTimer. interstitialCounter counts ads shown in this
     * editor and is carried across recreation in the bundle.
     */
    private Handler handler;
    private int interstitialCounter;

    /**
     * onCreate treats getPath() of this Uri as a local file path, so the Uri must name a file on
     * disk.
     */
    public static Intent createIntent(Context context, Uri imageUri)
    {
        Intent intent = new Intent(context, EditorActivity.class);
        intent.setData(imageUri);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Inflates the layout through data binding; every view used below is reached through
        // binding.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_editor);

        getWindow().setBackgroundDrawable(null);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_drawer);
        }

        // Used only in onOptionsItemSelected, where it consumes the home button tap to open or
        // close the tools drawer.
        drawerToggle = new ActionBarDrawerToggle(
                this, binding.drawerLayout, R.string.desc_open_tools, R.string.desc_close_tools);

        // Opens the drawer only on first creation, so recreating the activity does not force it
        // open again.
        if (savedInstanceState == null)
        {
            binding.drawerLayout.openDrawer(Gravity.LEFT);
        }

        // All three views share onTouch. Only a touch on imagePreview samples a color; a touch on
        // the others just ends dropper mode.
        binding.imagePreview.setOnTouchListener(this);
        binding.contentLayout.setOnTouchListener(this);
        binding.videoController.videoContainer.setOnTouchListener(this);
        // All four seek bars share one listener. onProgressChanged and onStopTrackingTouch tell
        // the video bar apart from the weight bars by identity.
        binding.editorTools.redWeightBar.setOnSeekBarChangeListener(this);
        binding.editorTools.greenWeightBar.setOnSeekBarChangeListener(this);
        binding.editorTools.blueWeightBar.setOnSeekBarChangeListener(this);
        binding.videoController.videoSeekBar.setOnSeekBarChangeListener(this);

        // Without intent data there is nothing to edit, so the activity shows an error and
        // finishes.
        if (getIntent().getData() != null)
        {
            Analytics.setCrashOpenedUri(getIntent().getData());

            filePath = new File(getIntent().getData().getPath()).getAbsolutePath();

            // Order matters. restoreState sets videoPosition before openVideo seeks to it.
            // initPreferences runs while renderer is still null, so each setter's updatePreview
            // returns at once and only the fields and UI are filled; setupPreview later applies
            // them all together.
            restoreState(savedInstanceState);

            initPreferences();

            renderer = new ChromaKeyRenderer();

            openVideo();
            // Starts the ad schedule independently of file loading.
            startInterstitialTimer();
        }
        else
        {
            Toast.makeText(EditorActivity.this, getString(R.string.error_no_file), Toast.LENGTH_LONG).show();
            finish();
        }

    }

    /**
     * A null bundle means a first launch, so videoPosition and interstitialCounter keep their zero
     * defaults.
     */
    private void restoreState(Bundle savedInstanceState)
    {
        if (savedInstanceState == null)
        {
            return;
        }

        if (savedInstanceState.containsKey(VIDEO_TIME_KEY))
        {
            videoPosition = savedInstanceState.getLong(VIDEO_TIME_KEY, 0);
        }

        // Reopening the dropper also closes the drawer, through openDropper.
        if(savedInstanceState.getBoolean(DROPPER_ENABLED_KEY, false))
        {
            openDropper();
        }

        // Restoring the counter keeps ads already shown counted against the limit after
        // recreation.
        interstitialCounter = savedInstanceState.getInt(INTERSTITIAL_COUNTER_KEY, 0);
    }

    /**
     * Each setting either loads its stored value or falls back to its reset method. The setters
     * write the value straight back to preferences. If a stored background path no longer loads,
     * setBackground shows a toast and backgroundPath keeps its prior value, null on first
     * creation.
     */
    private void initPreferences()
    {
        if (prefs.contains(BACKGROUND_PATH_KEY))
        {
            Analytics.logMessage("EditorActivity/initPreferences sp.contains(PREF_BACKGROUND_PATH)");
            setBackground(prefs.getString(BACKGROUND_PATH_KEY, null));
        }
        else
        {
            resetBackground();
        }

        if (prefs.contains(KEY_COLOR_KEY))
        {
            setKeyColor(prefs.getInt(KEY_COLOR_KEY, 0));
        }
        else
        {
            resetKeyColor();
        }

        // Weights are restored only when all three keys exist, so a partial set resets all three
        // to their defaults.
        if (prefs.contains(RED_WEIGHT_KEY) && prefs.contains(GREEN_WEIGHT_KEY) && prefs.contains(BLUE_WEIGHT_KEY))
        {
            setWeights(prefs.getFloat(RED_WEIGHT_KEY, 0.0f), prefs.getFloat(GREEN_WEIGHT_KEY, 0.0f), prefs.getFloat(BLUE_WEIGHT_KEY, 0.0f));
        }
        else
        {
            resetWeights();
        }
    }

    /**
     * Video time is saved only for videos; for an image restoreState finds no key and the position
     * stays 0.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        if (isVideo)
        {
            outState.putLong(VIDEO_TIME_KEY, videoPosition);
        }

        outState.putBoolean(DROPPER_ENABLED_KEY, dropperEnabled);
        // Saved so a recreated activity does not restart the ad quota at zero.
        outState.putInt(INTERSTITIAL_COUNTER_KEY, interstitialCounter);

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_editor, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The done item starts the export. Any other item goes to the drawer toggle first, which
        // handles the home button.
        if (item.getItemId() == R.id.btn_done)
        {
            openExport();
            return true;
        }

        if (drawerToggle.onOptionsItemSelected(item))
        {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled picker or any other non-OK result leaves the current settings unchanged.
        if (resultCode != Activity.RESULT_OK)
        {
            return;
        }

        switch (requestCode)
        {
            case REQUEST_SELECT_BACKGROUND:
            {
                if (data != null)
                {
                    Analytics.logMessage("EditorActivity/onActivityResult REQUEST_SELECT_BACKGROUND data != null)");
                    // Like onCreate, this reads the returned Uri's path as a local file path.
                    setBackground(new File(data.getData().getPath()).getAbsolutePath());
                }

                break;
            }
        }
    }

    /**
     * Toggles the background section and swaps the button icon to match its new state; the next
     * two handlers follow the same pattern.
     */
    public void onClickExpandBackground(View view)
    {
        if (binding.editorTools.backgroundSection.isExpanded())
        {
            binding.editorTools.backgroundSection.collapse();
            binding.editorTools.expandBackgroundButton.setImageResource(R.drawable.btn_expand_more);
        }
        else
        {
            binding.editorTools.backgroundSection.expand();
            binding.editorTools.expandBackgroundButton.setImageResource(R.drawable.btn_expand_less);
        }
    }

    public void onClickExpandKeyColor(View view)
    {
        if (binding.editorTools.keyColorSection.isExpanded())
        {
            binding.editorTools.keyColorSection.collapse();
            binding.editorTools.expandKeyColorButton.setImageResource(R.drawable.btn_expand_more);
        }
        else
        {
            binding.editorTools.keyColorSection.expand();
            binding.editorTools.expandKeyColorButton.setImageResource(R.drawable.btn_expand_less);
        }
    }

    public void onClickExpandWeights(View view)
    {
        if (binding.editorTools.weightsSection.isExpanded())
        {
            binding.editorTools.weightsSection.collapse();
            binding.editorTools.expandWeightsButton.setImageResource(R.drawable.btn_expand_more);
        }
        else
        {
            binding.editorTools.weightsSection.expand();
            binding.editorTools.expandWeightsButton.setImageResource(R.drawable.btn_expand_less);
        }
    }

    public void onClickExit(View view)
    {
        onBackPressed();
    }

    public void onClickSelectBackground(View view)
    {
        // Asks the media browser for an image; the chosen file comes back in onActivityResult
        // under REQUEST_SELECT_BACKGROUND.
        startActivityForResult(MediaBrowserActivity.createIntent(this, MediaBrowserActivity.MEDIA_TYPE_IMAGE), REQUEST_SELECT_BACKGROUND);
    }

    public void onClickKeyColor(View view)
    {
        if (dropperEnabled)
        {
            closeDropper();
        }
        else
        {
            openDropper();
        }
    }

    public void onClickBackgroundDefault(View view)
    {
        resetBackground();
    }

    public void onClickKeyColorDefault(View view)
    {
        resetKeyColor();
    }

    public void onClickWeightsDefault(View view)
    {
        resetWeights();
    }

    /**
     * Any ACTION_DOWN while the dropper is on ends dropper mode, wherever it lands. Returning
     * false lets each view still process the touch.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN && dropperEnabled)
        {
            if (binding.imagePreview == view)
            {
                if (renderer.getOutputBitmap() != null)
                {
                    Analytics.logMessage("ExportActivity/onTouch mChromaKeyRenderer.getOutputBitmap() != null");

                    // The renderer output is in the file's stored orientation. It is rotated and
                    // scaled to the preview's measured size so the view-relative touch coordinates
                    // index the matching pixel.
                    int rotation = getFileRotation();
                    int rotatedPreviewWidth = binding.imagePreview.getMeasuredWidth();
                    int rotatedPreviewHeight = binding.imagePreview.getMeasuredHeight();

                    Bitmap previewBitmap = ImageUtils.scaleAndRotate(renderer.getOutputBitmap(), rotation, rotatedPreviewWidth, rotatedPreviewHeight);

                    // Without a bitmap to sample, dropper mode ends and no color is picked.
                    if (previewBitmap == null)
                    {
                        Analytics.logMessage("ExportActivity/onTouch previewBitmap == null");
                        closeDropper();
                        return false;
                    }

                    int x = (int)event.getX();
                    int y = (int)event.getY();

                    // A touch on the right or bottom edge can land one pixel past the bitmap. For
                    // example, x = 720 on a 720-pixel-wide bitmap becomes 719.
                    if (x >= previewBitmap.getWidth())
                    {
                        x = previewBitmap.getWidth() - 1;
                    }

                    if (y >= previewBitmap.getHeight())
                    {
                        y = previewBitmap.getHeight() - 1;
                    }

                    setKeyColor(previewBitmap.getPixel(x, y));

                    // Recycles only a new copy. If the renderer's own output bitmap came back,
                    // recycling it would destroy the bitmap shown in the preview.
                    if (previewBitmap != renderer.getOutputBitmap())
                    {
                        previewBitmap.recycle();
                    }
                }
                else
                {
                    Analytics.logMessage("ExportActivity/onTouch mChromaKeyRenderer.getOutputBitmap() == null");
                }
            }

            closeDropper();
        }

        return false;
    }

    /**
     * Only refreshes labels while the thumb moves; renderer work waits for onStopTrackingTouch.
     * This also fires when setWeights or resetWeights call setProgress and the value changes.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if (seekBar == binding.videoController.videoSeekBar)
        {
            int videoProgressMax = getResources().getInteger(R.integer.videoProgressMax);
            // Maps the bar position onto the duration, multiplying before dividing to keep
            // precision. For example, a duration of 10,000,000 µs with videoProgressMax 1000 and
            // progress 250 gives 2,500,000 µs, shown as 2 seconds.
            long videoSeekTime = (videoDuration * progress) / videoProgressMax;
            binding.videoController.videoPositionText.setText(AppUtils.formatDuration(TimeUnit.MICROSECONDS.toSeconds(videoSeekTime)));
        }
        else
        {
            // Converts each bar to a weight: progress × weightMax ÷ progressMax. For example,
            // progress 50 with progressMax 100 and weightMax 2.0 gives 1.0, shown as "1.0".
            float weightMax = getResources().getFraction(R.fraction.weightMax, 1, 1);
            float progressMax = getResources().getInteger(R.integer.progressMax);

            float red = binding.editorTools.redWeightBar.getProgress() * weightMax / progressMax;
            float green = binding.editorTools.greenWeightBar.getProgress() * weightMax / progressMax;
            float blue = binding.editorTools.blueWeightBar.getProgress() * weightMax / progressMax;

            binding.editorTools.redWeightText.setText(String.format("%.1f", red));
            binding.editorTools.greenWeightText.setText(String.format("%.1f", green));
            binding.editorTools.blueWeightText.setText(String.format("%.1f", blue));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // Commits on release. For video, the same progress-to-time mapping as onProgressChanged
        // gives the time the new frame is decoded at.
        if (seekBar == binding.videoController.videoSeekBar)
        {
            int videoProgressMax = getResources().getInteger(R.integer.videoProgressMax);
            long videoSeekTime = (videoDuration * seekBar.getProgress()) / videoProgressMax;

            moveVideo(videoSeekTime);
        }
        else
        {
            // All three weights are read and committed together, quantized to whole seek bar
            // steps.
            float weightMax = getResources().getFraction(R.fraction.weightMax, 1, 1);
            float progressMax = getResources().getInteger(R.integer.progressMax);

            float red = binding.editorTools.redWeightBar.getProgress() * weightMax / progressMax;
            float green = binding.editorTools.greenWeightBar.getProgress() * weightMax / progressMax;
            float blue = binding.editorTools.blueWeightBar.getProgress() * weightMax / progressMax;

            setWeights(red, green, blue);
        }
    }

    /**
     * Fit-centers the raw frame in the container while honoring the file rotation. It runs once
     * after setupPreview registers it, because it unregisters itself below.
     */
    @Override
    public boolean onPreDraw()
    {
        int previewWidth = binding.layoutPreviewContainer.getMeasuredWidth();
        int previewHeight = binding.layoutPreviewContainer.getMeasuredHeight();

        float rawWidth = renderer.getWidth();
        float rawHeight = renderer.getHeight();
        float rotation = getFileRotation();

        // A quarter turn swaps the on-screen extent. For example, a 1920×1080 frame rotated 90
        // takes up 1080×1920.
        if (rotation == 90 || rotation == 270)
        {
            rawWidth = renderer.getHeight();
            rawHeight = renderer.getWidth();
        }

        // The smaller ratio makes the whole frame fit. For example, a 1080×1920 rotated extent in
        // a 1080×1600 container gives min(1.0, 0.833) = 0.833, so the view becomes 900×1600.
        float scale = Math.min(previewWidth / rawWidth, previewHeight / rawHeight);

        int rotatedDrawWidth = (int) (rawWidth * scale);
        int rotatedDrawHeight = (int) (rawHeight * scale);
        // drawWidth and drawHeight are the scaled unrotated size, needed to center the bitmap
        // before rotating.
        int drawWidth = (int) (renderer.getWidth() * scale);
        int drawHeight = (int) (renderer.getHeight() * scale);

        binding.imagePreview.getLayoutParams().width = rotatedDrawWidth;
        binding.imagePreview.getLayoutParams().height = rotatedDrawHeight;
        binding.imagePreview.requestLayout();

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Order matters: the scaled bitmap's center is moved to the origin, rotated about it, then
        // moved to the center of the rotated view. In the 1920×1080 example at scale 1, the shifts
        // are (−960, −540) and then (540, 960).
        matrix.postTranslate(-Math.round(drawWidth * 0.5f), -Math.round(drawHeight * 0.5f));
        matrix.postRotate(rotation);
        matrix.postTranslate(Math.round(rotatedDrawWidth * 0.5f), Math.round(rotatedDrawHeight * 0.5f));
        binding.imagePreview.setImageMatrix(matrix);

        binding.layoutPreviewContainer.getViewTreeObserver().removeOnPreDrawListener(this);

        // Returning true lets the current frame draw with the new size and matrix.
        return true;
    }

    /**
     * The full bitmap is loaded only to build the tools thumbnail; the renderer tasks load their
     * own scaled copy from backgroundPath. Nothing changes unless the load succeeds.
     */
    public void setBackground(String path)
    {
        Analytics.logMessage("ExportActivity/setBackground");

        Bitmap bitmap = ImageUtils.loadBitmapWithRotation(path, 0);

        if (bitmap != null)
        {
            Analytics.logMessage("ExportActivity/setBackground bitmap != null");

            Bitmap thumbnailImage = ThumbnailUtils.extractThumbnail(bitmap,
                    (int) getResources().getDimension(R.dimen.background_view_width),
                    (int) getResources().getDimension(R.dimen.background_view_height));
            binding.editorTools.backgroundPreview.setImageBitmap(thumbnailImage);
            // The container is visible only for a custom background; resetBackground hides it.
            binding.editorTools.backgroundPreviewContainer.setVisibility(View.VISIBLE);

            backgroundPath = path;
            backgroundChanged = true;
            prefs.edit()
                    .putString(BACKGROUND_PATH_KEY, backgroundPath)
                    .apply();

            // The preview picks up the new background through backgroundChanged.
            updatePreview();
        }
        else
        {
            Analytics.logMessage("ExportActivity/setBackground bitmap == null");
            Toast.makeText(EditorActivity.this, getString(R.string.error_load_background), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The default bitmap is loaded only for the thumbnail. A null backgroundPath is what the
     * renderer tasks pass to loadScaledBitmapOrDefault, and removing the key makes later sessions
     * start from the default too.
     */
    public void resetBackground()
    {
        Bitmap bitmap = ImageUtils.loadDefaultBitmap(this, 0);

        if (bitmap != null)
        {
            Bitmap thumbnailImage = ThumbnailUtils.extractThumbnail(bitmap,
                    (int) getResources().getDimension(R.dimen.background_view_width),
                    (int) getResources().getDimension(R.dimen.background_view_height));
            binding.editorTools.backgroundPreview.setImageBitmap(thumbnailImage);
            binding.editorTools.backgroundPreviewContainer.setVisibility(View.GONE);

            backgroundPath = null;
            backgroundChanged = true;
            prefs.edit()
                    .remove(BACKGROUND_PATH_KEY)
                    .apply();

            // Re-renders with the default background through backgroundChanged.
            updatePreview();
        }
        else
        {
            Toast.makeText(EditorActivity.this, getString(R.string.error_load_background), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Closes the drawer so the preview is uncovered for the sampling tap; closeDropper reopens it.
     */
    public void openDropper()
    {
        binding.imageDropper.setVisibility(View.VISIBLE);
        binding.tvDropper.setVisibility(View.VISIBLE);
        binding.editorTools.dropperButton.setActivated(true);
        binding.drawerLayout.closeDrawer(Gravity.START);

        dropperEnabled = true;
    }

    public void closeDropper()
    {
        binding.imageDropper.setVisibility(View.INVISIBLE);
        binding.tvDropper.setVisibility(View.INVISIBLE);
        binding.editorTools.dropperButton.setActivated(false);
        binding.drawerLayout.openDrawer(Gravity.START);

        dropperEnabled = false;
    }

    /**
     * Used both by the dropper and by initPreferences. It shows the clear button, persists the
     * color and re-renders.
     */
    public void setKeyColor(int color)
    {
        binding.editorTools.keyColorPreview.setBackgroundColor(color);
        binding.editorTools.keyColorClearButton.setVisibility(View.VISIBLE);

        keyColor = color;
        keyColorChanged = true;
        prefs.edit()
                .putInt(KEY_COLOR_KEY, keyColor)
                .apply();

        updatePreview();
    }

    /**
     * Removing the key makes the next session start from the default color as well.
     */
    public void resetKeyColor()
    {
        int keyColorDefault = getResources().getColor(R.color.keyColorDefault);
        binding.editorTools.keyColorPreview.setBackgroundColor(keyColorDefault);
        binding.editorTools.keyColorClearButton.setVisibility(View.GONE);

        keyColor = keyColorDefault;
        keyColorChanged = true;
        prefs.edit()
                .remove(KEY_COLOR_KEY)
                .apply();

        updatePreview();
    }

    /**
     * Reverses the slider mapping with truncation. For example, weight 1.25 with weightMax 2.0 and
     * progressMax 100 gives progress 62. The labels are set after setProgress, so they show the
     * exact weights rather than the values onProgressChanged derives from the truncated bars.
     */
    public void setWeights(float red, float green, float blue)
    {
        float weightMax = getResources().getFraction(R.fraction.weightMax, 1, 1);
        float progressMax = getResources().getInteger(R.integer.progressMax);

        binding.editorTools.redWeightBar.setProgress((int) (progressMax * red/weightMax));
        binding.editorTools.greenWeightBar.setProgress((int) (progressMax * green/weightMax));
        binding.editorTools.blueWeightBar.setProgress((int) (progressMax * blue/weightMax));

        binding.editorTools.redWeightText.setText(String.format("%.1f", red));
        binding.editorTools.greenWeightText.setText(String.format("%.1f", green));
        binding.editorTools.blueWeightText.setText(String.format("%.1f", blue));

        binding.editorTools.weightsClearButton.setVisibility(View.VISIBLE);

        redWeight = red;
        greenWeight = green;
        blueWeight = blue;
        weightsChanged = true;
        prefs.edit()
                .putFloat(RED_WEIGHT_KEY, redWeight)
                .putFloat(GREEN_WEIGHT_KEY, greenWeight)
                .putFloat(BLUE_WEIGHT_KEY, blueWeight)
                .apply();

        updatePreview();
    }

    /**
     * Loads the defaults from resources, drives the bars and labels like setWeights, and removes
     * the stored keys so later sessions start from the defaults too.
     */
    public void resetWeights()
    {
        float weightMax = getResources().getFraction(R.fraction.weightMax, 1, 1);
        float progressMax = getResources().getInteger(R.integer.progressMax);

        float redWeightDefault = getResources().getFraction(R.fraction.redWeightDefault, 1, 1);
        float greenWeightDefault = getResources().getFraction(R.fraction.greenWeightDefault, 1, 1);
        float blueWeightDefault = getResources().getFraction(R.fraction.blueWeightDefault, 1, 1);

        binding.editorTools.redWeightBar.setProgress((int) (progressMax * redWeightDefault/weightMax));
        binding.editorTools.greenWeightBar.setProgress((int) (progressMax * greenWeightDefault/weightMax));
        binding.editorTools.blueWeightBar.setProgress((int) (progressMax * blueWeightDefault/weightMax));

        binding.editorTools.redWeightText.setText(String.format("%.1f", redWeightDefault));
        binding.editorTools.greenWeightText.setText(String.format("%.1f", greenWeightDefault));
        binding.editorTools.blueWeightText.setText(String.format("%.1f", blueWeightDefault));

        binding.editorTools.weightsClearButton.setVisibility(View.INVISIBLE);

        redWeight = redWeightDefault;
        greenWeight = greenWeightDefault;
        blueWeight = blueWeightDefault;
        weightsChanged = true;
        prefs.edit()
                .remove(RED_WEIGHT_KEY)
                .remove(GREEN_WEIGHT_KEY)
                .remove(BLUE_WEIGHT_KEY)
                .apply();

        updatePreview();
    }

    /**
     * Decodes the first preview frame off the UI thread while holding VideoCodec's lock. An image
     * is tried first; only when loadBitmap returns null is the file opened as a video.
     */
    private void openVideo()
    {
        openFileTask = new AsyncTask<Void, Void, Bitmap>()
        {
            @Override
            protected void onPreExecute()
            {
                Analytics.logMessage("EditorActivity/onPreExecute openFile");
                binding.pbRender.setVisibility(ProgressBar.VISIBLE);
            }

            @Override
            protected Bitmap doInBackground(Void... voids)
            {
                synchronized (VideoCodec.getLock())
                {
                    Analytics.logMessage("EditorActivity/doInBackground openFile");

                    Bitmap inBitmap = ImageUtils.loadBitmap(filePath);

                    if (inBitmap != null)
                    {
                        Analytics.logMessage("EditorActivity/doInBackground openFile inBitmap != null");
                        isVideo = false;
                        return inBitmap;
                    }
                    else
                    {
                        Analytics.logMessage("EditorActivity/doInBackground openFile inBitmap == null");
                    }

                    if (VideoCodec.open(filePath))
                    {
                        // Seeks to videoPosition, which is 0 unless restored from the bundle, then
                        // grabs that frame and flushes the codec.
                        VideoCodec.move(videoPosition);
                        Bitmap frame = VideoCodec.captureFrame();
                        VideoCodec.flush(null, false);
                        videoDuration = VideoCodec.duration();
                        isVideo = true;
                        return frame;
                    }

                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap inBitmap)
            {
                Analytics.logMessage("EditorActivity/onPostExecute openFile");
                binding.pbRender.setVisibility(ProgressBar.GONE);

                if (isCancelled())
                {
                    return;
                }

                // A file that is neither a loadable image nor an openable video ends the editor.
                if (inBitmap == null)
                {
                    Analytics.logMessage("EditorActivity/onPostExecute openFile inBitmap == null");
                    Toast.makeText(EditorActivity.this, getString(R.string.error_load_file), Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }

                // The video controls stay hidden for images.
                if (isVideo)
                {
                    Analytics.logMessage("EditorActivity/onPostExecute openFile mIsVideo");
                    binding.videoController.videoContainer.setVisibility(View.VISIBLE);
                    binding.videoController.videoDurationText.setText(AppUtils.formatDuration(TimeUnit.MICROSECONDS.toSeconds(videoDuration)));
                    binding.videoController.videoPositionText.setText(AppUtils.formatDuration(TimeUnit.MICROSECONDS.toSeconds(videoPosition)));
                }

                setupPreview(inBitmap);
            }
        }.execute();
    }

    /**
     * Pushes the first frame and every current setting into the renderer. It does nothing if the
     * renderer has already been released.
     */
    private void setupPreview(Bitmap inBitmap)
    {
        if (renderer == null)
        {
            return;
        }

        previewSetupTask = new AsyncTask<Bitmap, Void, Bitmap>()
        {
            @Override
            protected void onPreExecute()
            {
                Analytics.logMessage("EditorActivity/onPreExecute setupPreview");
                binding.pbRender.setVisibility(ProgressBar.VISIBLE);
            }

            @Override
            protected Bitmap doInBackground(Bitmap... bitmaps)
            {
                synchronized (ChromaKeyRenderer.getLock())
                {
                    Analytics.logMessage("EditorActivity/doInBackground setupPreview");

                    Bitmap inBitmap = bitmaps[0];
                    // The bitmap is recycled right after this call, so setInputBitmap must keep
                    // whatever it needs.
                    renderer.setInputBitmap(inBitmap);
                    inBitmap.recycle();
                    renderer.prepareOutput();

                    int rotation = getFileRotation();
                    // Loads the background turned by the opposite angle so it lines up with the
                    // unrotated frame the renderer works on. For example, 90 becomes 270; 0 stays
                    // 0 rather than 360. It is scaled to the renderer's size.
                    int exifRotation = rotation == 0 ? 0 : 360 - rotation;

                    Bitmap backgroundBitmap = ImageUtils.loadScaledBitmapOrDefault(EditorActivity.this, backgroundPath, exifRotation, renderer.getWidth(), renderer.getHeight());
                    renderer.setBackground(backgroundBitmap);
                    backgroundBitmap.recycle();

                    renderer.setColorKey(keyColor);
                    renderer.setWeights(redWeight, greenWeight, blueWeight);

                    // Every setting was just applied, so no dirty flag is left set.
                    backgroundChanged = false;
                    keyColorChanged = false;
                    weightsChanged = false;

                    // The output bitmap is shown directly in imagePreview; updatePreview, called
                    // from onPostExecute, then runs render.
                    return renderer.getOutputBitmap();
                }
            }

            @Override
            protected void onPostExecute(Bitmap outBitmap)
            {
                Analytics.logMessage("EditorActivity/onPostExecute setupPreview");
                binding.pbRender.setVisibility(ProgressBar.GONE);

                if (isCancelled())
                {
                    return;
                }

                binding.imagePreview.setImageBitmap(outBitmap);
                // Sizes and orients the preview through onPreDraw once the container is laid out.
                binding.layoutPreviewContainer.getViewTreeObserver().addOnPreDrawListener(EditorActivity.this);

                updatePreview();
            }
        }.execute(inBitmap);
    }

    /**
     * Each call starts a new task. Tasks started with execute run one after another on AsyncTask's
     * shared serial executor, and the lock also keeps them apart from the other renderer tasks.
     */
    private void updatePreview()
    {
        if (renderer == null)
        {
            return;
        }

        updatePreviewTask = new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected void onPreExecute()
            {
                Analytics.logMessage("EditorActivity/onPreExecute updatePreview");
                binding.pbRender.setVisibility(ProgressBar.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... voids)
            {
                synchronized (ChromaKeyRenderer.getLock())
                {
                    Analytics.logMessage("EditorActivity/doInBackground updatePreview");

                    // An update queued before releaseResources may run after it.
                    if (renderer == null)
                    {
                        return null;
                    }

                    if (backgroundChanged)
                    {
                        // Turned by the opposite angle, as in setupPreview.
                        int rotation = getFileRotation() == 0 ? 0 : 360 - getFileRotation();

                        Bitmap backgroundBitmap = ImageUtils.loadScaledBitmapOrDefault(EditorActivity.this, backgroundPath, rotation, renderer.getWidth(), renderer.getHeight());
                        renderer.setBackground(backgroundBitmap);
                        backgroundBitmap.recycle();

                        backgroundChanged = false;
                    }

                    if (keyColorChanged)
                    {
                        renderer.setColorKey(keyColor);

                        keyColorChanged = false;
                    }

                    if (weightsChanged)
                    {
                        renderer.setWeights(redWeight, greenWeight, blueWeight);

                        weightsChanged = false;
                    }

                    // Renders even when no flag was set, which is what moveVideo needs after
                    // swapping in a new frame.
                    renderer.render();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                Analytics.logMessage("EditorActivity/onPostExecute updatePreview");
                binding.pbRender.setVisibility(ProgressBar.GONE);

                if (isCancelled())
                {
                    return;
                }
            }
        }.execute();
    }

    /**
     * Replaces the renderer's input with the frame at videoSeekTime (µs) and re-renders. Images
     * have no timeline, so it does nothing for them.
     */
    private void moveVideo(long videoSeekTime)
    {
        if (!isVideo)
        {
            return;
        }

        if (renderer == null)
        {
            return;
        }

        moveTask = new AsyncTask<Long, Void, Long>()
        {
            @Override
            protected void onPreExecute()
            {
                Analytics.logMessage("EditorActivity/onPreExecute moveVideo");
                binding.pbRender.setVisibility(ProgressBar.VISIBLE);
            }

            @Override
            protected Long doInBackground(Long... params)
            {
                synchronized (ChromaKeyRenderer.getLock())
                {
                    Analytics.logMessage("EditorActivity/doInBackground moveVideo");

                    // A seek queued before releaseResources may run after it.
                    if (renderer == null)
                    {
                        // Returns the unchanged position, so the label keeps the last applied
                        // time.
                        return videoPosition;
                    }

                    long time = params[0];

                    VideoCodec.move(time);
                    Bitmap bitmap = VideoCodec.captureFrame();
                    VideoCodec.flush(null, false);

                    renderer.setInputBitmap(bitmap);
                    bitmap.recycle();

                    // Stored so a recreation saves and later reopens at this frame.
                    videoPosition = time;
                    return videoPosition;
                }
            }

            @Override
            protected void onPostExecute(Long time)
            {
                Analytics.logMessage("EditorActivity/onPostExecute moveVideo");
                binding.pbRender.setVisibility(View.GONE);

                if (isCancelled())
                {
                    return;
                }

                // Shows the position actually applied, then renders with the new input frame.
                binding.videoController.videoPositionText.setText(AppUtils.formatDuration(TimeUnit.MICROSECONDS.toSeconds(time)));

                updatePreview();
            }
        }.execute(videoSeekTime);
    }

    /**
     * Passes the same file Uri plus the current settings as extras to ExportActivity. Resources
     * are freed before finishing; when onDestroy calls releaseResources again, renderer is already
     * null and only the tasks are cancelled again.
     */
    public void openExport()
    {
        Analytics.logMessage("EditorActivity/done");

        Intent exportIntent = new Intent(EditorActivity.this, ExportActivity.class);
        exportIntent.setData(this.getIntent().getData());
        exportIntent.putExtra("com.cyvilix.chromakeystudio.extra-backgroundPath", backgroundPath);
        exportIntent.putExtra("com.cyvilix.chromakeystudio.extra-keyColor", keyColor);
        exportIntent.putExtra("com.cyvilix.chromakeystudio.extra-redWeight", redWeight);
        exportIntent.putExtra("com.cyvilix.chromakeystudio.extra-greenWeight", greenWeight);
        exportIntent.putExtra("com.cyvilix.chromakeystudio.extra-blueWeight", blueWeight);
        startActivity(exportIntent);

        releaseResources();

        finish();
    }

    /**
     * cancel(false) lets a running doInBackground finish, so taking the lock here waits for that
     * renderer step to end. Tasks that start after this find renderer null and skip their work.
     */
    public void releaseResources()
    {
        Analytics.logMessage("EditorActivity/onDestroy");

        if (openFileTask != null)
        {
            openFileTask.cancel(false);
        }
        if (previewSetupTask != null)
        {
            previewSetupTask.cancel(false);
        }
        if (updatePreviewTask != null)
        {
            updatePreviewTask.cancel(false);
        }
        if (moveTask != null)
        {
            moveTask.cancel(false);
        }

        synchronized (ChromaKeyRenderer.getLock())
        {
            if (renderer != null)
            {
                renderer.releaseAllocations();
                renderer = null;
            }
        }
    }

    /**
     * Returns the angle that onPreDraw compares with 0, 90 and 270. It is called on both the UI
     * and worker threads. Until openVideo sets isVideo it is false, so the EXIF of filePath is
     * read.
     */
    int getFileRotation()
    {
        if (isVideo)
        {
            return VideoCodec.orientation();
        }
        else
        {
            return ImageUtils.getExifRotation(filePath);
        }
    }

    @Override
    protected void onDestroy() {
        // Logs how many ads this editor showed before teardown.
        Analytics.logEditorAdCount(interstitialCounter);

        releaseResources();
        // Removing the pending runnable stops an ad from firing after the activity is gone.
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
        // An ad count of 0 turns ads off. When timing is TIMING_BEFORE the first ad is posted with
        // no delay; otherwise it waits getAdEditorTime seconds. The Handler belongs to the UI
        // thread, since onCreate creates it here.
        handler = new Handler();
        if (RemoteConfigManager.getInstance().getAdEditorTimes() != 0) {
            long delay = 0;
            if (RemoteConfigManager.getInstance().getAdEditorAfterOrBefore() != RemoteConfigManager.TIMING_BEFORE)
                delay = RemoteConfigManager.getInstance().getAdEditorTime() * 1000L;

            handler.postDelayed(adRunnable, delay);
        }
    }

    /**
     * Shows an ad and reschedules itself every getAdEditorTime seconds until the counter reaches
     * getAdEditorTimes; −1 means no limit. For example, with a limit of 3 and a restored counter
     * of 1, two more ads are shown before it stops posting itself.
     */
    private Runnable adRunnable = new Runnable() {
        @Override
        public void run() {
            if ((interstitialCounter < RemoteConfigManager.getInstance().getAdEditorTimes()) || RemoteConfigManager.getInstance().getAdEditorTimes() == -1) {
                interstitialCounter++;
                showInterstitial();
                handler.postDelayed(this, RemoteConfigManager.getInstance().getAdEditorTime() * 1000L);
            }
        }
    };

    /**
     * Method 0 shows the editor ad at once, method 1 leaves it to InterstitialAdManager as a
     * pending action, and any other value shows nothing.
     */
    public void showInterstitial(){
        if (RemoteConfigManager.getInstance().getAdMethod() == 0) {
            InterstitialAdManager.showEditorAd();
        } else if (RemoteConfigManager.getInstance().getAdMethod() == 1) {
            InterstitialAdManager.setPendingAction(InterstitialAdManager.ACTION_SHOW_EDITOR_AD);
        }
    }
}
