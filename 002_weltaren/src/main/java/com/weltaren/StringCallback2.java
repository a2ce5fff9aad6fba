package com.weltaren;

/**
 *	String callback implemented by various tasks that need
 *	to perform some operation once the result has been received.
 */
interface StringCallback2 
{
	/**
	 * called by asynchronous code when it's done
	 */
	public void onResult(String advertiserId);
	
	/**
	 * called by asynchronous code when it fails
	 */
	public void onFailure();
}
