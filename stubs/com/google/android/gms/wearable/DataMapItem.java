/*
 * Stand-in for the Play services wearable data layer (com.google.android.gms.wearable.*), which is
 * not on Maven. It works inside this process only: no watch, no network. DataMapItem reads the map
 * of a DataItem.
 */
package com.google.android.gms.wearable;

public class DataMapItem {
    private final DataMap mMap;

    private DataMapItem(DataMap map) {
        mMap = map;
    }

    public static DataMapItem fromDataItem(DataItem item) {
        return new DataMapItem(item.mMap);
    }

    public DataMap getDataMap() {
        return mMap;
    }
}
