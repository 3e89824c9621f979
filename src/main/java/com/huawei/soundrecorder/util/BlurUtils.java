/*
 * Provides bitmap effects and screen capture. blurImage runs the RenderScript intrinsic blur from
 * one bitmap into another, and addBlackBoard boosts saturation and lays a color over a copy.
 * screenShotBitmap captures the display scaled by a ratio. It picks its path from getLazyState,
 * which reads the global "single_hand_mode" setting; getScreenshotRect reads the same setting to
 * choose the crop, so both stay consistent for one call.
 */
package com.huawei.soundrecorder.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.provider.Settings;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSInvalidStateException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.ScreenUtils;
import com.huawei.screenrecorder.activities.SurfaceControlEx;

public class BlurUtils {
    private static final String TAG = "BlurUtils";

    public static Bitmap blurImage(Context context, Bitmap tmpIn, Bitmap outIn, int radius) {
        Element elementIn;
        Element elementOut;
        RenderScript renderScript;
        if (context == null || tmpIn == null || outIn == null) {
            HwLog.warn(TAG, "blurImage() parameter is null");
            return null;
        }
        // Radius must lie in 1..25, the range the blur intrinsic accepts. Any other value returns
        // null before a RenderScript context is created, so nothing needs releasing.
        if (radius <= 0 || radius > 25) {
            HwLog.warn(TAG, "blurImage() parameter radius is incorrect, radius = " + radius);
            return null;
        }
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null) {
            renderScript = RenderScript.create(applicationContext);
        } else {
            renderScript = RenderScript.create(context);
        }
        if (renderScript == null) {
            HwLog.warn(TAG, "blurImage() renderScript consturct error");
            return null;
        }
        // The output allocation takes the input's type, so the blur produces an image with tmpIn's
        // size and format, which is then copied into outIn; outIn therefore has to match tmpIn in
        // dimensions.
        Allocation tmpIn2 = Allocation.createFromBitmap(renderScript, tmpIn,
                Allocation.MipmapControl.MIPMAP_NONE, 1);
        Allocation tmpOut = Allocation.createTyped(renderScript, tmpIn2.getType());
        // This check runs only for ARGB_8888 outputs. On an element mismatch it frees both
        // allocations and the RenderScript context before returning null, so no native resources
        // are left behind on that path.
        if (outIn.getConfig() == Bitmap.Config.ARGB_8888) {
            elementIn = tmpIn2.getType().getElement();
            elementOut = tmpOut.getType().getElement();
            if (!elementIn.isCompatible(Element.RGBA_8888(renderScript))
                    || !elementOut.isCompatible(Element.RGBA_8888(renderScript))) {
                HwLog.warn(TAG, "elementIn kind =" + elementIn.getDataKind()
                        + ", type =" + elementIn.getDataType()
                        + ". size =" + elementIn.getBytesSize()
                        + " elementOut kind =" + elementOut.getDataKind()
                        + ", type =" + elementOut.getDataType()
                        + ". size =" + elementOut.getBytesSize());
                destroyAllocation(tmpIn2, "tmpIn");
                destroyAllocation(tmpOut, "tmpOut");
                renderScript.destroy();
                return null;
            }
        }
        ScriptIntrinsicBlur create = ScriptIntrinsicBlur.create(renderScript,
                Element.U8_4(renderScript));
        create.setRadius((float) radius);
        create.setInput(tmpIn2);
        create.forEach(tmpOut);
        // The result is written into outIn and that same bitmap is returned; tmpIn is left
        // unchanged. Cleanup runs only after the copy, because destroying the allocations first
        // would lose the output.
        tmpOut.copyTo(outIn);
        destroyAllocation(tmpIn2, "tmpIn");
        destroyAllocation(tmpOut, "tmpOut");
        renderScript.destroy();
        return outIn;
    }

    /**
     * Tolerates a null allocation and logs every exception from destroy, so releasing one
     * allocation never stops the other or the RenderScript destroy that follows.
     */
    private static void destroyAllocation(Allocation allocation, String id) {
        if (allocation != null) {
            try {
                allocation.destroy();
            } catch (RSInvalidStateException e) {
                HwLog.error(TAG , "destroy " + id + " catch RSInvalidStateException");
            } catch (Exception e2) {
                HwLog.error(TAG , "destroy " + id + e2.getClass());
            }
        }
    }

    /**
     * Draws the input into a new ARGB_8888 bitmap of the same size with saturation 1.5, then fills
     * the canvas with the mix color over it. A translucent mix therefore tints or darkens the
     * image. A null input is returned as is.
     */
    public static Bitmap addBlackBoard(Bitmap bitmap, int mix) {
        if (bitmap == null) {
            HwLog.error(TAG, "addBlackBoard context == null");
            return bitmap;
        }
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(1.5f);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        Bitmap imgOut = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(imgOut);
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
        canvas.drawColor(mix);
        return imgOut;
    }

    public static Bitmap screenShotBitmap(Context context, float mRatio, boolean isLivePhoto) {
        Bitmap retBitmap;
        if (context == null) {
            HwLog.error(TAG, "screenShotBitmap context == null");
            return null;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        context.getSystemService(WindowManager.class).getDefaultDisplay().getRealMetrics(
                displayMetrics);
        int[] dims = new int[2];
        // Scales the real display size by mRatio and rounds down to an even number, e.g. 1083 px
        // at 0.5 gives 541.5, then 541, then 540.
        dims[0] = ((int) (((float) displayMetrics.widthPixels) * mRatio)) / 2 * 2;
        dims[1] = ((int) (((float) displayMetrics.heightPixels) * mRatio)) / 2 * 2;
        Rect sourceCrop = getScreenshotRect(context);
        // In the left or right "single_hand_mode" state, the crop rectangle from getScreenshotRect
        // is captured directly at the even-rounded dims.
        if (isLazyMode(context)) {
            retBitmap = SurfaceControlEx.screenshot(sourceCrop, dims[0], dims[1],
                    Integer.MIN_VALUE, Integer.MAX_VALUE, false, 0);
        } else {
            int rotation = getOrientation(context);
            int statusBarHeight = isLivePhoto ? 0 : ScreenUtils.getStatusBarHeight();
            Bitmap bitmap;
            // At rotation 0 the status bar height is cut from the top, otherwise from the left
            // edge. Live photos use a height of 0, so the full screen is kept. The capture is then
            // scaled by mRatio, again rounded to even sizes.
            sourceCrop = rotation == 0 ? new Rect(0, statusBarHeight,
                    displayMetrics.widthPixels, displayMetrics.heightPixels)
                    : new Rect(statusBarHeight, 0,
                            displayMetrics.widthPixels, displayMetrics.heightPixels);
            bitmap = SurfaceControlEx.screenshot(sourceCrop, sourceCrop.width(),
                    sourceCrop.height(), rotation);
            if (bitmap == null) {
                HwLog.error(TAG, "screenShotBitmap error realBitmap is null");
                return bitmap;
            }
            retBitmap = Bitmap.createScaledBitmap(bitmap,
                    ((int) (((float) bitmap.getWidth()) * mRatio)) / 2 * 2,
                    ((int) (((float) bitmap.getHeight()) * mRatio)) / 2 * 2, true);
        }
        if (retBitmap == null) {
            HwLog.error(TAG, "screenShotBitmap error bitmap is null");
            return retBitmap;
        }
        // Asks for the bitmap's drawing data to be prepared ahead of its first draw.
        retBitmap.prepareToDraw();
        return retBitmap;
    }

    /**
     * Returns 0 when the setting is missing, empty or unrecognized, 1 when it contains "left" and
     * 2 when it contains "right". "left" is tested first, so a value containing both words yields
     * 1.
     */
    private static int getLazyState(Context context) {
        String status = Settings.Global.getString(context.getContentResolver(),
                "single_hand_mode");
        int lazyState = 0;
        if (status != null && !"".equals(status)) {
            if (status.contains("left")) {
                lazyState = 1;
            } else if (status.contains("right")) {
                lazyState = 2;
            } else {
                HwLog.info(TAG, "get settings single hand mode is illegal;");
            }
        }
        return lazyState;
    }

    private static boolean isLazyMode(Context context) {
        if (getLazyState(context) != 0) {
            return true;
        }
        return false;
    }

    /**
     * State 1 keeps the left 75% of the width and the bottom 75% of the height: 1080x2340 gives
     * Rect(0, 585, 810, 2340). State 2 keeps the right part: Rect(270, 585, 1080, 2340). State 0
     * returns null.
     */
    private static Rect getScreenshotRect(Context context) {
        if (context == null) {
            return null;
        }
        Display display =
                context.getSystemService(WindowManager.class).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getRealMetrics(displayMetrics);
        Rect rect = null;
        int state = getLazyState(context);
        if (state == 1) {
            rect = new Rect(0, (int) (((float) displayMetrics.heightPixels)
                * 0.25f), (int) (((float) displayMetrics.widthPixels)
                * 0.75f), displayMetrics.heightPixels);
        } else if (state == 2) {
            rect = new Rect((int) (((float) displayMetrics.widthPixels)
                * 0.25f), (int)
                    (((float) displayMetrics.heightPixels)
                    * 0.25f), displayMetrics.widthPixels,
                        displayMetrics.heightPixels);
        } else {
            HwLog.info(TAG, "lazy state is illegal;");
        }
        return rect;
    }

    /**
     * Returns the default display's rotation constant, from 0 to 3, and 0 for a null context.
     * screenShotBitmap treats 0 as the only rotation whose status bar is at the top.
     */
    public static int getOrientation(Context context) {
        if (context == null) {
            HwLog.error(TAG, "getNavigationbarStatus context == null");
            return 0;
        }
        return context.getSystemService(WindowManager.class).getDefaultDisplay().getRotation();
    }
}
