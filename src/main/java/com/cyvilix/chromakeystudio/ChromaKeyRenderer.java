package com.cyvilix.chromakeystudio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Short4;
import android.support.v8.renderscript.Type;

/**
 * Applies the chroma key effect to bitmaps using RenderScript.
 */
public class ChromaKeyRenderer {

    /**
     * Tag for logging.
     */
    private static final String TAG = "ChromaKeyRenderer";

    /* Lock for synchronizing access to RenderScript */
    private static Object lock = new Object();

    /* Instance of the chroma key script */
    private static ChromaKeyScript script;

    /* RenderScript context */
    private static RenderScript renderScript;

    /**
     * The RenderScript context and script are static and shared by all instances. init() must run
     * before any instance is used, and callers hold getLock() while rendering.
     */
    private Allocation inputAllocation;

    private int width;

    private int height;

    private Bitmap.Config bitmapConfig;

    private Allocation backgroundAllocation;

    private Allocation outputAllocation;

    private Type outputType;

    private Bitmap outputBitmap;


    /**
     * Used to synchronize access to RenderScript.
     */
    public static Object getLock() {
        return lock;
    }

    /**
     * Initializes the RenderScript instance.
     */
    public static void init(Context context) {
        renderScript = RenderScript.create(context);
        script = new ChromaKeyScript(renderScript);
    }

    /**
     * Sets the image to process.
     *
     * @param bitmap The bitmap to process.
     */
    public void setInputBitmap(Bitmap bitmap) {
        // The input allocation is rebuilt only when the size or config changes, or none exists
        // yet. Otherwise the existing allocation is reused for each new bitmap, e.g. every frame
        // of a video.
        if (width != bitmap.getWidth() || height != bitmap.getHeight() || bitmapConfig != bitmap.getConfig() || inputAllocation == null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            bitmapConfig = bitmap.getConfig();

            if (inputAllocation != null)
                inputAllocation.destroy();

            inputAllocation = Allocation.createFromBitmap(
                    renderScript,
                    bitmap,
                    Allocation.MipmapControl.MIPMAP_NONE,
                    Allocation.USAGE_SCRIPT);
        } else {
            inputAllocation.copyFrom(bitmap);
        }
    }

    /**
     * Creates the output bitmap and allocation.
     */
    public void prepareOutput() {
        // The output uses the width, height and config recorded by setInputBitmap, so that must be
        // called first. Call this again whenever the input size changes.
        if (outputBitmap != null)
            outputBitmap.recycle();

        outputBitmap = Bitmap.createBitmap(width, height, bitmapConfig);

        if (outputType != null)
            outputType.destroy();

        // The output allocation gets its own Type, the same size and element format as the input's,
        // so destroying it above never touches the Type that the input allocation still uses.
        outputType = Type.createXY(renderScript, inputAllocation.getElement(), width, height);

        if (outputAllocation != null)
            outputAllocation.destroy();

        outputAllocation = Allocation.createTyped(
                renderScript,
                outputType,
                Allocation.MipmapControl.MIPMAP_NONE,
                Allocation.USAGE_SCRIPT);
    }

    /**
     * Sets the background image that replaces the key colour.
     *
     * @param backgroundBitmap Background bitmap.
     */
    public void setBackground(Bitmap backgroundBitmap) {
        // The background pixels go into their own allocation, so callers may recycle the bitmap
        // afterwards, as ExportTask does.
        if (backgroundAllocation != null)
            backgroundAllocation.destroy();

        backgroundAllocation = Allocation.createFromBitmap(
                renderScript,
                backgroundBitmap,
                Allocation.MipmapControl.MIPMAP_NONE,
                Allocation.USAGE_SCRIPT);

        script.setBackgroundImage(backgroundAllocation);
    }

    /**
     * Sets the key color used when replacing the color.
     *
     * @param color Color in ARGB format.
     */
    public void setColorKey(int color) {
        // The components are unpacked as 0..255 values in R, G, B, A order, e.g. 0xFF00FF00 gives
        // (0, 255, 0, 255).
        Short4 rgba = new Short4((short)Color.red(color), (short)Color.green(color), (short)Color.blue(color), (short)Color.alpha(color));
        script.setColorKey(rgba);
    }

    /**
     * Sets the red, green and blue weights of the distance to the key color.
     *
     * @param red Red weight.
     * @param green Green weight.
     * @param blue Blue weight.
     */
    public void setWeights(float red, float green, float blue) {
        script.setWeights(red, green, blue);
    }

    /**
     * Releases the allocations and the output bitmap.
     */
    public void releaseAllocations() {
        // Each field is set to null, so a second call does nothing. The next setInputBitmap then
        // rebuilds its allocation because inputAllocation is null.
        if (inputAllocation != null) {
            inputAllocation.destroy();
            inputAllocation = null;
        }

        if (backgroundAllocation != null) {
            backgroundAllocation.destroy();
            backgroundAllocation = null;
        }

        if (outputAllocation != null) {
            outputAllocation.destroy();
            outputAllocation = null;
        }

        if (outputBitmap != null) {
            outputBitmap.recycle();
            outputBitmap = null;
        }

        if (outputType != null) {
            outputType.destroy();
            outputType = null;
        }
    }

    /**
     * Releases the RenderScript.
     */
    public static void releaseRenderScript() {
        // After this call, no instance can render until init() runs again.
        if (script != null) {
            script.destroy();
            script = null;
        }

        if (renderScript != null) {
            renderScript.destroy();
            renderScript = null;
        }
    }

    /**
     * Runs RenderScript to process the image.
     */
    public void render() {

        // Without setInputBitmap and prepareOutput, render returns without doing anything.
        if (inputAllocation == null || outputAllocation == null || outputBitmap == null)
            return;

        script.processImage(inputAllocation, outputAllocation);
        outputAllocation.copyTo(outputBitmap);
    }

    /**
     * Returns the width of the current image being processed.
     */
    public int getWidth() {
        return width;
    }

    /**
     * Returns the height of the current image being processed.
     */
    public int getHeight() {
        return height;
    }

    /**
     * Returns the output bitmap, created with prepareOutput().
     */
    public Bitmap getOutputBitmap() {
        return outputBitmap;
    }
}
