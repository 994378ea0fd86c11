/*
 * Needs ffmpeg and ffprobe on the path. The video method builds the test clip, the tests run
 * EditorActivity, ExportActivity and ExportTask on it, and the exported file is checked by probing
 * and decoding it again. The app's AsyncTasks run on their own threads, so every wait goes through
 * waitFor, which idles the main looper until a condition holds. Both failure and cancellation come
 * back as an empty result string, while null means no answer yet.
 */
package com.cyvilix.chromakeystudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The video jobs of the native codec, through the editor and the export. The test video is green
 * with a red bar moving right (x = 16 px per second): 64x48, 4 frames a second, 3 s, shown turned
 * 90 degrees clockwise, with AAC audio. Keyed pixels take the default background's colour.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCodecJobsTest
{
    /**
     * Keyed pixels must equal this exactly in the preview, but in the decoded export they need
     * only be within 40 per channel.
     */
    private static final int BACKGROUND = 0xFF2140C0;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void editorShowsTheVideoKeyedSeeksAndExportsItKeyed() throws Exception
    {
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
                EditorActivity.createIntent(app, Uri.fromFile(video()))).setup().get();
        ImageView preview = editor.findViewById(R.id.image_preview);
        // Frame 0 has its bar at x 0 to 15, so x 8 is red and x 40 is keyed. The preview bitmap is
        // read in the stored 64 by 48 coordinates, not turned.
        waitFor(() -> pixel(preview, 40, 24) == BACKGROUND && isRed(pixel(preview, 8, 24)));
        assertEquals("00:03", text(editor, R.id.tv_video_duration));
        assertEquals("00:00", text(editor, R.id.tv_video_time));
        // Turned a quarter, the 64x48 frame is shown taller than wide.
        waitFor(() -> preview.getLayoutParams().height > preview.getLayoutParams().width);

        // Released at 85% (2.55 s), the bar shows the frame of 2.5 s, its red bar at x 40 to 55.
        SeekBar bar = editor.findViewById(R.id.sb_video_time);
        bar.setProgress(850);
        // setProgress alone does not call onStopTrackingTouch, so the release is sent to the
        // listener by hand; the editor seeks on release.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        waitFor(() -> isRed(pixel(preview, 48, 24)) && pixel(preview, 8, 24) == BACKGROUND);
        // 2.55 s shows as 00:02, so the time is cut down to whole seconds, not rounded.
        assertEquals("00:02", text(editor, R.id.tv_video_time));

        // Done opens the export screen with the editor's settings.
        shadowOf(editor).clickMenuItem(R.id.btn_done);
        // The export opens with the very intent the editor started, so it carries the editor's
        // settings.
        ExportActivity export = Robolectric.buildActivity(ExportActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        ExportViewModel model = ViewModelProviders.of(export).get(ExportViewModel.class);
        List<Integer> progress = new ArrayList<>();
        model.getProgress().observeForever(progress::add);
        waitFor(() -> model.getResult().getValue() != null);

        String path = model.getResult().getValue();
        assertTrue(path, path.endsWith(".3gp") && path.contains("Chroma Key Studio"));
        assertTrue(model.getIsVideo().getValue());
        List<Integer> rising = new ArrayList<>(progress);
        rising.sort(null);
        // A sorted copy equal to the list means progress never went down. Repeats are allowed, and
        // an empty list fails at get.
        assertTrue(progress.toString(), rising.equals(progress) && progress.get(progress.size() - 1) >= 90);
        assertEquals(app.getString(R.string.video_saved, path), ShadowToast.getTextOfLatestToast());

        // The export keeps the frame at 64 by 48 and carries the turn as rotation side data
        // instead of turning the pixels.
        assertEquals("width=64\nheight=48\nrotation=-90\n", run("ffprobe", "-v", "error", "-select_streams", "v:0",
                "-show_entries", "stream=width,height:stream_side_data=rotation", "-of", "default=nw=1", path));
        // The stored frames, not turned: every frame keyed where the bar never is (x 62), the
        // first one's bar still red.
        File frames = new File(folder.getRoot(), "frames.rgb");
        // -noautorotate keeps the frames as stored, so the offsets in assertNear use the 64 by 48
        // layout at 3 bytes a pixel.
        run("ffmpeg", "-v", "error", "-noautorotate", "-i", path, "-f", "rawvideo", "-pix_fmt", "rgb24", frames.getPath());
        byte[] rgb = Files.readAllBytes(frames.toPath());
        int count = rgb.length / (64 * 48 * 3);
        // 3 s at 4 frames a second is 12 frames of 64*48*3 = 9216 bytes each, and one frame more
        // or fewer is allowed.
        assertTrue("frames: " + count, count >= 11 && count <= 13);
        for (int i = 0; i < count; i++)
        {
            // The last frame, at 2.75 s, has its bar at x 44 to 59, so x 62 is never red and must
            // be keyed in every frame.
            assertNear(BACKGROUND, rgb, i, 62, 24);
        }
        // Frame 0's bar at x 8 stays red, which shows the export does not key everything.
        assertNear(Color.RED, rgb, 0, 8, 24);
    }

    @Test
    public void exportCancelledMidwayDeletesItsFileAndAnswersEmpty() throws Exception
    {
        File video = video();
        // list returns null if this folder is missing, so the check at the end also needs the
        // cancelled export to have created it.
        File movies = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Chroma Key Studio");
        ExportTask task = new ExportTask(app);
        // Cancelled at its first progress, after the first frame is written.
        MutableLiveData<Integer> progress = new MutableLiveData<Integer>()
        {
            @Override
            public void postValue(Integer value)
            {
                task.cancelExport();
            }
        };
        MutableLiveData<Boolean> isVideo = new MutableLiveData<>();
        MutableLiveData<String> result = new MutableLiveData<>();
        task.setSettings(new ExportTask.ExportSettings(video.getPath(), null, 0xFF00FF00, 1, 1, 1));
        task.setListeners(progress, isVideo, result);
        task.execute();
        waitFor(() -> result.getValue() != null);

        // An empty string, not null; null would mean the task never answered.
        assertEquals("", result.getValue());
        assertTrue(isVideo.getValue());
        assertTrue(task.isCancelled());
        assertEquals(0, movies.list().length);
    }

    @Test
    public void fileThatIsNeitherImageNorVideoClosesTheEditorAndFailsTheExport() throws Exception
    {
        File notes = folder.newFile("notes.txt");
        Files.write(notes.toPath(), "neither an image nor a video".getBytes());

        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
                EditorActivity.createIntent(app, Uri.fromFile(notes))).setup().get();
        waitFor(editor::isFinishing);
        assertEquals(app.getString(R.string.error_load_file), ShadowToast.getTextOfLatestToast());

        // Started directly with the file's URI rather than from the editor, so it is the export's
        // own load that fails.
        ExportActivity export = Robolectric.buildActivity(ExportActivity.class,
                new Intent(app, ExportActivity.class).setData(Uri.fromFile(notes))).setup().get();
        ExportViewModel model = ViewModelProviders.of(export).get(ExportViewModel.class);
        waitFor(() -> model.getResult().getValue() != null);
        assertEquals("", model.getResult().getValue());
        assertEquals(app.getString(R.string.error_export), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, export.findViewById(R.id.tv_failed_to_export).getVisibility());
    }

    private File video() throws Exception
    {
        File plain = new File(folder.getRoot(), "plain.mp4");
        File video = new File(folder.getRoot(), "video.mp4");
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "color=c=0x00FF00:size=64x48:rate=4[g];color=c=red:size=16x48:rate=4[r];[g][r]overlay=x=t*16",
                "-f", "lavfi", "-i", "sine=sample_rate=8000", "-t", "3", "-c:v", "libx264", "-pix_fmt", "yuv420p",
                "-c:a", "aac", plain.getPath());
        // ffmpeg 5.1 applies rotate only when copying, and reads 270 as counter-clockwise.
        run("ffmpeg", "-v", "error", "-y", "-i", plain.getPath(), "-c", "copy", "-metadata:s:v:0", "rotate=270", video.getPath());
        return video;
    }

    private static String run(String... command) throws Exception
    {
        // Merges stderr into stdout and reads it to the end before waitFor, so the process cannot
        // block on a full pipe. Its whole output becomes both the failure message and the return
        // value.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes());
        assertEquals(out, 0, process.waitFor());
        return out;
    }

    /** Idles the main looper until done holds, while the AsyncTasks run on their own threads. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException
    {
        // Polls every 10 ms for at most 30 s. Each idle delivers what the tasks and
        // LiveData.postValue have posted to the main thread.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean())
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static int pixel(ImageView view, int x, int y)
    {
        // Gives 0 while no bitmap is shown, which is neither BACKGROUND nor red, so waitFor keeps
        // polling.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(x, y) : 0;
    }

    private static boolean isRed(int color)
    {
        return Color.red(color) > 200 && Color.green(color) < 60 && Color.blue(color) < 60;
    }

    private static String text(EditorActivity editor, int id)
    {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    private static void assertNear(int color, byte[] rgb, int frame, int x, int y)
    {
        // Frames are stored one after another, each row by row, at 3 bytes a pixel. For example,
        // frame 1 at x 62, y 24 gives ((48 + 24) * 64 + 62) * 3 = 14010. & 0xff turns the signed
        // bytes into 0 to 255.
        int at = ((frame * 48 + y) * 64 + x) * 3;
        int[] got = {rgb[at] & 0xff, rgb[at + 1] & 0xff, rgb[at + 2] & 0xff};
        int[] want = {Color.red(color), Color.green(color), Color.blue(color)};
        for (int c = 0; c < 3; c++)
        {
            assertTrue("frame " + frame + ": " + Arrays.toString(got), Math.abs(got[c] - want[c]) < 40);
        }
    }
}
