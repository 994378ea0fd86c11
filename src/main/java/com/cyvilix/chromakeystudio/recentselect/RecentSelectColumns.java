/*
 * Declares the column names and SQL types of the recent-selection table for Schematic's annotation
 * processor: an auto-increment integer id plus non-null path, type and date columns.
 */
package com.cyvilix.chromakeystudio.recentselect;

import net.simonvt.schematic.annotation.AutoIncrement;
import net.simonvt.schematic.annotation.DataType;
import net.simonvt.schematic.annotation.NotNull;
import net.simonvt.schematic.annotation.PrimaryKey;

public class RecentSelectColumns {

    @AutoIncrement @PrimaryKey @DataType(DataType.Type.INTEGER)
    public static final String COLUMN_ID = "_id";

    @NotNull @DataType(DataType.Type.TEXT)
    public static final String COLUMN_PATH = "path";

    @NotNull @DataType(DataType.Type.INTEGER)
    public static final String COLUMN_TYPE = "type";

    @NotNull @DataType(DataType.Type.INTEGER)
    public static final String COLUMN_DATE = "date";
}
