/*
 * Click handler on the incentive popup that passes the application context, appId and clientId to
 * Dimens.reportBackPressed and then finishes the popup.
 */
package com.weltaren.view;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.weltaren.Dimens;

final class PopupInstallClickListener implements OnClickListener {

    private final OfferIncentiveAppDescrptionPopupActivity activity;

    PopupInstallClickListener(OfferIncentiveAppDescrptionPopupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Context applicationContext = activity.getApplicationContext();
        String appID = activity.appId;
        String clientID = activity.clientId;
        // The report runs before finish, so it is made while the popup is still open.
        Dimens.reportBackPressed(applicationContext, appID, clientID);
        activity.finish();
    }

}
