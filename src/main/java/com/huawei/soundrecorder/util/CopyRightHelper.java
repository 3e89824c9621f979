/*
 * Decides whether the user must accept or re-accept the user agreement and privacy statement,
 * shows the matching consent dialog, and stores the result in PreferenceUtil. A singleton, created
 * lazily, migrates stored version values when it is built. It then compares the stored accepted
 * versions with the latest known versions to seed a LiveData flag that tells observers whether the
 * dialog is needed. The public createCopyrightDialog turns the stored state into a sign state and
 * picks one of four DialogBuilder subclasses. Each builder inflates a layout and attaches
 * clickable spans that open the agreement, privacy or change-detail screens. The positive button
 * records acceptance and clears the flag; the negative button zeroes both stored versions and sets
 * it again.
 */
package com.huawei.soundrecorder.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.MathCompute;
import com.android.soundrecorder.util.PreferenceUtil;
import com.android.soundrecorder.visual.RecorderPrivacyActivity;
import com.android.soundrecorder.visual.RecorderStatementActivity;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.model.bean.Privacy;
import com.huawei.soundrecorder.ui.ChangeDetailActivity;

import java.io.File;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

/**
 * copyright helper.
 */
public final class CopyRightHelper {
    /**
     * Sole instance, created on the first getInstance call and reused after that.
     */
    private static CopyRightHelper sCopyrightHelper;
    /**
     * True while consent is needed. The constructor seeds it, the positive button sets it false,
     * and the negative button and setAgreed(false) set it true.
     */
    private final MutableLiveData<Boolean> mCopyRightLiveData = new MutableLiveData<>();

    private CopyRightHelper() {
        // Migration runs before the checks below so that values stored in the old form are
        // compared in the new form.
        initVersion();
        // Same condition as isShowCopyright. MutableLiveData.setValue must run on the main thread,
        // so the first getInstance call has to happen there.
        mCopyRightLiveData.setValue(!isAgreed() || isAgreementVersionUpdate() || isStatementVersionUpdate());
    }

    /**
     * 将已存储的旧格式版本号迁移为新格式版本号
     */
    private void initVersion() {
        // Maps old stored values to new ones. A stored value is rewritten only when it is a key
        // here, so unset (0) and already-migrated values stay as they are. Example: a stored 11
        // under user_agreement_version becomes the value mapped to 11.
        Map<Integer, Integer> agreementMap = new ArrayMap<>();
        agreementMap.put(11, 20200615);
        int agreementVersion = PreferenceUtil.getInstance().getInt("user_agreement_version", 0);
        if (agreementVersion != 0 && agreementMap.containsKey(agreementVersion)) {
            PreferenceUtil.getInstance().putInt("user_agreement_version",
                agreementMap.get(agreementVersion));
        }

        // The statement key has two old values, 11 and 12, and each maps to its own new value.
        Map<Integer, Integer> statementMap = new ArrayMap<>();
        statementMap.put(11, 20200615);
        statementMap.put(12, 20200730);
        int statementVersion = PreferenceUtil.getInstance().getInt("statement_version", 0);
        if (statementVersion != 0 && statementMap.containsKey(statementVersion)) {
            PreferenceUtil.getInstance().putInt("statement_version", statementMap.get(statementVersion));
        }
    }

    /**
     *  @return LiveData true代表需要展示版权声明 false代表不需要
     */
    public LiveData<Boolean> isShowCopyrightLiveData() {
        // Exposes the mutable field as read-only LiveData, so only this class can change its
        // value.
        return mCopyRightLiveData;
    }

    /**
     * 获取版权声明帮助类实例对象
     *
     * @return CopyRightHelper实例
     */
    public static CopyRightHelper getInstance() {
        // The first caller runs the private constructor, with its migration and preference reads;
        // later calls return that same instance.
        return sCopyrightHelper == null ? (sCopyrightHelper = new CopyRightHelper()) : sCopyrightHelper;
    }

