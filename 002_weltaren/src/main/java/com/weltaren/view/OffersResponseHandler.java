/*
 * Receives the offers JSON for OffersFragment, writes the parsed values straight into the
 * fragment's fields and then asks it to show them. A non-empty offers array makes the list visible
 * and hides the empty view; an empty array does the opposite. Any exception while parsing, and any
 * request error, is reported to the SDK's event listener as a server error and printed.
 */
package com.weltaren.view;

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
	final OffersFragment fragment;
	
	OffersResponseHandler(OffersFragment offersFragment){
		fragment = offersFragment;
	}


	@Override
	public void onJsonResult(JSONObject json)
	{
		try
		{
			// getJSONArray throws when offers is missing or is not an array; that lands in the
			// catch below and is reported as a server error.
			fragment.cachedOffers = json.getJSONArray("offers");

			if ((fragment.cachedOffers != null) && (fragment.cachedOffers.length() > 0))
			{
				// This is the accumulation data
				fragment.hasProgress = json.optBoolean("isForAccumulation");

				fragment.offerList.setVisibility(View.VISIBLE);
				fragment.emptyView.setVisibility(View.INVISIBLE);
				fragment.creditsSingular = json.optString("creditsSingular");
				fragment.creditsPlural = json.optString("creditsPlural");
				fragment.currencyUrl = "http:" + json.optString("creditsUrlImg");
				if (Weltaren.verbose) Log.i("OffersFragment", "creditURl" + fragment.currencyUrl);

				int columns = 2;

				// Two columns in portrait, three in landscape.
				if (WeltarenUtils.getOrientation(fragment.getActivity()) == Configuration.ORIENTATION_LANDSCAPE)
				{
					columns = 3;
				}


				if (!fragment.hasProgress)
				{
					// Without accumulation data, -1 and null are passed in place of the progress
					// value and its label.
					fragment.showOffers(fragment.cachedOffers, fragment.creditsSingular, fragment.creditsPlural, fragment.currencyUrl, columns, -1, null);
				}
				else
				{

					// optDouble yields NaN when accumulatedBalance is absent, and the cast to
					// float keeps it NaN.
					fragment.progress = (float) json.optDouble("accumulatedBalance");
					fragment.progressLabel = json.optString("accumDescText");

					fragment.showOffers(fragment.cachedOffers, fragment.creditsSingular, fragment.creditsPlural, fragment.currencyUrl, columns, fragment.progress, fragment.progressLabel);
				}

			}
			else
			{
				fragment.offerList.setVisibility(View.INVISIBLE);
				fragment.emptyView.setVisibility(View.VISIBLE);
			}
		}
		catch (Exception e)
		{
			if(Weltaren.getEventListener()!=null)
			Weltaren.getEventListener().onError(WeltarenError.API_ERROR_SERVER);
			e.printStackTrace();
		}
	}

	@Override
	public void onError(Exception e)
	{
		if(Weltaren.getEventListener()!=null)
			Weltaren.getEventListener().onError(WeltarenError.API_ERROR_SERVER);
		e.printStackTrace();
	}

}
