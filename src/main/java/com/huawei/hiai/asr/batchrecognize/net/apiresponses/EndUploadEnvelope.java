package com.huawei.hiai.asr.batchrecognize.net.apiresponses;

/**
 * Payload of task/end; nothing of it is read.
 */
public class EndUploadEnvelope {
}
