/*
 * Sends requests to the cloud service's /v1/asr endpoints: one-shot recognition of a short audio
 * clip, and the separate steps of a long-audio task (start, block upload metadata, file upload,
 * block and file completion, result). A single lazily built instance holds the host list and
 * default headers, and both are read once at construction. Each JSON call checks those headers,
 * serializes its request with Gson, tries the hosts in order until one replies 200, then parses
 * the body. IOExceptions and non-200 replies come back as response objects carrying a string code
 * rather than as exceptions. File uploads skip the host list and go to a URL chosen by the caller.
 */
package com.huawei.hms.mlsdk.aft.net;

import android.util.Base64;

import com.google.gson.Gson;
import com.huawei.hms.mlsdk.aft.cloud.bo.AudioConfig;
import com.huawei.hms.mlsdk.aft.cloud.bo.LongAftBlockRequest;
import com.huawei.hms.mlsdk.aft.cloud.bo.LongAftBlockUploadMetaResponse;
import com.huawei.hms.mlsdk.aft.cloud.bo.LongAftBlockUploadRequest;
import com.huawei.hms.mlsdk.aft.cloud.bo.LongAftBlockUploadResponse;
import com.huawei.hms.mlsdk.aft.cloud.bo.LongAftRequest;
import com.huawei.hms.mlsdk.aft.cloud.bo.LongAftResponse;
import com.huawei.hms.mlsdk.aft.cloud.bo.LongAftStartRequest;
import com.huawei.hms.mlsdk.aft.cloud.bo.LongAftStartResponse;
import com.huawei.hms.mlsdk.aft.cloud.bo.LongAftUploadRequest;
import com.huawei.hms.mlsdk.aft.cloud.bo.LongAftUploadResponse;
import com.huawei.hms.mlsdk.aft.cloud.bo.ShortAftRequest;
import com.huawei.hms.mlsdk.aft.cloud.bo.ShortAftResponse;
import com.huawei.hms.mlsdk.aft.remote.http.base.RetrofitManager;
import com.huawei.hms.mlsdk.aft.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * for cloud interaction
 */
public class RemoteClient {

    /**
     * Lazily created shared instance, read and written only inside the lock in getInstance.
     */
    private static RemoteClient instance;

    /**
     * Hosts tried in list order by every JSON call; with valid headers, an empty list makes each
     * such call return "199" without sending a request.
     */
    List<String> hosts;

    /**
     * Default headers sent by every JSON call and checked by isHeaderInvalid first; uploadFile
     * ignores them and uses the caller's map.
     */
    Map<String, String> headers;

    {
        // Runs on each construction, which through getInstance happens once, so AftEnvironment's
        // config must be ready before the first getInstance call and later changes are not picked
        // up.
        hosts = AftEnvironment.getInstance().getConfig().getHostUrls();
        headers = new com.huawei.hms.mlsdk.aft.remote.http.base.header.HeaderBuilder().addDefaultHeaders().build();
    }

    /**
     * Locking on the class object makes concurrent first calls share one instance instead of each
     * building its own.
     */
    public static RemoteClient getInstance() {
        synchronized (RemoteClient.class) {
            if (instance == null) {
                instance = new RemoteClient();
            }
            return instance;
        }
    }

    /**
     * Returns true when appId, the key inside Authorization, or X-Package-Name is empty, so
     * callers can stop with "-1" before any network use.
     */
    private boolean isHeaderInvalid(Map<String, String> headers) {
        String appId = headers.get("appId");
        if (appId == null || appId.isEmpty()) {
            Logger.d("RemoteClient", "header app_id is empty");
            return true;
        }
        // Removing the "Bearer " prefix first means a header holding only "Bearer " leaves "" and
        // counts as invalid.
        String apiKey = headers.get("Authorization").replace("Bearer ", "");
        if (apiKey.isEmpty()) {
            Logger.d("RemoteClient", "header file api_key is empty");
            return true;
        }
        String pkgName = headers.get("X-Package-Name");
        if (pkgName == null || pkgName.isEmpty()) {
            Logger.d("RemoteClient", "header file package_name is empty");
            return true;
        }
        return false;
    }

