/*
 * Decides whether to offer a one-time cloud backup guide, and opens the cloud login screen.
 * isOpenCloudBackupGuide reads a shown-count and a first-entry time from PreferenceUtil. It asks
 * isElapsedOneMonth whether a month has passed, then reads the backup switch through
 * isBackupSettingsOpen, and records an offer by raising the count. The login helpers resolve or
 * start an activity for the external login action.
 */
package com.huawei.soundrecorder.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.OperationCanceledException;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.Config;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PreferenceUtil;

import java.util.Calendar;

public class CloudBackupHelper {
    /**
     * No package is set on this intent, so any installed package that handles the action makes
     * this return true.
     */
    public static boolean isCloudBackupLoginActivityExist(Context context) {
        Intent intent = new Intent("com.huawei.hicloud.action.EXTERNAL_LOGIN");
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static boolean isOpenCloudBackupGuide() {
        PreferenceUtil instance = PreferenceUtil.getInstance();
        int cloudBackupGuideCount = instance.getInt("cloud_backup_guide_count", 0);
        // After one offer the count is above zero, so this method returns true at most once while
        // the stored count is kept.
        if (cloudBackupGuideCount > 0) {
            return false;
        }
        // A stored 0 means no first-entry time was saved, and isElapsedOneMonth treats that as not
        // elapsed.
        long dateMillis = instance.getLong("first_enter_date", 0L);
        boolean isElapsedOneMonth = isElapsedOneMonth(dateMillis);
        HwLog.info("CloudBackupHelper", "isElapsedOneMonth = " + isElapsedOneMonth);
        if (!isElapsedOneMonth) {
            return false;
        }
        boolean open = !isBackupSettingsOpen();
        HwLog.info("CloudBackupHelper", "isShouldOpen = " + open);
        if (open) {
            // The count rises only when the guide will open. A too-early date or a backup switch
            // that is already on leaves the guide unoffered, and it is checked again on the next
            // call.
            instance.putInt("cloud_backup_guide_count", cloudBackupGuideCount + 1);
        }
        return open;
    }

    private static boolean isElapsedOneMonth(long lastDate) {
        HwLog.info("CloudBackupHelper", "lastDate = " + lastDate);
        if (lastDate == 0) {
            return false;
        }
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTimeInMillis(System.currentTimeMillis());
        Calendar lastDateCal = Calendar.getInstance();
        lastDateCal.setTimeInMillis(lastDate);
        // Field 2 is Calendar.MONTH, so one month is added. A first entry on 31 January becomes 28
        // or 29 February, and the result is true only strictly after that instant.
        lastDateCal.add(2, 1);
        return dateCal.compareTo(lastDateCal) > 0;
    }

    public static boolean isBackupSettingsOpen() {
        Uri hiCloudAllSwitchStatus = Config.HICLOUD_SWITCH_STATUS_URI;
        String[] projections = new String[] {"switch_status"};
        int open = 0;
        try (Cursor cursor = AppUtils.getContentResolver().query(hiCloudAllSwitchStatus,
                projections, null, null, null);) {
            if (null == cursor) {
                return false;
            }
            // If there are several rows, the last row's value wins. No rows leaves open at 0.
            while (cursor.moveToNext()) {
                open = cursor.getInt(0);
            }
        } catch (OperationCanceledException ex) {
            HwLog.info("CloudBackupHelper", "isBackupSettingsOpen exception");
        }
        // A null cursor, an empty result or a cancelled query all give false. Only a value of
        // exactly 1 counts as on.
        return open == 1;
    }

    public static void gotoHiCloud(Context context) {
        HwLog.info("CloudBackupHelper", "gotoHiCloud start.");
        Intent intent = new Intent("com.huawei.hicloud.action.EXTERNAL_LOGIN");
        // This intent is pinned to one package, unlike the one built by the existence check.
        intent.setPackage("com.huawei.hidisk");
        ActivityUtils.startActivity(context, intent);
    }
}
