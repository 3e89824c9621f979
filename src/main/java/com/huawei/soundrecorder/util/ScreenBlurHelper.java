/*
 * Produces a blurred, overlaid screenshot wrapped in a BitmapDrawable, and caches it for later
 * callers. getScreenShot answers at once from the cache. Otherwise it stores the listener and
 * posts to the main looper the start of a BitmapThread. Holding mLock, that thread captures the
 * screen, makes the bitmap mutable ARGB_8888, blurs it and applies an overlay. It then calls
 * notifyBlurResult, which swaps the cache, sizes the drawable to the display and calls the
 * listener on the worker thread. onDestroy recycles the cached bitmap so that the next request
 * captures again.
 */
package com.huawei.soundrecorder.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.RecorderUtils;
import com.huawei.android.util.NoExtAPIException;

import huawei.android.widget.effect.engine.HwBlurEngine;

public class ScreenBlurHelper {
    /**
     * 7 dp is converted to pixels once, when the class loads, so the radius scales with screen
     * density.
     */
    private static final int BLUR_RADIUS = RecorderUtils.dip2px(7);
    /**
     * Serializes BitmapThread runs, so only one capture runs at a time. A thread that waited then
     * finds the cached result and reuses it.
     */
    private final Object mLock = new Object[0];
    private BitmapThread mThread;
    private BitmapDrawable mBlurDrawable = null;
    /**
     * Only the most recent listener is kept. A later getScreenShot call replaces an earlier one,
     * and only the replacement is notified when the capture finishes.
     */
    private ScreenShotListener mListener = null;

    /**
     * A null listener is ignored. When a drawable is already cached, the callback runs
     * synchronously on the caller's thread and no capture starts.
     */
    public void getScreenShot(ScreenShotListener listener) {
        HwLog.info("ScreenBlurHelper", "getScreenShot");
        if (listener == null) {
            HwLog.error("ScreenBlurHelper", "getScreenShot listener == null");
            return;
        }
        if (mBlurDrawable != null) {
            HwLog.info("ScreenBlurHelper", "getScreenShot mBlurDrawable = " + mBlurDrawable);
            listener.notifyBlurResult(mBlurDrawable);
            return;
        }
        mListener = listener;
        // The thread is started from the main thread on a later loop pass, not inside this call.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                startBlurScreenshotThread();
            }
        });
    }

    /**
     * Only the cached drawable is released. The stored listener stays set.
     */
    public void onDestroy() {
        if (mBlurDrawable != null) {
            Bitmap bitmap = mBlurDrawable.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            mBlurDrawable = null;
        }
    }

    private void startBlurScreenshotThread() {
        HwLog.info("ScreenBlurHelper", "startBlurScreenshotThread");
        mThread = new BitmapThread();
        mThread.start();
        HwLog.info("ScreenBlurHelper", "mThread started");
    }

    /**
     * When the bitmap is null, mBlurDrawable is not replaced, and the listener receives whatever
     * drawable is currently cached.
     */
    private void notifyBlurResult(final Bitmap bitmap) {
        mThread = null;

        Bitmap bm = null;
        if (mBlurDrawable != null) {
            bm = mBlurDrawable.getBitmap();
        }
        // On the reuse path the bitmap passed in is the cached one itself, so the identity check
        // keeps it from being recycled while still in use.
        if (bm != null && bm != bitmap) {
            bm.recycle();
        }
        if (bitmap != null) {
            mBlurDrawable = new BitmapDrawable(AppUtils.getApp().getResources(), bitmap);
            setDrawableBound();
        }
        HwLog.info("ScreenBlurHelper", "notifyBlurResult ");
        if (mListener != null) {
            mListener.notifyBlurResult(mBlurDrawable);
        }
    }

    /**
     * getRealMetrics reports the full display size, including system decoration areas, so the
     * drawable's bounds cover the whole screen.
     */
    private void setDrawableBound() {
        if (mBlurDrawable == null) {
            return;
        }
        WindowManager wm = AppUtils.getSystemService(WindowManager.class);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        mBlurDrawable.setBounds(0, 0, metrics.widthPixels, metrics.heightPixels);
    }

    private class BitmapThread extends Thread {

        BitmapThread() {
            super.setName("BitmapThread");
        }

        @Override
        public void run() {
            HwLog.info("ScreenBlurHelper", "BitmapThread run");
            synchronized (mLock) {
                Bitmap bitMap = null;
                // An interrupted thread stops before capturing and notifies no one.
                if (isInterrupted()) {
                    return;
                }
                // A capture that finished while this thread waited is reused, as getScreenShot
                // does; a new one would recycle the bitmap already handed to the listener.
                if (mBlurDrawable != null) {
                    notifyBlurResult(mBlurDrawable.getBitmap());
                    return;
                }

                // Any Exception or Error from the capture leaves bitMap null, which the next step
                // reports to the listener as a failure.
                try {
                    bitMap = BlurUtils.screenShotBitmap(AppUtils.getApp(), 0.75f, false);
                    HwLog.info("ScreenBlurHelper", "screenShotBitmap end");
                } catch (IllegalStateException e) {
                    HwLog.error("ScreenBlurHelper", "screenShot: illegal state");
                } catch (Exception e) {
                    HwLog.error("ScreenBlurHelper", "screenShot , Exception");
                } catch (Error e) {
                    HwLog.error("ScreenBlurHelper", "startBlurScreenshotThread Error");
                }
                if (bitMap == null) {
                    HwLog.error("ScreenBlurHelper", "start screen shot fail,notify caller");
                    notifyBlurResult(null);
                    return;
                }
                // The fallback blurImage writes its result into the same bitmap it reads, which
                // needs a mutable bitmap. The original is recycled once it has been copied.
                if (!bitMap.isMutable() || bitMap.getConfig() != Config.ARGB_8888) {
                    Bitmap mutableBitmap =
                            bitMap.copy(Config.ARGB_8888, true);
                    HwLog.info("ScreenBlurHelper", "copyToARGB888 end");
                    bitMap.recycle();
                    bitMap = mutableBitmap;
                }
                try {
                    // If the platform blur engine is unavailable, NoExtAPIException switches to
                    // BlurUtils.blurImage, which is given bitMap as both input and output.
                    bitMap = HwBlurEngine.blur(bitMap, BLUR_RADIUS, 2);
                } catch (NoExtAPIException exception) {
                    HwLog.error("ScreenBlurHelper", "HwBlurEngine noExtAPIException !");
                    BlurUtils.blurImage(AppUtils.getApp(), bitMap, bitMap, BLUR_RADIUS);
                }
                HwLog.info("ScreenBlurHelper", "blurImage end");
                // The overlaid bitmap replaces the blurred one, which is recycled here.
                if (bitMap != null) {
                    final Bitmap bm =
                            BlurUtils.addBlackBoard(bitMap, 0xcc0d0d0d);
                    HwLog.info("ScreenBlurHelper", "addBlackBoard end");
                    bitMap.recycle();
                    bitMap = bm;
                }
                // An interruption after processing drops the result without caching it or calling
                // the listener.
                if (isInterrupted()) {
                    return;
                }
                notifyBlurResult(bitMap);
            }
        }
    }

    /**
     * Listener interface for screen blur.
     */
    public interface ScreenShotListener {
        /**
         * Called with the blurred screenshot drawable.
         */
        public void notifyBlurResult(BitmapDrawable drawable);
    }
}
