/*
 * Buffers recognized speech segments for recordings in a static list and writes them to the
 * database in batches. append builds a segment through Builder and adds it unless one with the
 * same file path and start time is already buffered. flushSpeechResult takes a snapshot, clears
 * the buffer and saves each record on a database executor. When that save completes normally, it
 * notifies a callback on the main thread and, separately, marks the file's speech flag and
 * encrypts the stored text. Instance fields are guarded by a per-object lock, and the shared list
 * is guarded by synchronizing on itself.
 */
package com.android.soundrecorder.speechcommon;

import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.android.soundrecorder.file.NormalRecorderDatabaseHelper;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.voicetext.util.EncryptUtil;
import com.huawei.soundrecorder.model.CallBackFlush;
import com.huawei.soundrecorder.model.local.FileInfoDao;
import com.huawei.soundrecorder.util.AppExecutors;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

public class SpeechResult {
    /**
     * Segments appended but not yet flushed. Duplicates are detected with equals, so one entry is
     * kept per file path and start time.
     */
    private static final List<SpeechResult> SPEECH_RESULT_LIST = new ArrayList<>(16);

    /**
     * Guards the instance fields read by the getters and by bindSQLiteStatement. Builder.build
     * writes the fields without it, before the object is handed out.
     */
    private final Object mLock = new Object();

    /**
     * Set only through setId, never by Builder, so it stays 0 unless a caller assigns it.
     * handleAsyncTask uses it as the map key for encryption.
     */
    private int mId;

    private String mFilePath;

    private String mResult;

    private String mAngle;

    private String mRole;

    private int mRolePriority;

    private long mStartTime;

    private long mEndTime;

    private long mTextId;

    public int getId() {
        synchronized (mLock) {
            return mId;
        }
    }

    public void setId(int id) {
        synchronized (mLock) {
            mId = id;
        }
    }

    public String getFilePath() {
        synchronized (mLock) {
            return mFilePath;
        }
    }

    public String getResult() {
        synchronized (mLock) {
            return mResult;
        }
    }

    /**
     * bind value
     *
     * @param sqLiteStatement statement
     * @param encryptEnable   true: enc, false, no enc
     */
    public void bindSQLiteStatement(SQLiteStatement sqLiteStatement, boolean encryptEnable) {
        synchronized (mLock) {
            if (sqLiteStatement == null) {
                return;
            }
            // Indexes 1 to 10 must follow the column order of the SQL that the caller compiled
            // into this statement.
            sqLiteStatement.bindString(1, mFilePath);
            sqLiteStatement.bindLong(2, mStartTime);
            sqLiteStatement.bindLong(3, mEndTime);
            // With encryption on, column 4 holds the keystore ciphertext, column 8 the HMAC of the
            // plaintext and column 9 the marker "keystore". With encryption off, column 4 holds
            // the plaintext and columns 8 and 9 are empty strings.
            sqLiteStatement.bindString(4,
                    encryptEnable ? EncryptUtil.getInstance().keystoreEncrypt(mResult) : mResult);
            // SQLiteStatement.bindString rejects null, so a missing angle or role is stored as an
            // empty string.
            sqLiteStatement.bindString(5, mAngle == null ? "" : mAngle);
            sqLiteStatement.bindString(6, mRole == null ? "" : mRole);
            sqLiteStatement.bindLong(7, mTextId);
            sqLiteStatement.bindString(8, encryptEnable
                    ? EncryptUtil.getInstance().hmacEncode(mResult) : "");
            sqLiteStatement.bindString(9, encryptEnable ? "keystore" : "");
            sqLiteStatement.bindLong(10, mRolePriority);
        }
    }

