/*
 * Stand-in for the HMS account class com.huawei.hms.support.account.result.AuthAccount: the signed-in
 * account as the app reads it.
 */
package com.huawei.hms.support.account.result;

public class AuthAccount {
    private final String mUid;
    private final String mDisplayName;
    private final String mAvatarUriString;
    private final String mAccessToken;
    private final String mAgeRange;

    public AuthAccount(String uid, String displayName, String avatarUriString, String accessToken, String ageRange) {
        mUid = uid;
        mDisplayName = displayName;
        mAvatarUriString = avatarUriString;
        mAccessToken = accessToken;
        mAgeRange = ageRange;
    }

    public String getUid() {
        return mUid;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getAvatarUriString() {
        return mAvatarUriString;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    /**
     * "2" marks a child account.
     */
    public String getAgeRange() {
        return mAgeRange;
    }
}
