package com.android.soundrecorder.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.os.BuildEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.view.WindowManagerEx;
import com.huawei.soundrecorder.compat.ColumnSystemExt;
import com.huawei.soundrecorder.util.AdaptAgingUtils;
import com.huawei.soundrecorder.util.BlurUtils;
import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Static helpers that answer display, orientation, window-mode and locale questions from app
 * resources, system settings and system properties.
 */
public class ScreenUtils {
    private static final String TAG = "ScreenUtils";

    /**
     * Read once when the class loads, so a later change to the property is not seen until the
     * process restarts.
     */
    private static final boolean IS_PAD = "tablet".equals(SystemPropertiesEx.get("ro.build.characteristics", ""));

    /**
     * True if auto display mode is supported.
     */
    private static final boolean IS_SUPPORT_DISPLAY_MODE =
            SystemPropertiesEx.getBoolean("ro.config.auto_display_mode", false);

    // Huawei activity window modes returned by ActivityManagerEx.getActivityWindowMode
    private static final int HW_WINDOWING_MODE_SPLIT_SCREEN_PRIMARY = 100;

    private static final int HW_WINDOWING_MODE_SPLIT_SCREEN_SECONDARY = 101;

    private static final int HW_WINDOWING_MODE_FREEFORM = 102;

    /**
     * query whether navigationbar is open.
     * @return true if navigationbar is open.
     */
    public static boolean isNavigationBarOpen() {
        // The setting defaults to 0 when absent, so the bar counts as open unless the setting is
        // exactly 1.
        boolean isOpen = Settings.Global.getInt(AppUtils.getContentResolver(), "navigationbar_is_min", 0) != 1;
        HwLog.debug(TAG, "isNavigationBarOpen = " + isOpen);
        return isOpen;
    }

