package com.android.soundrecorder.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.Arrays;

/**
 * Watch app: runtime permission helpers.
 */
public final class PermissionHelper {
    private PermissionHelper() {
    }

    /**
     * True when all are granted; otherwise asks for the missing ones with requestCode and returns
     * false, the answer then arriving in onRequestPermissionsResult.
     */
    public static boolean checkAndRequestPermissions(Activity activity, String[] permissions, int requestCode) {
        String[] denied = Arrays.stream(permissions)
                .filter(p -> activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED)
                .toArray(String[]::new);
        if (denied.length == 0) {
            return true;
        }
        activity.requestPermissions(denied, requestCode);
        return false;
    }

    public static boolean isAllGranted(int[] grantResults) {
        return grantResults.length > 0
                && Arrays.stream(grantResults).allMatch(r -> r == PackageManager.PERMISSION_GRANTED);
    }
}
