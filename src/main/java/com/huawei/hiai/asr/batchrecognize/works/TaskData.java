package com.huawei.hiai.asr.batchrecognize.works;

public class TaskData {
    private static final int DEFAULT_CIPHER = 0;
    private static final String DEFAULT_DIGEST = "digest";
    /**
     * The unique identification for every task
     */
    private String uri;
    /**
     * Access token which used for accessing upload url and get result from cloud
     */
    private String accessToken;
    /**
     * Task id assigned by cloud.
     */
    private String orderId;
    /**
     * SDK information calling cloud API including deviceId, deviceType and so on.
     */
    private DeviceInfo deviceInfo;
    /**
     * File split size
     */
    private int splitSize;
    /**
     * File type cipher
     */
    private int cipher;
    /**
     * Speech file length
     */
    private long fileLength;
    /**
     * File verification digest
     */
    private String digest = DEFAULT_DIGEST;
    /**
     * Audio format
     */
    private String format;
    /**
     * Audio source language
     */
    private String sourceLanguage;
    /**
     * Audio destination language
     */
    private String dstLanguage;
    /**
     * Business domain number
     */
    private int domain;
    /**
     * Consumed audio duration
     */
    private long consumeDuration = 0;
    /**
     * Huawei user id
     */
    private String huaweiUid;
    /**
     * Business type param
     */
    private String businessType;
    /**
     * Whether multiperson mode switch is on
     */
    private boolean isMultiPersonMod;
    /**
     * Unique task status
     */
    public enum  TaskStatus {
        SUCCESS,
        FAILURE,
        ISCONCEL
    }
    /**
     * Unique Authentication information
     */
    private AsAuthInfo authInfo;

    /**
     * A utility class for task data
     * @param uri The unique identification for every task
     * @param accessToken token which used for accessing upload url
     *                    and get result from cloud
     * @param orderId Task id assigned by cloud.
     * @param domain language domain category for recognizing.
     * @param deviceInfo SDK information calling cloud API including deviceId, deviceType and so on.
     */
    public TaskData(String uri, String accessToken, String orderId,
        int domain, DeviceInfo deviceInfo) {
        this.uri = uri;
        this.accessToken = accessToken;
        this.orderId = orderId;
        this.domain = domain;
        this.deviceInfo = deviceInfo;
        this.cipher = DEFAULT_CIPHER;
        this.digest = DEFAULT_DIGEST;
    }

    public void setSplitSize(int splitSize) {
        this.splitSize = splitSize;
    }

    public int getSplitSize() {
        return splitSize;
    }

    public int getCipher() {
        return cipher;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long length) {
        this.fileLength = length;
    }

    public String getDigest() {
        return digest;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getFormat() {
        return format;
    }

    public void setSourceLanguage(String sourceLanguage) {
        this.sourceLanguage = sourceLanguage;
    }

    public String getSourceLanguage() {
        return sourceLanguage;
    }

    public void setDstLanguage(String dstLanguage) {
        this.dstLanguage = dstLanguage;
    }

    public String getDstLanguage() {
        return dstLanguage;
    }

    public long getConsumeDuration() {
        return consumeDuration;
    }

    public void setConsumeDuration(long consumeDuration) {
        this.consumeDuration = consumeDuration;
    }

    public String getHuaweiUid() {
        return huaweiUid;
    }

    public void setHuaweiUid(String huaweiUid) {
        this.huaweiUid = huaweiUid;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public boolean isMultiPersonMod() {
        return isMultiPersonMod;
    }

    public void setMultiPersonMod(boolean multiPersonMod) {
        isMultiPersonMod = multiPersonMod;
    }

    public String getUri() {
        return uri;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getDomain() {
        return domain;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public AsAuthInfo getAuthInfo() {
        return authInfo;
    }

    public void setAuthInfo(AsAuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    /**
     * An internal class for SDK information calling cloud API including deviceId, deviceType and so on.
     */
    public static class DeviceInfo {
        private String pkgVer;
        private String devId;
        private String devType;
        private String devModel;
        private String romVer;
        private String pkgName;

        /**
         * The constructor of DeviceInfo
         * @param devId device unique id
         * @param devType device type
         * @param devModel device model info
         * @param romVer rom version
         * @param pkgName client package name
         */
        public DeviceInfo(final String devId, final String devType, final String devModel,
            final String romVer, final String pkgName) {
            this.devId = devId;
            this.devType = devType;
            this.devModel = devModel;
            this.romVer = romVer;
            this.pkgName = pkgName;
        }

        public void setPkgVer(String pkgVer) {
            this. pkgVer = pkgVer;
        }

        public String getDevId() {
            return devId;
        }

        public String getDevType() {
            return devType;
        }

        public String getDevModel() {
            return devModel;
        }

        public String getRomVer() {
            return romVer;
        }

        public String getPkgName() {
            return pkgName;
        }

        public String getPkgVer() {
            return pkgVer;
        }
    }

    /**
     * An internal class for Authentication information
     */
    public static class AsAuthInfo {
        private String pki;
        private String ak;
        private String sk;

        public String getAk() {
            return ak;
        }

        public void setAk(String ak) {
            this.ak = ak;
        }

        public String getSk() {
            return sk;
        }

        public void setSk(String sk) {
            this.sk = sk;
        }

        public String getPki() {
            return pki;
        }

        public void setPki(String pki) {
            this.pki = pki;
        }
    }
}
