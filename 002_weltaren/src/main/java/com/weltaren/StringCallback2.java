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
	public void onResult(String str);
	
	/**
	 * called by asynchronous code when it fails
	 */
	public void onFailure();
}
