/*
 * Computes pixel sizes for a circular speech widget from the window, status bar, navigation bar
 * and app bar dimensions. getCenterRound first sizes a container that depends on orientation,
 * optionally clamps it to caller limits, then derives the circle diameters from the container's
 * shorter side. Results come back in a SpeechRoundSize holder that exposes only two getters.
 */
package com.android.soundrecorder.util;

import com.huawei.soundrecorder.R;

public class SpeechRoundSizeUtil {

    public static class SpeechRoundSize {

        private int outCircleSize;

        private int innerCircleBigSize;

        private int innerCircleSmallSize;

        /**
         * Side of the square view: the smaller of containerHeight and containerWith.
         */
        private int circleViewSize;

        private int waveSize;

        private int containerHeight;

        private int containerWith;

        public int getInnerCircleBigSize() {
            return innerCircleBigSize;
        }

        public int getContainerHeight() {
            return containerHeight;
        }

        @Override
        public String toString() {
            return "outCircleSize = " + outCircleSize + " innerCircleBigSize = " + innerCircleBigSize
                    + " innerCircleSmallSize = " + innerCircleSmallSize
                    + " circleViewSize " + circleViewSize + " waveSize = " + waveSize
                    + " circleViewSize = " + circleViewSize + " containerHeight = " + containerHeight
                    + " containerWith = " + containerWith;
        }
    }

    public static SpeechRoundSize getCenterRound(int size, int middleSize) {
        float appbarHeight = AppUtils.getResources()
                .getDimension(R.dimen.record_app_title_height);
        int statusBarIntHeight = ScreenUtils.getStatusBarHeight();
        int naviBarIntHeight = ScreenUtils.getNavigationBarHeight();
        int tempWindowWidth = ScreenUtils.getWindowWidth();
        int tempWindowHeight = ScreenUtils.getWindowHeight();
        // Taking the short and long sides makes the math independent of which dimension the window
        // reports as width.
        int windowShort = MathCompute.minValue(tempWindowHeight, tempWindowWidth);
        int windowLong = MathCompute.maxValue(tempWindowHeight, tempWindowWidth);
        SpeechRoundSize speechRoundSize = new SpeechRoundSize();

        if (RecorderUtils.isPortrait()) {
            speechRoundSize.containerWith = windowShort;
            // Portrait uses the upper half of the long side minus status bar and app bar. Example:
            // long side 2000, status bar 80, app bar 150 gives 1000 - 80 - 150 = 770.
            speechRoundSize.containerHeight = (int) (windowLong / 2 - statusBarIntHeight - appbarHeight);
        } else {
            // Landscape uses a quarter of the long side left after the navigation bar.
            speechRoundSize.containerWith = (int) ((windowLong - naviBarIntHeight) / 4);
            // The int cast applies to the whole difference, and then integer division halves it.
            speechRoundSize.containerHeight = (int) (windowShort - statusBarIntHeight
                    - appbarHeight - AppUtils.getResources().getDimension(R.dimen.indicator_height)) / 2;
        }
        // Limits apply only when both are nonzero, so passing 0 for either leaves the window-based
        // container untouched.
        if (size != 0 && middleSize != 0) {
            speechRoundSize.containerWith = MathCompute.minValue(size, speechRoundSize.containerWith);
            speechRoundSize.containerHeight = MathCompute.minValue(middleSize, speechRoundSize.containerHeight);
        }
        speechRoundSize.circleViewSize = MathCompute.minValue(speechRoundSize.containerHeight, speechRoundSize.containerWith);
        speechRoundSize.outCircleSize = speechRoundSize.circleViewSize;
        // Example: a circle of 770 gives inner big (int)(770 * 0.833) = 641 and inner small
        // (int)(641 * 0.8454) = 541.
        speechRoundSize.innerCircleBigSize = (int) (speechRoundSize.outCircleSize * 0.833f);
        speechRoundSize.innerCircleSmallSize = (int) (speechRoundSize.innerCircleBigSize * 0.8454);
        speechRoundSize.waveSize = speechRoundSize.innerCircleBigSize;
        Log.i("SpeechRoundSizeUtil", speechRoundSize.toString());
        return speechRoundSize;
    }

    /**
     * Uses window-based sizing alone, since zero limits skip the clamp.
     */
    public static SpeechRoundSize getCenterRound() {
        return getCenterRound(0, 0);
    }
}
