/*
 * Base of the request beans: each instance gets a random UUID requestId when constructed. Subclass
 * fields join uid in the JSON and in the string map built from that JSON.
 */
package com.huawei.soundrecorder.model.remote.connect.bean;

import com.huawei.soundrecorder.util.GsonUtil;

import java.util.Map;
import java.util.UUID;

/**
 * 请求参数基类：每个请求带一个新的requestId和用户uid，可转成JSON或URL参数
 */
public class BaseRequestBean {
    private final String requestId;
    private String uid;

    /**
     * A new id per object, so reusing one bean for two requests sends the same requestId.
     */
    public BaseRequestBean() {
        requestId = UUID.randomUUID().toString();
    }

    public String getRequestId() {
        return requestId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String toJsonString() {
        return GsonUtil.gsonString(this);
    }

    /**
     * The same fields as the JSON, as strings; null fields are left out.
     */
    public Map<String, String> toMapParams() {
        return GsonUtil.gsonToMaps(toJsonString());
    }
}
