/*
 * Cycles playback speed through four fixed steps and pushes the chosen speed to the shared
 * MultiPlayer. The selected step is kept as an index in a LiveData so observers see each change,
 * and readers go through getCurrentSpeedIndex, which repairs a missing or out-of-range index to 1
 * (1.0x). The enterSpeedPlayMode overloads advance the step, then refresh either a layout button
 * or a menu icon.
 */
package com.android.soundrecorder.visual;

import android.view.MenuItem;

import androidx.lifecycle.MutableLiveData;

import com.android.soundrecorder.MultiPlayer;
import com.android.soundrecorder.ui.ImageTextLinearLayout;
import com.android.soundrecorder.util.HwLog;
import com.huawei.soundrecorder.R;
import com.huawei.soundrecorder.util.HwReporter;

public class SpeedPlayController {
    private static final String TAG = "SpeedPlayController";

    /**
     * Parallel to DRAWABLE_ID: index i in one matches index i in the other, and index 1 is normal
     * speed.
     */
    private static final float[] SUPPORTED_PLAY_SPEEDS = {0.5f, 1.0f, 1.5f, 2.0f};

    private static final int[] DRAWABLE_ID = {R.drawable.ic_menu_speed_0_5, R.drawable.ic_menu_speed_1_0,
            R.drawable.ic_menu_speed_1_5, R.drawable.ic_menu_speed_2_0};

    private final Object mLock = new Object();
    private MutableLiveData<Integer> mCurrentSpeedIndex = new MutableLiveData<>();

    public SpeedPlayController() {
        mCurrentSpeedIndex.setValue(1);
    }

    public MutableLiveData<Integer> getCurrentSpeedIndexLiveData() {
        return mCurrentSpeedIndex;
    }

    /**
     * A null, negative or too-large index is written back as 1 before returning, so later reads
     * see a valid value.
     */
    private int getCurrentSpeedIndex() {
        Integer speedIndex = mCurrentSpeedIndex.getValue();
        if (speedIndex != null && speedIndex >= 0 && speedIndex < SUPPORTED_PLAY_SPEEDS.length) {
            return speedIndex;
        }
        mCurrentSpeedIndex.setValue(1);
        return 1;
    }

    public float getCurrentSpeed() {
        float res;
        synchronized (mLock) {
            res = SUPPORTED_PLAY_SPEEDS[getCurrentSpeedIndex()];
        }
        return res;
    }

    public void showButton(final ImageTextLinearLayout mMenuSpeed) {
        if (mMenuSpeed != null) {
            HwLog.info(TAG, "showButton");
            mMenuSpeed.setImage(DRAWABLE_ID[getCurrentSpeedIndex()]);
        }
    }

    public void showMenuItem(final MenuItem mMenuSpeed) {
        if (mMenuSpeed != null) {
            HwLog.info(TAG, "showMenuItem");
            mMenuSpeed.setIcon(DRAWABLE_ID[getCurrentSpeedIndex()]);
        }
    }

    public void enterSpeedPlayMode(ImageTextLinearLayout mMenuSpeed) {
        changeSpeedForPlay();
        showButton(mMenuSpeed);
    }

    public void enterSpeedPlayMode(MenuItem mMenuSpeed) {
        changeSpeedForPlay();
        showMenuItem(mMenuSpeed);
    }

    public void playWithCurrentSpeed() {
        float speed = getCurrentSpeed();
        setPlaySpeed(speed);
    }

    public void playWithNormalSpeed() {
        setPlaySpeed(SUPPORTED_PLAY_SPEEDS[1]);
    }

    /**
     * Returns early when already at 1.0x, so no player call and no report happen; otherwise it
     * resets the index, applies normal speed and reports index 1.
     */
    public void showNormalSpeedForPlay() {
        if (getCurrentSpeed() == 1.0f) {
            return;
        }
        mCurrentSpeedIndex.setValue(1);

        setPlaySpeed(SUPPORTED_PLAY_SPEEDS[1]);
        HwReporter.reportPlaybackSpeed(1);
    }

    private void changeSpeedForPlay() {
        // Wraps around: from index 3 (2.0x) the next is (3 + 1) % 4 = 0, back to 0.5x.
        int speedIndex = (getCurrentSpeedIndex() + 1) % SUPPORTED_PLAY_SPEEDS.length;
        mCurrentSpeedIndex.setValue(speedIndex);
        // When not playing only the index changes; playWithCurrentSpeed applies it later.
        if (MultiPlayer.getInstance().isPlaying()) {
            setPlaySpeed(SUPPORTED_PLAY_SPEEDS[speedIndex]);
        }
        HwReporter.reportPlaybackSpeed(speedIndex);
    }

    private void setPlaySpeed(float realSpeed) {
        // Player rejections are logged and swallowed, leaving the stored index at the new value
        // even if the player kept its old speed.
        try {
            MultiPlayer.getInstance().speedPlay(realSpeed);
        } catch (IllegalStateException e) {
            HwLog.error(TAG, "set state failed");
        } catch (IllegalArgumentException e) {
            HwLog.error(TAG, "setPlaySpeed: " + realSpeed + " not supported.");
        }
    }

}
