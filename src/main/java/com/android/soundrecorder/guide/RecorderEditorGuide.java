/*
 * Builds the editor help overlay over a blurred screenshot and shows it once through BaseGuide, or
 * offers the same help as a dialog. showHelpPop requests a screenshot asynchronously and posts
 * initViews to the main looper with the result; initViews inflates the layout, sizes a placeholder
 * to the given height and hands the view to the base showHelpPop. The blur helper lives from the
 * screenshot request until dismissal or an early exit in initViews, when releaseBlurHelper
 * destroys it. Both the overlay and the dialog set the same TAG preference flag, so using either
 * marks the guide as seen.
 */
package com.android.soundrecorder.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PreferenceUtil;
import com.android.soundrecorder.util.ScreenUtils;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.util.ScreenBlurHelper;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;

public class RecorderEditorGuide extends BaseGuide {

    private static final String TAG = "RecorderEditorGuide";
    private OnButtonClickListener mOnButtonClickListener;
    private ScreenBlurHelper mBlurHelper;

    /**
     * The flag is checked here to skip the screenshot entirely, and again in initViews because it
     * may have been set while the screenshot was pending.
     */
    public void showHelpPop(Activity activity, int viewHeight) {
        if (isEverShowed(TAG)) {
            return;
        }
        mBlurHelper = new ScreenBlurHelper();
        // The drawable from the callback is handed to initViews on the main looper, where
        // inflation and window changes have to run.
        mBlurHelper.getScreenShot(drawable -> new Handler(Looper.getMainLooper())
            .post(() -> initViews(activity, viewHeight, drawable)));
    }

    private void initViews(Activity activity, int viewHeight, BitmapDrawable drawable) {
        // The activity can finish while the screenshot is pending; no view is attached then, and
        // the helper is released here because onDismiss will not run for an overlay that was never
        // shown.
        if (activity.isFinishing()) {
            HwLog.warn(TAG, "initViews: activity is finishing");
            releaseBlurHelper();
            return;
        }
        if (isEverShowed(TAG)) {
            releaseBlurHelper();
            return;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_help_editor, null);
        View placeHolder = view.findViewById(R.id.view_placeholder);
        View rlGuideEditor = view.findViewById(R.id.pop_help_editor);
        rlGuideEditor.setBackground(drawable);
        // Set layout
        if (placeHolder.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            // Only LinearLayout params are resized; with any other parent type the placeholder
            // keeps its inflated height.
            LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams)
                placeHolder.getLayoutParams();
            layoutParam.height = viewHeight;
            placeHolder.setLayoutParams(layoutParam);
        }

        HwColumnLinearLayout popContainer = view.findViewById(R.id.columnLinearLayout);
        // Bottom padding equal to the navigation bar height keeps the container's content clear of
        // an open navigation bar.
        if (ScreenUtils.isNavigationBarOpen()) {
            popContainer.setPadding(0, 0, 0, ScreenUtils.getNavigationBarHeight());
        }
        // intercept touch event
        rlGuideEditor.setOnClickListener(null);
        final Button ibtnSave = view.findViewById(R.id.button);
        // Tapping the button only notifies mOnButtonClickListener; nothing in this class dismisses
        // the overlay on that tap.
        ibtnSave.setOnClickListener(t -> {
            if (mOnButtonClickListener != null) {
                mOnButtonClickListener.onClick();
            }
        });
        // The base method rechecks the TAG flag, adds the view to the decor view and then sets the
        // flag.
        showHelpPop(view, activity, TAG);
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
        // Ties the blur helper's lifetime to the overlay, so it is destroyed once the view has
        // been removed.
        releaseBlurHelper();
    }

    private void releaseBlurHelper() {
        // Nulling the field lets both early exits in initViews and onDismiss call this without
        // destroying the helper twice.
        if (mBlurHelper != null) {
            mBlurHelper.onDestroy();
            mBlurHelper = null;
        }
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        mOnButtonClickListener = onButtonClickListener;
    }

    /**
     * Static check of the same TAG flag, usable without an instance.
     */
    public static boolean isEverShowed() {
        return PreferenceUtil.getInstance().getBoolean(TAG, false);
    }

    /**
     * Create help dialog.
     *
     * @param context context
     * @return AlertDialog
     */
    public AlertDialog createHelpDialog(Context context) {
        // The flag is set when the dialog is built, before it is shown or confirmed.
        setShowed(TAG);
        return new AlertDialog.Builder(context)
                .setView(R.layout.pop_help_editor_dialog)
                .setPositiveButton(R.string.Iknow, (e, i) -> {
                    if (mOnButtonClickListener != null) {
                        mOnButtonClickListener.onClick();
                    }
                })
                .create();
    }


    public interface OnButtonClickListener {
        void onClick();
    }
}
