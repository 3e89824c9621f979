/*
 * Sends the app's Volley string requests over one shared request queue and turns each outcome into
 * a numeric code for a callback. A single instance, created through the holder class on the first
 * getInstance call, builds the queue at construction, using an SSL socket factory when one is
 * available. Callers configure a NetStringRequest.Builder, and either sendRequest overload
 * installs the success and error listeners on it and hands it the queue. The same queue serves
 * stopRequest cancellations and loadImage.
 */
package com.huawei.soundrecorder.model.remote.connect;

import android.content.Context;
import android.widget.ImageView;

import com.android.soundrecorder.SoundRecordApplication;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.huawei.secure.android.common.ssl.SecureSSLSocketFactory;
import com.huawei.soundrecorder.model.CallbackCode;
import com.huawei.soundrecorder.model.CallbackResult;
import com.huawei.soundrecorder.model.remote.connect.bean.CodeResponseBean;
import com.huawei.soundrecorder.util.BaseBitmapCache;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import org.json.JSONException;

public class NetHelper {
    private static final String TAG = "NetHelper";
    private RequestQueue mRequestQueue;
    private BaseBitmapCache mBaseBitmapCache;

    private NetHelper() {
        enableSsl();
    }

    /**
     * Every path leaves mRequestQueue non-null. The secure factory is wrapped in a HurlStack when
     * getInstance returns one. A null factory, or any of the listed setup exceptions, falls back
     * to Volley's default queue after logging the reason.
     */
    private void enableSsl() {
        try {
            SoundRecordApplication context = AppUtils.getApp();
            SecureSSLSocketFactory socketFactory = SecureSSLSocketFactory.getInstance(context);
            if (socketFactory != null) {
                mRequestQueue = Volley.newRequestQueue(context, new HurlStack(null, socketFactory));
                HwLog.info(TAG, "SSL enabled !");
            } else {
                mRequestQueue = Volley.newRequestQueue(context);
                HwLog.error(TAG, "socketFactory is null");
            }
        } catch (IOException | NoSuchAlgorithmException | CertificateException
                | KeyStoreException | IllegalAccessException | KeyManagementException e) {
            HwLog.error(TAG, "SSL error !");
            mRequestQueue = Volley.newRequestQueue(AppUtils.getApp());
        }
    }

    public static NetHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final NetHelper INSTANCE = new NetHelper();
    }

    /**
     * The callback receives one of these codes: 0 with the parsed result; -1 when the parser
     * returns null; 5001 on JSONException; the NetError's own code; the HTTP status of a failed
     * response; or -1 when a failure carries no network response. Any success or error listener
     * already set on the builder is replaced.
     */
    public <R> void sendRequest(NetStringRequest.Builder builder, ResultParser<R> parser, CallbackResult<R> callbackResult) {
        builder.success(response -> {
            // With no callback or no response, the outcome is only logged and the callback is
            // never called.
            if (callbackResult == null || response == null) {
                HwLog.error(TAG, "sendRequest: response is null");
                return;
            }

            try {
                R result = parser.getResult(response);
                if (result == null) {
                    callbackResult.onResult(-1, null);
                } else {
                    callbackResult.onResult(0, result);
                }
            } catch (JSONException e) {
                callbackResult.onResult(5001, null);
            } catch (NetError e) {
                callbackResult.onResult(e.getCode(), null);
            }
        }).error(error -> {
            if (callbackResult == null || error == null) {
                HwLog.error(TAG, "sendRequest: error is null");
                return;
            }

            HwLog.error(TAG, "sendRequest: error = " + error.getCause());
            // A failure with no HTTP response attached is reported as -1, the same code a null
            // parse result gives.
            if (error.networkResponse != null) {
                HwLog.error(TAG, "sendRequest: error code  = " + error.networkResponse.statusCode);
                callbackResult.onResult(error.networkResponse.statusCode, null);
            } else {
                callbackResult.onResult(-1, null);
            }
        }).send(mRequestQueue);
    }

    /**
     * Variant for calls that return no payload: the callback receives 0 as long as the bean's
     * getResult does not throw NetError. A NetError yields its own code, and failures map to the
     * HTTP status or -1 as in the other overload.
     */
    public void sendRequest(NetStringRequest.Builder builder, CodeResponseBean responseBean, CallbackCode callbackCode) {
        builder.success(response -> {
            if (callbackCode == null || response == null) {
                HwLog.error(TAG, "sendRequest: response is null");
                return;
            }

            try {
                responseBean.getResult(response);
                callbackCode.onResult(0);
            } catch (NetError e) {
                callbackCode.onResult(e.getCode());
            }
        }).error(error -> {
            if (callbackCode == null || error == null) {
                HwLog.error(TAG, "sendRequest: error is null");
                return;
            }

            HwLog.error(TAG, "sendRequest: error = " + error.getCause());
            if (error.networkResponse != null) {
                HwLog.error(TAG, "sendRequest: error code  = " + error.networkResponse.statusCode);
                callbackCode.onResult(error.networkResponse.statusCode);
            } else {
                callbackCode.onResult(-1);
            }
        }).send(mRequestQueue);
    }

    /**
     * Requests built without an explicit tag are tagged with their base URL, so passing that URL
     * here cancels them too.
     */
    public void stopRequest(Object tag) {
        if (mRequestQueue != null && tag != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    /**
     * Creates the queue from the given context only if none exists, and reuses one bitmap cache
     * across calls, while each call makes a new ImageLoader. The listener shows defImageId while
     * loading and errorImageId on failure.
     */
    public void loadImage(Context context, String url, ImageView imageView, int defImageId, int errorImageId) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context);
        }
        if (mBaseBitmapCache == null) {
            mBaseBitmapCache = new BaseBitmapCache();
        }
        ImageLoader imageLoader = new ImageLoader(mRequestQueue, mBaseBitmapCache);
        imageLoader.get(url, ImageLoader.getImageListener(imageView, defImageId, errorImageId));
    }
}
