/*
 * Validates intent extras for batch speech recognition and serves three entry points. start turns
 * the intent into a TaskData and queues a fixed chain of works on one shared WorkManager.
 * getResult checks credentials and device info, then hands off to ResultManager. cancel and
 * destroy set the WorkManager's cancel flag. Each validation failure is reported through
 * listener.onError with a numeric code and the uri, and nothing is queued.
 * ProductUtil.isOemProduct switches between an OEM path, which requires ak/sk auth info and extra
 * fields, and a path that sends a Bearer authorization built from the access token.
 */
package com.huawei.hiai.asr.batchrecognize.batch;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.hiai.asr.batchrecognize.constant.FileFormat;
import com.huawei.hiai.asr.batchrecognize.db.BatchRecSpec;
import com.huawei.hiai.asr.batchrecognize.db.BatchRecSpecDao;
import com.huawei.hiai.asr.batchrecognize.db.State;
import com.huawei.hiai.asr.batchrecognize.db.UriFileInfoDao;
import com.huawei.hiai.asr.batchrecognize.env.Environment;
import com.huawei.hiai.asr.batchrecognize.event.BatchStateEvent;
import com.huawei.hiai.asr.batchrecognize.log.Log;
import com.huawei.hiai.asr.batchrecognize.util.ProductUtil;
import com.huawei.hiai.asr.batchrecognize.works.EndUploadWork;
import com.huawei.hiai.asr.batchrecognize.works.GetTaskIdWork;
import com.huawei.hiai.asr.batchrecognize.works.ResultManager;
import com.huawei.hiai.asr.batchrecognize.works.SplitWork;
import com.huawei.hiai.asr.batchrecognize.works.TaskData;
import com.huawei.hiai.asr.batchrecognize.works.TaskData.AsAuthInfo;
import com.huawei.hiai.asr.batchrecognize.works.TransferWork;
import com.huawei.hiai.asr.batchrecognize.works.UploadWork;
import com.huawei.hiai.asr.batchrecognize.works.WorkManager;

import java.util.Objects;
import java.util.Optional;

import org.apache.commons.io.FilenameUtils;

/**
 * 语音识别功能实现类(包含上传音频文件，获取转换结果，取消上传功能)
 *
 */
public class BatchRecognizerImpl {
    private static final String TAG = "BatchRecognizerImpl";

    /**
     * Receives every error code and event raised here, and is also handed to WorkManager and
     * ResultManager so their work reports to the same place.
     */
    private IBatchRecognizeListenerLocal listener;

    private Context context;

    private Environment environment;

    /**
     * A single manager per instance, so only one upload chain can run at a time; start rejects new
     * requests while isBusy is true.
     */
    private WorkManager workManager;

    private ResultManager resultManager;

    /**
     * Each instance builds its own WorkManager and ResultManager, so busy state and the cancel
     * flag are not shared between instances.
     */
    public BatchRecognizerImpl(Environment environment, IBatchRecognizeListenerLocal listener, Context context) {
        this.environment = environment;
        this.listener = listener;
        this.context = context;
        workManager = new WorkManager();
        resultManager = new ResultManager();
    }

    /**
     * 上传本地音频文件接口
     *
     * @param intent 参数
     */
    public void start(Intent intent) {
        if (intent == null) {
            return;
        }

        //在每次start时清理下数据库超过最大时长的记录
        BatchRecSpecDao.delExceedMaxDuration();

        //判断参数的合法性
        Optional<TaskData> oTaskData = getTaskData(intent);
        if (!oTaskData.isPresent()) {
            Log.e(TAG, "start params is not invalid. ");
            return;
        }
        TaskData taskData = oTaskData.get();

        // The busy check runs only after the intent has been validated, so a malformed request
        // gets the parameter error rather than the busy error.
        if (workManager.isBusy()) {
            Log.e(TAG, "start work is busy, please try later. ");
            listener.onError(7, taskData.getUri());
            return;
        }

        // Only a record whose state is ENDUPLOADWORK blocks a new start for the same uri. A record
        // in any other state, or no record at all, lets the upload chain run again.
        BatchRecSpec batchRecSpec = BatchRecSpecDao.getBatchRecSpec(taskData.getUri());
        if (batchRecSpec != null && batchRecSpec.getState() == State.ENDUPLOADWORK) {
            Log.e(TAG, "start uri is repeated!");
            listener.onError(5, taskData.getUri());
            return;
        }

        //添加work进入任务执行队列
        addWork(taskData);
    }

