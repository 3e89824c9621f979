/*
 * Static helpers that reach resources, system services, package data and settings through the
 * Application stored by init, so init must run before any call that goes through getApp. They also
 * test OS version thresholds, build a device id by trying a reflected UDID and then falling back
 * to a random GUID kept in an app-private file, and mask ids for logging. Other helpers measure
 * how much of each RecyclerView item is on screen for analytics, and refresh agreement versions
 * and the remote privacy record for a logged-in account. State shared across calls is the volatile
 * Application reference, a SecureRandom used for GUIDs, and a card-style flag fixed when the class
 * loads.
 */
package com.android.soundrecorder.util;

import android.app.KeyguardManager;
import android.app.UiModeManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.soundrecorder.SoundRecordApplication;
import com.android.soundrecorder.common.ActivityStacker;
import com.huawei.android.os.BuildEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.secure.android.common.encrypt.utils.EncryptUtil;
import com.huawei.soundrecorder.model.bean.Account;
import com.huawei.soundrecorder.model.bean.ProductInfo;
import com.huawei.soundrecorder.model.bean.ReportBean;
import com.huawei.soundrecorder.model.hms.HmsHelper;
import com.huawei.soundrecorder.privacy.PrivacyRepo;
import com.huawei.soundrecorder.privacy.RemotePrivacyHelper;
import com.huawei.soundrecorder.util.CopyRightHelper;
import com.huawei.soundrecorder.util.GsonUtil;
import com.huawei.soundrecorder.util.HiAnalyticsReporter;
import com.huawei.soundrecorder.util.ParseUtils;
import com.huawei.soundrecorder.viewmodel.NetworkState;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

public final class AppUtils {
    private static final String TAG = "AppUtils";
    /**
     * Computed once in the static block and never changed afterwards.
     */
    private static final boolean IS_CARD_STYLE_ENABLE;

    /**
     * Volatile so that a value written by init on one thread is seen by getApp on another; until
     * init runs it is null, and every accessor that dereferences getApp() then throws
     * NullPointerException.
     */
    private static volatile SoundRecordApplication sApp;
    /**
     * Shared generator for GUID characters; it is created once when the class loads.
     */
    private static final SecureRandom RANDOM = EncryptUtil.genSecureRandom();

    static {
        // True when the vendor SDK level in BuildEx.VERSION.EMUI_SDK_INT is at least 27.
        IS_CARD_STYLE_ENABLE = BuildEx.VERSION.EMUI_SDK_INT >= 27;
    }

    /**
     * 初始化
     *
     * @param application application
     */
    public static void init(SoundRecordApplication application) {
        HwLog.info(TAG, "init");
        sApp = application;
    }

    /**
     * 获取appId
     *
     * @return appId
     */
    public static int getAppId() {
        // The fallback id depends on which package name getPackageName reports; because that
        // method returns a fixed name that differs from the one compared here, the second default
        // is the one chosen.
        int defaultAppId;
        String packageName = getPackageName();
        if (Objects.equals(packageName, "com.android.soundrecorder")) {
            defaultAppId = 100321339;
        } else {
            defaultAppId = 101924081;
        }

        Bundle bundle = getMetaData();

        // idValue format : appid=XXXXXX
        String idValue = bundle.getString("com.huawei.hms.client.appid", "appid=100321339");
        // The meta-data value has the form "appid=<digits>", and 6 is the length of the "appid="
        // prefix; for example "appid=12345" gives substring "12345", which is then parsed. A parse
        // failure yields the default, and so does a value shorter than the prefix.
        final int valueLength = 6;
        if (idValue.length() >= valueLength) {
            return ParseUtils.parseInt(idValue.substring(valueLength), defaultAppId);
        }
        return defaultAppId;
    }

    /**
     * 获取Application。
     */
    public static SoundRecordApplication getApp() {
        // Logs but does not throw; the caller receives null.
        if (sApp == null) {
            HwLog.error(TAG, "Application is null");
        }
        return sApp;
    }

    /**
     * 获取res对象
     *
     * @return res
     */
    public static Resources getResources() {
        return getApp().getResources();
    }

    /**
     * 获取emui版本
     *
     * @return emui版本
     */
    public static String getEmuiVersion() {
        // Returns "unknown" when the system property is not set.
        return SystemPropertiesEx.get("ro.build.version.emui", "unknown");
    }

