package com.huawei.hms.mlsdk.aft.database;

/**
 * One uploaded block of an audio task, mirrored to a split_file row by SplitFileDao.
 * SplitFileDao.listByTaskNum returns only blocks whose status is 0, and save matches rows by
 * blockPath.
 */
public class SplitFileRecord {

    /**
     * mark the uri of audio.
     */
    private String uri;

    /**
     * mark the taskNum of task.
     */
    private String taskNum;

    /**
     * mark the taskId of task.
     */
    private String taskId;

    /**
     * mark the uploading status of block.
     */
    private int status;

    /**
     * mark the uploading sequence of block.
     */
    private int blockNo;

    /**
     * mark the identification of block.
     */
    private String blockId;

    /**
     * mark the file path.
     */
    private String blockPath;

    /**
     * mark the file encrypted path.
     */
    private String encryptPath;

    /**
     * mark the create time of task.
     */
    private long createTime;

    public SplitFileRecord() {

    }

    /**
     * Leaves blockId null and createTime at 0. Set them separately if the saved row needs them,
     * because save always writes create_time.
     */
    public SplitFileRecord(String uri,String taskNum, String taskId, int status, int blockNo,
                           String blockPath, String encryptPath) {
        super();
        this.uri=uri;
        this.taskNum = taskNum;
        this.taskId = taskId;
        this.status = status;
        this.blockNo = blockNo;
        this.blockPath = blockPath;
        this.encryptPath = encryptPath;
    }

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

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getBlockNo() {
        return blockNo;
    }

    public void setBlockNo(int blockNo) {
        this.blockNo = blockNo;
    }

    public String getBlockId() {
        return blockId;
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public String getBlockPath() {
        return blockPath;
    }

    public void setBlockPath(String blockPath) {
        this.blockPath = blockPath;
    }

    public String getEncryptPath() {
        return encryptPath;
    }

    public void setEncryptPath(String encryptPath) {
        this.encryptPath = encryptPath;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
