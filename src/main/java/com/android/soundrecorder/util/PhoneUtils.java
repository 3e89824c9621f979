/*
 * Provides static telephony and file-labelling helpers for the recorder, with no state beyond
 * constants. getCallState folds one or two SIM call states into a single TelephonyManager call
 * state. setAsRingtone registers a recording in the media store and flags its row as a ringtone or
 * notification. It then passes the content Uri to a multi-SIM or single-SIM dialog builder, whose
 * click handlers write the system ringtone setting through setRingtone and report to the caller's
 * Consumer. Three further methods write or read a security label on a file path through
 * HwSfpPolicyManager.
 */
package com.android.soundrecorder.util;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.MSimTelephonyManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.soundrecorder.file.FileInfo;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.telephony.TelephonyManagerEx;
import com.huawei.fileprotect.HwSfpPolicyManager;
import com.huawei.soundrecorder.R;

import java.util.Optional;
import java.util.function.Consumer;

public class PhoneUtils {
    /**
     * Label name given to both setLabel and getLabel; the value on the next constant is what both
     * label setters write and the only value isHasSecurityLabel accepts.
     */
    private static final String KEY_FOR_DB_FILE_NAME = "SecurityLevel";

    private static final String KEY_FOR_DB_FILE_VALUE = "S3";

    /**
     * Storage-type arguments to setLabel: addSecurityProtectLabel passes AUTO and
     * addSecurityProtectLabelForDatabase passes FORBIDDEN, with the same label name and value in
     * both.
     */
    private static final int STORAGE_TYPE_AUTO = 0;

    private static final int STORAGE_TYPE_FORBIDDEN = 2;

    /**
     * On multi-SIM devices below Android S it reads slots 0 and 1 and picks by priority: ringing,
     * then off-hook, then idle. So slot 0 idle and slot 1 off-hook gives OFFHOOK. Otherwise it
     * asks the single TelephonyManager and keeps IDLE if that service is unavailable.
     */
    private static int getCallState() {
        // Stays IDLE when neither slot matches a known state or the service cannot be obtained.
        int callState = TelephonyManager.CALL_STATE_IDLE;
        if (isMultiSim() && !AppUtils.isAtLeastS()) {
            MSimTelephonyManager telephonyManager = MSimTelephonyManager.getDefault();
            int subOneState = telephonyManager.getCallState(0);
            int subTwoState = telephonyManager.getCallState(1);
            if (isPhoneRinging(subOneState) || isPhoneRinging(subTwoState)) {
                callState = TelephonyManager.CALL_STATE_RINGING;
            } else if (isPhoneOffHook(subOneState) || isPhoneOffHook(subTwoState)) {
                callState = TelephonyManager.CALL_STATE_OFFHOOK;
            } else if (isPhoneIdle(subOneState) || isPhoneIdle(subTwoState)) {
                callState = TelephonyManager.CALL_STATE_IDLE;
            } else {
                HwLog.debug("PhoneUtils", "getCallState: do nothing");
            }
        } else {
            TelephonyManager telephonyManager = AppUtils.getSystemService(TelephonyManager.class);
            if (telephonyManager != null) {
                callState = telephonyManager.getCallState();
            }
        }
        return callState;
    }

    /**
     * On the dual-slot path a ringing slot takes precedence, so one slot ringing and the other
     * off-hook reports false.
     */
    public static boolean isPhoneOffHook() {
        int callState = getCallState();
        return isPhoneOffHook(callState);
    }

    public static boolean isPhoneIdle(int state) {
        return state == TelephonyManager.CALL_STATE_IDLE;
    }

    private static boolean isPhoneRinging(int state) {
        return state == TelephonyManager.CALL_STATE_RINGING;
    }

    public static boolean isPhoneOffHook(int state) {
        return state == TelephonyManager.CALL_STATE_OFFHOOK;
    }

    /**
     * Returns false when TelephonyManager cannot be obtained, which sends callers down the
     * single-SIM path.
     */
    private static boolean isMultiSim() {
        TelephonyManager telephonyManager = AppUtils.getSystemService(TelephonyManager.class);
        if (telephonyManager == null) {
            return false;
        }
        return TelephonyManagerEx.isMultiSimEnabled(telephonyManager);
    }

