/*
 * Stand-in for the analytics SDK class com.huawei.hianalytics.process.HiAnalyticsInstance. It
 * accepts events and stream properties and sends nothing: no upload, no storage.
 */
package com.huawei.hianalytics.process;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class HiAnalyticsInstance {
    private final String mTag;

    private HiAnalyticsInstance(String tag) {
        mTag = tag;
    }

    /** Accepts one event of a stream (0 operational, 1 maintenance); it is dropped. */
    public void onStreamEvent(int type, String eventId, LinkedHashMap<String, String> values) {
    }

    /** Accepts the properties sent along with every event of a stream; they are dropped. */
    public void setCommonProp(int type, Map<String, String> props) {
    }

    /** Accepts the user id of a stream; it is dropped. */
    public void setUpid(int type, String upid) {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setOperConf(HiAnalyticsConfig config) {
            return this;
        }

        public Builder setMaintConf(HiAnalyticsConfig config) {
            return this;
        }

        public HiAnalyticsInstance create(String tag) {
            return new HiAnalyticsInstance(tag);
        }
    }
}
