package com.huawei.hiai.asr.batchrecognize.net.apiresponses;

import java.util.List;

/**
 * this class is response of getResult
 */
public class GetResultEnvelope {
    /**
     * Null when the response has no result field.
     */
    private List<Result> result;

    public List<Result> getResult() {
        return result;
    }

    /**
     * one result entry of getResult
     */
    public static class Result {
        private float bg;
        private float ed;
        private String txt;

        /**
         * Result has no getters. Its fields are set only here or during deserialization.
         */
        public Result(float bg, float ed, String txt) {
            this.bg = bg;
            this.ed = ed;
            this.txt = txt;
        }
    }
}
