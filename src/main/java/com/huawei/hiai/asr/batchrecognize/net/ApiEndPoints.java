package com.huawei.hiai.asr.batchrecognize.net;

/**
 * APP与大文件转语音服务的EndPoints
 *
 */
public class ApiEndPoints {
    /**
     * 请求任务ID
     */
    public static final String API_TASK_START_PATH = "/asr/api/offline/v1/task/start";

    /**
     * 请求上传文件的URL
     */
    public static final String API_CONTENT_UPLOAD_PATH = "/asr/api/offline/v1/content/upload";

    /**
     * 结束文件请求
     */
    public static final String API_TASK_END_PATH = "/asr/api/offline/v1/task/end";

    /**
     * 轮询文件结果
     */
    public static final String API_GET_RESULT_PATH = "/asr/api/offline/v1/result/get";

    /**
     * private constructor
     */

    private ApiEndPoints() {
        /* do nothing */
    }
}
