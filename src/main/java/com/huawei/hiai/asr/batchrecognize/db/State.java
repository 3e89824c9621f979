package com.huawei.hiai.asr.batchrecognize.db;

/**
 * API request status
 */
public enum State {

    /**
     * The codes are stored in the state column through AsrTypeConverters, so renumbering breaks
     * rows already saved. CANCEL, INITED and DESTORYED have no stored mapping, and converting them
     * throws.
     */
    ENQUEUED(0, "Original State"),
    TRANSFERWORK(1, "Transfer Completed"),
    SPLITWORK(2, "Split Completed"),
    GETTASKIDWORK(3, "Get TaskID Completed"),
    UPLOADING(4, "Uploading"),
    UPLOADWORK(5, "Upload Completed"),
    ENDUPLOADWORK(6, "Upload End Completed"),
    COMPLETED(7, "Already Completed"),
    FAILED(8, "Failed"),
    CANCEL(9, "Canceled"),
    INITED(10, "Init Successful"),
    DESTORYED(11, "Service Destroyed");

    private int code;
    private String desc;

    /**
     * 构造方法
     *
     * @param code code
     * @param desc desc
     */
    State(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * Getter of desc
     *
     * @return desc
     */
    public String getDesc() {
        return desc;
    }

    /**
     * Getter of code
     *
     * @return code
     */
    public int getCode() {
        return code;
    }
}