    private Optional<TaskData> getTaskData(Intent intent) {
        //获取需要的数据，进行合法性校验，如果不合法，则调用listener返回错误码，错误码为参数异常
        String uri = intent.getStringExtra("audio_uri");
        String accessToken = intent.getStringExtra("accessToken");
        String orderId = intent.getStringExtra("orderId");
        // A missing domain defaults to Integer.MAX_VALUE and passes the check below; only an
        // explicit 0 is rejected.
        int domain = intent.getIntExtra("domain", Integer.MAX_VALUE);
        long consumeDuration = intent.getLongExtra("audio_consume_duration", 0);

        Optional<AsAuthInfo> authInfo = getAsAuthInfo(intent);

        Log.d(TAG, "uri: " + Objects.hashCode(uri) + ", orderId:" + orderId);
        // accessToken is required on both paths, although the OEM path never uses it to build an
        // authorization.
        if (TextUtils.isEmpty(uri) || TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(orderId)
            || domain == 0) {
            listener.onError(3, uri);
            return Optional.empty();
        }

        String huaweiUid = intent.getStringExtra("huawei_uid");
        //OEM场景下对参数进行校验
        if (ProductUtil.isOemProduct()) {
            if (TextUtils.isEmpty(huaweiUid)) {
                Log.w(TAG, "huawei uid is empty");
                listener.onError(3, uri);
                return Optional.empty();
            }

            if (!authInfo.isPresent()) {
                Log.w(TAG, "authInfo is invalid");
                listener.onError(3, uri);
                return Optional.empty();
            }

            if (consumeDuration <= 0) {
                Log.w(TAG, "consumeDuration is small than 0");
                listener.onError(3, uri);
                return Optional.empty();
            }
        }


        Optional<TaskData.DeviceInfo> oDeviceInfo = getDeviceInfo(intent);
        if (!oDeviceInfo.isPresent()) {
            listener.onError(3, uri);
            return Optional.empty();
        }
        TaskData taskData;

        // OEM tasks carry a null authorization and authenticate with the auth info set later in
        // handleTaskData. Otherwise the token is sent as "Bearer <token>".
        if (ProductUtil.isOemProduct()) {
            taskData = new TaskData(uri, null, orderId, domain, oDeviceInfo.get());
        } else {
            String authorization = "Bearer " + accessToken;
            taskData = new TaskData(uri, authorization, orderId, domain, oDeviceInfo.get());
        }
        //处理具体的TaskData参数设置
        handleTaskData(intent, taskData, authInfo, huaweiUid, consumeDuration);

        long audioMaxSizeSupported = getAudioMaxSizeSupported(intent);

        //处理具体的TaskData校验设置
        return generateTaskData(intent, taskData, uri, audioMaxSizeSupported);
    }

    private long getAudioMaxSizeSupported(Intent intent) {
        // The default applies when the extra is absent. Any value above 1073741824 falls back to
        // the same default, while smaller values are used as given.
        long audioMaxSizeSupported = intent.getLongExtra("audioMaxSizeSupported", 524288000L);
        //如果用户传入的值超过1024M，则重置为默认的500M
        if (audioMaxSizeSupported > 1073741824L) {
            Log.w(TAG, "audioMaxSizeSupported is over large");
            audioMaxSizeSupported = 524288000L;
        }
        return audioMaxSizeSupported;
    }

    private void handleTaskData(Intent intent, TaskData taskData, Optional<AsAuthInfo> authInfo, String huaweiUid,
                                long consumeDuration) {
        //对分片大小进行设置(传入作为人为可改的默认值)
        int defaultSize = 33554432;
        // The value is treated as megabytes unless it equals the default, which is already in
        // bytes. For example, split_size 4 becomes 4 * 1024 * 1024 = 4194304 bytes, while passing
        // exactly 33554432 keeps it unchanged.
        int splitSize = intent.getIntExtra("split_size", defaultSize);
        int splitSizeByte = splitSize;
        //此处由于实际rom计算的分片为MB，有设置分片的地方请注意
        if (splitSize != defaultSize) {
            splitSizeByte = splitSize * 1024 * 1024;
        }
        taskData.setSplitSize(splitSizeByte);

        //对oem特有参数进行设置
        if (ProductUtil.isOemProduct()) {
            if (authInfo.isPresent()) {
                taskData.setAuthInfo(authInfo.get());
            }

            if (intent.hasExtra("business_type")) {
                String businessType = intent.getStringExtra("business_type");
                taskData.setBusinessType(businessType);
            }

            taskData.setHuaweiUid(huaweiUid);
            taskData.setConsumeDuration(consumeDuration);
            boolean isSpeechMod = intent.getBooleanExtra("multi_person_mod", false);
            taskData.setMultiPersonMod(isSpeechMod);
        }
    }

