package com.cyvilix.chromakeystudio;

import android.graphics.Bitmap;

import java.io.File;

/**
 * One grid entry, either a folder or a media file. type is only read for files.
 */
public class BrowserItem {
    /**
     * Tag for logging.
     */
    private static final String TAG = "BrowserItem";

    /**
     * View type value for items of type image.
     */
    public static final int TYPE_IMAGE = 0;

    /**
     * View type value for items of type video.
     */
    public static final int TYPE_VIDEO = 1;

    /**
     * View type of the media item (TYPE_IMAGE or TYPE_VIDEO).
     */
    public int type;

    /**
     * If true, this item represents a folder.
     */
    public boolean isFolder;

    /**
     * Display name of the item.
     */
    public String name;

    /**
     * Full path of the item.
     */
    public String path;

    /**
     * Thumbnail of the media.
     */
    public Bitmap thumbnail;


    /**
     * Constructor for the class, sets data based on the arguments.
     *
     * @param name Display name.
     * @param path File path.
     * @param thumbnail Thumbnail for the the media.
     * @param type Type of the view (TYPE_IMAGE or TYPE_VIDEO).
     * @param isFolder If true, the item represents a folder.
     */
    public BrowserItem(String name, String path, Bitmap thumbnail, int type, boolean isFolder) {
        this.type = type;
        this.isFolder = isFolder;
        this.name = name;
        this.path = path;
        this.thumbnail = thumbnail;
    }

    /**
     * Returns the name of the folder that the file is in.
     */
    public String getFolderName() {
        if (path == null)
            return null;
        // This expects a path with a parent directory, e.g. "/sdcard/DCIM/a.jpg" gives "DCIM". A
        // bare file name has no parent file.
        return new File(path).getParentFile().getName();
    }

    /**
     * Returns the path of the parent folder.
     */
    public String getParentPath() {
        if (path == null)
            return null;
        // This returns null when the path has no parent component.
        return new File(path).getParent();
    }
}
