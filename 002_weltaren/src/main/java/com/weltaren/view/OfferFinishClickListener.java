/*
 * Click handler that finishes the given OfferActivity without setting a result.
 */
package com.weltaren.view;

import android.view.View;
import android.view.View.OnClickListener;

final class OfferFinishClickListener implements OnClickListener {

    private final OfferActivity activity;

    OfferFinishClickListener(OfferActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
