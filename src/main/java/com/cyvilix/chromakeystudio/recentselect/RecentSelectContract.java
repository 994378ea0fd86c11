package com.cyvilix.chromakeystudio.recentselect;

import android.net.Uri;

import net.a.a.a.d;
import net.a.a.a.e;
import net.a.a.a.y;

@d(c = RecentSelectContract.AUTHORITY, d = RecentSelectSchema.class)
public class RecentSelectContract {

    public static final String AUTHORITY = "com.cyvilix.chromakeystudio.data.recentselectprovider";

    @y(a = RecentSelectSchema.RECENT_SELECT_TABLE)
    public static class RecentSelectTable {

        @e(a = RecentSelectSchema.RECENT_SELECT_TABLE, b = "vnd.android.cursor.dir/recent_select", f = "date DESC")
        public static final Uri CONTENT_URI =
                Uri.parse("content://" + AUTHORITY + "/" + RecentSelectSchema.RECENT_SELECT_TABLE);

    }
}
