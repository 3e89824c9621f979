/*
 * Stand-in for the Play services wearable data layer (com.google.android.gms.wearable.*), which is
 * not on Maven. It works inside this process only: no watch, no network. A DataItem is a stored map
 * under a wear://local/<path> URI.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

public class DataItem {
    private final Uri mUri;
    final DataMap mMap;

    DataItem(Uri uri, DataMap map) {
        mUri = uri;
        mMap = map;
    }

    public Uri getUri() {
        return mUri;
    }
}
