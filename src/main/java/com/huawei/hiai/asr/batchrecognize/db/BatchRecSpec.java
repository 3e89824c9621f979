/*
 * Mutable bean mirroring one batch_rec_spec row, keyed by uri. Each field matches a column:
 * taskId, path, file_length, uploaded_size, split_counts, create_time, state, session_id. Nothing
 * is validated, so every field stays null or zero until it is set.
 */
package com.huawei.hiai.asr.batchrecognize.db;

/**
 * One row of batch_rec_spec: the state of one audio uri in the batch pipeline.
 */
public class BatchRecSpec {
    /**
     * Primary key of the row. Its split_file rows refer to it and are deleted with it.
     */
    private String uri;
    private String taskId;
    private String path;
    private long fileLength;
    private long upLoadedSize;
    /**
     * Stored in the column named split_counts.
     */
    private int splitCount;
    private long createTime;
    /**
     * Kept in the table as the INTEGER column state, which defaults to 0.
     */
    private State state;
    private String sessionId;

    public BatchRecSpec() {
    }

    /**
     * Sets only the key, as used when a row is looked up or created by uri.
     */
    public BatchRecSpec(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public long getUpLoadedSize() {
        return upLoadedSize;
    }

    public void setUpLoadedSize(long upLoadedSize) {
        this.upLoadedSize = upLoadedSize;
    }

    public int getSplitCount() {
        return splitCount;
    }

    public void setSplitCount(int splitCount) {
        this.splitCount = splitCount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
