/*
 * Callback receiving the sponsored-by data when ready, or an error code.
 */
package com.weltaren;

import com.weltaren.model.WeltarenSponsoredBy;

public interface WeltarenSposnoredByListener {

	/** 
	 * Success method
	 */
	void onReady(WeltarenSponsoredBy sponsoredByObj);
	
	/** 
	 * called when an error occurs 
	 */
	void onError(WeltarenError errorCode);
}