    /**
     * do short aft recognize
     *
     * @param audio     audio data
     * @param configBO config bo
     * @return short aft call back
     */
    public ShortAftResponse shortRecognize(byte[] audio, AudioConfig configBO) {
        // Bad credentials stop here: no request is sent and the code is "-1".
        if (isHeaderInvalid(this.headers)) {
            return new ShortAftResponse("-1");
        }
        // Not reset between hosts, so when a later host throws, the last reply from an earlier
        // host stays here and is what gets reported.
        Response<String> response = null;
        boolean isSuccess = false;
        // to base64
        String audioB64 = Base64.encodeToString(audio, Base64.NO_WRAP);
        // create param
        ShortAftRequest bO = new ShortAftRequest(audioB64, configBO);
        // to json
        String body = new Gson().toJson(bO);
        // The audio is Base64-encoded with NO_WRAP, so the JSON string has no line breaks, and the
        // body is built once and reused for every host. The loop stops at the first 200; any other
        // code or an IOException moves on to the next host.
        for (String host : hosts) {
            try {
                JsonApi apiService = RetrofitManager.getInstance().forHost(host).createService(JsonApi.class);
                // execute() is synchronous, so hosts are waited on one after another and the whole
                // method blocks its caller until a 200 arrives or the list runs out.
                response = apiService.postJson("/v1/asr/short", headers, body).execute();
            } catch (IOException e) {
                Logger.d("RemoteClient",
                        "shortRecognize Error:" + e.getMessage());
            }
            if (response != null) {
                Logger.d("RemoteClient",
                        "shortRecognize response code: " + response.code());
                // Only exactly 200 ends the loop; another 2xx such as 204 counts as a failure and
                // the next host is tried.
                isSuccess = (response.code() == 200);
            }
            if (isSuccess) {
                break;
            }
        }
        // Outcomes: the parsed body on 200; "199" when no host gave any reply (every attempt
        // threw, or there are no hosts); otherwise the last reply's code as a string, so 503
        // becomes "503".
        return (isSuccess) ? parseShortResponse(response) :
                response == null ? new ShortAftResponse("199") :
                        new ShortAftResponse(String.valueOf(response.code()));
    }

    /**
     * A non-2xx reply gives "198"; Gson returns null for an empty or null body, giving "197";
     * malformed JSON throws JsonSyntaxException, which this method does not catch.
     */
    private ShortAftResponse parseShortResponse(Response<String> response) {
        if (!response.isSuccessful()) {
            return new ShortAftResponse("198");
        }
        String bodyString = response.body();
        ShortAftResponse auResponse = new Gson().fromJson(bodyString, ShortAftResponse.class);
        if (auResponse == null) {
            return new ShortAftResponse("197");
        }
        return auResponse;
    }

    /**
     * get task id
     *
     * @param request long aft start request
     * @return long aft start response
     */
    public LongAftStartResponse getTaskId(LongAftStartRequest request) {
        // Follows shortRecognize's scheme, but the request object is serialized as given instead
        // of being built from audio: "-1" for bad headers, "199" with no reply, the HTTP code
        // otherwise.
        if (isHeaderInvalid(this.headers)) {
            return new LongAftStartResponse("-1");
        }
        // to json
        String body = new Gson().toJson(request);
        Response<String> response = null;
        boolean isSuccess = false;
        for (String host : hosts) {
            try {
                JsonApi apiService = RetrofitManager.getInstance().forHost(host).createService(JsonApi.class);
                response = apiService.postJson("/v1/asr/long/start", headers, body).execute();
            } catch (IOException e) {
                Logger.d("RemoteClient",
                        "getTaskId Error:" + e.getMessage());
            }
            if (response != null) {
                Logger.d("RemoteClient",
                        "getTaskId response code: " + response.code());
                isSuccess = (response.code() == 200);
            }
            if (isSuccess) {
                break;
            }
        }
        // Example: the first host replies 500 and the second throws IOException; the loop ends
        // with response still holding the 500 reply, so the caller gets "500", not "199".
        return (isSuccess) ? parseStartResponse(response) :
                response == null ? new LongAftStartResponse("199") :
                        new LongAftStartResponse(String.valueOf(response.code()));
    }

    /**
     * Same checks as parseShortResponse: "198" for a non-2xx reply, "197" when the body parses to
     * null.
     */
    private LongAftStartResponse parseStartResponse(Response<String> response) {
        if (!response.isSuccessful()) {
            return new LongAftStartResponse("198");
        }
        String bodyString = response.body();
        LongAftStartResponse auResponse = new Gson().fromJson(bodyString, LongAftStartResponse.class);
        if (auResponse == null) {
            return new LongAftStartResponse("197");
        }
        return auResponse;
    }

