package com.huawei.hms.mlsdk.aft.database;

/**
 * 语音识别信息模型.
 */
public class UploadFileRecord {

    /**
     * mark the uri of audio.
     */
    private String uri;

    /**
     * mark the path of audio.
     */
    private String path;

    /**
     *  mark the taskNum of task.
     */
    private String taskNum;

    /**
     * mark the taskId of task.
     */
    private String taskId;

    /**
     * mark the size(byte) of audio.
     */
    private long fileLength;

    /**
     * mark the time length(ms) of audio.
     */
    private long audioLength;

    /**
     * mark the contentHash of audio file.
     */
    private String contentHash;

    /**
     * mark the contentMd of audio block.
     */
    private String contentMd;

    /**
     * mark the secretKey of audio blocks.
     */
    private String secretKey;

    /**
     * mark the encoding of audio.
     */
    private String encoding;

    /**
     * mark the sampleRate of audio.
     */
    private int sampleRate;

    /**
     * mark the bitDepth of audio.
     */
    private int bitDepth;

    /**
     * mark the blocksize(byte) of audio block.
     */
    private int blockSize;

    /**
     * mark the splitCounts of audio.
     */
    private int splitCounts;

    /**
     * mark the uploadNum of blocks.
     */
    private int uploadNum;

    /**
     * mark the status of task.
     */
    private int status;

    /**
     * mark the create time of task.
     */
    private long createTime;

    /**
     * mark the expire time of task.
     */
    private long expireTime;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getTaskNum() {
        return taskNum;
    }

    public void setTaskNum(String taskNum) {
        this.taskNum = taskNum;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getPath() {
        return path;
    }

    public long getFileLength() {
        return fileLength;
    }

    public int getBlockSize() {
        return blockSize;
    }

    public void setBlockSize(int blockSize) {
        this.blockSize = blockSize;
    }

    public int getSplitCounts() {
        return splitCounts;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getUploadNum() {
        return this.uploadNum;
    }

    public void setUploadNum(int uploadNum) {
        this.uploadNum = uploadNum;
    }

    public int getStatus() {
        return this.status;
    }

    public void setContentHash(String contentHash) {
        this.contentHash = contentHash;
    }

    public String getContentHash() {
        return this.contentHash;
    }

    public String getContentMd() {
        return contentMd;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public long getAudioLength() {
        return audioLength;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getBitDepth() {
        return bitDepth;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setAudioLength(long audioLength) {
        this.audioLength = audioLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public void setBitDepth(int bitDepth) {
        this.bitDepth = bitDepth;
    }

    public void setContentMd(String contentMd) {
        this.contentMd = contentMd;
    }

    public void setSplitCounts(int splitCounts) {
        this.splitCounts = splitCounts;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }
}
