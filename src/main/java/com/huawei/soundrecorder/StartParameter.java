/*
 * Carries what a screen needs to open a recording: a FileInfo with copies of its fields, plus UI
 * extras such as a view, two edit flags, a play flag and a visual flag. Apart from EMPTY,
 * instances come from Builder, which copies the file fields from a FileInfo and takes the extras
 * through chained setters. toBundle and fromBundle move the file fields and the edit and play
 * flags through a Bundle under matching keys. The view and the visual flag are not written to the
 * bundle, so they come back unset. clearExtras resets the extras and keeps the file data.
 */
package com.huawei.soundrecorder;

import android.os.Bundle;
import android.view.View;

import com.android.soundrecorder.file.FileInfo;

public class StartParameter {
    /**
     * A shared instance with a null FileInfo, null strings, zero numbers and false flags.
     */
    public static final StartParameter EMPTY = new StartParameter();
    private FileInfo mFileInfo;
    private boolean mIsStartVisual;
    private View mView;
    private boolean mIsEnterEdit;
    private boolean mIsEnterEditFromMultiScreen;
    private boolean mIsShouldPlay;
    private String mFilePath;
    private String mFileName;
    private String mFileSize;
    private long mCreateTime;
    private long mDuration;
    private long mRecordMode;
    private long mSpeechTextFlag;
    private boolean mIsCallRecord;

    private StartParameter() {
    }

    public FileInfo getFileInfo() {
        return mFileInfo;
    }

    public boolean isStartVisual() {
        return mIsStartVisual;
    }

    public View getView() {
        return mView;
    }

    public boolean isEnterEdit() {
        return mIsEnterEdit;
    }

    public boolean isEnterEditFromMultiScreen() {
        return mIsEnterEditFromMultiScreen;
    }

    public boolean isShouldPlay() {
        return mIsShouldPlay;
    }

    /**
     * to bundle
     *
     * @return Bundle
     */
    public Bundle toBundle() {
        // Writes the file fields first and then the edit and play flags; every key must match the
        // one read in fromBundle, or the value is lost on the way back.
        Bundle bundle = new Bundle();
        bundle.putLong("play_dictation_mode", mRecordMode);
        bundle.putLong("file_info_has_text", mSpeechTextFlag);
        bundle.putString("play_id", mFilePath);
        bundle.putString("file_name", mFileName);
        bundle.putString("file_size", mFileSize);
        bundle.putLong("create_time", mCreateTime);
        bundle.putLong("duration", mDuration);
        bundle.putBoolean("is_call_record", mIsCallRecord);

        bundle.putBoolean("is_enter_edit_mode", mIsEnterEdit);
        bundle.putBoolean("is_enter_edit_mode_from_multi_screen", mIsEnterEditFromMultiScreen);
        bundle.putBoolean("should_play", mIsShouldPlay);
        return bundle;
    }

    /**
     * from bundle
     *
     * @param bundle Bundle
     * @return StartParameter
     */
    public static StartParameter fromBundle(Bundle bundle) {
        // A null bundle yields null, not EMPTY.
        if (bundle == null) {
            return null;
        }
        String path = bundle.getString("play_id");
        String name = bundle.getString("file_name");
        String size = bundle.getString("file_size");
        long time = bundle.getLong("create_time");
        long duration = bundle.getLong("duration");
        long mode = bundle.getLong("play_dictation_mode");
        // Missing keys read as 0, null or false, so a bundle without file_info_has_text gives a
        // speech flag of 0.
        long flag = bundle.getLong("file_info_has_text", 0L);
        boolean isCall = bundle.getBoolean("is_call_record");
        // A new FileInfo is built from the stored fields, so the original FileInfo object is not
        // the one that comes back.
        FileInfo fileInfo = new FileInfo();
        fileInfo.setFilePath(path);
        fileInfo.setFileName(name);
        fileInfo.setFileSize(size);
        fileInfo.setCreateTime(time);
        fileInfo.setDuration(duration);
        fileInfo.setRecordMode(mode);
        fileInfo.setSpeechFlag(flag);
        fileInfo.setFileFromCall(isCall);

        boolean isEnterEdit = bundle.getBoolean("is_enter_edit_mode", false);
        boolean isEnterEditFromMultiScreen = bundle.getBoolean("is_enter_edit_mode_from_multi_screen", false);
        boolean isShouldPlay = bundle.getBoolean("should_play", false);
        // Builder copies the fields back out of this FileInfo, so the result's strings and numbers
        // equal the values in the bundle.
        return new Builder(fileInfo).setEnterEdit(isEnterEdit).setEnterEditFromMultiScreen(isEnterEditFromMultiScreen)
                .setShouldPlay(isShouldPlay).build();
    }