    private Optional<TaskData> generateTaskData(Intent intent, TaskData taskData, String uri, long audioMaxSizeSupported) {
        //对语言进行设置，如果是不合法的值则直接退出，返回参数错误
        if (ProductUtil.isOemProduct() && intent.hasExtra("source_language")) {
            String sourceLanguage = intent.getStringExtra("source_language");
            String destLanguage = "";
            if (intent.hasExtra("dest_language")) {
                destLanguage = intent.getStringExtra("dest_language");
            }
            if (TextUtils.isEmpty(sourceLanguage)) {
                Log.w(TAG, "source language is empty ,dstLanguage:" + destLanguage);
                listener.onError(3, uri);
                return Optional.empty();
            } else {
                taskData.setSourceLanguage(sourceLanguage);
            }

            if (!TextUtils.isEmpty(destLanguage)) {
                taskData.setDstLanguage(destLanguage);
            }
        }

        int resultCode = getAudioFileLength(uri, taskData, audioMaxSizeSupported);
        if (resultCode != 0) {
            listener.onError(resultCode, uri);
            return Optional.empty();
        }
        return Optional.of(taskData);
    }

    /**
     * All six extras must be non-empty. pkgVer is required too, but it is passed through a setter
     * rather than the constructor.
     */
    private Optional<TaskData.DeviceInfo> getDeviceInfo(Intent intent) {
        if (intent == null) {
            Log.e(TAG, "getDeviceInfo intent is null.");
            return Optional.empty();
        }
        String devid = intent.getStringExtra("dev-id");
        String devtype = intent.getStringExtra("dev-type");
        String devmodel = intent.getStringExtra("dev-model");
        String romver = intent.getStringExtra("rom-ver");
        String pkgname = intent.getStringExtra("pkg-name");
        String pkgVer = intent.getStringExtra("pkg-ver");
        if (TextUtils.isEmpty(devid)
            || TextUtils.isEmpty(devtype)
            || TextUtils.isEmpty(devmodel)) {
            Log.e(TAG, "getDeviceInfo empty devInfo1.");
            return Optional.empty();
        }

        if (TextUtils.isEmpty(romver)
            || TextUtils.isEmpty(pkgname) || TextUtils.isEmpty(pkgVer)) {
            Log.e(TAG, "getDeviceInfo empty devInfo2.");
            return Optional.empty();
        }

        TaskData.DeviceInfo deviceInfo = new TaskData.DeviceInfo(devid, devtype, devmodel, romver, pkgname);
        deviceInfo.setPkgVer(pkgVer);
        return Optional.of(deviceInfo);
    }

    /**
     * 此方法用于校验音频是否合法，返回对应校验失败的错误码
     *
     * @param uri 音频文件uri
     * @param formatTaskData 需要写入格式和文件大小的任务数据
     * @param audioMaxSizeSupported 支持的最大文件大小
     * @return 校验通过返回0，否则返回错误码
     */
    private int getAudioFileLength(String uri, TaskData formatTaskData, long audioMaxSizeSupported) {
        //获取文件名
        String filename = UriFileInfoDao.getFileName(context, uri);

        //获取文件大小
        long fileLength = UriFileInfoDao.getFileLength(context, uri);
        // The format comes from the uri's extension, or from the resolved file name when the uri
        // has none.
        String format = FilenameUtils.getExtension(uri);
        if (TextUtils.isEmpty(format) && !TextUtils.isEmpty(filename)) {
            format = FilenameUtils.getExtension(filename);
        }

        int resultCode = 0;

        // Checks are ordered, and only the first failure is reported: a missing name gives 1, a
        // size of 0 or above the limit gives 11, and an illegal format gives 8. For example, with
        // a limit of 524288000, a 600000000-byte file returns 11.
        if (TextUtils.isEmpty(filename)) {
            resultCode = 1;
        } else if (fileLength > audioMaxSizeSupported || fileLength == 0) {
            resultCode = 11;
        } else if (!FileFormat.isFormatLegal(format)) {
            resultCode = 8;
        }
        // Format and length are written even when a check fails. The caller discards the TaskData
        // in that case.
        formatTaskData.setFormat(format);
        formatTaskData.setFileLength(fileLength);

        return resultCode;
    }

    private void addWork(TaskData taskData) {
        // The cancel flag is reset before queuing, because a previous cancel or destroy leaves it
        // set to true.
        workManager.setCancel(false);
        workManager.setTaskData(taskData);
        workManager.setListener(listener);
        // The five works are queued in this fixed order on the shared TaskData, and execute starts
        // them.
        workManager.add(new TransferWork())
            .add(new SplitWork())
            .add(new GetTaskIdWork())
            .add(new UploadWork())
            .add(new EndUploadWork());
        workManager.execute();
    }

