/*
 * Builds and runs Volley string requests with an optional URL query, body, content type, headers
 * and retry settings. A Builder collects these settings; on send it encodes the query into the
 * URL, adds an app version header, copies everything onto a new NetStringRequest and queues it.
 * The request then uses its stored body, headers and content type in place of Volley's defaults,
 * encoding the body and decoding the reply as UTF-8. Public sends go through NetHelper, which
 * attaches the listeners before queueing.
 */
package com.huawei.soundrecorder.model.remote.connect;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.huawei.soundrecorder.model.CallbackCode;
import com.huawei.soundrecorder.model.CallbackResult;
import com.huawei.soundrecorder.model.remote.connect.bean.CodeResponseBean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class NetStringRequest extends StringRequest {
    private static final String TAG = "NetStringRequest";
    private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";
    private static final String DEFAULT_PACKAGE_VERSION = "packageVersion";

    private String mBody;
    private String mContentType;
    private Map<String, String> mHeaders;

    private NetStringRequest(int method, String url,
                             Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    public String getBodyContentType() {
        // Falls back to Volley's default form content type, using the UTF-8 params encoding below,
        // only when postJson set none.
        return mContentType != null ? mContentType : super.getBodyContentType();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Requests made by buildRequest always have a headers map, so the superclass value is used
        // only for an instance given none.
        return mHeaders != null ? mHeaders : super.getHeaders();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            // A null body means no body is written; otherwise the text is encoded as UTF-8.
            return mBody == null ? null : mBody.getBytes(DEFAULT_PARAMS_ENCODING);
        } catch (UnsupportedEncodingException uee) {
            HwLog.error(TAG, String.format(Locale.ENGLISH,
                    "Unsupported Encoding while trying to get the bytes of %s using %s",
                    mBody, DEFAULT_PARAMS_ENCODING));
            return super.getBody();
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // The reply is decoded as UTF-8 whatever charset the response headers name. An
            // encoding failure yields an empty string, which is still delivered as a success.
            parsed = new String(response.data, DEFAULT_PARAMS_ENCODING);
        } catch (UnsupportedEncodingException e) {
            HwLog.error(TAG, "Unsupported Encoding while trying to parseNetworkResponse");
            parsed = "";
        }
        // Cache headers from the response still decide how Volley caches the entry.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected String getParamsEncoding() {
        return DEFAULT_PARAMS_ENCODING;
    }

    public static class Builder {
        private final String baseUrl;
        /**
         * Defaults give a GET with Volley's standard timeout, retry count and backoff multiplier.
         * No builder method changes the retry values, so every request uses them.
         */
        private int method = Method.GET;

        private int timeoutMs = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
        private int maxRetries = DefaultRetryPolicy.DEFAULT_MAX_RETRIES;
        private float backoffMult = DefaultRetryPolicy.DEFAULT_BACKOFF_MULT;
        private String contentType;

        private Map<String, String> urlParams;
        private String body;

        private Map<String, String> headers;

        private Object tag;

        private Response.Listener<String> successListener;
        private Response.ErrorListener errorListener;


        public Builder(String url) {
            baseUrl = url;
        }

        /**
         * Sets POST and encodes the map as a form body. An empty or null map leaves any earlier
         * body in place.
         */
        public Builder post(Map<String, String> params) {
            this.method = Method.POST;
            params(params);
            return this;
        }

        /**
         * Sets POST, a JSON content type with UTF-8 charset, and the given text as body. A later
         * params call replaces the body but keeps the JSON content type, since the last
         * body-setting call wins.
         */
        public Builder postJson(String jsonParams) {
            this.method = Method.POST;
            contentType = String.format(Locale.ENGLISH, "application/json; charset=%s", DEFAULT_PARAMS_ENCODING);
            body = jsonParams;
            return this;
        }

        /**
         * Merges into the existing headers, so a key given again overwrites its earlier value;
         * null or empty maps are ignored.
         */
        public Builder headers(Map<String, String> headerMap) {
            if (headerMap != null && !headerMap.isEmpty()) {
                if (headers == null) {
                    headers = new HashMap<>(headerMap);
                } else {
                    headers.putAll(headerMap);
                }
            }
            return this;
        }

        /**
         * Adds an Authorization header of the form Bearer followed by the token; a null token
         * leaves the headers unchanged. A later headers call that includes the same key overwrites
         * it.
         */
        public Builder authorization(String accessToken) {
            if (accessToken == null) {
                return this;
            }
            if (headers == null) {
                headers = new HashMap<>();
            }
            headers.put("Authorization", "Bearer " + accessToken);
            return this;
        }

        /**
         * Merges query parameters the same way headers merge; they are encoded only when the
         * request is built.
         */
        public Builder urlParams(Map<String, String> urlParams) {
            if (urlParams != null && !urlParams.isEmpty()) {
                if (this.urlParams == null) {
                    this.urlParams = new HashMap<>(urlParams);
                } else {
                    this.urlParams.putAll(urlParams);
                }
            }
            return this;
        }

        public Builder params(Map<String, String> bodyParams) {
            if (bodyParams != null && !bodyParams.isEmpty()) {
                body = encodeParameters(bodyParams).toString();
            }
            return this;
        }

        /**
         * Replaces the body unconditionally, so passing null clears it.
         */
        public Builder params(String bodyData) {
            body = bodyData;
            return this;
        }

        public Builder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Builder success(Response.Listener<String> listener) {
            successListener = listener;
            return this;
        }

        public Builder error(Response.ErrorListener listener) {
            errorListener = listener;
            return this;
        }

        /**
         * Package-private entry that NetHelper calls after attaching the listeners; the request is
         * built at this moment from the builder's current state.
         */
        void send(RequestQueue requestQueue) {
            requestQueue.add(buildRequest());
        }

        /**
         * Goes through the shared NetHelper, which replaces any success and error listeners
         * already set on this builder.
         */
        public <R> void send(ResultParser<R> parser, CallbackResult<R> callback) {
            NetHelper.getInstance().sendRequest(this, parser, callback);
        }

        public void send(CodeResponseBean responseBean, CallbackCode callback) {
            NetHelper.getInstance().sendRequest(this, responseBean, callback);
        }

        /**
         * Example: a query map {q=a b} turns the base URL into base?q=a+b&, because
         * encodeParameters leaves a trailing ampersand; the order of several pairs follows the
         * HashMap. The packageVersion header is written into the builder's own map, which the
         * request then shares.
         */
        private NetStringRequest buildRequest() {
            StringBuilder url = new StringBuilder(baseUrl);
            if (urlParams != null && !urlParams.isEmpty()) {
                url.append("?").append(encodeParameters(urlParams));
            }

            NetStringRequest request = new NetStringRequest(method, url.toString(), successListener, errorListener);
            if (headers == null) {
                headers = new HashMap<>();
            }
            headers.put(DEFAULT_PACKAGE_VERSION, AppUtils.getVersionName());
            request.mHeaders = headers;
            request.mContentType = contentType;
            request.mBody = body;
            // Without an explicit tag, the base URL without its query becomes the tag, which
            // NetHelper.stopRequest can cancel by.
            request.setTag(tag != null ? tag : baseUrl);

            request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, maxRetries, backoffMult));
            return request;
        }

        /**
         * Skips pairs with a null key or value, URL-encodes each kept pair and follows it with an
         * ampersand. If UTF-8 were unsupported, the pairs encoded so far are returned.
         */
        private StringBuilder encodeParameters(Map<String, String> params) {
            StringBuilder encodedParams = new StringBuilder();
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getKey() == null || entry.getValue() == null) {
                        continue;
                    }

                    encodedParams.append(URLEncoder.encode(entry.getKey(), DEFAULT_PARAMS_ENCODING));
                    encodedParams.append('=');
                    encodedParams.append(URLEncoder.encode(entry.getValue(), DEFAULT_PARAMS_ENCODING));
                    encodedParams.append('&');
                }

                return encodedParams;
            } catch (UnsupportedEncodingException uee) {
                HwLog.error(TAG, "Encoding not supported: " + DEFAULT_PARAMS_ENCODING);
            }

            return encodedParams;
        }
    }
}
