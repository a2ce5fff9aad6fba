/*
 * Receives the advertiser id for a sponsored-by request, builds the custom parameters and hands
 * everything to Weltaren.getSponsoredByInternal. Failure only hides the progress indicator.
 */
package com.weltaren;

import android.app.Activity;
import android.util.Log;

/**
 * This callback class is part of the chain used to invoke
 * the final server request - see SponsoredByJsonCallback for more details.
 */
final class SponsoredByAdvertiserCallback implements StringCallback2
{
	private final Activity activity;
	private final String userId;
	private final String appId;
	private final String clientId;
	private final String appName;
	private final String appSecret;
	/**
	 * Passed through unchanged to getSponsoredByInternal together with the listener.
	 */
	private final boolean incentive;
	private final WeltarenSposnoredByListener listener;
	
	SponsoredByAdvertiserCallback(Activity activity, String userId,
			String appId, String clientId, String appName, String appSecret,
			WeltarenSposnoredByListener listener, boolean incentive)
	{
		this.activity = activity;
		this.userId = userId;
		this.appId = appId;
		this.clientId = clientId;
		this.appName = appName;
		this.appSecret = appSecret;
		this.listener = listener;
		this.incentive = incentive;
	}
	
	@Override
	public final void onResult(String advertiserId)
	{
		// With verbose logging on, the advertiser id is written to the log as received, null
		// included.
		if(Weltaren.verbose) Log.i("Weltaren", new StringBuilder("advertiserId ").append(advertiserId).toString());
		
		String customParams = Weltaren.buildCustomParams(activity, userId);
		Weltaren.getSponsoredByInternal(activity, appId, customParams, clientId, appName, appSecret, advertiserId, listener, incentive);
		
		// The indicator is hidden only after getSponsoredByInternal has returned; moving this line
		// earlier changes what is shown during that call.
		WeltarenUtils.hideProgress();
	}
	
	@Override
	public final void onFailure()
	{
		WeltarenUtils.hideProgress();
	}
}
