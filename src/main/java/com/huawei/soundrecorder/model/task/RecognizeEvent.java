/*
 * Mutable carrier for a task id, a signature, an untyped extra object, and either an event id or
 * an upload percentage. Java overload resolution picks the three-argument constructor from the
 * second argument's type. An int sets the event id and leaves the percentage at 0.0. A double sets
 * the percentage and leaves the event id at 0.
 */
package com.huawei.soundrecorder.model.task;

import com.huawei.soundrecorder.model.bean.SpeechText;

import java.util.Collections;
import java.util.List;

public class RecognizeEvent {
    private String signature;
    private int eventId;
    private double uploadPercent;
    private String taskId;
    private Object ext;

    /**
     * Every field stays at its default (null strings and extra, zero id and percentage). Callers
     * fill signature, event id and task id through setters; the percentage has no setter.
     */
    public RecognizeEvent() {
    }

    public RecognizeEvent(String taskId, int eventId, Object ext) {
        this.eventId = eventId;
        this.taskId = taskId;
        this.ext = ext;
    }

    public RecognizeEvent(String taskId, double uploadPercent, Object ext) {
        this.uploadPercent = uploadPercent;
        this.taskId = taskId;
        this.ext = ext;
    }

    public String getSignature() {
        return this.signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getEventId() {
        return this.eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public double getUploadPercent() {
        return this.uploadPercent;
    }

    public String getTaskId() {
        return this.taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    /**
     * Returns a fixed empty list and a fixed empty string below, not stored data.
     */
    public List<SpeechText> getTextList() {
        return Collections.emptyList();
    }

    public Object getExt() {
        return this.ext;
    }

    public String getUri() {
        return "";
    }

}
