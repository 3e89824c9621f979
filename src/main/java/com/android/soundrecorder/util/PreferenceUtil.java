/*
 * Wraps the app's record_settings SharedPreferences file in a lazily created, process-wide
 * singleton. It also derives region and recording-mode settings from system properties and the
 * default locale. Getters read through mSharedPreferences, and most setters share one cached
 * Editor from initEditor. They write with apply, except that handset, encrypted uid, account and
 * high-definition values use commit. The supported-mode list is built by configRecordModes and
 * read by getDefaultMode, getIndexRecordMode and changeRecordModeConfig; until it is configured,
 * those methods treat every mode as unsupported. sIsChinaArea is computed when the singleton is
 * constructed and decides whether speech mode is offered.
 */
package com.android.soundrecorder.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.icu.util.ULocale;
import android.text.TextUtils;

import com.android.soundrecorder.file.FileOperator;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.soundrecorder.util.CopyRightHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PreferenceUtil {
    /**
     * Evaluated once at class load; an unset region property reads as empty and gives false.
     */
    public static final boolean IS_CHINA_RELEASE_VERSION = "CN"
        .equalsIgnoreCase(SystemPropertiesEx.get("ro.product.locale.region",
            ""));
    /**
     * Defaults to true when the property is unset.
     */
    private static final boolean IS_SUPPORT_TEXT_RECORDER = SystemPropertiesEx.getBoolean(
        "ro.textrecorder.support", true);
    /**
     * Static default is false until initAreaVer runs, which the constructor does on the first
     * getInstance call.
     */
    private static boolean sIsChinaArea;
    private Context mContext;
    private List<Integer> mSupportedModeList;
    private SharedPreferences mSharedPreferences;
    /**
     * Created once by initEditor and reused by every editor-based setter, so each apply or commit
     * flushes whatever that shared editor holds.
     */
    private SharedPreferences.Editor mEditor;

    /**
     * Class initialisation builds INSTANCE on the first getInstance call and guarantees a single
     * construction across threads.
     */
    private static class SingletonHolder {
        private static final PreferenceUtil INSTANCE = new PreferenceUtil();
    }

    /**
     * Requires AppUtils.getApp() to return a context by the time getInstance is first called,
     * since the preferences are opened here.
     */
    private PreferenceUtil() {
        mContext = AppUtils.getApp();
        mSharedPreferences = mContext.getSharedPreferences("record_settings",
            Context.MODE_PRIVATE);
        initAreaVer();
    }

    public static PreferenceUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private void initSharedPreferences() {
        if (mSharedPreferences == null) {
            mSharedPreferences = mContext.getSharedPreferences("record_settings",
                Context.MODE_PRIVATE);
        }
    }

    /**
     * Opens record_settings by name rather than using mSharedPreferences; Android returns the same
     * instance for the same name in one process, so getters see these edits.
     */
    private void initEditor() {
        if (mEditor == null) {
            SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                "record_settings", Context.MODE_PRIVATE);
            mEditor = sharedPreferences.edit();
        }
    }

    public void saveRecordMode(int mode) {
        initEditor();
        mEditor.putInt("record_mode", mode);
        mEditor.apply();
    }

    /**
     * Gives the mode used when none is stored: 5 if the supported list contains it, otherwise 3. A
     * one-entry list replaces that with its only mode, and the hw_recorder_defMode property
     * overrides both. Example: list [3] gives getIndexRecordMode(5) = -1, so defMode is 3, and
     * with size 1 the fallback is getRecordModeAtIndex(0) = 3 unless the property is set.
     */
    private int getDefaultMode() {
        // 5: speech mode, 3: normal mode
        int defMode = 5;
        if (getIndexRecordMode(5) == -1) {
            defMode = 3;
        }
        int recorderDefMode = SystemPropertiesEx.getInt(
            "ro.config.hw_recorder_defMode",
            getRecordModesListSize() == 1 ? getRecordModeAtIndex(0) : defMode);
        return recorderDefMode;
    }

    public int getRecordMode() {
        initSharedPreferences();
        int recorderMode = mSharedPreferences.getInt("record_mode",
                getDefaultMode());
        // Mode 4 is migrated to speech mode
        if (recorderMode == 4) {
            saveRecordMode(5);
            recorderMode = mSharedPreferences.getInt("record_mode",
                    getDefaultMode());
        }
        return recorderMode;

    }

    /**
     * When the stored mode is missing from the supported list it swaps 5 and 3; for example,
     * stored 5 with list [3] becomes 3. Other unsupported values and supported ones are saved back
     * unchanged, so this always writes record_mode.
     */
    public void changeRecordModeConfig() {
        int orginalRecordMode = getRecordMode();
        int newRecordMode = orginalRecordMode;
        if (getIndexRecordMode(orginalRecordMode) == -1) {
            if (orginalRecordMode == 5) {
                newRecordMode = 3;
            } else if (orginalRecordMode == 3) {
                newRecordMode = 5;
            } else {
                HwLog.warn("PreferenceUtil", "changeRecordModeConfig: do not change");
            }
        }
        saveRecordMode(newRecordMode);
    }

    /**
     * Lets change listeners recognise the sort_mode key without knowing its string.
     */
    public static boolean isSortModeKey(String key) {
        return "sort_mode".equals(key);
    }

    public int getSortMode() {
        initSharedPreferences();
        int ret = mSharedPreferences.getInt("sort_mode", 0);
        return ret;
    }

    /**
     * Lets change listeners recognise the is_handset key without knowing its string.
     */
    public static boolean isHandsetKey(String key) {
        return "is_handset".equals(key);
    }

    public boolean getHandset() {
        initSharedPreferences();
        return mSharedPreferences.getBoolean("is_handset", false);
    }

    public void setSortMode(int sortMode) {
        // Values that FileOperator.isValidSortMode refuses are logged, and the stored sort mode is
        // left as it was.
        if (!FileOperator.isValidSortMode(sortMode)) {
            HwLog.warn("PreferenceUtil", "setSortMode: not supported mode " + sortMode);
            return;
        }
        initSharedPreferences();
        mSharedPreferences.edit().putInt("sort_mode", sortMode).apply();
    }

    public void setHandset(boolean isHandset) {
        initSharedPreferences();
        // commit writes synchronously, unlike the apply used for sort mode.
        mSharedPreferences.edit().putBoolean("is_handset", isHandset).commit();
    }

    public void registerOnPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // A null listener is ignored rather than passed to SharedPreferences.
        if (listener == null) {
            return;
        }
        initSharedPreferences();
        mSharedPreferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterOnPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        if (listener == null) {
            return;
        }
        initSharedPreferences();
        mSharedPreferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Reads true when the key has never been written.
     */
    public boolean isQuickSaveMode() {
        initSharedPreferences();
        return mSharedPreferences.getBoolean("key_save_recorder_quickily", true);
    }

    public boolean getQuickRecord() {
        // Builds a new HwCustPreferenceUtilImpl on every call; this class keeps none of its state.
        return new HwCustPreferenceUtilImpl(mContext).getQuickRecord();
    }

    public void setQuickRecord(boolean isChecked) {
        new HwCustPreferenceUtilImpl(mContext).setQuickRecord(isChecked);
    }

    /**
     * Save int value to SharedPreference.
     *
     * @param key target key
     * @param value target value
     */
    public void putInt(String key, int value) {
        // The typed put methods all share the cached editor and apply asynchronously, while the
        // in-memory value is visible to getters at once.
        initEditor();
        mEditor.putInt(key, value);
        mEditor.apply();
    }

    /**
     * Save string value to SharedPreference.
     *
     * @param key target key
     * @param value target value
     */
    public void putString(String key, String value) {
        initEditor();
        mEditor.putString(key, value);
        mEditor.apply();
    }

    /**
     * Save boolean value to SharedPreference.
     *
     * @param key target key
     * @param value target value
     */
    public void putBoolean(String key, boolean value) {
        initEditor();
        mEditor.putBoolean(key, value);
        mEditor.apply();
    }

    /**
     * Read int value from SharedPreference.
     *
     * @param key target key
     *            defaultValue
     * @return target value
     */
    public int getInt(String key, int defaultValue) {
        initSharedPreferences();
        return mSharedPreferences.getInt(key, defaultValue);
    }

    /**
     * Save long value to SharedPreference.
     *
     * @param key target key
     * @param value target value
     */
    public void putLong(String key, long value) {
        initEditor();
        mEditor.putLong(key, value);
        mEditor.apply();
    }
    /**
     * long getLong(String key, long defaultValue). Retrieve a long value from the preferences.
     *
     * @param key Name of target value.
     * @param defaultValue default value.
     * @return default or target value
     */
    public long getLong(String key, long defaultValue) {
        initSharedPreferences();
        return mSharedPreferences.getLong(key, defaultValue);
    }

    /**
     * Read string value from SharedPreference.
     *
     * @param key target key
     * 		  defaultValue
     * @return target value
     */
    public String getString(String key, String defaultValue) {
        initSharedPreferences();
        return mSharedPreferences.getString(key, defaultValue);
    }

    /**
     * Read boolean value from SharedPreference.
     *
     * @param key target key
     * 		  defaultValue
     * @return target value
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        initSharedPreferences();
        return mSharedPreferences.getBoolean(key, defaultValue);
    }

    public void saveFirstEnterAppFlag(int flag) {
        initEditor();
        mEditor.putInt("first_enter_app", flag);
        mEditor.apply();
    }

    public int getFirstEnterAppFlag() {
        initSharedPreferences();
        return mSharedPreferences.getInt("first_enter_app", 0);
    }

    public void saveEncryptedUid(String encryptedUid) {
        initEditor();
        // Null and empty both store an empty string, which matches the default getEncryptedUid
        // returns, so a cleared uid and one never set read the same.
        if (TextUtils.isEmpty(encryptedUid)) {
            mEditor.putString("account_uid", "");
        } else {
            mEditor.putString("account_uid", encryptedUid);
        }
        mEditor.commit();
    }

    public String getEncryptedUid() {
        initSharedPreferences();
        return mSharedPreferences.getString("account_uid", "");
    }
    public boolean isSupportSpeechMode() {
        // Needs both the text-recorder property and the area flag computed by initAreaVer.
        return isProductConfigSpeech() && sIsChinaArea;
    }

    private static boolean isProductConfigSpeech() {
        boolean isSpeechMode = IS_SUPPORT_TEXT_RECORDER;
        HwLog.debug("PreferenceUtil", "ro.textrecorder.support = "
            + isSpeechMode);
        return isSpeechMode;
    }

    public static boolean isChinaArea() {
        return sIsChinaArea;
    }

    public static void initAreaVer() {
        String currentVersion = SystemPropertiesEx.get("ro.product.locale.language")
            + "_" + SystemPropertiesEx.get("ro.product.locale.region");

        boolean isChinaVersion = false;
        Locale locale = Locale.getDefault();
        String languageTag = locale.toLanguageTag();
        // addLikelySubtags fills in a script the tag omits, so zh-CN becomes zh-Hans-CN and
        // getScript returns Hans.
        ULocale script = ULocale.addLikelySubtags(ULocale.forLanguageTag(languageTag));
        String scriptz = script.getScript();
        if (AppUtils.isAtLeastN()) {
             isChinaVersion =
                ("Hans".equals(scriptz) || "Hant".equals(scriptz))
                    && "zh".equals(locale.getLanguage())
                    && !CopyRightHelper.isZxRegions();
        } else {
            isChinaVersion = Locale.CHINA.equals(locale);
        }
        sIsChinaArea = "zh_CN".equals(currentVersion)
            && isChinaVersion;
        HwLog.info("PreferenceUtil", "currentVersion = " + currentVersion
            + ", mIsChinaArea = " + sIsChinaArea);
    }

    /**
     * Rebuilds the list with exactly one mode: 5 when speech mode is supported, otherwise 3.
     * Calling it again replaces the earlier entry instead of appending.
     */
    public void configRecordModes() {
        if (mSupportedModeList == null) {
            mSupportedModeList = new ArrayList<Integer>(1);
        }
        mSupportedModeList.clear();
        if (isSupportSpeechMode()) {
            mSupportedModeList.add(5);
        } else {
            mSupportedModeList.add(3);
        }
    }

    public int getRecordModesListSize() {
        if (mSupportedModeList != null) {
            return mSupportedModeList.size();
        }
        return 0;
    }

    public int getRecordModeAtIndex(int index) {
        // An unconfigured list or an index outside 0..size-1 returns -1, the same value
        // getIndexRecordMode uses for an absent mode.
        if (mSupportedModeList == null || index >= mSupportedModeList.size()
                || index < 0) {
            return -1;
        }
        return mSupportedModeList.get(index);
    }

    /**
     * Linear search that returns the first index holding mode, or -1; with the one-entry list from
     * configRecordModes the result is always 0 or -1.
     */
    public int getIndexRecordMode(int mode) {
        if (mSupportedModeList == null) {
            return -1;
        }
        int modeListSize = getRecordModesListSize();
        for (int i = 0; i < modeListSize; i++) {
            if (getRecordModeAtIndex(i) == mode) {
                return i;
            }
        }
        return -1;
    }

    public void saveHighDefinitionRecordOn(boolean isHighDefinitionOn) {
        initEditor();
        mEditor.putBoolean("key_high_definition_record_on", isHighDefinitionOn);
        // commit means the value is on disk when this returns.
        mEditor.commit();
    }

    public boolean getHighDefinitionRecordOn() {
        initSharedPreferences();
        return mSharedPreferences.getBoolean("key_high_definition_record_on",
            false);
    }

    /**
     * Account name and photo are written with commit and read back with an empty-string default
     * when absent.
     */
    public void saveAccountName(String accountName) {
        initEditor();
        mEditor.putString("account_name", accountName);
        mEditor.commit();
    }

    public String getAccountName() {
        initSharedPreferences();
        return mSharedPreferences.getString("account_name",
            "");
    }

    public void saveAccountPhoto(String accountPhoto) {
        initEditor();
        mEditor.putString("account_photo", accountPhoto);
        mEditor.commit();
    }

    public String getAccountPhoto() {
        initSharedPreferences();
        return mSharedPreferences.getString("account_photo",
            "");
    }
}
