/*
 * Robolectric tests of the launcher menu. The launcher activity is found through the package
 * manager, its buttons and menu items are clicked, and the next started intent is checked. Camera
 * activities are registered with intent filters so capture intents resolve; without them the
 * capture buttons start nothing. Results come back through receiveResult or callOnActivityResult,
 * and picks and captures must open EditorActivity on a file Uri. A small test provider answers the
 * content Uri a video capture returns, and storage permission is granted before every test.
 */
package com.cyvilix.chromakeystudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.firebase.FirebaseApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * The path sits in the DATA column, and the editor must receive it back as a file Uri.
     */
    private static final String VIDEO_PATH = "/sdcard/DCIM/clip.mp4";

    /** Answers a camera result Uri with the DATA column, as the MediaStore does. */
    public static class VideoProvider extends ContentProvider
    {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the Uri, projection and selection: every query returns one row holding the fixed
         * path.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
        {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{VIDEO_PATH});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void grantStorage()
    {
        // Granted by default so the menu does not ask; the first test denies it again to see the
        // request made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static ActivityController<? extends Activity> start() throws Exception
    {
        // The launcher is found the way the host finds it: through the package manager.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first match, so get(0) throws if the manifest declares no launcher activity
        // for the package.
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0).activityInfo.name;
        // The activity is started with the same MAIN/LAUNCHER intent the host sends.
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher).setup();
    }

    private static void addCamera(String action)
    {
        // The component only has to be registered with the package manager so that capture intents
        // resolve to it.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Camera");
        IntentFilter filter = new IntentFilter(action);
        // An implicit startActivity only matches filters that carry CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, filter);
    }

    private static Intent started(Activity activity, Class<?> expected)
    {
        // If nothing was started, the next call throws NullPointerException and the test fails
        // there.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void launcherOpensMainMenuAfterSetUpAndNoCameraAppStartsNothing() throws Exception
    {
        // Denying here overrides the grant made before each test.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = start().get();
        // The application class and Firebase must both be set up by the time the first activity
        // runs.
        assertTrue(RuntimeEnvironment.getApplication() instanceof ChromaKeyStudioApp);
        assertNotNull(FirebaseApp.getInstance());
        assertTrue(activity.findViewById(R.id.btn_gallery).isShown());
        assertTrue(activity.findViewById(R.id.btn_record_video).isShown());
        assertTrue(activity.findViewById(R.id.btn_take_picture).isShown());
        // Storage is not granted, so the menu asks for it.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Drains the intent queue so the null check below only sees what the capture buttons
        // start.
        shadowOf(activity).getNextStartedActivity();

        activity.findViewById(R.id.btn_take_picture).performClick();
        activity.findViewById(R.id.btn_record_video).performClick();
        // No camera is registered, so neither capture intent resolves and nothing is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void galleryOpensBrowserAndItsPickOpensEditor() throws Exception
    {
        Activity activity = start().get();
        activity.findViewById(R.id.btn_gallery).performClick();
        Intent browser = started(activity, MediaBrowserActivity.class);
        // The gallery button asks the browser for every media type.
        assertEquals(MediaBrowserActivity.MEDIA_TYPE_ALL, browser.getIntExtra(MediaBrowserActivity.EXTRA_MEDIA_TYPE, -1));

        // The browser's OPEN answers its start intent with the picked file's Uri.
        Uri photo = Uri.fromFile(new File("/sdcard/DCIM/photo.jpg"));
        // A cancelled result must open nothing.
        shadowOf(activity).receiveResult(browser, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The reply copies the start intent and adds the picked Uri as data, which is the form
        // receiveResult matches against the pending request.
        shadowOf(activity).receiveResult(browser, Activity.RESULT_OK, new Intent(browser).setData(photo));
        assertEquals(photo, started(activity, EditorActivity.class).getData());
    }

    @Test
    public void takePictureWritesThroughFileProviderAndOpensEditorAfterRecreation() throws Exception
    {
        // Clears cached roots so the FileProvider maps this test's external cache folder.
        FileProviderRoots.forget();
        addCamera(MediaStore.ACTION_IMAGE_CAPTURE);
        ActivityController<? extends Activity> controller = start();
        controller.get().findViewById(R.id.btn_take_picture).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(controller.get()).getNextStartedActivityForResult();
        // The camera is asked to write to a content Uri under the app's own FileProvider
        // authority, not to a file Uri.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals(controller.get().getString(R.string.auth_file_provider), output.getAuthority());

        // The captured file survives the menu's recreation while the camera runs.
        controller.recreate();
        // The result carries no data, so the editor's path must come from what the menu kept
        // across recreation, under the request code from before.
        shadowOf(controller.get()).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, null);
        File picture = new File(started(controller.get(), EditorActivity.class).getData().getPath());
        // The content Uri's last segment is the file name, and the file must lie in the external
        // cache folder.
        assertEquals(output.getLastPathSegment(), picture.getName());
        assertEquals(controller.get().getExternalCacheDir(), picture.getParentFile());
    }

    @Test
    public void recordVideoOpensEditorOnTheResolvedFile() throws Exception
    {
        addCamera(MediaStore.ACTION_VIDEO_CAPTURE);
        // Registering under test.videos lets the result Uri below resolve to VideoProvider.
        Robolectric.setupContentProvider(VideoProvider.class, "test.videos");
        Activity activity = start().get();
        activity.findViewById(R.id.btn_record_video).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());

        Intent result = new Intent().setData(Uri.parse("content://test.videos/video/1"));
        // The editor must get the DATA path from the provider's row as a file Uri, not the content
        // Uri the camera returned.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, result);
        assertEquals(Uri.fromFile(new File(VIDEO_PATH)), started(activity, EditorActivity.class).getData());
    }

    @Test
    public void menuOpensPrivacyPolicyAndTerms() throws Exception
    {
        Activity activity = start().get();
        // Each menu item must start its own page activity.
        shadowOf(activity).clickMenuItem(R.id.menu_privacy_policy);
        started(activity, PrivacyPolicyActivity.class);
        shadowOf(activity).clickMenuItem(R.id.menu_terms_and_conditions);
        started(activity, TermsAndConditionsActivity.class);
    }
}