    /**
     * Returns a created but not yet shown dialog; the caller must show it. Returns null when
     * context or fileInfo is null, when no Uri is found for the path, or when a content update
     * changes zero rows. The action receives the clicked slot index on multi-SIM devices and an
     * empty Optional on single-SIM devices.
     */
    public static AlertDialog setAsRingtone(Context context, FileInfo fileInfo,
        int ringtoneType, Consumer<Optional<Integer>> action) {
        if (fileInfo == null || context == null) {
            return null;
        }
        HwLog.info("PhoneUtils", "set recording as ringtone start !");
        RecorderUtils.addToMediaDb(fileInfo);
        ContentValues contentValues = new ContentValues();

        String fileName = fileInfo.getFilePath();
        if (RemainingTimeCalculator.isExternalStorageAtP(fileName)) {
            fileName = RemainingTimeCalculator.externalStorageReplacePathAtO(fileName);
        }
        Uri uri = RecorderUtils.getSampleUriByPosition(context, fileName);
        if (uri == null) {
            HwLog.error("PhoneUtils", "setAsRingtone : uri is null!");
            return null;
        }
        // 0: ringtone, 1: notification
        if (ringtoneType == 0) {
            contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, 1);
        } else if (ringtoneType == 1) {
            contentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, 1);
        } else {
            // Any other type leaves only the pending flag (on Q and later) in the values, so the
            // update below still runs with no ringtone or notification flag.
            HwLog.debug("PhoneUtils", "setAsRingtone: do nothing");
        }

        // Clearing IS_PENDING on Q and later makes the media item visible to other apps.
        if (AppUtils.isAtLeastQ()) {
            contentValues.put(MediaStore.Audio.Media.IS_PENDING, 0);
        }

        ContentResolver contentResolver = context.getContentResolver();

        try {
            // Only content Uris are updated; for any other scheme the media flags are skipped, but
            // the dialog is still built.
            if ("content".equals(uri.getScheme())) {
                int ret = contentResolver.update(uri, contentValues, null, null);
                if (ret <= 0) {
                    HwLog.error("PhoneUtils", "setAsRingtone : update failed!");
                    return null;
                }
            }
        } catch (IllegalArgumentException | UnsupportedOperationException exception) {
            HwLog.error("PhoneUtils", "Exception setAsRingtone : error");
        }

        boolean isMultiSim = isMultiSim();
        String name = RecorderUtils.forceLtrString(fileInfo.getShowName());

        HwLog.info("PhoneUtils", "setAsRingtone: isMultiSim = " + isMultiSim);
        if (isMultiSim) {
            return resolveMultiCardRingtone(context, uri, action, name);
        } else {
            return resolveSimplexCardRingtone(context, uri, action, name);
        }
    }

    /**
     * Builds a two-item list dialog, one entry per SIM slot. Item 0 writes
     * Settings.System.RINGTONE and item 1 writes the ringtone2 key. Either way a toast names the
     * recording, the action gets the clicked index and the dialog is dismissed; Cancel closes it
     * without calling the action.
     */
    private static AlertDialog resolveMultiCardRingtone(Context context, final Uri uri,
        Consumer<Optional<Integer>> action, String recordName) {
        final int ringStoreArraySize = 2;
        CharSequence[] ringStoreInfo = new CharSequence[ringStoreArraySize];
        // Debug log of the dsds_mode property only; it does not affect the items built below.
        HwLog.debug("PhoneUtils", "resolveMultiCardRingtone: Config.IS_UMTS_GSM = "
            + SystemPropertiesEx.get("ro.config.dsds_mode").equals(
            "umts_gsm") + "; current gsm = " + SystemPropertiesEx.get("ro.config.dsds_mode"));
        ringStoreInfo[0] = context.getResources().getString(
            R.string.card_ringtone_set, 1);
        ringStoreInfo[1] = context.getResources().getString(
            R.string.card_ringtone_set, 2);

        return new AlertDialog.Builder(context).setTitle(R.string.set_ringtone).setItems(
            ringStoreInfo, (dialog, which) -> {
                if (which == 0) {
                    setRingtone(context, Settings.System.RINGTONE, uri);
                    ToastUtils.makeText(context, context.getString(
                        R.string.set_as_card_one_ringtone, recordName), Toast.LENGTH_SHORT).show();
                } else if (which == 1) {
                    setRingtone(context, "ringtone2", uri);
                    ToastUtils.makeText(context, context.getString(
                        R.string.set_as_card_two_ringtone, recordName), Toast.LENGTH_SHORT).show();
                } else {
                    HwLog.error("PhoneUtils", "resolveMultiCardRingtone: unknown sim.");
                }
                if (action != null) {
                    // which is an int, so after autoboxing this Optional is never empty.
                    action.accept(Optional.ofNullable(which));
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }).setNegativeButton(android.R.string.cancel, null).create();
    }

    /**
     * The positive button writes Settings.System.RINGTONE, shows a toast and passes an empty
     * Optional, since there is no slot to report. Cancel does nothing further.
     */
    private static AlertDialog resolveSimplexCardRingtone(Context context, final Uri uri,
        Consumer<Optional<Integer>> action, String recordName) {
        return new AlertDialog.Builder(context).setMessage(
            R.string.dialog_set_as_ringtone_content_single_sim_card).setNegativeButton(
            android.R.string.cancel, null).setPositiveButton(R.string.btn_set,
            (dialog, which) -> {
                setRingtone(context, Settings.System.RINGTONE, uri);
                ToastUtils.makeText(context, context.getString(R.string.set_as_card_ringtone,
                    recordName), Toast.LENGTH_SHORT).show();
                if (action != null) {
                    action.accept(Optional.empty());
                }
            }).create();
    }

    /**
     * An IllegalStateException from the settings provider is logged and swallowed, so the dialog
     * handlers still show their success toast afterwards.
     */
    private static void setRingtone(Context context, String key, Uri uri) {
        try {
            Settings.System.putString(context.getContentResolver(), key, uri.toString());
        } catch (IllegalStateException e) {
            HwLog.warn("PhoneUtils", "Settings provider process is killed?");
        }
    }

    /**
     * Writes the label with storage type AUTO. Empty or null arguments, or a null policy manager,
     * are logged and end the call; the setLabel result code is only logged, never returned.
     */
    public static void addSecurityProtectLabel(Context context, String filePath) {
        if (context == null || TextUtils.isEmpty(filePath)) {
            HwLog.error("PhoneUtils", "setSecurityProtect params invalid.");
            return;
        }
        HwSfpPolicyManager policyManager = HwSfpPolicyManager.getDefault();
        if (policyManager == null) {
            HwLog.error("PhoneUtils", "setSecurityProtect policy manager invalid.");
            return;
        }
        int ret = policyManager.setLabel(context, filePath,
            KEY_FOR_DB_FILE_NAME, KEY_FOR_DB_FILE_VALUE, STORAGE_TYPE_AUTO);
        HwLog.info("PhoneUtils", "setSecurityProtect setLabel " + ret);
    }

    /**
     * Differs from addSecurityProtectLabel only in passing STORAGE_TYPE_FORBIDDEN; the result code
     * is likewise only logged.
     */
    public static void addSecurityProtectLabelForDatabase(Context context, String filePath) {
        if (context == null || TextUtils.isEmpty(filePath)) {
            HwLog.error("PhoneUtils", "setSecurityProtect params invalid.");
            return;
        }
        HwSfpPolicyManager policyManager = HwSfpPolicyManager.getDefault();
        if (policyManager == null) {
            HwLog.error("PhoneUtils", "setSecurityProtect policy manager invalid.");
            return;
        }
        int ret = policyManager.setLabel(context, filePath,
            KEY_FOR_DB_FILE_NAME, KEY_FOR_DB_FILE_VALUE, STORAGE_TYPE_FORBIDDEN);
        HwLog.info("PhoneUtils", "Only add label without protection for database file " + ret);
    }

    /**
     * Returns false for a null context, an empty path, a null policy manager or a null label, and
     * true only for an exact, case-sensitive match with KEY_FOR_DB_FILE_VALUE.
     */
    public static boolean isHasSecurityLabel(Context context, String dbPath) {
        if (context == null || TextUtils.isEmpty(dbPath)) {
            HwLog.info("PhoneUtils", "context or dbpath is null ");
            return false;
        }
        HwSfpPolicyManager hwSfpPolicyManager = HwSfpPolicyManager.getDefault();
        if (hwSfpPolicyManager == null) {
            HwLog.info("PhoneUtils", "hwSfpPolicyManager is null");
            return false;
        }
        String securityLabel =
            hwSfpPolicyManager.getLabel(context, dbPath, KEY_FOR_DB_FILE_NAME);
        if (securityLabel == null) {
            HwLog.info("PhoneUtils", "securityLabel is null");
            return false;
        }
        if (KEY_FOR_DB_FILE_VALUE.equals(securityLabel)) {
            HwLog.info("PhoneUtils", "get security label is s3");
            return true;
        }
        return false;
    }
}
