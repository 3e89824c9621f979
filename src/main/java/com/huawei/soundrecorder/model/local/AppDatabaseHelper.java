/*
 * Owns the recorder's single SQLite database. On a fresh install it creates every table from
 * scratch, and on upgrade it walks older schemas forward one step at a time. onCreate drops the
 * older tables and then creates the recording, tag, direction, speech, sub-id, order, recognition
 * and privacy tables through the setup helpers. onUpgrade enters a fall-through switch at the
 * stored version and applies each later step in order. Several steps rewrite data as well as
 * schema: paths move from a Recordings folder to a Sounds folder, the old speech record mode is
 * converted, speech text is encrypted, and tables are rebuilt from rows read before they are
 * dropped. The version-nine step also queues file moving and a backup rewrite on a lazily created
 * single background thread.
 */
package com.huawei.soundrecorder.model.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.android.soundrecorder.backup.RecordBackupUtils;
import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.file.FileOperator;
import com.android.soundrecorder.file.NormalRecorderDatabaseHelper;
import com.android.soundrecorder.speechcommon.SpeechResult;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PhoneUtils;
import com.android.soundrecorder.util.RecorderUtils;
import com.android.soundrecorder.util.RemainingTimeCalculator;
import com.android.soundrecorder.voicetext.util.EncryptUtil;
import com.huawei.soundrecorder.util.ParseUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A singleton SQLiteOpenHelper whose file name and version come from the constants below; callers
 * reach it through getInstance, and the framework invokes onCreate or onUpgrade when it opens the
 * database.
 */
