/*
 * Shows a dialog saying there is no network and offers to open the system settings. The short
 * createNoNetworkDialog passes null listeners to the full one. The full one always adds a cancel
 * button and a config_network button that runs the given listener or, when none is given,
 * configNetworkBySettings. That method picks a settings screen by platform level and starts it
 * from the context, logging instead when the context is null or no activity handles the intent.
 */
package com.huawei.soundrecorder.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.huawei.soundrecorder.R;

/**
 * net work connect helper
 */
public class NetWorkConnectHelper {

    public static AlertDialog createNoNetworkDialog(Context context, int messageId) {
        return createNoNetworkDialog(context, messageId, null, null);
    }

    public static AlertDialog createNoNetworkDialog(Context context, int messageId,
            DialogInterface.OnClickListener neutralButtonListener,
            DialogInterface.OnClickListener cancelButtonListener) {
        HwLog.info("NetWorkConnectHelper", "No accessing to network, config now !");

        // A null context is only logged here; execution still goes on to build the dialog with it,
        // so callers must pass a usable context.
        if (context == null) {
            HwLog.error("NetWorkConnectHelper", "context is null");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(messageId);
        builder.setNegativeButton(android.R.string.cancel, cancelButtonListener);

        if (neutralButtonListener != null) {
            builder.setPositiveButton(R.string.config_network, neutralButtonListener);
        } else {
            builder.setPositiveButton(R.string.config_network, (dialogInterface, id) ->
                    configNetworkBySettings(context));
        }
        // show builds the dialog and displays it before returning, so callers receive a dialog
        // that is already visible.
        return builder.show();
    }

    public static void configNetworkBySettings(Context context) {
        if (context == null) {
            HwLog.error("NetWorkConnectHelper", "context is null");
            return;
        }
        Intent intent = new Intent();
        intent.setPackage("com.android.settings");
        // On O and later the wireless settings screen is requested with the extra use_emui_ui;
        // older versions open the main settings screen.
        if (AppUtils.isAtLeastO()) {
            intent.setAction("android.settings.WIRELESS_SETTINGS");
            intent.putExtra("use_emui_ui", true);
        } else {
            intent.setAction(android.provider.Settings.ACTION_SETTINGS);
        }
        try {
            // An Activity starts settings for a result with request code 10 so it can react when
            // the user returns. Other contexts start it in a new task.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, 10);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            HwLog.error("NetWorkConnectHelper", "openWifiOrDataSettings fail!");
        }
    }

}
