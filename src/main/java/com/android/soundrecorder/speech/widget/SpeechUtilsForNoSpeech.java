/*
 * Builds the privacy and agreement dialogs shown before speech-to-text conversion.
 * createAlertDialog makes a bare dialog with a title and cancel and agree buttons. One of the four
 * set* methods then fills it: each inflates the shared layout, sets its two text views and marks
 * titles inside the text with spans. setCharacterStyleSpan finds the last occurrence of a phrase
 * and spans it, rebuilding the text each time so earlier spans are kept. PrivacyClickableSpan
 * opens the statement or privacy activity when tapped and draws its text bold, in link colour and
 * without underline.
 */
package com.android.soundrecorder.speech.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.MathCompute;
import com.android.soundrecorder.visual.RecorderPrivacyActivity;
import com.android.soundrecorder.visual.RecorderStatementActivity;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.util.ActivityUtils;

public class SpeechUtilsForNoSpeech {
    /**
     * Resolved once, during static initialisation of the class.
     */
    private static final String IFLYTEK_PRIVACY = AppUtils.getString(R.string.iflytek_privacy);

    /**
     * for set TextView special color and style
     * @param textView
     * @param what
     * @param character
     */
    private static void setCharacterStyleSpan(TextView textView, String what, CharacterStyle character) {
        if (textView == null || what == null) {
            return;
        }
        // SpannableString built from a Spanned copies its spans, so spans set by an earlier call
        // survive; this is how the colour and bold spans at the connect-network phrase stack.
        SpannableString spannable = new SpannableString(textView.getText());
        // lastIndexOf means only the last occurrence is spanned when the phrase appears twice;
        // when it is absent the start is -1, so for a 7-character phrase the range would be -1 to
        // 6.
        int privacyStartPosition = spannable.toString().lastIndexOf(what);
        int privacyEndPosition = privacyStartPosition + what.length();
        // The span is set only when MathCompute.isRangeIn accepts the range against the current
        // text length; otherwise the text is rewritten without a new span.
        if (MathCompute.isRangeIn(privacyStartPosition, privacyEndPosition, textView.length())) {
            spannable.setSpan(character, privacyStartPosition, privacyEndPosition,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
        // LinkMovementMethod routes touches on the text to ClickableSpan.onClick; without it, the
        // clickable titles would not react to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // Turns off focus, consumes plain taps on the view with an empty listener and turns off
        // long-press, so only the spans respond to touch.
        textView.setFocusable(false);
        textView.setOnClickListener(v -> { });
        textView.setLongClickable(false);
    }

    /**
     * create dialog to show contents for privacy policy
     * @param activity parent activity
     * @param listenerCancel listener
     * @param listenerAgree listener
     * @return dialog
     */
    public static AlertDialog createAlertDialog(Activity activity, DialogInterface.OnClickListener listenerCancel,
                                                DialogInterface.OnClickListener listenerAgree) {
        // Stays null when the activity or its resources are missing; the set* methods return early
        // on a null dialog, so passing this result straight on is tolerated.
        AlertDialog alertDialog = null;
        if (activity == null || activity.getResources() == null) {
            return alertDialog;
        }

        // Only the title and buttons are set here; the body view comes from one of the set*
        // methods, which must run before the dialog is used.
        alertDialog = new AlertDialog.Builder(activity).setTitle(R.string.privacy_dialog_title)
                .setNegativeButton(R.string.cancel, listenerCancel)
                .setPositiveButton(R.string.privacy_policy_agree, listenerAgree)
                .create();
        return alertDialog;
    }

    /**
     * for requirement: the first show in convert to text fragment
     * @param alertDialog AlertDialog
     * @param convertActivity ConvertActivity 启动的Activity
     */
    public static void setConvertDialogContent(AlertDialog alertDialog, Activity convertActivity) {
        if (alertDialog == null || convertActivity == null) {
            return;
        }

        alertDialog.setTitle(R.string.privacy_dialog_title);
        // Inflated with no parent; views found in it may be null, so each is checked before use.
        View privacyView = alertDialog.getLayoutInflater().inflate(R.layout.layout_speech_firstin_dialog,
                null);
        TextView textDescription =
                (TextView) privacyView.findViewById(R.id.dialog_text_one);
        TextView textAgree = (TextView) privacyView.findViewById(R.id.dialog_text_agree);

        //描述
        if (textDescription != null) {
            textDescription.setText(R.string.function_description);
        }

        // 同意条款
        if (textAgree != null) {
            textAgree.setText(R.string.privacy_dialog_description);
            // Makes the user agreement and privacy statement titles inside the agreement text
            // clickable.
            setPrivacyPolicyClickSpan(convertActivity, textAgree);
        }

        // 联网
        String customPolicy1 = convertActivity.getResources().getString(R.string.connect_network);
        // From API level Q onward the colour comes from the theme's primary text colour; on older
        // levels a fixed colour resource is used.
        int customPolicy1TextColor = AppUtils.isAtLeastQ()
                ? AppUtils.getColorIdByAttributeId(convertActivity, android.R.attr.textColorPrimary)
                : AppUtils.getApp().getColor(R.color.emui_color_text_primary);
        ForegroundColorSpan customPolicy1Span = new ForegroundColorSpan(customPolicy1TextColor);
        // Two calls on the same phrase give it both colour and bold, because the second call
        // rebuilds the text from the first call's spans; a null textAgree makes both calls return
        // at once.
        setCharacterStyleSpan(textAgree, customPolicy1, customPolicy1Span);
        setCharacterStyleSpan(textAgree, customPolicy1, new StyleSpan(Typeface.BOLD));
        // Back key and outside taps no longer dismiss the dialog, so it closes only through its
        // buttons.
        alertDialog.setCancelable(false);
        alertDialog.setView(privacyView);
    }

    /**
     * for requirement: the statement agreement update,but not ue agreement update
     * @param alertDialog AlertDialog
     * @param convertActivity ConvertActivity 启动的Activity
     */
    public static void setStatementUpdateDialog(AlertDialog alertDialog, Activity convertActivity) {
        if (alertDialog == null || convertActivity == null) {
            return;
        }

        alertDialog.setTitle(R.string.paivacy_update_notification);
        View privacyView = alertDialog.getLayoutInflater().inflate(R.layout.layout_speech_firstin_dialog,
                null);
        TextView textDescription =
                (TextView) privacyView.findViewById(R.id.dialog_text_one);
        TextView textConvertToText =
                (TextView) privacyView.findViewById(R.id.dialog_text_agree);

        Resources res = convertActivity.getResources();

        //描述
        if (textDescription != null) {
            textDescription.setText(R.string.paivacy_update_explanation);
        }

        // 同意声明
        String privacyStatementTitle = res.getString(R.string.privacy_statement_title_new);
        // The statement title is formatted into the sentence, so the same string can be found
        // again by lastIndexOf for the link.
        String convertToTextDes = res.getString(R.string.paivacy_update_reference,
                privacyStatementTitle);
        if (textConvertToText != null) {
            textConvertToText.setText(convertToTextDes);
            PrivacyClickableSpan privacyStatementSpan =
                    new PrivacyClickableSpan(convertActivity, RecorderPrivacyActivity.class);
            // The privacy statement title becomes a link that opens RecorderPrivacyActivity.
            setCharacterStyleSpan(textConvertToText, privacyStatementTitle, privacyStatementSpan);
        }

        alertDialog.setCancelable(false);
        alertDialog.setView(privacyView);
    }

    /**
     * for requirement:ue agreement update,but not statement update
     * @param alertDialog AlertDialog
     * @param convertActivity ConvertActivity 启动的Activity
     */
    public static void setAgreementUpdateDialog(AlertDialog alertDialog, Activity convertActivity) {
        if (alertDialog == null || convertActivity == null) {
            return;
        }

        alertDialog.setTitle(R.string.user_agreement_update_notification);
        View privacyView = alertDialog.getLayoutInflater().inflate(R.layout.layout_speech_firstin_dialog,
                null);
        TextView textDescription =
                (TextView) privacyView.findViewById(R.id.dialog_text_one);
        TextView textConvertToText =
                (TextView) privacyView.findViewById(R.id.dialog_text_agree);

        Resources res = convertActivity.getResources();

        //描述
        if (textDescription != null) {
            textDescription.setText(R.string.user_agreement_update_explanation);
        }

        //同意协议
        String convertToTextAgreement = res.getString(R.string.convert_to_text_agreement);
        // The agreement title is formatted into the sentence so setCharacterStyleSpan can locate
        // it for the link below.
        String convertToTextDes = res.getString(R.string.user_agreement_update_reference,
                convertToTextAgreement);
        if (textConvertToText != null) {
            textConvertToText.setText(convertToTextDes);
            PrivacyClickableSpan agreementSpan =
                    new PrivacyClickableSpan(convertActivity, RecorderStatementActivity.class);
            // The agreement title opens RecorderStatementActivity, the same target used for the
            // user agreement in the first-use dialog.
            setCharacterStyleSpan(textConvertToText, convertToTextAgreement, agreementSpan);
        }

        alertDialog.setCancelable(false);
        alertDialog.setView(privacyView);
    }

    /**
     * for requirement:both ue agreement and statement update
     * @param alertDialog AlertDialog
     * @param convertActivity ConvertActivity 启动的Activity
     */
    public static void setUpdateDialog(AlertDialog alertDialog, Activity convertActivity) {
        if (alertDialog == null || convertActivity == null) {
            return;
        }

        alertDialog.setTitle(R.string.paivacy_agreement_update_notification);
        View privacyView = alertDialog.getLayoutInflater().inflate(R.layout.layout_speech_firstin_dialog,
                null);
        TextView textDescription =
                (TextView) privacyView.findViewById(R.id.dialog_text_one);
        TextView textConvertToText =
                (TextView) privacyView.findViewById(R.id.dialog_text_agree);

        Resources res = convertActivity.getResources();

        //描述
        if (textDescription != null) {
            textDescription.setText(R.string.paivacy_agreement_update_explanation);
        }

        String convertToTextAgreement = res.getString(R.string.convert_to_text_agreement);
        String privacyStatementTitle = res.getString(R.string.privacy_statement_title_new);
        // Both titles are substituted into one sentence, so it carries two links.
        String convertToTextDes = res.getString(R.string.paivacy_agreement_update_reference,
                convertToTextAgreement, privacyStatementTitle);
        if (textConvertToText != null) {
            textConvertToText.setText(convertToTextDes);
            PrivacyClickableSpan agreementSpan =
                    new PrivacyClickableSpan(convertActivity, RecorderStatementActivity.class);
            // Each title gets its own span on its last occurrence; the second call keeps this span
            // because the text is rebuilt from the already spanned text.
            setCharacterStyleSpan(textConvertToText, convertToTextAgreement, agreementSpan);
            PrivacyClickableSpan privacyStatementSpan =
                    new PrivacyClickableSpan(convertActivity, RecorderPrivacyActivity.class);
            setCharacterStyleSpan(textConvertToText, privacyStatementTitle, privacyStatementSpan);
        }

        alertDialog.setCancelable(false);
        alertDialog.setView(privacyView);
    }

    /**
     * 设置隐私条款链接地址
     *
     * @param textViewAgree 要设置的TextView
     */
    private static void setPrivacyPolicyClickSpan(Activity activity, TextView textViewAgree) {
        if (activity == null || textViewAgree == null) {
            return;
        }
        PrivacyClickableSpan userAgreementSpan = new PrivacyClickableSpan(activity,
                RecorderStatementActivity.class);
        PrivacyClickableSpan privacyStatementSpan = new PrivacyClickableSpan(activity,
                RecorderPrivacyActivity.class);

        // A link appears only if this title text literally occurs inside the agreement
        // description; otherwise lastIndexOf finds nothing.
        String userAgreementTitle = activity.getResources().getString(R.string.hw_user_agreement);
        String privacyStatementTitle = activity.getResources().getString(
                R.string.privacy_statement_title_new);
        setCharacterStyleSpan(textViewAgree, userAgreementTitle, userAgreementSpan);
        setCharacterStyleSpan(textViewAgree, privacyStatementTitle, privacyStatementSpan);
    }

    /**
     * for hyperlinked span description
     */
    public static class PrivacyClickableSpan extends ClickableSpan {
        /**
         * Kept for as long as the span exists; it is both the context of the Intent and the caller
         * of the start.
         */
        private Activity mStartActivity;
        private Class<?> mTargetActivityClass;

        /**
         * 在startActivity中启动targetActivity的方式启动activity
         *
         * @param startActivity Activity 启动的Activity
         * @param targetActivityClass Class 要启动的Activity的Class
         */
        public PrivacyClickableSpan(Activity startActivity, Class<?> targetActivityClass) {
            mStartActivity = startActivity;
            mTargetActivityClass = targetActivityClass;
        }

        /**
         * 点击事件触发处理，启动activity；
         *
         * @param widget View 被点击的view
         */
        @Override
        public void onClick(View widget) {
            // A span built with a null activity or class does nothing on tap.
            if (mStartActivity == null || mTargetActivityClass == null) {
                return;
            }
            Intent illegalWebsite = new Intent(mStartActivity, mTargetActivityClass);
            // Starts the target through ActivityUtils, using an explicit Intent bound to the
            // stored class.
            ActivityUtils.startActivity(mStartActivity, illegalWebsite);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            if (mStartActivity == null) {
                return;
            }
            // Link colour comes from the theme's textColorLink from API level Q onward; on older
            // levels a fixed blue resource is used.
            ds.setColor(AppUtils.isAtLeastQ()
                    ? AppUtils.getColorIdByAttributeId(mStartActivity, android.R.attr.textColorLink)
                    : AppUtils.getApp().getColor(R.color.emui_functional_blue));
            // Draws the link without underline, with synthetic bold and no shadow, overriding the
            // default underlined link look.
            ds.setUnderlineText(false);
            ds.setFakeBoldText(true);
            ds.clearShadowLayer();
        }
    }
}
