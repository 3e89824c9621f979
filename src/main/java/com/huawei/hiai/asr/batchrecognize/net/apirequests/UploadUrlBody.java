/*
 * Describes one piece of content to upload for a task and is sent by BatchApi.getUploadUrl, whose
 * response carries the upload target. Only the nested Builder can create it, because the
 * constructor is private, and the built object exposes no accessors.
 */
package com.huawei.hiai.asr.batchrecognize.net.apirequests;

/**
 * this class is to get upload url from asr server through restful api
 */
public class UploadUrlBody {
    private long contentLength;
    private String contentSha256;
    private String contentMd5;
    private String taskId;
    private int order;
    private String decryptCode;

    /**
     * Copies all six builder values. Strings that were never set stay null, and contentLength and
     * order stay 0.
     */
    private UploadUrlBody(Builder builder) {
        this.contentLength = builder.contentLength;
        this.contentSha256 = builder.contentSha256;
        this.contentMd5 = builder.contentMd5;
        this.taskId = builder.taskId;
        this.order = builder.order;
        this.decryptCode = builder.decryptCode;
    }

    /**
     * Setters return the builder itself, so a body is usually built in one chained expression
     * ending in build.
     */
    public static final class Builder {
        private long contentLength;
        private String contentSha256;
        private String contentMd5;
        private String taskId;
        private int order;
        private String decryptCode;

        public Builder contentLength(long contentLength) {
            this.contentLength = contentLength;
            return this;
        }

        public Builder contentSha256(String contentSha256) {
            this.contentSha256 = contentSha256;
            return this;
        }

        public Builder contentMd5(String contentMd5) {
            this.contentMd5 = contentMd5;
            return this;
        }

        public Builder taskId(String taskId) {
            this.taskId = taskId;
            return this;
        }

        public Builder order(int order) {
            this.order = order;
            return this;
        }

        public Builder decryptCode(String decryptCode) {
            this.decryptCode = decryptCode;
            return this;
        }

        /**
         * Each call returns a new body holding the builder's values at that moment.
         */
        public UploadUrlBody build() {
            return new UploadUrlBody(this);
        }
    }
}