    /**
     * Maps the stored consent state to a signState for the private overload. Not agreed gives 0,
     * the first-time dialog. Agreed with both version keys outdated gives 4; only
     * user_agreement_version outdated gives 2; only statement_version outdated gives 3. Agreed, up
     * to date and child type 1 or 2 gives 0 again. Otherwise the value stays 1, which shows
     * nothing and returns null. Example: agreed, user_agreement_version below its latest,
     * statement current → 2 → AgreementUpdateDialogBuilder.
     */
    public AlertDialog createCopyrightDialog(Activity activity, Consumer<Boolean> consumer) {
        int signState = 1;
        // getInstance() returns this same singleton because the constructor is private, so this
        // equals calling getChildType directly.
        int childType = getInstance().getChildType();
        if (isAgreed()) {
            if (isAgreementVersionUpdate() && isStatementVersionUpdate()) {
                signState = 4;
            } else if (isAgreementVersionUpdate()) {
                signState = 2;
            } else if (isStatementVersionUpdate()) {
                signState = 3;
            } else if (childType == 1 || childType == 2) {
                signState = 0;
            }
        } else {
            signState = 0;
        }
        return createCopyrightDialog(activity, signState, consumer);
    }

    /**
     * 展示版权声明使用需求的Popup Dialog
     *
     * @param activity Activity,activity传入参数
     * @param signState 0-首次或未签名, 2-用户协议更新, 3-隐私声明更新, 4-协议变更, 其他-不展示
     *  @param consumer   void
     * @return alertDialog
     */
    private AlertDialog createCopyrightDialog(Activity activity, int signState, Consumer<Boolean> consumer) {
        // A null activity yields null without building anything, so callers must handle a null
        // dialog here and for states that show nothing.
        if (activity == null) {
            HwLog.warn("CopyRightHelper", "createCopyrightDialog: activity is null");
            return null;
        }
        DialogBuilder builder;
        // Value 1, and any value other than 0, 2, 3 or 4, falls to the default branch.
        switch (signState) {
            case 0: { // 未签名或首次提醒
                builder = new PrivacyDialogBuilder();
                break;
            }
            case 2: {
                builder = new AgreementUpdateDialogBuilder();
                break;
            }
            case 3: {
                builder = new PrivacyUpdateDialogBuilder();
                break;
            }
            case 4: {
                builder = new UpdateDialogBuilder();
                break;
            }
            default: {
                HwLog.warn("CopyRightHelper", "createCopyrightDialog: not show dialog, signState = " + signState);
                return null;
            }
        }

        // Both listeners are set before build because each builder passes its listener fields to
        // the AlertDialog buttons inside build. Set afterwards, the buttons would get null
        // listeners.
        AlertDialog dialog = builder.setPositiveListener(createPositiveClickListener(consumer))
                .setNegativeListener(createNegativeClickListener(consumer)).build(activity);
        // Showing a dialog on a finishing or destroyed activity fails to attach its window. In
        // that case the dialog is built but returned unshown.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Records full acceptance: the agreed flag, the pending-push bit, both latest versions and
     * both sign times, child type reset to 0 and is_agree set true. The LiveData is cleared only
     * after the stores, and the consumer is called last, so observers and the callback both see
     * the saved state. Afterwards isShowCopyright is false until a higher latest version is set.
     */
    private DialogInterface.OnClickListener createPositiveClickListener(Consumer<Boolean> consumer) {
        return (dialog, whichButton) -> {
            setAgreed(true);
            setPendingPush(true);
            saveUserAgreementVersion();
            savePrivacyStatementVersion();
            saveUserAgreementTime();
            savePrivacyStatementTime();
            getInstance().setChildType(0);
            getInstance().setAgreeState(true);
            mCopyRightLiveData.setValue(false);
            if (consumer != null) {
                consumer.accept(true);
            }
        };
    }

    /**
     * Refusal zeroes both stored version keys, so later checks see each one as older than its
     * latest. The agreed flag is left untouched. An agreed user therefore gets signState 4 next
     * time, while a user who never agreed still gets 0.
     */
    private DialogInterface.OnClickListener createNegativeClickListener(Consumer<Boolean> consumer) {
        return (dialog, whichButton) -> {
            PreferenceUtil.getInstance().putInt("statement_version", 0);
            PreferenceUtil.getInstance().putInt("user_agreement_version", 0);
            mCopyRightLiveData.setValue(true);
            if (consumer != null) {
                consumer.accept(false);
            }
        };
    }

    /**
     * Fluent holder for the two button listeners that each subclass wires into the AlertDialog it
     * builds. Both setters must be called before build.
     */
    private abstract static class DialogBuilder {
        DialogInterface.OnClickListener positiveListener;
        DialogInterface.OnClickListener negativeListener;

        DialogBuilder setPositiveListener(DialogInterface.OnClickListener positiveListener) {
            this.positiveListener = positiveListener;
            return this;
        }

        DialogBuilder setNegativeListener(DialogInterface.OnClickListener negativeListener) {
            this.negativeListener = negativeListener;
            return this;
        }

        public abstract AlertDialog build(Activity activity);
    }

    /**
     * First-time consent dialog. It shows a fixed intro, a point with the connect-network text in
     * bold primary color, a privacy point linking to the privacy screen, and an agreement point
     * with a bolded agree label and a linked user-agreement title.
     */
    private class PrivacyDialogBuilder extends DialogBuilder {
        @Override
        public AlertDialog build(Activity activity) {
            // setCancelable(false) stops back presses and outside touches from dismissing the
            // dialog, so it closes only through one of the two buttons.
            AlertDialog alertDialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.privacy_notification_title)
                    .setPositiveButton(R.string.privacy_policy_agree, positiveListener)
                    .setNegativeButton(R.string.cancel, negativeListener).setCancelable(false).create();
            // Inflated with a null parent because the view is handed to the dialog through setView
            // at the end.
            View layout = alertDialog.getLayoutInflater().inflate(R.layout.layout_speech_firstin_dialog, null);
            TextView firstText = layout.findViewById(R.id.dialog_text_one);
            TextView dialogTextAgree = layout.findViewById(R.id.dialog_text_agree);
            // Each lookup is null-checked, so a layout without one of these ids skips that part
            // instead of failing.
            if (firstText != null) {
                firstText.setText(R.string.privacy_notification);
            }
            if (dialogTextAgree != null) {
                // 适老化：非大字体时调整协议文本字号
                if (AdaptAgingUtils.getFontScale(activity) - 1.3f < 0
                        && !AdaptAgingUtils.isNeedSuitableForAging(activity)) {
                    AdaptAgingUtils.setDialogAgreementFontSize(activity.getBaseContext(), dialogTextAgree);
                }

                String permissionString = AppUtils.getResources().getString(R.string.privacy_first_point);
                String connectString = AppUtils.getResources().getString(R.string.connect_network);
                SpannableString spanContent = new SpannableString(permissionString);
                // Styles go on the last occurrence of the connect-network text inside the point
                // text. If it is absent, the point shows unstyled.
                setSpan(spanContent, connectString, new CharacterStyle[]{new ForegroundColorSpan(
                        ViewKt.getTextColorPrimary(activity)),
                        new TypefaceSpan(ViewKt.getTextFontFamilyMedium(activity)),
                        new StyleSpan(Typeface.BOLD)});
                dialogTextAgree.setText(spanContent);
            }
            TextView secondPointText = layout.findViewById(R.id.dialog_text_second_point);
            TextView thirdPointText = layout.findViewById(R.id.dialog_text_third_point);

            if (secondPointText != null) {
                String privacyPolicyString = AppUtils.getResources().getString(R.string.privacy_second_point);
                SpannableString spanSecondPoint = new SpannableString(privacyPolicyString);
                setPrivacyPolicyClickSpan(activity, spanSecondPoint);
                secondPointText.setText(spanSecondPoint);
                // Without the movement method set here, the privacy span would be drawn but would
                // not react to taps.
                setupLinkableTextView(secondPointText);
            }
            if (thirdPointText != null) {
                String userAgreeString = AppUtils.getResources().getString(R.string.privacy_third_point);
                String privacyPolicyString = AppUtils.getResources().getString(R.string.privacy_policy_agree);
                SpannableString spanThirdPoint = new SpannableString(userAgreeString);
                // The agree label takes setSpan's special case: the bold range starts one
                // character before its first occurrence and ends two characters after it.
                setSpan(spanThirdPoint, privacyPolicyString, new CharacterStyle[]{
                        new ForegroundColorSpan(ViewKt.getTextColorPrimary(activity)),
                        new TypefaceSpan(ViewKt.getTextFontFamilyMedium(activity)),
                        new StyleSpan(Typeface.BOLD)});
                // The link goes on the user-agreement title, a separate range from the bolded
                // agree label styled just above.
                setUserAgreementClickSpan(activity, spanThirdPoint);
                thirdPointText.setText(spanThirdPoint);
                setupLinkableTextView(thirdPointText);
            }
            alertDialog.setView(layout);
            return alertDialog;
        }
    }

