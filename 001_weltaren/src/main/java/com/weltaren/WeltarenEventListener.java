/*
 * Callback for SDK lifecycle events: initialization, errors, and the opening and closing of the
 * offer wall and popup offers.
 */
package com.weltaren;

public interface WeltarenEventListener {

	/** 
	 * called when initialization is complete 
	 */
	void onInitialized();

	/** 
	 * called when an error occurs 
	 */
	void onError(WeltarenError errorCode);

	/** 
	 * called when offer wall opens 
	 */
	void onShowOffers();

	/** 
	 * called when offer wall closes 
	 */
	void onCloseOffers();

	/** 
	 * called when popup offer opens 
	 */
	void onShowPopup();

	/** 
	 * called when popup offer closes 
	 */
	void onClosePopup();
	
}
