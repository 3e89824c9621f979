/*
 * Names the numeric result codes of task and order requests, each constant carrying its code and
 * an English description. Lookups by number go through valueOf(int), which checks every constant
 * in declaration order.
 */
package com.huawei.soundrecorder.model.recognize;

public enum ErrorCode {
    SUCCESS(0, "OK"),
    UNKNOWN(20000, "UNKNOWN ERROR"),
    INVALID_AT(20001, "INVALID ACCESS TOKEN"),
    NO_PERMISSION(20002, "NO PERMISSION"),
    UNSUPPORTED_FILE_TYPE(20003, "UNSUPPORTED FILE TYPE"),
    INVALID_TASK_ID(20004, "INVALID TASK ID"),
    UNFINISHED_TASK(20005, "TASK NOT FINISHED"),
    INVALID_ORDER_ID(20006, "INVALID ORDER ID"),
    BUSY(20007, "SYSTEM BUSY"),
    ORDER_ALREADY_PROCESSING(20008, "ORDER ALREADY PROCESSING"),
    ILLEGAL_ORDER_STATUS(20009, "ILLEGAL ORDER STATUS"),
    DIFFERENT_UPLOAD_COUNT(20010, "THE TOTAL NUMBER OF BLOCKS UPLOADED DIFFERS FROM THE COUNT IN THE REQUEST"),
    TASK_ALREADY_PROCESSING(20011, "TASK ALREADY PROCESSING");

    private int code;
    private String description;

    ErrorCode(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return this.code;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * Overloads the built-in valueOf(String) to look up by code and never returns null: 20007
     * gives BUSY, 0 gives SUCCESS, while 12345, a negative number or any other unlisted value
     * gives UNKNOWN (20000).
     */
    public static ErrorCode valueOf(int value) {
        for (ErrorCode errorCode : values()) {
            if (value == errorCode.getCode()) {
                return errorCode;
            }
        }

        return UNKNOWN;
    }
}
