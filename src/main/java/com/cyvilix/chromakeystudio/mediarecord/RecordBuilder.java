/*
 * Collects column values for one media record in a ContentValues under the keys "_id", "path",
 * "type" and "date". Each setter returns the builder so calls chain, and build hands back the same
 * map.
 */
package com.cyvilix.chromakeystudio.mediarecord;

import android.content.ContentValues;

public class RecordBuilder {

    /**
     * One map per builder; build returns it without a copy, so a setter called after build still
     * changes the map already returned.
     */
    ContentValues values = new ContentValues();

    public RecordBuilder setId(int id) {
        // Setting a key again replaces its earlier value; the int and long overloads store an
        // Integer or a Long under the same key.
        values.put("_id", id);
        return this;
    }

    public RecordBuilder setId(long id) {
        values.put("_id", id);
        return this;
    }

    public RecordBuilder setPath(String path) {
        values.put("path",path);
        return this;
    }

    public RecordBuilder setType(int type) {
        values.put("type",type);
        return this;
    }

    public RecordBuilder setType(long type) {
        values.put("type", type);
        return this;
    }

    public RecordBuilder setDate(int date) {
        values.put("date",date);
        return this;
    }

    public RecordBuilder setDate(long date) {
        values.put("date", date);
        return this;
    }

    /**
     * No key is required: with no setter called, the map is empty.
     */
    public ContentValues build() {
        return values;
    }
}
