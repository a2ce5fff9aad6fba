/*
 * Holds the arguments of an offer request of a given ad type until the advertiser id lookup
 * reports back, then hands them to Weltaren.showVideoOfferInternal. Failure only hides the
 * progress indicator.
 */
package com.weltaren;

import android.app.Activity;

import com.weltaren.model.WeltarenAdType;
import com.weltaren.view.animations.PopupAnimation;

/**
 * An internal callback used for showing an offer of a given ad type.
 */
final class VideoOfferCallback implements StringCallback2
{
	private final Activity activity;
	private final String userId;
	private final PopupAnimation animation;
	private final String appId;
	private final String clientId;
	private final String appName;
	private final String appSecret;
	private final WeltarenAdType adType;
	private final boolean incentive;
	
	VideoOfferCallback(Activity activity, String userId, PopupAnimation animation,
			WeltarenAdType adType, String appId, String clientId, String appName,
			String appSecret, boolean incentive)
	{
		this.activity = activity;
		this.userId = userId;
		this.animation = animation;
		this.adType = adType;
		this.appId = appId;
		this.clientId = clientId;
		this.appName = appName;
		this.appSecret = appSecret;
		this.incentive = incentive;
	}
	
	@Override
	public final void onResult(String advertiserId)
	{
		// Hidden first, before the custom parameters are built and the offer call is made.
		WeltarenUtils.hideProgress();
		
		String customParams = Weltaren.buildCustomParams(activity, userId);

		// The animation, ad type and incentive flag are passed through unchanged; the custom
		// parameters are built from the activity and user id at this point.
		Weltaren.showVideoOfferInternal(activity, animation, adType, appId, customParams, clientId, advertiserId, appName, appSecret, incentive);			
	}
	
	@Override
	public final void onFailure()
	{
		WeltarenUtils.hideProgress();
	}
}
