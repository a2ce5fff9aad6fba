/*
 * Completes an advertiser offer launch once the advertiser id lookup reports back; both outcomes
 * hide the progress indicator.
 */
package com.weltaren;

import android.app.Activity;

/**
 * A simple callback used to finally launch a Weltaren offer.
 */
final class LaunchOfferCallback implements StringCallback2
{
	private final Activity activity;
	private final String userId;
	private final String appId;
	private final String clientId;
	private final String appName;
	private final String appSecret;
	
	LaunchOfferCallback(Activity activity, String userId, String appId,
			String clientId, String appName, String appSecret)
	{
		this.activity = activity;
		this.userId = userId;
		this.appId = appId;
		this.clientId = clientId;
		this.appName = appName;
		this.appSecret = appSecret;
	}
	
	@Override
	public final void onResult(String advertiserId)
	{
		// Custom parameters are built before the progress indicator is hidden, then passed with
		// the advertiser id, app and client ids, app name and secret to
		// showAdvertiserOfferInternal.
		String customParams = Weltaren.buildCustomParams(activity, userId);

		WeltarenUtils.hideProgress();

		Weltaren.showAdvertiserOfferInternal(activity, appId, clientId, advertiserId, customParams, appName, appSecret);			
	}
	
	@Override
	public final void onFailure()
	{
		WeltarenUtils.hideProgress();
	}
}