    /**
     * 复写equals方法, 标识文件识别内容中在此期间片段
     *
     * @param o object
     * @return Equal or not.
     */
    @Override
    public boolean equals(Object o) {
        // Identity is file path plus start time only. End time, text, role and the other fields
        // are ignored, so two segments of one file starting at the same millisecond count as
        // equal.
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!(o instanceof SpeechResult)) {
            return false;
        }
        SpeechResult that = (SpeechResult) o;
        return mStartTime == that.mStartTime && Objects.equals(mFilePath, that.mFilePath);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, which keeps the list lookups consistent.
        return Objects.hash(mFilePath, mStartTime);
    }

    @Override
    public String toString() {
        // Prints only the path and the times; the recognized text is left out.
        return "SpeechResult{"
                + ", mFilePath=" + mFilePath
                + ", mStartTime=" + mStartTime
                + ", mEndTime=" + mEndTime
                + '}';
    }

    /**
     * append
     *
     * @param filePath  path
     * @param startTime start time
     * @param endTime   end time
     * @param result    result
     */
    public static void append(String filePath, long startTime, long endTime, String result) {
        // An empty path is dropped without notice. The result text itself may still be null or
        // empty.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        append(new SpeechResult.Builder().setFilePath(filePath)
                .setStartTime(startTime)
                .setEndTime(endTime)
                .setResult(result)
                .build());
    }

    private static void append(SpeechResult speechResult) {
        synchronized (SPEECH_RESULT_LIST) {
            // A linear scan using equals. If a segment with the same path and start time is
            // already buffered, the new one is ignored and the first is kept.
            if (!SPEECH_RESULT_LIST.contains(speechResult)) {
                SPEECH_RESULT_LIST.add(speechResult);
            }
        }
    }

    /**
     * flushSpeechResult
     *
     * @param callBackFlush callBackFlush
     */
    public static void flushSpeechResult(CallBackFlush callBackFlush) {
        synchronized (SPEECH_RESULT_LIST) {
            // With nothing buffered, nothing is scheduled and the callback is never invoked.
            if (SPEECH_RESULT_LIST.isEmpty()) {
                return;
            }

            // The async stages work on this copy, so the shared buffer can be cleared at once.
            // Segments appended during the save go into the emptied buffer for the next flush.
            final List<SpeechResult> speechRecords = new ArrayList<>();
            speechRecords.addAll(SPEECH_RESULT_LIST);

            // 保存
            CompletableFuture<Void> saveFuture = CompletableFuture.runAsync(
                    () -> speechRecords.forEach(
                            record -> NormalRecorderDatabaseHelper.getInstance().saveSpeechRecord(record)),
                    AppExecutors.noEncDatabaseExecutor());

            // 更新回调
            if (callBackFlush != null) {
                // Posted through the main handler, and run only if every saveSpeechRecord call
                // finishes without throwing.
                saveFuture.thenRunAsync(callBackFlush::onFinishFlush, AppExecutors.mainHandler()::post);
            }

            // 后台处理: 1. 更新标志位, 2. 加密文本
            saveFuture.thenRunAsync(
                    () -> handleAsyncTask(speechRecords),
                    AppExecutors.databaseExecutor());

            // Cleared while the lock is still held, right after scheduling and before the save has
            // run. From here on the snapshot is the only copy of these segments.
            SPEECH_RESULT_LIST.clear();
        }
    }

    /**
     * Treats the first record's path and text as representative of the whole batch. If the first
     * text is empty, the flag update and encryption are skipped even when later records have text.
     */
    private static void handleAsyncTask(List<SpeechResult> speechRecords) {
        String filePath = "";
        boolean isSpeechResultEmpty = true;

        if (speechRecords != null && speechRecords.size() > 0) {
            HwLog.info("SpeechResult", "speech_result_list_copy size: " + speechRecords.size());
            filePath = speechRecords.get(0).getFilePath();
            isSpeechResultEmpty = TextUtils.isEmpty(speechRecords.get(0).getResult());
        }

        if (TextUtils.isEmpty(filePath) || isSpeechResultEmpty) {
            return;
        }

        // 更新标志位
        long speechFlag = FileInfoDao.getInstance().getSpeechFlag(filePath);
        // For example, a stored flag of 0 becomes 2, while a flag of 1 or 2 is left unchanged.
        if (speechFlag < 1L) {
            FileInfoDao.getInstance().updateSpeechFlag(filePath, 2L);
        }

        // 加密
        Map<Integer, String> textId2SpeechResultMap = speechRecords.stream()
                .collect(Collectors.toMap(SpeechResult::getId, SpeechResult::getResult));
        // Maps each record's id to its text. Collectors.toMap requires distinct ids and non-null
        // texts across the batch.
        NormalRecorderDatabaseHelper.getInstance().encSpeechText(textId2SpeechResultMap);
    }

    /**
     * 清除未完成
     *
     * @param filePath 文件地址
     */
    public static void clearLastSpeechResult(String filePath) {
        // Deletes the stored rows for this path on the calling thread. Segments still waiting in
        // the in-memory buffer are not touched.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        NormalRecorderDatabaseHelper.getInstance().deleteSpeechs(filePath);
    }

    /**
     * A mutable builder. build copies its current values into a new SpeechResult and leaves mId at
     * 0, so one builder can produce several results.
     */
    public static class Builder {
        private String mFilePath;

        private long mStartTime;

        private long mEndTime;

        private String mAngle;

        private String mResult;

        private String mRole;

        private long mTextId;

        private int mRolePriority;

        public Builder setFilePath(String filePath) {
            mFilePath = filePath;
            return this;
        }

        public Builder setStartTime(long startTime) {
            mStartTime = startTime;
            return this;
        }

        public Builder setEndTime(long endTime) {
            mEndTime = endTime;
            return this;
        }

        public Builder setResult(String result) {
            mResult = result;
            return this;
        }

        public Builder setAngle(String angle) {
            mAngle = angle;
            return this;
        }

        public Builder setRole(String role) {
            mRole = role;
            return this;
        }

        public Builder setRolePriority(int priority) {
            mRolePriority = priority;
            return this;
        }

        /**
         * The value is stored as the text id and bound to column 7.
         */
        public Builder setTextId(long speechModelId) {
            mTextId = speechModelId;
            return this;
        }

        /**
         * build
         *
         * @return SpeechResult
         */
        public SpeechResult build() {
            SpeechResult speechResult = new SpeechResult();
            speechResult.mFilePath = mFilePath;
            speechResult.mStartTime = mStartTime;
            speechResult.mEndTime = mEndTime;
            speechResult.mResult = mResult;
            speechResult.mAngle = mAngle;
            speechResult.mRole = mRole;
            speechResult.mRolePriority = mRolePriority;
            speechResult.mTextId = mTextId;
            return speechResult;
        }
    }
}
