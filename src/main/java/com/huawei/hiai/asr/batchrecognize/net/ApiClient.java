/*
 * Wraps the BatchApi service calls for a long-audio transcription task, in the order the method
 * comments describe. taskId obtains a task ID, getUploadUrl and upload send each encrypted chunk,
 * endUpload reports the chunk count, and getResult polls for the transcript. Every request is
 * subscribed on the shared IO scheduler from Environment, so Environment.initialize must run
 * first. Headers carry the access token and device fields from TaskData, while upload reuses the
 * headers that came back with its upload URL. Invalid arguments return an empty Flowable, which
 * completes without emitting an item instead of signalling an error.
 */
package com.huawei.hiai.asr.batchrecognize.net;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.hiai.asr.batchrecognize.db.BatchRecSpec;
import com.huawei.hiai.asr.batchrecognize.db.SplitFile;
import com.huawei.hiai.asr.batchrecognize.env.Environment;
import com.huawei.hiai.asr.batchrecognize.log.Log;
import com.huawei.hiai.asr.batchrecognize.net.api.BatchApi;
import com.huawei.hiai.asr.batchrecognize.net.apirequests.EndUploadBody;
import com.huawei.hiai.asr.batchrecognize.net.apirequests.GetResultBody;
import com.huawei.hiai.asr.batchrecognize.net.apirequests.TaskIdBody;
import com.huawei.hiai.asr.batchrecognize.net.apirequests.UploadUrlBody;
import com.huawei.hiai.asr.batchrecognize.net.apiresponses.BatchBaseResponse;
import com.huawei.hiai.asr.batchrecognize.net.apiresponses.BatchBaseResponseContext;
import com.huawei.hiai.asr.batchrecognize.net.apiresponses.EndUploadEnvelope;
import com.huawei.hiai.asr.batchrecognize.net.apiresponses.GetResultEnvelope;
import com.huawei.hiai.asr.batchrecognize.net.apiresponses.UploadUrlEnvelope;
import com.huawei.hiai.asr.batchrecognize.util.FileUtil;
import com.huawei.hiai.asr.batchrecognize.util.transformers.BatchResponseTransformer;
import com.huawei.hiai.asr.batchrecognize.works.TaskData;

import io.reactivex.Flowable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * 大文件转语音的客户端类
 *
 */
public class ApiClient {
    private static final String TAG = "ApiClient";

    /**
     * 初始化Map的默认长度
     */
    private static final int MAP_DEFAULT_LENGTH = 10;

    private BatchApi batchApi;

    /**
     * 大文件转语音的客户端类
     *
     * @param batchApi 大文件转语音服务类
     */
    public ApiClient(@NonNull BatchApi batchApi) {
        this.batchApi = batchApi;
    }

    /**
     * <p>通过请求该API，云侧将返回任务ID给终端，后续请求将通过此ID进行后续的长音频转写任务。</p>
     *
     * @param batchRecSpec BatchRecSpec
     * @param data         请求的上下文信息
     * @return taskId查询结果
     */
    public Flowable<Optional<List<BatchBaseResponseContext>>> taskId(@NonNull BatchRecSpec batchRecSpec,
        @NonNull TaskData data) {
        // The arguments are checked despite the NonNull annotations; a null returns a Flowable
        // that completes with no item.
        if (batchRecSpec == null) {
            Log.e(TAG, "taskId batchRecSpec is empty.");
            return Flowable.empty();
        }
        if (data == null) {
            Log.e(TAG, "taskId data is empty.");
            return Flowable.empty();
        }

        // The body combines the whole file's length from the spec with the cipher, digest, order
        // ID, format and domain from the task data.
        TaskIdBody taskIdBody = new TaskIdBody.Builder()
            .fileLength(batchRecSpec.getFileLength())
            .cipher(data.getCipher())
            .digest(data.getDigest())
            .orderId(data.getOrderId())
            .type(data.getFormat())
            .domain(data.getDomain())
            .build();
        Map<String, String> header = getHeader(data);
        // BatchResponseTransformer maps each response to an Optional, and its value is then
        // wrapped in a one-element list.
        return batchApi.getTaskId(taskIdBody, header)
            .subscribeOn(Environment.getInstance().getIoScheduler())
            .map(new BatchResponseTransformer<BatchBaseResponseContext>())
            .map(optional -> {
                List<BatchBaseResponseContext> list = new ArrayList<>();
                list.add(optional.get());
                return Optional.of(list);
            });
    }

