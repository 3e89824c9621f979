package com.huawei.hms.mlsdk.aft.cloud.bo;

/**
 * Request of /v1/asr/short: the whole audio in Base64.
 */
public class ShortAftRequest {
    private String data;
    private AudioConfig config;

    public ShortAftRequest(String data, AudioConfig config) {
        this.data = data;
        this.config = config;
    }
}
