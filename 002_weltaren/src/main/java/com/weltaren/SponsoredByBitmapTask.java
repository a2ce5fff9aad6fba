/*
 * Downloads a sponsored-by offer image off the main thread and, once it arrives, opens the
 * sponsored-by dialog with that image and the ids captured at construction. A failed download
 * shows no dialog and reports API_ERROR_FAILED_LOADING_ASSETS to the event listener if one is set.
 */
package com.weltaren;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.weltaren.model.WeltarenSponsoredBy;
import com.weltaren.view.SponsoredByDialogActivity;

/**
 * A task which downloads the offer image of a sponsored by.
 */
final class SponsoredByBitmapTask extends AsyncTask
{
	private final Activity activity;
	private final String userId;
	private final String appId;
	private final String clientId;
	private final String appName;
	private final String appSecret;
	private final WeltarenSponsoredBy sponsoredBy;
	
	SponsoredByBitmapTask(Activity activity, String userId, String appId,
		String clientId, String appName, String appSecret,
		WeltarenSponsoredBy weltarenSponsoredBy)
	{
		this.activity = activity;
		this.userId = userId;
		this.appId = appId;
		this.clientId = clientId;
		this.appName = appName;
		this.appSecret = appSecret;
		this.sponsoredBy = weltarenSponsoredBy;
	}

	@Override
	protected final Object doInBackground(Object... params) 
	{
		// Expects the execute arguments as a String array whose first element is the image URL;
		// whatever downloadBitmap returns becomes the result, and null counts as failure below.
		return WeltarenUtils.downloadBitmap(((String[])params)[0]);
	}

	protected final void onPostExecute(Object result)
	{
		WeltarenUtils.hideProgress();

		Bitmap b = (Bitmap)result;

		if(b == null)
		{
			WeltarenUtils.hideProgress();

			if(Weltaren.eventListener != null) Weltaren.eventListener.onError(WeltarenError.API_ERROR_FAILED_LOADING_ASSETS);
		}
		else
		{
			SponsoredByDialogActivity.setPublisherActivity(activity);

			WeltarenUtils.hideProgress();
			
			Weltaren.showSponsoredByDialogInternal(activity, null, userId, appId, clientId, 
			appName, appSecret, sponsoredBy, b);			
		}
	}
}
