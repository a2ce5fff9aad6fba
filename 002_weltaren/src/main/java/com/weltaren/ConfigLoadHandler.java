package com.weltaren;

import android.content.Context;
import android.util.Log;

/**
 * A handler class for the configuration.
 * Used in the onSuccess/onError callbacks representing "loaded" or "not-loaded"
 * configuration; on success the localisations are loaded next.
 */
final class ConfigLoadHandler implements ConfigLoadCallback 
{
	private final Context context;
	private final InitCallback callback;
	
	ConfigLoadHandler(Context context, InitCallback callback)
	{
		this.context = context;
		this.callback = callback;
	}
		
	@Override
	public final void onSuccess() 
	{
		// On success the next stage starts. The same InitCallback is passed down the chain, so
		// only the last stage or the first failure notifies it.
		ConfigLoader.load(context, new LocalisationLoadHandler(this, context, callback));
	}
	
	@Override
	public final void onError(Exception e)
	{
		// Failure ends the chain here, and localisations and assets are not loaded.
		R.initSucceeded = false;
		
		if(Weltaren.verbose) 
		{
			Log.e("Weltaren", new StringBuilder("internalInit failed retreving configuration \n").append(e.toString()).toString());
		}
		
		if(callback != null)
		{
			callback.onFailure(WeltarenError.API_ERROR_FAILED_LOADING_CONFIG);
		}
	}
}
