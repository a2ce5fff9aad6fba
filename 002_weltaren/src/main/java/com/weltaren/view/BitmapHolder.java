/*
 * Mutable holder for one Bitmap, which stays null until set.
 */
package com.weltaren.view;

import android.graphics.Bitmap;

public final class BitmapHolder {

	private Bitmap bitmap;

	public final Bitmap getBitmap() {
		return bitmap;
	}

	public final void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