    /**
     * Only the view and the four flags are reset; the FileInfo and the copied file fields stay.
     */
    public void clearExtras() {
        mView = null;
        mIsEnterEdit = false;
        mIsEnterEditFromMultiScreen = false;
        mIsShouldPlay = false;
        mIsStartVisual = false;
    }

    /**
     * Collects a FileInfo and optional extras; each setter returns this for chaining, and build
     * can be called more than once.
     */
    public static class Builder {
        private FileInfo mFileInfo;
        private boolean mIsStartVisual;
        private View mView;
        private boolean mIsEnterEdit;
        private boolean mIsEnterEditFromMultiScreen;
        private boolean mIsShouldPlay;
        private String mFilePath;
        private String mFileName;
        private String mFileSize;
        private long mCreateTime;
        private long mDuration;
        private long mRecordMode;
        private long mSpeechTextFlag;
        private boolean mIsCallRecord;

        /**
         * The file fields are copied into the builder here, so later setter calls on fileInfo do
         * not change these copies, although the same FileInfo reference is kept; a null fileInfo
         * throws NullPointerException.
         */
        public Builder(FileInfo fileInfo) {
            mFileInfo = fileInfo;
            mFilePath = fileInfo.getFilePath();
            mFileName = fileInfo.getFileName();
            mFileSize = fileInfo.getFileSize();
            mCreateTime = fileInfo.getCreateTime();
            mDuration = fileInfo.getDuration();
            mRecordMode = fileInfo.getRecordMode();
            mSpeechTextFlag = fileInfo.getSpeechFlag();
            mIsCallRecord = fileInfo.isFileFromCall();
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        public Builder setEnterEdit(boolean enterEdit) {
            mIsEnterEdit = enterEdit;
            return this;
        }

        public Builder setEnterEditFromMultiScreen(boolean enterEditFromMultiScreen) {
            mIsEnterEditFromMultiScreen = enterEditFromMultiScreen;
            return this;
        }

        public Builder setShouldPlay(boolean shouldPlay) {
            mIsShouldPlay = shouldPlay;
            return this;
        }

        public Builder setStartVisual(boolean startVisual) {
            mIsStartVisual = startVisual;
            return this;
        }

        /**
         * Each call returns a new StartParameter holding the builder's current values.
         */
        public StartParameter build() {
            StartParameter startParameter = new StartParameter();
            startParameter.mFileInfo = mFileInfo;
            startParameter.mFilePath = mFilePath;
            startParameter.mFileName = mFileName;
            startParameter.mFileSize = mFileSize;
            startParameter.mCreateTime = mCreateTime;
            startParameter.mDuration = mDuration;
            startParameter.mRecordMode = mRecordMode;
            startParameter.mSpeechTextFlag = mSpeechTextFlag;
            startParameter.mIsCallRecord = mIsCallRecord;

            startParameter.mView = mView;
            startParameter.mIsEnterEdit = mIsEnterEdit;
            startParameter.mIsEnterEditFromMultiScreen = mIsEnterEditFromMultiScreen;
            startParameter.mIsShouldPlay = mIsShouldPlay;
            startParameter.mIsStartVisual = mIsStartVisual;
            return startParameter;
        }
    }
}
