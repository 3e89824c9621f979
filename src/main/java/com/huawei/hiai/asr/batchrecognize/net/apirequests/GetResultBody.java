package com.huawei.hiai.asr.batchrecognize.net.apirequests;

/**
 * this class is to get result from server
 */
public class GetResultBody {
    /**
     * translation or recognition
     */
    private boolean isTranslation;

    /**
     * the taskId given by the server
     */
    private String taskId;

    /**
     * Defaults to a recognition request, with isTranslation false.
     */
    public GetResultBody(String taskId) {
        this(taskId, false);
    }

    /**
     * The constructor of the class, to initialize all the member variable.
     *
     * @param taskId the taskId given by the server
     * @param isTranslation translation or recognition
     */
    public GetResultBody(String taskId, boolean isTranslation) {
        // The field names here form the request body, so renaming a field changes the request.
        this.taskId = taskId;
        this.isTranslation = isTranslation;
    }
}
