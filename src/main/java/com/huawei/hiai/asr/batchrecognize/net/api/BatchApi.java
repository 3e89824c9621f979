package com.huawei.hiai.asr.batchrecognize.net.api;

import com.huawei.hiai.asr.batchrecognize.net.apirequests.EndUploadBody;
import com.huawei.hiai.asr.batchrecognize.net.apirequests.GetResultBody;
import com.huawei.hiai.asr.batchrecognize.net.apirequests.TaskIdBody;
import com.huawei.hiai.asr.batchrecognize.net.apirequests.UploadUrlBody;
import com.huawei.hiai.asr.batchrecognize.net.apiresponses.BatchBaseResponse;
import com.huawei.hiai.asr.batchrecognize.net.apiresponses.BatchBaseResponseContext;
import com.huawei.hiai.asr.batchrecognize.net.apiresponses.EndUploadEnvelope;
import com.huawei.hiai.asr.batchrecognize.net.apiresponses.GetResultEnvelope;
import com.huawei.hiai.asr.batchrecognize.net.apiresponses.UploadUrlEnvelope;

import io.reactivex.Flowable;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

/**
 * this class is to access asr server through restful api
 */
public interface BatchApi {
    /**
     * getTaskId
     *
     * @param body request body
     * @param headers headers
     * @return response
     */
    @POST("/asr/api/offline/v1/task/start")
    Flowable<BatchBaseResponse<BatchBaseResponseContext>> getTaskId
        (@Body TaskIdBody body, @HeaderMap Map<String, String> headers);

    /**
     * getUploadUrl
     *
     * @param body request body
     * @param headers headers
     * @return response
     */
    @POST("/asr/api/offline/v1/content/upload")
    Flowable<BatchBaseResponse<UploadUrlEnvelope>> getUploadUrl
        (@Body UploadUrlBody body, @HeaderMap Map<String, String> headers);

    /**
     * upload
     *
     * @param url request url
     * @param headers headers
     * @param body request body
     * @return response
     */
    @PUT
    Flowable<ResponseBody> upload(@Url String url, @HeaderMap Map<String, String> headers, @Body RequestBody body);

    /**
     * endUpload
     *
     * @param body request body
     * @param headers headers
     * @return response
     */
    @POST("/asr/api/offline/v1/task/end")
    Flowable<BatchBaseResponse<EndUploadEnvelope>> endUpload
        (@Body EndUploadBody body, @HeaderMap Map<String, String> headers);

    /**
     * getResult
     *
     * @param body request body
     * @param headers headers
     * @return response
     */
    @POST("/asr/api/offline/v1/result/get")
    Flowable<BatchBaseResponse<GetResultEnvelope>> getResult
        (@Body GetResultBody body, @HeaderMap Map<String, String> headers);
}