    /**
     * 获取请求Header
     *
     * @param data 上下文信息
     * @return 请求头的Map
     */
    private Map<String, String> getHeader(TaskData data) {
        // Holds Authorization plus six device keys, seven entries in all, which fit within the
        // initial capacity of 10.
        Map<String, String> map = new HashMap<>(MAP_DEFAULT_LENGTH);
        TaskData.DeviceInfo deviceInfo = null;
        if (data != null) {
            deviceInfo = data.getDeviceInfo();
            map.put("Authorization", data.getAccessToken());
            addDeviceInfoToHeader(map, deviceInfo);
        } else {
            Log.e(TAG, "getHeader data is empty.");
        }
        return map;
    }

    /**
     * 将设备信息填充到请求的请求头中
     *
     * @param header 请求头
     * @param deviceInfo 设备信息
     */
    private void addDeviceInfoToHeader(@NonNull Map<String, String> header, @NonNull TaskData.DeviceInfo deviceInfo) {
        // A null device info only logs an error, and the request is still sent without device
        // fields.
        if (deviceInfo == null || header == null) {
            Log.e(TAG, "addDeviceInfoToHeader illegal argument.");
        } else {
            header.put("dev-id", deviceInfo.getDevId());
            header.put("dev-type", deviceInfo.getDevType());
            header.put("dev-model", deviceInfo.getDevModel());
            header.put("rom-ver", deviceInfo.getRomVer());
            header.put("pkg-name", deviceInfo.getPkgName());
            header.put("pkg-ver", deviceInfo.getPkgVer());
        }
    }

    /**
     * <p>
     * 终端上传的每个文件块需要申请一个上传的URL。申请该URL需要使用到文件块的长度{@code contentLength}，以及文件块的签名{@code contentSha256}
     * 和MD5{@code contentMd5}。{@code TaskID}表示该文件块所属的语音任务，{@code Order}表示该文件块在整个文件中的位置。
     * </p>
     *
     * @param splitFile SplitFile
     * @param data TaskData
     * @param batchRecSpec 批量识别配置
     * @return 上传文件的Url
     */
    public Flowable<BatchBaseResponse<UploadUrlEnvelope>> getUploadUrl(SplitFile splitFile, TaskData data,
        BatchRecSpec batchRecSpec) {
        if (splitFile == null || data == null) {
            Log.e(TAG, "getUploadUrl file or data is null.");
            return Flowable.empty();
        }

        // Length, SHA-256 and MD5 are all computed from the encrypted chunk file, so they describe
        // the same bytes that upload later sends.
        File file = new File(splitFile.getEncryptPath());
        UploadUrlBody uploadUrlBody = new UploadUrlBody.Builder()
            .contentLength(file.length())
            .contentSha256(FileUtil.getFileSignature(file, FileUtil.TypeEnum.SHA256))
            .contentMd5(FileUtil.getFileSignature(file, FileUtil.TypeEnum.MD5))
            .taskId(splitFile.getTaskId())
            .order(splitFile.getChunkId())
            .decryptCode(splitFile.getKey())
            .build();

        Map<String, String> header = getHeader(data);
        return batchApi.getUploadUrl(uploadUrlBody, header)
            .subscribeOn(Environment.getInstance().getIoScheduler());
    }

