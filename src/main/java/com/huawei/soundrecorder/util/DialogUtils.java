/*
 * Builds AlertDialog builders with a confirm button and a cancel button that forward clicks to a
 * small listener interface. The two createAlertDialogWithMsg overloads differ only in taking
 * literal strings or resource ids. Both return the Builder without showing it, so the caller must
 * create and show the dialog and may add further settings first.
 */
package com.huawei.soundrecorder.util;

import android.app.AlertDialog;
import android.content.Context;

/**
 * This is dialog util
 */
public class DialogUtils {
    /**
     * 构建一个新的AlertDialog
     *
     * @param context   Context
     * @param message   dialog的提示内容
     * @param positive  “确定”按钮的内容
     * @param nagetive  “取消”按钮的内容
     * @param onclickListener  回调
     * @return  dialog对象
     */
    public static AlertDialog.Builder createAlertDialogWithMsg(Context context,
                                                               String message,
                                                               String positive,
                                                               String nagetive,
                                                               final OnClickListener onclickListener) {
        // No cancel listener is set, so closing the dialog with back or an outside touch calls
        // neither callback.
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(positive, (dialog, which) -> {
                    // A null listener is allowed. The click then only dismisses the dialog, as
                    // AlertDialog buttons do by default.
                    if (null != onclickListener) {
                        onclickListener.onPositiveButtonClick();
                    }
                })
                .setNegativeButton(nagetive, (dialog, which) -> {
                    if (null != onclickListener) {
                        onclickListener.onNegativeButtonClick();
                    }
                });
    }

    /**
     * 构建一个新的AlertDialog
     *
     * @param context          Context
     * @param message          dialog的提示内容
     * @param positive         “确定”按钮的内容
     * @param nagetive         “取消”按钮的内容
     * @param onclickListener  回调
     * @return dialog对象
     */
    public static AlertDialog.Builder createAlertDialogWithMsg(Context context,
                                                               int message,
                                                               int positive,
                                                               int nagetive,
                                                               final OnClickListener onclickListener) {
        // Same wiring as the String overload, with the message and labels given as resource ids
        // that the Builder resolves.
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(positive, (dialog, which) -> {
                    if (null != onclickListener) {
                        onclickListener.onPositiveButtonClick();
                    }
                })
                .setNegativeButton(nagetive, (dialog, which) -> {
                    if (null != onclickListener) {
                        onclickListener.onNegativeButtonClick();
                    }
                });
    }

    /**
     * AlertDialog的回调
     */
    public interface OnClickListener {
        /**
         * Both callbacks have empty defaults, so a caller overrides only the button it cares
         * about.
         */
        default void onPositiveButtonClick(){
        }

        default void onNegativeButtonClick(){
        }
    }
}
