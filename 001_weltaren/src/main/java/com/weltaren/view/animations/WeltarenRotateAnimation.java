/*
 * Holds a two-value screen point and passes it through a Parcel as an int array. The point is
 * either the display centre, worked out from an Activity, or an array the caller supplies.
 * writeToParcel writes the array, and CREATOR hands the Parcel to the Parcel constructor, which
 * reads it back in the same order. The static rotateAnimation builds a 600 ms pivot rotation on
 * its own.
 */
package com.weltaren.view.animations;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.Display;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.weltaren.Weltaren;

public class WeltarenRotateAnimation extends WeltarenAnimation implements Parcelable {

	private int[] screenCoords;

	public WeltarenRotateAnimation() {

	}

	public WeltarenRotateAnimation(Activity activity) {

		final Display display = activity.getWindowManager().getDefaultDisplay();

		// Integer halving, so a 1080x1920 display gives (540, 960), and an odd width of 1081 also
		// gives 540.
		int centerX = display.getWidth() / 2;
		int centerY = display.getHeight() / 2;

		if (Weltaren.verbose) {
			Log.i("WeltarenRotateAnimation", "centerX , centerY " + centerX + " " + centerY);
		}

		this.screenCoords = new int[] { centerX, centerY };

	}

	/**
	 * Stores the caller's array itself, so later writes to it show through getScreenChoords.
	 */
	public WeltarenRotateAnimation(int[] choords) {
		this.screenCoords = choords;
	}

	public int[] getScreenChoords() {
		return screenCoords;
	}

	public WeltarenRotateAnimation(Parcel in) {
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

	/**
	 * pivotPoint needs x at index 0 and y at index 1. Passing false to AnimationSet lets the child
	 * keep its own decelerating interpolator.
	 */
	public static final AnimationSet rotateAnimation(int[] pivotPoint) {

		PivotRotateAnimation outerRotate = new PivotRotateAnimation(pivotPoint[0], pivotPoint[1]);
		outerRotate.setDuration(600);
		outerRotate.setInterpolator(new DecelerateInterpolator());

		AnimationSet animationSet = new AnimationSet(false);
		animationSet.setInterpolator(new LinearInterpolator());
		animationSet.addAnimation(outerRotate);

		return animationSet;

	}

	public static final Parcelable.Creator<WeltarenRotateAnimation> CREATOR = new Parcelable.Creator<WeltarenRotateAnimation>() {
		@Override
		public WeltarenRotateAnimation createFromParcel(Parcel in) {
			return new WeltarenRotateAnimation(in);
		}

		@Override
		public WeltarenRotateAnimation[] newArray(int size) {
			return new WeltarenRotateAnimation[size];
		}
	};

}
