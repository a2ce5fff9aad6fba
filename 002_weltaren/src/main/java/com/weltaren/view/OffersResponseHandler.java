package com.weltaren.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;

import com.weltaren.JsonCallback;
import com.weltaren.Weltaren;
import com.weltaren.WeltarenError;
import com.weltaren.WeltarenUtils;

import org.json.JSONObject;

final class OffersResponseHandler implements JsonCallback
{
	final OffersFragment f;
	
	OffersResponseHandler(OffersFragment offersFragment){
		f = offersFragment;
	}


	@Override
	public void onJsonResult(JSONObject json)
	{
		try
		{
			// getJSONArray throws when "offers" is missing, which lands in the catch below and
			// reports API_ERROR_SERVER.
			f.cachedOffers = json.getJSONArray("offers");

			// An empty offers array hides the list and shows the empty view instead.
			if ((f.cachedOffers != null) && (f.cachedOffers.length() > 0))
			{
				// This is the accumulation data
				f.hasProgress = json.optBoolean("isForAccumulation");

				f.offerList.setVisibility(View.VISIBLE);
				f.emptyView.setVisibility(View.INVISIBLE);
				f.cachedAppId = json.optString("creditsSingular");
				f.cachedClientId = json.optString("creditsPlural");
				// Prefixing "http:" gives a full URL only when the server value begins with "//".
				f.cachedAdvertiserId = "http:" + json.optString("creditsUrlImg");
				if (Weltaren.verbose) Log.i("OffersFragment", "creditURl" + f.cachedAdvertiserId);

				// Two grid columns in portrait, three in landscape.
				int columns = 2;

				if (WeltarenUtils.getOrientation((Context) f.getActivity()) == Configuration.ORIENTATION_LANDSCAPE)
				{
					columns = 3;
				}


				if (!f.hasProgress)
				{
					f.showOffers(f.cachedOffers, f.cachedAppId, f.cachedClientId, f.cachedAdvertiserId, columns, -1, null);
				}
				else
				{

					// optDouble returns NaN when "accumulatedBalance" is missing, so progress can
					// be NaN.
					f.progress = (float) json.optDouble("accumulatedBalance");
					f.progressLabel = json.optString("accumDescText");

					f.showOffers(f.cachedOffers, f.cachedAppId, f.cachedClientId, f.cachedAdvertiserId, columns, f.progress, f.progressLabel);
				}

			}
			else
			{
				f.offerList.setVisibility(View.INVISIBLE);
				f.emptyView.setVisibility(View.VISIBLE);
			}
		}
		catch (Exception e)
		{
			if(Weltaren.getEventListener()!=null)
			Weltaren.getEventListener().onError(WeltarenError.API_ERROR_SERVER);
			e.printStackTrace();
		}
	}

	/**
	 * A request failure reports the same server error as a response that fails to parse.
	 */
	@Override
	public void onError(Exception e)
	{
		if(Weltaren.getEventListener()!=null)
			Weltaren.getEventListener().onError(WeltarenError.API_ERROR_SERVER);
		e.printStackTrace();
	}

}
