package com.cyvilix.chromakeystudio;

import android.graphics.Bitmap;

/**
 * Contains helper functions for working with video files using the Codec library.
 *
 */
public class VideoCodec {

    /**
     * Tag for logging.
     */
    private static final String TAG = "VideoUtils";

    /**
     * This is the bitmap format used for frames created by captureFrame.
     */
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    /* Lock for synchronizing access to the Codec library */
    private static Object lock;

    static {
        // The libraries load in dependency order, ending with the JNI library "codec" that the
        // native methods below bind to.
        System.loadLibrary("avutil");
        System.loadLibrary("avcodec");
        System.loadLibrary("avformat");
        System.loadLibrary("swscale");
        System.loadLibrary("codec");
    }

    static {
        // All codec state lives in the static native library, so one open video exists at a time.
        // Callers hold this lock from open() until close().
        lock = new Object();
    }

    public static Object getLock() {
        return lock;
    }

    /**
     * Initializes the Codec library.
     */
    public static native void init();
    /**
     * Opens the video file.  Returns true on success.
     *
     * @param path File path.
     */
    public native static boolean open(String path);
    /**
     * Closes the video file when done capturing frames.
     */
    public static native boolean close(boolean sync);



    /** Encodes a frame with the given presentation timestamp. */
    public static native boolean encode(Bitmap frame, long pts);
    /**
     * Decodes the next frame into the given Bitmap and returns its PTS, or -1 when there are no more frames.
     *
     * @param frame Previously created bitmap with the video resolution.
     */
    public static native long decode(Bitmap frame);
    /** Seeks to the given timestamp in the video. */
    public static native boolean move(long pts);
    /**
     * Returns width of the loaded video file.
     */
    public static native int width();
    /**
     * Flushing the codec.  Needs to be called in a loop until -1 is returned.
     */
    public static native long flush(Bitmap frame, boolean removeFrames);

    /**
     * Returns height of the loaded video file.
     */
    public static native int height();
    /**
     * Returns the rotation of the loaded video file in degrees.
     */
    public static native int orientation();
    /**
     * Returns the total duration of the loaded video file.
     */
    public static native long duration();
    /**
     * Decodes the next frame into a new bitmap with the video resolution.
     */
    public static Bitmap captureFrame() {
        // The bitmap takes the size of the open video, so open() must have succeeded. The PTS from
        // decode is dropped here, so the end of the stream is not reported. Call decode directly
        // when that matters.
        Bitmap bitmap = Bitmap.createBitmap(width(), height(), BITMAP_CONFIG);
        decode(bitmap);
        return bitmap;
    }

    /**
     * Returns the PTS of the last decoded frame.
     */
    public static native long pts();


    /**
     * Sets up the output video file at the provided path.
     *
     * @param savePath File path.
     */
    public static native boolean remux(String savePath);


    /**
     * Finish the encoding process after calling flush().  The new file is saved at the path provided in remux().
     *
     */
    public static native boolean finish();
}
