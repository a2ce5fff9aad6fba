/*
 * Animation listener that makes the popup activity's close button visible once the animation it is
 * attached to ends; start and repeat events do nothing, so the button stays as it was until then.
 */
package com.weltaren.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

final class FadeInAnimationListener implements AnimationListener {
	final OfferPopupActivity activity;

	FadeInAnimationListener(OfferPopupActivity activity) {
		this.activity = activity;
	}

	public void onAnimationEnd(Animation animation) {
		activity.closeButton.setVisibility(View.VISIBLE);
	}

	public void onAnimationRepeat(Animation animation) {}

	public void onAnimationStart(Animation animation) {}
}
