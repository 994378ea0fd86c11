package com.cyvilix.chromakeystudio.recentselect;

import net.a.a.a.g;
import net.a.a.a.x;

@g(d = RecentSelectSchema.DATABASE_VERSION)
public class RecentSelectSchema {

    /**
     * RecentSelectDbHelper reads this value, so both always use one schema version.
     */
    public static final int DATABASE_VERSION = 4;

    @x(a = RecentSelectColumns.class)
    public static final String RECENT_SELECT_TABLE = "recent_select";
}
