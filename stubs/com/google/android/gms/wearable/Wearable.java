/*
 * Stand-in for the Play services wearable data layer (com.google.android.gms.wearable.*), which is
 * not on Maven. It works inside this process only: no watch, no network. Wearable hands out the one
 * in-process DataClient.
 */
package com.google.android.gms.wearable;

import android.content.Context;

public class Wearable {
    private static final DataClient DATA_CLIENT = new DataClient();

    public static DataClient getDataClient(Context context) {
        return DATA_CLIENT;
    }
}
