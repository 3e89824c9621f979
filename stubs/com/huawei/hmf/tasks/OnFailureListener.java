/*
 * Stand-in for the HMS task library interface com.huawei.hmf.tasks.OnFailureListener.
 */
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception exception);
}
