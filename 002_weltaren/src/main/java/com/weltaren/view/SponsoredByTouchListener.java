/*
 * Gives the sponsored-by dialog's positive button a pressed look by swapping its background to the
 * activity's highlight colour when a touch starts and back to its normal colour when the touch is
 * released.
 */
package com.weltaren.view;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

/**
 * Highlight the button
 * 
 */

final class SponsoredByTouchListener implements OnTouchListener {
	
	/**
	 * Dialog activity whose positive button and static colour arrays are read on each touch.
	 */
	final SponsoredByDialogActivity activity;
	
	SponsoredByTouchListener(final SponsoredByDialogActivity activity) {
		this.activity = activity;
	}

	public final boolean onTouch(final View v, final MotionEvent event) {

		// When the users touches the button grey out the background
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Both colour arrays are read as alpha, red, green and blue in that order, matching
			// the argument order of Color.argb.
			activity.positiveButton.setBackgroundColor(Color.argb(SponsoredByDialogActivity.highlightColor[0], SponsoredByDialogActivity.highlightColor[1],
					SponsoredByDialogActivity.highlightColor[2], SponsoredByDialogActivity.highlightColor[3]));
		}
		// when the users release the touch sequence
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			activity.positiveButton.setBackgroundColor(Color.argb(SponsoredByDialogActivity.buttonColor[0], SponsoredByDialogActivity.buttonColor[1], SponsoredByDialogActivity.buttonColor[2], SponsoredByDialogActivity.buttonColor[3]));
		}

		// Returning false leaves the event unconsumed, so the button's own click handling still
		// runs.
		return false;
	}
}