    /**
     * 获取到文件的上传URL，接下来将调用本方法执行上传。上传时使用URL信息中附带的header，并补充设备信息。
     *
     * @param splitFile 文件块
     * @param data      上下文信息
     * @return 服务端响应
     */
    public Flowable<ResponseBody> upload(SplitFile splitFile, TaskData data) {
        // The chunk must already carry the envelope stored from getUploadUrl; otherwise an empty
        // Flowable is returned.
        if (splitFile != null && splitFile.getUrlEnvelope() != null && data != null) {
            UploadUrlEnvelope urlEnvelope = splitFile.getUrlEnvelope();
            File file = new File(splitFile.getEncryptPath());
            // Device fields are added into the header map taken from the envelope, alongside the
            // headers the server returned.
            Map<String, String> headers = urlEnvelope.getHeaders();
            addDeviceInfoToHeader(headers, data.getDeviceInfo());

            // The encrypted chunk file is sent as raw octet-stream bytes.
            RequestBody requestBody =
                RequestBody.create(MediaType.parse("application" + File.separator + "octet-stream"), file);

            // The request goes to the URL from the envelope rather than to a fixed endpoint.
            return batchApi
                .upload(urlEnvelope.getUrl(), headers, requestBody)
                .subscribeOn(Environment.getInstance().getIoScheduler());
        }

        return Flowable.empty();
    }

    /**
     * 文件块上传完成之后，终端将向服务端发起一个结束上传的请求，在该请求中提供文件块数量。
     *
     * @param recSpec 配置信息
     * @param data    上下文信息
     * @return 结束文件的请求信息
     */
    public Flowable<Optional<EndUploadEnvelope>> endUpload(@NonNull BatchRecSpec recSpec, @NonNull TaskData data) {
        // A non-empty task ID is required because the end request sends it together with the split
        // count.
        if (recSpec == null || TextUtils.isEmpty(recSpec.getTaskId()) || data == null) {
            Log.e(TAG, "endUpload illegal argument.");
            return Flowable.empty();
        } else {
            Map<String, String> header = getHeader(data);
            return batchApi
                .endUpload(new EndUploadBody(recSpec.getTaskId(), recSpec.getSplitCount()), header)
                .subscribeOn(Environment.getInstance().getIoScheduler())
                .map(new BatchResponseTransformer<EndUploadEnvelope>());
        }
    }

    /**
     * 查询任务状态，返回当前任务识别结果的JSON字符串。
     *
     * @param splitFile 配置信息
     * @param accessToken Token
     * @param authInfo 认证信息
     * @param deviceInfo 设备信息
     * @return 当前任务的识别情况
     */
    public Flowable<String> getResult(@NonNull BatchRecSpec splitFile, @NonNull String accessToken,
        @NonNull TaskData.AsAuthInfo authInfo, @NonNull TaskData.DeviceInfo deviceInfo) {
        if (splitFile == null || TextUtils.isEmpty(splitFile.getTaskId()) || TextUtils.isEmpty(accessToken)
            || deviceInfo == null) {
            Log.e(TAG, "getResult taskId is null.");
            return Flowable.empty();
        } else {
            // Headers are built here from the token and device info passed in, because this method
            // receives no TaskData.
            Map<String, String> getHeader = new HashMap<>(MAP_DEFAULT_LENGTH);
            getHeader.put("Authorization", accessToken);
            addDeviceInfoToHeader(getHeader, deviceInfo);
            return batchApi
                .getResult(new GetResultBody(splitFile.getTaskId()), getHeader)
                .subscribeOn(Environment.getInstance().getIoScheduler())
                .map(new BatchResponseTransformer<GetResultEnvelope>())
                .map(optional -> {
                    // An empty Optional becomes an empty string; otherwise the envelope is
                    // serialized to JSON with the shared Gson.
                    if (optional.isPresent()) {
                        GetResultEnvelope getResultEnvelope = optional.get();
                        return Environment.getInstance().getGson().toJson(getResultEnvelope);
                    } else {
                        return "";
                    }
                });
        }
    }
}
