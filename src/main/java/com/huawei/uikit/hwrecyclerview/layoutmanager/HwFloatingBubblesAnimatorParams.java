package com.huawei.uikit.hwrecyclerview.layoutmanager;

/**
 * The animator parameters of the floating bubbles layout.
 */
public class HwFloatingBubblesAnimatorParams {
    /**
     * The maximum cover factor between child views.
     */
    private float maxCoverFactor;
    /**
     * The maximum scale of the central child view.
     */
    private float maxScale;
    /**
     * The scale of the selected child view relative to the other child views.
     */
    private float selectedScaleRelativeOther;
    /**
     * The critical vertical offset for a child view to be visible.
     */
    private float visibleCriticalOffsetY;
    /**
     * The critical vertical offset for the scaling rate.
     */
    private float scalingRateCriticalOffsetY;
    /**
     * Initial center item position.
     */
    private int initialCenterPosition;

    /**
     * Gets the initial center item position.
     *
     * @return The initial center item position.
     */
    public int getInitialCenterPosition() {
        // Returned without any bounds check, so callers must confirm it is a valid item position
        // before using it.
        return initialCenterPosition;
    }

    /**
     * Gets the maximum cover factor between items.
     *
     * @return The maximum cover factor between items.
     */
    public float getMaxCoverFactor() {
        // Returned as stored and never clamped; this class has only getters, so callers can read
        // the value but not change it.
        return maxCoverFactor;
    }

    /**
     * Gets the maximum scale of the central item.
     *
     * @return The maximum scale of the central item.
     */
    public float getMaxScale() {
        return maxScale;
    }

    /**
     * Gets the critical vertical offset for the scaling rate.
     *
     * @return The critical vertical offset for the scaling rate.
     */
    public float getScalingRateCriticalOffsetY() {
        return scalingRateCriticalOffsetY;
    }

    /**
     * Gets the scale of the selected item relative to the other items.
     *
     * @return The scale of the selected item relative to the other items.
     */
    public float getSelectedScaleRelativeOther() {
        return selectedScaleRelativeOther;
    }

    /**
     * Gets the critical vertical offset for an item to be visible.
     *
     * @return The critical vertical offset for an item to be visible.
     */
    public float getVisibleCriticalOffsetY() {
        // Returned as stored, with no ordering enforced against the scaling-rate offset.
        return visibleCriticalOffsetY;
    }
}
