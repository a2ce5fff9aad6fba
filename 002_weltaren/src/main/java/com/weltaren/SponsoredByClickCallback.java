/*
 * Finishes a click on a sponsored-by dialog once the advertiser id lookup reports back; failure
 * just hides the progress indicator.
 */
package com.weltaren;

import android.app.Activity;

import com.weltaren.model.WeltarenSponsoredBy;

/**
 * A convinient callback used to perform finall steps of "clicking" on a "sponsored by" dialog. 
 */
final class SponsoredByClickCallback implements StringCallback2
{
	private final Activity activity;
	private final String appId;
	private final String clientId;
	private final WeltarenSponsoredBy sponsoredBy;
	
	SponsoredByClickCallback(Activity activity, String appId, String clientId,
			WeltarenSponsoredBy sponsoredBy)
	{
		this.activity = activity;
		this.appId = appId;
		this.clientId = clientId;
		this.sponsoredBy = sponsoredBy;
	}
	
	@Override
	public final void onResult(String advertiserId)
	{
		WeltarenUtils.hideProgress();
		
		// The advertiser id is unused; the click URL and the ad type ordinal come from the stored
		// sponsored-by object, and no animation is passed.
		Weltaren.showOfferInternal(activity, null, appId, clientId, sponsoredBy.getClickUrl(), sponsoredBy.getAdType().ordinal());					
	}
	
	@Override
	public final void onFailure()
	{
		WeltarenUtils.hideProgress();
	}	
}
