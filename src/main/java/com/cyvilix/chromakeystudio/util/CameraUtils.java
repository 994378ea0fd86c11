package com.cyvilix.chromakeystudio.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.cyvilix.chromakeystudio.R;

import java.io.File;
import java.io.IOException;

public class CameraUtils {
    private static final String[] MEDIA_DATA_PROJECTION = {MediaStore.MediaColumns.DATA};
    private static final String TAG = "CameraUtils";

    /**
     * Returns the file the camera app writes into, or null if no app handles the intent or the
     * temp file fails. Callers need it to find the photo.
     */
    public static File startImageCapture(Activity activity, int requestCode) {
        // Intent to capture a picture with the camera app.
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File imageFile = null;

        // Make sure there's an app to handle the intent.
        if (imageCaptureIntent.resolveActivity(activity.getPackageManager()) != null) {
            try {
                imageFile = FileUtils.createTempImageFile(activity);
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            // Continue only if the File was successfully created.
            if (imageFile != null) {
                Uri fileUri = FileProvider.getUriForFile(activity,
                        activity.getString(R.string.auth_file_provider), imageFile);

                // Set the file to which we want to save the photo.
                imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                // On these older versions, URI grants for EXTRA_OUTPUT are not made automatically.
                // Putting the URI in ClipData lets the flags apply to it.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    imageCaptureIntent.setClipData(ClipData.newRawUri("", fileUri));
                    // setFlags replaces any flags already on the intent.
                    imageCaptureIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                activity.startActivityForResult(imageCaptureIntent, requestCode);
            }
        }

        return imageFile;
    }

    /**
     * Does nothing, silently, if no app can record video.
     */
    public static void startVideoCapture(Activity activity, int requestCode) {
        // Make sure an app exists to handle the video recording intent
        Intent videoCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (videoCaptureIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(videoCaptureIntent, requestCode);
        }
    }

    /**
     * Returns null when the intent has no URI, the query gives no cursor or no row, or the provider
     * has no DATA column.
     */
    public static File getFileFromIntent(Context context, Intent intent) {
        // Return null if the intent's data references nothing
        Uri intentUri = intent.getData();
        if (intentUri == null) {
            return null;
        }

        // Extract the file path from the result intent URI.
        String pathName;
        Cursor cursor = context.getContentResolver().query(intentUri, CameraUtils.MEDIA_DATA_PROJECTION, null, null, null);
        if (cursor != null) {
            int index;
            try {
                index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            } catch (IllegalArgumentException ignored) {
                cursor.close();
                return null;
            }

            // Only the first row is read.
            if (!cursor.moveToFirst()) {
                cursor.close();
                return null;
            }
            pathName = cursor.getString(index);
            cursor.close();
        }
        else {
            return null;
        }

        return new File(pathName);
    }
}
