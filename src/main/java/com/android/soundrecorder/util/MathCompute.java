/*
 * Static helpers that compare floats with a fixed tolerance, clamp int, long, float and double
 * values into a range, and check text ranges.
 */
package com.android.soundrecorder.util;

/**
 * 数值比较与取值范围工具类。
 *
 */
public class MathCompute {
    /**
     * Absolute tolerance, not scaled to the operands, so it is only meaningful for values of
     * moderate size.
     */
    private static final float FLOAT_EPSILON = 1e-6f;

    private MathCompute() {
    }

    public static boolean floatEquals(float first, float second) {
        return Math.abs(first - second) < FLOAT_EPSILON;
    }

    /**
     * 把 value 限制在 [min, max] 内。
     */
    public static int regionValue(int value, int min, int max) {
        // min is applied last, so if min is greater than max the result is min; for example, (15,
        // 0, 10) gives 10 and (-3, 0, 10) gives 0.
        return Math.max(min, Math.min(value, max));
    }

    public static long regionValue(long value, long min, long max) {
        return Math.max(min, Math.min(value, max));
    }

    public static float regionValue(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }

    public static double regionValue(double value, double min, double max) {
        return Math.max(min, Math.min(value, max));
    }

    public static int minValue(int first, int second) {
        return Math.min(first, second);
    }

    public static int maxValue(int first, int second) {
        return Math.max(first, second);
    }

    /**
     * [start, end) 是否是长度为 length 的文本中的合法区间（0 <= start <= end <= length）。
     */
    public static boolean isRangeIn(int start, int end, int length) {
        // An empty range is valid: (3, 3, 3) is true, while (2, 5, 4) is false because end passes
        // length.
        return start >= 0 && start <= end && end <= length;
    }
}
