package com.weltaren;

/**
 * A callback implementing {@link InitCallback} used internally
 * to notify the user if the initialization succeeded.
 */
final class EventInitCallback implements InitCallback
{
	private final WeltarenEventListener listener;
	
	EventInitCallback(WeltarenEventListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public final void onSuccess() 
	{
		// The flag is set before the listener runs, so onInitialized can read it. With a null
		// listener only the flag changes.
		R.initSucceeded = true;
		if(listener != null)
		{
			listener.onInitialized();
		}
	}

	@Override
	public final void onFailure(WeltarenError error) 
	{
		R.initSucceeded = false;
		if(listener != null)
		{
			listener.onError(error);
		}
	}
}
