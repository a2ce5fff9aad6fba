/*
 * Closes the sponsored-by dialog activity when its button is clicked, without setting a result
 * first.
 */
package com.weltaren.view;

import android.view.View;
import android.view.View.OnClickListener;

final class SponsoredCloseListener implements OnClickListener {
	final SponsoredByDialogActivity activity;
	
	SponsoredCloseListener(SponsoredByDialogActivity sponsoredByDialogActivity){
		activity = sponsoredByDialogActivity;
	}

	@Override
	public void onClick(View v)
	{

		activity.finish();
	}
}
