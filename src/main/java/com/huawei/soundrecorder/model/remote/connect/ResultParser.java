/*
 * Converts a raw response string into a typed result for NetHelper, throwing JSONException or
 * NetError on failure.
 */
package com.huawei.soundrecorder.model.remote.connect;

import org.json.JSONException;

public interface ResultParser<R> {
    R getResult(String response) throws JSONException, NetError;
}
