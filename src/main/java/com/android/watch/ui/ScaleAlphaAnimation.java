/*
 * Scales a view like ScaleAnimation while fading its alpha between two fixed values in step with
 * the scale.
 */
package com.android.watch.ui;

import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;

/**
 * A scale animation that fades the view's alpha from fromAlpha to toAlpha over the same time.
 */
public class ScaleAlphaAnimation extends ScaleAnimation {
	private final float fromAlpha;
	private final float toAlpha;

	public ScaleAlphaAnimation(float fromX, float toX, float fromY, float toY,
			int pivotXType, float pivotXValue, int pivotYType, float pivotYValue,
			float fromAlpha, float toAlpha) {
		super(fromX, toX, fromY, toY, pivotXType, pivotXValue, pivotYType, pivotYValue);
		this.fromAlpha = fromAlpha;
		this.toAlpha = toAlpha;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		// Uses the interpolated time, so the fade follows the same easing as the scale; from 1 to
		// 0, time 0.25 gives alpha 0.75.
		t.setAlpha(fromAlpha + (toAlpha - fromAlpha) * interpolatedTime);
	}
}
