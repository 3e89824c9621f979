/*
 * Describes an audio file when starting a long recognition task: its content length, audio length,
 * a content hash, an MD5 digest and the AudioConfig to use.
 */
package com.huawei.hms.mlsdk.aft.cloud.bo;

public class LongAftStartRequest {
    /**
     * Both lengths are boxed Long values, so they stay null until set rather than defaulting to 0.
     */
    private Long contentLength;
    private Long audioLength;
    private String contentHash;
    private String contentMD5;
    private AudioConfig config;

    public Long getContentLength() {
        return contentLength;
    }

    public void setContentLength(Long contentLength) {
        this.contentLength = contentLength;
    }

    public Long getAudioLength() {
        return audioLength;
    }

    public void setAudioLength(Long audioLength) {
        this.audioLength = audioLength;
    }

    public String getContentHash() {
        return contentHash;
    }

    public void setContentHash(String contentHash) {
        this.contentHash = contentHash;
    }

    public String getContentMD5() {
        return contentMD5;
    }

    public void setContentMD5(String contentMD5) {
        this.contentMD5 = contentMD5;
    }


    public AudioConfig getConfig() {
        return config;
    }

    public void setConfig(AudioConfig config) {
        this.config = config;
    }
}
