/*
 * Stand-in for the analytics SDK class com.huawei.hianalytics.process.HiAnalyticsConfig: holds the
 * settings of one event stream. The stand-in instance sends nothing, so they are only kept.
 */
package com.huawei.hianalytics.process;

public class HiAnalyticsConfig {
    final String mCollectUrl;
    final String mUdid;
    final boolean mEnableUuid;
    final boolean mEnableUdid;

    private HiAnalyticsConfig(Builder builder) {
        mCollectUrl = builder.mCollectUrl;
        mUdid = builder.mUdid;
        mEnableUuid = builder.mEnableUuid;
        mEnableUdid = builder.mEnableUdid;
    }

    public static class Builder {
        private String mCollectUrl;
        private String mUdid;
        private boolean mEnableUuid;
        private boolean mEnableUdid;

        public Builder setCollectURL(String url) {
            mCollectUrl = url;
            return this;
        }

        public Builder setEnableUUID(boolean enable) {
            mEnableUuid = enable;
            return this;
        }

        public Builder setEnableUDID(boolean enable) {
            mEnableUdid = enable;
            return this;
        }

        public Builder setUdid(String udid) {
            mUdid = udid;
            return this;
        }

        public HiAnalyticsConfig build() {
            return new HiAnalyticsConfig(this);
        }
    }
}
