package com.huawei.soundrecorder.util;

import com.android.soundrecorder.util.HwLog;
import com.huawei.soundrecorder.model.bean.Privacy;

import java.util.concurrent.TimeUnit;

public final class PrivacyUtils {

    /**
     * One day, which is 86,400,000 ms.
     */
    private static final long EXPIRE_TIME = TimeUnit.DAYS.toMillis(1L);

    public static boolean isValidate(Privacy privacy) {
        // A record updated 23 hours ago is valid and one updated 25 hours ago is not. An update
        // time in the future gives a negative difference and also counts as valid.
        return privacy != null && (System.currentTimeMillis() - privacy.getUpdateTime()) < EXPIRE_TIME;
    }

    public static void setAgreed(Privacy privacy) {
        if (privacy == null) {
            HwLog.warn("PrivacyUtils", "setAgreed: privacy is null");
            return;
        }
        privacy.setUserAgreementAgreed(true);
        privacy.setUserAgreementBranchId(0);
        privacy.setUserAgreementVersion(CopyRightHelper.getInstance().getLatestAgreementVersion());
        // Each System.currentTimeMillis call is separate, so the sign times and the update time
        // may differ by a few milliseconds.
        privacy.setUserAgreementSignTime(System.currentTimeMillis());
        privacy.setPrivacyStatementAgreed(true);
        privacy.setPrivacyStatementBranchId(0);
        privacy.setPrivacyStatementVersion(CopyRightHelper.getInstance().getLatestStatementVersion());
        privacy.setPrivacyStatementSignTime(System.currentTimeMillis());
        privacy.setUpdateTime(System.currentTimeMillis());
    }

    public static void setDisagreed(Privacy privacy) {
        if (privacy == null) {
            HwLog.warn("PrivacyUtils", "setDisagreed: privacy is null");
            return;
        }
        // A refusal is stored with the same latest versions and timestamps, so getStatus tells it
        // apart only by the false agreed flags.
        privacy.setUserAgreementAgreed(false);
        privacy.setUserAgreementBranchId(0);
        privacy.setUserAgreementVersion(CopyRightHelper.getInstance().getLatestAgreementVersion());
        privacy.setUserAgreementSignTime(System.currentTimeMillis());
        privacy.setPrivacyStatementAgreed(false);
        privacy.setPrivacyStatementBranchId(0);
        privacy.setPrivacyStatementVersion(CopyRightHelper.getInstance().getLatestStatementVersion());
        privacy.setPrivacyStatementSignTime(System.currentTimeMillis());
        privacy.setUpdateTime(System.currentTimeMillis());
    }

    /**
     * 0: missing or not agreed, 1: agreed and current, 2: user agreement upgraded,
     * 3: privacy statement upgraded, 4: both upgraded
     */
    public static int getStatus(Privacy privacy) {
        if (privacy == null) {
            return 0;
        } else if (!privacy.isUserAgreementAgreed() || !privacy.isPrivacyStatementAgreed()) {
            return 0;
        }
        // A negative branch id counts as an upgrade whatever the version. For example, stored
        // agreement version 1 against latest 2, with a current statement, returns 2.
        boolean isUserAgreementUpgraded = (privacy.getUserAgreementBranchId() < 0)
                || privacy.getUserAgreementVersion() < CopyRightHelper.getInstance().getLatestAgreementVersion();
        boolean isPrivacyStatementUpgraded = (privacy.getPrivacyStatementBranchId() < 0)
                || privacy.getPrivacyStatementVersion() < CopyRightHelper.getInstance().getLatestStatementVersion();
        if (isUserAgreementUpgraded && isPrivacyStatementUpgraded) {
            return 4;
        } else if (isUserAgreementUpgraded) {
            return 2;
        } else if (isPrivacyStatementUpgraded) {
            return 3;
        } else {
            return 1;
        }
    }
}
