package com.cyvilix.chromakeystudio.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.cyvilix.chromakeystudio.BrowserItem;

import java.util.ArrayList;

/**
 * Utility methods regarding media files
 */
public class MediaUtils {

  private static final String TAG = "MediaUtils";
  // List of columns that will be read in Media Store
  private static final String[] PROJECTION = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};

  /**
   * Adds images and folders present in external and internal Media Store to browserItemList
   * @param parentPath the path to query media files
   */
  public static void queryImages(ContentResolver contentResolver, ArrayList<BrowserItem> browserItemList, String parentPath) {
    // External results are read first, so their folders and items come before internal ones in
    // browserItemList.
    Cursor externalMediaCursor = MediaStore.Images.Media.query(
            contentResolver,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            PROJECTION);
    if (externalMediaCursor != null) {
      readMediaCursor(contentResolver, browserItemList, externalMediaCursor, parentPath, BrowserItem.TYPE_IMAGE);
      externalMediaCursor.close();
    }
    Cursor internalMediaCursor = MediaStore.Images.Media.query(
            contentResolver,
            MediaStore.Images.Media.INTERNAL_CONTENT_URI,
            PROJECTION);
    if (internalMediaCursor != null) {
      readMediaCursor(contentResolver, browserItemList, internalMediaCursor, parentPath, BrowserItem.TYPE_IMAGE);
      internalMediaCursor.close();
    }
  }

  /**
   * Adds videos and folders present in external and internal Media Store to browserItemList
   * @param parentPath the path to query media files
   */
  public static void queryVideos(ContentResolver contentResolver, ArrayList<BrowserItem> browserItemList, String parentPath) {
    Cursor externalMediaCursor = MediaStore.Video.query(
            contentResolver,
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            PROJECTION);
    if (externalMediaCursor != null) {
      readMediaCursor(contentResolver, browserItemList, externalMediaCursor, parentPath, BrowserItem.TYPE_VIDEO);
      externalMediaCursor.close();
    }
    Cursor internalMediaCursor = MediaStore.Video.query(
            contentResolver,
            MediaStore.Video.Media.INTERNAL_CONTENT_URI,
            PROJECTION);
    if (internalMediaCursor != null) {
      readMediaCursor(contentResolver, browserItemList, internalMediaCursor, parentPath, BrowserItem.TYPE_VIDEO);
      internalMediaCursor.close();
    }
  }

  /**
   * Creates list of media items and their parent directories from 'cursor'
   * @param browserItemList the list to which media items and directories are added
   * @param cursor this Cursor is retrieved from Media Store
   * @param parentPath the parent folder's path to query
   * @param mediaType BrowserItem.TYPE_IMAGE or BrowserItem.TYPE_VIDEO
   */
  private static void readMediaCursor (ContentResolver contentResolver, ArrayList<BrowserItem> browserItemList, Cursor cursor, String parentPath, int mediaType) {
    // These columns are all in PROJECTION, so each index refers to a column that exists.
    int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
    int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
    int displayNameColumn = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);

    while (cursor.moveToNext()) {
      long id = cursor.getLong(idColumn);
      String data = cursor.getString(dataColumn);
      String displayName = cursor.getString(displayNameColumn);
      BrowserItem itemFile = new BrowserItem(displayName, data, null, BrowserItem.TYPE_IMAGE, false);

      // Rows without a parent path are logged and skipped, so they never appear in either mode.
      if (itemFile.getParentPath() == null) {
        Log.e(TAG, "itemFile.getParentPath() returns null");
      } else if (parentPath == null) { // When no folder is specified, only the folders are collected
        // Duplicates are checked against the whole list, including folders added from an earlier
        // cursor. A folder present in both external and internal storage is therefore listed once.
        boolean folderExists = false;
        for (BrowserItem browserItem: browserItemList) {
          if (itemFile.getParentPath().equals(browserItem.path)) {
            folderExists = true;
          }
        }
        if (!folderExists) {
          browserItemList.add(new BrowserItem(itemFile.getFolderName(), itemFile.getParentPath(), null, BrowserItem.TYPE_IMAGE, true));
        }
      } else { // When a folder is specified, the media items inside it are collected
        if (itemFile.getParentPath().equals(parentPath)) {
          // Any other mediaType still adds the item, but with no type or thumbnail set.
          if (mediaType == BrowserItem.TYPE_IMAGE) {
            itemFile.type = BrowserItem.TYPE_IMAGE;
            // The thumbnail is fetched one row at a time while the cursor is read, on the calling
            // thread.
            itemFile.thumbnail = MediaStore.Images.Thumbnails.getThumbnail(contentResolver, id, MediaStore.Images.Thumbnails.MINI_KIND, null);
          } else if (mediaType == BrowserItem.TYPE_VIDEO) {
            itemFile.type = BrowserItem.TYPE_VIDEO;
            itemFile.thumbnail = MediaStore.Video.Thumbnails.getThumbnail(contentResolver, id, MediaStore.Video.Thumbnails.MINI_KIND, null);
          }
          browserItemList.add(itemFile);
        }
      }
    }
  }
}
