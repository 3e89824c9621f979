package com.huawei.hms.mlsdk.aft.cloud;

/**
 * Callbacks of MLRemoteAftEngine. They come on the engine's worker or background threads.
 */
public interface MLRemoteAftListener {
    /**
     * The long-audio task is split and registered; it can be started.
     */
    void onInitComplete(String taskId, Object ext);

    /**
     * @param progress uploaded share of the blocks
     */
    void onUploadProgress(String taskId, double progress, Object ext);

    /**
     * @param eventId 1 uploaded, 2 paused, 3 destroyed
     */
    void onEvent(String taskId, int eventId, Object ext);

    void onResult(String taskId, MLRemoteAftResult result, Object ext);

    /**
     * @param errorCode one of MLAftErrors
     * @param message server code or detail, may be empty
     */
    void onError(String taskId, int errorCode, String message);
}
