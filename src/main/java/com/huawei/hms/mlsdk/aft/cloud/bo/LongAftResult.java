/*
 * Holds the state of one long recognition task: its id, recognized text, progress, sentence
 * segments and whether a retry is flagged.
 */
package com.huawei.hms.mlsdk.aft.cloud.bo;

import com.huawei.hms.mlsdk.aft.cloud.MLRemoteAftResult;

import java.util.List;

public class LongAftResult {
    private String taskId;
    private String text;
    /**
     * Boxed Double, so progress can be null, and unboxing it without a check throws
     * NullPointerException.
     */
    private Double process;
    /**
     * The setter stores the given list itself, so later changes to that list show through
     * getSentences.
     */
    private List<MLRemoteAftResult.Segment> sentences;
    /**
     * Primitive, so it reads false until setRetryFlag is called.
     */
    private boolean retryFlag;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Double getProcess() {
        return process;
    }

    public void setProcess(Double process) {
        this.process = process;
    }

    public List<MLRemoteAftResult.Segment> getSentences() {
        return sentences;
    }

    public void setSentences(List<MLRemoteAftResult.Segment> sentences) {
        this.sentences = sentences;
    }

    public boolean isRetryFlag() {
        return retryFlag;
    }

    public void setRetryFlag(boolean retryFlag) {
        this.retryFlag = retryFlag;
    }
}
