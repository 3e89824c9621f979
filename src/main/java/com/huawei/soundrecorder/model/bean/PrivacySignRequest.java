/*
 * Request body for signing agreements; Gson writes the list under the key signInfo, and callers
 * add one SignatureInfo per agreement through the returned list.
 */
package com.huawei.soundrecorder.model.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 协议签署请求：每个协议一项SignatureInfo
 */
public class PrivacySignRequest {
    @SerializedName("signInfo")
    private List<SignatureInfo> signatureInfoList = new ArrayList<>(16);

    /**
     * Returns the list itself, not a copy, so adding to it fills the request.
     */
    public List<SignatureInfo> getSignatureInfoList() {
        return signatureInfoList;
    }
}
