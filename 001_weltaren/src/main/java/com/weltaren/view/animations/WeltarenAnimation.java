/*
 * Abstract Parcelable base that writes nothing to a Parcel and reports zero content flags; each of
 * the three subclasses overrides both.
 */
package com.weltaren.view.animations;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class WeltarenAnimation implements Parcelable{

	protected WeltarenAnimation(){
		
	}

	
	public void writeToParcel(Parcel out, int flags) {
		
	}

	@Override
	public int describeContents() {
		
		return 0;
	}
}
