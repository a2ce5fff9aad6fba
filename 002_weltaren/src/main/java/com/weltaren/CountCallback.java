package com.weltaren;

import org.json.JSONObject;

/**
 * A callback used to return the result of a count request back to the user.
 */
final class CountCallback implements JsonCallback
{
	private final int countType;
	private final WeltarenCountListener listener;
	
	CountCallback(int countType, WeltarenCountListener listener)
	{
		this.countType = countType;
		this.listener = listener;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.weltaren.JsonCallback#onJsonResult(org.json.JSONObject)
	 */
	@Override
	public final void onJsonResult(JSONObject json)
	{
		try
		{
			// A missing or non-integer "count" throws here and is reported to this listener as
			// API_ERROR_SERVER.
			int count = json.getInt("count");
			
			// 1 is a popup count, 2 an offers count
			switch(countType)
			{
				case 1: listener.onPopupCount(count);
				break;
				
				case 2: listener.onOffersCount(count);
				break;
				
				// Any countType other than 1 or 2 delivers nothing to the listener.
				default: 
					break;
			}
		}
		catch(Exception e)
		{
			listener.onError(WeltarenError.API_ERROR_SERVER);
			if(Weltaren.verbose)e.printStackTrace();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.weltaren.JsonCallback#onError(java.lang.Exception)
	 */
	@Override
	public final void onError(Exception e)
	{
		// Transport errors go to the global event listener, not to this count listener.
		if(Weltaren.getEventListener() != null)
		{
			Weltaren.getEventListener().onError(WeltarenError.API_ERROR_SERVER);
		}
		
		if(Weltaren.verbose)e.printStackTrace();
	}
}
