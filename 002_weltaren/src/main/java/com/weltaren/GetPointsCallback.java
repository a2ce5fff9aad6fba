/*
 * Waits for the advertiser id lookup, then asks PointsFetcher for the user's points; on failure it
 * stops the fetcher and hides the progress indicator.
 */
package com.weltaren;

import android.app.Activity;

import com.weltaren.model.PointsFetcher;

/**
 * An internal callback that requests the user's points once
 * the advertiser id lookup has completed.
 */
final class GetPointsCallback implements StringCallback2
{
	private final Activity activity;
	private final String appId;
	private final String clientId;
	private final String userId;
	private final WeltarenGetPointsListener listener;
	
	GetPointsCallback(Activity activity, String appId, String clientId, 
			String userId, WeltarenGetPointsListener listener)
	{
		this.activity = activity;
		this.appId = appId;
		this.clientId = clientId;
		this.userId = userId;
		this.listener = listener;
	}
	
	@Override
	public final void onResult(String advertiserId)
	{
		// The advertiser id is not used; the request carries only the ids captured at
		// construction.
		PointsFetcher.requestPoints(activity, appId, clientId, userId, listener);
	}
	
	@Override
	public final void onFailure() 
	{
		PointsFetcher.stop();
		WeltarenUtils.hideProgress();
	}
}
