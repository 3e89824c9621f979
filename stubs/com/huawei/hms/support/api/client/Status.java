/*
 * Stand-in for the HMS core class com.huawei.hms.support.api.client.Status: a status code, and
 * optionally an Intent the app starts to let the user resolve it (sign in, pay...).
 */
package com.huawei.hms.support.api.client;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;

public class Status {
    private final int mStatusCode;
    private final String mStatusMessage;
    private final Intent mResolution;

    public Status(int statusCode) {
        this(statusCode, null, null);
    }

    public Status(int statusCode, String statusMessage, Intent resolution) {
        mStatusCode = statusCode;
        mStatusMessage = statusMessage;
        mResolution = resolution;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getStatusMessage() {
        return mStatusMessage;
    }

    public boolean hasResolution() {
        return mResolution != null;
    }

    /**
     * Starts the resolution; its result comes back to activity.onActivityResult with requestCode.
     * When nothing on the device handles it, SendIntentException is thrown.
     */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (mResolution == null) {
            throw new IntentSender.SendIntentException("no resolution");
        }
        try {
            activity.startActivityForResult(mResolution, requestCode);
        } catch (ActivityNotFoundException e) {
            throw new IntentSender.SendIntentException(e.getMessage());
        }
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + mStatusCode + ", resolution=" + (mResolution != null) + '}';
    }
}
