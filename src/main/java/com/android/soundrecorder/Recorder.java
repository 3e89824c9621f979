/*
 * Records microphone audio into a new timestamped file and then either saves it, with its metadata
 * written to the app database on a background thread, or deletes it. A single shared instance
 * holds the active MediaRecorder, the current RecordingFile and an internal state of 0 (idle), 1
 * (recording) or 2 (paused). startRecording must run from state 0, pause and resume move between 1
 * and 2, and stopRecording returns everything to 0. Each state change goes out as a local
 * broadcast and, for the foreground user, as a sticky broadcast to the always-on-display package.
 */
package com.android.soundrecorder;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.soundrecorder.backup.RecordBackupUtils;
import com.android.soundrecorder.common.RecordEditCommon;
import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.file.NormalRecorderDatabaseHelper;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.HideInterfaceUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PhoneUtils;
import com.android.soundrecorder.util.PreferenceUtil;
import com.android.soundrecorder.util.RecorderUtils;
import com.android.soundrecorder.util.RemainingTimeCalculator;
import com.android.soundrecorder.util.ToastUtils;
import com.android.soundrecorder.visual.RecorderSessionManager;
import com.android.soundrecorder.voicetext.util.VtUtil;
import com.huawei.android.os.UserHandleEx;
import com.huawei.soundrecorder.RecordCardsRefreshManager;
import com.huawei.soundrecorder.common.AudioType;
import com.huawei.soundrecorder.common.MediaAttributes;
import com.huawei.soundrecorder.model.media.MediaProviderHelper;
import com.huawei.soundrecorder.sample.AudioSamplers;
import com.huawei.soundrecorder.sample.realtime.MediaPlayerSampleCache;
import com.huawei.soundrecorder.util.AudioUtils;
import com.huawei.soundrecorder.util.HwReporter;
import com.huawei.soundrecorder.util.RecordScene;
import com.huawei.soundrecorder.widget.taglist.views.TagRepo;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public class Recorder {
    /**
     * Zero when no speech text was recorded for the current file; prepareRecorder resets it to 0
     * and addToMediaDb only computes a speech flag while it is 0.
     */
    private long mHasSpeechText;
    /**
     * Milliseconds recorded before the latest pause, excluding paused time; pauseRecording adds to
     * it and stopRecording clears it.
     */
    private long mLast;
    private MediaRecorder mMediaRecorder = null;
    private int mRecordMode;
    private RecordingFile mRecordingFile = null;
    private final MediaPlayerSampleCache mSampleCache = MediaPlayerSampleCache.getInstance();
    /**
     * elapsedRealtime at the latest start or resume; pauseRecording subtracts it from the current
     * time to get the running segment length.
     */
    private long mStart;
    /**
     * Written only by sendStateChangeBroadcast, so every transition is also broadcast; the guards
     * in start, pause, resume and stop all read it.
     */
    private int mInternalState = 0;

    public static Recorder getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private Recorder() {
    }

    /**
     * Counts the database rows with speech text for this path, treating a null cursor as zero
     * rows, and closes the cursor once counted.
     */
    private int getSpeechTextCount(String filePath) {
        Cursor query = NormalRecorderDatabaseHelper.getInstance().querySpeechsWithText(filePath);
        if (query == null) {
            return 0;
        }
        int count = query.getCount();
        query.close();
        return count;
    }

    /**
     * Builds a FileInfo for a finished recording and hands it to SaveRunnable on the common
     * fork-join pool, so duration probing and database writes stay off the caller's thread.
     */
    private void addToMediaDb(RecordingFile recordingFile) {
        boolean isSpeechMode;
        if (recordingFile == null || recordingFile.getPath() == null) {
            return;
        }
        // Speech mode is on by default only when the preference supports it and the recording was
        // not started for another app.
        if (PreferenceUtil.getInstance().isSupportSpeechMode() && !RecordController.getInstance().isFromOtherApp()) {
            isSpeechMode = true;
        } else {
            isSpeechMode = false;
        }
        long speechFlag = -1;
        // A pending speech-status change inverts the default once, and the flag is cleared so the
        // next recording starts from the default again.
        if (AppUtils.getApp().getSpeechStatusChangeFlag()) {
            isSpeechMode = !isSpeechMode;
            AppUtils.getApp().clearSpeechStatusChangeFlag();
        }
        // The speech flag stays -1 unless speech mode is on and no speech text was reported; it
        // then becomes 1 or 0 depending on whether the database already holds speech rows for this
        // path.
        if (isSpeechMode && this.mHasSpeechText == 0) {
            if (getSpeechTextCount(recordingFile.getPath()) > 0) {
                speechFlag = 1;
            } else {
                speechFlag = 0;
            }
        }
        String fileName = recordingFile.getFileName();
        // The name needs an extension dot; the base name is cut at the last dot, so "rec.v2.m4a"
        // gives "rec.v2", which keys both the angle file and the voice text file.
        if (!TextUtils.isEmpty(fileName) && fileName.lastIndexOf(".") >= 0) {
            String substring = fileName.substring(0, fileName.lastIndexOf("."));
            // Recordings made for another app are stored with mode -1 rather than the configured
            // mode.
            int recordMode = -1;
            if (!RecordController.getInstance().isFromOtherApp()) {
                recordMode = getRecordMode();
            }
            FileInfo fileInfo = new FileInfo();
            fileInfo.setFilePath(recordingFile.getPath());
            fileInfo.setFileName(fileName);
            fileInfo.setFileSize("" + recordingFile.getLength());
            fileInfo.setCreateTime(recordingFile.lastModified());
            fileInfo.setRecordMode(recordMode);
            fileInfo.setSpeechFlag(speechFlag);
            fileInfo.setAnglePath(VtUtil.getAngleFilePath(substring));
            fileInfo.setIsFileUploaded(0L);
            fileInfo.setTransferVoice(VtUtil.getTextRecorderFilePath(substring));
            CompletableFuture.runAsync(new SaveRunnable(fileInfo));
            return;
        }
        HwLog.error("Recorder", "file name is invalid");
    }

    private void setRecordMode(int recordMode) {
        this.mRecordMode = recordMode;
    }

    public int getRecordMode() {
        return this.mRecordMode;
    }

    public void setHasSpeechText(int hasSpeechText) {
        HwLog.info("Recorder", "setHasSpeechText:" + hasSpeechText);
        this.mHasSpeechText = hasSpeechText;
    }

    /**
     * Returns true only when the recorder actually started; each failure path returns false, and
     * most of them also release resources or broadcast an error.
     */
    public boolean startRecording(MediaAttributes mediaAttributes, String extension) {
        HwLog.info("Recorder", "startRecording. mInternalState = " + this.mInternalState + ", extension = " + extension);
        // Calls made while recording or paused are ignored, so a second start cannot replace the
        // live recorder or file.
        if (this.mInternalState != 0) {
            return false;
        }
        // If another client already holds the audio source, error 15 is broadcast and the state is
        // rebroadcast as 0 so listeners drop any pending recording UI.
        if (RecorderUtils.isAudioSourceActive()) {
            sendErrorBroadcast(15);
            sendStateChangeBroadcast(0);
            return false;
        } else if (!prepareDirectory()) {
            return false;
        } else {
            if (!prepareRecorder(mediaAttributes, extension) || this.mMediaRecorder == null) {
                return false;
            }
            try {
                this.mMediaRecorder.start();
                // The sample cache is attached only after start succeeds, because it needs a
                // running recorder to read samples from.
                this.mSampleCache.init(this.mMediaRecorder);
                this.mSampleCache.start();
            } catch (IllegalStateException e) {
                HwLog.error("Recorder", "startRecording. IllegalStateException = " + String.valueOf(e.getClass()));
                resetMediaRecorder();
                return false;
            } catch (RuntimeException e) {
                HwLog.error("Recorder", "startRecording: " + String.valueOf(e.getClass()));
                resetMediaRecorder();
                return false;
            }
            // Marks the first segment's start for the pause arithmetic; for example, starting at
            // 1000 ms and pausing at 6000 ms leaves mLast at 5000.
            this.mStart = SystemClock.elapsedRealtime();
            sendStateChangeBroadcast(1);
            return true;
        }
    }

    /**
     * Creates the output file, resets the record mode and speech state, then builds and prepares a
     * new MediaRecorder; on IOException the half-built recorder is released.
     */
    private boolean prepareRecorder(MediaAttributes mediaAttributes, String extension) {
        try {
            // Names the file from the wall-clock time in the pattern yyyyMMdd_HHmmss with the US
            // locale, so digits do not vary with the device language.
            this.mRecordingFile = RecordingFile.create(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(System.currentTimeMillis())), extension).orElse(null);
            if (this.mRecordingFile == null) {
                HwLog.error("Recorder", "preparePlayer: create record file failed.");
                return false;
            }
        } catch (IOException e) {
            sendErrorBroadcast(11);
            HwLog.error("Recorder", "startRecording : Create file error mStart record " + String.valueOf(e.getClass()));
            return false;
        }
        configRecordMode();
        setHasSpeechText(0);
        this.mMediaRecorder = new MediaRecorder();
        // A runtime recorder error ends the session without saving, which deletes the partial
        // file, and then reports error 0.
        this.mMediaRecorder.setOnErrorListener((mediaRecorder, what, extra) -> {
            HwLog.error("Recorder", "MediaRecorder error flow: what = " + what + ", extra = " + extra);
            stopRecording(false);
            sendErrorBroadcast(0);
        });
        try {
            configMediaRecorder(mediaAttributes);
            // The same bit rate goes to the remaining-time calculator, so its estimate matches the
            // encoder settings.
            RemainingTimeCalculator.getInstance().setBitRate(mediaAttributes.getBitRate());
            this.mMediaRecorder.prepare();
            return true;
        } catch (IOException e) {
            HwLog.error("Recorder", "startRecording: " + String.valueOf(e.getClass()));
            resetMediaRecorder();
            return false;
        }
    }

    /**
     * Every format setting comes from the supplied attributes; only the microphone source is
     * fixed, and it is set first, before the output format.
     */
    private void configMediaRecorder(MediaAttributes mediaAttributes) {
        this.mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        this.mRecordingFile.configOutputFile(this.mMediaRecorder);
        this.mMediaRecorder.setOutputFormat(mediaAttributes.getOutputFormat());
        this.mMediaRecorder.setAudioEncoder(mediaAttributes.getAudioEncoder());
        this.mMediaRecorder.setAudioChannels(mediaAttributes.getAudioChannels());
        this.mMediaRecorder.setAudioEncodingBitRate(mediaAttributes.getBitRate());
        this.mMediaRecorder.setAudioSamplingRate(mediaAttributes.getSamplingRate());
    }

    /**
     * Points remaining-time calculation at the current storage first, then ensures the record
     * directory exists, broadcasting error 12 if it cannot be created.
     */
    private boolean prepareDirectory() {
        RemainingTimeCalculator.getInstance().switchStoragePath();
        String recordDirAbsPath = FileUtils.getRecordDirAbsPath();
        File file = new File(recordDirAbsPath);
        if (file.exists() || file.mkdirs()) {
            return true;
        }
        HwLog.error("Recorder", "startRecording : mkdirs failed.");
        sendErrorBroadcast(12);
        return false;
    }

    private int configRecordMode() {
        int recordMode = RecorderUtils.getRecordMode();
        setRecordMode(recordMode);
        return recordMode;
    }

    /**
     * Finishes saving one recording: it probes the duration, deletes older related data, writes
     * the record and session tags, updates the backup file, triggers a media scan and requests
     * cloud sync.
     */
    public static class SaveRunnable implements Runnable {
        FileInfo mFileInfo;

        public SaveRunnable(FileInfo fileInfo) {
            this.mFileInfo = fileInfo;
        }

        @Override
        public void run() {
            HwLog.info("Recorder", "run: saveFile; threadName = " + Thread.currentThread().getName());
            long fileDuration = RecorderUtils.getFileDuration(this.mFileInfo.getFilePath());
            HwLog.info("Recorder", "file duration is " + fileDuration);
            this.mFileInfo.setDuration(fileDuration);
            HwReporter.saveRecord(this.mFileInfo.getDuration());
            RecordEditCommon.deleteRelativeData(this.mFileInfo);
            NormalRecorderDatabaseHelper instance = NormalRecorderDatabaseHelper.getInstance();
            instance.saveRecord(this.mFileInfo);
            TagRepo.INSTANCE.notifyChange();
            // Tags are saved with the probed duration, so the duration must be set before this
            // call.
            instance.saveTags(this.mFileInfo.getFilePath(), this.mFileInfo.getDuration(), RecorderSessionManager.getInstance().getCurrentRecList());
            RecordBackupUtils.writeAllInfoIntoBackupFile();
            HwLog.info("Recorder", "Save audio file: sendHicloudSyncBroadcast");
            MediaProviderHelper.getInstance().scanAsync(new File(this.mFileInfo.getFilePath()));
            AppUtils.sendHicloudSyncBroadcast();
            HwLog.info("Recorder", "run end " + Thread.currentThread().getName());
        }
    }

    /**
     * With isSave false the file and its speech files are deleted; either way the recorder is
     * released and mRecordingFile is cleared, so only one stop does any work.
     */
    public void stopRecording(boolean isSave) {
        HwLog.info("Recorder", "stopRecording. mInternalState = " + this.mInternalState + " save = " + isSave);
        if (this.mInternalState == 0) {
            return;
        }
        // The sample cache stops before the recorder, so it never reads from a stopped recorder.
        try {
            if (this.mMediaRecorder != null) {
                this.mSampleCache.stop();
                this.mMediaRecorder.stop();
            }
        } catch (RuntimeException e) {
            HwLog.error("Recorder", "stopRecording. Exception = " + String.valueOf(e.getClass()));
            sendErrorBroadcast(12);
        } finally {
            this.mLast = 0;
            sendStateChangeBroadcast(0);
            resetMediaRecorder();
        }
        RecordScene.getInstance().setSceneOff();
        RecordingFile recordingFile = this.mRecordingFile;
        if (recordingFile != null) {
            recordingFile.saveMedia();
        }
        try {
            // Samples collected from the realtime sampler are appended to the finished file; an
            // IndexOutOfBoundsException skips only this step, and the stop continues.
            int[] samples = AudioSamplers.of(AudioType.REALTIME).sample().toArray();
            RecordingFile sampledFile = this.mRecordingFile;
            if (sampledFile != null) {
                AudioUtils.appendSamplesToAudioFile(sampledFile.getFile(), samples);
            }
        } catch (IndexOutOfBoundsException unused) {
            HwLog.error("Recorder", "append samples fail");
        }
        AudioSamplers.of(AudioType.REALTIME).stop();
        RecordingFile recordingFile2 = this.mRecordingFile;
        if (recordingFile2 == null) {
            return;
        }
        if (isSave) {
            dealWithSave();
        } else {
            // The file is deleted only when one exists; a failed delete is logged and does not
            // stop the cleanup of speech files.
            if (recordingFile2.getFile() != null && !this.mRecordingFile.getFile().delete()) {
                HwLog.warn("Recorder", "delete sample file failed.");
            }
            RecorderUtils.deleteSpeechFiles(this.mRecordingFile.getPath());
        }
        // Runs on both the save and discard paths, closing the descriptor before the reference is
        // dropped.
        RecordingFile recordingFile3 = this.mRecordingFile;
        if (recordingFile3 != null) {
            recordingFile3.closeFileDescriptor();
            addSecurityLabelForRecords(this.mRecordingFile.getPath());
        }
        this.mRecordingFile = null;
    }

    /**
     * Refreshes the record cards and shows a toast with the file's base name before queuing the
     * database save.
     */
    private void dealWithSave() {
        RecordingFile recordingFile = this.mRecordingFile;
        if (recordingFile == null) {
            return;
        }
        String pureName = recordingFile.getFilePureName();
        RecordCardsRefreshManager.getInstance().refreshCards(null, 0, 0, pureName);
        ToastUtils.showLongToastForService(AppUtils.getResources().getString(com.huawei.soundrecorder.R.string.record_save_new, pureName));
        addToMediaDb(this.mRecordingFile);
    }

    /**
     * The protection label is added only on versions below R; on R and later this does nothing.
     */
    private void addSecurityLabelForRecords(String path) {
        SoundRecordApplication context = AppUtils.getApp();
        if (context == null) {
            HwLog.warn("Recorder", "context is null");
        } else if (!AppUtils.isAtLeastR()) {
            HwLog.info("Recorder", "Add security label for versions below R");
            PhoneUtils.addSecurityProtectLabel(context, path);
        }
    }

    public void setSampleFile(File file) {
        RecordingFile recordingFile = this.mRecordingFile;
        if (recordingFile != null) {
            recordingFile.setFile(file);
        }
    }

    public File getSampleFile() {
        RecordingFile recordingFile = this.mRecordingFile;
        if (recordingFile != null) {
            return recordingFile.getFile();
        }
        return null;
    }

    /**
     * Returns an empty string rather than null when no recording file exists.
     */
    public String getSampleFileName() {
        RecordingFile recordingFile = this.mRecordingFile;
        return recordingFile != null ? recordingFile.getFileName() : "";
    }

    /**
     * Acts only while recording; a failed pause sends state 0, while the recorder and file are
     * kept until stopRecording.
     */
    public void pauseRecording() {
        HwLog.info("Recorder", "pauseRecording. mInternalState = " + this.mInternalState);
        if (this.mInternalState != 1) {
            HwLog.info("Recorder", "mInternalState = " + this.mInternalState);
        } else if (pauseOrResumeRecorder("pause")) {
            this.mSampleCache.pause();
            // Adds the segment just ended; continuing the example, a pause at 6000 ms after a
            // start at 1000 ms adds 5000.
            this.mLast += SystemClock.elapsedRealtime() - this.mStart;
            sendStateChangeBroadcast(2);
        } else {
            sendStateChangeBroadcast(0);
        }
    }

    /**
     * Acts only while paused; on success mStart restarts at the resume time, so paused time never
     * counts toward mLast.
     */
    public void resumeRecording() {
        HwLog.info("Recorder", "resumeRecording. mInternalState = " + this.mInternalState);
        if (this.mInternalState != 2) {
            return;
        }
        if (pauseOrResumeRecorder("resume")) {
            this.mSampleCache.resume();
            this.mStart = SystemClock.elapsedRealtime();
            sendStateChangeBroadcast(1);
            return;
        }
        sendStateChangeBroadcast(0);
    }

    // Pauses or resumes the media recorder; returns whether the call succeeded.
    private boolean pauseOrResumeRecorder(String action) {
        if (this.mMediaRecorder == null) {
            return false;
        }
        try {
            if ("pause".equals(action)) {
                this.mMediaRecorder.pause();
                return true;
            } else if ("resume".equals(action)) {
                this.mMediaRecorder.resume();
                return true;
            } else {
                HwLog.info("Recorder", "do nothing");
            }
        } catch (IllegalStateException unused) {
            HwLog.error("Recorder", "media recorder execute IllegalStateException");
        }
        return false;
    }

    /**
     * The only writer of mInternalState, so the stored state and the broadcast value always match.
     */
    private void sendStateChangeBroadcast(int state) {
        this.mInternalState = state;
        HwLog.info("Recorder", "sendStateChangeBroadcast: state = " + state);
        Intent intent = new Intent("com.android.soundrecorder.statechange");
        intent.putExtra("state_change", state);
        LocalBroadcastManager.getInstance(AppUtils.getApp()).sendBroadcast(intent);
        // The sticky broadcast is sent only when the calling user is the current foreground user.
        if (UserHandleEx.getUserId(Binder.getCallingUid()) == HideInterfaceUtils.activityManagerGetCurrentUser()) {
            sendAodStickyBroadcast(state);
        }
    }

    /**
     * Sent as sticky to all users, so the display package can read the latest state even if it
     * registers later.
     */
    public void sendAodStickyBroadcast(int state) {
        Intent intent = new Intent();
        intent.setPackage("com.huawei.aod");
        intent.setAction("com.android.soundrecorder.outside.action.recordstate");
        intent.putExtra("record_state", state);
        AppUtils.getApp().sendStickyBroadcastAsUser(intent, UserHandleEx.ALL);
    }

    /**
     * Error codes go out only as local broadcasts inside the app.
     */
    private void sendErrorBroadcast(int error) {
        HwLog.debug("Recorder", "sendErrorBroadcast: error = " + error);
        Intent intent = new Intent("com.android.soundrecorder.error");
        intent.putExtra("error", error);
        LocalBroadcastManager.getInstance(AppUtils.getApp()).sendBroadcast(intent);
    }

    /**
     * Reset comes before release, and the field is nulled so later pause, resume and stop calls
     * see no recorder.
     */
    private void resetMediaRecorder() {
        if (this.mMediaRecorder != null) {
            this.mMediaRecorder.reset();
            this.mMediaRecorder.release();
            this.mMediaRecorder = null;
        }
    }

    public int getInternalState() {
        return this.mInternalState;
    }

    /**
     * True while recording (1) or paused (2), the two states in which a file is open.
     */
    public boolean isWorking() {
        int state = this.mInternalState;
        return state == 1 || state == 2;
    }

    /**
     * The holder class builds the instance on first use, and class initialization makes that
     * creation thread-safe.
     */
    private static class SingletonHolder {
        private static final Recorder INSTANCE = new Recorder();
    }
}
