/*
 * Drives ExportActivity end to end under Robolectric. Each test writes a real JPEG and a blue
 * background into the cache folder, starts the activity with the extras the editor sends, then
 * polls the ExportViewModel's result LiveData while idling the main looper. The result string is
 * the saved path on success and empty on failure. The tests then check the written file's pixels
 * and EXIF tag, the media-scan broadcast, the toast and which views are visible. One test holds
 * ChromaKeyRenderer's lock so the export waits while the activity is recreated.
 */
package com.cyvilix.chromakeystudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

// Real pixels: the export decodes, keys and encodes real JPEGs.
@RunWith(RobolectricTestRunner.class)
public class ExportActivityTest
{
    /**
     * Application context: its cache folder holds the inputs, and its string resources give the
     * expected toast texts.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** A JPEG whose left half is the key colour (green) and right half red, rotated 90 by EXIF. */
    private File photo() throws Exception
    {
        // The bitmap is 64x32 and filled red, then the 32x32 clip gets green, so pixel (8,16) has
        // the key colour and (56,16) is red.
        Bitmap bitmap = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(0, 0, 32, 32);
        canvas.drawColor(Color.GREEN);
        File file = save(bitmap, "photo.jpg");
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        // Only the tag is written and the pixels stay in their 64x32 layout, so the export can be
        // checked for carrying the tag over.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        return file;
    }

