/*
 * Binds the content-provider authority to RecentSelectSchema and exposes the table's content URI.
 * Rows come newest first by default, through the date DESC sort.
 */
package com.cyvilix.chromakeystudio.recentselect;

import android.net.Uri;

import net.simonvt.schematic.annotation.ContentProvider;
import net.simonvt.schematic.annotation.ContentUri;
import net.simonvt.schematic.annotation.TableEndpoint;

@ContentProvider(authority = RecentSelectContract.AUTHORITY, database = RecentSelectSchema.class)
public class RecentSelectContract {

    /**
     * RecentSelectProvider copies this value into its UriMatcher, so both always register the same
     * authority.
     */
    public static final String AUTHORITY = "com.cyvilix.chromakeystudio.data.recentselectprovider";

    @TableEndpoint(table = RecentSelectSchema.RECENT_SELECT_TABLE)
    public static class RecentSelectTable {

        @ContentUri(path = RecentSelectSchema.RECENT_SELECT_TABLE, type = "vnd.android.cursor.dir/recent_select", defaultSort = "date DESC")
        public static final Uri CONTENT_URI =
                Uri.parse("content://" + AUTHORITY + "/" + RecentSelectSchema.RECENT_SELECT_TABLE);

    }
}
