/*
 * Callback for the number of available offers and popup offers, or an error.
 */
package com.weltaren;

public interface WeltarenCountListener {

	/** 
	 * called with the number of available offers
	 */
	void onOffersCount(int offersCount);
	
	/** 
	 * called with the number of available popup offers
	 */
	void onPopupCount(int popupCount);
	
	/** 
	 * called when an error occurs 
	 */
	void onError(WeltarenError errorCode);
}