    /**
     * if currentActivity is portrait.
     * @return if currentActivity is portrait.
     * */
    public static boolean isPortrait() {
        return AppUtils.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * if currentActivity is landscape.
     * @return if currentActivity is landscape.
     * */
    public static boolean isLandscape() {
        return AppUtils.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * if current device is Portrait.
     * @return if current device is Portrait.
     * */
    public static boolean isDevicePortrait() {
        return getFullWindowHeight() > getFullWindowWidth();
    }

    /**
     * if current device is LandScape.
     * @return if current device is LandScape.
     * */
    public static boolean isDeviceLandscape() {
        return getFullWindowHeight() < getFullWindowWidth();
    }

    /**
     * if current device is pad.
     * @return if device is pad.
     */
    public static boolean isPad() {
        return IS_PAD;
    }

    /**
     * get initial density dpi.
     * @return density dpi.
     */
    public static int getInitDpi() {
        // Falls back to the current dpi when the setting is absent, so the bigger-display ratio is
        // then 1 and reads as not bigger.
        return Settings.Secure.getInt(AppUtils.getContentResolver(), "init_dpi", getCurrentDpi());
    }

    /**
     * get current density dpi.
     * @return density dpi.
     */
    public static int getCurrentDpi() {
        return AppUtils.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * calculate real dpi scale.
     * @return scale.
     **/
    public static float getRealDpiScale() {
        // Prefers the real LCD density, then the plain LCD density, then 0 when neither property
        // is set.
        int rawDpi = SystemPropertiesEx.getInt("ro.sf.real_lcd_density",
                SystemPropertiesEx.getInt("ro.sf.lcd_density", 0));
        // Defaults to the raw density, so an unset user dpi gives a scale of 1. For example, raw
        // 480 and user dpi 420 give about 1.143.
        int dpi = SystemPropertiesEx.getInt("persist.sys.dpi", rawDpi);
        if (IS_SUPPORT_DISPLAY_MODE && dpi != 0) {
            return (float) rawDpi / (dpi * 1.0f);
        }
        return 1.0f;
    }

    /**
     * resolves whether font scale bigger than 1.2X.
     * @param context for resources resolving.
     * @return true if font scale bigger than 1.2X.
     **/
    public static boolean isFontSizeAtLeastBig(Context context) {
        if (context == null) {
            return false;
        }
        // The divisor is clamped to at least 0.05, which avoids dividing by zero when the raw
        // density is 0. Example: font scale 1.3 over dpi scale 1.0 gives 1.3, which counts as big.
        float fontSizeScale = AdaptAgingUtils.getFontScale(context) / Math.max(getRealDpiScale(), 0.05f);
        // Compared against just under 1.2, so a scale of exactly 1.2 also counts as big.
        return fontSizeScale > 1.1999999f;
    }

    /**
     * resolves whether the display is in bigger display mode.
     * @return true if the display is in bigger display mode.
     */
    private static boolean isBiggerDisplayMode() {
        int initDpi = getInitDpi();
        // With no baseline dpi there is nothing to compare against, and the ratio below would
        // divide by zero.
        if (initDpi == 0) {
            return false;
        }
        int currentDpi = getCurrentDpi();
        // A non-normal scale mode on a short window counts as bigger regardless of dpi.
        if (AdaptAgingUtils.getScaleMode() != AdaptAgingUtils.ScaleMode.NORMAL && isSmallerHeight()) {
            return true;
        }
        // The ratio must be strictly above 1.2. Example: init 400 and current 500 give 1.25, which
        // is true; current 480 gives exactly 1.2, which is false.
        return currentDpi > initDpi && currentDpi * 1.0f / initDpi > 1.2f;
    }

    /** return whether the app has at most 600dp height. */
    private static boolean isSmallerHeight() {
        DisplayMetrics dm = AppUtils.getResources().getDisplayMetrics();
        // Height in dp, inclusive of 600. For example, 1200 px at density 2.0 is 600 dp, which
        // counts as smaller.
        return dm.heightPixels / dm.density <= 600;
    }

    /**
     * resolves whether pad in landscape and is bigger display mode.
     * @return true if pad in landscape and is bigger display mode,
     *         else return false.
     */
    public static boolean isPadInLandscapeBiggerDisplayMode() {
        return isPad() && isLandscape() && isBiggerDisplayMode();
    }

    /**
     * If the device can rotate.
     * @return true if device can rotate.
     */
    public static boolean isSupportRotation() {
        // Only tablets and unfolded foldables are treated as rotatable; the cutout callbacks below
        // depend on this.
        return IS_PAD || isFoldableDeviceFull();
    }

    /**
     * If the device is foldable.
     * @return true is device is foldable.
     */
    public static boolean isFoldableDevice() {
        // Older EMUI SDK levels never query the fold manager and always report not foldable.
        if (BuildEx.VERSION.EMUI_SDK_INT < 19) {
            return false;
        }
        try {
            Class<?> foldableClz = Class.forName("com.huawei.android.fsm.HwFoldScreenManagerEx");
            if (foldableClz == null) {
                return false;
            }
            // A static method, so it is invoked with a null receiver. A result that is not a
            // Boolean falls through to false.
            Object isFoldable = foldableClz.getMethod("isFoldable").invoke(null);
            if (isFoldable instanceof Boolean) {
                boolean isFoldableValue = (boolean)isFoldable;
                if (isFoldableValue) {
                    HwLog.info(TAG, "isFoldableDeviceFull -> is Foldable");
                }
                return isFoldableValue;
            }
        } catch (ClassNotFoundException e) {
            HwLog.info(TAG, "isFoldableDeviceFull = no Class");
        } catch (NoSuchMethodException e) {
            HwLog.info(TAG, "isFoldableDeviceFull = no Method");
        } catch (IllegalAccessException e) {
            HwLog.info(TAG, "isFoldableDeviceFull = error IllegalAccess");
        } catch (InvocationTargetException e) {
            HwLog.info(TAG, "isFoldableDeviceFull = error InvocationTarget");
        }
        return false;
    }

    /**
     * If the device is foldable in full display mode.
     * @return true is device is foldable and in full display mode.
     */
    public static boolean isFoldableDeviceFull() {
        if (BuildEx.VERSION.EMUI_SDK_INT < 19) {
            return false;
        }
        // Only display mode 1 counts as the full mode here.
        final int mainDisplayMode = 1;
        try {
            Class<?> foldableClz = Class.forName("com.huawei.android.fsm.HwFoldScreenManagerEx");
            if (foldableClz == null) {
                return false;
            }
            Method isFoldableMethod = foldableClz.getMethod("isFoldable");
            Method getDisplayModeMethod = foldableClz.getMethod("getDisplayMode");
            Object isFoldable = isFoldableMethod.invoke(null);
            Object displayMode = getDisplayModeMethod.invoke(null);
            // Both values must have the expected boxed types; otherwise the method returns false.
            if (isFoldable instanceof Boolean && displayMode instanceof Integer) {
                boolean isFoldableValue = (boolean)isFoldable;
                int displayModeValue = (int)displayMode;
                if (isFoldableValue) {
                    HwLog.info(TAG, "isFoldableDeviceFull -> is Foldable");
                    HwLog.info(TAG, "isFoldableDeviceFull -> displayMode = " + displayModeValue);
                }
                return isFoldableValue && displayModeValue == mainDisplayMode;
            }
        } catch (ClassNotFoundException e) {
            HwLog.info(TAG, "isFoldableDeviceFull = no Class");
        } catch (NoSuchMethodException e) {
            HwLog.info(TAG, "isFoldableDeviceFull = no Method");
        } catch (IllegalAccessException e) {
            HwLog.info(TAG, "isFoldableDeviceFull = error IllegalAccess");
        } catch (InvocationTargetException e) {
            HwLog.info(TAG, "isFoldableDeviceFull = error InvocationTarget");
        }
        return false;
    }

    /**
     * if device has navigationbar.
     * @return -1 when device has no navigationbar
     * */
    public static int getNavigationBarHeight() {
        // getIdentifier returns 0 when the framework dimen is missing, leaving the -1 sentinel.
        // This reports the configured dimen, not whether the bar is currently shown.
        int navigationBarHeight = -1;
        Resources res = AppUtils.getResources();
        int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            navigationBarHeight = res.getDimensionPixelSize(resourceId);
        }
        HwLog.debug(TAG, "navigationBarHeight = " + navigationBarHeight);
        return navigationBarHeight;
    }

    /**
     * get status barheight.
     * @return -1 when on statusbar to get status barheight
     * */
    public static int getStatusBarHeight() {
        int statusBarHeight = -1;
        Resources res = AppUtils.getResources();
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = res.getDimensionPixelSize(resourceId);
        }
        HwLog.debug(TAG, "getStatusBarHeight = " + statusBarHeight);
        return statusBarHeight;
    }

    /**
     * get actionbar  height.
     * @param context for resources resolving.
     * @return actionbar height.
     * */
    public static int getActionBarHeight(Context context) {
        // Returns 0 for a null context or when the theme does not resolve actionBarSize.
        int actionBarHeight = 0;
        if (context == null) {
            HwLog.error(TAG, "getActionBarHeight() --> get null context.");
            return actionBarHeight;
        }
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    /**
     * get window height.
     * @return window height.
     * */
    public static int getWindowHeight() {
        // Resource display metrics describe the app's area, which can be smaller than the physical
        // display that getRealMetrics reports.
        return AppUtils.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * get device full window height.
     * @return device full window height.
     * */
    public static int  getFullWindowHeight(){
        WindowManager windowManager = AppUtils.getSystemService(WindowManager.class);
        if (windowManager != null) {
            DisplayMetrics dm = new DisplayMetrics();
            // Real metrics include system decorations, so this is the full physical height.
            // Without a WindowManager it falls back to the resource height.
            windowManager.getDefaultDisplay().getRealMetrics(dm);
            return dm.heightPixels;
        } else {
            return getWindowHeight();
        }
    }

    /**
     * get device full window width.
     * @return device full window width.
     * */
    public static int  getFullWindowWidth(){
        WindowManager windowManager = AppUtils.getSystemService(WindowManager.class);
        if (windowManager != null) {
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(dm);
            return dm.widthPixels;
        } else {
            return getWindowWidth();
        }
    }

    /**
     * get window width.
     * @return window width.
     * */
    public static int getWindowWidth() {
        return AppUtils.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * whether the currrent width is smaller than 600dp.
     * @return true if the currrent width is smaller than 600dp.
     * */
    public static boolean isSmallerThan600Dp() {
        DisplayMetrics dm = AppUtils.getResources().getDisplayMetrics();
        // Strictly below 600 dp, unlike the inclusive height check above.
        return dm.widthPixels / dm.density < 600;
    }

    /**
     * set HwCutout mode.
     * @param cutoutLayoutListener the listener for cutoutLayout.
     * @param window current Activity window.
     */
    public static void setCutoutLayoutMode(Window window, final CutoutLayoutListener cutoutLayoutListener) {
        if (window != null) {
            // The window's content view receives the insets listener.
            final View rootView = window.findViewById(android.R.id.content);
            setCutoutLayoutMode(window, rootView, cutoutLayoutListener);
        }
    }

    /**
     * set HwCutout mode.
     * @param window current Activity Window.
     * @param parentView current parentView.
     * @param cutoutLayoutListener the listener for cutoutLayout.
     */
    @SuppressWarnings("unchecked")
    public static void setCutoutLayoutMode(final Window window, View parentView, final CutoutLayoutListener cutoutLayoutListener) {
        HwLog.info(TAG, "setCutoutLayoutMode");
        if (window == null || parentView == null) {
            HwLog.error(TAG, "window or rootView is NULL.");
            return;
        }
        // Cutout and side modes are applied only when the curved-side property is non-empty.
        if (!SystemPropertiesEx.get("ro.config.hw_curved_side_disp", "").isEmpty()) {
            setDisplayCutoutMode(window);
            setDisplaySideMode(window);
        }
        // Held weakly so that the view's listener does not keep the callback owner alive. Once it
        // is collected, insets pass through with no callback. The raw WeakReference is why the
        // unchecked warning is suppressed.
        final WeakReference<CutoutLayoutListener> reference = new WeakReference(cutoutLayoutListener);
        parentView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                CutoutLayoutListener tempListener = reference.get();
                if (tempListener != null) {
                    applyWindowInsets(tempListener, windowInsets);
                }
                // Insets are returned unconsumed, so child views still receive them.
                return windowInsets;
            }
        });
    }

    /**
     * set display without bezel less screen mode.
     * @param window current Activity window.
     */
    public static void setBezelLessScreenMode(Window window) {
        HwLog.info(TAG, "setBezelLessScreenMode");
        if(window == null){
            HwLog.error(TAG, "window is NULL.");
            return;
        }
        if (!SystemPropertiesEx.get("ro.config.hw_curved_side_disp", "").isEmpty()) {
            setDisplaySideMode(window);
        }
    }

    /**
     * set display cutout mode.
     * in DISPLAY_CUTOUT_MODE_SHORT_EDGES, will draw into cutout area near status bar in vertical screen
     * @param window current Activity window.
     */
    private static void setDisplayCutoutMode(Window window) {
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(attrs);
    }

    private static void setDisplaySideMode(Window window) {
        try {
            WindowManager.LayoutParams attrs = window.getAttributes();
            // NoSuchMethodError is caught for systems whose LayoutParamsEx lacks this method.
            WindowManagerEx.LayoutParamsEx attrsEx = new WindowManagerEx.LayoutParamsEx(attrs);
            attrsEx.setDisplaySideMode(1);
        } catch (NoSuchMethodError e) {
            HwLog.debug(TAG, "Don`t set display side mode.");
        }
    }

    /**
     * listener for cutoutLayout.
     * @param cutoutLayoutListener the listener for cutoutLayout.
     * @param windowInsets current windowInsets.
     */
    private static void applyWindowInsets(final CutoutLayoutListener cutoutLayoutListener, WindowInsets windowInsets) {
        HwLog.info(TAG, "onApplyWindowInsets.");
        int paddingLeft = 0;
        int paddingRight = 0;

        // In landscape, only the cutout side gets padding: the left side at ROTATION_90, and the
        // right side at ROTATION_270 only when the navigation bar is minimized. When the
        // orientation is neither portrait nor landscape, both callbacks are reset to zero.
        if (isLandscape()) {
            if (null != cutoutLayoutListener) {
                // Not support displaySafeInsets in landscape now
                cutoutLayoutListener.displaySafeInsets(0, 0);
            }

            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if (null != displayCutout) {
                int currentRotation = BlurUtils.getOrientation(AppUtils.getApp());
                if (currentRotation == Surface.ROTATION_90) {
                    paddingLeft = displayCutout.getSafeInsetLeft();
                } else if (currentRotation == Surface.ROTATION_270 && !isNavigationBarOpen()) {
                    paddingRight = displayCutout.getSafeInsetRight();
                } else {
                    // for any other rotation, or ROTATION_270 with navigationBar open, do not set cutout.
                    HwLog.debug(TAG, "Do nothing.");
                }
                HwLog.debug(TAG, "paddingLeft=" + paddingLeft + ", paddingRight = " + paddingRight);
            }
            // setCutout is reported only on rotatable devices, while displaySafeInsets is always
            // reported.
            if(null != cutoutLayoutListener && isSupportRotation()){
                cutoutLayoutListener.setCutout(paddingLeft, paddingRight);
            }
        } else if (isPortrait()) {
            if (null != cutoutLayoutListener && isSupportRotation()) {
                cutoutLayoutListener.setCutout(0, 0);
            }
            // Uses the vendor safe insets, which are an empty Rect when unavailable, so portrait
            // then reports zeros.
            Rect safeInsets = ScreenUtils.getDisplaySafeInsets();
            paddingLeft = safeInsets.left;
            paddingRight = safeInsets.right;
            if (null != cutoutLayoutListener) {
                cutoutLayoutListener.displaySafeInsets(paddingLeft, paddingRight);
            }
        } else {
            if(null != cutoutLayoutListener && isSupportRotation()){
                cutoutLayoutListener.setCutout(0, 0);
            }
            if (null != cutoutLayoutListener) {
                cutoutLayoutListener.displaySafeInsets(0, 0);
            }
        }
    }

    /**
     * setPadding leftRight view.
     * @param leftPadding the leftPadding pading.
     * @param rightPadding the rightPadding.
     * @param views will be set padding left and right
     */
    public static void setViewsCutout(int leftPadding, int rightPadding, View... views) {
        // Accepts a null array and skips null entries. Top and bottom padding are always reset to
        // 0.
        if(views==null){
            return;
        }
        for (View view : views) {
            if (view != null) {
                view.setPadding(leftPadding, 0, rightPadding, 0);
            }
        }
    }

    /**
     * Callback used to notify components about display size info.
     */
    public interface CutoutLayoutListener {
        /**
         * listener for rotate 90 or 270.
         * @param leftPadding the leftPadding padding.
         * @param rightPadding the rightPadding padding.
         */
        void setCutout(int leftPadding, int rightPadding);

        /**
         * the display rect of safe insets.
         * @param leftInset the leftInset padding.
         * @param rightInset the rightInset padding.
         */
        void displaySafeInsets(int leftInset, int rightInset);
    }

    /**
     * get display of safe insets
     */
    public static Rect getDisplaySafeInsets() {
        // Any reflection failure, or a result that is not a Rect, yields an empty Rect, so callers
        // never get null.
        try {
            Class<?> cls = Class.forName("com.huawei.android.view.ExtDisplaySizeUtilEx");
            //get ExtDisplaySizeUtilEx's Instance
            Object obj = cls.newInstance();
            //get getDisplaySafeInsets method
            Method displaySafeInsetsMethod = cls.getMethod("getDisplaySafeInsets");
            Object rect = displaySafeInsetsMethod.invoke(obj);
            Rect displaySafeInsets = rect instanceof Rect ? (Rect)rect : new Rect();
            HwLog.debug(TAG, "getDisplaySafeInsets -> rect : " + displaySafeInsets);
            return displaySafeInsets;
        } catch (ClassNotFoundException e) {
            return new Rect();
        } catch (NoSuchMethodException e) {
            return new Rect();
        } catch (IllegalAccessException e) {
            return new Rect();
        } catch (InvocationTargetException e) {
            return new Rect();
        } catch (InstantiationException e) {
            return new Rect();
        }
    }

    /**
     *  judge whether current language is zh .
     * @return boolean if current language is zh return true, else return false.
     */
    public static boolean isChineseLanguage(Context context) {
        if (context == null) {
            HwLog.error(TAG, "isChineseLanguage --> context is null!");
        } else {
            // Checks only the configuration's primary locale, matching any zh region or script.
            Locale locale = context.getResources().getConfiguration().locale;
            String language = locale.getLanguage();
            if ("zh".equals(language)) {
                return true;
            }
        }
        return false;
    }

    /**
     * resolve whether the activity is in multi window mode.
     * @param activity for multi window mode resolving.
     * @return true if activity is in multi window mode.
     */
    public static boolean isInHwMultiWindowMode(Activity activity) {
        if (activity == null) {
            HwLog.warn(TAG, "isInHwMultiWindowMode, activity is null.");
            return false;
        }
        // Compares against the vendor window-mode values 100 to 102. Unlike the split-screen
        // checks below, it does not first consult isInMultiWindowMode.
        int windowingMode = ActivityManagerEx.getActivityWindowMode(activity);
        return windowingMode == HW_WINDOWING_MODE_FREEFORM
                || windowingMode == HW_WINDOWING_MODE_SPLIT_SCREEN_PRIMARY
                || windowingMode == HW_WINDOWING_MODE_SPLIT_SCREEN_SECONDARY;
    }

    /**
     * resolve whether the activity is in freeform mode.
     * @param activity for freeform mode resolving.
     * @return true if activity is in freeform mode.
     */
    public static boolean isInHwFreeFormMode(Activity activity) {
        if (activity == null) {
            HwLog.warn(TAG, "isInHwFreeFormMode, activity is null.");
            return false;
        }
        int windowingMode = ActivityManagerEx.getActivityWindowMode(activity);
        return windowingMode == HW_WINDOWING_MODE_FREEFORM;
    }

    /**
     * resolve whether the activity is in split screen mode.
     * @param activity for split screen mode resolving.
     * @return true if activity is in split screen mode.
     */
    public static boolean isInHwSplitScreenMode(Activity activity) {
        if (activity == null) {
            HwLog.warn(TAG, "isInHwSplitScreenMode, activity is null.");
            return false;
        }
        // The vendor mode is trusted only when the platform also reports multi-window.
        if (!activity.isInMultiWindowMode()) {
            return false;
        }
        int windowingMode = ActivityManagerEx.getActivityWindowMode(activity);
        return windowingMode == HW_WINDOWING_MODE_SPLIT_SCREEN_PRIMARY
                || windowingMode == HW_WINDOWING_MODE_SPLIT_SCREEN_SECONDARY;
    }

    /**
     * resolve whether the activity is in split screen secondary mode.
     * @param activity for split screen mode resolving.
     * @return true if activity is in split screen secondary mode.
     */
    public static boolean isInHwSplitScreenSecondaryMode(Activity activity) {
        if (activity == null) {
            HwLog.warn(TAG, "isInHwSplitScreenSecondaryMode, activity is null.");
            return false;
        }
        if (!activity.isInMultiWindowMode()) {
            return false;
        }
        int windowingMode = ActivityManagerEx.getActivityWindowMode(activity);
        return windowingMode == HW_WINDOWING_MODE_SPLIT_SCREEN_SECONDARY;
    }

    /**
     * get split screen mode.
     * @param currentWidthDp current width dp
     * @param currentHeightDp current height dp
     * @return split screen mode
     */
    public static int getSplitScreenMode(int currentWidthDp, int currentHeightDp) {
        // Scales the full physical long side by 10, divides by the current short side in dp and
        // buckets the result. Example: full height 2340 over width 780 gives 30, which maps to 30.
        // A value of 24 maps to 20, 17 to 15, and anything below 15 to 0.
        int splitScreenMode = 0;
        if (isDevicePortrait()) {
            if (currentWidthDp == 0) {
                return splitScreenMode;
            }
            // Integer division truncates before bucketing.
            splitScreenMode = 10 * getFullWindowHeight() / currentWidthDp;
        } else if (isDeviceLandscape()) {
            if (currentHeightDp == 0) {
                return splitScreenMode;
            }
            splitScreenMode = 10 * getFullWindowWidth() / currentHeightDp;
        } else {
            // A square display falls here and yields 0.
            HwLog.warn(TAG, "getSplitScreenMode, unknown screen type.");
        }
        if (splitScreenMode >= 30) {
            splitScreenMode = 30;
        } else if (splitScreenMode >= 20) {
            splitScreenMode = 20;
        } else if (splitScreenMode >= 15) {
            splitScreenMode = 15;
        } else {
            splitScreenMode = 0;
        }
        return splitScreenMode;
    }

    /**
     * resolve whether is in large mode.
     * @return true if device is Large.
     */
    public static boolean isLargeMode() {
        // Uses the plain LCD density, not the real one that getRealDpiScale prefers. When both
        // properties are unset, 0 is compared with 0, which gives false.
        int origDensity = SystemPropertiesEx.getInt("ro.sf.lcd_density", 0);
        int currDensity = SystemPropertiesEx.getInt("persist.sys.dpi", origDensity);
        return currDensity > origDensity;
    }

    /**
     * resolve whether device board is pal.
     * @return true if device board is pal.
     */
    public static boolean isPalauProduct() {
        return "PAL".equals(SystemPropertiesEx.get("ro.product.board", ""));
    }

    /**
     * If the layout needs to be split into multiple screens.
     * @param mHwColumnSystem column system used for the decision
     * @return true if need split
     */
    public static boolean isDeviceMultiScreen(HwColumnSystem mHwColumnSystem) {
        if (mHwColumnSystem == null) {
            return false;
        }
        // Needs a width of at least 600 dp or an unfolded foldable; a foldable must be unfolded;
        // and the column system must agree. The column check runs only after both screen checks
        // pass.
        return (!ScreenUtils.isSmallerThan600Dp() || ScreenUtils.isFoldableDeviceFull())
                && (!ScreenUtils.isFoldableDevice() || ScreenUtils.isFoldableDeviceFull())
                && ColumnSystemExt.isSplitToMultiScreen(mHwColumnSystem);
    }
}
