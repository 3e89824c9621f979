/*
 * Fetches the recognition result of a finished job and hands it to the listener. getResult rejects
 * a uri that is already in flight, one without a stored spec and one whose state is not
 * ENDUPLOADWORK. It then starts an asynchronous request, and onNext or onError later removes the
 * uri from the in-flight set. A successful result deletes the job's database record and is sent as
 * event 7 with state COMPLETED. setListener must be called first, because every path uses the
 * listener without a null check.
 */
package com.huawei.hiai.asr.batchrecognize.works;

import com.huawei.hiai.asr.batchrecognize.batch.IBatchRecognizeListenerLocal;
import com.huawei.hiai.asr.batchrecognize.db.BatchRecSpec;
import com.huawei.hiai.asr.batchrecognize.db.BatchRecSpecDao;
import com.huawei.hiai.asr.batchrecognize.db.State;
import com.huawei.hiai.asr.batchrecognize.env.Environment;
import com.huawei.hiai.asr.batchrecognize.error.BatchErrorEngine;
import com.huawei.hiai.asr.batchrecognize.error.BatchRecognizeException;
import com.huawei.hiai.asr.batchrecognize.event.BatchResultEvent;
import com.huawei.hiai.asr.batchrecognize.log.Log;
import com.huawei.hiai.asr.batchrecognize.net.ApiClient;
import com.huawei.hiai.asr.batchrecognize.net.apiresponses.GetResultEnvelope;
import com.huawei.hiai.asr.batchrecognize.util.AuthManager;
import com.huawei.hiai.asr.batchrecognize.util.ProductUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class ResultManager {
    private static final String TAG = "ResultManager";

    /**
     * Uris with a request in flight; synchronized because the callbacks may run on threads other
     * than the one that called getResult.
     */
    private Set<String> uriSet = Collections.synchronizedSet(new HashSet<>());

    private IBatchRecognizeListenerLocal listener;

    /**
     * request the recognize result of an uploaded uri
     *
     * @param url uri of the recognize task
     * @param language language
     * @param asAuthInfo auth info
     * @param deviceInfo device info
     * @param enableAudioEffect audio effect flag
     */
    public void getResult(String url, String language, TaskData.AsAuthInfo asAuthInfo,
            TaskData.DeviceInfo deviceInfo, boolean enableAudioEffect) {
        // Only the uri's hash is logged.
        Log.d(TAG, "uri = " + Objects.hashCode(url));
        if (!isContinue(url)) {
            Log.i(TAG, "getResult has not prepared!");
            return;
        }

        BatchRecSpec batchRecSpec = BatchRecSpecDao.getBatchRecSpec(url);
        if (batchRecSpec == null) {
            Log.e(TAG, "uri has not existed in database. ");
            listener.onError(12, url);
            return;
        }

        // Error 9 covers any state other than ENDUPLOADWORK, e.g. a job still at UPLOADWORK.
        if (batchRecSpec.getState() != State.ENDUPLOADWORK) {
            Log.e(TAG, "uri has not working finished. ");
            listener.onError(9, url);
            return;
        }

        ApiClient apiClient = Environment.getInstance().getApiClient();
        if (apiClient == null) {
            Log.e(TAG, "apiClient is null!");
            // Returns without a listener callback, and the uri is not added to the set.
            return;
        }

        uriSet.add(url);
        // subscribe does not block; the callbacks run when the request finishes, possibly on
        // another thread.
        apiClient.getResult(batchRecSpec, language, asAuthInfo, deviceInfo)
                .subscribe(result -> onNext(url, result),
                        throwable -> onError(throwable, url));
    }

    private void onNext(String url, String result) {
        Log.i(TAG, "get result successful & uri = " + Objects.hashCode(url));
        // The record is deleted before parsing, so a later getResult for this uri gets error 12.
        uriSet.remove(url);
        BatchRecSpecDao.delete(url);

        GetResultEnvelope resultEnvelope = Environment.getInstance().getGson()
                .fromJson(result, GetResultEnvelope.class);
        BatchResultEvent batchResultEvent = new BatchResultEvent(7,
                State.COMPLETED, url,
                resultEnvelope.getResult());
        listener.onEvent(7, Environment.getInstance().getGson().toJson(batchResultEvent));
    }

    private void onError(Throwable throwable, String url) {
        Log.e(TAG, "get result exception & uri = " + Objects.hashCode(url));
        // 40002: auth token expired, refresh the token
        if (ProductUtil.isOemProduct() && throwable instanceof BatchRecognizeException
                && ((BatchRecognizeException) throwable).getCode() == 40002) {
            Log.e(TAG, "token expiration retry.");
            AuthManager.getInstance().requestAuthToken(Environment.getInstance().getContext());
        }
        // Removing the uri lets the caller request it again.
        uriSet.remove(url);
        BatchErrorEngine.errorHandle(url, throwable, listener);
    }

    private boolean isContinue(String url) {
        // A second call for the same uri while one is still pending gets error 5.
        if (uriSet.contains(url)) {
            Log.e(TAG, "uri is repeated. ");
            listener.onError(5, url);
            return false;
        }
        return true;
    }

    public void setListener(IBatchRecognizeListenerLocal listener) {
        this.listener = listener;
    }
}
