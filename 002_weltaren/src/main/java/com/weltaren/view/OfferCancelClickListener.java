/*
 * Cancel handler that ends OfferDescriptionActivity with RESULT_CANCELED.
 */
package com.weltaren.view;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;

final class OfferCancelClickListener implements OnClickListener {

    private final OfferDescriptionActivity activity;

    OfferCancelClickListener(OfferDescriptionActivity activity) {
        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        // The result is set before finish so the starting activity receives it when this one
        // closes.
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }

}
