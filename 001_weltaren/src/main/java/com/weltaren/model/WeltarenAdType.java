/*
 * Maps integer codes to ad kinds by declaration order, so reordering constants changes every code;
 * isValidOrdinal guards fromOrdinal, which logs each lookup.
 */
package com.weltaren.model;

import android.util.Log;

public enum WeltarenAdType {
	AUTO_SELECT, /*0*/
	PURCHASE, /*1*/
	FREE_TRIAL, /*2*/
	REGISTRATION,/*3*/
	MOBILE_CONTENT, /*4*/
	VIDEO, /*5*/
	APP_INSTALL; /*6*/

	public static final String TAG = "WeltarenAdType";
	/**
	 * Indexes values() directly, so an index outside 0 to 6 throws ArrayIndexOutOfBoundsException.
	 */
	public static WeltarenAdType fromOrdinal(int index) {
		WeltarenAdType type = WeltarenAdType.values()[index];
		Log.i(TAG, "WeltarenAdType: " + type.toString());
		return type;
	}
	
	public static boolean isValidOrdinal(int index){
		WeltarenAdType[] allTypes = WeltarenAdType.values();
		if(index >= 0 && index < allTypes.length){
			return true;
		}
		return false;
	}
	
	@Override
	public String toString() {
		return name() + " " + ordinal();
	}
}
