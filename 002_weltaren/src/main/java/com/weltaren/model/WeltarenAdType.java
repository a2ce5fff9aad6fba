/*
 * Offer conversion types, decoded by position from the ordinal in JSON offers and parcels, so
 * reordering constants changes what stored numbers mean.
 */
package com.weltaren.model;

import android.util.Log;

public enum WeltarenAdType {
	AUTO_SELECT,
	PURCHASE,
	FREE_TRIAL,
	REGISTRATION,
	MOBILE_CONTENT,
	VIDEO,
	APP_INSTALL;
	
    public final static String TAG = "WeltarenAdType"; 
	
	public static WeltarenAdType fromOrdinal(int index) {
		// An index outside 0 to 6 throws ArrayIndexOutOfBoundsException.
		WeltarenAdType type = WeltarenAdType.values()[index];
		Log.i("WeltarenAdType", "WeltarenAdType: " + type.toString());
	    return type;
	}
	
	@Override
	public final String toString(){
		// For example, VIDEO prints as "VIDEO 5".
		return name() + " " + ordinal();
	}
}
