/*
 * Names the recent-selection table and its database version for Schematic. The hand-written helper
 * reuses both values.
 */
package com.cyvilix.chromakeystudio.recentselect;

import net.simonvt.schematic.annotation.Database;
import net.simonvt.schematic.annotation.Table;

@Database(version = RecentSelectSchema.DATABASE_VERSION)
public class RecentSelectSchema {

    public static final int DATABASE_VERSION = 4;

    @Table(RecentSelectColumns.class)
    public static final String RECENT_SELECT_TABLE = "recent_select";
}
