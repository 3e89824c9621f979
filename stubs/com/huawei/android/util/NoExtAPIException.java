/*
 * Stand-in for the EMUI SDK class com.huawei.android.util.NoExtAPIException: thrown by a vendor
 * API that the running system does not have (unchecked).
 */
package com.huawei.android.util;

public class NoExtAPIException extends RuntimeException {
    public NoExtAPIException(String message) {
        super(message);
    }
}
