/*
 * Stores one consent record per user id in the privacy table of the shared app database. Rows are
 * read back through PrivacyReader and written from a Privacy bean via toContentValues.
 * updateOrInsert chooses between update and insert by first looking the uid up with findByUserId,
 * so the lookup and the write are two separate statements. Every method catches its database
 * exceptions and only logs them, so callers see a failure as an empty Optional or as nothing at
 * all.
 */
package com.huawei.soundrecorder.model.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.soundrecorder.util.HwLog;
import com.huawei.soundrecorder.model.bean.Privacy;
import com.huawei.soundrecorder.privacy.PrivacyReader;

import java.util.Optional;

public class PrivacyDao {
    private static final String TAG = "PrivacyDao";
    /**
     * Helper from AppDatabaseHelper; each method asks it for a database handle per call instead of
     * keeping one.
     */
    private final SQLiteOpenHelper mHelper;

    private PrivacyDao() {
        mHelper = AppDatabaseHelper.getInstance();
    }

    public static PrivacyDao getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public Optional<Privacy> findByUserId(String userId) {
        if (userId == null) {
            return Optional.empty();
        }

        // A writable handle is used even for this read. Only the first matching row becomes a
        // Privacy; any further rows with the same uid are ignored.
        SQLiteDatabase db = mHelper.getWritableDatabase();
        try (Cursor result = db.query("privacy", null, AppDatabaseHelper.buildSelection("uid"),
                new String[] {userId}, null, null, null)) {
            if (result == null) {
                HwLog.warn(TAG, "findByUserId: is null.");
                return Optional.empty();
            }
            if (result.moveToNext()) {
                return PrivacyReader.fromCursor(result);
            }
        } catch (SQLiteException | IllegalArgumentException | IllegalStateException e) {
            HwLog.error(TAG, "findByUserId: Exception");
        } catch (Exception e) {
            HwLog.error(TAG, "findByUserId: failed");
        }
        return Optional.empty();
    }

    public void updateOrInsert(Privacy privacy) {
        if (privacy == null) {
            HwLog.warn(TAG, "updateOrInsert: privacy is null");
            return;
        }

        // A null uid makes findByUserId return empty at once, so such a record always goes to
        // insert.
        if (findByUserId(privacy.getUid()).isPresent()) {
            update(privacy);
        } else {
            insert(privacy);
        }
    }

    public void update(Privacy privacy) {
        if (privacy == null) {
            return;
        }

        SQLiteDatabase db = mHelper.getWritableDatabase();
        try {
            // The uid is matched as a string argument. update returns the number of rows changed,
            // so 0 means no row had this uid and is logged as failed.
            long state = db.update("privacy", toContentValues(privacy),
                    AppDatabaseHelper.buildSelection("uid"), new String[] {String.valueOf(privacy.getUid())});
            HwLog.info(TAG, "update: " + (state > 0 ? "success" : "failed"));
        } catch (SQLiteException | IllegalArgumentException | IllegalStateException exception) {
            HwLog.error(TAG, "update: Exception");
        } catch (Exception e) {
            HwLog.error(TAG, "update: error");
        }
    }

    public void insert(Privacy privacy) {
        if (privacy == null) {
            return;
        }

        SQLiteDatabase db = mHelper.getWritableDatabase();
        try {
            long state = db.insert("privacy", null, toContentValues(privacy));
            // SQLiteDatabase.insert returns the new row id, or -1 on error, hence the >= 0 test.
            HwLog.info(TAG, "insert: " + (state >= 0 ? "success" : "failed"));
        } catch (SQLiteException | IllegalArgumentException | IllegalStateException exception) {
            HwLog.error(TAG, "insert: Exception");
        } catch (Exception e) {
            HwLog.error(TAG, "insert: error");
        }
    }

    void clear() {
        SQLiteDatabase database = mHelper.getWritableDatabase();
        try {
            // Passing "1" as the where clause deletes every row and still returns how many were
            // removed; a null clause would delete all rows but report 0.
            long deleted = database.delete("privacy", "1", null);
            HwLog.info(TAG, "clear: " + deleted + " rows deleted.");
        } catch (SQLiteException | IllegalArgumentException | IllegalStateException exception) {
            HwLog.error(TAG, "clear: Exception");
        } catch (Exception e) {
            HwLog.error(TAG, "clear: error");
        }
    }

    /**
     * Maps every bean field to its column, uid included, so the same values serve both insert and
     * update. In an update the uid value equals the where argument, so the key is unchanged.
     */
    private ContentValues toContentValues(Privacy privacy) {
        ContentValues values = new ContentValues();
        values.put("uid", privacy.getUid());
        values.put("user_agreement_branch_id", privacy.getUserAgreementBranchId());
        values.put("user_agreement_version", privacy.getUserAgreementVersion());
        values.put("user_agreement_sign_time", privacy.getUserAgreementSignTime());
        values.put("is_user_agreement_agreed", privacy.isUserAgreementAgreed());
        values.put("privacy_statement_branch_id", privacy.getPrivacyStatementBranchId());
        values.put("privacy_statement_version", privacy.getPrivacyStatementVersion());
        values.put("privacy_statement_sign_time", privacy.getPrivacyStatementSignTime());
        values.put("is_privacy_statement_agreed", privacy.isPrivacyStatementAgreed());
        values.put("update_time", privacy.getUpdateTime());
        values.put("flag", privacy.getFlag());
        return values;
    }

    /**
     * The holder class is loaded, and the single PrivacyDao is built, on the first getInstance
     * call.
     */
    private static class SingletonHolder {
        private static final PrivacyDao INSTANCE = new PrivacyDao();
    }
}
