/*
 * Starts a looper thread that owns a WorkHandler. getHandler blocks on a one-count latch until
 * run() has created the handler. If that wait is interrupted, it logs and may return null.
 */
package com.huawei.hms.mlsdk.aft.work;

import android.os.Looper;

import com.huawei.hms.mlsdk.aft.util.Logger;

import java.util.concurrent.CountDownLatch;

public class WorkThread extends Thread {

    private WorkHandler handler;

    private final CountDownLatch latch = new CountDownLatch(1);

    public WorkHandler getHandler() {
        try {
            latch.await();
        } catch (InterruptedException ie) {
            Logger.debug("WorkThread", "ie:" + ie.getMessage());
        }

        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new WorkHandler();
        latch.countDown();
        Looper.loop();
    }
}