    /**
     * get upload url
     *
     * @param request long aft block request
     * @return block upload meta response
     */
    public LongAftBlockUploadMetaResponse getUploadUrl(LongAftBlockRequest request) {
        // Same header check, host fallback and code scheme as getTaskId, against the block
        // metadata endpoint.
        if (isHeaderInvalid(this.headers)) {
            return new LongAftBlockUploadMetaResponse("-1");
        }
        // to json
        String body = new Gson().toJson(request);
        Response<String> response = null;
        boolean isSuccess = false;
        // Each host gets a service from RetrofitManager, requested again on every call.
        for (String host : hosts) {
            try {
                JsonApi apiService = RetrofitManager.getInstance().forHost(host).createService(JsonApi.class);
                response = apiService.postJson("/v1/asr/long/meta/block", headers, body)
                        .execute();
            } catch (IOException e) {
                Logger.d("RemoteClient",
                        "getUploadUrl Error:" + e.getMessage());
            }
            if (response != null) {
                Logger.d("RemoteClient",
                        "getUploadUrl response code: " + response.code());
                isSuccess = (response.code() == 200);
            }
            if (isSuccess) {
                break;
            }
        }
        // Failures come back inside the metadata type with the code as a string, unlike
        // uploadFile, which returns a bare int.
        return (isSuccess) ? parseUploadUrlResponse(response) :
                response == null ? new LongAftBlockUploadMetaResponse("199") :
                        new LongAftBlockUploadMetaResponse(String.valueOf(response.code()));
    }

    /**
     * Maps an empty or null body to "197"; any parsed object, even "{}" with no fields set, is
     * returned as is.
     */
    private LongAftBlockUploadMetaResponse parseUploadUrlResponse(Response<String> response) {
        if (!response.isSuccessful()) {
            return new LongAftBlockUploadMetaResponse("198");
        }
        String bodyString = response.body();
        LongAftBlockUploadMetaResponse auResponse = new Gson().fromJson(bodyString, LongAftBlockUploadMetaResponse.class);
        if (auResponse == null) {
            return new LongAftBlockUploadMetaResponse("197");
        }
        return auResponse;
    }

    /**
     * upload audio file
     *
     * @param isPut   true put, false post
     * @param disPath the upload url
     * @param headers the upload header
     * @param srcPath the local file path
     * @return http code
     */
    public int uploadFile(boolean isPut, String disPath, Map<String, String> headers, String srcPath) {
        // No header check and no host list here: the target is disPath and the headers are the
        // caller's. The file is not read yet; OkHttp streams it during execute(), so a missing or
        // unreadable file surfaces as an IOException and ends as 199.
        File file = new File(srcPath);
        // create request body
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        // create apiService
        FileApi fileApiService = null;
        Response<String> response = null;
        try {
            String baseUrl = null;
            // Retrofit needs a base URL ending in "/", so one is derived by dropping the query and
            // appending "/": ".../obj?sig=1" becomes ".../obj/". A null disPath or one already
            // ending in "/" leaves baseUrl null, so nothing is sent and 199 is returned.
            if (disPath != null && !disPath.endsWith("/")) {
                int queryStart = disPath.indexOf('?');
                baseUrl = (queryStart >= 0 ? disPath.substring(0, queryStart) : disPath) + "/";
            }
            if (baseUrl != null) {
                // A new client is built for each upload with 20-second connect, read and
                // whole-call timeouts; the call timeout also bounds sending the file.
                fileApiService = new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .client(new OkHttpClient().newBuilder()
                                .connectTimeout(20L, TimeUnit.SECONDS)
                                .callTimeout(20L, TimeUnit.SECONDS)
                                .readTimeout(20L, TimeUnit.SECONDS).build())
                        .build()
                        .create(FileApi.class);
                // isPut picks PUT or POST; when disPath is absolute, passing it as @Url replaces
                // the derived base, so the request goes to it whole, query included.
                if (isPut) {
                    response = fileApiService.putFile(disPath, headers, body).execute();
                } else {
                    response = fileApiService.postFile(disPath, headers, body).execute();
                }
            }
        } catch (IOException e) {
            Logger.d("RemoteClient",
                    "uploadFile Error:" + e.getMessage());
        }
        // Any code is returned as is, errors included, so callers must check it; 199 means no
        // reply was received.
        if (response != null) {
            Logger.d("RemoteClient",
                    "uploadFile response code: " + response.code());
            return response.code();
        }
        return 199;
    }

    /**
     * end block upload
     *
     * @param request long aft block upload request
     * @return long aft block upload response
     */
    public LongAftBlockUploadResponse endBlockUpload(LongAftBlockUploadRequest request) {
        // Same check, host fallback and codes as getTaskId, posting to the block completion
        // endpoint.
        if (isHeaderInvalid(this.headers)) {
            return new LongAftBlockUploadResponse("-1");
        }
        // to json
        String body = new Gson().toJson(request);
        Response<String> response = null;
        boolean isSuccess = false;
        for (String host : hosts) {
            try {
                JsonApi apiService = RetrofitManager.getInstance().forHost(host).createService(JsonApi.class);
                response = apiService.postJson("/v1/asr/long/complete/block", headers, body).execute();
            } catch (IOException e) {
                Logger.d("RemoteClient",
                        "endBlockUpload Error:" + e.getMessage());
            }
            if (response != null) {
                Logger.d("RemoteClient",
                        "endBlockUpload response code: " + response.code());
                isSuccess = (response.code() == 200);
            }
            if (isSuccess) {
                break;
            }
        }
        // As in the other JSON calls, "199" only when no host replied at all; a failing reply from
        // an earlier host wins over a later exception.
        return (isSuccess) ? parseBlockUploadResponse(response) :
                response == null ? new LongAftBlockUploadResponse("199") :
                        new LongAftBlockUploadResponse(String.valueOf(response.code()));
    }

