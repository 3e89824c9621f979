/*
 * Stand-in for the Play services wearable data layer (com.google.android.gms.wearable.*), which is
 * not on Maven. It works inside this process only: no watch, no network. A PutDataRequest carries a
 * path and map to DataClient.putDataItem.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

public class PutDataRequest {
    private final Uri mUri;
    final DataMap mMap;

    PutDataRequest(String path, DataMap map) {
        mUri = new Uri.Builder().scheme("wear").authority("local").path(path).build();
        mMap = map;
    }

    public Uri getUri() {
        return mUri;
    }
}
