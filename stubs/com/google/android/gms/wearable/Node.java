/*
 * Stand-in for the Play services wearable data layer (com.google.android.gms.wearable.*), which is
 * not on Maven. It works inside this process only: no watch, no network. A Node is a connected
 * device.
 */
package com.google.android.gms.wearable;

public interface Node {
    String getId();
}
