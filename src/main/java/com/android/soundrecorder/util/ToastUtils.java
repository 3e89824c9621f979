/*
 * Builds toasts on a context wrapped by AppUtils.getHwThemeContext. One recorder toast is kept so
 * that a newer status message replaces the previous one. Service callers post to the main handler,
 * so they may call from any thread.
 */
package com.android.soundrecorder.util;

import android.content.Context;
import android.widget.Toast;

import com.huawei.soundrecorder.util.AppExecutors;

/**
 * Toast工具类，Toast使用EMUI主题上下文。
 *
 */
public class ToastUtils {
    /**
     * showRecorderToast 复用的Toast，新提示出现时取消旧提示
     */
    private static Toast sRecorderToast;

    private ToastUtils() {
    }

    public static Toast makeText(Context context, int resId, int duration) {
        // Every toast in this class goes through these two factories and so gets the wrapped
        // context.
        return Toast.makeText(AppUtils.getHwThemeContext(context), resId, duration);
    }

    public static Toast makeText(Context context, String text, int duration) {
        return Toast.makeText(AppUtils.getHwThemeContext(context), text, duration);
    }

    public static void showShort(Context context, int resId) {
        makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, int resId) {
        makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static void showToast(Context context, int resId, int duration) {
        makeText(context, resId, duration).show();
    }

    /**
     * 录音状态提示：取消上一条尚未消失的提示后显示新提示。
     */
    public static void showRecorderToast(Context context, int resId, int duration) {
        // Cancelling first keeps status toasts from queueing up behind each other.
        if (sRecorderToast != null) {
            sRecorderToast.cancel();
        }
        // The application context is stored, so the static field does not hold the caller's
        // activity.
        sRecorderToast = makeText(context.getApplicationContext(), resId, duration);
        sRecorderToast.show();
    }

    /**
     * 服务等非界面场景：在主线程用应用上下文显示长提示。
     */
    public static void showLongToastForService(int resId) {
        showLongToastForService(AppUtils.getString(resId));
    }

    public static void showLongToastForService(String text) {
        // The string is resolved on the caller's thread; only building and showing the toast run
        // on the main thread.
        AppExecutors.mainHandler().post(() -> makeText(AppUtils.getApp(), text, Toast.LENGTH_LONG).show());
    }
}