    private File save(Bitmap bitmap, String name) throws Exception
    {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file))
        {
            // Even at quality 100 JPEG shifts colours a little, which is why assertNear allows a
            // tolerance.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** The intent the editor's openExport sends, with a blue background and unit weights. */
    private Intent intent(File file) throws Exception
    {
        // The background has the photo's 64x32 size, so every keyed pixel maps onto a blue one.
        Bitmap blue = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        // The extra names are written out as literals, so they must change together with the names
        // ExportActivity reads.
        return new Intent(context, ExportActivity.class).setData(Uri.fromFile(file))
                .putExtra("com.cyvilix.chromakeystudio.extra-backgroundPath", save(blue, "background.jpg").getAbsolutePath())
                .putExtra("com.cyvilix.chromakeystudio.extra-keyColor", Color.GREEN)
                .putExtra("com.cyvilix.chromakeystudio.extra-redWeight", 1.0f)
                .putExtra("com.cyvilix.chromakeystudio.extra-greenWeight", 1.0f)
                .putExtra("com.cyvilix.chromakeystudio.extra-blueWeight", 1.0f);
    }

    private static ExportViewModel model(ExportActivity activity)
    {
        // ViewModelProviders hands back the instance kept for the activity, so comparing two calls
        // shows whether a model survived recreation.
        return ViewModelProviders.of(activity).get(ExportViewModel.class);
    }

    /** Runs the main looper until the export running on AsyncTask's thread has posted its result. */
    private static String awaitResult(ExportActivity activity) throws Exception
    {
        // Polls for at most 20 seconds and then returns whatever is there, which may be null and
        // makes the caller's checks fail.
        long end = System.currentTimeMillis() + 20000;
        while (model(activity).getResult().getValue() == null && System.currentTimeMillis() < end)
        {
            // Idling delivers the value posted from the worker thread, and the sleep gives that
            // thread time to run between passes.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return model(activity).getResult().getValue();
    }

    private static boolean shown(ExportActivity activity, int id)
    {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void assertNear(int expected, int actual)
    {
        // Each channel must differ by at most 39 from the expected colour, which absorbs JPEG
        // error; on failure the message is the actual colour in hex.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40 && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }

    @Test
    public void photoExportWritesKeyedJpegWithRotationAndShowsIt() throws Exception
    {
        // setup() runs the lifecycle through resume, which is enough to start the export from the
        // intent.
        ExportActivity activity = Robolectric.buildActivity(ExportActivity.class, intent(photo())).setup().get();
        String result = awaitResult(activity);

        // The output must land in a "Chroma Key Studio" folder inside the public Pictures folder.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Chroma Key Studio");
        assertEquals(dir, new File(result).getParentFile());
        assertTrue(result.endsWith(".jpg"));
        Bitmap output = BitmapFactory.decodeFile(result);
        // (8,16) lies in the green half, so keying replaces it with the background's blue; (56,16)
        // is red and stays red.
        assertNear(Color.BLUE, output.getPixel(8, 16));
        assertNear(Color.RED, output.getPixel(56, 16));
        // The orientation is carried as a tag and not applied: rotated pixels would be 32x64, and
        // the checks above read x = 56.
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, new ExifInterface(result).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));

        // The first broadcast the application sent must be the media-scanner request for the saved
        // file.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(new File(result)), scan.getData());
        assertEquals(context.getString(R.string.image_saved, result), ShadowToast.getTextOfLatestToast());
        // A saved photo shows the output preview and image thumbnail, and hides the video
        // thumbnail and the image export layout.
        assertTrue(shown(activity, R.id.image_output_preview) && shown(activity, R.id.image_thumb));
        assertTrue(!shown(activity, R.id.video_thumb) && !shown(activity, R.id.layout_image_export));
    }

    @Test
    public void recreationDuringExportKeepsTheExportAndShowsItsResultOnce() throws Exception
    {
        ActivityController<ExportActivity> controller;
        ExportViewModel before;
        // Holding the renderer's lock keeps the export waiting while the screen is recreated.
        synchronized (ChromaKeyRenderer.getLock())
        {
            controller = Robolectric.buildActivity(ExportActivity.class, intent(photo())).setup();
            before = model(controller.get());
            // Recreation happens while the export is blocked on the lock: the same model must come
            // back, still without a result.
            controller.recreate();
            assertSame(before, model(controller.get()));
            assertEquals(null, before.getResult().getValue());
        }
        String result = awaitResult(controller.get());

        assertTrue(new File(result).exists());
        // Only one file in the fresh output folder and only one toast show that the recreated
        // activity neither started a second export nor reported the result twice.
        assertEquals(1, new File(result).getParentFile().list().length);
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(shown(controller.get(), R.id.image_output_preview) && shown(controller.get(), R.id.image_thumb));
    }

    @Test
    public void backgroundGoneSinceEditingGivesTheDefault() throws Exception
    {
        Intent intent = intent(photo());
        // Deleting the background file makes the path in the intent point at nothing, as when the
        // file disappears after editing.
        new File(intent.getStringExtra("com.cyvilix.chromakeystudio.extra-backgroundPath")).delete();
        String result = awaitResult(Robolectric.buildActivity(ExportActivity.class, intent).setup().get());

        // With no background file, the keyed pixel must come out near 0xff2140c0, the default
        // background colour.
        assertNear(0xff2140c0, BitmapFactory.decodeFile(result).getPixel(8, 16));
        assertEquals(context.getString(R.string.image_saved, result), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreadableFileOrUnwritableFolderShowsFailedText() throws Exception
    {
        File file = new File(context.getCacheDir(), "broken.jpg");
        // These bytes are not an image, so decoding the photo fails.
        java.nio.file.Files.write(file.toPath(), "not a picture".getBytes());
        ExportActivity activity = Robolectric.buildActivity(ExportActivity.class, intent(file)).setup().get();

        // Failure is reported as an empty string rather than null, which also ends awaitResult's
        // polling.
        assertEquals("", awaitResult(activity));
        assertTrue(shown(activity, R.id.tv_failed_to_export));
        assertTrue(!shown(activity, R.id.image_output_preview) && !shown(activity, R.id.layout_image_export));
        assertEquals(context.getString(R.string.error_export), ShadowToast.getTextOfLatestToast());

        // A plain file where the output folder should be: the JPEG can't be written.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Chroma Key Studio");
        // Only the parent is created, so the empty file can be made where the output folder
        // belongs.
        folder.getParentFile().mkdirs();
        new FileOutputStream(folder).close();
        activity = Robolectric.buildActivity(ExportActivity.class, intent(photo())).setup().get();
        // This time the photo is valid, so the failure comes from writing alone and still shows
        // the export error toast.
        assertEquals("", awaitResult(activity));
        assertEquals(context.getString(R.string.error_export), ShadowToast.getTextOfLatestToast());
    }
}
