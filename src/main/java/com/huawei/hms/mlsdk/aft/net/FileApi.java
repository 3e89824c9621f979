/*
 * Retrofit interface that sends a raw request body to a URL given per call, with caller-supplied
 * headers, by PUT or POST.
 */
package com.huawei.hms.mlsdk.aft.net;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

public interface FileApi {

    @PUT
    Call<String> putFile(@Url String url, @HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST
    Call<String> postFile(@Url String url, @HeaderMap Map<String, String> headers, @Body RequestBody body);
}
