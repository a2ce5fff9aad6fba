/*
 * Holds a two-value screen point, the display centre or a given array, and parcels it as an int
 * array. CREATOR reads it back through the Parcel constructor. The static scaleAnimation builds a
 * 300 ms grow-from-nothing animation around a pixel pivot, wrapped in an AnimationSet.
 */
package com.weltaren.view.animations;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.Display;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;

import com.weltaren.Weltaren;

public class WeltarenScaleAnimation extends WeltarenAnimation implements Parcelable {

	private int[] screenCoords;

	public WeltarenScaleAnimation() {

	}

	public WeltarenScaleAnimation(Activity activity) {

		final Display display = activity.getWindowManager().getDefaultDisplay();

		// With a 720x1280 display the stored point is (360, 640). Integer division drops the half
		// pixel on odd sizes.
		int centerX = display.getWidth() / 2;
		int centerY = display.getHeight() / 2;

		if (Weltaren.verbose) {
			Log.i("WeltarenScaleAnimation", "centerX , centerY " + centerX + " " + centerY);
		}

		this.screenCoords = new int[] { centerX, centerY };

	}

	/**
	 * Keeps the given array without copying it, so later changes to it show through the getter.
	 */
	public WeltarenScaleAnimation(int[] choords) {
		this.screenCoords = choords;
	}

	public int[] getScreenChoords() {
		return this.screenCoords;
	}

	/**
	 * Must read exactly what writeToParcel writes: one int array.
	 */
	public WeltarenScaleAnimation(Parcel in) {
		this.screenCoords = in.createIntArray();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeIntArray(screenCoords);

	}

	public static final AnimationSet scaleAnimation(int[] pivotPoint) {

		// Scales both axes from 0 to full size. The pivot is in absolute pixels, so pivotPoint
		// {100, 50} grows the view out of the point 100 px right of and 50 px below its own
		// top-left corner.
		ScaleAnimation scaleAnim = new ScaleAnimation(0,1, 0,1,
				Animation.ABSOLUTE, pivotPoint[0],
				Animation.ABSOLUTE, pivotPoint[1]);
		scaleAnim.setDuration(300);
		scaleAnim.setInterpolator(new OvershootInterpolator());

		// Passing true makes every child use this set's interpolator. The linear one set next
		// therefore drives the scale in place of the overshoot assigned above.
		AnimationSet growAnimationSet = new AnimationSet(true);

		growAnimationSet.setInterpolator(new LinearInterpolator());
		growAnimationSet.addAnimation(scaleAnim);

		return growAnimationSet;

	}

	public static final Parcelable.Creator<WeltarenScaleAnimation> CREATOR = new Parcelable.Creator<WeltarenScaleAnimation>() {
		@Override
		public WeltarenScaleAnimation createFromParcel(Parcel in) {
			return new WeltarenScaleAnimation(in);
		}

		@Override
		public WeltarenScaleAnimation[] newArray(int size) {
			return new WeltarenScaleAnimation[size];
		}
	};

}
