/*
 * Holds one event from the ASR flow: an event code, a status code, a file URI, a description,
 * recognized SpeechText entries and upload sizes. Values are plain fields set through the
 * constructor or setters and read back unchanged. The one exception is getUploadPercent, which
 * derives a fraction from the uploaded and total sizes.
 */
package com.huawei.soundrecorder.model.recognize.asr.task;

import android.text.TextUtils;

import com.huawei.soundrecorder.model.bean.SpeechText;
import com.huawei.soundrecorder.model.task.RecognizeEvent;

import java.util.List;

public class RecognizeEventAsr extends RecognizeEvent {
    private int eventCode;
    private int statusCode;

    private long uploadedSize;
    private long totalSize;
    private long unuploadedSize;

    private String uri;
    private String description;
    private List<SpeechText> results;

    public RecognizeEventAsr() {
    }

    /**
     * An empty or null URI is stored as NaN, and the status code starts at -1 until setStatusCode
     * is called. The no-argument constructor instead leaves the status at 0 and the URI null.
     */
    public RecognizeEventAsr(int eventCode, String uri) {
        this.eventCode = eventCode;
        if (TextUtils.isEmpty(uri)) {
            this.uri = "NaN";
        } else {
            this.uri = uri;
        }
        this.statusCode = -1;
    }

    public int getEventCode() {
        return eventCode;
    }

    public void setEventCode(int eventCode) {
        this.eventCode = eventCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<SpeechText> getTextList() {
        return results;
    }

    public void setTextList(List<SpeechText> results) {
        this.results = results;
    }

    /**
     * Only the event code is printed, so log lines show neither the URI nor the status.
     */
    @Override
    public String toString() {
        return "Event code = " + eventCode;
    }

    public void setUploadedSize(long uploadedSize) {
        this.uploadedSize = uploadedSize;
    }

    public void setUnuploadedSize(long unuploadedSize) {
        this.unuploadedSize = unuploadedSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getUploadedSize() {
        return uploadedSize;
    }

    public long getUnuploadedSize() {
        return unuploadedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * The engine's upload events carry sizes, not a percent: the share uploaded, 0 before any size.
     */
    @Override
    public double getUploadPercent() {
        // Example: 250 uploaded of 1000 total gives 0.25, a fraction rather than a number out of
        // 100. A total of 0 or less skips the division entirely.
        return totalSize > 0 ? (double) uploadedSize / totalSize : super.getUploadPercent();
    }
}