    /**
     * 结果返回接口
     *
     * @param intent 参数
     */
    public void getResult(Intent intent) {
        if (intent == null) {
            Log.e(TAG, "getResult intent is null.");
            return;
        }
        String audioUri = intent.getStringExtra("audio_uri");
        String accessToken = intent.getStringExtra("accessToken");

        if (TextUtils.isEmpty(audioUri)
            || TextUtils.isEmpty(accessToken)) {
            Log.w(TAG, "params is null");
            listener.onError(3, audioUri);
            return;
        }

        Optional<AsAuthInfo> asAuthInfo = getAsAuthInfo(intent);
        //OEM云侧参数必选校验
        if (ProductUtil.isOemProduct() && !asAuthInfo.isPresent()) {
            Log.w(TAG, "asAuthInfo is null.");
            listener.onError(3, audioUri);
            return;
        }


        Optional<TaskData.DeviceInfo> oDeviceInfo = getDeviceInfo(intent);
        if (!oDeviceInfo.isPresent()) {
            Log.w(TAG, "devInfo is null.");
            listener.onError(3, audioUri);
            return;
        }

        // Off OEM devices no translation result is requested. On OEM devices an explicit
        // need_translation_result extra wins. Otherwise translation is requested only when both
        // languages are given and differ: source "zh" with dest "en" gives true, and the same
        // language on both sides gives false.
        boolean isNeedTranslationResult = false;
        if (ProductUtil.isOemProduct()) {
            if (intent.hasExtra("need_translation_result")) {
                Log.w(TAG, "getResult has translation param.");
                isNeedTranslationResult = intent.getBooleanExtra("need_translation_result", true);
            } else {
                String sourceLanguage = intent.getStringExtra("source_language");
                String destLanguage = intent.getStringExtra("dest_language");
                if (!TextUtils.isEmpty(sourceLanguage) && !TextUtils.isEmpty(destLanguage)) {
                    isNeedTranslationResult = !TextUtils.equals(sourceLanguage, destLanguage);
                }
            }
        }
        Log.i(TAG, "getResult isNeedTranslationResult:" + isNeedTranslationResult);
        resultManager.setListener(listener);
        generateResult(audioUri, accessToken, asAuthInfo, oDeviceInfo, isNeedTranslationResult);
    }

    private void generateResult(String uri, String accessToken, Optional<AsAuthInfo> asAuthInfo,
                                Optional<TaskData.DeviceInfo> oDeviceInfo, boolean isNeedTranslationResult) {
        if (!oDeviceInfo.isPresent()) {
            Log.w(TAG, "devInfo is null.");
            listener.onError(3, uri);
            return;
        }


        // OEM requests send an empty authorization plus the ak/sk auth info. If that info is
        // absent nothing is requested, but getResult has already rejected that case. The other
        // path sends the Bearer token with an empty AsAuthInfo.
        if (ProductUtil.isOemProduct()) {
            asAuthInfo.ifPresent(authInfo ->
                resultManager.getResult(uri, "", authInfo, oDeviceInfo.get(), isNeedTranslationResult));
        } else {
            resultManager.getResult(uri, "Bearer " + accessToken,
                new AsAuthInfo(), oDeviceInfo.get(), isNeedTranslationResult);
        }
    }

    /**
     * 任务取消接口
     *
     * @param intent 参数
     */
    public void cancel(Intent intent) {
        String uri = intent.getStringExtra("audio_uri");
        if (TextUtils.isEmpty(uri)) {
            Log.e(TAG + ".cancel", "uri is empty");
            listener.onError(3, uri);
            return;
        }
        // The cancel flag is not tied to the uri, so it affects whatever task the WorkManager is
        // running. The uri only labels the CANCEL event, which is serialized with the
        // environment's Gson and sent with code 8.
        workManager.setCancel(true);
        listener.onEvent(8,
            environment.getGson().toJson(new BatchStateEvent(8,
                State.CANCEL, uri)));
    }

    public void destroy() {
        // Stopping and nulling the manager behind a null check lets repeated destroy calls return
        // without touching it again.
        if (workManager != null) {
            workManager.setCancel(true);
            workManager.stop();
            workManager = null;
        }
        if (context != null) {
            context = null;
        }
    }

    private Optional<AsAuthInfo> getAsAuthInfo(Intent intent) {
        if (intent == null) {
            Log.w(TAG, "getDeviceInfo intent is null.");
            return Optional.empty();
        }
        String ak = intent.getStringExtra("ak");
        String sk = intent.getStringExtra("sk");
        // Both ak and sk must be non-empty, or no auth info is produced; pki is optional and may
        // be stored as null.
        if (TextUtils.isEmpty(ak) || TextUtils.isEmpty(sk)) {
            Log.w(TAG, "getDeviceInfo ak or sk is empty.");
            return Optional.empty();
        }
        String pki = intent.getStringExtra("pki");

        AsAuthInfo asAuthInfo = new AsAuthInfo();
        asAuthInfo.setAk(ak);
        asAuthInfo.setSk(sk);
        asAuthInfo.setPki(pki);
        return Optional.of(asAuthInfo);
    }
}
