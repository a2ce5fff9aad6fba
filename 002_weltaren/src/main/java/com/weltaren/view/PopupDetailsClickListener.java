/*
 * Click handler on the incentive popup that opens the popup activity's offer through openOffer; it
 * does not call finish itself.
 */
package com.weltaren.view;

import android.view.View;
import android.view.View.OnClickListener;

final class PopupDetailsClickListener implements OnClickListener {

    private final OfferIncentiveAppDescrptionPopupActivity activity;

    PopupDetailsClickListener(OfferIncentiveAppDescrptionPopupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openOffer(activity.offer);
    }

}
