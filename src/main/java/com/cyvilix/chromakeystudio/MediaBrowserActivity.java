package com.cyvilix.chromakeystudio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.cyvilix.chromakeystudio.databinding.MediaBrowserBinding;
import com.cyvilix.chromakeystudio.support.GridAutoFitLayoutManager;
import com.cyvilix.chromakeystudio.util.Analytics;
import com.cyvilix.chromakeystudio.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Browses device media and returns the picked file as a file Uri in the RESULT_OK data. It has two
 * levels: the folder list while currentFolderPath is null, then the files of one folder.
 */
public class MediaBrowserActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<ArrayList<BrowserItem>>, View.OnClickListener, MediaBrowserAdapter.SelectionListener {

    /**
     * Loads both images and videos.
     */
    public static final int MEDIA_TYPE_ALL = 0;
    /**
     * Loads only images.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * Loads only videos.
     */
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * Intent extra holding the media type filter.
     */
    public static final String EXTRA_MEDIA_TYPE = "com.cyvilix.chromakeystudio.extra-media-type";

    /**
     * Tag for logging.
     */
    private static final String TAG = "MediaBrowserActivity";

    /**
     * Identifier for the single media loader.
     */
    private static final int LOADER_ID = 1024;

    /**
     * Key for the folder path, used to save state.
     */
    private static final String KEY_FOLDER_PATH = "bundle-selected-folder-path";

    /**
     * Key for the label, used to save state.
     */
    private static final String KEY_LABEL = "bundle-media-browser-label";

    /**
     * Key for loading state, used to save state.
     */
    private static final String KEY_IS_LOADING = "bundle-media-browser-is-loading";

    /**
     * Key for the position of the selected folder, used to save state.
     */
    private static final String KEY_FOLDER_POSITION = "bundle-selected-folder-position";

    /**
     * Key for the position of the selected item, used to save state.
     */
    private static final String KEY_ITEM_POSITION = "bundle-selected-item-position";


    /**
     * Binding to UI elements in the layout view.
     */
    private MediaBrowserBinding binding;

    /**
     * Adapter used by the contents RecyclerView.
     */
    private MediaBrowserAdapter adapter;

    /**
     * If true, the list will contain image files.
     */
    private boolean showImages;

    /**
     * If true, the list will contain video files.
     */
    private boolean showVideos;

    /**
     * Current folder being shown.  Null means the list of folders is shown.
     */
    private String currentFolderPath;

    /**
     * Position of the currently selected item.
     */
    private int selectedItemPosition;

    /**
     * Position of the currently selected folder.
     */
    private int folderPosition;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // inflate binding layout
        binding = DataBindingUtil.setContentView(this, R.layout.activity_media_browser);
        getWindow().setBackgroundDrawable(null);

        // configure the action bar
        ActionBar ab = getSupportActionBar();
        if (ab != null)
            ab.setDisplayHomeAsUpEnabled(true);

        // create the adapter and a layout manager for the grid
        adapter = new MediaBrowserAdapter(this, this);
        // The item_size dimension is passed to the layout manager as the grid cell size.
        GridAutoFitLayoutManager layoutManager = new GridAutoFitLayoutManager(this, (int)getResources().getDimension(R.dimen.item_size));

