package com.weltaren;

import android.util.Log;

/**
 * A handler class for loading assets.
 * Used in the onResult callback that represents "loaded" or "not-loaded" assets.
 */
final class AssetsLoadHandler implements AssetsLoadCallback
{
	final LocalisationLoadHandler localisationLoader;
	private final InitCallback callback;
	
	AssetsLoadHandler(LocalisationLoadHandler localisationLoader, InitCallback callback)
	{
		this.localisationLoader = localisationLoader;
		this.callback = callback;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.weltaren.AssetsLoadCallback#onResult(boolean)
	 */
	@Override
	public final void onResult(boolean success) 
	{
		// This is the last stage of the config, localisation and assets chain. It is the only
		// place that reports initialization success to the InitCallback.
		if(success)
		{
			if(Weltaren.verbose) Log.i("Weltaren", "internalInit end");
			// The flag is set before the callback runs, so its handlers see the result.
			R.initSucceeded = true;
			if(callback != null) callback.onSuccess();
		}
		else
		{
			if(Weltaren.verbose) Log.i("Weltaren", "internalInit failed assets");
			R.initSucceeded = false;
			if(callback != null) callback.onFailure(WeltarenError.API_ERROR_FAILED_LOADING_ASSETS);
		}
	}
}
