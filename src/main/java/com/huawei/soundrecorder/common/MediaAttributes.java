/*
 * Holds five integer recording settings: output format, audio encoder, channel count, sampling
 * rate and bit rate. An instance exposes only getters; its values come from the nested Builder.
 * The builder's chained setters each return the same builder, and build copies the current values
 * into a new instance, so any setting never set stays 0.
 */
package com.huawei.soundrecorder.common;

public class MediaAttributes {
    private int mOutputFormat;
    private int mAudioEncoder;
    private int mAudioChannels;
    private int mSamplingRate;
    private int mBitRate;

    public int getOutputFormat() {
        return mOutputFormat;
    }

    public int getAudioEncoder() {
        return mAudioEncoder;
    }

    public int getAudioChannels() {
        return mAudioChannels;
    }

    public int getSamplingRate() {
        return mSamplingRate;
    }

    public int getBitRate() {
        return mBitRate;
    }

    /**
     * Builder for MediaAttributes
     */
    public static class Builder {
        private int mOutputFormat;
        private int mAudioEncoder;
        private int mAudioChannels;
        private int mSamplingRate;
        private int mBitRate;

        public Builder setOutputFormat(int outputFormat) {
            this.mOutputFormat = outputFormat;
            return this;
        }

        public Builder setAudioEncoder(int audioEncoder) {
            this.mAudioEncoder = audioEncoder;
            return this;
        }

        public Builder setAudioChannels(int audioChannels) {
            this.mAudioChannels = audioChannels;
            return this;
        }

        public Builder setSamplingRate(int samplingRate) {
            this.mSamplingRate = samplingRate;
            return this;
        }

        public Builder setBitRate(int bitRate) {
            this.mBitRate = bitRate;
            return this;
        }

        /**
         * Each call makes a fresh instance, so setter calls made on the builder afterwards leave
         * instances already built unchanged, and one builder can produce several objects.
         */
        public MediaAttributes build() {
            MediaAttributes mediaAttributes = new MediaAttributes();
            mediaAttributes.mOutputFormat = this.mOutputFormat;
            mediaAttributes.mAudioEncoder = this.mAudioEncoder;
            mediaAttributes.mAudioChannels = this.mAudioChannels;
            mediaAttributes.mSamplingRate = this.mSamplingRate;
            mediaAttributes.mBitRate = this.mBitRate;
            return mediaAttributes;
        }
    }
}
