package com.cyvilix.chromakeystudio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvilix.chromakeystudio.util.InterstitialAdManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The editor's jobs on a photo, as a user does them. The photo, turned 90 degrees by EXIF, is green
 * (the default key) on its left half and red on its right half when upright; on a 360x640 dp
 * window its preview is 360x180. The default background is one flat colour.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest
{
    private static final int DEFAULT_BACKGROUND = 0xff2140c0;
    private static final int LEFT = 90, RIGHT = 270, TOP = 45, MIDDLE = 90, BOTTOM = 135;

    private SharedPreferences prefs;
    private File photo;
    private File background;

    @Before
    public void setUp() throws Exception
    {
        RuntimeEnvironment.setQualifiers("w360dp-h640dp");
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        FirebaseRemoteConfig.getInstance().setDefaults(R.xml.remote_config_defaults);
        InterstitialAdManager.setPendingAction(0);
        photo = image("photo.jpg", Color.GREEN, Color.RED, true, 90);
        background = image("background.jpg", Color.YELLOW, Color.CYAN, false, 0);
    }

    @Test
    public void openingPhotoShowsItKeyedUprightWithDefaults() throws Exception
    {
        Activity editor = open().get();
        assertTrue(drawer(editor).isDrawerOpen(Gravity.START));
        View preview = editor.findViewById(R.id.image_preview);
        assertEquals(360, preview.getLayoutParams().width);
        assertEquals(180, preview.getLayoutParams().height);
        Bitmap shot = draw(preview);
        assertColor(DEFAULT_BACKGROUND, shot.getPixel(LEFT, MIDDLE));
        assertColor(Color.RED, shot.getPixel(RIGHT, MIDDLE));
        assertEquals(Color.GREEN, ((ColorDrawable) editor.findViewById(R.id.view_keyColor).getBackground()).getColor());
        assertWeights(editor, "1.0", "1.0", "1.0");
        assertEquals(View.GONE, editor.findViewById(R.id.btn_background_default).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.btn_keyColor_default).getVisibility());
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.btn_weights_default).getVisibility());
    }

    @Test
    public void backgroundIsChosenKeptOnBadPickAndReset() throws Exception
    {
        Activity editor = open().get();
        editor.findViewById(R.id.btn_select_background).performClick();
        Intent browser = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(MediaBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(MediaBrowserActivity.MEDIA_TYPE_IMAGE, browser.getIntExtra(MediaBrowserActivity.EXTRA_MEDIA_TYPE, -1));

        // Chosen after opening, the background lies as one loaded at opening: upright.
        pick(editor, browser, background);
        Bitmap thumbnail = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.image_background)).getDrawable()).getBitmap();
        assertColor(Color.YELLOW, thumbnail.getPixel(thumbnail.getWidth() / 2, 4));
        assertColor(Color.CYAN, thumbnail.getPixel(thumbnail.getWidth() / 2, thumbnail.getHeight() - 4));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.btn_background_default).getVisibility());
        assertEquals(background.getPath(), prefs.getString(EditorActivity.BACKGROUND_PATH_KEY, null));

        File unreadable = new File(editor.getCacheDir(), "notes.txt");
        new FileOutputStream(unreadable).close();
        pick(editor, browser, unreadable);
        assertEquals(editor.getString(R.string.error_load_background), ShadowToast.getTextOfLatestToast());
        assertEquals(background.getPath(), prefs.getString(EditorActivity.BACKGROUND_PATH_KEY, null));

        editor.findViewById(R.id.btn_background_default).performClick();
        waitForPreview(editor);
        assertColor(DEFAULT_BACKGROUND, draw(editor.findViewById(R.id.image_preview)).getPixel(LEFT, TOP));
        assertEquals(View.GONE, editor.findViewById(R.id.btn_background_default).getVisibility());
        assertFalse(prefs.contains(EditorActivity.BACKGROUND_PATH_KEY));
    }

    @Test
    public void dropperPicksKeyColourFromPreview() throws Exception
    {
        Activity editor = open().get();
        View preview = editor.findViewById(R.id.image_preview);
        View hint = editor.findViewById(R.id.tv_dropper);
        editor.findViewById(R.id.btn_dropper).performClick();
        settle(editor);
        assertFalse(drawer(editor).isDrawerOpen(Gravity.START));
        assertEquals(View.VISIBLE, hint.getVisibility());

        touch(preview, MotionEvent.ACTION_DOWN, RIGHT, MIDDLE);
        int picked = ((ColorDrawable) editor.findViewById(R.id.view_keyColor).getBackground()).getColor();
        assertColor(Color.RED, picked);
        assertEquals(picked, prefs.getInt(EditorActivity.KEY_COLOR_KEY, 0));
        assertEquals(View.INVISIBLE, hint.getVisibility());
        waitForPreview(editor);
        Bitmap shot = draw(preview);
        assertColor(Color.GREEN, shot.getPixel(LEFT, MIDDLE));
        assertColor(DEFAULT_BACKGROUND, shot.getPixel(RIGHT, MIDDLE));

        // A touch outside the preview only closes the dropper.
        editor.findViewById(R.id.btn_dropper).performClick();
        touch((View) editor.findViewById(R.id.layout_preview_container).getParent(), MotionEvent.ACTION_DOWN, 10, 550);
        assertEquals(View.INVISIBLE, hint.getVisibility());
        assertEquals(picked, prefs.getInt(EditorActivity.KEY_COLOR_KEY, 0));

        editor.findViewById(R.id.btn_keyColor_default).performClick();
        waitForPreview(editor);
        assertEquals(Color.GREEN, ((ColorDrawable) editor.findViewById(R.id.view_keyColor).getBackground()).getColor());
        assertColor(Color.RED, draw(preview).getPixel(RIGHT, MIDDLE));
        assertEquals(View.GONE, editor.findViewById(R.id.btn_keyColor_default).getVisibility());
        assertFalse(prefs.contains(EditorActivity.KEY_COLOR_KEY));
    }

    @Test
    public void weightsFollowDragAndApplyOnRelease() throws Exception
    {
        Activity editor = open().get();
        View preview = editor.findViewById(R.id.image_preview);
        drag(editor.findViewById(R.id.sb_red), true);
        drag(editor.findViewById(R.id.sb_green), false);
        // Red is keyed once red and green weigh nothing; before the release only the label moved.
        assertWeights(editor, "0.0", "0.0", "1.0");
        assertEquals(1.0f, prefs.getFloat(EditorActivity.GREEN_WEIGHT_KEY, -1), 0);
        assertColor(Color.RED, draw(preview).getPixel(RIGHT, MIDDLE));

        touch(editor.findViewById(R.id.sb_green), MotionEvent.ACTION_UP, -50, 10);
        waitForPreview(editor);
        assertEquals(0.0f, prefs.getFloat(EditorActivity.GREEN_WEIGHT_KEY, -1), 0);
        assertEquals(0.0f, prefs.getFloat(EditorActivity.RED_WEIGHT_KEY, -1), 0);
        assertColor(DEFAULT_BACKGROUND, draw(preview).getPixel(RIGHT, MIDDLE));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.btn_weights_default).getVisibility());

        editor.findViewById(R.id.btn_weights_default).performClick();
        waitForPreview(editor);
        assertWeights(editor, "1.0", "1.0", "1.0");
        assertEquals(50, ((SeekBar) editor.findViewById(R.id.sb_green)).getProgress());
        assertColor(Color.RED, draw(preview).getPixel(RIGHT, MIDDLE));
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.btn_weights_default).getVisibility());
        assertFalse(prefs.contains(EditorActivity.RED_WEIGHT_KEY));
    }

    @Test
    public void sectionsFoldExitLeavesDoneOpensExport() throws Exception
    {
        Activity editor = open().get();
        int[][] sections = {{R.id.btn_expand_background, R.id.expand_background},
                {R.id.btn_expand_keyColor, R.id.expand_keyColor}, {R.id.btn_expand_weights, R.id.expand_weights}};
        for (int[] section : sections)
        {
            ImageButton arrow = editor.findViewById(section[0]);
            ExpandableLayout layout = editor.findViewById(section[1]);
            for (boolean expanded : new boolean[] {false, true})
            {
                arrow.performClick();
                assertEquals(expanded, layout.isExpanded());
                int icon = expanded ? R.drawable.btn_expand_less : R.drawable.btn_expand_more;
                assertSame(editor.getDrawable(icon).getConstantState(), arrow.getDrawable().getConstantState());
            }
        }
        editor.findViewById(R.id.btn_exit).performClick();
        assertTrue(editor.isFinishing());

        editor = open().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.image_preview)).getDrawable()).getBitmap();
        shadowOf(editor).clickMenuItem(R.id.btn_done);
        Intent export = shadowOf(editor).getNextStartedActivity();
        assertEquals(ExportActivity.class.getName(), export.getComponent().getClassName());
        assertEquals(Uri.fromFile(photo), export.getData());
        assertEquals(Color.GREEN, export.getIntExtra("com.cyvilix.chromakeystudio.extra-keyColor", 0));
        assertEquals(1.0f, export.getFloatExtra("com.cyvilix.chromakeystudio.extra-blueWeight", 0), 0);
        assertTrue(editor.isFinishing());
        assertTrue(shown.isRecycled());
    }

    @Test
    public void newEditorStartsWithStoredSettings() throws Exception
    {
        prefs.edit().putString(EditorActivity.BACKGROUND_PATH_KEY, background.getPath()).putInt(EditorActivity.KEY_COLOR_KEY, Color.RED)
                .putFloat(EditorActivity.RED_WEIGHT_KEY, 0.4f).putFloat(EditorActivity.GREEN_WEIGHT_KEY, 1.6f).apply();
        Activity editor = open().get();
        assertWeights(editor, "1.0", "1.0", "1.0");
        assertEquals(Color.RED, ((ColorDrawable) editor.findViewById(R.id.view_keyColor).getBackground()).getColor());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.btn_background_default).getVisibility());
        // The red half is keyed over the stored background, loaded upright.
        Bitmap shot = draw(editor.findViewById(R.id.image_preview));
        assertColor(Color.GREEN, shot.getPixel(LEFT, MIDDLE));
        assertColor(Color.YELLOW, shot.getPixel(RIGHT, TOP));
        assertColor(Color.CYAN, shot.getPixel(RIGHT, BOTTOM));

        prefs.edit().putFloat(EditorActivity.BLUE_WEIGHT_KEY, 0.8f).apply();
        assertWeights(open().get(), "0.4", "1.6", "0.8");
    }

    @Test
    public void recreationKeepsDropperAndAdCount() throws Exception
    {
        ActivityController<EditorActivity> controller = open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        controller.get().findViewById(R.id.btn_dropper).performClick();
        controller.recreate();
        EditorActivity editor = controller.get();
        waitForPreview(editor);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.tv_dropper).getVisibility());
        touch(editor.findViewById(R.id.image_preview), MotionEvent.ACTION_DOWN, RIGHT, MIDDLE);
        assertColor(Color.RED, prefs.getInt(EditorActivity.KEY_COLOR_KEY, 0));

        // One ad before and two after make 3; a count starting anew would make 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        controller.pause().stop().destroy();
        assertEditorAdCount(3);
    }

    @Test
    public void interstitialTimerFollowsRemoteConfig() throws Exception
    {
        Map<String, String> config = ReflectionHelpers.getField(FirebaseRemoteConfig.getInstance(), "defaults");
        config.put("ad_method", "1");
        config.put("ad_editor_times", "0");
        ActivityController<EditorActivity> controller = open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(0, (int) ReflectionHelpers.getStaticField(InterstitialAdManager.class, "pendingAction"));
        controller.pause().stop().destroy();
        assertEditorAdCount(0);

        // Method 1 records a pending action: the first after ad_editor_time, then every
        // ad_editor_time, up to the count.
        config.put("ad_editor_times", "2");
        controller = open();
        for (int seconds : new int[] {59, 1, 60, 600})
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
            assertEquals(seconds == 1 || seconds == 60 ? 1 : 0, (int) ReflectionHelpers.getStaticField(InterstitialAdManager.class, "pendingAction"));
            InterstitialAdManager.setPendingAction(0);
        }
        controller.pause().stop().destroy();
        assertEditorAdCount(2);

        // Method 0 shows the editor ad; before, with no limit, the first comes at once.
        config.put("ad_method", "0");
        config.put("ad_editor_times", "-1");
        config.put("ad_editor_afterorbefore", "0");
        controller = open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        controller.pause().stop().destroy();
        assertEditorAdCount(11);
        assertEquals(0, (int) ReflectionHelpers.getStaticField(InterstitialAdManager.class, "pendingAction"));
    }

    /** An image of two colours in halves, left/right or top/bottom, stored turned back by its EXIF rotation. */
    private static File image(String name, int first, int second, boolean sideBySide, int rotation) throws Exception
    {
        Bitmap upright = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(upright);
        canvas.drawColor(second);
        canvas.clipRect(0, 0, sideBySide ? 40 : 80, sideBySide ? 40 : 20);
        canvas.drawColor(first);
        Matrix back = new Matrix();
        back.postRotate(-rotation);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file))
        {
            Bitmap.createBitmap(upright, 0, 0, 80, 40, back, false).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(rotation == 90 ? ExifInterface.ORIENTATION_ROTATE_90 : ExifInterface.ORIENTATION_NORMAL));
        exif.saveAttributes();
        return file;
    }

    private ActivityController<EditorActivity> open() throws Exception
    {
        ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class,
                new Intent().setData(Uri.fromFile(photo))).setup().visible();
        waitForPreview(controller.get());
        return controller;
    }

    private static void pick(Activity editor, Intent browser, File file) throws Exception
    {
        shadowOf(editor).receiveResult(browser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        waitForPreview(editor);
        Bitmap shot = draw(editor.findViewById(R.id.image_preview));
        assertColor(Color.YELLOW, shot.getPixel(LEFT, TOP));
        assertColor(Color.CYAN, shot.getPixel(LEFT, BOTTOM));
        assertColor(Color.RED, shot.getPixel(RIGHT, MIDDLE));
    }

    /** Renders run on background threads: idles the main looper until the last one is shown and laid out. */
    private static void waitForPreview(Activity editor) throws Exception
    {
        ImageView preview = editor.findViewById(R.id.image_preview);
        View progress = editor.findViewById(R.id.pb_render);
        BooleanSupplier ready = () -> preview.getDrawable() != null && progress.getVisibility() == View.GONE;
        for (int i = 0; i < 500 && !ready.getAsBoolean(); i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(ready.getAsBoolean());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Lets the drawer's slide run; it moves as the window draws. */
    private static void settle(Activity editor)
    {
        for (int i = 0; i < 40; i++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            draw(editor.getWindow().getDecorView());
        }
    }

    /** Drags a weight bar from its middle to its left end, releasing it or not. */
    private static void drag(SeekBar bar, boolean release)
    {
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 10);
        touch(bar, MotionEvent.ACTION_MOVE, -50, 10);
        if (release)
        {
            touch(bar, MotionEvent.ACTION_UP, -50, 10);
        }
    }

    private static void touch(View view, int action, float x, float y)
    {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static DrawerLayout drawer(Activity editor)
    {
        return (DrawerLayout) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static Bitmap draw(View view)
    {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void assertWeights(Activity editor, String red, String green, String blue)
    {
        assertEquals(red, ((TextView) editor.findViewById(R.id.tv_red_value)).getText().toString());
        assertEquals(green, ((TextView) editor.findViewById(R.id.tv_green_value)).getText().toString());
        assertEquals(blue, ((TextView) editor.findViewById(R.id.tv_blue_value)).getText().toString());
    }

    private static void assertEditorAdCount(int count)
    {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAnalytics");
        assertEquals("ads_editor Bundle[{ads_editor_number=" + count + "}]", logs.get(logs.size() - 1).msg);
    }

    private static void assertColor(int expected, int actual)
    {
        int difference = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(String.format("expected %08x, got %08x", expected, actual), difference < 24);
    }
}