        // put the adapter and the layout manager into the recycler view
        binding.rvMediaBrowser.setAdapter(adapter);
        // Adapter changes never change the RecyclerView's own size, so it can skip measuring
        // itself again.
        binding.rvMediaBrowser.setHasFixedSize(true);
        binding.rvMediaBrowser.setLayoutManager(layoutManager);
        // A click on the grid outside any item clears the selection through onClick.
        binding.rvMediaBrowser.setOnClickListener(this);
        // This runs after every layout pass, including after rotation and after
        // show/hideItemDetails install a new layout manager. The selected position is applied
        // again each time while an item is selected.
        binding.rvMediaBrowser.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (selectedItemPosition != MediaBrowserAdapter.NO_SELECTION) {
                    binding.rvMediaBrowser.scrollToPosition(selectedItemPosition);
                }
            }
        });

        // These are the defaults: folder list, first folder, nothing selected.
        currentFolderPath = null;
        folderPosition = 0;
        selectedItemPosition = MediaBrowserAdapter.NO_SELECTION;

        // Restoring overrides the defaults above. It must run after the binding exists because it
        // writes the label and the progress bar.
        if (savedInstanceState != null)
            restoreState(savedInstanceState);

        // The media filter is not saved. It is rebuilt from the intent on every creation, so
        // recreation keeps the same filter.
        showVideos = true;
        showImages = true;

        Intent startIntent = getIntent();
        // A missing extra, MEDIA_TYPE_ALL or any other value keeps both types. MEDIA_TYPE_UNSET is
        // 0, the same as MEDIA_TYPE_ALL, so the default also means all media.
        if (startIntent != null && startIntent.hasExtra(EXTRA_MEDIA_TYPE)) {
            int mediaType = startIntent.getIntExtra(EXTRA_MEDIA_TYPE, Defaults.MEDIA_TYPE_UNSET);
            if (mediaType == MEDIA_TYPE_IMAGE)
                showVideos = false;
            else if (mediaType == MEDIA_TYPE_VIDEO)
                showImages = false;
        }

        // start the media loader
        getSupportLoaderManager().initLoader(LOADER_ID, null, this);
    }

    /**
     * Create an Intent to launch the activity.
     *
     * @param context Input context.
     * @param mediaType Media filter.
     */
    public static Intent createIntent(Context context, int mediaType) {
        // The result comes back through setResult in onClickOpenFile, so start this intent for a
        // result.
        Intent intent = new Intent(context, MediaBrowserActivity.class);
        intent.putExtra(EXTRA_MEDIA_TYPE, mediaType);
        return intent;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The label and the progress bar state are saved so they reappear before the reloaded list
        // arrives.
        TextView tvLabel = findViewById(R.id.tv_media_browser);
        String label = tvLabel.getText().toString();
        boolean isLoading = (binding.pbMediaBrowser.getVisibility() == View.VISIBLE);

        outState.putString(KEY_FOLDER_PATH, currentFolderPath);
        outState.putString(KEY_LABEL, label);
        outState.putBoolean(KEY_IS_LOADING, isLoading);
        outState.putInt(KEY_FOLDER_POSITION, folderPosition);
        outState.putInt(KEY_ITEM_POSITION, selectedItemPosition);

        super.onSaveInstanceState(outState);
    }


    /**
     * Called when a menu item is selected.
     *
     * @param item Selected item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up behaves exactly like Back: it clears the selection or leaves the folder before it
        // closes the screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called when the activity needs a loader to be created.
     *
     * @param id Loader to create.
     * @param args Input parameters when recreating the loader (not used).
     */
    @Override
    public Loader<ArrayList<BrowserItem>> onCreateLoader(int id, Bundle args) {

        // display the progress bar and clear the list
        binding.pbMediaBrowser.setVisibility(View.VISIBLE);
        // The list is emptied while loading, so entries from the previous folder can't be clicked.
        // Adapter clicks with null items do nothing.
        adapter.setItems(null);

        // create the media loader
        return new BrowserMediaLoader(this, showImages, showVideos, currentFolderPath);
    }

    /**
     * Called when the loader has completed the load task.
     *
     * @param loader Loader.
     * @param mediaList Loaded items.
     */
    @Override
    public void onLoadFinished(Loader<ArrayList<BrowserItem>> loader, ArrayList<BrowserItem> mediaList) {

        // set the loaded items into the adapter
        binding.pbMediaBrowser.setVisibility(View.GONE);
        adapter.setItems(mediaList);

        // loadMedia always returns a list, never null. An empty list shows the "nothing to show"
        // text.
        if (mediaList.size() == 0) {
            // nothing found
            findViewById(R.id.tv_nothingToShow).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_nothingToShow).setVisibility(View.GONE);
        }


        // check if we had set the selected positions
        if (currentFolderPath == null) {
            binding.rvMediaBrowser.scrollToPosition(folderPosition);
        }
        // This re-applies a selection saved across recreation. A position past the end of the
        // reloaded list, which has shrunk since, is dropped.
        if (selectedItemPosition != MediaBrowserAdapter.NO_SELECTION && selectedItemPosition < mediaList.size())
            onItemSelected(selectedItemPosition);
        else
            selectedItemPosition = MediaBrowserAdapter.NO_SELECTION;
    }

    /**
     * Called when the loader has been reset.
     *
     * @param loader Obsolete loader.
     */
    @Override
    public void onLoaderReset(Loader<ArrayList<BrowserItem>> loader) {
        adapter.setItems(null);
    }

    /**
     * Called by the adapter when a folder has been selected.
     *
     * @param path Folder path.
     * @param name Folder name.
     * @param position Position of the folder item in the list.
     */
    @Override
    public void onFolderSelected(String path, String name, int position) {

        // display selected folder
        currentFolderPath = path;
        // currentFolderPath must be set before this call so the new loader reads the new folder.
        getSupportLoaderManager().restartLoader(LOADER_ID, null, this);

        // update label and selection position
        TextView tvLabel = findViewById(R.id.tv_media_browser);
        // The label becomes the base label plus "  /" and the folder name, e.g. "<label>  /DCIM".
        tvLabel.setText(getString(R.string.media_browser_label) + "  /" + name);
        // This is remembered so the folder list can come back to this entry after Back.
        folderPosition = position;
    }

    /**
     * Called by the adapter when an item has been selected.
     *
     * @param position Position of the item in the list.
     */
    @Override
    public void onItemSelected(int position) {

        // update adapter and selected position
        adapter.setSelectedPosition(position);
        // The activity keeps its own copy of the position. Back handling, saved state and the
        // preview depend on it.
        selectedItemPosition = position;
        adapter.notifyDataSetChanged();

        // select item
        showItemDetails();
    }

    /**
     * Called by the adapter when the selection has been cleared.
     */
    @Override
    public void onSelectionCleared() {

        // update adapter and selected position
        adapter.setSelectedPosition(MediaBrowserAdapter.NO_SELECTION);
        selectedItemPosition = MediaBrowserAdapter.NO_SELECTION;
        adapter.notifyDataSetChanged();

        // unselect item
        hideItemDetails();
    }

    /**
     * Called when the back key is pressed.
     */
    @Override
    public void onBackPressed() {

        // Back works in order: clear the selection, then leave the folder, then finish the
        // activity.
        if(selectedItemPosition != MediaBrowserAdapter.NO_SELECTION) {
            onSelectionCleared();
        } else {
            if (currentFolderPath == null) {
                super.onBackPressed();
            } else {
                // The path must be null before the loader is recreated so the folder list is
                // loaded.
                currentFolderPath = null;
                getSupportLoaderManager().restartLoader(LOADER_ID, null, this);
                onSelectionCleared();
                TextView tvLabel = findViewById(R.id.tv_media_browser);
                tvLabel.setText(getString(R.string.media_browser_label));
            }
        }
    }

    /**
     * Restore the state of an activity that is being recreated.
     *
     * @param inState Saved activity state.
     */
    private void restoreState(Bundle inState) {

        // restore current folder
        currentFolderPath = inState.getString(KEY_FOLDER_PATH, null);

        // restore label
        String label = inState.getString(KEY_LABEL, getString(R.string.media_browser_label));
        TextView tvLabel = findViewById(R.id.tv_media_browser);
        tvLabel.setText(label);

        // restore loading state
        if (inState.getBoolean(KEY_IS_LOADING))
            binding.pbMediaBrowser.setVisibility(View.VISIBLE);

        // restore selected positions
        folderPosition = inState.getInt(KEY_FOLDER_POSITION);
        // The progress bar restored above stays visible until onLoadFinished hides it.
        selectedItemPosition = inState.getInt(KEY_ITEM_POSITION);
    }

    /**
     * Show view for the selected item.
     */
    private void showItemDetails() {

        // check if valid item selected
        if(selectedItemPosition == MediaBrowserAdapter.NO_SELECTION)
            return;

        // show view previews and buttons
        binding.viewPreview.setVisibility(View.VISIBLE);
        binding.viewPreviewBar.setVisibility(View.VISIBLE);
        binding.btnOpenFile.setVisibility(View.VISIBLE);
        binding.btnShowFile.setVisibility(View.VISIBLE);
        binding.imagePreview.setVisibility(View.VISIBLE);

        // set preview image
        binding.imagePreview.setImageBitmap(adapter.getSelectedItem().thumbnail);


        // A new layout manager is installed whenever the preview opens or closes. This fits the
        // grid columns again after the preview views change visibility.
        GridAutoFitLayoutManager layoutManager = new GridAutoFitLayoutManager(this, (int)getResources().getDimension(R.dimen.item_size));
        binding.rvMediaBrowser.setLayoutManager(layoutManager);


        // set preview type icon
        if(adapter.getSelectedItem().type == BrowserItem.TYPE_IMAGE)
            binding.btnShowFile.setBackgroundResource(R.drawable.ic_image_thumb);
        else
            binding.btnShowFile.setBackgroundResource(R.drawable.ic_video_thumb);
    }

    /**
     * Hide view for the selected item.
     */
    private void hideItemDetails() {

        // hide view previews and buttons
        binding.viewPreview.setVisibility(View.GONE);
        binding.viewPreviewBar.setVisibility(View.GONE);
        binding.btnOpenFile.setVisibility(View.GONE);
        binding.btnShowFile.setVisibility(View.GONE);
        binding.imagePreview.setVisibility(View.GONE);

        // clear preview image
        binding.imagePreview.setImageBitmap(null);

        GridAutoFitLayoutManager layoutManager = new GridAutoFitLayoutManager(this, (int)getResources().getDimension(R.dimen.item_size));
        binding.rvMediaBrowser.setLayoutManager(layoutManager);

    }

    /**
     * Called when the OPEN button is clicked to open a file.
     *
     * @param view Button that was clicked.
     */
    public void onClickOpenFile(View view) {
        // Return the path of the selected item
        setResult(Activity.RESULT_OK, getIntent().setData(Uri.fromFile(new File(adapter.getSelectedItem().path))));
        finish();
    }

    /**
     * Called when the SHOW button is clicked to preview a file.
     *
     * @param view Button that was clicked.
     */
    public void onClickShowFile(View view) {

        // check if a valid item is selected
        if (selectedItemPosition == MediaBrowserAdapter.NO_SELECTION)
            return;

        Analytics.logMessage("MediaBrowserActivity/onClickShowFile " + adapter.getSelectedItem().path);

        // Every item that is not an image goes to the video viewer.
        if (adapter.getSelectedItem().type == BrowserItem.TYPE_IMAGE)
            FileUtils.viewImage(this, adapter.getSelectedItem().path);
        else
            FileUtils.viewVideo(this, adapter.getSelectedItem().path);
    }

    /**
     * Called when the user clicks the view.
     *
     * @param v View that was clicked.
     */
    @Override
    public void onClick(View v) {
        // clear selected item on preview click
        onSelectionCleared();
    }
}
