/*
 * Holds the immutable options for one recognition request: a language code and flags for time
 * offsets and punctuation. The private constructor leaves the nested Factory as the only builder,
 * and MLRemoteAftEngine rejects a null setting before using one.
 */
package com.huawei.hms.mlsdk.aft.cloud;

/**
 * ASR parameter configuration.
 */
public class MLRemoteAftSetting {

    private final boolean timeOffsetEnabled;

    private final boolean punctuationEnabled;

    private final String languageCode;

    /**
     * Fields are final, so a setting never changes after create(); later Factory calls only affect
     * settings created afterwards.
     */
    private MLRemoteAftSetting(String languageCode, boolean timeOffsetEnabled, boolean punctuationEnabled) {
        this.languageCode = languageCode;
        this.timeOffsetEnabled = timeOffsetEnabled;
        this.punctuationEnabled = punctuationEnabled;
    }

    public boolean isTimeOffsetEnabled() {
        return timeOffsetEnabled;
    }

    public boolean isPunctuationEnabled() {
        return punctuationEnabled;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    /**
     * Set ASR parameters.
     */
    public static class Factory {

        /**
         * Defaults to "zh" when setLanguageCode is never called; both flags below default to
         * false.
         */
        private String languageCode = "zh";

        private boolean timeOffset;

        private boolean punctuation;

        public Factory() {
        }

        public Factory setLanguageCode(String languageCode) {
            this.languageCode = languageCode;
            return this;
        }

        public Factory enableTimeOffset(boolean enable) {
            this.timeOffset = enable;
            return this;
        }

        public Factory enablePunctuation(boolean enable) {
            this.punctuation = enable;
            return this;
        }

        public MLRemoteAftSetting create() {
            return new MLRemoteAftSetting(languageCode, timeOffset, punctuation);
        }

    }
}