    /**
     * 获取String
     *
     * @param resId 资源id
     * @return string
     */
    public static String getString(int resId) {
        return getApp().getString(resId);
    }

    /**
     * 获取维度
     *
     * @param resId resId
     * @return 维度
     */
    public static float getDimension(int resId) {
        return getApp().getResources().getDimension(resId);
    }

    /**
     * Unlike getDimension, this rounds to a whole pixel count.
     */
    public static int getDimensionPixelSize(int resId) {
        return getApp().getResources().getDimensionPixelSize(resId);
    }

    /**
     * get int value
     * @param resId resId
     * @return integer
     */
    public static int getInteger(int resId) {
        return getApp().getResources().getInteger(resId);
    }

    /**
     * 获取ContentResolver
     *
     * @return ContentResolver
     */
    public static ContentResolver getContentResolver() {
        return getApp().getContentResolver();
    }

    /**
     * 获取系统服务
     *
     * @param serviceClass class
     * @param <T>          系统服务
     * @return 系统服务
     */
    public static <T> T getSystemService(Class<T> serviceClass) {
        return getApp().getSystemService(serviceClass);
    }

    /**
     * kill process
     */
    public static void killSelfProcess() {
        // All tracked activities are finished first so they close before the process is killed;
        // nothing after killProcess runs.
        HwLog.info(TAG, "killSelfProcess");
        ActivityStacker.getInstance().finishAll();
        Process.killProcess(Process.myPid());
    }

