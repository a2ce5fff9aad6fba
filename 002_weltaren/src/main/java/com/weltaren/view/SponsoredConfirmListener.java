/*
 * On confirm, calls Weltaren.showSponsoredBy with the dialog's stored parameters on the
 * publisher's activity and then closes the dialog. While the static publisherActivity is null, the
 * click does nothing and the dialog stays open.
 */
package com.weltaren.view;

import android.view.View;
import android.view.View.OnClickListener;

import com.weltaren.Weltaren;

final class SponsoredConfirmListener implements OnClickListener {
	final SponsoredByDialogActivity activity;
	
	SponsoredConfirmListener(SponsoredByDialogActivity sponsoredByDialogActivity){
		activity = sponsoredByDialogActivity;
	}

	@Override
	public void onClick(View v)
	{
		if (SponsoredByDialogActivity.publisherActivity != null) {
			Weltaren.showSponsoredBy(SponsoredByDialogActivity.publisherActivity, activity.appId, activity.clientId, activity.customParams, activity.userStat, activity.level, activity.sponsoredBy);
			activity.finish();
		}
	}
}
