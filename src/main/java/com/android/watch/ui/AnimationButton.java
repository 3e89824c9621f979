/*
 * A button that shrinks and fades while pressed and eases back when released or cancelled, but
 * only when it is clickable. Every event is still passed to Button afterwards, so click handling
 * is unchanged. configureAnimations builds the press animation and its exact reverse; the
 * constructors apply defaults of 1.0 to 0.9 scale and alpha over 200 ms.
 */
package com.android.watch.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.widget.Button;

public class AnimationButton extends Button {
	private Animation pressAnimation = null;
	private Animation releaseAnimation = null;

	public AnimationButton(Context context) {
		super(context, null);
		initAnimations();
	}

	public AnimationButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAnimations();
	}

	public AnimationButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAnimations();
	}

	private void startPressAnimation() {
		if (pressAnimation != null) {
			startAnimation(pressAnimation);
		} else {
			Log.w("AnimationButton", "handleActionDown but Animation is null");
		}
	}

	private void startReleaseAnimation() {
		if (releaseAnimation != null) {
			startAnimation(releaseAnimation);
		} else {
			Log.w("AnimationButton", "handleActionUp but Animation is null");
		}
	}

	private void initAnimations() {
		// Defaults: shrink to 90% size and 90% opacity in 200 ms.
		configureAnimations(1.0f, 0.9f, 1.0f, 0.9f, 1.0f, 0.9f, 200);
	}

	public void configureAnimations(float fromXScale, float toXScale,
			float fromYScale, float toYScale, float fromAlpha, float toAlpha,
			long durationMills) {
		// Pivot at 0.5 of the view's own size on both axes, so the button shrinks toward its
		// centre.
		pressAnimation = new ScaleAlphaAnimation(fromXScale, toXScale,
				fromYScale, toYScale, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, fromAlpha, toAlpha);
		pressAnimation.setDuration(durationMills);
		// Holds the shrunken, faded state for as long as the finger stays down, until the release
		// animation replaces it.
		pressAnimation.setFillAfter(true);

		// Same endpoints swapped, so the release starts exactly where the press ended.
		releaseAnimation = new ScaleAlphaAnimation(toXScale, fromXScale,
				toYScale, fromYScale, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, toAlpha, fromAlpha);
		releaseAnimation.setDuration(durationMills);
		// After the release ends, the view is drawn untransformed again.
		releaseAnimation.setFillAfter(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isClickable()) {
				startPressAnimation();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isClickable()) {
				startReleaseAnimation();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (isClickable()) {
				startReleaseAnimation();
			}
			break;
		default:
			break;
		}
		
		// The return value is Button's own touch result; the animations do not affect it.
		return super.onTouchEvent(event);
	}
}
