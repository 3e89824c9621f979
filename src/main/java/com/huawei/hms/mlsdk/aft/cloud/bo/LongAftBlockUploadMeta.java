package com.huawei.hms.mlsdk.aft.cloud.bo;

/**
 * Result of /v1/asr/long/meta/block. status "1" means the block is already there; meta is a JSON
 * string of MetaInfo.
 */
public class LongAftBlockUploadMeta {
    private String status;
    private String blockId;
    private String meta;

    public String getStatus() {
        return status;
    }

    public String getBlockId() {
        return blockId;
    }

    public String getMeta() {
        return meta;
    }
}
