package com.weltaren;

import android.content.Context;
import android.util.Log;

/**
 * A handler class for the localisations.
 * Used in the onComplete/onError callbacks representing "loaded"
 * or "not-loaded" localisations; on completion the assets are loaded next.
 */
final class LocalisationLoadHandler implements CompletionListener
{
	final ConfigLoadHandler configLoader;

	private final Context context;
	private final InitCallback callback;
		
	LocalisationLoadHandler(ConfigLoadHandler configLoader, Context context, InitCallback callback)
	{
		this.configLoader = configLoader;
		this.context = context;
		this.callback = callback;
	}
	
	@Override
	public final void onComplete() 
	{
		if(Weltaren.verbose)
		{
			Log.i("Weltaren", "localisation passed!!!!");
		}
		
		// Uses the application context rather than the caller's, because asset loading may go on
		// in a background download task.
		AssetManager.loadAssets(context.getApplicationContext(), new AssetsLoadHandler(this, callback));
	}
	
	@Override
	public final void onError(Exception e)
	{
		// Failure here reports API_ERROR_FAILED_LOADING_LOCALISATIONS and ends the chain before
		// any assets are loaded.
		R.initSucceeded = false;
		
		if(Weltaren.verbose) Log.i("Weltaren", new StringBuilder("internalInit failed assets \n").append(e.toString()).toString());
		
		if(callback != null)
		{
			callback.onFailure(WeltarenError.API_ERROR_FAILED_LOADING_LOCALISATIONS);
		}
	}
}
