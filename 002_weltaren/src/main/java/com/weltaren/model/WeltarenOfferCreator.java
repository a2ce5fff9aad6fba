/*
 * Parcel factory behind WeltarenOffer.CREATOR. It rebuilds offers through the package-level
 * constructor and allocates typed arrays.
 */
package com.weltaren.model;

import android.os.Parcel;
import android.os.Parcelable;

final class WeltarenOfferCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel source) {
		return new WeltarenOffer(source, (byte) 0);
	}

	@Override
	public Object[] newArray(int size) {
		return new WeltarenOffer[size];
	}

}
