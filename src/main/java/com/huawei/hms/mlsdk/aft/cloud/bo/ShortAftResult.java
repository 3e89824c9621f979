/*
 * Exposes one text field; it stays null unless something fills it.
 */
package com.huawei.hms.mlsdk.aft.cloud.bo;

/**
 * Result of /v1/asr/short.
 */
public class ShortAftResult {
    private String text;

    public String getText() {
        return text;
    }
}