    /**
     * Dialog for signState 4. The first point links to the change-detail screen. The second point
     * links both the user-agreement title and the privacy-statement title.
     */
    private class UpdateDialogBuilder extends DialogBuilder {
        @Override
        public AlertDialog build(Activity activity) {
            AlertDialog alertDialog = new AlertDialog.Builder(activity).setTitle(R.string.notification_change_title)
                    .setPositiveButton(R.string.privacy_policy_agree, positiveListener)
                    .setNegativeButton(R.string.cancel, negativeListener).setCancelable(false).create();
            alertDialog.setTitle(R.string.notification_change_title);
            View layout = alertDialog.getLayoutInflater().inflate(R.layout.layout_speech_update_dialog, null);
            TextView firstText = layout.findViewById(R.id.dialog_text_one);
            TextView dialogTextAgree = layout.findViewById(R.id.dialog_text_agree);
            if (firstText != null) {
                String firstPointString = AppUtils.getResources().getString(R.string.notification_change_first_point);
                SpannableString spanFirstPoint = new SpannableString(firstPointString);
                setChangeDetailClickSpan(activity, spanFirstPoint);
                firstText.setText(spanFirstPoint);
                setupLinkableTextView(firstText);
            }
            if (dialogTextAgree != null) {
                // 适老化：非大字体时调整协议文本字号
                if (AdaptAgingUtils.getFontScale(activity) - 1.3f < 0
                        && !AdaptAgingUtils.isNeedSuitableForAging(activity)) {
                    AdaptAgingUtils.setDialogAgreementFontSize(activity.getBaseContext(), dialogTextAgree);
                }

                String secondPointString = AppUtils.getResources().getString(
                        R.string.notification_change_second_point);
                SpannableString spanSecondPoint = new SpannableString(secondPointString);
                setPrivacyAndUserClickSpan(activity, spanSecondPoint);
                dialogTextAgree.setText(spanSecondPoint);
                setupLinkableTextView(dialogTextAgree);
            }
            alertDialog.setCancelable(false);
            alertDialog.setView(layout);
            return alertDialog;
        }
    }

