package com.cyvilix.chromakeystudio;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.cyvilix.chromakeystudio.util.AppUtils;
import com.cyvilix.chromakeystudio.util.FileUtils;
import com.cyvilix.chromakeystudio.util.ImageUtils;

import java.io.File;

/**
 * Exports one image or video with the chroma key applied. The result is the output path, or null
 * on failure.
 */
public class ExportTask extends AsyncTask<Void, Integer, String> implements ExportViewModel.ExportCancelCallback {

    /* Tag for debugging. */
    private static final String TAG = "ExportAsyncTask";

    private MutableLiveData<Integer> progressListener;

    private MutableLiveData<Boolean> isVideoListener;

    private MutableLiveData<String> resultListener;

    private Context context;

    private ExportSettings settings;

    public ExportTask(Context context) {
        super();
        this.context = context;
    }

    public void setSettings(ExportSettings settings) {
        this.settings = settings;
    }

    public void setListeners(MutableLiveData<Integer> progressListener, MutableLiveData<Boolean> isVideoListener, MutableLiveData<String> resultListener) {
        this.progressListener = progressListener;
        this.isVideoListener = isVideoListener;
        this.resultListener = resultListener;
    }

    /**
     * Called inside doInBackground to export the current project in the background.  It can be called in any thread.
     *
     * @return The path of the exported file, null if error.
     */
    protected String exportInBackground(Void... params) {

        // allow only one export task to run at a time -- video exporting relies on the static Codec library
        synchronized (VideoCodec.getLock()) {

            // determine if we have a valid image
            Bitmap inputBitmap = ImageUtils.loadBitmap(settings.path);
            // A file that doesn't load as a bitmap is tried as a video. open() is only attempted
            // when the bitmap load fails.
            boolean isVideo = (inputBitmap == null && VideoCodec.open(settings.path));
            isVideoListener.postValue(isVideo);

            // check if need to process as video or image
            if (isVideo) {
                // create a video file for the export
                File outputFile = FileUtils.createVideoFile(context);
                // A missing output file or a failed remux ends with null, which onExportFinished
                // reports as an export error.
                if (outputFile == null) {
                    VideoCodec.close(false);
                    return null;
                }

                // prepare the output video file
                if (!VideoCodec.remux(outputFile.getAbsolutePath())) {
                    VideoCodec.close(false);
                    return null;
                }

                // The renderer lock is taken inside the codec lock. Other code taking both must
                // use the same order so neither waits on the other forever.
                synchronized (ChromaKeyRenderer.getLock()) {

                    // prepare input and output to the renderer, these will be reused for all frames
                    ChromaKeyRenderer renderer = new ChromaKeyRenderer();

                    // A single video-sized bitmap serves as the decode target for every frame.
                    inputBitmap = Bitmap.createBitmap(VideoCodec.width(), VideoCodec.height(), Bitmap.Config.ARGB_8888);
                    renderer.setInputBitmap(inputBitmap);
                    renderer.prepareOutput();

                    // prepare the background for the renderer, rotated if needed
                    int backgroundRotation = 0;
                    // The rotation is in degrees. The background is turned by the opposite amount
                    // to match the decoded frames, e.g. 90 gives 270, while 0 stays 0.
                    int ffmpegRotation = VideoCodec.orientation();
                    if (ffmpegRotation != 0)
                        backgroundRotation = 360 - ffmpegRotation;

                    Bitmap backgroundBitmap = ImageUtils.loadScaledBitmapOrDefault(context, settings.backgroundPath, backgroundRotation, renderer.getWidth(), renderer.getHeight());
                    renderer.setBackground(backgroundBitmap);
                    // The bitmap is recycled right after setBackground, because the renderer holds
                    // the background in its own allocation.
                    backgroundBitmap.recycle();

                    // set the key color used for sampling
                    renderer.setColorKey(settings.keyColor);

                    // set the color weights
                    renderer.setWeights(settings.redWeight, settings.greenWeight, settings.blueWeight);

                    // The video is rewound to the start before the first decode.
                    VideoCodec.move(0);

                    // render all frames
                    long pts;
                    // Cancellation is checked once per frame. A decode result of -1 ends the
                    // stream.
                    while (!isCancelled()) {
                        pts = VideoCodec.decode(inputBitmap);
                        if (pts == -1)
                            break;

                        // process frame
                        renderer.setInputBitmap(inputBitmap);
                        renderer.render();

                        // encode the frame into the container
                        VideoCodec.encode(renderer.getOutputBitmap(), pts);

                        // display progress
                        float progress = pts * 100 / (float)VideoCodec.duration();
                        progressListener.postValue((int)progress);
                    }
                    // This drains frames still held by the codec until flush returns -1, the same
                    // way as the decode loop.
                    while (!isCancelled()) {

                        // flush the remaining frames
                        pts = VideoCodec.flush(inputBitmap, true);
                        if (pts == -1)
                            break;

                        // process frame
                        renderer.setInputBitmap(inputBitmap);
                        renderer.render();

                        // encode the frame into the container
                        VideoCodec.encode(renderer.getOutputBitmap(), pts);

                        // display progress
                        float progress = pts * 100 / (float)VideoCodec.duration();
                        progressListener.postValue((int)progress);
                    }

                    // Cleanup runs for both finished and cancelled exports. finish() comes before
                    // close().
                    inputBitmap.recycle();
                    renderer.releaseAllocations();
                    VideoCodec.finish();
                    VideoCodec.close(false);

                    // A cancelled export deletes the partial file and returns null.
                    if(!isCancelled()) {
                        FileUtils.scanMediaFile(context, outputFile.getAbsolutePath());
                        return outputFile.getAbsolutePath();
                    }
                    else {
                        FileUtils.deleteFile(outputFile);
                        return null;
                    }
                }

            } else if (inputBitmap != null) {
                // create a image file for the export
                File outputFile = FileUtils.createImageFile(context);
                if (outputFile == null)
                    return null;

                synchronized (ChromaKeyRenderer.getLock()) {

                    // prepare input and output to the renderer
                    ChromaKeyRenderer renderer = new ChromaKeyRenderer();

                    renderer.setInputBitmap(inputBitmap);
                    // Recycling is possible right away because the pixels are already in the
                    // renderer's allocation. This path makes no further setInputBitmap call.
                    inputBitmap.recycle();
                    renderer.prepareOutput();

                    // prepare the background for the renderer, rotated if needed
                    int imageRotation = ImageUtils.getExifRotation(settings.path);
                    int backgroundRotation = 0;
                    if (imageRotation != 0)
                        backgroundRotation = 360 - imageRotation;

                    Bitmap backgroundBitmap = ImageUtils.loadScaledBitmapOrDefault(context, settings.backgroundPath, backgroundRotation, renderer.getWidth(), renderer.getHeight());
                    renderer.setBackground(backgroundBitmap);
                    backgroundBitmap.recycle();

                    // set the key color used for sampling
                    renderer.setColorKey(settings.keyColor);

                    // set the color weights
                    renderer.setWeights(settings.redWeight, settings.greenWeight, settings.blueWeight);

                    // process the input image and prepare the output bitmap
                    renderer.render();

                    // save the output bitmap to the output file
                    boolean saved = ImageUtils.saveJpeg(context, renderer.getOutputBitmap(), outputFile);

                    // set the export file rotation the same as that of the original file
                    ImageUtils.setExifRotation(outputFile.getAbsolutePath(), imageRotation);

                    renderer.releaseAllocations();

                    // check if the file was saved and the task has not been cancelled
                    if(saved && !isCancelled()) {
                        FileUtils.scanMediaFile(context, outputFile.getAbsolutePath());
                        return outputFile.getAbsolutePath();
                    } else {
                        FileUtils.deleteFile(outputFile);
                        return null;
                    }
                }
            }
            // A file that is neither a bitmap nor an openable video gives null.
            return null;
        }
    }

