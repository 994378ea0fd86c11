/*
 * Drives the editor under Robolectric the way a user would and checks the preview by drawing it
 * and sampling pixels. open builds an editor on the test photo and waits until rendering settles.
 * assertPreview repeats that wait, draws the preview and compares two points with a tolerance. Ad
 * tests advance the main looper's clock, read the manager's pending action by reflection and read
 * the ad count from the last analytics log line. setUp runs before each test, fixing the window
 * size, the remote config defaults, the pending action and the two test images.
 */
package com.cyvilix.chromakeystudio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.*;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.*;
import android.widget.*;

import com.cyvilix.chromakeystudio.util.*;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.time.Duration;
import java.util.*;

/**
 * The editor's jobs on a photo, as a user does them. The photo, turned 90 degrees by EXIF, is green
 * (the default key) on its left half and red on its right half when upright; in a 360x640 dp window
 * its preview is 360x180. The default background is one flat colour, the test's yellow above cyan.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest
{
    /**
     * Checked wherever the keyed area shows with no background chosen.
     */
    private static final int DEFAULT_BACKGROUND = 0xff2140c0;
    /**
     * Points in the 360x180 preview: x 90 and 270 are the centres of the left and right halves,
     * and y 45, 90 and 135 are a quarter, a half and three quarters down its 180 rows.
     */
    private static final int LEFT = 90, RIGHT = 270, TOP = 45, MIDDLE = 90, BOTTOM = 135;

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private File photo;
    private File background;
    private Activity editor;

    @Before
    public void setUp() throws Exception
    {
        // The 360 dp width sets the preview's width; the upright 80x40 photo then gives 360 × 40 /
        // 80 = 180 rows.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp");
        // Loads the xml defaults, which interstitialTimerFollowsRemoteConfig then edits in place.
        FirebaseRemoteConfig.getInstance().setDefaults(R.xml.remote_config_defaults);
        // The pending action is a static field of the manager, so it is cleared to keep one test
        // from seeing another's.
        InterstitialAdManager.setPendingAction(0);
        // The photo is stored turned back by 90 degrees, so only applying its EXIF rotation brings
        // it upright: green left, red right.
        photo = image("photo.jpg", Color.GREEN, Color.RED, true, 90);
        background = image("background.jpg", Color.YELLOW, Color.CYAN, false, 0);
    }

    @Test
    public void openingPhotoShowsItKeyedUprightWithDefaults() throws Exception
    {
        open();
        assertTrue(((DrawerLayout) ((ViewGroup) view(android.R.id.content)).getChildAt(0)).isDrawerOpen(Gravity.START));
        assertEquals("360x180", view(R.id.image_preview).getLayoutParams().width + "x" + view(R.id.image_preview).getLayoutParams().height);
        // The green left half is keyed to the default background, while the red right half stays.
        assertPreview(LEFT, MIDDLE, DEFAULT_BACKGROUND, RIGHT, MIDDLE, Color.RED);
        assertEquals(Color.GREEN, keyColor());
        assertWeights("1.0 1.0 1.0");
    }

    @Test
    public void backgroundIsChosenKeptOnBadPickAndReset() throws Exception
    {
        open();
        view(R.id.btn_select_background).performClick();
        // The background pick opens the media browser limited to images.
        Intent browser = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(MediaBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(MediaBrowserActivity.MEDIA_TYPE_IMAGE, browser.getIntExtra(MediaBrowserActivity.EXTRA_MEDIA_TYPE, -1));
        // Chosen after opening, the background lies as one loaded at opening does: upright.
        pick(browser, background);
        Bitmap thumbnail = ((BitmapDrawable) ((ImageView) view(R.id.image_background)).getDrawable()).getBitmap();
        assertColor(Color.YELLOW, thumbnail.getPixel(thumbnail.getWidth() / 2, 4));
        assertColor(Color.CYAN, thumbnail.getPixel(thumbnail.getWidth() / 2, thumbnail.getHeight() - 4));
        assertEquals(View.VISIBLE, view(R.id.btn_background_default).getVisibility());
        assertEquals(background.getPath(), prefs.getString(EditorActivity.BACKGROUND_PATH_KEY, null));
        // An empty file cannot be decoded as an image, so the pick must fail, show the toast and
        // keep the stored path.
        File unreadable = new File(editor.getCacheDir(), "notes.txt");
        new FileOutputStream(unreadable).close();
        pick(browser, unreadable);
        assertEquals(editor.getString(R.string.error_load_background), ShadowToast.getTextOfLatestToast());
        assertEquals(background.getPath(), prefs.getString(EditorActivity.BACKGROUND_PATH_KEY, null));
        view(R.id.btn_background_default).performClick();
        // After the reset, both the top and the bottom of the left half show the default
        // background again.
        assertPreview(LEFT, TOP, DEFAULT_BACKGROUND, LEFT, BOTTOM, DEFAULT_BACKGROUND);
        assertEquals(View.GONE, view(R.id.btn_background_default).getVisibility());
        assertFalse(prefs.contains(EditorActivity.BACKGROUND_PATH_KEY));
    }

    @Test
    public void dropperPicksKeyColourFromPreview() throws Exception
    {
        open();
        view(R.id.btn_dropper).performClick();
        // The drawer slides shut as the window draws.
        for (int i = 0; i < 40; i++)
            draw(editor.getWindow().getDecorView(), 20);
        assertFalse(((DrawerLayout) ((ViewGroup) view(android.R.id.content)).getChildAt(0)).isDrawerOpen(Gravity.START));
        assertEquals(View.VISIBLE, view(R.id.tv_dropper).getVisibility());
        // Touches the red half at (270, 90). assertColor allows a small difference, yet the stored
        // value must match the swatch exactly.
        touch(R.id.image_preview, MotionEvent.ACTION_DOWN, RIGHT, MIDDLE);
        int picked = keyColor();
        assertColor(Color.RED, picked);
        assertEquals(picked, prefs.getInt(EditorActivity.KEY_COLOR_KEY, 0));
        assertEquals(View.INVISIBLE, view(R.id.tv_dropper).getVisibility());
        // With red as the key, the green half now stays and the red half shows the default
        // background.
        assertPreview(LEFT, MIDDLE, Color.GREEN, RIGHT, MIDDLE, DEFAULT_BACKGROUND);
        // A touch outside the preview only closes the dropper.
        view(R.id.btn_dropper).performClick();
        ((View) view(R.id.layout_preview_container).getParent()).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 550, 0));
        assertEquals(View.INVISIBLE, view(R.id.tv_dropper).getVisibility());
        assertEquals(picked, keyColor());
        view(R.id.btn_keyColor_default).performClick();
        assertEquals(Color.GREEN, keyColor());
        assertPreview(LEFT, MIDDLE, DEFAULT_BACKGROUND, RIGHT, MIDDLE, Color.RED);
        assertEquals(View.GONE, view(R.id.btn_keyColor_default).getVisibility());
        assertFalse(prefs.contains(EditorActivity.KEY_COLOR_KEY));
    }

    @Test
    public void weightsFollowDragAndApplyOnRelease() throws Exception
    {
        open();
        // Red and green dragged to 0, green not released yet: only its label moved.
        for (int bar : new int[] {R.id.sb_red, R.id.sb_green})
        {
            // A drag from the middle of the bar to x -50 runs past its left end, so the bar goes
            // to 0.
            touch(bar, MotionEvent.ACTION_DOWN, view(bar).getWidth() / 2f, 10);
            touch(bar, MotionEvent.ACTION_MOVE, -50, 10);
            if (bar == R.id.sb_red)
                touch(bar, MotionEvent.ACTION_UP, -50, 10);
        }
        // Green's label already reads 0.0, but its stored weight is still 1.0 until the bar is
        // released.
        assertWeights("0.0 0.0 1.0");
        assertEquals(1.0f, prefs.getFloat(EditorActivity.GREEN_WEIGHT_KEY, -1), 0);
        assertPreview(LEFT, MIDDLE, DEFAULT_BACKGROUND, RIGHT, MIDDLE, Color.RED);
        // Released, red weighing nothing is keyed too.
        touch(R.id.sb_green, MotionEvent.ACTION_UP, -50, 10);
        assertPreview(LEFT, MIDDLE, DEFAULT_BACKGROUND, RIGHT, MIDDLE, DEFAULT_BACKGROUND);
        assertEquals(0.0f, prefs.getFloat(EditorActivity.GREEN_WEIGHT_KEY, -1), 0);
        assertEquals(View.VISIBLE, view(R.id.btn_weights_default).getVisibility());
        view(R.id.btn_weights_default).performClick();
        assertPreview(LEFT, MIDDLE, DEFAULT_BACKGROUND, RIGHT, MIDDLE, Color.RED);
        assertWeights("1.0 1.0 1.0");
        // Unlike the background and key colour defaults, which become GONE, this button becomes
        // INVISIBLE.
        assertEquals(View.INVISIBLE, view(R.id.btn_weights_default).getVisibility());
        assertFalse(prefs.contains(EditorActivity.RED_WEIGHT_KEY));
    }

    @Test
    public void sectionsFoldExitLeavesDoneOpensExport() throws Exception
    {
        open();
        int[] arrows = {R.id.btn_expand_background, R.id.btn_expand_keyColor, R.id.btn_expand_weights};
        int[] sections = {R.id.expand_background, R.id.expand_keyColor, R.id.expand_weights};
        // i / 2 picks a section and i % 2 the click. Sections start open, so the first click folds
        // one, showing expand_more, and the second opens it, showing expand_less.
        for (int i = 0; i < 6; i++)
        {
            view(arrows[i / 2]).performClick();
            assertEquals(i % 2 == 1, ((ExpandableLayout) view(sections[i / 2])).isExpanded());
            Drawable icon = editor.getDrawable(i % 2 == 1 ? R.drawable.btn_expand_less : R.drawable.btn_expand_more);
            // The constant states are compared because each getDrawable call can return a new
            // drawable from the same resource.
            assertSame(icon.getConstantState(), ((ImageButton) view(arrows[i / 2])).getDrawable().getConstantState());
        }
        view(R.id.btn_exit).performClick();
        assertTrue(editor.isFinishing());
        open();
        // Kept so the test can check that Done recycles the preview bitmap.
        Bitmap shown = ((BitmapDrawable) ((ImageView) view(R.id.image_preview)).getDrawable()).getBitmap();
        shadowOf(editor).clickMenuItem(R.id.btn_done);
        Intent export = shadowOf(editor).getNextStartedActivity();
        assertEquals(ExportActivity.class.getName(), export.getComponent().getClassName());
        assertEquals(Uri.fromFile(photo), export.getData());
        // The key colour travels under the same extra name that ExportActivity reads.
        assertEquals(Color.GREEN, export.getIntExtra("com.cyvilix.chromakeystudio.extra-keyColor", 0));
        assertTrue(editor.isFinishing());
        assertTrue(shown.isRecycled());

        // Done while updates wait their turn behind one another: none of them runs into the
        // released renderer.
        open();
        // Holding the renderer's lock keeps the three reset renders waiting while Done releases
        // the editor. waitForPreview then has to see the progress bar gone after the lock is let
        // go.
        synchronized (ChromaKeyRenderer.getLock())
        {
            for (int i = 0; i < 3; i++)
                view(R.id.btn_weights_default).performClick();
            shadowOf(editor).clickMenuItem(R.id.btn_done);
        }
        waitForPreview();
    }

    @Test
    public void newEditorStartsWithStoredSettings() throws Exception
    {
        prefs.edit().putString(EditorActivity.BACKGROUND_PATH_KEY, background.getPath()).putInt(EditorActivity.KEY_COLOR_KEY, Color.RED)
                .putFloat(EditorActivity.RED_WEIGHT_KEY, 0.4f).putFloat(EditorActivity.GREEN_WEIGHT_KEY, 1.6f).apply();
        open();
        assertWeights("1.0 1.0 1.0");
        assertEquals(Color.RED, keyColor());
        // The red half is keyed over the stored background, loaded upright.
        assertPreview(RIGHT, TOP, Color.YELLOW, LEFT, MIDDLE, Color.GREEN);
        prefs.edit().putFloat(EditorActivity.RED_WEIGHT_KEY, 0.4f).putFloat(EditorActivity.GREEN_WEIGHT_KEY, 1.6f)
                .putFloat(EditorActivity.BLUE_WEIGHT_KEY, 0.8f).apply();
        open();
        assertWeights("0.4 1.6 0.8");
    }

    @Test
    public void recreationKeepsDropperAndAdCount() throws Exception
    {
        ActivityController<EditorActivity> controller = open();
        // 60 seconds pass before the recreation and 120 after it, the spans behind the count of 3
        // below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        view(R.id.btn_dropper).performClick();
        // The recreated editor must reopen in dropper mode, so the touch after it still picks a
        // colour.
        editor = controller.recreate().get();
        waitForPreview();
        assertEquals(View.VISIBLE, view(R.id.tv_dropper).getVisibility());
        touch(R.id.image_preview, MotionEvent.ACTION_DOWN, RIGHT, MIDDLE);
        assertColor(Color.RED, keyColor());
        // One ad before and two after make 3; a count starting anew would make 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        controller.pause().stop().destroy();
        assertEquals("3", loggedAdCount());
    }

    @Test
    public void interstitialTimerFollowsRemoteConfig() throws Exception
    {
        // The defaults map is reached by reflection. Its entries are what remote config returns
        // here, so each put changes the next editor's timer.
        Map<String, String> config = ReflectionHelpers.getField(FirebaseRemoteConfig.getInstance(), "defaults");
        // Method 1 records a pending action: none with a count of 0; else the first after
        // ad_editor_time, then one each ad_editor_time, up to the count.
        config.put("ad_method", "1");
        config.put("ad_editor_times", "0");
        // One 600 s step records no pending action, so the step shows 0 and the logged count is 0.
        assertEquals("0 0", ads(600));
        config.put("ad_editor_times", "2");
        // The 59 s step records nothing. One more second brings the first action, 60 s more the
        // second, and 600 s more nothing because the count of 2 is spent; 2 ads are logged.
        assertEquals("0 1 1 0 2", ads(59, 1, 60, 600));
        // Method 0 shows the editor ad; "before" with no limit, the first comes at once.
        config.put("ad_method", "0");
        config.put("ad_editor_times", "-1");
        config.put("ad_editor_afterorbefore", "0");
        // Method 0 shows the ad instead of recording it, so the pending action stays 0. With no
        // limit, 11 ads are logged: one at once and ten more within the 600 seconds.
        assertEquals("0 11", ads(600));
    }

    /** An 80x40 image in two colours, left and right or top and bottom, stored turned back by its EXIF rotation. */
    private static File image(String name, int first, int second, boolean sideBySide, int rotation) throws Exception
    {
        // With sideBySide, column i % 80 below 40 gets the first colour; otherwise row i below 80
        // × 20, the top 20 rows, does.
        int[] pixels = new int[80 * 40];
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = (sideBySide ? i % 80 < 40 : i < 80 * 20) ? first : second;
        Bitmap upright = Bitmap.createBitmap(pixels, 80, 40, Bitmap.Config.ARGB_8888);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file))
        {
            // Stored turned by -rotation, so only applying the EXIF rotation restores the upright
            // image. Quality 100 keeps JPEG colour shifts inside assertColor's tolerance.
            ImageUtils.rotate(upright, -rotation).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ImageUtils.setExifRotation(file.getPath(), rotation);
        return file;
    }

    private ActivityController<EditorActivity> open() throws Exception
    {
        // setup runs create, start and resume, and visible attaches the window so the views get
        // real sizes.
        ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class,
                new Intent().setData(Uri.fromFile(photo))).setup().visible();
        editor = controller.get();
        waitForPreview();
        return controller;
    }

    private void pick(Intent browser, File file) throws Exception
    {
        // Sends the pick to the editor as the browser's result, as a file Uri.
        shadowOf(editor).receiveResult(browser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertPreview(LEFT, TOP, Color.YELLOW, LEFT, BOTTOM, Color.CYAN);
    }

    /** Renders run on background threads: idles the main looper until the last is shown, then lays out. */
    private void waitForPreview() throws Exception
    {
        // At most 3000 rounds of 10 ms, about 30 s, waiting until a drawable is shown and the
        // progress bar is GONE; the assert below fails a render that never settles.
        for (int i = 0; i < 3000 && (((ImageView) view(R.id.image_preview)).getDrawable() == null || view(R.id.pb_render).getVisibility() != View.GONE); i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(View.GONE, view(R.id.pb_render).getVisibility());
        // Another 100 ms of clock lets the layout catch up with the new bitmap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Waits for the preview, then checks two of its pixels. */
    private void assertPreview(int x1, int y1, int color1, int x2, int y2, int color2) throws Exception
    {
        waitForPreview();
        Bitmap shot = draw(view(R.id.image_preview), 0);
        assertColor(color1, shot.getPixel(x1, y1));
        assertColor(color2, shot.getPixel(x2, y2));
    }

    /** Draws the view after the given milliseconds of the clock. */
    private static Bitmap draw(View view, int millis)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // The view must already be laid out, since Bitmap.createBitmap rejects a width or height
        // of 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private <T extends View> T view(int id) { return editor.findViewById(id); }

    /**
     * The coordinates are local to the view, since the event is dispatched to it directly.
     */
    private void touch(int id, int action, float x, float y) { view(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0)); }

    /**
     * The key colour is read from the swatch's ColorDrawable background.
     */
    private int keyColor() { return ((ColorDrawable) view(R.id.view_keyColor).getBackground()).getColor(); }

    private void assertWeights(String weights)
    {
        assertEquals(weights, ((TextView) view(R.id.tv_red_value)).getText() + " " + ((TextView) view(R.id.tv_green_value)).getText()
                + " " + ((TextView) view(R.id.tv_blue_value)).getText());
    }

    /** Opens an editor and runs its clock by steps, noting the pending action after each: those, then the ad count logged as it goes. */
    private String ads(int... seconds) throws Exception
    {
        ActivityController<EditorActivity> controller = open();
        String pending = "";
        for (int step : seconds)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(step));
            // Read by reflection and reset after each step, so each entry holds only what that
            // step recorded.
            pending += ReflectionHelpers.getStaticField(InterstitialAdManager.class, "pendingAction") + " ";
            InterstitialAdManager.setPendingAction(0);
        }
        controller.pause().stop().destroy();
        return pending + loggedAdCount();
    }

    private static String loggedAdCount()
    {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAnalytics");
        // The last log line must be the ads_editor event; stripping every non-digit leaves its
        // count.
        assertTrue(logs.get(logs.size() - 1).msg.startsWith("ads_editor "));
        return logs.get(logs.size() - 1).msg.replaceAll("\\D", "");
    }

    private static void assertColor(int expected, int actual)
    {
        // The summed red, green and blue differences must stay under 24, and alpha is ignored:
        // expected 0xff00ff00 against 0xff08f804 differs by 8 + 7 + 4 = 19 and passes.
        assertTrue(String.format("expected %08x, got %08x", expected, actual), Math.abs(Color.red(expected) - Color.red(actual))
                + Math.abs(Color.green(expected) - Color.green(actual)) + Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
    }
}
