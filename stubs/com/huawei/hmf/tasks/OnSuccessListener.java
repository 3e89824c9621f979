/*
 * Stand-in for the HMS task library interface com.huawei.hmf.tasks.OnSuccessListener.
 */
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