    /**
     * Called when the files have been saved and the processing is complete, either successfully or in case of error.  It runs on the UI thread.
     *
     * @param result Result from exportInBackground().
     */
    protected void onExportFinished(String result) {
        // perform post-processing in case of success
        if (result != null) {
            resultListener.postValue(result);
            if (isVideoListener.getValue()) { //video
                AppUtils.showToast(context, context.getString(R.string.video_saved, result));
            } else { //image
                AppUtils.showToast(context, context.getString(R.string.image_saved, result));
            }
        } else {
            // An empty string tells the result listener the export failed or was cancelled, as
            // opposed to a path.
            resultListener.postValue("");
            AppUtils.showToast(context, context.getString(R.string.error_export));
        }
    }

    /**
     * After cancel, AsyncTask calls this instead of onPostExecute, so no toast is shown.
     */
    @Override
    protected void onCancelled() {
        resultListener.postValue("");
    }

    @Override
    public void cancelExport() {
        // cancel(true) also interrupts the worker thread. The export loops stop at their next
        // isCancelled check.
        cancel(true);
    }

    @Override
    protected String doInBackground(Void... params) {
        // This runs on the background thread, so the listeners called inside exportInBackground
        // are called from there.
        return exportInBackground(params);
    }

    @Override
    protected void onPostExecute(String result) {
        onExportFinished(result);
    }

    public static class ExportSettings {
        public String path;
        public String backgroundPath;
        public int keyColor;
        public float redWeight;
        public float greenWeight;
        public float blueWeight;

        public ExportSettings(String path, String backgroundPath, int keyColor, float redWeight, float greenWeight, float blueWeight) {
            this.path = path;
            this.backgroundPath = backgroundPath;
            this.keyColor = keyColor;
            this.redWeight = redWeight;
            this.greenWeight = greenWeight;
            this.blueWeight = blueWeight;
        }
    }
}
