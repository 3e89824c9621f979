/*
 * Stand-in for the Play services wearable data layer (com.google.android.gms.wearable.*), which is
 * not on Maven. It works inside this process only: no watch, no network. A DataEventBuffer is the
 * list of events of one onDataChanged call.
 */
package com.google.android.gms.wearable;

import java.util.Iterator;
import java.util.List;

public class DataEventBuffer implements Iterable<DataEvent> {
    private final List<DataEvent> mEvents;

    DataEventBuffer(List<DataEvent> events) {
        mEvents = events;
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return mEvents.iterator();
    }
}
