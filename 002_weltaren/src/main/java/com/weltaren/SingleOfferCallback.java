/*
 * Turns a server response for a single offer into something on screen. Only the first element of
 * the offers array is used. An APP_INSTALL offer opens a description popup activity with the offer
 * and ids in its extras, a VIDEO offer goes to Weltaren.showOfferInternal, and other types do
 * nothing. An empty array, a parse error and a transport error each end in the event listener's
 * onError when one is registered.
 */
package com.weltaren;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.weltaren.model.WeltarenAdType;
import com.weltaren.model.WeltarenOffer;
import com.weltaren.view.OfferIncentiveAppDescrptionPopupActivity;
import com.weltaren.view.OfferNonIncentiveAppDescrptionPopupActivity;
import com.weltaren.view.animations.PopupAnimation;
import com.weltaren.view.animations.WeltarenRotateAnimation;
import com.weltaren.view.animations.WeltarenSideSlideAnimation;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This callback is used once a single offer JSON response has been
 * returned from the server.
 */
final class SingleOfferCallback implements JsonCallback
{
	private final Activity activity;
	private final String appId;
	private final String clientId;
	/**
	 * Chooses between the incentive and non-incentive popup activity and between the two default
	 * animations.
	 */
	private final boolean incentive;
	private final PopupAnimation animation;
	
	SingleOfferCallback(boolean incentive, Activity activity, String appId, String clientId, 
			PopupAnimation animation)
	{
		this.incentive = incentive;
		this.activity = activity;
		this.appId = appId;
		this.clientId = clientId;
		this.animation = animation;
	}
	
	@Override
	public final void onJsonResult(JSONObject offersJson)
	{
		if(Weltaren.verbose) Log.i("Weltaren", new StringBuilder("showSingleOffer | Offer Json").append(offersJson.toString()).toString());
		
		// Hidden before parsing, so every branch below, including the catch, runs with the
		// indicator already gone.
		WeltarenUtils.hideProgress();

		try
		{
			// A missing offers, creditsSingular, creditsPlural or creditsUrlImg key throws here
			// and is reported as API_ERROR_SERVER by the catch, even when the offers array would
			// have been empty.
			JSONArray offers = offersJson.getJSONArray("offers");
			String creditsSingular = offersJson.getString("creditsSingular");
			String creditsPlural = offersJson.getString("creditsPlural");
			// Only "http:" is prepended to the creditsUrlImg value, with no check of what that
			// value already starts with.
			String creditsImageUrl = new StringBuilder("http:").append(offersJson.getString("creditsUrlImg")).toString();	
	
			if(offers.length() > 0)
			{
				JSONObject firstOffer = (JSONObject) offers.get(0);

				WeltarenOffer weltarenOffer = new WeltarenOffer(firstOffer, creditsSingular, creditsPlural, creditsImageUrl);
				
				if(weltarenOffer.getType() == WeltarenAdType.APP_INSTALL)
				{
					if(Weltaren.verbose) Log.i("Weltaren", "APP_INSTALL");

					Intent i = null;
					if(incentive) 
					{
						i = new Intent(activity, OfferIncentiveAppDescrptionPopupActivity.class); 
					}
					else
					{
						i = new Intent(activity, OfferNonIncentiveAppDescrptionPopupActivity.class);
					}

					Bundle bundle = new Bundle();
					bundle.putParcelable("OFFER_EXTRA", weltarenOffer);
					bundle.putString("APP_ID_EXTRA", appId);
					bundle.putString("CLIENT_ID_EXTRA", clientId);
					
					// By default use swipe to the side animation for non-inctentive
					// and rotate anmation for incentive.
					if(animation != null)
					{
						bundle.putParcelable("ANIMATION_EXTRA", animation);
					}
					else 
					{
						if(incentive)
						{
							bundle.putParcelable("ANIMATION_EXTRA", new WeltarenRotateAnimation(activity));
						}
						else
						{
							bundle.putParcelable("ANIMATION_EXTRA", new WeltarenSideSlideAnimation(activity));
						}
					}

					i.putExtras(bundle);

					activity.startActivity(i);
				}
				else if(weltarenOffer.getType() == WeltarenAdType.VIDEO)
				{
					// The offer's URL and the ordinal of its ad type are passed, so reordering the
					// WeltarenAdType constants changes that number.
					Weltaren.showOfferInternal(activity, animation, appId, clientId, weltarenOffer.getUrl(), weltarenOffer.getType().ordinal());		
				}
			}
			else 
			{
				if(Weltaren.verbose) Log.i("Weltaren", " No Offers !!!!");

				if(Weltaren.getEventListener() != null)
				{
					// An empty offers array is not an exception, so it gets its own error,
					// API_ERROR_NO_OFFERS.
					Weltaren.getEventListener().onError(WeltarenError.API_ERROR_NO_OFFERS);
				}
			}
		}
		catch(Exception e)
		{
			if(Weltaren.getEventListener() != null)
			{
				Weltaren.getEventListener().onError(WeltarenError.API_ERROR_SERVER);
			}
			if(Weltaren.verbose)e.printStackTrace();			
		}
	}

	@Override
	public final void onError (Exception e)
	{
		WeltarenUtils.hideProgress();
		if(Weltaren.getEventListener() != null)
		{
			Weltaren.getEventListener().onError(WeltarenError.API_ERROR_SERVER);
		}
		if(Weltaren.verbose)e.printStackTrace();			
	}
}
