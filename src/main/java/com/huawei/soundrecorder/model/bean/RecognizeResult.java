/*
 * Wraps the outcome of a transcription task, built from a RecognizeEvent, a RecognizeError or a
 * bare task id. The uri and text list are read from whichever source is present. A request is
 * attached only when the supplied task matches this result, by uri for ASR tasks or by task id
 * otherwise.
 */
package com.huawei.soundrecorder.model.bean;

import com.huawei.soundrecorder.model.recognize.asr.task.RecognizeTaskAsr;
import com.huawei.soundrecorder.model.task.RecognizeError;
import com.huawei.soundrecorder.model.task.RecognizeEvent;
import com.huawei.soundrecorder.model.task.RecognizeTask;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * 语音转写结果
 *
 */
public class RecognizeResult {
    private static final int UNKNOW_STATUS = -1;
    private int resultCode = 0;
    private RecognizeError error;
    private String taskId;
    private RecognizeRequest request;
    private RecognizeEvent event;
    private boolean hasText;

    /**
     * 构造方法.
     *
     * @param event 事件
     */
    public RecognizeResult(RecognizeEvent event) {
        this.event = event;
        this.taskId = event.getTaskId();
    }

    /**
     * 构造方法
     *
     * @param error 错误
     */
    public RecognizeResult(RecognizeError error) {
        this.error = error;
        this.taskId = error.getTaskId();
        // Error results take their code from the error, so isSuccess is false whenever that code
        // is non-zero.
        this.resultCode = error.getErrorCode();
    }

    /**
     * 构造方法.
     *
     * @param taskId 任务id
     */
    public RecognizeResult(String taskId) {
        this.taskId = taskId;
    }

    /**
     * 设置请求.
     *
     * @param task 任务
     */
    public void setRequest(RecognizeTaskAsr task) {
        // An ASR task is matched by file uri, so a result built from a task id alone compares
        // against an empty string. A mismatch or a null task leaves any earlier request unchanged.
        if (task == null || !Objects.equals(getFileUri(), task.getFileUri())) {
            return;
        }
        this.request = task.getRequest();
    }

    /**
     * 配置请求.
     *
     * @param task recognizetask
     */
    public void setRequest(RecognizeTask task) {
        // General tasks are matched by task id, and Objects.equals treats two null ids as equal.
        if (task == null || !Objects.equals(task.getTaskId(), getTaskId())) {
            return;
        }
        this.request = task.getRequest();
    }

    public int getResultCode() {
        return resultCode;
    }

    /**
     * An event takes precedence over an error. A result built only from a task id yields an empty
     * string.
     */
    public String getFileUri() {
        if (event != null) {
            return event.getUri();
        } else if (error != null) {
            return error.getUri();
        }
        return "";
    }

    public RecognizeRequest getRequest() {
        return request;
    }

    /**
     * 获取文本列表
     *
     * @return List<SpeechText>
     */
    public List<SpeechText> getTextList() {
        if (event != null) {
            return event.getTextList();
        }
        // Error and task-id results return an immutable empty list instead of null.
        return Collections.emptyList();
    }

    /**
     * Results built from an event or a task id keep the default code 0 and so count as successful.
     */
    public boolean isSuccess() {
        return resultCode == 0;
    }

    public String getTaskId() {
        return taskId;
    }

    public boolean isHasText() {
        return hasText;
    }

    public void setHasText(boolean hasText) {
        this.hasText = hasText;
    }
}
