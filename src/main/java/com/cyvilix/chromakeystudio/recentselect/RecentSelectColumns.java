package com.cyvilix.chromakeystudio.recentselect;

import net.a.a.a.a;
import net.a.a.a.f;
import net.a.a.a.m;
import net.a.a.a.v;

/**
 * These names must match the columns created in RecentSelectDbHelper.CREATE_TABLE_SQL.
 */
public class RecentSelectColumns {

    @a @v @f(a = f.a.INTEGER)
    public static final String COLUMN_ID = "_id";

    @m @f(a = f.a.TEXT)
    public static final String COLUMN_PATH = "path";

    @m @f(a = f.a.INTEGER)
    public static final String COLUMN_TYPE = "type";

    @m @f(a = f.a.INTEGER)
    public static final String COLUMN_DATE = "date";
}
