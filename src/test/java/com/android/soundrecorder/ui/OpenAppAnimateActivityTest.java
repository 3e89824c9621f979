/*
 * Checks the opening animation screen: the frame animation runs right after setup, and the
 * activity finishes between 2700 and 2800 ms on the main looper.
 */
package com.android.soundrecorder.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.huawei.soundrecorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OpenAppAnimateActivityTest {
    @Test
    public void playsTheOpeningAnimationThenFinishes() {
        OpenAppAnimateActivity activity = Robolectric.buildActivity(OpenAppAnimateActivity.class).setup().get();
        ImageView image = activity.findViewById(R.id.open_animate);
        assertTrue(((AnimationDrawable) image.getDrawable()).isRunning());
        // Not finished at 2700 ms but finished 100 ms later, so the finish delay lies in that
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2700));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(activity.isFinishing());
    }
}
