/*
 * Parses a server reply and hands back its payload through getResult. parseResponseJsonString
 * reads retCode and retMsg and sets isSuccess. Subclasses override it, call super first, then fill
 * result when isSuccess holds. Parse exceptions are logged and swallowed, so the outcome rests on
 * isSuccess alone.
 */
package com.huawei.soundrecorder.model.remote.connect.bean;

import com.android.soundrecorder.util.HwLog;
import com.google.gson.JsonObject;
import com.huawei.soundrecorder.model.remote.connect.NetError;
import com.huawei.soundrecorder.model.remote.connect.ResultParser;
import com.huawei.soundrecorder.util.GsonUtil;

public class BaseResponseBean<R> implements ResultParser<R> {
    protected static final String TAG = BaseResponseBean.class.getSimpleName();
    /**
     * Starts at -1, so a reply that has no retCode, or cannot be parsed, fails with code -1.
     */
    protected int responseCode = -1;
    protected String responseMsg = "";
    protected boolean isSuccess = false;
    protected R result;

    protected void parseResponseJsonString(String json) {
        JsonObject jsonObject = GsonUtil.gsonToObject(json);
        if (jsonObject != null) {
            if (jsonObject.has("retCode")) {
                responseCode = jsonObject.get("retCode").getAsInt();
            }
            if (jsonObject.has("retMsg")) {
                responseMsg = jsonObject.get("retMsg").getAsString();
            }
            // Only retCode 0 counts as success.
            isSuccess = (responseCode == 0);
            HwLog.info(TAG, "response code: " + responseCode);
        }
    }

    @Override
    public R getResult(String json) throws NetError {
        try {
            parseResponseJsonString(json);
        } catch (RuntimeException runtimeException) {
            HwLog.error(TAG, "parse json error, json structure is illegal");
        } catch (Exception e) {
            HwLog.error(TAG, "parse json error");
        }
        // A failure throws NetError carrying the code and message; for example, retCode 5 gives
        // NetError(5, retMsg). A success may still return a null result.
        if (!isSuccess) {
            throw new NetError(responseCode, responseMsg);
        }
        return result;
    }
}
