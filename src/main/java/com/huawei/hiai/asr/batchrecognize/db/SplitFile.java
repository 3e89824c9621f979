/*
 * Mutable bean for one split_file row: a chunk identified by its file path and tied to its parent
 * batch_rec_spec row by uri. Every field except urlEnvelope matches a column (chunkId, is_upload,
 * key, task_id, encrypt_path, e_tag). Fields are null or zero until set.
 */
package com.huawei.hiai.asr.batchrecognize.db;

import com.huawei.hiai.asr.batchrecognize.net.apiresponses.UploadUrlEnvelope;

/**
 * One row of split_file: a chunk of a transferred audio file. The upload url envelope is kept in
 * memory only.
 */
public class SplitFile {
    /**
     * Primary key of split_file, so two chunks cannot share a path.
     */
    private String path;
    private int chunkId;
    /**
     * Foreign key to batch_rec_spec.uri, so it must name an existing parent row.
     */
    private String uri;
    /**
     * An int mirroring the INTEGER column is_upload, which defaults to 0.
     */
    private int isUpload;
    private String key;
    private String taskId;
    private String encryptPath;
    /**
     * Column e_tag. Its accessors are named geteTag and seteTag.
     */
    private String eTag;
    /**
     * Has no column, so a SplitFile read back from the table has it null until set again.
     */
    private UploadUrlEnvelope urlEnvelope;

    public SplitFile() {
    }

    /**
     * @param path chunk file path
     * @param chunkId 1-based chunk number
     * @param uri audio uri the chunk belongs to
     */
    public SplitFile(String path, int chunkId, String uri) {
        this.path = path;
        this.chunkId = chunkId;
        this.uri = uri;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getChunkId() {
        return chunkId;
    }

    public void setChunkId(int chunkId) {
        this.chunkId = chunkId;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public int getIsUpload() {
        return isUpload;
    }

    public void setIsUpload(int isUpload) {
        this.isUpload = isUpload;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getEncryptPath() {
        return encryptPath;
    }

    public void setEncryptPath(String encryptPath) {
        this.encryptPath = encryptPath;
    }

    public String geteTag() {
        return eTag;
    }

    public void seteTag(String eTag) {
        this.eTag = eTag;
    }

    public UploadUrlEnvelope getUrlEnvelope() {
        return urlEnvelope;
    }

    public void setUrlEnvelope(UploadUrlEnvelope urlEnvelope) {
        this.urlEnvelope = urlEnvelope;
    }
}
