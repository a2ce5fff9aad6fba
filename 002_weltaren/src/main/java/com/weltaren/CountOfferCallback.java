/*
 * Holds the arguments of a count request until the advertiser id lookup reports back, then
 * forwards them with that id to Weltaren.countInternal.
 */
package com.weltaren;

import android.app.Activity;

import com.weltaren.model.WeltarenAdType;

/**
 * Part of a chain used to invoke countInternal correctly.
 */
final class CountOfferCallback implements StringCallback2
{
	private final Activity activity;
	/**
	 * Passed through unchanged; CountCallback in this package reads 1 as a popup count and 2 as an
	 * offers count.
	 */
	private final int countType;
	private final WeltarenAdType adType;
	private final String appId;
	private final String clientId;
	private final WeltarenCountListener listener;
	private final String userId;
	private final String appName;
	private final String appSecret;
	
	CountOfferCallback(Activity activity, String userId,
			int countType, WeltarenAdType adType, String appId, 
			String clientId, WeltarenCountListener countListener, 
			String appName, String appSecret)
	{
		this.activity = activity;
		this.userId = userId;
		this.countType = countType;
		this.adType = adType;
		this.appId = appId;
		this.clientId = clientId;
		this.listener = countListener;
		this.appName = appName;
		this.appSecret = appSecret;
	}
	
	@Override
	public final void onResult(String advertiserId)
	{
		// Custom parameters are rebuilt from the activity and user id when the result arrives, not
		// stored at construction.
		String customParams = Weltaren.buildCustomParams(activity, userId);

		Weltaren.countInternal(activity, countType, adType, appId, clientId, 
		listener, advertiserId, customParams, appName, appSecret);
	}
	
	@Override
	public final void onFailure() { }
}
