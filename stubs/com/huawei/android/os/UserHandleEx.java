/*
 * Stand-in for the EMUI SDK class com.huawei.android.os.UserHandleEx (user-id helpers of the
 * hidden android.os.UserHandle API).
 */
package com.huawei.android.os;

import android.os.UserHandle;

public class UserHandleEx {
    /** Every user (user id -1), as the platform's UserHandle.ALL. */
    public static final UserHandle ALL = UserHandle.of(-1);

    private static final int PER_USER_RANGE = 100000;

    /** The user a uid belongs to, e.g. uid 1010123 -> user 10. */
    public static int getUserId(int uid) {
        return uid / PER_USER_RANGE;
    }
}
