/*
 * Stand-in for the EMUI SDK class com.huawei.android.app.WallpaperManagerEx: the blurred
 * wallpaper is the platform wallpaper cut to the given screen rect and blurred by scaling down
 * and up; change callbacks come from the platform's wallpaper-colour listener.
 */
package com.huawei.android.app;

import android.app.AbsWallpaperManager;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

public class WallpaperManagerEx {
    private static final int BLUR_SCALE = 16;

    public static void setCallback(WallpaperManager manager, AbsWallpaperManager.IBlurWallpaperCallback callback) {
        if (manager == null || callback == null) {
            return;
        }
        try {
            manager.addOnColorsChangedListener((colors, which) -> callback.onBlurWallpaperChanged(),
                    new Handler(Looper.getMainLooper()));
        } catch (RuntimeException e) {
            // no wallpaper service: no change notifications
        }
    }

    /** The wallpaper part under rect (screen coordinates), blurred; null without a readable wallpaper. */
    public static Bitmap getBlurBitmap(WallpaperManager manager, Rect rect) {
        if (manager == null || rect == null || rect.isEmpty()) {
            return null;
        }
        Drawable wallpaper;
        try {
            wallpaper = manager.getDrawable();
        } catch (RuntimeException e) {
            return null;
        }
        if (wallpaper == null) {
            return null;
        }
        if (wallpaper.getBounds().isEmpty()) {
            wallpaper.setBounds(0, 0, wallpaper.getIntrinsicWidth(), wallpaper.getIntrinsicHeight());
        }
        Bitmap cut = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cut);
        canvas.translate(-rect.left, -rect.top);
        wallpaper.draw(canvas);
        Bitmap small = Bitmap.createScaledBitmap(cut, Math.max(1, rect.width() / BLUR_SCALE),
                Math.max(1, rect.height() / BLUR_SCALE), true);
        Bitmap blurred = Bitmap.createScaledBitmap(small, rect.width(), rect.height(), true);
        if (small != cut) {
            small.recycle();
        }
        if (blurred != cut) {
            cut.recycle();
        }
        return blurred;
    }
}
