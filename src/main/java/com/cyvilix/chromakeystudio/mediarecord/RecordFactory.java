/*
 * Returns a new, empty RecordBuilder on every call, so two records never share one value map.
 */
package com.cyvilix.chromakeystudio.mediarecord;

public class RecordFactory {

    public RecordFactory(){ }

    public RecordBuilder newBuilder(){
        return new RecordBuilder();
    }
}
