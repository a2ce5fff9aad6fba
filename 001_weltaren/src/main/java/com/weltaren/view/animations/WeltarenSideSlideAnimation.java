/*
 * Stores a two-value screen point, the display centre or a given array, and parcels it as an int
 * array that CREATOR restores through the Parcel constructor. The static slideInAnimation builds a
 * 500 ms entrance that moves a view in from the left while fading it in. The movement is a fixed
 * pixel distance, and the given point plays no part in it.
 */
package com.weltaren.view.animations;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.Display;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.weltaren.Weltaren;

public class WeltarenSideSlideAnimation extends WeltarenAnimation implements Parcelable {

	private int[] screenCoords;
	
	public WeltarenSideSlideAnimation(){
		
	}
	
	public WeltarenSideSlideAnimation(Activity activity) {

		final Display display = activity.getWindowManager().getDefaultDisplay();

		// For a 1080x1920 display the stored point is (540, 960).
		int centerX = display.getWidth() / 2;
		int centerY = display.getHeight() / 2;

		if (Weltaren.verbose) {
			Log.i("WeltarenSideSlideAnimation", "centerX , centerY " + centerX + " " + centerY);

		}

		this.screenCoords = new int[] { centerX, centerY };

	}

	/**
	 * Keeps the caller's array itself, without a copy.
	 */
	public WeltarenSideSlideAnimation(int[] choords) {

		this.screenCoords = choords;
		

	}
	
	public int[] getScreenChoords(){
		return this.screenCoords;
	}

	/**
	 * Reads the single int array that writeToParcel writes.
	 */
	public WeltarenSideSlideAnimation(Parcel in) {
		this.screenCoords = in.createIntArray();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeIntArray(this.screenCoords);
		

	}

	public static final AnimationSet slideInAnimation(int[] pivotPoint) {
		
		// The true flag makes both children share this set's linear interpolator, which takes over
		// from the accelerate interpolator set on the fade.
		AnimationSet slideAnimationSet = new AnimationSet(true);
			
		// Offsets are in pixels relative to the view. The view starts 400 px left of its place and
		// ends in it, with no vertical movement.
		TranslateAnimation slideIn = new TranslateAnimation(-400, 0, 0, 0);
		slideIn.setInterpolator(new LinearInterpolator());
		slideIn.setDuration(500);
		
		// Fades from invisible to opaque over the same 500 ms as the slide, so both finish
		// together.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(500);
		alphaAnimation.setInterpolator(new AccelerateInterpolator());
		
		slideAnimationSet.setInterpolator(new LinearInterpolator());
		slideAnimationSet.addAnimation(slideIn);
		slideAnimationSet.addAnimation(alphaAnimation);


		return slideAnimationSet;

	}

	public static final Parcelable.Creator<WeltarenSideSlideAnimation> CREATOR = new Parcelable.Creator<WeltarenSideSlideAnimation>() {
		@Override
		public WeltarenSideSlideAnimation createFromParcel(Parcel in) {
			return new WeltarenSideSlideAnimation(in);
		}

		@Override
		public WeltarenSideSlideAnimation[] newArray(int size) {
			return new WeltarenSideSlideAnimation[size];
		}
	};
}
