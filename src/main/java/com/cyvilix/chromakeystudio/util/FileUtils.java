package com.cyvilix.chromakeystudio.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.cyvilix.chromakeystudio.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {
  /**
   * Both the image and the video viewer start with this request code, so a returned result alone
   * does not tell which one was opened.
   */
  public static final int VIEW_REQUEST_CODE = 6000;
  private static final String TAG = "FileUtils";

  /**
   * Counts only files whose delete succeeded. File.delete does not remove a non-empty
   * subdirectory, so such entries stay and are not counted.
   */
  public static int deleteCacheFiles(Context context) {
    File cacheDir = context.getExternalCacheDir();
    // Without external storage there is no cache directory, and nothing to delete.
    File[] files = (cacheDir != null) ? cacheDir.listFiles() : null;
    if (files == null) {
      return 0;
    }

    int numOfDeletedFiles = 0;
    for (File file: files) {
      if (file.delete()) {
        numOfDeletedFiles++;
      }
    }
    return numOfDeletedFiles;
  }

  /**
   * If the delete fails, nothing is reported to the caller.
   */
  public static void deleteFile(File file) {
    if (file.exists()) {
      file.delete();
    }
  }

  /**
   * Creates and returns a new temporary image file in cache directory
   *
   * @return the newly created image file
   */
  public static File createTempImageFile(Context context) throws IOException {
    // createTempFile adds a generated number between the prefix and ".jpg", so calls within the
    // same second still get distinct names.
    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
    String imageFileName = "JPEG_" + timeStamp + "_";
    // Unlike createImageFile, this creates the empty file on disk before returning it.
    return File.createTempFile(imageFileName, ".jpg", context.getExternalCacheDir());
  }

  /**
   * Creates and returns a new image file in a public directory on device storage
   *
   * @return the image file, or null if the directory could not be created
   */
  public static File createImageFile(Context context) {
    // Only the path is built here; no file is created. Two calls within the same second return the
    // same path, so a second write overwrites the first.
    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
    String imageFileName = "JPEG_" + timeStamp + ".jpg";
    File dir = new File (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Chroma Key Studio");
    if (!dir.exists() && !dir.mkdirs()){
      return null;
    }
    return new File(dir, imageFileName);
  }

  /**
   * Creates and returns a new video file in a public directory on device storage
   *
   * @return the video file, or null if the directory could not be created
   */
  public static File createVideoFile(Context context) {
    // Same naming scheme as createImageFile, with second resolution and no file created, but the
    // file goes under the Movies directory.
    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
    String videoFileName = "3GP_" + timeStamp + ".3gp";
    File dir = new File (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/Chroma Key Studio");
    if (!dir.exists() && !dir.mkdirs()){
      return null;
    }
    return new File(dir, videoFileName);
  }

  public static void scanMediaFile (Context context, String path) {
    // Make the image scan by media scanner to be easily accessible by user in Library
    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
    File photoFile = new File(path);
    Uri contentUri = Uri.fromFile(photoFile);
    mediaScanIntent.setData(contentUri);
    context.sendBroadcast(mediaScanIntent);
  }

  /**
   * On API 23 and above, path must lie under a directory configured for the FileProvider
   * authority, or getUriForFile throws IllegalArgumentException.
   */
  public static void viewImage (Activity activity, String path) {
    File photoFile = new File(path);

    Intent viewIntent = new Intent(Intent.ACTION_VIEW);
    viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // Allow file read by intent handler (activity)
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // In older versions of Android (< 6.0), no content URI is necessary for file sharing
      viewIntent.setDataAndType(Uri.fromFile(photoFile), "image/*");
    } else {
      // On Android >= 6.0 a content URI from the FileProvider is used for file sharing
      Uri contentUri = FileProvider.getUriForFile(activity, activity.getString(R.string.auth_file_provider), photoFile);
      viewIntent.setDataAndType(contentUri, "image/*");
    }
    if (viewIntent.resolveActivity(activity.getPackageManager()) != null) {
      // Start using an activity as sub-activity so later it can return the result when the activity is closed
      activity.startActivityForResult(viewIntent, VIEW_REQUEST_CODE);
    } else {
      // User does not have any photo applications installed because resolver could not find any activity that could handle this intent
      Toast.makeText(activity, activity.getString(R.string.error_no_applications), Toast.LENGTH_LONG).show();
    }
  }

  public static void viewVideo (Activity activity, String path) {
    File videoFile = new File(path);

    Intent viewIntent = new Intent(Intent.ACTION_VIEW);
    viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // Allow file read by intent handler (activity)
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // In older versions of Android (< 6.0), no content URI is necessary for file sharing
      viewIntent.setDataAndType(Uri.fromFile(videoFile), "video/*");
    } else {
      // On Android >= 6.0 a content URI from the FileProvider is used for file sharing
      Uri contentUri = FileProvider.getUriForFile(activity, activity.getString(R.string.auth_file_provider), videoFile);
      viewIntent.setDataAndType(contentUri, "video/*");
    }
    if (viewIntent.resolveActivity(activity.getPackageManager()) != null) {
      // Start using an activity as sub-activity so later it can return the result when the activity is closed
      activity.startActivityForResult(viewIntent, VIEW_REQUEST_CODE);
    } else {
      // User does not have any video applications installed because resolver could not find any activity that could handle this intent
      Toast.makeText(activity, activity.getString(R.string.error_no_applications), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * The content URI is used on every API level here, unlike viewImage, so path must always lie
   * under a FileProvider-configured directory.
   */
  public static void shareImage(Context context, String path) {
    File photoFile = new File(path);
    Uri contentUri = FileProvider.getUriForFile(context, context.getString(R.string.auth_file_provider), photoFile);
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("image/*");
    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
    context.startActivity(shareIntent);
  }

  public static void shareVideo(Context context, String path) {
    File videoFile = new File(path);
    Uri contentUri = FileProvider.getUriForFile(context, context.getString(R.string.auth_file_provider), videoFile);
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("video/*");
    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
    context.startActivity(shareIntent);
  }
}