    /**
     * Parsed like the other parse methods: a non-2xx reply gives "198", an empty body "197".
     */
    private LongAftBlockUploadResponse parseBlockUploadResponse(Response<String> response) {
        if (!response.isSuccessful()) {
            return new LongAftBlockUploadResponse("198");
        }
        String bodyString = response.body();
        LongAftBlockUploadResponse auResponse = new Gson().fromJson(bodyString, LongAftBlockUploadResponse.class);
        if (auResponse == null) {
            return new LongAftBlockUploadResponse("197");
        }
        return auResponse;
    }

    /**
     * end upload
     *
     * @param request long aft upload request
     * @return long aft upload response
     */
    public LongAftUploadResponse endUpload(LongAftUploadRequest request) {
        // Same flow again, posting to the file completion endpoint with the shared default
        // headers.
        if (isHeaderInvalid(this.headers)) {
            return new LongAftUploadResponse("-1");
        }
        // to json
        String body = new Gson().toJson(request);
        Response<String> response = null;
        boolean isSuccess = false;
        for (String host : hosts) {
            try {
                JsonApi apiService = RetrofitManager.getInstance().forHost(host).createService(JsonApi.class);
                response = apiService.postJson("/v1/asr/long/complete/file", headers, body).execute();
            } catch (IOException e) {
                Logger.d("RemoteClient",
                        "endUpload Error:" + e.getMessage());
            }
            if (response != null) {
                Logger.d("RemoteClient",
                        "endUpload response code: " + response.code());
                isSuccess = (response.code() == 200);
            }
            if (isSuccess) {
                break;
            }
        }
        // The parsed body is returned only for exactly 200; other codes are passed back as
        // strings.
        return (isSuccess) ? parseUploadResponse(response) :
                response == null ? new LongAftUploadResponse("199") :
                        new LongAftUploadResponse(String.valueOf(response.code()));
    }

    /**
     * "197" covers an empty or null body; any JSON that parses is returned unchanged.
     */
    private LongAftUploadResponse parseUploadResponse(Response<String> response) {
        if (!response.isSuccessful()) {
            return new LongAftUploadResponse("198");
        }
        String bodyString = response.body();
        LongAftUploadResponse auResponse = new Gson().fromJson(bodyString, LongAftUploadResponse.class);
        if (auResponse == null) {
            return new LongAftUploadResponse("197");
        }
        return auResponse;
    }

    /**
     * get request result
     *
     * @param request long aft request
     * @return long aft response
     */
    public LongAftResponse getResult(LongAftRequest request) {
        // Same flow, posting to the result endpoint; the request is not repeated after a 200,
        // whatever the parsed body holds.
        if (isHeaderInvalid(this.headers)) {
            return new LongAftResponse("-1");
        }
        // to json
        String body = new Gson().toJson(request);
        Response<String> response = null;
        boolean isSuccess = false;
        for (String host : hosts) {
            try {
                JsonApi apiService = RetrofitManager.getInstance().forHost(host).createService(JsonApi.class);
                response = apiService.postJson("/v1/asr/long/result", headers, body).execute();
            } catch (IOException e) {
                Logger.d("RemoteClient",
                        "getResult Error:" + e.getMessage());
            }
            if (response != null) {
                Logger.d("RemoteClient",
                        "getResult response code: " + response.code());
                isSuccess = (response.code() == 200);
            }
            if (isSuccess) {
                break;
            }
        }
        // "199" means no host replied; any other non-200 code is returned as its string, e.g. 404
        // becomes "404".
        return (isSuccess) ? parseResultResponse(response) :
                response == null ? new LongAftResponse("199") :
                        new LongAftResponse(String.valueOf(response.code()));
    }

    /**
     * Last of the parse methods, with the same "198" and "197" codes for a non-2xx reply and a
     * null parse.
     */
    private LongAftResponse parseResultResponse(Response<String> response) {
        if (!response.isSuccessful()) {
            return new LongAftResponse("198");
        }
        String bodyString = response.body();
        LongAftResponse auResponse = new Gson().fromJson(bodyString, LongAftResponse.class);
        if (auResponse == null) {
            return new LongAftResponse("197");
        }
        return auResponse;
    }
}
