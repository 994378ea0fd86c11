/*
 * Robolectric tests of MediaBrowserActivity over a test MediaStore provider, fed with five small
 * JPEG files written under external storage. The browser first lists folders, then the items of a
 * clicked folder; selecting an item shows a preview with open and show buttons, and back steps out
 * one level at a time. Because frames are paused, the grid helper advances the main looper's clock
 * until the loader's result is laid out, and every view lookup goes through it. The controller
 * field tracks the current activity, so recreate can save its state, destroy it and build a new
 * one from that bundle.
 */
package com.cyvilix.chromakeystudio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp") // the whole folder fits above the preview
public class MediaBrowserActivityTest
{
    /**
     * Application context: it gives the label and toast strings and the package manager where the
     * viewer is registered.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The provider instance the tests edit, adding or removing media before an activity queries
     * it.
     */
    private MediaStoreProvider store;
    /**
     * Replaced by both start and recreate, so it always drives the activity the test is looking
     * at.
     */
    private ActivityController<MediaBrowserActivity> controller;

    /** The host's MediaStore: external images and videos, read from the files the test writes. */
    public static class MediaStoreProvider extends ContentProvider
    {
        /**
         * List order sets the row ids: the file at index i gets id i + 1.
         */
        final List<File> files = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort)
        {
            // Columns come from the caller's projection, but every row holds three values, id,
            // path and name, so the browser's projection must list those in that order.
            MatrixCursor cursor = new MatrixCursor(projection);
            // A Uri with a "video" segment asks for videos; any other Uri is answered with images.
            boolean video = uri.getPathSegments().contains("video");
            // Only Uris whose path starts with /external/ get rows, so other volumes come back
            // empty; files are sorted by their .mp4 suffix alone, so c.mp4 and e.mp4 count as
            // videos.
            for (int i = 0; uri.getPath().startsWith("/external/") && i < files.size(); i++)
                if (files.get(i).getName().endsWith(".mp4") == video)
                    cursor.addRow(new Object[] {i + 1, files.get(i).getPath(), files.get(i).getName()});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() throws Exception
    {
        // While an item is selected, every layout pass of the browser asks for another (it scrolls
        // to the selection), so frames run only as the test advances the clock.
        ShadowChoreographer.setPaused(true);
        // Registered under MediaStore.AUTHORITY, so the activity's MediaStore queries reach this
        // provider.
        store = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Order matters: index 3 is c.mp4, which a test removes, and folders first appear in the
        // order DCIM, Pictures, Movies that the tests expect.
        for (String name : new String[] {"DCIM/a.jpg", "DCIM/b.jpg", "Pictures/d.jpg", "DCIM/c.mp4", "Movies/e.mp4"})
        {
            File file = new File(Environment.getExternalStorageDirectory(), name);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file))
            {
                // Every file, the .mp4 ones included, holds a 4x4 JPEG.
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            store.files.add(file);
        }
    }

