/*
 * Process-wide SQLiteOpenHelper for the recent-selection database, created once through
 * double-checked locking and used by RecentSelectProvider. The table is built from
 * CREATE_TABLE_SQL, whose columns mirror RecentSelectColumns.
 */
package com.cyvilix.chromakeystudio.recentselect.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvilix.chromakeystudio.recentselect.RecentSelectSchema;

public class RecentSelectDbHelper extends SQLiteOpenHelper {

    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + RecentSelectSchema.RECENT_SELECT_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "path TEXT NOT NULL,type INTEGER NOT NULL,date INTEGER NOT NULL)";

    private static final int DATABASE_VERSION = RecentSelectSchema.DATABASE_VERSION;

    /**
     * volatile makes the fully built helper visible to threads that skip the synchronized block.
     */
    private static volatile RecentSelectDbHelper instance;
    private Context context;

    private RecentSelectDbHelper(Context context) {
        super(context, "recentSelectDbHelper.db", null, DATABASE_VERSION);
        this.context = context;
    }

    public static RecentSelectDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (RecentSelectDbHelper.class) {
                if (instance == null) {
                    // The first caller's context is kept for the rest of the process. Contexts
                    // passed in later calls are ignored.
                    instance = new RecentSelectDbHelper(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
