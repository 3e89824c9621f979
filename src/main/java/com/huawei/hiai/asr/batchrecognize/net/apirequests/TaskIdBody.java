/*
 * Carries the parameters of the request that starts a recognition or translation task, and
 * BatchApi.getTaskId sends it as the request body. Callers set only the values they need on a
 * Builder and then call build, which copies all eleven values into a new TaskIdBody. The class has
 * no getters or setters, so its content is fixed once built.
 */
package com.huawei.hiai.asr.batchrecognize.net.apirequests;

/**
 * this class is to start translate task to access asr server through restful api
 */
public class TaskIdBody {
    private String srcLang;
    private String dstLang;
    private long fileLength;
    private String digest;
    private String uid;
    private String type;
    private long consumed;
    private int cipher;
    private int domain;
    private String orderId;
    private String taskId;

    /**
     * Copies each Builder field one to one. A value never set on the builder keeps its Java
     * default, null for strings and 0 for numbers: a builder given only fileLength(1024) yields a
     * body whose digest, taskId and uid are null.
     */
    public TaskIdBody(Builder builder) {
        this.fileLength = builder.fileLength;
        this.digest = builder.digest;
        this.taskId = builder.taskId;
        this.type = builder.type;
        this.domain = builder.domain;
        this.cipher = builder.cipher;
        this.orderId = builder.orderId;
        this.srcLang = builder.srcLang;
        this.dstLang = builder.dstLang;
        this.consumed = builder.consumed;
        this.uid = builder.uid;
    }

    /**
     * Each setter stores its value and returns the same builder so calls can be chained, and
     * calling a setter again overwrites the earlier value.
     */
    public static class Builder {
        private String srcLang;
        private String dstLang;
        private long fileLength;
        private String digest;
        private String uid;
        private String type;
        private long consumed;
        private int cipher;
        private int domain;
        private String orderId;
        private String taskId;

        public Builder fileLength(long fileLength) {
            this.fileLength = fileLength;
            return this;
        }

        public Builder digest(String digest) {
            this.digest = digest;
            return this;
        }

        public Builder orderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        public Builder cipher(int cipher) {
            this.cipher = cipher;
            return this;
        }

        public Builder domain(int domain) {
            this.domain = domain;
            return this;
        }

        public Builder taskId(String taskId) {
            this.taskId = taskId;
            return this;
        }

        public Builder srcLang(String srcLang) {
            this.srcLang = srcLang;
            return this;
        }

        public Builder dstLang(String dstLang) {
            this.dstLang = dstLang;
            return this;
        }

        public Builder consumed(long consumed) {
            this.consumed = consumed;
            return this;
        }

        public Builder uid(String uid) {
            this.uid = uid;
            return this;
        }

        /**
         * Returns a new body from the builder's current values, so later setter calls on this
         * builder leave bodies already built unchanged.
         */
        public TaskIdBody build() {
            return new TaskIdBody(this);
        }
    }
}
