/*
 * Content provider that serves the single recent-selection table through one URI, routing every
 * call through a UriMatcher and the shared RecentSelectDbHelper. Queries sort newest first by
 * default and register the URI for change notifications. insert, bulkInsert and delete always
 * notify that URI, and update notifies only when rows changed, so observing cursors reload.
 * bulkInsert and applyBatch wrap their work in one database transaction, so a failure rolls back
 * every write of that call. Unknown URIs throw IllegalArgumentException, except in bulkInsert,
 * which returns 0.
 */
package com.cyvilix.chromakeystudio.recentselect.data;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;

import com.cyvilix.chromakeystudio.recentselect.RecentSelectContract;
import com.cyvilix.chromakeystudio.recentselect.RecentSelectSchema;

import net.simonvt.schematic.utils.SelectionBuilder;

public class RecentSelectProvider extends ContentProvider {

    public static final String AUTHORITY = RecentSelectContract.AUTHORITY;

    /**
     * Unknown URIs yield NO_MATCH, which falls to the default branches below.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int RECENT_SELECT_CODE = 0;

    static {
        // Only the bare table path matches. A URI with an id appended, such as the one insert
        // returns, yields NO_MATCH.
        uriMatcher.addURI(AUTHORITY, RecentSelectSchema.RECENT_SELECT_TABLE, RECENT_SELECT_CODE);
    }

    private SQLiteOpenHelper dbHelper;

    @Override
    public boolean onCreate() {
        // Returning true reports successful setup. The database itself opens lazily on the first
        // getReadableDatabase or getWritableDatabase call.
        dbHelper = RecentSelectDbHelper.getInstance(getContext());
        return true;
    }

    /**
     * Each call returns a new builder, so where clauses from one request never carry over into the
     * next.
     */
    private SelectionBuilder newQueryBuilder(String table) {
        return new SelectionBuilder();
    }

    private long[] insertRows(SQLiteDatabase db, String table, ContentValues[] values) {
        long[] ids = new long[values.length];

        // insertOrThrow raises SQLException on a constraint failure, such as a row with no path.
        // That exception ends the loop.
        for (int i = 0; i < values.length; ++i) {
            db.insertOrThrow(table, null, values[i]);
        }

        return ids;
    }

    /**
     * All rows go in one transaction; insertOrThrow aborts on the first bad row and the finally
     * block then rolls back every row of the call. An unknown URI inserts nothing and returns 0.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            int code = uriMatcher.match(uri);
            switch (code) {
                case RECENT_SELECT_CODE:
                    insertRows(db, RecentSelectSchema.RECENT_SELECT_TABLE, values);
                    getContext().getContentResolver().notifyChange(uri, null);
                    break;
                default:
                    return 0;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Reports the number of rows given, for example 3 for a three-row array. Any failure
        // throws before this point instead of returning.
        return values.length;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // The base applyBatch calls this provider's insert, update and delete for each
            // operation. They all run inside this outer transaction and share its commit or
            // rollback.
            ContentProviderResult[] results = super.applyBatch(operations);
            // Reached only if every operation succeeded. An exception skips this line, and
            // endTransaction then rolls back the whole batch.
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public String getType(Uri uri) {
        int code = uriMatcher.match(uri);
        switch (code) {
            case RECENT_SELECT_CODE:
                // The one matched path is a directory of rows, so only a dir MIME type is
                // returned.
                return "vnd.android.cursor.dir/" + RecentSelectSchema.RECENT_SELECT_TABLE;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        int code = uriMatcher.match(uri);
        switch (code) {
            case RECENT_SELECT_CODE:
                SelectionBuilder builder = newQueryBuilder("recentSelect");
                // With no sort order from the caller, rows come newest date first.
                if (sortOrder == null) {
                    sortOrder = "date DESC";
                }
                // The caller's selection and args go into the builder's where clause. groupBy,
                // having and limit are null, so every matching row is returned.
                Cursor cursor = builder.table(RecentSelectSchema.RECENT_SELECT_TABLE).where(selection, selectionArgs).query(db, projection, null, null, sortOrder, null);
                // Ties the cursor to the table URI, so notifyChange from the write methods makes
                // it refresh.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                return cursor;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int code = uriMatcher.match(uri);
        switch (code) {
            case RECENT_SELECT_CODE:
                // insertOrThrow reports failure as SQLException instead of returning -1, so id is
                // a real row id when this line completes.
                long id = db.insertOrThrow(RecentSelectSchema.RECENT_SELECT_TABLE, null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                // For example, row id 7 gives the table URI with /7 appended.
                return ContentUris.withAppendedId(uri, id);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int code = uriMatcher.match(uri);
        switch (code) {
            case RECENT_SELECT_CODE:
                SelectionBuilder builder = newQueryBuilder("recentSelect");
                builder.where(selection, selectionArgs);
                int count = builder.table(RecentSelectSchema.RECENT_SELECT_TABLE).update(db, values);
                // Observers are notified only when at least one row changed. An update that
                // matches nothing sends no notification.
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return count;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int code = uriMatcher.match(uri);
        switch (code) {
            case RECENT_SELECT_CODE:
                SelectionBuilder builder = newQueryBuilder("recentSelect");
                // A null selection matches every row, so a delete with no selection empties the
                // table.
                builder.where(selection, selectionArgs);
                int count = builder.table(RecentSelectSchema.RECENT_SELECT_TABLE).delete(db);
                // Unlike update, delete notifies even when count is 0.
                getContext().getContentResolver().notifyChange(uri, null);
                return count;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }
}
