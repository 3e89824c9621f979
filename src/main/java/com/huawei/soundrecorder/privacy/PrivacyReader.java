/*
 * Maps the cursor's current row into a Privacy and wraps it in an Optional. Each column is read by
 * name, so column order does not matter. A null cursor, or any exception while reading, gives an
 * empty Optional after a log line. Optional.of is reached only once every column has been read, so
 * callers never get a partly filled record.
 */
package com.huawei.soundrecorder.privacy;

import android.database.Cursor;

import com.android.soundrecorder.util.HwLog;
import com.huawei.soundrecorder.model.bean.Privacy;

import java.util.Optional;

public class PrivacyReader {
    private static final String TAG = "PrivacyReader";

    public static Optional<Privacy> fromCursor(Cursor cursor) {
        if (cursor == null) {
            HwLog.warn(TAG, "fromCursor: cursor is null.");
            return Optional.empty();
        }

        // Only the row the cursor currently points at is read, so the caller must move the cursor
        // there first. A missing column makes getColumnIndex return -1; if the getter then throws,
        // the catch blocks turn that into an empty result.
        try {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            String uid = cursor.getString(cursor.getColumnIndex("uid"));
            int userAgreementBranchId =
                    cursor.getInt(cursor.getColumnIndex("user_agreement_branch_id"));
            int userAgreementVersion =
                    cursor.getInt(cursor.getColumnIndex("user_agreement_version"));
            long userAgreementSignTime =
                    cursor.getLong(cursor.getColumnIndex("user_agreement_sign_time"));
            // Any nonzero integer counts as agreed, so both 1 and -1 give true; the same rule
            // applies to the privacy statement flag below.
            boolean userAgreementAgreed =
                    cursor.getInt(cursor.getColumnIndex("is_user_agreement_agreed")) != 0;

            Privacy privacy = new Privacy(id, uid);
            privacy.setUserAgreementBranchId(userAgreementBranchId);
            privacy.setUserAgreementVersion(userAgreementVersion);
            privacy.setUserAgreementSignTime(userAgreementSignTime);
            privacy.setUserAgreementAgreed(userAgreementAgreed);
            int privacyStatementBranchId =
                    cursor.getInt(cursor.getColumnIndex("privacy_statement_branch_id"));
            int privacyStatementVersion =
                    cursor.getInt(cursor.getColumnIndex("privacy_statement_version"));
            long privacyStatementSignTime =
                    cursor.getLong(cursor.getColumnIndex("privacy_statement_sign_time"));
            boolean privacyStatementAgreed =
                    cursor.getInt(cursor.getColumnIndex("is_privacy_statement_agreed")) != 0;
            long updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
            int flag = cursor.getInt(cursor.getColumnIndex("flag"));

            privacy.setPrivacyStatementBranchId(privacyStatementBranchId);
            privacy.setPrivacyStatementVersion(privacyStatementVersion);
            privacy.setPrivacyStatementSignTime(privacyStatementSignTime);
            privacy.setPrivacyStatementAgreed(privacyStatementAgreed);
            privacy.setUpdateTime(updateTime);
            privacy.addFlag(flag);
            return Optional.of(privacy);
        } catch (IllegalStateException e) {
            HwLog.error(TAG, "fromCursor: illegal");
        } catch (Exception e) {
            HwLog.error(TAG, "fromCursor: failed.");
        }
        return Optional.empty();
    }
}
