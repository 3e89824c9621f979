/*
 * Reads which recording scenes the audio system supports and switches the active scene through
 * AudioManager parameter strings. The single instance is created when the class loads, and its
 * constructor queries the supported scenes only then. Every later call relies on that cached
 * result. The format-specific setters choose between the music scene and the high-definition
 * scene.
 */
package com.huawei.soundrecorder.util;

import android.media.AudioManager;
import android.text.TextUtils;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PreferenceUtil;

public final class RecordScene {
    private static final RecordScene INSTANCE = new RecordScene();

    private static final String TAG = "RecordScene";
    private static final String SCENE_OFF = "off";
    private static final String SCENE_MUSIC = "music";
    private static final String SCENE_HIGH_DEFINITION = "high-definition-record";

    private final AudioManager mAudioManager = AppUtils.getSystemService(AudioManager.class);
    private int mModeFlags;
    private boolean mIsVoiceEnhancementSupported;

    private RecordScene() {
        init();
    }

    public static RecordScene getInstance() {
        return INSTANCE;
    }

    private void init() {
        // Scene names are matched as substrings anywhere in the returned text. An empty reply
        // leaves every flag false or zero.
        String recordScene = mAudioManager.getParameters("RECORD_SUPPORTEDSCENE");
        if (TextUtils.isEmpty(recordScene)) {
            HwLog.warn(TAG, "init: no scenes");
            return;
        }
        // Each scene adds its own bit; for example, a reply naming only normal and music gives
        // mode 1 | 8 = 9.
        fillMode(recordScene, "normal", 1);
        fillMode(recordScene, "meeting", 2);
        fillMode(recordScene, "interview", 4);
        fillMode(recordScene, SCENE_MUSIC, 8);
        fillMode(recordScene, "dir-rec", 16);
        fillMode(recordScene, "high-definition-record", 32);

        HwLog.info(TAG, "init: mode = " + mModeFlags);

        if (recordScene.contains(SCENE_HIGH_DEFINITION)) {
            mIsVoiceEnhancementSupported = true;
        }
    }

    private void fillMode(String recordScene, String sceneName, int sceneMode) {
        if (recordScene.contains(sceneName)) {
            mModeFlags |= sceneMode;
        }
    }

    public boolean isHighRecordSupported() {
        return mIsVoiceEnhancementSupported;
    }

    private void setScene(String scene) {
        HwLog.info(TAG, "setScene: scene " + scene);
        // Sent as a key=value pair, for example RECORD_SCENE=music.
        mAudioManager.setParameters("RECORD_SCENE=" + scene);
    }

    private void setSceneMusic() {
        setScene(SCENE_MUSIC);
    }

    private void setSceneHighDefinition() {
        if (isHighRecordSupported()) {
            setScene(SCENE_HIGH_DEFINITION);
        }
    }

    public void setSceneByAmr() {
        setSceneMusic();
    }

    public void setSceneByM4a() {
        // When the high-definition preference is on but the device did not report that scene,
        // nothing is sent and the previous scene remains.
        if (PreferenceUtil.getInstance().getHighDefinitionRecordOn()) {
            setSceneHighDefinition();
        } else {
            setSceneMusic();
        }
    }

    public void setSceneOff() {
        setScene(SCENE_OFF);
    }
}
