package com.huawei.soundrecorder.model.remote.connect.bean;

/**
 * signStatus is a primitive, so when unset it is sent as 0 rather than left absent.
 */
public class ProtocolRequestBean extends BaseRequestBean {
    private String protocolUsage;
    private int signStatus;

    /**
     * Obtains the protocolUsage.
     *
     * @return the protocolUsage
     */
    public String getProtocolUsage() {
        return protocolUsage;
    }

    /**
     * Sets the protocolUsage.
     *
     * @param protocolUsage the protocolUsage to set
     */
    public void setProtocolUsage(String protocolUsage) {
        this.protocolUsage = protocolUsage;
    }

    /**
     * Obtains the signStatus.
     *
     * @return the signStatus
     */
    public int getSignStatus() {
        return signStatus;
    }

    /**
     * Sets the signStatus.
     *
     * @param signStatus the signStatus to set
     */
    public void setSignStatus(int signStatus) {
        this.signStatus = signStatus;
    }
}
