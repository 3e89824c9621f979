package com.android.soundrecorder.visual;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PreferenceUtil;
import com.android.soundrecorder.util.RecorderUtils;
import com.android.soundrecorder.util.ScreenUtils;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.observer.LocaleObserver;
import com.huawei.soundrecorder.ui.OpenSourceLicenseActivity;
import com.huawei.soundrecorder.util.ActivityUtils;
import com.huawei.soundrecorder.util.CopyRightHelper;
import com.huawei.soundrecorder.util.InkDeviceUtils;
import com.huawei.soundrecorder.util.UiUtils;
import com.huawei.uikit.phone.hwadvancedcardview.widget.HwAdvancedCardView;

import huawei.android.widget.HwToolbar;

import java.util.Locale;

/**
 * Display information about soundrecorder version and copyright.
 */
public class AboutActivity extends FragmentActivity
    implements View.OnClickListener, ScreenUtils.CutoutLayoutListener {
    /**
     * Assigned in initActionBar and read by initViews on ink devices and by setCutout, so it must
     * be set before either of those runs.
     */
    private HwToolbar mHwToolbar;
    private TextView mTvVersionName;
    private TextView mTvVersionNumber;
    private TextView mTvPrivacyPolicy;
    private TextView mTvCopyright;
    private View mAppDescription;
    private RelativeLayout mServicePhoneLayout;
    private RelativeLayout mPersonalInformationLayout;
    private HwAdvancedCardView mCardViewName;
    private TextView mTvOpenSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.applyOrientation(this);
        setContentView(R.layout.activity_about);
        // Passes this activity as the CutoutLayoutListener; its setCutout and displaySafeInsets
        // below apply the values to the toolbar and the description view.
        ScreenUtils.setCutoutLayoutMode(getWindow(), this);
        // The toolbar must be initialised first because initViews styles mHwToolbar on ink devices
        // and would otherwise pass null.
        initActionBar();
        initViews();
        String versionName = getResources().getString(R.string.apk_version);
        mTvVersionName.setText(versionName);
        // The space goes on the side next to the version label: leading for left-to-right layouts,
        // trailing for right-to-left ones.
        String versionNumber = " " + AppUtils.getVersionName();
        if (RecorderUtils.isLayoutRtl()) {
            versionNumber = AppUtils.getVersionName() + " ";
        }
        mTvVersionNumber.setText(versionNumber);
        initPrivacyPolicy();
        mTvCopyright.setText(String.format(Locale.ENGLISH,
            getResources().getString(R.string.huawei_copyright_20200715), "2018",
            String.valueOf(getCopyrightYear())));
        LocaleObserver.Builder localeObserver = LocaleObserver.create(this, this);
        // On a locale change the screen closes rather than re-rendering its already formatted
        // texts.
        localeObserver.setOnLocaleChangeListener(() -> finish()).observe();
    }

    private void initPrivacyPolicy() {
        String userContractTitle = getResources().getString(R.string.user_contract_title);
        String privacyStatementTitle = getResources().getString(R.string.privacy_statement_title);
        // Both titles are placed into the template first, so their positions in the final sentence
        // can be found afterwards.
        String appPrivacyPolicy = String.format(Locale.ENGLISH,
            getResources().getString(R.string.about_service_privacy),
                userContractTitle, privacyStatementTitle);
        SpannableString privacyPolicy = new SpannableString(appPrivacyPolicy);
        // The search uses the last occurrence. For example, in "See Terms and Privacy" with title
        // "Terms", start is 4 and end is 9.
        int userAgreeStart = privacyPolicy.toString().lastIndexOf(userContractTitle);
        int userAgreeEnd = userAgreeStart + userContractTitle.length();
        int personalStart = privacyPolicy.toString().lastIndexOf(privacyStatementTitle);
        int personalEnd = personalStart + privacyStatementTitle.length();
        // A missing title gives -1, and an empty title gives start equal to end; either case
        // leaves that part of the sentence unlinked.
        if (userAgreeStart >= 0 && userAgreeStart < userAgreeEnd &&
            !(userAgreeEnd > appPrivacyPolicy.length())) {
            privacyPolicy.setSpan(new UserAgreementSpan(),
                    userAgreeStart, userAgreeEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (personalStart >= 0 && personalStart < personalEnd &&
            !(personalEnd > appPrivacyPolicy.length())) {
            privacyPolicy.setSpan(new PrivacyStatementSpan(),
                        personalStart, personalEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mTvPrivacyPolicy.setText(privacyPolicy);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        mTvPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        // Setting a movement method makes the TextView focusable again, so these calls have to
        // come after it.
        mTvPrivacyPolicy.setFocusable(false);
        mTvPrivacyPolicy.setLongClickable(false);
    }

    /**
     * updateDrawState does not call super, so the link style is set entirely by setLinkText.
     */
    private abstract class BaseClickableSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint textPaint) {
            setLinkText(textPaint);
        }

        /**
         * On Android Q and later the link colour comes from the theme's textColorLink, and on
         * older versions from a fixed colour resource. Ink-screen devices override this with black
         * and an underline. In every case the text is bold and has no shadow.
         */
        private void setLinkText(TextPaint ds) {
            int color = AppUtils.isAtLeastQ() ? AppUtils.getColorIdByAttributeId(
                AboutActivity.this, android.R.attr.textColorLink)
                : AppUtils.getApp().getColor(R.color.emui_functional_blue);
            boolean isUnderlineText = false;
            if (InkDeviceUtils.isInkScreenDevice()) {
                color = InkDeviceUtils.COLOR_BLACK_FOR_INK;
                isUnderlineText = true;
            }
            ds.setColor(color);
            ds.setUnderlineText(isUnderlineText);
            ds.setFakeBoldText(true);
            ds.clearShadowLayer();
        }
    }

    private class UserAgreementSpan extends BaseClickableSpan {
        @Override
        public void onClick(View widget) {
            if (widget instanceof TextView) {
                Intent intent = new Intent(AboutActivity.this, RecorderStatementActivity.class);
                // false opens the user agreement; startPrivateActivity opens the same screen with
                // true.
                intent.putExtra("is_private", false);
                ActivityUtils.startActivity(AboutActivity.this, intent);
            }
        }
    }

    private class PrivacyStatementSpan extends BaseClickableSpan {
        @Override
        public void onClick(View widget) {
            if (widget instanceof TextView) {
                RecorderPrivacyActivity.start(AboutActivity.this);
            }
        }
    }

    private void initActionBar() {
        mHwToolbar = findViewById(R.id.toolbar);
        UiUtils.initActionBar(this, mHwToolbar, getString(R.string.about_title));
        getWindow().setNavigationBarColor(getColor(R.color.emui_color_subbg));
    }

    private void initViews() {
        // On ink screens the root layout and the toolbar get white backgrounds, the text turns
        // black and the icon is replaced.
        if (InkDeviceUtils.isInkScreenDevice()) {
            View appView = findViewById(R.id.activity_about_root_layout);
            InkDeviceUtils.setViewBackgroundWhite(appView);
            InkDeviceUtils.makeTextInSubLayoutBlack(appView);
            InkDeviceUtils.setViewBackgroundWhite(mHwToolbar);
            View aboutIconView = findViewById(R.id.about_app_icon);
            InkDeviceUtils.setViewBackgroundResource(aboutIconView, R.drawable.ic_app_about_icon);
        }
        mAppDescription = findViewById(R.id.app_description);
        mTvVersionName = findViewById(R.id.txt_version_name);
        mTvVersionNumber = findViewById(R.id.txt_version_num);
        mTvPrivacyPolicy = findViewById(R.id.app_privacy_policy);
        mTvCopyright = findViewById(R.id.app_copyright);
        mCardViewName = findViewById(R.id.cardName);
        mServicePhoneLayout = findViewById(R.id.service_phone_layout);
        mPersonalInformationLayout = findViewById(R.id.personal_information_layout);
        mTvOpenSource = findViewById(R.id.app_open_source);
        // Turns off the card's press animation, since the card does not handle clicks.
        mCardViewName.setClickAnimationEnable(false);
        mServicePhoneLayout.setOnClickListener(this);
        mPersonalInformationLayout.setOnClickListener(this);
        mTvOpenSource.setOnClickListener(this);
        // Outside the China area the card and the privacy policy sentence are hidden.
        if (!PreferenceUtil.isChinaArea()) {
            mCardViewName.setVisibility(View.GONE);
            mTvPrivacyPolicy.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home acts like Back, and the item is still passed to super.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ActivityUtils.applyOrientation(this);
    }

    @Override
    public void setCutout(int orientation, int cutout) {
        ScreenUtils.setViewsCutout(orientation, cutout, mHwToolbar);
    }

    @Override
    public void displaySafeInsets(int left, int right) {
        ScreenUtils.setViewsCutout(left, right, mAppDescription);
    }

    private int getCopyrightYear() {
        Bundle meta = AppUtils.getMetaData();
        // Bundle.getInt returns 0 when the key is absent.
        return meta.getInt("soundrecorder_copyright_year");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.service_phone_layout:
                // Dialling is only offered on devices that can make voice calls; otherwise the tap
                // does nothing.
                if (RecorderUtils.isVoiceCapable()) {
                    String phoneNumber = AppUtils.getString(R.string.service_phone_number);
                    Intent number = new Intent(Intent.ACTION_DIAL, Uri.parse(phoneNumber));
                    ActivityUtils.startActivity(this, number);
                }
                break;
            case R.id.personal_information_layout:
                checkIsAgreePrivate();
                break;
            case R.id.app_open_source:
                ActivityUtils.startActivity(this, new Intent(this, OpenSourceLicenseActivity.class));
                break;
            default:
                HwLog.info("AboutActivity", "default");
                break;
        }
    }

    private void checkIsAgreePrivate() {
        // When isShowCopyright is true, the user must first accept the dialog; cancelling only
        // dismisses it.
        if (CopyRightHelper.getInstance().isShowCopyright()) {
            showPop();
        } else {
            startPrivateActivity();
        }
    }

    private void showPop() {
        String myFirstPoint = AppUtils.getResources().getString(R.string.privacy_first_point);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(myFirstPoint);
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
            dialog.dismiss();
        });
        // Only the agree button continues to the statement screen.
        builder.setPositiveButton(R.string.privacy_policy_agree, (dialog, which) -> {
            startPrivateActivity();
            dialog.dismiss();
        });
        builder.show();
    }

    private void startPrivateActivity() {
        Intent intent = new Intent(AboutActivity.this, RecorderStatementActivity.class);
        // true selects the personal-information statement.
        intent.putExtra("is_private", true);
        ActivityUtils.startActivity(AboutActivity.this, intent);
    }
}