public class AppDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "recorder.db";

    /**
     * Current schema version; onUpgrade counts its steps up toward exactly this value and logs an
     * error if its counter ends anywhere else.
     */
    private static final int DATABASE_VERSION = 12;

    /**
     * Each DATABASE_VERSION_n names the stored version that the matching case in onUpgrade starts
     * from; 4 is the oldest version handled.
     */
    private static final int DATABASE_VERSION_4 = 4;

    private static final int DATABASE_VERSION_5 = 5;

    private static final int DATABASE_VERSION_6 = 6;

    private static final int DATABASE_VERSION_7 = 7;

    private static final int DATABASE_VERSION_8 = 8;

    private static final int DATABASE_VERSION_9 = 9;

    private static final int DATABASE_VERSION_10 = 10;

    private static final int DATABASE_VERSION_11 = 11;

    private static final String TAG = "AppDatabaseHelper";

    /**
     * Written to normal_record_table.speech_text for recordings that are not in the old speech
     * mode and have no transfer voice.
     */
    private static final long CANNOT_CALIBRATE = -1;

    /**
     * Written to speech_text when an old speech-mode recording still holds the -1 default from
     * version eight.
     */
    private static final long HAS_NO_SPEECH = 0;

    /**
     * record_mode values are compared as text here; recordings in the old mode are moved to the
     * new mode by both the version-nine step and the correction step.
     */
    private static final String OLD_SPEECH_MODE = "4";

    private static final String SPEECH_MODE = "5";

    /**
     * Created on first use by startSingleThreadExcutor and then reused, so background tasks queued
     * by this helper run one after another on the same thread.
     */
    private ExecutorService mSingleExecutorService;

    /**
     * Holder idiom: INSTANCE is built only when getInstance first touches this class, and JVM
     * class initialization guarantees there is one instance across threads.
     */
    private static class SingletonHolder {
        private static final AppDatabaseHelper INSTANCE = new AppDatabaseHelper();
    }

    public static AppDatabaseHelper getInstance() {
        return AppDatabaseHelper.SingletonHolder.INSTANCE;
    }

    /**
     * Takes the application context from AppUtils, so the application must be available before the
     * first getInstance call; the security label check runs once per process because the instance
     * is a singleton.
     */
    private AppDatabaseHelper() {
        super(AppUtils.getApp(), DATABASE_NAME, null, DATABASE_VERSION);
        addSecurityLabelForDatabase();
    }

    /**
     * Adds the platform security label to the database file only when PhoneUtils reports the file
     * has none; a null context, a failed path lookup or an empty path makes the method return
     * without labelling.
     */
    private void addSecurityLabelForDatabase() {
        Context context = AppUtils.getApp();
        if (context == null) {
            HwLog.warn(TAG, "context is null");
            return;
        }

        File databaseFile = null;
        try {
            // getDatabasePath throws IllegalArgumentException for a name that contains a path
            // separator; the catch leaves databaseFile null, so the method returns below.
            databaseFile = context.getDatabasePath(DATABASE_NAME);
        } catch (IllegalArgumentException e) {
            HwLog.error(TAG, "file open Exception");
        }
        if (databaseFile == null) {
            return;
        }
        String dbPath = databaseFile.getPath();
        if (TextUtils.isEmpty(dbPath)) {
            HwLog.info(TAG, "dbPath is empty");
            return;
        }
        boolean hasSecurityLabel = PhoneUtils.isHasSecurityLabel(context, dbPath);
        if (!hasSecurityLabel) {
            PhoneUtils.addSecurityProtectLabelForDatabase(context, dbPath);
        }
    }

    /**
     * A fresh install gets the full current schema directly, without any upgrade step; the drops
     * inside setupTables do nothing on an empty database because they use IF EXISTS.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        setupTables(db);
    }

    /**
     * Enters at the case matching oldVersion and falls through every later case, incrementing
     * oldVersion once per step. For example, starting from 7 the steps for eight, nine, the
     * correction, ten and eleven run, leaving oldVersion at 12; starting from 4, all eight steps
     * run and also reach 12. A stored version below 4 hits default, runs nothing, and is logged
     * below.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        HwLog.info(TAG, "Upgrade from version " + oldVersion + " to " + newVersion);
        switch (oldVersion) {
            case DATABASE_VERSION_4:
                upgradeToVersionFive(db);
                oldVersion++;
            //switch (oldVersion)  had't "break;"" on purpose
            case DATABASE_VERSION_5:
                upgradeToVersionSix(db);
                oldVersion++;
            case DATABASE_VERSION_6:
                upgradeToVersionSeven(db);
                oldVersion++;
            case DATABASE_VERSION_7:
                upgradeToVersionEight(db);
                oldVersion++;
            case DATABASE_VERSION_8:
                upgradeToVersionNine(db);
                oldVersion++;
            case DATABASE_VERSION_9:
                // The step out of version 9 rebuilds the speech and normal tables from their own
                // rows and recreates the order table if it is missing, instead of altering
                // columns.
                correctDatabase(db);
                oldVersion++;
            case DATABASE_VERSION_10:
                upgradeToVersionTen(db);
                oldVersion++;
            case DATABASE_VERSION_11:
                upgradeToVersionEleven(db);
                oldVersion++;
            default:
                break;
        }
        // A mismatch is only logged; no further migration is attempted after the switch.
        if (oldVersion != newVersion) {
            HwLog.error(TAG, "Upgraded error from version " + oldVersion + " to " + newVersion);
        }
    }

    /**
     * Drops the seven older tables and creates all eight; the privacy table relies on CREATE TABLE
     * IF NOT EXISTS alone. Each drop and setup helper catches its own errors, so one failing table
     * does not stop the rest, and the outer catches see only failures outside those helpers.
     */
    private void setupTables(SQLiteDatabase db) {
        try {
            dropTables(db);
            setupNormalTable(db);
            setupTagTable(db);
            setupDirectionTable(db);
            setupSpeechTable(db);
            setupSubIdTable(db);
            setupOrderInfoTable(db);
            setupRecognizeTable(db);
            setupPrivacyTable(db);
        } catch (SQLException e) {
            HwLog.error(TAG, "SQLException");
        } catch (Exception e) {
            HwLog.error(TAG, "setupTables Exception");
        }
    }

    private void dropTables(SQLiteDatabase db) {
        dropNormalTable(db);
        dropTagTable(db);
        dropDirectionTable(db);
        dropSpeechTable(db);
        dropSubIdTable(db);
        dropOrderInfoTable(db);
        dropRecognizeTable(db);
    }

    /**
     * LONG is not an SQLite type keyword, so those columns get NUMERIC affinity and store
     * integers; speech_text here holds a numeric flag such as -1 or 0, not text.
     */
    private void setupNormalTable(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS normal_record_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "title TEXT,_data TEXT,date_added LONG, file_size LONG, duration LONG, record_mode LONG, "
                    + "speech_text LONG, angle_path TEXT, is_file_uploaded LONG, transfer_voice TEXT,"
                    + "is_support_session_calibration LONG);");
        } catch (SQLException e) {
            HwLog.error(TAG, "SQLException");
        } catch (Exception e) {
            HwLog.error(TAG, "setupNormalTable Exception");
        }

    }

    /**
     * Tag schema as of version nine; _data arrived in seven and quick_tag_text_index in nine, and
     * the alter helpers add both to older databases.
     */
    private void setupTagTable(SQLiteDatabase db) {
        HwLog.debug(TAG, "setup Tag Table");
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS tag (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, "
                    + "time_in_session LONG, content TEXT, picpath TEXT, copypicpach TEXT, session_id LONG, "
                    + "back_up_num LONG, back_up_text TEXT, _data TEXT, quick_tag_text_index LONG );");
        } catch (SQLException e) {
            HwLog.error(TAG, "SQLException");
        } catch (Exception e) {
            HwLog.error(TAG, "setupTagTable Exception");
        }

    }

    /**
     * The integer primary key of this table is the column named direction, not _id; _data arrived
     * with version seven.
     */
    private void setupDirectionTable(SQLiteDatabase db) {
        HwLog.debug(TAG, "setup directoin Table");
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS direction (direction INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "data_type TEXT, angle_type TEXT, start_time LONG, end_time LONG, angle TEXT, session_id LONG, "
                    + "back_up_num LONG, back_up_text TEXT, _data TEXT  );");
        } catch (SQLException e) {
            HwLog.error(TAG, "SQLException");
        } catch (Exception e) {
            HwLog.error(TAG, "setupDirectionTable Exception");
        }

    }

    /**
     * Full speech schema after version nine. For migrated rows, hmac receives the value from
     * EncryptUtil.hmacEncode and iv receives the literal keystore. The angle, role, text_index and
     * role_priority columns feed the SpeechResult builders below.
     */
    private void setupSpeechTable(SQLiteDatabase db) {
        HwLog.debug(TAG, "setup speech Table");
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS speech (_id INTEGER PRIMARY KEY AUTOINCREMENT, file_path TEXT, "
                    + "start_time LONG, end_time LONG, speech_text TEXT, angle SHORT, role TEXT, text_index LONG , "
                    + "hmac TEXT, iv TEXT , role_priority INTEGER);");
        } catch (SQLException e) {
            HwLog.error(TAG, "SQLException");
        } catch (Exception e) {
            HwLog.error(TAG, "setupSpeechTable Exception");
        }
    }

    /**
     * Speech schema as of version eight, with only path, times and text. upgradeToVersionEight
     * recreates the table with it, and updateSpeechToNine then adds the remaining columns by name.
     */
    private void setupSpeechTableAtEight(SQLiteDatabase db) {
        HwLog.debug(TAG, "setup speech Table");
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS speech (_id INTEGER PRIMARY KEY AUTOINCREMENT, file_path TEXT, "
                    + "start_time LONG, end_time LONG, speech_text TEXT  );");
        } catch (SQLException e) {
            HwLog.error(TAG, "SQLException");
        } catch (Exception e) {
            HwLog.error(TAG, "setupSpeechTableAtEight Exception");
        }
    }

    /**
     * Like speech, T_SubID carries hmac and iv columns alongside its data.
     */
    private void setupSubIdTable(SQLiteDatabase db) {
        HwLog.debug(TAG, "setup T_SubID Table");
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS T_SubID (recordSessionIndex INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "file_path TEXT, subID TEXT, isValid INTEGER, hmac TEXT, iv TEXT)");
        } catch (SQLException e) {
            HwLog.error(TAG, "SQLException");
        } catch (Exception e) {
            HwLog.error(TAG, "setupSubIdTable Exception");
        }
    }

    /**
     * This table declares no primary key, so rows are identified only by their column values.
     */
    private void setupOrderInfoTable(SQLiteDatabase db) {
        HwLog.debug(TAG, "setup T_OrderInfo Table");
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS T_OrderInfo (file_path TEXT, orderID TEXT, hmac TEXT, iv TEXT)");
        } catch (SQLException e) {
            HwLog.error(TAG, "SQLException");
        } catch (Exception e) {
            HwLog.error(TAG, "setupOrderInfoTable Exception");
        }
    }

    /**
     * Older databases receive this table through upgradeToVersionTen.
     */
    private void setupRecognizeTable(SQLiteDatabase db) {
        HwLog.debug(TAG, "setup T_SubID Table");
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS recognize (_id INTEGER PRIMARY KEY AUTOINCREMENT, file_path TEXT, "
                    + "task_id TEXT, file_uri TEXT, domain INTEGER, state INTEGER, consumed_order_id TEXT,"
                    + "engine_type INTEGER,create_time LONG)");
        } catch (SQLException e) {
            HwLog.error(TAG, "SQLException");
        } catch (Exception e) {
            HwLog.error(TAG, "setupRecognizeTable Exception");
        }
    }

    /**
     * Older databases receive this table through upgradeToVersionEleven; dropTables never removes
     * it.
     */
    private void setupPrivacyTable(SQLiteDatabase db) {
        HwLog.debug(TAG, "setupPrivacyTable: ");
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS privacy (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, "
                    + "user_agreement_branch_id INTEGER, user_agreement_version INTEGER, "
                    + "user_agreement_sign_time LONG, is_user_agreement_agreed INTEGER, "
                    + "privacy_statement_branch_id INTEGER, privacy_statement_version INTEGER, "
                    + "privacy_statement_sign_time LONG, is_privacy_statement_agreed INTEGER, update_time LONG, "
                    + "flag INTEGER)");
        } catch (SQLException e) {
            HwLog.error(TAG, "SQLException");
        } catch (Exception e) {
            HwLog.error(TAG, "setupPrivacyTable Exception");
        }
    }
    /**
     * Every drop helper uses IF EXISTS, so dropping a table the database lacks completes without
     * error.
     */
    private void dropTagTable(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS tag");
        } catch (SQLException e) {
            HwLog.error(TAG, "SQLException");
        } catch (Exception e) {
            HwLog.error(TAG, "dropTagTable Exception");
        }
    }

    private void dropDirectionTable(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS direction");
        } catch (SQLException e) {
            HwLog.error(TAG, "SQLException");
        } catch (Exception e) {
            HwLog.error(TAG, "dropDirectionTable Exception");
        }
    }

    private void dropSpeechTable(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS speech");
        } catch (SQLException e) {
            HwLog.error(TAG, "SQLException");
        } catch (Exception e) {
            HwLog.error(TAG, "dropSpeechTable Exception");
        }
    }

    private void dropSubIdTable(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS T_SubID");
        } catch (SQLException e) {
            HwLog.error(TAG, "SQLException");
        } catch (Exception e) {
            HwLog.error(TAG, "dropSubIdTable Exception");
        }
    }

    private void dropOrderInfoTable(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS T_OrderInfo");
        } catch (SQLException e) {
            HwLog.error(TAG, "SQLException");
        } catch (Exception e) {
            HwLog.error(TAG, "dropOrderInfoTable Exception");
        }
    }

    private void dropNormalTable(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS normal_record_table");
        } catch (SQLException e) {
            HwLog.error(TAG, "SQLException");
        } catch (Exception e) {
            HwLog.error(TAG, "dropNormalTable Exception");
        }
    }

    private void dropRecognizeTable(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS recognize");
        } catch (SQLException e) {
            HwLog.error(TAG, "SQLException");
        } catch (Exception e) {
            HwLog.error(TAG, "dropRecognizeTable Exception");
        }
    }

    /**
     * SQLite rejects ADD COLUMN for a column that already exists with an SQLException; the catch
     * absorbs it, so the existing schema is left as it was.
     */
    private void alterTableToVersionSix(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE normal_record_table ADD record_mode LONG;");
        } catch (SQLException e) {
            HwLog.error(TAG, "SQLException");
        } catch (Exception e) {
            HwLog.error(TAG, "alterTableToVersionSix Exception");
        }
    }

    /**
     * Both statements share one try block, so if the direction ALTER throws, the tag ALTER is
     * skipped.
     */
    private void alterTableToVersionSeven(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE direction ADD _data TEXT;");
            db.execSQL("ALTER TABLE tag ADD _data TEXT;");
        } catch (SQLException e) {
            HwLog.error(TAG, "SQLException");
        } catch (Exception e) {
            HwLog.error(TAG, "alterTableToVersionSeven Exception");
        }
    }

    /**
     * NOT NULL DEFAULT -1 fills every existing row with -1, and handleOldSpeechMode later checks
     * for exactly that value.
     */
    private void alterTableToVersionEight(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE normal_record_table ADD speech_text LONG NOT NULL DEFAULT -1;");
        } catch (SQLException e) {
            HwLog.error(TAG, "SQLException");
        } catch (Exception e) {
            HwLog.error(TAG, "alterTableToVersionEight Exception");
        }
    }

    /**
     * Each of the three helpers has its own try block, so a failure on one table does not stop the
     * other two.
     */
    private void alterTableToVersionNine(SQLiteDatabase db) {
        updateNormalRecordToNine(db);
        updateTagToNine(db);
        updateSpeechToNine(db);
    }

    /**
     * The four ALTERs share one try block, so the first failure skips the columns after it.
     */
    private void updateNormalRecordToNine(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE normal_record_table ADD angle_path TEXT;");
            db.execSQL("ALTER TABLE normal_record_table ADD is_file_uploaded LONG;");
            db.execSQL("ALTER TABLE normal_record_table ADD transfer_voice TEXT;");
            db.execSQL("ALTER TABLE normal_record_table ADD is_support_session_calibration LONG;");
        } catch (SQLException e) {
            HwLog.error(TAG, "SQLException");
        } catch (Exception e) {
            HwLog.error(TAG, "updateNormalRecordToNine Exception");
        }
    }

    private void updateTagToNine(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE tag ADD quick_tag_text_index LONG;");
        } catch (SQLException e) {
            HwLog.error(TAG, "SQLException");
        } catch (Exception e) {
            HwLog.error(TAG, "updateTagToNine Exception");
        }

    }

    /**
     * Adds the columns missing from the version-eight speech schema; after this,
     * queryAllSpeechColumn finds an hmac column and leaves the default builder unused.
     */
    private void updateSpeechToNine(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE speech ADD angle TEXT;");
            db.execSQL("ALTER TABLE speech ADD role TEXT;");
            db.execSQL("ALTER TABLE speech ADD role_priority INTEGER;");
            db.execSQL("ALTER TABLE speech ADD text_index LONG;");
            db.execSQL("ALTER TABLE speech ADD hmac TEXT;");
            db.execSQL("ALTER TABLE speech ADD iv TEXT;");
        } catch (SQLException e) {
            HwLog.error(TAG, "SQLException");
        } catch (Exception e) {
            HwLog.error(TAG, "updateSpeechToNine Exception");
        }
    }

    /**
     * All three corrections share one transaction; an exception that escapes them skips
     * setTransactionSuccessful, and endTransaction rolls the whole group back. Speech is corrected
     * first, then recordings, then the order table.
     */
    private void correctDatabase(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            correctSpeechTable(db);
            correctNormalTable(db);
            correctOrderInfoTable(db);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            HwLog.error(TAG, "correctDatabase exception");
        } catch (Exception e) {
            HwLog.error(TAG, "catch Exception for security purpose");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Reads every recording through NormalRecorderDatabaseHelper before the drop, recreates the
     * table with the current schema, and writes each record back through FileInfoDao. Entries that
     * are null or have an empty path are not written back. For a record with no transfer voice,
     * mode 4 becomes mode 5 with speech flag 0 and its own path as the transfer voice; any other
     * mode gets flag -1. Records that already have a transfer voice are saved with their values
     * unchanged.
     */
    private void correctNormalTable(SQLiteDatabase db) {
        List<FileInfo> records = NormalRecorderDatabaseHelper.getInstance().queryNormalTable(db);
        dropNormalTable(db);
        setupNormalTable(db);
        for (FileInfo record : records) {
            if (record == null || TextUtils.isEmpty(record.getFilePath())) {
                continue;
            }
            if (TextUtils.isEmpty(record.getTransferVoice())) {
                long recordMode = record.getRecordMode();
                if (recordMode == ParseUtils.parseLong(OLD_SPEECH_MODE, 4L)) {
                    record.setRecordMode(ParseUtils.parseLong(SPEECH_MODE, 5L));
                    record.setSpeechFlag(HAS_NO_SPEECH);
                    record.setTransferVoice(record.getFilePath());
                } else {
                    record.setSpeechFlag(CANNOT_CALIBRATE);
                }
            }
            FileInfoDao.getInstance().saveRecord(record);
        }
    }

    /**
     * Runs CREATE TABLE IF NOT EXISTS, so existing order rows stay in place and only a missing
     * table is added.
     */
    private void correctOrderInfoTable(SQLiteDatabase db) {
        setupOrderInfoTable(db);
    }

    /**
     * When the speech table is empty, nothing is dropped. Otherwise every row is read in full, and
     * decrypted where needed, before the drop; each row is then saved back through SpeechDao with
     * the flag argument true, into the table rebuilt with the current schema.
     */
    private void correctSpeechTable(SQLiteDatabase db) {
        List<SpeechResult> oldSpeeches = queryAllSpeechColumn(db);
        int size = oldSpeeches.size();
        if (size > 0) {
            dropSpeechTable(db);
            setupSpeechTable(db);
            for (SpeechResult oldSpeech : oldSpeeches) {
                SpeechDao.getInstance().saveSpeechRecord(oldSpeech, true);
            }
        }
    }

    /**
     * Chooses a builder per row from the hmac column. If the column is absent (a schema older than
     * nine), createDefaultSpeechResult is used; if it is present but empty, the plain-text builder
     * is used; if it is non-empty, the text is decrypted. Returns an immutable empty list when
     * there are no rows.
     */
    private List<SpeechResult> queryAllSpeechColumn(SQLiteDatabase db) {
        List<SpeechResult> speechResults = Collections.emptyList();
        Cursor cursor = db.query("speech", null, null, null, null, null, null, null);
        if (cursor == null) {
            return speechResults;
        }
        try {
            int count = cursor.getCount();
            // The list is allocated with the exact row count, and only once rows are known to
            // exist.
            if (count > 0 && cursor.moveToFirst()) {
                speechResults = new ArrayList<>(count);
                final int index = cursor.getColumnIndex("hmac");
                do {
                    SpeechResult speechResult;
                    if (index != -1 && !TextUtils.isEmpty(cursor.getString(index))) {
                        speechResult = createSpeechResultDecrypted(cursor);
                    } else if (index != -1) {
                        speechResult = createSpeechResult(cursor);
                    } else {
                        speechResult = createDefaultSpeechResult(cursor);
                    }
                    speechResults.add(speechResult);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return speechResults;
    }

    /**
     * Only the text passes through EncryptUtil, which receives the cursor wrapped at its current
     * row; every other field is read as stored.
     */
    private SpeechResult createSpeechResultDecrypted(Cursor cursor) {
        SpeechResult.Builder builder = new SpeechResult.Builder()
                .setFilePath(getColumnAsString(cursor, "file_path"))
                .setStartTime(getColumnAsLong(cursor, "start_time"))
                .setEndTime(getColumnAsLong(cursor, "end_time"))
                .setResult(EncryptUtil.getInstance().decryptTextFromCursor(new CursorWrapper(cursor)))
                .setAngle(getColumnAsString(cursor, "angle"))
                .setRole(getColumnAsString(cursor, "role"))
                .setTextId(getColumnAsLong(cursor, "text_index"))
                .setRolePriority(getColumnAsInt(cursor, "role_priority"));
        return builder.build();
    }

    private SpeechResult createSpeechResult(Cursor cursor) {
        SpeechResult.Builder builder = new SpeechResult.Builder()
                .setFilePath(getColumnAsString(cursor, "file_path"))
                .setStartTime(getColumnAsLong(cursor, "start_time"))
                .setEndTime(getColumnAsLong(cursor, "end_time"))
                .setResult(getColumnAsString(cursor, "speech_text"))
                .setAngle(getColumnAsString(cursor, "angle"))
                .setRole(getColumnAsString(cursor, "role"))
                .setTextId(getColumnAsLong(cursor, "text_index"))
                .setRolePriority(getColumnAsInt(cursor, "role_priority"));
        return builder.build();
    }

    /**
     * Handles rows from a schema without the version-nine columns: those fields get empty strings
     * and zeros instead of being read, because getColumnIndex would return -1 for them.
     */
    private SpeechResult createDefaultSpeechResult(Cursor cursor) {
        SpeechResult.Builder builder = new SpeechResult.Builder()
                .setFilePath(getColumnAsString(cursor, "file_path"))
                .setStartTime(getColumnAsLong(cursor, "start_time"))
                .setEndTime(getColumnAsLong(cursor, "end_time"))
                .setResult(getColumnAsString(cursor, "speech_text"))
                .setAngle("")
                .setRole("")
                .setTextId(0L)
                .setRolePriority(0);
        return builder.build();
    }

    /**
     * getColumnIndex returns -1 for a name the cursor lacks, so these helpers are only called for
     * columns the caller has established exist.
     */
    private String getColumnAsString(Cursor cursor, String columnName) {
        return cursor.getString(cursor.getColumnIndex(columnName));
    }

    private long getColumnAsLong(Cursor cursor, String columnName) {
        return cursor.getLong(cursor.getColumnIndex(columnName));
    }

    private int getColumnAsInt(Cursor cursor, String columnName) {
        return cursor.getInt(cursor.getColumnIndex(columnName));
    }

    /**
     * Replaces the tag and direction tables with empty ones inside a transaction, so their
     * existing rows are discarded at this step.
     */
    private void upgradeToVersionFive(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            dropTagTable(db);
            dropDirectionTable(db);
            setupTagTable(db);
            setupDirectionTable(db);
            db.setTransactionSuccessful();
        } catch (IllegalStateException | SQLException e) {
            HwLog.error(TAG, "upgradeToVersionFive. Exception: ");
        } catch (Exception e) {
            HwLog.error(TAG, "catch Exception for security purpose");
        } finally {
            db.endTransaction();
        }
    }

    private void upgradeToVersionSix(SQLiteDatabase db) {
        try {
            alterTableToVersionSix(db);
        } catch (IllegalStateException | SQLException e) {
            HwLog.error(TAG, "upgradeToVersionSix. Exception: ");
        }
    }

    /**
     * The ALTERs run before the data transfer, so the tag and direction tables already have _data
     * when the DAOs are called with each recording's path.
     */
    private void upgradeToVersionSeven(SQLiteDatabase db) {
        try {
            alterTableToVersionSeven(db);
            transferDataToVersionSeven(db);
        } catch (IllegalStateException | SQLException e) {
            HwLog.error(TAG, "upgradeToVersionSeven. Exception: ");
        }

    }

    /**
     * Walks every recording and passes its date_added and _data, together with this open handle,
     * to TagDao and DirectionDao instead of reopening the database. A bad column lookup stops the
     * walk, and the cursor is closed in every case.
     */
    private void transferDataToVersionSeven(SQLiteDatabase db) {
        Cursor cursor = db
                .rawQuery("SELECT date_added, _data FROM normal_record_table", null);
        if (cursor == null) {
            return;
        }
        try {
            long date;
            String filePath;
            while (cursor.moveToNext()) {
                date = cursor.getLong(cursor
                        .getColumnIndex("date_added"));
                filePath = cursor.getString(cursor.getColumnIndex("_data"));
                TagDao.getInstance().updateTagsTable(db, date, filePath);
                DirectionDao.getInstance().updateDirectionsTable(db, date,
                        filePath);
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            HwLog.error(TAG, "transferDataToVersionSeven. Exception: ");
        } finally {
            cursor.close();
        }

    }

    /**
     * Adds speech_text to the recordings table, then replaces the speech table with the
     * version-eight schema, so any speech rows are discarded; both changes commit or roll back
     * together.
     */
    private void upgradeToVersionEight(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            alterTableToVersionEight(db);
            dropSpeechTable(db);
            setupSpeechTableAtEight(db);
            db.setTransactionSuccessful();
        } catch (IllegalStateException | SQLException e) {
            HwLog.error(TAG, "upgradeToVersionEight. Exception: ");
        } catch (Exception e) {
            HwLog.error(TAG, "catch Exception for security purpose");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Schema and path changes run synchronously inside onUpgrade, while the file move and backup
     * rewrite are queued on the background thread and may still be running after onUpgrade
     * returns. The dir-moving flag is raised before the move and lowered before checkKillSelf
     * runs.
     */
    private void upgradeToVersionNine(SQLiteDatabase db) {
        updateDatabaseToNine(db);
        updatePath(db);
        startSingleThreadExcutor(new Runnable() {
            @Override
            public void run() {
                HwLog.info(TAG, "run " + Thread.currentThread().getName());
                RecorderUtils.setIsDirMoving(true);
                FileOperator.moveFileDir();
                RecordBackupUtils.writeAllInfoIntoBackupFile();
                RecorderUtils.setIsDirMoving(false);
                RecorderUtils.checkKillSelf();
                HwLog.info(TAG, "run end " + Thread.currentThread().getName());
            }
        });
    }

    /**
     * Adds the version-nine columns and creates T_SubID and T_OrderInfo in one transaction.
     */
    private void updateDatabaseToNine(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            alterTableToVersionNine(db);
            setupSubIdTable(db);
            setupOrderInfoTable(db);
            db.setTransactionSuccessful();
        } catch (IllegalStateException | SQLException e) {
            HwLog.error(TAG, "updateDatabaseToNine. Exception: ");
        } catch (Exception e) {
            HwLog.error(TAG, "catch Exception for security purpose");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Order matters here. The recordings path is rewritten before updateRecordMode, so
     * handleOldSpeechMode copies the new path into transfer_voice. The speech rows are encrypted
     * before their file_path is rewritten, so the encryption update, keyed on the old path and
     * _id, still finds its row.
     */
    private void updatePath(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            updatePath(db, "normal_record_table", "_data");
            updateRecordMode(db);
            updateSpeechEncrypted(db);
            updatePath(db, "tag", "picpath");
            updatePath(db, "tag", "_data");
            updatePath(db, "direction", "_data");
            updatePath(db, "speech", "file_path");
            db.setTransactionSuccessful();
        } catch (IllegalStateException | SQLException e) {
            HwLog.error(TAG, "updatePath. Exception: ");
        } catch (Exception e) {
            HwLog.error(TAG, "catch Exception for security purpose");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Reads the column from every row and rewrites each non-null value through
     * updatePathByDirChange. Each update matches on the old value, so rows sharing a path are
     * rewritten together, and a later visit to a duplicate matches no rows.
     */
    private void updatePath(SQLiteDatabase db, String tableName, String columnName)
            throws SQLiteException {
        Cursor cursor = db.query(tableName, new String[]{columnName}, null, null, null, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                String filePath;
                do {
                    filePath = cursor.getString(cursor.getColumnIndex(columnName));
                    if (filePath != null) {
                        updatePathByDirChange(db, filePath, tableName, columnName);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Three cases per recording: mode 4 goes to handleOldSpeechMode; otherwise an empty
     * transfer_voice sets speech_text to CANNOT_CALIBRATE; rows that have a transfer voice are
     * left alone. Updates match on _data, so every row with the same path changes together.
     */
    private void updateRecordMode(SQLiteDatabase db) throws SQLiteException {
        Cursor cursor = db.query("normal_record_table", new String[]{"record_mode",
                        "speech_text", "_data", "transfer_voice"},
                null, null, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.getCount() < 1) {
                return;
            }
            while (cursor.moveToNext()) {
                String recordMode = cursor.getString(cursor.getColumnIndex("record_mode"));
                long speechText = cursor.getLong(cursor.getColumnIndex("speech_text"));
                String filePath = cursor.getString(cursor.getColumnIndex("_data"));
                String transferVoice = cursor
                        .getString(cursor.getColumnIndex("transfer_voice"));
                if (OLD_SPEECH_MODE.equals(recordMode)) {
                    handleOldSpeechMode(speechText, filePath, db);
                } else if (TextUtils.isEmpty(transferVoice)) {
                    String[] whereArgs = new String[]{filePath};
                    ContentValues values = new ContentValues();
                    HwLog.info(TAG, "updateRecordMode: " + (filePath != null
                        ? new File(filePath).getName() : "null") + "; " + CANNOT_CALIBRATE);
                    values.put("speech_text", CANNOT_CALIBRATE);
                    String whereCause = buildSelection("_data");
                    db.update("normal_record_table", values, whereCause, whereArgs);
                } else {
                    HwLog.debug(TAG, "updateRecordMode: do nothing.");
                }
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Example: a row with record_mode 4 and speech_text -1 becomes mode 5, speech_text 0, and
     * transfer_voice equal to its own path; a speech_text other than -1 is kept.
     */
    private void handleOldSpeechMode(long speechText, String filePath, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("record_mode", SPEECH_MODE);
        if (speechText == -1) {
            values.put("speech_text", HAS_NO_SPEECH);
        }
        values.put("transfer_voice", filePath);

        String whereClause = buildSelection("_data");
        db.update("normal_record_table", values, whereClause, new String[]{filePath});
    }

    /**
     * For each speech row with a non-null path and non-empty text, this stores the hmacEncode
     * result of the plain text in hmac, writes keystore to iv, and replaces speech_text with its
     * keystore-encrypted form. Rows with empty text keep an empty hmac, and queryAllSpeechColumn
     * later reads them without decryption.
     */
    private void updateSpeechEncrypted(SQLiteDatabase db) {
        HwLog.info(TAG, "updateSpeechEncrypted start");
        final String[] columns = new String[]{
                "file_path",
                "_id",
                "speech_text"
        };
        Cursor cursor = db.query(
                "speech",
                columns,
                null, null, null, null, null
        );
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    String filePath = cursor.getString(cursor.getColumnIndex("file_path"));
                    String text = cursor.getString(cursor.getColumnIndex("speech_text"));
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    if (filePath != null && !TextUtils.isEmpty(text)) {
                        ContentValues values = new ContentValues();
                        values.put("iv", "keystore");
                        values.put("hmac", EncryptUtil.getInstance().hmacEncode(text));
                        values.put("speech_text", EncryptUtil.getInstance().keystoreEncrypt(text));
                        // Keying on both path and _id limits each update to the one row the cursor
                        // is on.
                        String whereCause = "file_path=? AND _id=?";
                        String[] selectionArgs = new String[]{
                                filePath, String.valueOf(id)
                        };
                        db.update("speech", values, whereCause, selectionArgs);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
    }

    private void updatePathByDirChange(SQLiteDatabase db, String filePath, String tableName, String columnName)
            throws SQLiteException {
        String selection;
        String replacePath = null;
        if (RemainingTimeCalculator.getInternalStorage() != null) {
            if (filePath.contains(RemainingTimeCalculator.getInternalStorage() + File.separator)) {
                // replaceFirst treats its first argument as a regex; Recordings contains no
                // special characters, so it matches literally.
                replacePath = filePath.replaceFirst(
                        "Recordings",
                        "Sounds");
            } else if (RemainingTimeCalculator.getExternalStorage() != null) {
                String externalPath = RemainingTimeCalculator.getExternalStorage()
                        + File.separator;
                int index = filePath.indexOf("Recordings");
                if (index == -1) {
                    return;
                }
                String str1 = filePath.substring(0, index)
                        + "Recordings";
                String str2 = externalPath + "Sounds";
                // Pattern.quote and Matcher.quoteReplacement stop characters in the paths from
                // being read as regex syntax or group references.
                replacePath = filePath.replaceFirst(Pattern.quote(str1), Matcher.quoteReplacement(str2));
            } else {
                HwLog.debug(TAG, "updatePathByDirChange: do nothing.");
                return;
            }
            // The update rewrites every row whose column equals the old path, not only the row the
            // caller's cursor is on.
            selection = columnName + "=?";
            ContentValues values = new ContentValues();
            values.put(columnName, replacePath);
            db.update(tableName, values, selection, new String[]{filePath});
        }
    }

    /**
     * The first call creates the executor and later calls reuse it, so tasks run in the order they
     * were submitted.
     */
    private void startSingleThreadExcutor(Runnable workable) {
        if (mSingleExecutorService == null) {
            mSingleExecutorService = Executors.newSingleThreadExecutor();
        }
        mSingleExecutorService.execute(workable);
    }

    /**
     * CREATE TABLE IF NOT EXISTS leaves an existing recognize table untouched.
     */
    private void upgradeToVersionTen(SQLiteDatabase db) {
        setupRecognizeTable(db);
    }

    private void upgradeToVersionEleven(SQLiteDatabase db) {
        setupPrivacyTable(db);
    }

    /**
     * For example, _data yields _data = ?; callers pass the value as a where argument, so it is
     * bound rather than written into the SQL text.
     */
    public static String buildSelection(String whereCause) {
        return whereCause + " = ?";
    }
}
