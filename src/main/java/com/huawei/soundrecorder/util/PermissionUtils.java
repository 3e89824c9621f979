/*
 * Checks and requests the microphone and external-storage permissions, choosing between the system
 * permission prompt and an in-app guide dialog that leads to the app's settings page. The public
 * request methods go through requestPermissions. It collects the denied subset with hasPermission
 * and, if any remain, passes them to requestPermissionFromSystemManager. That method asks
 * shouldRequestPermissions whether the system prompt can still appear; otherwise it builds a guide
 * dialog titled with the localized permission group names. The shown dialog is kept in a static
 * field so that releaseDialog can dismiss it later.
 */
package com.huawei.soundrecorder.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PreferenceUtil;
import com.huawei.soundrecorder.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class PermissionUtils {
    private static final String TAG = "PermissionUtils";
    /**
     * The full set used by requestAllPermission and getAllDeniedPermissions; denied permissions
     * are reported and requested in this order.
     */
    private static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Refers only to the most recently shown guide dialog: each showGuideDialog call that shows a
     * dialog replaces the reference, and releaseDialog sets it to null.
     */
    private static AlertDialog myDialog;

    private PermissionUtils() {
    }
    /**
     * hasStoragePermission
     *
     * @param context context
     * @return boolean
     */
    public static boolean hasStoragePermission(final Context context) {
        return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * requestStoragePermission,request storage permission
     *
     * @param activity activity
     * @return boolean
     */
    public static boolean requestStoragePermission(final Activity activity) {
        // Returns true only when storage is already granted. False means either a system prompt or
        // a guide dialog was started, or the activity was null, so any grant arrives later through
        // the activity's callbacks.
        return requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    /**
     * requestAllPermission,request all permission
     *
     * @return boolean
     */
    public static boolean requestAllPermission(final Activity activity) {
        // Same contract as requestStoragePermission, applied to both required permissions
        // together.
        return requestPermissions(activity, REQUIRED_PERMISSIONS);
    }

    /**
     * getAllDeniedPermissions, get local permission
     *
     * @param context context
     * @return string
     */
    public static String[] getAllDeniedPermissions(final Context context) {
        return getDeniedPermissions(context, REQUIRED_PERMISSIONS);
    }

    /**
     * getDeniedPermissions,get the permissions not yet granted
     *
     * @param context     context
     * @param permissions permissions
     * @return string
     */
    private static String[] getDeniedPermissions(final Context context, final String[] permissions) {
        // Each check runs on the application context. For example, with both permissions where
        // only RECORD_AUDIO is granted, the result is a one-element array holding
        // WRITE_EXTERNAL_STORAGE; when all are granted, the array is empty.
        List<String> deniedPermissions = new ArrayList<>(permissions.length);
        for (String permission : permissions) {
            if (!hasPermission(context.getApplicationContext(), permission)) {
                deniedPermissions.add(permission);
            }
        }

        return deniedPermissions.toArray(new String[0]);
    }

    /**
     * requestPermissions, request the denied ones of the given permissions
     *
     * @param permissions permissions
     * @return boolean
     */
    private static boolean requestPermissions(final Activity activity, final String[] permissions) {
        HwLog.info(TAG, "requestPermissions ");
        if (activity == null) {
            HwLog.debug(TAG, "requestPermissions activity is null");
            return false;
        }
        final String[] deniedPermissions = getDeniedPermissions(activity, permissions);
        // Only the denied subset goes on, so permissions already granted never appear in the
        // prompt or in the dialog text.
        if (deniedPermissions.length > 0) {
            requestPermissionFromSystemManager(activity, deniedPermissions);
            return false;
        }
        HwLog.info(TAG, "requestPermissions: all permissions are granted");
        return true;
    }

    /**
     * requestPermissionFromSystemManager, request permission to system manager
     *
     * @param permissions permissions
     */
    private static void requestPermissionFromSystemManager(final Activity activity,
                                                           final String[] permissions) {
        HwLog.info(TAG, "PermissionUtils.localRequestPermissions ");
        if (shouldRequestPermissions(activity, permissions)) {
            // Request code 2 is returned to the activity's onRequestPermissionsResult, where the
            // result must be matched by that code.
            activity.requestPermissions(permissions, 2);
        } else {
            // 显示引导对话框，并跳转到设置界面
            showInternalPermissionDialog(activity, permissions);
        }
    }

    /**
     * shouldRequestPermissions
     *
     * @param permissions permissions
     * @return boolean
     */
    private static boolean shouldRequestPermissions(final Activity activity, final String[] permissions) {
        // Decides whether the system prompt can still be shown for every known permission in the
        // list.
        final List<String> permissionList = Arrays.asList(permissions);
        final boolean containsStoragePermission = permissionList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final boolean containsRecordPermission = permissionList.contains(Manifest.permission.RECORD_AUDIO);

        final boolean isFirstRequestStoragePermission = PreferenceUtil.getInstance().getBoolean(
                "first_request_storage_permission", true);
        final boolean isFirstRequestAudioPermission
                = PreferenceUtil.getInstance().getBoolean("first_request_audio_permission", true);

        final boolean shouldShowStorageRequestPermissionRationale = activity.shouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final boolean shouldShowRecordRequestPermissionRationale
                = activity.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO);

        // A permission blocks the prompt when it has been requested before (its first-request
        // preference, default true, reads false) and the system reports no rationale to show. For
        // example, a storage-only request whose first-request flag is false and whose rationale is
        // false returns false, which leads to the guide dialog. When both permissions are present,
        // one blocked permission is enough to return false.
        if (containsStoragePermission && containsRecordPermission) {
            return !((!isFirstRequestStoragePermission && !shouldShowStorageRequestPermissionRationale)
                    || (!isFirstRequestAudioPermission && !shouldShowRecordRequestPermissionRationale));
        } else if (containsRecordPermission) {
            return !(!isFirstRequestAudioPermission && !shouldShowRecordRequestPermissionRationale);
        } else if (containsStoragePermission) {
            return !(!isFirstRequestStoragePermission && !shouldShowStorageRequestPermissionRationale);
        }
        // A list with neither known permission, including an empty one, also returns false and so
        // takes the dialog path, which then logs and returns without showing anything.
        return false;
    }

    /**
     * showInternalPermissionDialog, show dialog to redirect to system permission
     * setting UI
     *
     * @param permissions permissions
     */
    private static void showInternalPermissionDialog(final Activity activity, final String[] permissions) {
        if (activity == null) {
            HwLog.warn(TAG, "showInternalPermissionDialog activity is null");
            return;
        }
        boolean requestAudioPermission = false;
        boolean requestStoragePermission = false;
        // The flags come from the passed array, not from the full required set, so the dialog
        // names only what is still denied.
        for (String permission : permissions) {
            if (Objects.equals(permission, Manifest.permission.RECORD_AUDIO)) {
                requestAudioPermission = true;
            } else if (Objects.equals(permission, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestStoragePermission = true;
            } else {
                HwLog.warn(TAG, "showInternalPermissionDialog: unknown permission");
            }
        }
        final Resources resources = AppUtils.getResources();
        String title = "";
        String desc = "";
        // Group labels are loaded from the package manager. A failed lookup gives an empty string,
        // which is then formatted into the title unchanged.
        String permissionAudioGroupName =
                getPermissionGroupName(activity, Manifest.permission_group.MICROPHONE);
        String permissionStorageGroupName =
                getPermissionGroupName(activity, Manifest.permission_group.STORAGE);
        // Picks one of three texts: both groups, microphone only, or storage only. The combined
        // description adds the storage message after a line separator.
        if (requestAudioPermission && requestStoragePermission) {
            title = resources.getString(
                    R.string.two_permissions_title,
                    resources.getString(R.string.app_name),
                    permissionAudioGroupName,
                    permissionStorageGroupName);
            desc = resources.getString(R.string.permissions_message_for_microphone)
                    + System.lineSeparator()
                    + resources.getString(R.string.permissions_message_for_storage_one, permissionStorageGroupName);
        } else if (requestAudioPermission) {
            title = resources.getString(R.string.one_permission_title,
                    resources.getString(R.string.app_name),
                    permissionAudioGroupName);
            desc = resources.getString(R.string.microphone_permission_message);
        } else if (requestStoragePermission) {
            title = resources.getString(R.string.one_permission_title,
                    resources.getString(R.string.app_name),
                    permissionStorageGroupName);
            desc = resources.getString(R.string.permissions_message_for_storage_one,
                    permissionStorageGroupName);
        } else {
            HwLog.warn(TAG, "showInternalPermissionDialog: all permissions granted.");
            return;
        }
        showGuideDialog(activity, title, desc);
    }

    private static void showGuideDialog(final Activity activity, final String title, final String desc) {
        View permissionDesc = LayoutInflater.from(activity).inflate(R.layout.permission_guide_dialog, null);
        TextView titleView = (TextView) permissionDesc.findViewById(R.id.tv_dialog_title);
        TextView descView = (TextView) permissionDesc.findViewById(R.id.tv_dialog_message);
        titleView.setText(title);
        descView.setText(desc);

        // setCancelable(false) blocks closing the dialog by back press or outside touch. The user
        // must choose cancel, which only closes it, or the settings button.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setView(permissionDesc)
                .setNegativeButton(R.string.record_cancel_btn, null)
                .setCancelable(false)
                .setPositiveButton(R.string.hw_grantpermission_dlg_set,
                        (dialog, which) -> redirectToPermissionRequest(activity));
        // A destroyed or finishing activity gets no dialog; in that case myDialog keeps its
        // previous value.
        if (!(activity.isDestroyed() || activity.isFinishing())) {
            myDialog = builder.show();
        }
    }

    private static void redirectToPermissionRequest(final Activity activity) {
        HwLog.info(TAG, "redirectToPermissionRequest");
        if (activity == null) {
            HwLog.warn(TAG, "redirectToPermissionRequest activity is null");
            return;
        }
        // Opens the system app-details settings page for this package so the user can grant the
        // permissions there; request code 3 goes through ActivityUtils to identify the return.
        final Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", AppUtils.getPackageName(), null));
        ActivityUtils.startActivityForResult(activity, intent, 3);
    }

    /**
     * hasPermission
     *
     * @param context    context
     * @param permission permission
     * @return boolean
     */
    private static boolean hasPermission(final Context context, final String permission) {
        if (context == null) {
            HwLog.debug(TAG, "hasPermission: context is NULL");
            return false;
        }

        // Runtime permission checks apply from Android M on; older releases grant permissions at
        // install time, so true is returned.
        if (AppUtils.isAtLeastM()) {
            return (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
        }

        return true;
    }

    public static void releaseDialog() {
        // dismiss can throw IllegalArgumentException, which is caught and logged. The reference is
        // cleared whether or not a dialog was showing.
        if (myDialog != null && myDialog.isShowing()) {
            try {
                myDialog.dismiss();
            } catch (IllegalArgumentException e) {
                HwLog.error(TAG, "releaseDialog: dismiss error");
            }
        }
        myDialog = null;
    }

    private static String getPermissionGroupName(final Context context, final String groupName) {
        if (context == null) {
            HwLog.info(TAG, "getPermissionGroupName context is null");
            return "";
        }
        PermissionGroupInfo permissionInfo;
        try {
            permissionInfo = context.getPackageManager().getPermissionGroupInfo(groupName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            HwLog.error(TAG, "getPermissionGroupName NameNotFoundException");
            return "";
        }
        return permissionInfo.loadLabel(context.getPackageManager()).toString();
    }
}
