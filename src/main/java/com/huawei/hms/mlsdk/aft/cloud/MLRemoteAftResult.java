package com.huawei.hms.mlsdk.aft.cloud;

import java.util.ArrayList;
import java.util.List;

/**
 * Transcription result of one task; segments carry the text with its time span.
 */
public class MLRemoteAftResult {
    private String taskId;

    private String text;

    private boolean complete;

    private List<Segment> segments;

    public MLRemoteAftResult(String text) {
        this.text = text;
    }

    public MLRemoteAftResult(String taskId, String text, boolean complete, List<Segment> segments) {
        this.taskId = taskId;
        this.text = text;
        this.complete = complete;
        this.segments = segments;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    /**
     * @return the segments, empty if the server sent none
     */
    public List<Segment> getSegments() {
        return segments == null ? new ArrayList<>() : segments;
    }

    /**
     * One sentence of the result; also read by Gson from the server's "sentences".
     */
    public static class Segment {
        private long startTime;

        private long endTime;

        private String text;

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public String getText() {
            return text;
        }
    }
}
