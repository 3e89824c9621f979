/*
 * Tracks one transcription request from creation to result: file path, order id, task id, domain,
 * engine type, cloud file uri, signature, upload progress and a status code. setState stamps the
 * current time when the request enters the wait state or completes. The duration getters subtract
 * createTime from those stamps, so setCreateTime must be called for the durations to mean
 * anything. The boolean helpers group the status codes into in progress, waiting, failed and still
 * needing a result.
 */
package com.huawei.soundrecorder.model.bean;

import com.android.soundrecorder.util.HwLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 语音转写请求
 */
public class RecognizeRequest {
    /**
     * 状态：初始化.
     */
    public static final int STATUS_INITIALIZATION = 0;
    /**
     * 状态：进行中.
     */
    public static final int STATUS_PROCESS = 1;
    /**
     * 状态：等待转写.
     */
    public static final int STATUS_WAIT = 2;
    /**
     * 状态：完成.
     */
    public static final int STATUS_COMPLETED = 3;
    /**
     * 状态：失败.
     */
    public static final int STATUS_FAILED = -1;
    private static final String TAG = "RecognizeRequest";
    /**
     * 文件路径.
     */
    private final String filePath;
    /**
     * 云端订单号.
     */
    private final String orderId;
    /**
     * 文件的云端信息.
     */
    private String fileUri;
    /**
     * 文件签名.
     */
    private String signature;
    /**
     * 状态.
     */
    private int state = STATUS_INITIALIZATION;
    /**
     * 创建时间，毫秒
     */
    private long createTime;

    /**
     * 转写出结果时间，毫秒(这里记录最近一次出结果时间)
     */
    private long textTime;
    /**
     * 进入等待队列时间，毫秒
     */
    private long processTime;

    /**
     * 语音上传进度.
     */
    private double uploadPercent;
    private String taskId;
    private int domain;
    private int engineType;

    /**
     * 构造方法.
     */
    public RecognizeRequest(String filePath, String orderId, String taskId, int domain, int engineType) {
        this.filePath = filePath;
        this.orderId = orderId;
        this.taskId = taskId;
        this.domain = domain;
        this.engineType = engineType;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getFileUri() {
        return fileUri;
    }

    public void setFileUri(String fileUri) {
        this.fileUri = fileUri;
    }

    public int getDomain() {
        return domain;
    }

    public int getState() {
        return state;
    }

    /**
     * 设置状态.
     */
    public void setState(int state) {
        // Any int is stored. Only STATUS_WAIT and STATUS_COMPLETED stamp a time, and each repeat
        // of those states overwrites the earlier stamp with the current time.
        this.state = state;
        if (state == STATUS_WAIT) {
            processTime = System.currentTimeMillis();
        } else if (state == STATUS_COMPLETED) {
            textTime = System.currentTimeMillis();
        } else {
            HwLog.debug(TAG, "nothing to do");
        }
    }

    /**
     * 设置请求创建时间.
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * 设置语音上传进度.
     */
    public void setUploadPercent(double uploadPercent) {
        this.uploadPercent = uploadPercent;
    }

    /**
     * 期待转写的任务，进入“等待转写”状态时间，毫秒
     */
    public long getProcessTime() {
        return processTime;
    }

    /**
     * 获取转写完成时间
     */
    public long getTextTime() {
        return textTime;
    }

    /**
     * 获取进入排队的时间长度
     */
    public long getProcessDuration() {
        // For example, createTime 1000 and processTime 4000 give 3000 ms. Before the request ever
        // enters STATUS_WAIT, processTime is 0, so the result is -createTime.
        return processTime - createTime;
    }

    /**
     * 获取生成转写的时长（包含排队的时长）
     */
    public long getTextDuration() {
        // Measured from creation to the latest completion stamp, so it includes any time spent
        // waiting. If STATUS_COMPLETED was never set, textTime is 0 and the result is negative for
        // any positive createTime.
        return textTime - createTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public double getUploadPercent() {
        return uploadPercent;
    }

    /**
     * 是否在等待队列中
     *
     * @return 在队列中返回true，否则false
     */
    public boolean isWaiteForText() {
        return state == STATUS_WAIT;
    }

    /**
     * 是否在进行中
     *
     * @return 在进行中返回true，否则false
     */
    public boolean isProcess() {
        // The initial state counts as in progress, so a newly built request reports true here.
        return state == STATUS_INITIALIZATION || state == STATUS_PROCESS;
    }

    /**
     * 是否需要获取转写内容
     *
     * @return 需要获取转写内容true，否则false
     */
    public boolean isRecognize() {
        // Among the declared constants, states 0, 1 and 2 return true, and only completed (3) and
        // failed (-1) return false.
        return isProcess() || isWaiteForText();
    }

    /**
     * 是否失败
     *
     * @return 转写失败返回true，否则false
     */
    public boolean isFailed() {
        return state == STATUS_FAILED;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public int getEngineType() {
        return engineType;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {
    }
}
