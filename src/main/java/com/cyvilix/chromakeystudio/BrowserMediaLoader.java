package com.cyvilix.chromakeystudio;

import android.content.ContentResolver;
import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.cyvilix.chromakeystudio.util.MediaUtils;

import java.util.ArrayList;

/**
 * Loads image and video entries for one folder, or for all folders when folderPath is null. The
 * list is cached so a restart can deliver it without querying again.
 */
public class BrowserMediaLoader extends AsyncTaskLoader {

    /**
     * Tag for logging.
     */
    public static final String TAG = "MediaLoader";

    /**
     * If true, images will be included.
     */
    private boolean includeImages;

    /**
     * If true, videos will be included.
     */
    private boolean includeVideos;

    /**
     * If not null, indicates the folder to be loaded, otherwise all folders are loaded.
     */
    private String folderPath;

    /**
     * Cached loaded items.
     */
    private ArrayList<BrowserItem> cachedList;


    @Override
    public void deliverResult(Object o) {
        deliverList((ArrayList<BrowserItem>) o);
    }

    @Override
    public Object loadInBackground() {
        return loadMedia();
    }

    /**
     * Constructor for the class.
     *
     * @param context Context from which it has been called.
     * @param includeImages If true, the results list will contain image files.
     * @param includeVideos If true, the results list will contain video files.
     * @param folderPath If not null, indicates the folder to be loaded.
     */
    public BrowserMediaLoader(Context context, boolean includeImages, boolean includeVideos, String folderPath) {
        super(context);

        this.includeImages = includeImages;
        this.includeVideos = includeVideos;
        this.folderPath = folderPath;
    }

    @Override
    protected void onStartLoading() {
        // A new query runs only when nothing has been loaded yet. folderPath is fixed at
        // construction, so a different folder needs a new loader.
        if (cachedList != null) {
            // Deliver any previously loaded data immediately.
            deliverList(cachedList);
        } else {
            // no cached data, start a new load
            forceLoad();
        }
    }

    /**
     * Loads the media items into an ArrayList.
     */
    public ArrayList<BrowserItem> loadMedia() {

        // get access to the files locations
        ContentResolver cr = getContext().getContentResolver();
        // The result is always a new, non-null list. It is empty when neither type is included.
        ArrayList<BrowserItem> list = new ArrayList<>();

        // Images are added before videos.
        if (includeImages) {
            MediaUtils.queryImages(cr, list, folderPath);
        }
        if (includeVideos) {
            MediaUtils.queryVideos(cr, list, folderPath);
        }

        return list;
    }

    /**
     * Caches the loaded data and delivers it to the client.
     *
     * @param mediaList Loaded data.
     */
    public void deliverList(ArrayList<BrowserItem> mediaList) {
        // The list is cached before delivery so a later start can deliver it again.
        cachedList = mediaList;
        super.deliverResult(mediaList);
    }
}
