/*
 * Decodes images from a file path or from the bundled default background. Each is turned by a
 * requested angle plus, for files, the angle found in the EXIF orientation tag, and can be scaled
 * to an exact size. The load methods decode, combine the angles, pass the bitmap to rotate or
 * scaleAndRotate, and recycle the source when a new bitmap came back. The OrDefault methods choose
 * between a file and the bundled image, while saveJpeg and the EXIF getter and setter handle
 * writing. Angles are in degrees, and the EXIF helpers only know 0, 90, 180 and 270.
 */
package com.cyvilix.chromakeystudio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.cyvilix.chromakeystudio.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtils {
    public static final Bitmap.Config DEFAULT_CONFIG = Bitmap.Config.ARGB_8888;

    public static Bitmap loadBitmap(String filePath) {
        // Returns null when the file is missing or can't be decoded; no rotation is applied.
        return BitmapFactory.decodeFile(filePath);
    }

    public static Bitmap loadBitmapWithRotation(String filePath, int rotation) {
        // Load the image
        Bitmap image = BitmapFactory.decodeFile(filePath);

        if (image == null) {
            return null;
        }

        // Rotate the image
        int exifRotation = ImageUtils.getExifRotation(filePath);
        // With both angles in 0 to 359 the sum stays under 720, so one subtraction brings it back
        // into range; for example 270 requested plus 180 from EXIF gives 450, then 90.
        rotation += exifRotation;
        if (rotation >= 360) {
            rotation -= 360;
        }
        Bitmap rotated = ImageUtils.rotate(image, rotation);

        // Don't keep a copy of the un-rotated image
        if (image != rotated) {
            // createBitmap can hand back the source itself when the matrix changes nothing, as for
            // rotation 0, and recycling it then would free the result.
            image.recycle();
        }

        return rotated;
    }

    public static Bitmap loadScaledBitmap(String filePath, int rotation, int width, int height) {
        // Load the image
        Bitmap image = BitmapFactory.decodeFile(filePath);

        if (image == null) {
            return null;
        }

        // Scale and rotate the image
        int exifRotation = ImageUtils.getExifRotation(filePath);
        rotation += exifRotation;
        if (rotation >= 360) {
            rotation -= 360;
        }
        Bitmap rotated = ImageUtils.scaleAndRotate(image, rotation, width, height);

        // Don't keep a copy of the un-rotated image
        if (image != rotated) {
            image.recycle();
        }

        return rotated;
    }

    public static Bitmap loadDefaultBitmap(Context context, int rotation) {
        // Load the image
        Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.image_background_default);

        // The bundled image is not read for EXIF, so only the requested angle applies below.
        if (image == null) {
            return null;
        }

        // Rotate the image
        Bitmap rotated = ImageUtils.rotate(image, rotation);

        // Don't keep a copy of the un-rotated image
        if (image != rotated) {
            image.recycle();
        }

        return rotated;
    }

    public static Bitmap loadScaledDefaultBitmap(Context context, int rotation, int width, int height) {
        // Load the image
        Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.image_background_default);

        if (image == null) {
            return null;
        }

        // Scale and rotate the image
        Bitmap rotated = ImageUtils.scaleAndRotate(image, rotation, width, height);

        // Don't keep a copy of the un-rotated image
        if (image != rotated) {
            image.recycle();
        }

        return rotated;
    }

    public static Bitmap loadScaledBitmapOrDefault(Context context, String filePath, int rotation,
                                                   int width, int height) {
        Bitmap image = (filePath != null)
                ? ImageUtils.loadScaledBitmap(filePath, rotation, width, height)
                : null;
        // A file that is gone or can't be decoded gives the default, as a missing path does.
        return (image != null) ? image : ImageUtils.loadScaledDefaultBitmap(context, rotation, width, height);
    }

    /**
     * Unlike loadScaledBitmapOrDefault, a path that is set but can't be decoded gives null here,
     * not the default.
     */
    public static Bitmap loadBitmapOrDefault(Context context, String filePath, int rotation) {
        return (filePath != null)
                ? ImageUtils.loadBitmapWithRotation(filePath, rotation)
                : ImageUtils.loadDefaultBitmap(context, rotation);
    }

    public static Bitmap scaleAndRotate(Bitmap image, int rotation, int width, int height) {
        int bitmapWidth = image.getWidth();
        int bitmapHeight = image.getHeight();
        // A quarter turn swaps the axes, and the scale is applied after the rotation, so the
        // factors are measured against the turned size. For example, a 4000x3000 image at 90
        // degrees fitted into 1080x1920 uses 3000 and 4000, giving factors 0.36 and 0.48 and a
        // 1080 by 1920 result.
        if (rotation == 90 || rotation == 270) {
            bitmapWidth = image.getHeight();
            bitmapHeight = image.getWidth();
        }

        // Calculate the scale factors
        float scaleWidth = ((float) width) / bitmapWidth;
        float scaleHeight = ((float) height) / bitmapHeight;

        // Perform the transformation
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        matrix.postScale(scaleWidth, scaleHeight);

        // The last argument turns on filtering, which smooths the scaled pixels.
        return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
    }

    public static Bitmap rotate(Bitmap image, int rotation) {
        // Perform the rotation
        Matrix matrix = new Matrix();
        // Any angle works here, not only multiples of 90, and the output is sized to hold the
        // turned image.
        matrix.postRotate(rotation);

        return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
    }

    /**
     * Returns false if the file could not be written.
     */
    public static boolean saveJpeg(Context context, Bitmap image, File file) {
        String path = file.getAbsolutePath();

        // Save the image to a file
        try {
            OutputStream out = new FileOutputStream(path);
            // Quality 100 gives the largest file and the least loss.
            boolean saved = image.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            // saved is the result of compress, so a write that finishes without an exception can
            // still report false.
            return saved;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a file that can't be opened, is printed and reported as
            // false.
            return false;
        }
    }

    public static int getExifRotation(String filePath) {
        int rotation = 0;

        // Read exif rotation
        try {
            ExifInterface exif = new ExifInterface(filePath);
            // A missing tag reads as normal, which gives 0.
            int orientationValue = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // Values other than the three rotations, such as mirrored orientations, leave rotation
            // at 0.
            switch (orientationValue) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        } catch (IOException e) {
        }

        // A read failure is swallowed, so the caller gets 0 as if the image were upright.
        return rotation;
    }

    public static void setExifRotation(String imagePath, int rotation) {
        // Write exif rotation
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            // Angles other than 90, 180 and 270, including 0 and negative ones, write the normal
            // orientation.
            switch (rotation) {
                case 90:
                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
                    break;
                case 180:
                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_180));
                    break;
                case 270:
                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_270));
                    break;
                default:
                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
                    break;
            }
            // Writes the tag back into the file; an IOException is swallowed, so callers can't
            // tell whether it was saved.
            exif.saveAttributes();
        } catch (IOException e) {
        }
    }
}
