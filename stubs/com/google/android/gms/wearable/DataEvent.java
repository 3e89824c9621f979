/*
 * Stand-in for the Play services wearable data layer (com.google.android.gms.wearable.*), which is
 * not on Maven. It works inside this process only: no watch, no network. A DataEvent tells that an
 * item changed or was deleted.
 */
package com.google.android.gms.wearable;

public class DataEvent {
    public static final int TYPE_CHANGED = 1;
    public static final int TYPE_DELETED = 2;

    private final int mType;
    private final DataItem mItem;

    DataEvent(int type, DataItem item) {
        mType = type;
        mItem = item;
    }

    public int getType() {
        return mType;
    }

    public DataItem getDataItem() {
        return mItem;
    }
}
