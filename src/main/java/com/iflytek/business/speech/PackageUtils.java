/*
 * Collects identity data for the running application. It finds a provider authority by class name
 * through the package manager, reads the package name, and reads caller details (label, package,
 * version name and version code), which it caches per instance in a map. App id, app key and user
 * id are kept in static fields, so a setter called on any instance changes what every instance
 * returns. getInstance keeps one shared instance, built from the first context it receives.
 */
package com.iflytek.business.speech;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.text.TextUtils;

import java.util.HashMap;

public class PackageUtils
{
    /**
     * Keys for getCallerInfo; only the caller name, package and version keys are filled there, so
     * the app id, app key and user id keys return null from it.
     */
    public static final String KEY_CALLER_APPID = "caller.appid";
    public static final String KEY_CALLER_APP_KEY = "key";
    public static final String KEY_CALLER_NAME = "caller.name";
    public static final String KEY_CALLER_PKG_NAME = "caller.pkg";
    public static final String KEY_CALLER_USRID = "usrid";
    public static final String KEY_CALLER_VER_CODE = "caller.ver.code";
    public static final String KEY_CALLER_VER_NAME = "caller.ver.name";
    private static final String TAG = "PackageInfo";
    /**
     * Shared instance; once it is set, later getInstance calls ignore their context argument.
     */
    private static PackageUtils mInstance = null;
    private static String mAppId = "YOUR_APP_ID";
    private static String mAppKey = "YOUR_APP_KEY";
    private static String mUserid = "YOUR_USER_ID";
    private Context mContext = null;
    /**
     * Filled all at once by the first getCallerInfo call for a key that is not yet present.
     */
    private HashMap<String, String> callerHashMap = new HashMap<>();

    public PackageUtils(Context context)
    {
        this.mContext = context;
    }

    public static PackageUtils getInstance(Context context)
    {
        if (mInstance == null)
            mInstance = new PackageUtils(context);
        return mInstance;
    }

    /**
     * Returns the authority of this app's own provider whose class name equals providerName, or
     * null if the name is empty, nothing matches, or the package manager lookup throws.
     */
    public static String getProviderAuthority(Context context, String providerName)
    {
        Logging.d("PackageInfo", "getProviderAuthority " + providerName);
        String authority;
        if (TextUtils.isEmpty(providerName))
            authority = null;
        else
        {
            authority = null;
            try
            {
                // Flag 8 is PackageManager.GET_PROVIDERS; without it packageInfo.providers would
                // be left null.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 8);
                ProviderInfo[] providerInfos = packageInfo.providers;
                if ((providerInfos != null) && (providerInfos.length != 0))
                {
                    for (ProviderInfo providerInfo : providerInfos)
                    {
                        // Matches on the provider's fully qualified class name, and the loop stops
                        // at the first match.
                        if (!providerName.equals(providerInfo.name))
                            continue;
                        authority = providerInfo.authority;
                        Logging.i("PackageInfo", "provider found: authority is " + authority);
                        break;
                    }
                }
                else
                {
                    Logging.w("PackageInfo", "providerInfos is empty");
                }
            }
            catch (Exception e)
            {
                Logging.e("PackageInfo", "---- getProviderAuthority: ", e);
            }
            if (authority == null)
                Logging.w("PackageInfo", "provider not found");
        }
        return authority;
    }

    /**
     * Returns null and logs if reading the package name throws.
     */
    public static String getPackageName(Context context)
    {
        String packageName = null;
        try
        {
            packageName = context.getPackageName();
        }
        catch (Exception e)
        {
            Logging.e("PackageInfo", "getPackageName: " + e.toString());
            Logging.e("PackageInfo", "", e);
        }
        return packageName;
    }

    public String getAppid()
    {
        return mAppId;
    }

    public String getAppKey()
    {
        return mAppKey;
    }

    public String getCallerInfo(String key)
    {
        String value;
        if (this.callerHashMap.containsKey(key))
    		value = this.callerHashMap.get(key);
        else
        {
            // caller info is loaded from the package manager on first lookup
            try
            {
            	String packageName=mContext.getPackageName();
    	        PackageInfo pkginfo=mContext.getPackageManager().getPackageInfo(packageName,0);
    	        ApplicationInfo appinfo=mContext.getPackageManager().getApplicationInfo(packageName, 0);
    	        // The four entries are put one at a time, so a failure partway keeps the earlier
    	        // ones cached, and later lookups of those keys skip the reload.
    	        this.callerHashMap.put(KEY_CALLER_NAME, appinfo.loadLabel(mContext.getPackageManager()).toString());
    	        this.callerHashMap.put(KEY_CALLER_PKG_NAME, appinfo.packageName);
    	        this.callerHashMap.put(KEY_CALLER_VER_NAME, pkginfo.versionName);
    	        this.callerHashMap.put(KEY_CALLER_VER_CODE, String.valueOf(pkginfo.versionCode));
            }
            catch(Exception e)
            {
            	Logging.e("PackageInfo", "", e);
            }
            // Example: with versionCode 12, getCallerInfo(KEY_CALLER_VER_CODE) stores and returns
            // "12"; a key outside the four stored ones runs this load on every call and yields
            // null.
            value = this.callerHashMap.get(key);
        }
        return value;
    }

    public String getUsrid()
    {
        return mUserid;
    }

    /**
     * Writes the static field, so the new key is seen through every instance.
     */
    public void setAppKey(String appKey)
    {
        mAppKey = appKey;
    }

    public void setAppid(String appid)
    {
        mAppId = appid;
    }

    public void setUsrid(String usrid)
    {
        mUserid = usrid;
    }
}
