/*
 * Stand-in for the Play services wearable data layer (com.google.android.gms.wearable.*), which is
 * not on Maven. It works inside this process only: no watch, no network. PutDataMapRequest builds a
 * PutDataRequest from a path and a DataMap.
 */
package com.google.android.gms.wearable;

public class PutDataMapRequest {
    private final String mPath;
    private final DataMap mMap = new DataMap();

    private PutDataMapRequest(String path) {
        mPath = path;
    }

    public static PutDataMapRequest create(String path) {
        if (path == null || !path.startsWith("/")) {
            throw new IllegalArgumentException("A path must start with '/': " + path);
        }
        return new PutDataMapRequest(path);
    }

    public DataMap getDataMap() {
        return mMap;
    }

    public PutDataRequest asPutDataRequest() {
        return new PutDataRequest(mPath, mMap.copy());
    }
}
