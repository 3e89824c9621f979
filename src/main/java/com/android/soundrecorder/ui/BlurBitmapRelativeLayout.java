/*
 * Relative layout whose background is a blurred copy of the wallpaper region it covers on screen.
 * init registers for blur-wallpaper change callbacks and creates a handler on the main looper. The
 * first layout with no drawable builds the background; a change callback posts message 1, keeping
 * at most one pending, and the handler rebuilds on the main thread. Each rebuild recycles the
 * previous bitmap first. Detaching unregisters, drops pending messages and recycles the bitmap, so
 * reattaching rebuilds on the next layout.
 */
package com.android.soundrecorder.ui;

import android.app.AbsWallpaperManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.Log;
import com.huawei.android.app.WallpaperManagerEx;
import com.huawei.soundrecorder.R;

public class BlurBitmapRelativeLayout extends RelativeLayout implements
                                    AbsWallpaperManager.IBlurWallpaperCallback {
    private WallpaperManager mWallpaperManager;
    private Drawable mDrawable;
    /**
     * Created only when a WallpaperManager exists, the same condition under which the callback
     * that uses it is registered.
     */
    private Handler mHandler;

    public BlurBitmapRelativeLayout(Context context) {
        super(context);
        init();
    }

    public BlurBitmapRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BlurBitmapRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        WallpaperManager wallpaperManager = getContext().getSystemService(WallpaperManager.class);
        if (wallpaperManager != null) {
            mWallpaperManager = wallpaperManager;
            // Registered here and again on each attach, since detaching clears it.
            WallpaperManagerEx.setCallback(mWallpaperManager, this);
            initHandler(getContext().getMainLooper());
        }
    }

    private void setBlurWallpaperBackground() {
        // The rectangle is the view's on-screen bounds: at location (0, 100) with size 1080x600 it
        // becomes left 0, top 100, right 1080, bottom 700.
        Rect rect = new Rect();
        final int offset[] = new int[2];
        getLocationOnScreen(offset);
        rect.left = offset[0];
        rect.top = offset[1];
        rect.right = offset[0] + getWidth();
        rect.bottom = offset[1] + getHeight();
        // Before the first layout the width and height are 0, so nothing is built and mDrawable
        // stays null; the next onLayout then tries again.
        if (mWallpaperManager == null || rect.width() <= 0 || rect.height() <= 0) {
            return;
        }
        // The old bitmap is recycled before it is replaced, so at most one blurred bitmap is held
        // at a time.
        recycleBackBitmap();
        Bitmap wallpaperBitmap = WallpaperManagerEx.getBlurBitmap(mWallpaperManager, rect);
        mDrawable = new BitmapDrawable(getResources(), wallpaperBitmap);
        // set background color filter
        int mainBg = AppUtils.isAtLeastQ()
                ? AppUtils.getColorIdByAttributeId(getContext(), android.R.attr.colorBackground)
                : AppUtils.getApp().getColor(R.color.emui_color_bg);
        // DARKEN keeps the darker of the bitmap and the theme background colour for each channel,
        // which tints the blur toward the background.
        mDrawable.setColorFilter(mainBg, PorterDuff.Mode.DARKEN);
        setBackground(mDrawable);
        Log.d("BlurRelativeLayout", "create BackBitmap");
    }

    private void recycleBackBitmap() {
        if (mDrawable != null) {
            mDrawable.clearColorFilter();
            Bitmap bitmap = null;
            if (mDrawable instanceof BitmapDrawable) {
                BitmapDrawable tmp = (BitmapDrawable) mDrawable;
                bitmap = tmp.getBitmap();
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                Log.d("BlurRelativeLayout", "recycleBackBitmap");
                bitmap.recycle();
            }
            mDrawable = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mWallpaperManager != null) {
            WallpaperManagerEx.setCallback(mWallpaperManager, this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mWallpaperManager != null) {
            WallpaperManagerEx.setCallback(mWallpaperManager, null);
        }
        if (mHandler != null) {
            // Drops a pending rebuild, which would otherwise recreate the background after the
            // view has left the window.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mDrawable != null) {
            mDrawable.setCallback(null);
        }
        // recycle drawable
        setBackground(null);
        // The background is cleared first so the view no longer draws the bitmap that is recycled
        // here.
        recycleBackBitmap();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Rebuilds only when no drawable exists, so ordinary relayouts reuse the current
        // background; wallpaper changes are handled through the handler instead.
        if (mDrawable == null) {
            setBlurWallpaperBackground();
        }
    }

    @Override
    public void onBlurWallpaperChanged() {
        // refresh the blur background through the handler
        final int messageId = 1;
        // Removing a pending message merges a burst of change callbacks into a single rebuild.
        if (mHandler.hasMessages(messageId)) {
            mHandler.removeMessages(messageId);
        }
        mHandler.sendEmptyMessage(messageId);
    }

    private void initHandler(Looper looper) {
        // Bound to the main looper, so setBlurWallpaperBackground always runs on the UI thread.
        mHandler =  new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // This lock is on the Handler object, not on the layout.
                        synchronized (this) {
                            setBlurWallpaperBackground();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }
}
