/*
 * Click handler for the offer popup that reports a back-press for the activity's appId and
 * clientId through Dimens, using the application context, and then finishes the popup activity.
 */
package com.weltaren.view;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.weltaren.Dimens;

final class OfferPopupInstallClickListener implements OnClickListener {
	final OfferPopupActivity activity;

	OfferPopupInstallClickListener(OfferPopupActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		Context context = activity.getApplicationContext();
		String appId = activity.appId;
		String clientId = activity.clientId;
		Dimens.reportBackPressed(context, appId, clientId);
		activity.finish();
	}

}
