/*
 * Stand-in for the Play services task interface com.google.android.gms.tasks.OnSuccessListener.
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