    /**
     * 当前版本是否不低于M
     *
     * @return 当前版本是否不低于M
     */
    public static boolean isAtLeastM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isAtLeastN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isAtLeastNMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
    }

    public static boolean isAtLeastO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isAtLeastOMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1;
    }

    public static boolean isAtMostP() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.P;
    }

    public static boolean isAtLeastQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * Greater than Q is the same as at least R (API 30).
     */
    public static boolean isAtLeastR() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.Q;
    }

    /**
     * Greater than R is the same as at least S (API 31).
     */
    public static boolean isAtLeastS() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.R;
    }

    /**
     * 是否锁屏
     *
     * @return 是否锁屏
     */
    public static boolean inKeyguardRestrictedInputMode() {
        // With no KeyguardManager available, the device is reported as not locked.
        KeyguardManager keyguardManager = AppUtils.getSystemService(KeyguardManager.class);
        if (keyguardManager == null) {
            return false;
        }
        return keyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * 获取hwContext theme
     *
     * @param context 上下文
     * @return contextThemeWrapper
     */
    public static Context getHwThemeContext(Context context) {
        // getIdentifier returns 0 when the style is absent, so the caller's context is returned
        // unchanged.
        int theme = getResources().getIdentifier("Theme.Emui", "style", "androidhwext");
        if (theme <= 0) {
            return context;
        }
        // The wrapper is built on the application, not on the context passed in, which is only
        // used in the fallback case.
        return new ContextThemeWrapper(getApp(), theme);
    }

    /**
     * Looks names up in the framework "android" package; the result is 0 when no such string
     * exists.
     */
    private static int getStringIdFromAndroid(String identifier) {
        return getResources().getIdentifier(identifier, "string", "android");
    }

    /**
     * 从Android资源文件中获取字符串
     *
     * @param stringName 字符名称
     * @return 字符串
     */
    public static String getStringFromAndroid(String stringName) {
        int stringId = getStringIdFromAndroid(stringName);
        // A missing framework string yields null, not an empty string.
        if (stringId <= 0) {
            return null;
        }
        return getResources().getString(stringId);
    }

    /**
     * 从Android主工程字符串中取值，带参数
     *
     * @param stringName 字符串名称
     * @param args       可变参数
     * @return 可能为空
     */
    public static Optional<String> getStringFromAndroid(String stringName, Object... args) {
        int stringId = getStringIdFromAndroid(stringName);
        // Same lookup as the one-argument overload, but the result is formatted with args and a
        // missing name yields an empty Optional.
        if (stringId <= 0) {
            return Optional.empty();
        }
        return Optional.of(getResources().getString(stringId, args));
    }

    /**
     * The result of resolveAttribute is ignored: if the attribute is missing, resourceId stays 0
     * and getColor throws Resources.NotFoundException. Callers that are unsure use the overload
     * with a default color.
     */
    public static int getColorIdByAttributeId(Context context, int attrId) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(attrId, typedValue, true);
        return context.getColor(typedValue.resourceId);
    }

    /**
     * get color from the theme, as getDimenByAttributeId gets dimens
     *
     * @param context      context
     * @param attrId       attrId
     * @param defaultColor color used where the theme lacks the attribute (an EMUI one on other systems)
     * @return color
     */
    public static int getColorIdByAttributeId(Context context, int attrId, int defaultColor) {
        TypedValue typedValue = new TypedValue();
        // resolveAttribute returns false when the theme does not define attrId, and then
        // defaultColor is returned without touching resources.
        return context.getTheme().resolveAttribute(attrId, typedValue, true)
                ? context.getColor(typedValue.resourceId) : defaultColor;
    }

    /**
     * get dimens from system
     *
     * @param context      context
     * @param attrId       attrId
     * @param defaultValue defalt value
     * @return get dimen by id
     */
    public static float getDimenByAttributeId(Context context, int attrId, float defaultValue) {
        // A null context, or an attribute that does not resolve (resourceId stays 0, so
        // getDimension throws NotFoundException), both yield defaultValue.
        if (context == null) {
            return defaultValue;
        }
        try {
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = context.getTheme();
            theme.resolveAttribute(attrId, typedValue, true);
            return context.getResources().getDimension(typedValue.resourceId);
        } catch (Resources.NotFoundException notFoundException) {
            HwLog.error(TAG, "getDimenByAttributeId: not found.");
            return defaultValue;
        }
    }

    /**
     * Empty or null names and packages that are not installed both give false.
     */
    public static boolean isAppExist(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        final PackageManager manager = getApp().getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            if (info != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            HwLog.error(TAG, "package is NOT exist");
        }
        return false;
    }

    public static String getPackageName() {
        return "com.huawei.soundrecorder";
    }

    /**
     * 检查是否系统原有应用
     *
     * @param packageName 应用包名
     * @return 是否系统原有应用
     */
    public static boolean isSystemApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        // Stays false for an empty name, an unknown package or a plain user app.
        boolean isSystem = false;
        PackageInfo pkInfo = null;
        try {
            pkInfo = getApp().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            HwLog.warn(TAG, "Can not find package name");
        }
        if (pkInfo != null) {
            // A preinstalled app that the user has updated carries FLAG_UPDATED_SYSTEM_APP, and it
            // counts as system as well.
            boolean isSysApp = (pkInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            boolean isSysUpd = (pkInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
            if (isSysApp || isSysUpd) {
                isSystem = true;
            }
        }
        return isSystem;
    }

    /**
     * Reads the manifest meta-data of this app's own package name; the result is an empty Bundle
     * only when the lookup fails.
     */
    public static Bundle getMetaData() {
        Bundle metaDta = new Bundle();
        try {
            PackageManager manager = getApp().getPackageManager();
            ApplicationInfo info =
                    manager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (info != null) {
                // ApplicationInfo.metaData is null when the manifest declares no meta-data, so
                // this method can return null in that case.
                metaDta = info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            HwLog.error(TAG, "package is NOT exist");
        }
        return metaDta;
    }

    /**
     * Tells receivers that a recording finished and attaches the send time in milliseconds; only
     * receivers holding the named permission get it.
     */
    public static void sendHicloudSyncBroadcast() {
        HwLog.info(TAG, "send Hicloud Sync Broadcast");
        Intent intent = new Intent("com.huawei.soundrecorder.action.NEW_RECORD_COMPLETED");
        intent.putExtra("timestamp", System.currentTimeMillis());
        getApp().sendBroadcast(intent, "com.huawei.soundrecorder.permission.NEW_RECORD_COMPLETED");
    }

    /**
     * True only on the thread that runs the main Looper.
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static String getVersionName() {
        final String version = "";
        // The Optional chain gives "" when there is no PackageManager, the package lookup fails,
        // or versionName is null.
        return Optional
                .ofNullable(getApp().getPackageManager())
                .map(pm -> {
                    try {
                        return pm.getPackageInfo(AppUtils.getPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        HwLog.error(TAG, "getVersionName: error");
                        return null;
                    }
                })
                .map(p -> p.versionName)
                .orElse(version);
    }

    /**
     * Reads the system-wide UiModeManager setting, not the configuration of the context.
     */
    public static boolean isNightMode(Context context) {
        if (context == null) {
            HwLog.error(TAG, "isNightMode --> context is null");
            return false;
        }
        Object uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager instanceof UiModeManager) {
            int uiMode = ((UiModeManager) uiModeManager).getNightMode();
            // Only MODE_NIGHT_YES counts; MODE_NIGHT_AUTO and MODE_NIGHT_NO both give false.
            if (uiMode == UiModeManager.MODE_NIGHT_YES) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the device is in oobe mode.
     *
     * @return is from oobe  true : from oobe mode , false: not from oobe mode
     */
    public static boolean isFromOobe() {
        boolean res = false;
        try {
            int provisioned = Settings.Global.getInt(getContentResolver(),
                    Settings.Global.DEVICE_PROVISIONED, 0);
            // DEVICE_PROVISIONED is 1 once setup has finished; a missing value defaults to 0 and
            // is therefore reported as still in setup.
            res = (provisioned != 1);
        } catch (IllegalArgumentException | SecurityException exception) {
            HwLog.error(TAG, "judge whether from oobe fail");
            res = false;
        } catch (Exception e) {
            HwLog.error(TAG, "judge whethe from oobe exception.");
            res = false;
        }
        return res;
    }

    /**
     * is obj true
     *
     * @param obj original obj
     * @return is or not
     */
    public static boolean isTrue(Object obj) {
        // Only a Boolean equal to true passes; null, strings and other types give false.
        return obj instanceof Boolean && (Boolean) obj;
    }

    /**
     * 是否支持图片水印
     */
    public static boolean isSupportPictureTag() {
        return SystemPropertiesEx.getBoolean("ro.build.soundrecorder.imgtag", false);
    }

    /**
     * 脱敏AAID处理
     *
     * @param aaid 数字授权id
     * @return 脱敏后的
     */
    public static String getEncryptId(String aaid) {
        // Returns "" for empty input and for any id of 12 characters or fewer.
        String result = "";
        if (TextUtils.isEmpty(aaid)) {
            return result;
        }
        final int len = 12;
        int mid = aaid.length() / 2;
        if (aaid.length() > len) {
            // Ten characters around the middle are replaced by ten asterisks. For a 16-character
            // id, mid is 8, so characters 0–2 and 13–15 are kept, giving 3 + 10 + 3 characters.
            result = aaid.substring(0, mid - 5) + "**********" + aaid.substring(mid + 5, aaid.length());
        }
        return result;
    }


    /**
     * 获取设备编码
     *
     * @return 设备吗
     */
    public static String fetchDeviceID() {
        // Prefers the hardware UDID; when that is empty, it returns the persisted GUID, which
        // getGUID creates on first use.
        String udid = AppUtils.getUDID();
        if (!TextUtils.isEmpty(udid)) {
            return udid;
        }
        String guid = AppUtils.getGUID();
        if (!TextUtils.isEmpty(guid)) {
            return guid;
        }
        return guid;
    }


    public static String getUDID() {
        if (isShowCopyright()) {
            return "";
        }
        String udid = "";
        try {
            // BuildEx.getUDID is reached by reflection, so any lookup or invoke failure is logged
            // and leaves udid as "".
            Class<?> cls = Class.forName("com.huawei.android.os.BuildEx");
            Method method = cls.getMethod("getUDID");
            // The method is static, so the target is null; a non-String result leaves udid empty.
            Object object = method.invoke(null);
            if (object instanceof String) {
                udid = (String) object;
            }
            HwLog.info(TAG, "getUDID success");
        } catch (ClassNotFoundException ex1) {
            HwLog.error(TAG, "getUDID method invoke failed");
        } catch (AndroidRuntimeException re) {
            HwLog.error(TAG, "getUDID getudid failed, RuntimeException is AndroidRuntimeException");
        } catch (NoSuchMethodException ex) {
            HwLog.error(TAG, "getUDID method invoke failed : NoSuchMethodException");
        } catch (IllegalAccessException ex) {
            HwLog.error(TAG, "getUDID method invoke failed : Illegal AccessException");
        } catch (IllegalArgumentException ex) {
            HwLog.error(TAG, "getUDID method invoke failed : Illegal ArgumentException");
        } catch (InvocationTargetException ex) {
            HwLog.error(TAG, "getUDID method invoke failed : InvocationTargetException");
        }
        return udid;
    }

    /**
     * GetGUID
     *
     * @return GUID
     */
    public static String getGUID() {
        // The first call generates 64 random characters and stores them, and later calls return
        // the stored value. Upper-casing happens after generation, so only A–Z and 0–9 can appear.
        String guid = readFileData("guid_file_name");
        if (guid.isEmpty()) {
            guid = getStringRandom(64).toUpperCase(Locale.ENGLISH);
            writeFileData("guid_file_name", guid);
        }
        return guid;
    }

    /**
     * Each character is a letter or a digit with equal chance; a letter comes from A–Z or a–z,
     * chosen with equal chance.
     */
    private static String getStringRandom(int length) {
        StringBuilder strBuffer = new StringBuilder();
        for (int i = 0; i < length; i++) {
            String catalogStr;
            // nextInt(2) % 2 is just nextInt(2), so this is a fair coin.
            if (RANDOM.nextInt(2) % 2 == 0) {
                catalogStr = "char";
            } else {
                catalogStr = "num";
            }
            if ("char".equalsIgnoreCase(catalogStr)) {
                int nextIntFirst = RANDOM.nextInt(2);
                // 'A' or 'a'
                int nextInt = nextIntFirst % 2 == 0 ? 65 : 97;
                strBuffer.append((char) (nextInt + RANDOM.nextInt(26)));
            } else {
                strBuffer.append(String.valueOf(RANDOM.nextInt(10)));
            }
        }
        return strBuffer.toString();
    }

    /**
     * Read File Data By FileName
     *
     * @param fileName fileName
     * @return data
     */
    private static String readFileData(String fileName) {

        // A missing or unreadable file yields "", which makes getGUID create a new id.
        FileInputStream fin = null;
        int length = 0;
        String data = "";
        try {
            fin = getApp().openFileInput(fileName);
            // The buffer is sized from available() and filled with a single read; an empty file
            // gives a zero-length buffer and therefore "".
            byte[] buff = new byte[fin.available()];
            length = fin.read(buff);
            if (length != -1) {
                data = new String(buff, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            HwLog.error(TAG, "GUID readFileData exception = " + e.getMessage());
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    HwLog.error(TAG, "GUID readFileData IOException = " + e.getMessage());
                }
            }
        }
        return data;
    }

    /**
     * Write File Data By FileName And Data
     *
     * @param fileName fileName
     * @param data     data
     */
    private static void writeFileData(String fileName, String data) {

        FileOutputStream fos = null;

        try {
            // MODE_PRIVATE replaces any existing file of that name.
            fos = getApp().openFileOutput(fileName, Context.MODE_PRIVATE);
            fos.write(data.getBytes("UTF-8"));
        } catch (IOException e) {
            HwLog.error(TAG, "GUID writeFileData exception = " + e.getMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    HwLog.error(TAG, "GUID writeFileData IOException = " + e.getMessage());
                }
            }
        }
    }

    private static boolean isShowCopyright() {
        Boolean isAgreed = CopyRightHelper.getInstance().isShowCopyrightLiveData().getValue();
        if (isAgreed == null) {
            HwLog.info(TAG, "isAgreed is null");
            return true;
        }

        return isAgreed;
    }

    /**
     * 计算对应item的可见范围
     */
    public static void calculateItemVisiblePercent(RecyclerView recyclerView,
                                                   LinearLayoutManager layoutManager,
                                                   List<ProductInfo> productInfos,
                                                   List<ReportBean> reportBeans, boolean isShowProduct) {
        // For each visible item, the share of its width inside the RecyclerView's on-screen bounds
        // is computed, and products at least 50% visible are appended to reportBeans. After a
        // one-second delay the list is sent to one of two analytics reports.
        if (recyclerView == null || layoutManager == null) {
            return;
        }
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        int percent = 0;
        View visibleItemView;
        Rect visibleItemRect;
        int itemWidth;
        Rect rvRect = new Rect();
        //recyclerview的位于屏幕中的范围
        recyclerView.getGlobalVisibleRect(rvRect);
        // Positions are adapter positions and index productInfos directly, so the list must line
        // up with the adapter.
        for (int index = firstVisiblePosition; index <= lastVisiblePosition; index++) {
            visibleItemView = layoutManager.findViewByPosition(index);
            if (visibleItemView == null) {
                continue;
            }
            itemWidth = visibleItemView.getWidth();
            if (itemWidth <= 0) {
                // A zero-width item ends the whole method, so no report is posted.
                return;
            }
            visibleItemRect = new Rect();
            visibleItemView.getGlobalVisibleRect(visibleItemRect);
            // An item touching the right edge is measured from its left side, and other items from
            // the left edge of the list. For example, with the list right edge at 1080 and an item
            // at left 900 with width 300, (1080 - 900) * 100 / 300 = 60. With the list left edge
            // at 0 and an item ending at 200, (200 - 0) * 100 / 300 = 66.
            if (visibleItemRect.right >= rvRect.right) {
                percent = (rvRect.right - visibleItemRect.left) * 100 / itemWidth;
            } else {
                percent = (visibleItemRect.right - rvRect.left) * 100 / itemWidth;
            }
            percent = percent > 100 ? 100 : percent;
            // With no product list there is nothing to report, so the method returns without
            // posting.
            if (productInfos == null) {
                return;
            }
            //当前itemView的可见百分比不小于50%
            if (percent >= 50) {
                ProductInfo productInfo = productInfos.get(index);
                reportBeans.add(new ReportBean("user_activities", productInfo.getProductId(),
                        productInfo.getProductName()));
            }
        }

        // The list is serialized when the delayed task runs, not when it is posted, so anything
        // added to reportBeans in the meantime is included.
        recyclerView.postDelayed(() -> {
            if (isShowProduct) {
                HiAnalyticsReporter.reportShowProduct(GsonUtil.gsonString(reportBeans));
            } else {
                HiAnalyticsReporter.reportProductMessage(GsonUtil.gsonString(reportBeans));
            }
        }, 1000L);
    }

    /**
     * 读出对应内容
     *
     * @param isCheckedStatus 开关状态
     */
    public static View.AccessibilityDelegate selectedAnnounce(final boolean isCheckedStatus) {
        // Makes TalkBack treat the view as a checkable item in the given checked state.
        return new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(final View host,
                                                          final AccessibilityNodeInfo info) {
                // The default node info is filled in first, and only the checkable and checked
                // flags are overridden.
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (info != null) {
                    info.setCheckable(true);
                    info.setChecked(isCheckedStatus);
                }
            }
        };
    }


    public static void queryPrivateVersion() {
        if (!NetworkState.isConnected()) {
            return;
        }
        // 已登录且协议版本一致时，保存协议版本
        boolean isLogin = HmsHelper.getInstance().isLogin().getValue();

        int version = CopyRightHelper.getInstance().getUserAgreementVersion();
        // The stored user agreement and privacy statement versions are compared with fixed
        // constants; both must match, and the user must be logged in, before the current versions
        // are saved.
        boolean changeUserAgreement = 20200730 == version;
        version = CopyRightHelper.getInstance().getPrivacyStatementVersion();
        boolean changePrivacyStatement = 20200615 == version;

        if (isLogin && changeUserAgreement && changePrivacyStatement) {
            CopyRightHelper.getInstance().saveUserAgreementVersion();
            CopyRightHelper.getInstance().savePrivacyStatementVersion();
        }

        if (CopyRightHelper.getInstance().isShowCopyright()) {
            return;
        }

        // Only result code 0 with a non-null account triggers the remote agreement query. The
        // created privacy record is then saved through PrivacyRepo from inside the query callback.
        HmsHelper.getInstance().login(false, (int code, Account account) -> {
            if (code == 0 && account != null) {
                RemotePrivacyHelper.queryAgreement(account, privacyQueryResponse -> {
                    PrivacyRepo.savePrivacy(RemotePrivacyHelper.createPrivacy(account, privacyQueryResponse));
                });
            } else {
                HwLog.info(TAG, "account is null");
            }
        });
    }
}
