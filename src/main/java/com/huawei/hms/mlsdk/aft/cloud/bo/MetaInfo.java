package com.huawei.hms.mlsdk.aft.cloud.bo;

import java.util.Map;

/**
 * Where and how to upload one block: HTTP method ("PUT" or other for POST), url and headers.
 */
public class MetaInfo {
    private String method;
    private String url;
    private Map<String, String> headers;

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
