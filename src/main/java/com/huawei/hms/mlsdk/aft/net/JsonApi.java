/*
 * Retrofit interface that POSTs a JSON string, with caller-supplied headers, to a per-call URL.
 */
package com.huawei.hms.mlsdk.aft.net;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface JsonApi {

    @POST
    Call<String> postJson(@Url String url, @HeaderMap Map<String, String> headers, @Body String json);
}
