/*
 * Parses a sponsored-by server response and builds a WeltarenSponsoredBy from the first offer
 * only. With incentive set, the object goes to Weltaren.loadSponsoredByBitmap along with the ids.
 * Otherwise the progress indicator is hidden and the listener's onReady receives the object
 * directly. An empty offers array reports API_ERROR_NO_OFFERS, and transport errors report
 * API_ERROR_SERVER.
 */
package com.weltaren;

import android.app.Activity;
import android.util.Log;

import com.weltaren.model.WeltarenOffer;
import com.weltaren.model.WeltarenSponsoredBy;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A JsonCallback which handles the server response of a sponsored by
 * request (see {@link JsonCallback} for more details about the pattern).
 */
final class SponsoredByJsonCallback implements JsonCallback
{
	private final boolean incentive;
	private final Activity activity;
	private final String userId;
	private final String appId;
	private final String clientId;
	private final String appName;
	private final String appSecret;
	private final WeltarenSposnoredByListener listener;
	
	SponsoredByJsonCallback(boolean incentive, Activity activity,
		String userId, String appId, String clientId, String appName,
		String appSecret, WeltarenSposnoredByListener listener)
	{
		this.incentive = incentive;
		this.activity = activity;
		this.userId = userId;
		this.appId = appId;
		this.clientId = clientId;
		this.appName = appName;
		this.appSecret = appSecret;
		this.listener = listener;
	}
	
	@Override
	public final void onJsonResult(JSONObject offersJson)
	{
		if(Weltaren.verbose)Log.i("Weltaren", "SponsoredBy finishedLoadingJSON");								

		try
		{
			JSONArray offers = offersJson.getJSONArray("offers");
			String creditsSingular = offersJson.getString("creditsSingular");
			String creditsPlural = offersJson.getString("creditsPlural");
			// Only "http:" is prepended to creditsUrlImg. All four keys are read before the empty
			// check, so a missing one lands in the catch even when there are no offers.
			String creditsImageUrl = new StringBuilder("http:").append(offersJson.getString("creditsUrlImg")).toString();	

			if(offers.length() > 0)
			{
				JSONObject firstOffer = (JSONObject) offers.get(0);

				WeltarenOffer weltarenOffer = new WeltarenOffer(firstOffer, creditsSingular, creditsPlural, creditsImageUrl);
				WeltarenSponsoredBy weltarenSponsoredBy = new WeltarenSponsoredBy(weltarenOffer);
				
				if(incentive)
				{
					// The progress indicator is not hidden on this path, unlike the non-incentive
					// branch.
					Weltaren.loadSponsoredByBitmap(activity, userId, 
						appId, clientId, appName, appSecret, weltarenSponsoredBy);
				}
				else
				{
					WeltarenUtils.hideProgress();
					listener.onReady(weltarenSponsoredBy);
				}
			}
			else 
			{
				// The listener is optional on this path and in both error paths.
				if(listener != null)
				{
					listener.onError(WeltarenError.API_ERROR_NO_OFFERS);
				}

				WeltarenUtils.hideProgress();
			}
		}
		catch(Exception e)
		{
			// Parse failures report API_ERROR_OPEN_OFFER, while transport failures in onError
			// report API_ERROR_SERVER.
			WeltarenUtils.hideProgress();
				
			if(listener != null)
			{
				listener.onError(WeltarenError.API_ERROR_OPEN_OFFER);
			}
			
			if(Weltaren.verbose)e.printStackTrace();
		}
	}

	@Override
	public final void onError (Exception e)
	{
		WeltarenUtils.hideProgress();
		// This log line is written whether or not verbose logging is on.
		Log.i("Weltaren", new StringBuilder("doGetJSON error: ").append(e.getLocalizedMessage()).toString());
		if(listener != null)
		{
			listener.onError(WeltarenError.API_ERROR_SERVER);
		}

		if(Weltaren.verbose)e.printStackTrace();
	}
}
