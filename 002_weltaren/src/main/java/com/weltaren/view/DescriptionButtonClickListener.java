/*
 * Click handler for the description popup that opens the popup's current offer by passing the
 * activity's offer field back to its openOffer method.
 */
package com.weltaren.view;

import android.view.View;
import android.view.View.OnClickListener;

final class DescriptionButtonClickListener implements OnClickListener {
	final OfferNonIncentiveAppDescrptionPopupActivity activity;

	DescriptionButtonClickListener(OfferNonIncentiveAppDescrptionPopupActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.openOffer(activity.offer);
	}
}
