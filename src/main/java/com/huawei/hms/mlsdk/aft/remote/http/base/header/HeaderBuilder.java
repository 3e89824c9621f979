/*
 * Collects request headers in a map, and build hands out a copy, so later changes to the builder
 * do not affect maps already built.
 */
package com.huawei.hms.mlsdk.aft.remote.http.base.header;

import android.os.Bundle;

import com.huawei.hms.mlsdk.aft.net.AftEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * Headers of the AFT JSON requests.
 */
public class HeaderBuilder {
    private final Map<String, String> headers = new HashMap<>();

    /**
     * appId, Authorization ("Bearer " + api key), X-Package-Name and the JSON content type.
     */
    public HeaderBuilder addDefaultHeaders() {
        // The settings are read at call time. Empty credentials give an appId of "" and an
        // Authorization of "Bearer " with nothing after it.
        Bundle setting = AftEnvironment.getInstance().getAppSetting();
        headers.put("appId", setting.getString("appId", ""));
        headers.put("Authorization", "Bearer " + setting.getString("apiKey", ""));
        headers.put("X-Package-Name", setting.getString("packageName", ""));
        headers.put("Content-Type", "application/json; charset=utf-8");
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<>(headers);
    }
}