    @Test
    public void browsesFoldersAndItemsAndBacksOutInOrder() throws Exception
    {
        MediaBrowserActivity activity = start(new Intent(context, MediaBrowserActivity.class));
        // The top level lists folders rather than files.
        assertEquals(Arrays.asList("DCIM", "Pictures", "Movies"), names(activity));
        // Position 0 is DCIM, whose items are two images and one video.
        item(activity, 0).performClick();
        assertEquals(Arrays.asList("a.jpg", "b.jpg", "c.mp4"), names(activity));
        // Inside a folder the label gets two spaces and the folder's path appended.
        assertEquals(context.getString(R.string.media_browser_label) + "  /DCIM", text(activity, R.id.tv_media_browser));
        // Each item's placeholder thumbnail depends on its type: an image drawable for a.jpg, a
        // video drawable for c.mp4.
        assertEquals(R.drawable.thumb_image, thumbnail(activity, 0));
        assertEquals(R.drawable.thumb_video, thumbnail(activity, 2));

        // Selecting c.mp4 shows the preview with both the open and show buttons.
        item(activity, 2).performClick();
        for (int id : new int[] {R.id.image_preview, R.id.btn_open_file, R.id.btn_show_file})
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        // The first back only clears the selection and stays in the folder, the second returns to
        // the folder list and plain label, and only the third finishes.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.image_preview).getVisibility());
        assertEquals(3, names(activity).size());
        activity.onBackPressed();
        assertEquals(Arrays.asList("DCIM", "Pictures", "Movies"), names(activity));
        assertEquals(context.getString(R.string.media_browser_label), text(activity, R.id.tv_media_browser));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void imagesOnlyFilterHidesVideosAndOpenReturnsTheFileUri() throws Exception
    {
        // With images only, Movies disappears, because it holds nothing but a video.
        MediaBrowserActivity activity = start(MediaBrowserActivity.createIntent(context, MediaBrowserActivity.MEDIA_TYPE_IMAGE));
        assertEquals(Arrays.asList("DCIM", "Pictures"), names(activity));
        item(activity, 0).performClick();
        assertEquals(Arrays.asList("a.jpg", "b.jpg"), names(activity));
        // b.jpg is store.files index 1, so the result must be that file's Uri.
        item(activity, 1).performClick();
        activity.findViewById(R.id.btn_open_file).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The picked item comes back as a file Uri under RESULT_OK, and the activity finishes.
        assertEquals(Uri.fromFile(store.files.get(1)), shadowOf(activity).getResultIntent().getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyStoreShowsNothingToShow() throws Exception
    {
        // Cleared before start, so the first query already returns no rows.
        store.files.clear();
        MediaBrowserActivity activity = start(new Intent(context, MediaBrowserActivity.class));
        // An empty grid counts as loaded only once the nothing-to-show text is visible, which the
        // grid helper waits for.
        assertEquals(0, grid(activity).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_nothingToShow).getVisibility());
    }

    @Test
    public void showOpensAViewerThroughTheFileProviderOrToastsWithoutOne() throws Exception
    {
        // Clears cached roots so the FileProvider maps this test's folders.
        FileProviderRoots.forget();
        MediaBrowserActivity activity = start(new Intent(context, MediaBrowserActivity.class));
        // The first click opens DCIM and the second selects a.jpg.
        item(activity, 0).performClick();
        item(activity, 0).performClick();
        activity.findViewById(R.id.btn_show_file).performClick();
        // With no app that views images, the show button only toasts and starts nothing.
        assertEquals(context.getString(R.string.error_no_applications), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.ViewActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        activity.findViewById(R.id.btn_show_file).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        // The content Uri must use the app's FileProvider authority.
        assertEquals("com.cyvilix.chromakeystudio.fileprovider", view.getData().getAuthority());
        assertEquals("image/*", view.getType());
    }

    @Test
    public void recreationKeepsFolderLabelAndSelection() throws Exception
    {
        MediaBrowserActivity activity = start(new Intent(context, MediaBrowserActivity.class));
        item(activity, 0).performClick();
        item(activity, 1).performClick();
        // Saved and created again from its state, as recreate() does (recreate() itself has no
        // window to focus while frames wait for the clock).
        activity = recreate(activity);
        assertEquals(Arrays.asList("a.jpg", "b.jpg", "c.mp4"), names(activity));
        assertEquals(context.getString(R.string.media_browser_label) + "  /DCIM", text(activity, R.id.tv_media_browser));
        // After recreation the same folder is loaded and b.jpg is still the selected item.
        assertTrue(item(activity, 1).isSelected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_open_file).getVisibility());

        // The selected video is deleted meanwhile: the folder comes back with nothing selected.
        item(activity, 2).performClick();
        // Index 3 is c.mp4, the item just selected.
        store.files.remove(3);
        activity = recreate(activity);
        assertEquals(Arrays.asList("a.jpg", "b.jpg"), names(activity));
        // The folder comes back without the deleted item, with nothing selected and the open
        // button hidden, and back still leads to the folder list.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_open_file).getVisibility());
        activity.onBackPressed();
        assertEquals(Arrays.asList("DCIM", "Pictures", "Movies"), names(activity));
    }

    private MediaBrowserActivity recreate(MediaBrowserActivity activity)
    {
        Bundle state = new Bundle();
        // State is saved before teardown, then the lifecycle runs down in order, so the bundle
        // holds what the old activity wrote.
        controller.saveInstanceState(state).pause().stop().destroy();
        // Reuses the old intent, so the media-type filter carries over to the new activity.
        controller = Robolectric.buildActivity(MediaBrowserActivity.class, activity.getIntent()).setup(state);
        return controller.get();
    }

    private MediaBrowserActivity start(Intent intent)
    {
        controller = Robolectric.buildActivity(MediaBrowserActivity.class, intent).setup();
        return controller.get();
    }

    /** Runs the main looper until the loader has delivered and the grid is laid out. */
    private RecyclerView grid(Activity activity) throws InterruptedException
    {
        RecyclerView grid = activity.findViewById(R.id.rv_media_browser);
        // The wait is bounded at 30 seconds and fails with a message rather than hanging.
        long end = System.currentTimeMillis() + 30000;
        // Keeps waiting while the progress bar shows, or while the grid is empty and the
        // nothing-to-show text is still hidden.
        while (activity.findViewById(R.id.pb_media_browser).getVisibility() != View.GONE
                || (grid.getAdapter().getItemCount() == 0 && activity.findViewById(R.id.tv_nothingToShow).getVisibility() != View.VISIBLE))
        {
            assertTrue("the media loader timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            // Frames run as the clock advances; until then a pending layout holds back the
            // loader's result.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // A final 100 ms of frames lays out the item views, so view holders can be found by
        // position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return grid;
    }

    private View item(Activity activity, int position) throws InterruptedException
    {
        // A position with no laid-out view holder throws here; the tall screen keeps every item of
        // these folders laid out.
        return grid(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> names(Activity activity) throws InterruptedException
    {
        List<String> names = new ArrayList<>();
        // grid() is called on every pass; once loaded it only idles the looper for another 100 ms.
        for (int i = 0; i < grid(activity).getAdapter().getItemCount(); i++)
            names.add(((TextView) item(activity, i).findViewById(R.id.tv_name)).getText().toString());
        return names;
    }

    private int thumbnail(Activity activity, int position) throws InterruptedException
    {
        // Returns the resource id the drawable was created from, which tells the image and video
        // placeholders apart.
        return shadowOf(((ImageView) item(activity, position).findViewById(R.id.image_thumbnail)).getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
