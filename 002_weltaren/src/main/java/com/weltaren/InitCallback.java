package com.weltaren;

/**
 * A callback for the asynchronous initialization.
 */
public interface InitCallback 
{
	/**
	 * Invoked on success of initialization.
	 */
	void onSuccess();
	
	/**
	 * called on failure to initialize.
	 * @param error
	 * 		<p> 	configuration failed.
	 * 		</p><p> localisation failed.
	 * 		</p><p> assets failed to load.
	 */
	void onFailure(WeltarenError error);
}
