/*
 * Reads query parameters from deep-link intents aimed at this app. Each of the four getters
 * follows the same path. A null intent or null data returns that getter's own default. Otherwise
 * the data URI is re-parsed and checked by isUriValid for the expected scheme and host, and only
 * then is one query parameter read. An exception during the read is logged and leaves the default.
 * isOpenTranslate and isSupportTranslate are separate checks, one on a from value and one on the
 * region.
 */
package com.huawei.soundrecorder.util;

import android.content.Intent;
import android.net.Uri;

import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PreferenceUtil;

/**
 * deep link 解析工具类
 */
public class DeepLinkUtil {
    /**
     * The default here is the empty string. For example, a URI with scheme soundrecorder, the
     * expected host and query startPage=record returns record.
     */
    public static String getDeepLinkDestination(Intent intent) {
        String destination = "";
        if (null == intent) {
            HwLog.warn("DeepLinkUtil", "intent is null");
            return destination;
        }
        Uri uri = intent.getData();
        if (null == uri) {
            HwLog.warn("DeepLinkUtil", "intent data null");
            return destination;
        }
        Uri deepLinkUri = Uri.parse(uri.toString());
        if (!isUriValid(deepLinkUri)) {
            return destination;
        }
        try {
            // Uri.getQueryParameter returns null when the parameter is absent. So a valid URI
            // without startPage gives null, not the empty default, and the same holds in the other
            // getters.
            destination = deepLinkUri.getQueryParameter(
                    "startPage");
        } catch (Exception exception) {
            HwLog.error("DeepLinkUtil", "startPage is invalid");
        }
        return destination;
    }

    /**
     * Falls back to "default" for a null intent, missing data or a URI with another scheme or
     * host.
     */
    public static String getDeepLinkTargetGroup(Intent newIntent) {
        String targetGroup = "default";
        if (null == newIntent) {
            HwLog.warn("DeepLinkUtil", "intent is null");
            return targetGroup;
        }
        Uri uri = newIntent.getData();
        if (null == uri) {
            HwLog.warn("DeepLinkUtil", "intent data null");
            return targetGroup;
        }
        Uri deepLinkUri = Uri.parse(uri.toString());
        if (!isUriValid(deepLinkUri)) {
            return targetGroup;
        }
        try {
            targetGroup = deepLinkUri.getQueryParameter(
                    "targetGroup");
        } catch (Exception exception) {
            HwLog.error("DeepLinkUtil", "targetGroup is default");
        }
        return targetGroup;
    }

    /**
     * Falls back to "desktop" when the intent carries no valid deep link, so such launches are
     * reported as coming from the desktop.
     */
    public static String getDeepLinkFrom(Intent intent) {
        String from = "desktop";
        if (null == intent) {
            HwLog.warn("DeepLinkUtil", "intent is null");
            return from;
        }
        Uri uri = intent.getData();
        if (null == uri) {
            HwLog.warn("DeepLinkUtil", "intent data null");
            return from;
        }
        Uri deepLinkUri = Uri.parse(uri.toString());
        if (!isUriValid(deepLinkUri)) {
            return from;
        }
        try {
            from = deepLinkUri.getQueryParameter(
                    "from");
        } catch (Exception exception) {
            HwLog.error("DeepLinkUtil", "from is desktop");
        }
        return from;
    }

    /**
     * Falls back to "default". This getter logs UnsupportedOperationException apart from other
     * exceptions, but both keep the current value.
     */
    public static String getDeepLinkTitle(Intent intent) {
        String pageTitle = "default";
        if (null == intent) {
            HwLog.warn("DeepLinkUtil", "intent is null");
            return pageTitle;
        }
        Uri uri = intent.getData();
        if (null == uri) {
            HwLog.warn("DeepLinkUtil", "intent data null");
            return pageTitle;
        }
        Uri deepLinkUri = Uri.parse(uri.toString());
        if (!isUriValid(deepLinkUri)) {
            return pageTitle;
        }
        try {
            pageTitle = deepLinkUri.getQueryParameter(
                    "title");
        } catch (UnsupportedOperationException exception) {
            HwLog.error("DeepLinkUtil", "title UnsupportedOperationException");
        } catch (Exception exception) {
            HwLog.error("DeepLinkUtil", "title Exception");
        }
        return pageTitle;
    }

    /**
     * 判断uri的scheme和host是否为本应用的deep link
     *
     * @param deepLinkUri deep link uri
     * @return boolean
     */
    private static boolean isUriValid(Uri deepLinkUri) {
        if (null == deepLinkUri) {
            HwLog.warn("DeepLinkUtil", "deepLinkUri null");
            return false;
        }
        // Both checks ignore case, so an upper-case scheme also passes. A null scheme or host
        // fails, because equalsIgnoreCase(null) is false.
        if (!"soundrecorder".equalsIgnoreCase(deepLinkUri.getScheme())) {
            HwLog.warn("DeepLinkUtil", "deeplink scheme error");
            return false;
        }
        if (!"com.huawei.soundrecorder".equalsIgnoreCase(deepLinkUri.getHost())) {
            HwLog.warn("DeepLinkUtil", "deeplink host error");
            return false;
        }
        return true;
    }

    /**
     * Delegates entirely to the region check in PreferenceUtil.
     */
    public static boolean isSupportTranslate() {
        return PreferenceUtil.isChinaArea();
    }

    public static boolean isOpenTranslate(String from) {
        // Matches three source values without regard to case. For example, "account" gives true,
        // while "desktop", any other value or null gives false.
        return "Account".equalsIgnoreCase(from)
                || "Product".equalsIgnoreCase(from)
                || "Incentive".equalsIgnoreCase(from);
    }
}