    /**
     * Dialog for signState 3. The reference text is formatted with the privacy-statement title,
     * and that inserted title becomes a link to the privacy screen.
     */
    private class PrivacyUpdateDialogBuilder extends DialogBuilder {
        @Override
        public AlertDialog build(Activity activity) {
            AlertDialog alertDialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.paivacy_update_notification)
                    .setPositiveButton(R.string.privacy_policy_agree, positiveListener)
                    .setNegativeButton(R.string.cancel, negativeListener).setCancelable(false).create();
            View layout = alertDialog.getLayoutInflater().inflate(R.layout.layout_speech_update_dialog, null);
            TextView firstText = layout.findViewById(R.id.dialog_text_one);
            TextView dialogTextAgree = layout.findViewById(R.id.dialog_text_agree);
            if (firstText != null) {
                firstText.setText(R.string.paivacy_update_explanation);
            }
            if (dialogTextAgree != null) {
                // 适老化：非大字体时调整协议文本字号
                if (AdaptAgingUtils.getFontScale(activity) - 1.3f < 0
                        && !AdaptAgingUtils.isNeedSuitableForAging(activity)) {
                    AdaptAgingUtils.setDialogAgreementFontSize(activity.getBaseContext(), dialogTextAgree);
                }

                // 下面添加超链接
                String privacyPolicyString = AppUtils.getResources().getString(R.string.privacy_statement_title);
                String userUpdateContent = AppUtils.getResources().getString(
                        R.string.user_agreement_update_reference, privacyPolicyString);
                SpannableString spannableString = new SpannableString(userUpdateContent);
                // Because the title is placed into the reference template, lastIndexOf finds the
                // inserted copy, unless the template repeats the title later in the text.
                setSpan(spannableString, privacyPolicyString,
                        new CharacterStyle[]{new PrivacyClickableSpan(activity),
                                new TypefaceSpan(ViewKt.getTextFontFamilyMedium(activity))});
                dialogTextAgree.setText(spannableString);
                setupLinkableTextView(dialogTextAgree);
            }
            alertDialog.setView(layout);
            return alertDialog;
        }
    }

    /**
     * Dialog for signState 2. It has the same shape as the privacy update, but the inserted
     * agreement title opens RecorderStatementActivity.
     */
    private class AgreementUpdateDialogBuilder extends DialogBuilder {
        @Override
        public AlertDialog build(Activity activity) {
            AlertDialog alertDialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.user_agreement_update_notification)
                    .setPositiveButton(R.string.privacy_policy_agree, positiveListener)
                    .setNegativeButton(R.string.cancel, negativeListener).setCancelable(false).create();
            View layout = alertDialog.getLayoutInflater().inflate(R.layout.layout_speech_update_dialog, null);
            TextView firstText = layout.findViewById(R.id.dialog_text_one);
            TextView dialogTextAgree = layout.findViewById(R.id.dialog_text_agree);
            Resources resources = activity.getResources();
            if (firstText != null) {
                firstText.setText(R.string.user_agreement_update_explanation);
            }
            if (dialogTextAgree != null) {
                // 适老化：非大字体时调整协议文本字号
                if (AdaptAgingUtils.getFontScale(activity) - 1.3f < 0
                        && !AdaptAgingUtils.isNeedSuitableForAging(activity)) {
                    AdaptAgingUtils.setDialogAgreementFontSize(activity.getBaseContext(), dialogTextAgree);
                }

                // 下面添加超链接
                String agreement = resources.getString(R.string.convert_to_text_agreement);
                String userUpdateContent = resources.getString(
                        R.string.user_agreement_update_reference, agreement);
                SpannableString spannableString = new SpannableString(userUpdateContent);
                setSpan(spannableString, agreement, new CharacterStyle[]{
                        new CopyrightClickableSpan(activity, RecorderStatementActivity.class),
                        new TypefaceSpan(ViewKt.getTextFontFamilyMedium(activity))});
                dialogTextAgree.setText(spannableString);
                setupLinkableTextView(dialogTextAgree);
            }
            alertDialog.setView(layout);
            return alertDialog;
        }
    }

    /**
     * 给TextView加上超链接
     *
     * @param textView 需要添加超链接的文本框
     */
    private void setupLinkableTextView(TextView textView) {
        if (textView == null) {
            return;
        }
        // LinkMovementMethod routes taps on the text to ClickableSpan.onClick; without it the
        // links do nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // The view is not focusable, and long press is disabled below, so the text reacts only to
        // taps on its spans.
        textView.setFocusable(false);
        textView.setOnClickListener(v -> {
            // 空实现，仅消费点击事件
        });
        textView.setLongClickable(false);
    }

    /**
     * Links the privacy-statement title inside the given text to the privacy screen, using the
     * medium font. Does nothing on null input.
     */
    private void setPrivacyPolicyClickSpan(Activity activity, SpannableString span) {
        if (activity == null || span == null) {
            return;
        }
        PrivacyClickableSpan privacyPolicy = new PrivacyClickableSpan(activity);
        TypefaceSpan fontStyle = new TypefaceSpan(ViewKt.getTextFontFamilyMedium(activity));
        String spanString = activity.getResources().getString(R.string.privacy_statement_title);
        // The font span is wrapped so each call places its own span object. A Spannable keeps only
        // one range per span object.
        setSpan(span, spanString, new CharacterStyle[]{privacyPolicy, CharacterStyle.wrap(fontStyle)});
    }

    private void setUserAgreementClickSpan(Activity activity, SpannableString span) {
        if (activity == null || span == null) {
            return;
        }
        // Same pattern as the privacy link, but on the user-contract title and opening
        // RecorderStatementActivity.
        CopyrightClickableSpan userAgreement =
                new CopyrightClickableSpan(activity, RecorderStatementActivity.class);
        TypefaceSpan fontStyle = new TypefaceSpan(ViewKt.getTextFontFamilyMedium(activity));
        String spanString = activity.getResources().getString(R.string.user_contract_title);
        setSpan(span, spanString, new CharacterStyle[]{userAgreement, CharacterStyle.wrap(fontStyle)});
    }

    private void setPrivacyAndUserClickSpan(Activity activity, SpannableString span) {
        if (activity == null || span == null) {
            return;
        }
        CopyrightClickableSpan userAgreement =
                new CopyrightClickableSpan(activity, RecorderStatementActivity.class);
        PrivacyClickableSpan privacyPolicy = new PrivacyClickableSpan(activity);
        TypefaceSpan fontStyle = new TypefaceSpan(ViewKt.getTextFontFamilyMedium(activity));
        String spanUserString = activity.getResources().getString(R.string.user_contract_title);
        String ppString = activity.getResources().getString(R.string.privacy_statement_title);
        // Two ranges need two CharacterStyle.wrap results from the one TypefaceSpan. Setting the
        // same object twice would move the first range to the second instead of styling both.
        setSpan(span, spanUserString, new CharacterStyle[]{userAgreement, CharacterStyle.wrap(fontStyle)});
        setSpan(span, ppString, new CharacterStyle[]{privacyPolicy, CharacterStyle.wrap(fontStyle)});
    }

    /**
     * Links the change-detail label inside the given text to ChangeDetailActivity. Does nothing on
     * null input.
     */
    private void setChangeDetailClickSpan(Activity activity, SpannableString span) {
        if (activity == null || span == null) {
            return;
        }
        ChangeDetailClickableSpan clickSpan = new ChangeDetailClickableSpan(activity);
        TypefaceSpan fontStyle = new TypefaceSpan(ViewKt.getTextFontFamilyMedium(activity));
        String spanString = activity.getResources().getString(R.string.notification_change_detail);
        setSpan(span, spanString, new CharacterStyle[]{clickSpan, CharacterStyle.wrap(fontStyle)});
    }

    /**
     * Applies every style in span over one range of spanContent, found by text search. Returns
     * quietly on null input, on missing text, or when MathCompute.isRangeIn rejects the range.
     */
    private void setSpan(SpannableString spanContent, String spanString, CharacterStyle[] span) {
        if (spanContent == null || spanString == null || span == null) {
            return;
        }
        // By default the range starts at the last occurrence, so a label that appears twice in the
        // text is styled only where it last appears.
        int start = spanContent.toString().lastIndexOf(spanString);
        // "同意"文本的范围从首次出现处前一个字符开始，并向后多覆盖两个字符
        if (spanString.equals(AppUtils.getResources().getString(R.string.privacy_policy_agree))) {
            start = spanContent.toString().indexOf(spanString) - 1;
        }
        // A lastIndexOf miss gives -1 and stops here.
        if (start == -1) {
            return;
        }
        int end = start + spanString.length();
        if (spanString.equals(AppUtils.getResources().getString(R.string.privacy_policy_agree))) {
            // Example: the agree label of length 2 first found at index 5 gives start 4, then end
            // 4 + 2 + 2 = 8. That covers one character before the label and two after it.
            end = start + spanString.length() + 2;
        }
        // Keeps setSpan from receiving an end past the text, for example when the widened agree
        // range would run beyond the last character.
        if (!MathCompute.isRangeIn(start, end, spanContent.length())) {
            return;
        }
        for (CharacterStyle singleSpan : span) {
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the styled range.
            spanContent.setSpan(singleSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Link span that opens a given activity class from the held activity. It is drawn in the app
     * link color without underline or shadow.
     */
    private static class CopyrightClickableSpan extends ClickableSpan {
        private Activity mStartActivity;
        private Class<?> mTargetActivityClass;

        CopyrightClickableSpan(Activity activity, Class<?> targetActivityClass) {
            mStartActivity = activity;
            mTargetActivityClass = targetActivityClass;
        }

        @Override
        public void onClick(View view) {
            // With no activity or no target class the tap is ignored.
            if (mStartActivity == null || mTargetActivityClass == null) {
                return;
            }
            Intent intent = new Intent(mStartActivity, mTargetActivityClass);
            try {
                mStartActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                HwLog.error("CopyRightHelper", "ActivityNotFoundException . ");
            }
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            // updateDrawState runs whenever the span is drawn. The paint changes only while an
            // activity is held; otherwise the default link look stays.
            if (mStartActivity != null) {
                tp.setColor(mStartActivity.getColor(R.color.text_color_link));
                tp.setUnderlineText(false);
                tp.clearShadowLayer();
            }
        }
    }

    /**
     * Link span that opens the privacy screen through RecorderPrivacyActivity.start, drawn like
     * the other link spans.
     */
    private static class PrivacyClickableSpan extends ClickableSpan {
        private Activity mStartActivity;

        PrivacyClickableSpan(Activity activity) {
            mStartActivity = activity;
        }

        @Override
        public void onClick(View view) {
            if (mStartActivity == null) {
                return;
            }
            RecorderPrivacyActivity.start(mStartActivity);
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            if (mStartActivity != null) {
                tp.setColor(mStartActivity.getColor(R.color.text_color_link));
                tp.setUnderlineText(false);
                tp.clearShadowLayer();
            }
        }
    }

    /**
     * Link span that opens ChangeDetailActivity through ActivityUtils.startActivity, drawn like
     * the other link spans.
     */
    private static class ChangeDetailClickableSpan extends ClickableSpan {
        private Activity mStartActivity;

        ChangeDetailClickableSpan(Activity activity) {
            mStartActivity = activity;
        }

        @Override
        public void onClick(View view) {
            if (mStartActivity == null) {
                return;
            }
            Intent intent = new Intent(mStartActivity, ChangeDetailActivity.class);
            ActivityUtils.startActivity(mStartActivity, intent);
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            if (mStartActivity != null) {
                tp.setColor(mStartActivity.getColor(R.color.text_color_link));
                tp.setUnderlineText(false);
                tp.clearShadowLayer();
            }
        }
    }

    /**
     * Same test that seeds the LiveData, but it reads preferences on each call. It therefore
     * reflects later changes, including raised latest versions that never touch the LiveData.
     */
    public boolean isShowCopyright() {
        return !isAgreed() || isStatementVersionUpdate() || isAgreementVersionUpdate();
    }

    /**
     * 保存版权声明同意记录
     *
     * @param isRead 是否已同意 true同意，false未同意
     */
    public void setAgreed(boolean isRead) {
        // Only refusal pushes to the LiveData here. When the user agrees, clearing the flag is
        // left to the positive listener.
        if (!isRead) {
            mCopyRightLiveData.setValue(true);
        }
        // Stored as int 1 or 0. isAgreed treats any non-zero value as agreed.
        PreferenceUtil.getInstance().putInt("first_show_copyright", isRead ? 1 : 0);
    }

    /**
     * 获取版权声明同意记录
     *
     * @return boolean
     */
    private boolean isAgreed() {
        return PreferenceUtil.getInstance().getInt("first_show_copyright", 0) != 0;
    }

    /**
     * 设置用户类型
     *
     * @param type childType type
     */
    public void setChildType(int type) {
        PreferenceUtil.getInstance().putInt("child_type", type);
    }

    /**
     * 获取用户类型
     *
     * @return int
     */
    public int getChildType() {
        // Unset reads as 0. createCopyrightDialog treats 1 and 2 as forcing the first-time dialog
        // even for an up-to-date agreed user.
        return PreferenceUtil.getInstance().getInt("child_type", 0);
    }

    public void setAgreeState(boolean isAgree) {
        // Stored separately from first_show_copyright. The positive button sets both.
        PreferenceUtil.getInstance().putBoolean("is_agree", isAgree);
    }

    public boolean getAgreeState() {
        return PreferenceUtil.getInstance().getBoolean("is_agree", false);
    }

    public String getRelatedUserId() {
        // An empty string means no user is linked; detachPrivacy writes this same empty value.
        return PreferenceUtil.getInstance().getString("related_user_id", "");
    }

    /**
     * 关联USER ID并设置最新签署状态
     *
     * @param privacy privacy of PrivacyBean
     */
    public void attachPrivacy(Privacy privacy) {
        // Links the given uid and sets the agreed flag from PrivacyUtils.getStatus. Only status 1
        // counts as agreed; any other status also sets the LiveData to true through setAgreed.
        if (privacy == null) {
            return;
        }
        PreferenceUtil.getInstance().putString("related_user_id", privacy.getUid());
        setAgreed(PrivacyUtils.getStatus(privacy) == 1);
    }

    /**
     * 存储用户协议版本号
     */
    public void saveUserAgreementVersion() {
        // Writes the latest statement version under statement_version, the key that
        // isStatementVersionUpdate reads, so that check is false right afterwards.
        PreferenceUtil.getInstance().putInt("statement_version", getLatestStatementVersion());
    }

    /**
     * 获取已存储用户协议版本号
     *
     * @return user agreement version
     */
    public int getUserAgreementVersion() {
        // For an unset key this returns a built-in value, while isStatementVersionUpdate reads the
        // same key with default 0 and so treats unset as outdated.
        return PreferenceUtil.getInstance().getInt("statement_version", 20200730);
    }

    /**
     * 存储隐私声明版本号
     */
    public void savePrivacyStatementVersion() {
        // Writes the latest agreement version under user_agreement_version, the key that
        // isAgreementVersionUpdate reads.
        PreferenceUtil.getInstance().putInt("user_agreement_version", getLatestAgreementVersion());
    }

    /**
     * 获取已存储隐私声明版本号
     *
     * @return privacy statement version
     */
    public int getPrivacyStatementVersion() {
        // Unset here returns a built-in value, unlike isAgreementVersionUpdate, which reads unset
        // as 0.
        return PreferenceUtil.getInstance().getInt("user_agreement_version", 20200615);
    }

    /**
     * 用户协议签署时间落盘
     */
    private void saveUserAgreementTime() {
        // Stored as wall-clock milliseconds at the moment of acceptance.
        PreferenceUtil.getInstance().putLong("statement_sign_time", System.currentTimeMillis());
    }

    /**
     * 隐私声明签署时间落盘
     */
    private void savePrivacyStatementTime() {
        PreferenceUtil.getInstance().putLong("user_agreement_sign_time", System.currentTimeMillis());
    }

    /**
     * 用户协议新旧版本号判断
     *
     * @return boolean
     */
    private boolean isStatementVersionUpdate() {
        // True when the stored value is below the latest. Since the latest is at least the
        // positive built-in value, an unset or zeroed key always counts as outdated.
        return PreferenceUtil.getInstance().getInt("statement_version", 0) < getLatestStatementVersion();
    }

    /**
     * 隐私声明新旧版本号判断
     *
     * @return boolean
     */
    private boolean isAgreementVersionUpdate() {
        return PreferenceUtil.getInstance().getInt("user_agreement_version", 0) < getLatestAgreementVersion();
    }

    /**
     * 获取最新的用户协议版本号
     *
     * @return latest statement version
     */
    public int getLatestStatementVersion() {
        int privacyStatementVersion = 20200730;
        // The latest is never below the built-in value. A stored latest of 0, or any smaller
        // value, yields the built-in one; a larger stored value wins.
        return Math.max(PreferenceUtil.getInstance().getInt("latest_privacy_statement_version", 0),
                privacyStatementVersion);
    }

    /**
     * 设置最新的用户协议版本
     *
     * @param version version
     */
    public void setLatestStatementVersion(int version) {
        // Raising this above the stored statement_version makes isShowCopyright true. The LiveData
        // keeps its value until a refusal or a new process builds the helper again.
        PreferenceUtil.getInstance().putInt("latest_privacy_statement_version", version);
    }

    /**
     * 获取最新的隐私声明版本号
     *
     * @return latest agreement version
     */
    public int getLatestAgreementVersion() {
        int userAgreementVersion = 20200615;
        // Same max rule as the statement version, using the agreement keys and their own built-in
        // value.
        return Math.max(PreferenceUtil.getInstance().getInt("latest_user_agreement_version", 0),
                userAgreementVersion);
    }

    /**
     * 设置最新的隐私声明版本
     *
     * @param version version
     */
    public void setLatestAgreementVersion(int version) {
        // Raising this above the stored user_agreement_version leads createCopyrightDialog to an
        // update dialog for an agreed user.
        PreferenceUtil.getInstance().putInt("latest_user_agreement_version", version);
    }


    /**
     * 取消用户关联
     */
    public void detachPrivacy() {
        PreferenceUtil.getInstance().putString("related_user_id", "");
    }

    /**
     * Bit-flag word in preferences, unset reads as 0. In this class only bit 1, pending push, is
     * changed.
     */
    private int getFlag() {
        return PreferenceUtil.getInstance().getInt("flag", 0);
    }

    private void setFlag(int flag) {
        PreferenceUtil.getInstance().putInt("flag", flag);
    }

    private void addFlag(int flag) {
        // OR keeps the other bits. Example: stored 6 with flag 1 gives 7.
        setFlag(getFlag() | flag);
    }

    private void removeFlag(int flag) {
        // Clears only the given bits. Example: 7 & ~1 gives 6.
        setFlag(getFlag() & (~flag));
    }

    public void setPendingPush(boolean isPendingPush) {
        if (isPendingPush) {
            addFlag(1);
        } else {
            removeFlag(1);
        }
    }

    /**
     * Builds an asset location html/<region>/fileName, with the region taken from the default
     * locale. Chinese with the Hans script gives CN, Chinese with country HK or MO gives HK, other
     * Chinese gives TW, and any other language gives EN. Returns an empty string for a null
     * context or an empty name.
     */
    public String getAssetPath(Context context, String fileName) {
        if (context == null || TextUtils.isEmpty(fileName)) {
            return "";
        }
        String language = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
        String country = Locale.getDefault().getCountry().toLowerCase(Locale.ENGLISH);
        // This starting value is replaced in every branch below.
        String target = "HK";
        if ("zh".equals(language)) { //中文
            // Checks the full language tag, such as zh-Hans-CN, because getCountry alone does not
            // carry the script.
            if (Locale.getDefault().toLanguageTag().contains("Hans")) {
                target = "CN";
            } else if ("HK".equalsIgnoreCase(country) || "MO".equalsIgnoreCase(country)) {
                target = "HK";
            } else {
                target = "TW";
            }
        } else {
            target = "EN";
        }
        // Uses File.separator between segments, which is a slash on Android.
        String path = "file:///android_asset/html" + File.separator + target + File.separator + fileName;
        return path;
    }

    /* output true when it is ZX */
    public static boolean isZxRegions() {
        // Exact, case-sensitive comparison of the default locale's country code with ZX.
        return "ZX".equals(Locale.getDefault().getCountry());
    }
}
