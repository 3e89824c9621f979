/*
 * Holds the answer to BatchApi.getUploadUrl: a url, a method and a set of named header values.
 * getHeaders turns the nested Headers object into a plain map keyed by the exact header names from
 * the response, which matches the url and header-map parameters that BatchApi.upload takes.
 */
package com.huawei.hiai.asr.batchrecognize.net.apiresponses;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiai.asr.batchrecognize.log.Log;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * this class is response of getUploadUrl
 */
public class UploadUrlEnvelope {
    private Headers headers;
    private String method;
    private String url;

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers.getHeaders();
    }

    static class Headers {
        @SerializedName("user-agent")
        private String agent;

        @SerializedName("x-amz-date")
        private String data;

        @SerializedName("Host")
        private String host;

        @SerializedName("Content-MD5")
        private String md5;

        @SerializedName("x-amz-content-sha256")
        private String sha256;

        @SerializedName("Authorization")
        private String token;

        @SerializedName("Content-Type")
        private String type;

        /**
         * Walks the declared fields by reflection and keys each value by its SerializedName value.
         * Every field added to this class therefore needs that annotation, because sName is used
         * without a null check. Null and empty values are left out: a response with only Host and
         * Authorization yields a two-entry map.
         */
        public Map<String, String> getHeaders() {
            Map<String, String> map = new HashMap<>();
            Class cls = Headers.class;
            Field[] fields = cls.getDeclaredFields();
            for (Field field : fields) {
                SerializedName sName = field.getAnnotation(SerializedName.class);
                String name = sName.value();
                try {
                    if (field.get(this) instanceof String) {
                        String value = (String) field.get(this);
                        if (!TextUtils.isEmpty(value)) {
                            map.put(name, value);
                        }
                    }
                } catch (IllegalAccessException e) {
                    // A field that cannot be read is logged and skipped, and the map built so far
                    // is still returned.
                    Log.e("UploadUrlEnvelope", "getHeaders IllegalAccessException");
                }
            }
            return map;
        }
    }
}
