/*
 * Holds one user's privacy record: the user agreement and privacy statement branch ids, versions,
 * sign times and agreed flags, plus an update time and a bit-flag field. Apart from the three flag
 * helpers, each member is a plain getter or setter. The constructors set only id and uid, which
 * leaves every other field at its Java default of 0 or false.
 */
package com.huawei.soundrecorder.model.bean;

/**
 * 隐私信息实体
 *
 */
public class Privacy {
    private int id;
    private String uid;
    /**
     * 用户协议编号
     */
    private int userAgreementBranchId;
    private int userAgreementVersion;
    private long userAgreementSignTime;
    private boolean isUserAgreementAgreed;
    /**
     * 隐私政策编号
     */
    private int privacyStatementBranchId;
    private int privacyStatementVersion;
    private long privacyStatementSignTime;
    private boolean isPrivacyStatementAgreed;

    private long updateTime;

    /**
     * This bit set changes only through addFlag, removeFlag and clearFlag. There is no setter, so
     * callers combine bits instead of overwriting the whole value.
     */
    private int flag;

    public Privacy(String userId) {
        // A record built from a user id alone gets id 0.
        this(0, userId);
    }

    public Privacy(int id, String uid) {
        this.id = id;
        this.uid = uid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getUserAgreementBranchId() {
        return userAgreementBranchId;
    }

    public void setUserAgreementBranchId(int userAgreementBranchId) {
        this.userAgreementBranchId = userAgreementBranchId;
    }

    public int getUserAgreementVersion() {
        return userAgreementVersion;
    }

    public void setUserAgreementVersion(int userAgreementVersion) {
        this.userAgreementVersion = userAgreementVersion;
    }

    public long getUserAgreementSignTime() {
        return userAgreementSignTime;
    }

    public void setUserAgreementSignTime(long userAgreementSignTime) {
        this.userAgreementSignTime = userAgreementSignTime;
    }

    public boolean isUserAgreementAgreed() {
        return isUserAgreementAgreed;
    }

    public void setUserAgreementAgreed(boolean userAgreementAgreed) {
        isUserAgreementAgreed = userAgreementAgreed;
    }

    public int getPrivacyStatementBranchId() {
        return privacyStatementBranchId;
    }

    public void setPrivacyStatementBranchId(int privacyStatementBranchId) {
        this.privacyStatementBranchId = privacyStatementBranchId;
    }

    public int getPrivacyStatementVersion() {
        return privacyStatementVersion;
    }

    public void setPrivacyStatementVersion(int privacyStatementVersion) {
        this.privacyStatementVersion = privacyStatementVersion;
    }

    public long getPrivacyStatementSignTime() {
        return privacyStatementSignTime;
    }

    public void setPrivacyStatementSignTime(long privacyStatementSignTime) {
        this.privacyStatementSignTime = privacyStatementSignTime;
    }

    public boolean isPrivacyStatementAgreed() {
        return isPrivacyStatementAgreed;
    }

    public void setPrivacyStatementAgreed(boolean privacyStatementAgreed) {
        isPrivacyStatementAgreed = privacyStatementAgreed;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getFlag() {
        return flag;
    }

    public void addFlag(int flagAddant) {
        // A bitwise OR sets the given bits and keeps the rest. For example, flag 0b0101 plus
        // 0b0010 becomes 0b0111, and adding a bit that is already set changes nothing.
        flag = flag | flagAddant;
    }

    public void removeFlag(int flagRemoved) {
        // An AND with the complement clears only the given bits. For example, flag 0b0111 minus
        // 0b0010 leaves 0b0101, and removing a bit that is not set changes nothing.
        flag = flag & (~flagRemoved);
    }

    public void clearFlag() {
        // Resets every bit at once, unlike removeFlag, which clears only the bits passed to it.
        flag = 0;
    }
}
