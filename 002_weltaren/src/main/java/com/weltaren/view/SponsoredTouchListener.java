/*
 * Tints the dialog's negative button while it is pressed: a touch down paints it with
 * highlightColor, and a touch up restores buttonColor. Both static arrays are read in Color.argb
 * order, alpha first, and need at least four entries. Returning false leaves the event unconsumed,
 * so the button's click handling still runs.
 */
package com.weltaren.view;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

final class SponsoredTouchListener implements OnTouchListener {
	final SponsoredByDialogActivity activity;
	
	SponsoredTouchListener(SponsoredByDialogActivity sponsoredByDialogActivity){
		activity = sponsoredByDialogActivity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activity.negativeButton.setBackgroundColor(Color.argb(SponsoredByDialogActivity.highlightColor[0], SponsoredByDialogActivity.highlightColor[1], SponsoredByDialogActivity.highlightColor[2], SponsoredByDialogActivity.highlightColor[3]));
			
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			activity.negativeButton.setBackgroundColor(Color.argb(SponsoredByDialogActivity.buttonColor[0], SponsoredByDialogActivity.buttonColor[1], SponsoredByDialogActivity.buttonColor[2], SponsoredByDialogActivity.buttonColor[3]));
			
		} 
    	return false;
	}
}
