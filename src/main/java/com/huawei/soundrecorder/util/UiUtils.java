/*
 * Static UI helpers for the toolbar and status bar, fullscreen detection, progress dialogs,
 * opening an image file in a viewer, and changing view margins and background. Null arguments are
 * logged or ignored, never thrown.
 */
package com.huawei.soundrecorder.util;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toolbar;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.soundrecorder.util.HwLog;

import huawei.android.app.HwProgressDialog;

import java.io.File;

public class UiUtils {
    /**
     * The status bar takes the toolbar's colour only when its background is a plain ColorDrawable.
     * Any other background leaves the status bar unchanged.
     */
    public static void setStatusBarColor(Window window, Toolbar toolbar) {
        if (window == null || toolbar == null) {
            HwLog.warn("UiUtils", "setStatusBarColorByToolbar: null params.");
            return;
        }

        Drawable background = toolbar.getBackground();
        if (background instanceof ColorDrawable) {
            window.setStatusBarColor(((ColorDrawable) background).getColor());
        }
    }

    public static void initActionBar(Activity activity, Toolbar toolbar, String toolTitle) {
        if (activity == null || toolbar == null || toolTitle == null) {
            HwLog.warn("UiUtils", "initActionBar: null params.");
            return;
        }

        // setActionBar must come before getActionBar, so that the action bar returned is the one
        // backed by this toolbar.
        activity.setActionBar(toolbar);
        setStatusBarColor(activity.getWindow(), toolbar);
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(toolTitle);
        }
    }

    public static boolean isActivityFullScreen(Activity activity) {
        if (activity == null) {
            return false;
        }

        int flags = activity.getWindow().getAttributes().flags;
        // A bit-mask test: true only when FLAG_FULLSCREEN is set in the window's flags.
        return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    /**
     * Builds a non-cancelable dialog with a determinate horizontal bar. The caller still sets the
     * maximum and progress, and shows it.
     */
    public static HwProgressDialog createHwProgressDialog(Context context, String message) {
        HwProgressDialog dialog = new HwProgressDialog(context);
        dialog.setCancelable(false);
        dialog.setIndeterminate(false);
        dialog.setMessage(message);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        return dialog;
    }

    /**
     * Scanning the file asks for a media-store URI, and the intent is built in the scan callback,
     * not before this method returns.
     */
    public static void showBigImage(final Context context, final String filePath) {
        if (context == null) {
            HwLog.warn("UiUtils", "showBigImage: context is null");
            return;
        }
        if (TextUtils.isEmpty(filePath)) {
            HwLog.warn("UiUtils", "showBigImage: illegal file path.");
            return;
        }

        final File file = new File(filePath);
        if (!file.exists()) {
            HwLog.warn("UiUtils", "showBigImage: file not exists.");
            return;
        }

        MediaScanHelper.create(context).scanFile(file, "image/*", (path, scanedUri) -> {
            boolean needGrantUriPermission = false;
            Uri imageUri = scanedUri;
            // Without a media-store URI, a FileProvider URI is used instead. That URI is only
            // readable by another app when the intent grants read permission, hence the flag.
            if (imageUri == null) {
                needGrantUriPermission = true;
                HwLog.warn("UiUtils", "showBigImage: media uri is null");
                imageUri = FileProvider.getUriForFile(context, "com.android.soundrecorder.files", file);
            }
            // FileProvider can still yield null, in which case no viewer is started.
            if (imageUri == null) {
                HwLog.warn("UiUtils", "showBigImage: imageUri is null");
                return;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(imageUri, "image/*");
            if (needGrantUriPermission) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            ActivityUtils.startActivity(context, intent);
        });
    }

    /**
     * Margins change only when the layout params are MarginLayoutParams. An equal value skips
     * setLayoutParams, and with it the layout request that call triggers.
     */
    public static void setViewMarginTop(View view, int top) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams1 = view.getLayoutParams();
        if (layoutParams1 instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams1;
            if (params.topMargin != top) {
                params.topMargin = top;
                view.setLayoutParams(params);
            }
        }
    }

    public static void setViewMarginBottom(View view, int bottom) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams1 = view.getLayoutParams();
        if (layoutParams1 instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams1;
            if (params.bottomMargin != bottom) {
                params.bottomMargin = bottom;
                view.setLayoutParams(params);
            }
        }
    }

    /**
     * colorId is a colour resource ID, not a colour value. It is resolved through the view's own
     * context.
     */
    public static void setViewBackgroundColor(View view, int colorId) {
        if (view == null) {
            return;
        }
        view.setBackgroundColor(ContextCompat.getColor(view.getContext(), colorId));
    }

    /**
     * The end margin is relative, so it lands on the right in left-to-right layouts and on the
     * left in right-to-left layouts.
     */
    public static void setViewMarginEnd(View view, int end) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams1 = view.getLayoutParams();
        if (layoutParams1 instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams1;
            if (params.getMarginEnd() != end) {
                params.setMarginEnd(end);
                view.setLayoutParams(params);
            }
        }
    }
}
