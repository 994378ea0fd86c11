/*
 * Robolectric tests for the policy and terms pages, the RecentSelectProvider, and the FileUtils
 * and AppUtils helpers. The provider tests build rows with RecordFactory, write them through the
 * ContentResolver with insert, bulkInsert, applyBatch, update and delete, and read paths back with
 * a query helper. setUp registers the provider and empties its table before each test. The file
 * test moves the public folders into external storage and clears FileProvider's roots before
 * sharing files.
 */
package com.cyvilix.chromakeystudio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;

import com.cyvilix.chromakeystudio.mediarecord.RecordFactory;
import com.cyvilix.chromakeystudio.recentselect.RecentSelectContract;
import com.cyvilix.chromakeystudio.recentselect.data.RecentSelectProvider;
import com.cyvilix.chromakeystudio.util.AppUtils;
import com.cyvilix.chromakeystudio.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PagesAndProviderTest
{
    /**
     * Content Uri of the provider's table, used by every call and by the query helper.
     */
    private static final Uri TABLE = RecentSelectContract.RecentSelectTable.CONTENT_URI;
    private final Context context = RuntimeEnvironment.getApplication();
    private ContentResolver resolver;

    @Before
    public void setUp()
    {
        // Registering under the contract's authority routes the resolver's calls to
        // RecentSelectProvider.
        Robolectric.setupContentProvider(RecentSelectProvider.class, RecentSelectContract.AUTHORITY);
        resolver = context.getContentResolver();
        // The database helper is a process-wide singleton, so rows of earlier tests are still there.
        resolver.delete(TABLE, null, null);
    }

    @Test
    public void privacyPolicyAndTermsLoadTheirAssetPages() throws Exception
    {
        // Each page activity shows its page in a WebView, which is where its last loaded URL is
        // read.
        WebView privacy = Robolectric.setupActivity(PrivacyPolicyActivity.class).findViewById(R.id.wb_privacy_policy);
        WebView terms = Robolectric.setupActivity(TermsAndConditionsActivity.class).findViewById(R.id.wb_terms_and_conditions);
        for (String url : new String[] {shadowOf(privacy).getLastLoadedUrl(), shadowOf(terms).getLastLoadedUrl()})
        {
            // Both pages must come from bundled assets, and the asset named after the prefix must
            // open and hold at least one byte.
            assertTrue(url, url.startsWith("file:///android_asset/"));
            assertTrue(context.getAssets().open(url.substring("file:///android_asset/".length())).read() != -1);
        }
    }

    @Test
    public void recordsGoInOneByOneOrInOneTransactionAndComeBackNewestFirst()
    {
        RecordFactory records = new RecordFactory();
        // A complete row needs a path, a type and a date.
        resolver.insert(TABLE, records.newBuilder().setPath("/a.jpg").setType(0).setDate(1L).build());
        // bulkInsert returns the number of rows stored, here both.
        assertEquals(2, resolver.bulkInsert(TABLE, new ContentValues[] {
                records.newBuilder().setPath("/c.mp4").setType(1).setDate(3L).build(),
                records.newBuilder().setPath("/b.jpg").setType(0).setDate(2L).build()}));
        // A row without a date breaks a table constraint and throws.
        assertThrows(SQLiteConstraintException.class, () -> resolver.insert(TABLE, records.newBuilder().setPath("/d.jpg").setType(0).build()));
        // The second row lacks a type, so the call throws; the listing at the end also shows
        // /e.jpg was not kept, so a failed bulk insert stores none of its rows.
        assertThrows(SQLiteConstraintException.class, () -> resolver.bulkInsert(TABLE, new ContentValues[] {
                records.newBuilder().setPath("/e.jpg").setType(0).setDate(5L).build(),
                records.newBuilder().setPath("/f.jpg").setDate(6L).build()}));
        // With no selection every row comes back, newest date first: 3, 2, 1.
        assertEquals(Arrays.asList("/c.mp4", "/b.jpg", "/a.jpg"), paths(null, null));
    }

    @Test
    public void updateDeleteAndBatchUseSelectionArgumentsAndUnknownUrisThrow() throws Exception
    {
        RecordFactory records = new RecordFactory();
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        batch.add(ContentProviderOperation.newInsert(TABLE).withValues(records.newBuilder().setPath("/a.jpg").setType(0).setDate(1L).build()).build());
        batch.add(ContentProviderOperation.newInsert(TABLE).withValues(records.newBuilder().setPath("/b.mp4").setType(1).setDate(2L).build()).build());
        // The third operation sets /a.jpg's date to 3, which makes it newer than /b.mp4.
        batch.add(ContentProviderOperation.newUpdate(TABLE).withSelection("path = ?", new String[] {"/a.jpg"}).withValue("date", 3L).build());
        // Results line up with the operations, so index 2 holds the update's count of one row.
        assertEquals(Integer.valueOf(1), resolver.applyBatch(RecentSelectContract.AUTHORITY, batch)[2].count);
        assertEquals(Arrays.asList("/a.jpg", "/b.mp4"), paths(null, null));

        ContentValues moved = new ContentValues();
        moved.put("path", "/c.mp4");
        // The argument binds "1" to type, so only /b.mp4 matches and is renamed to /c.mp4.
        assertEquals(1, resolver.update(TABLE, moved, "type = ?", new String[] {"1"}));
        assertEquals(1, resolver.delete(TABLE, "path = ?", new String[] {"/a.jpg"}));
        assertEquals(Arrays.asList("/c.mp4"), paths("type = ?", new String[] {"1"}));

        // A path the provider does not match.
        Uri unknown = Uri.parse("content://" + RecentSelectContract.AUTHORITY + "/unknown");
        // Query, insert and delete on an unmatched Uri all throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(unknown, moved));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
    }

    @Test
    public void fileHelpersShareThroughTheFileProviderScanAndCleanTheCache() throws Exception
    {
        // As on a device, Pictures and Movies lie in external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Roots are cleared after the folders move, so the FileProvider maps the new places.
        FileProviderRoots.forget();
        // A plain activity is enough to collect the share intents the helpers start.
        Activity activity = Robolectric.setupActivity(Activity.class);
        File image = FileUtils.createImageFile(context);
        File video = FileUtils.createVideoFile(context);
        FileUtils.shareImage(activity, image.getPath());
        FileUtils.shareVideo(activity, video.getPath());
        for (String type : new String[] {"video/*", "image/*"}) // the latest first
        {
            // Each share is an ACTION_SEND carrying its media type and a content Uri of the app's
            // FileProvider in EXTRA_STREAM.
            Intent share = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals(type, share.getType());
            Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals(context.getString(R.string.auth_file_provider), stream.getAuthority());
        }

        FileUtils.scanMediaFile(context, image.getPath());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The scan request is the last broadcast sent.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(image), scan.getData());

        // Two temporary images go into the external cache folder.
        FileUtils.createTempImageFile(context);
        FileUtils.createTempImageFile(context);
        // deleteCacheFiles returns how many files it removed, here the two temporary ones, and
        // leaves the external cache folder empty.
        assertEquals(2, FileUtils.deleteCacheFiles(context));
        assertEquals(0, context.getExternalCacheDir().listFiles().length);
    }

    @Test
    public void appHelpersFormatDurationsAndSeeTheFirstLaunchOnce()
    {
        // 3725 s is 1 h 2 min 5 s, giving 01:02:05; under an hour the hours are left out, so 125 s
        // gives 02:05.
        assertEquals("01:02:05", AppUtils.formatDuration(3725));
        assertEquals("02:05", AppUtils.formatDuration(125));
        // The first call reports a first launch and the second reports none, so the first call
        // records the launch.
        assertTrue(AppUtils.isFirstTimeLaunch(context));
        assertFalse(AppUtils.isFirstTimeLaunch(context));
    }

    private List<String> paths(String selection, String[] args)
    {
        List<String> paths = new ArrayList<>();
        // try-with-resources closes the cursor; a null cursor would fail the test here.
        try (Cursor cursor = resolver.query(TABLE, null, selection, args, null))
        {
            while (cursor.moveToNext())
                paths.add(cursor.getString(cursor.getColumnIndexOrThrow("path")));
        }
        return paths;
    }
}
