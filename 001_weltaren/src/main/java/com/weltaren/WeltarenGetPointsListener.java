/*
 * Callback receiving the retrieved points balance as a double, or an error.
 */
package com.weltaren;

public interface WeltarenGetPointsListener {

	/**
	 * called when the points are retrieved 
	 */
	void onPointsRetrieved(double points);
	
	/** called when an error occurs */
	void onError(WeltarenError errorCode);
}
