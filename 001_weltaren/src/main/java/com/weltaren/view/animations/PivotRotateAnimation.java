/*
 * Animation that turns the view once around a fixed pixel point as time runs.
 */
package com.weltaren.view.animations;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * One full turn (0 to 360 degrees) about a fixed point given in pixels. As with the ABSOLUTE pivot
 * of WeltarenScaleAnimation, the point is in the animated view's own coordinates, which are screen
 * coordinates for a view that starts at the screen's top left corner.
 */
public class PivotRotateAnimation extends Animation {

	private final int pivotX;
	private final int pivotY;

	public PivotRotateAnimation(int pivotX, int pivotY) {
		this.pivotX = pivotX;
		this.pivotY = pivotY;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// The angle is linear in interpolated time, so 0.25 gives 90 degrees; setRotate replaces
		// the matrix rather than adding to it.
		t.getMatrix().setRotate(360f * interpolatedTime, pivotX, pivotY);
	}
}
