/*
 * Confirm handler for OfferDescriptionActivity whose outcome is chosen by the activity's
 * requestCode.
 */
package com.weltaren.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

final class OfferConfirmClickListener implements OnClickListener {

    private final OfferDescriptionActivity activity;

    OfferConfirmClickListener(OfferDescriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // With a non-zero requestCode, the offer is returned as a parcelable under OFFER_EXTRA
        // with RESULT_OK and the activity finishes. With zero, the offer is opened through
        // openOffer.
        if (activity.requestCode != 0) {
            Intent resultIntent = new Intent() ;
            Bundle bundle = new Bundle();
            bundle.putParcelable("OFFER_EXTRA", activity.offer);
            resultIntent.putExtras(bundle);
            activity.setResult(Activity.RESULT_OK, resultIntent);
            activity.finish();
        } else {
            activity.openOffer(activity.offer);
        }
    }
}
