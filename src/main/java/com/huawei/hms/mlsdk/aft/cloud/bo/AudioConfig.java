/*
 * Holds the audio and recognition options of a request in fields that only setters touch. No
 * getter exists, so the values leave the object only through code that reads the fields directly.
 * Unset fields keep Java defaults: null, 0 or false.
 */
package com.huawei.hms.mlsdk.aft.cloud.bo;

/**
 * Audio and recognition options sent with a request.
 */
public class AudioConfig {
    private String encoding;
    private int sampleRate;
    private String languageCode;
    private boolean enablePunctuation;
    private boolean enableWordTimeOffset;

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void setEnablePunctuation(boolean enablePunctuation) {
        this.enablePunctuation = enablePunctuation;
    }

    public void setEnableWordTimeOffset(boolean enableWordTimeOffset) {
        this.enableWordTimeOffset = enableWordTimeOffset;
    }
}
