/*
 * Callback through which an asset load reports a decoded bitmap or failure.
 */
package com.weltaren;

import android.graphics.Bitmap;

public interface BitmapLoadListener {

	public void onBitmapLoaded(Bitmap bitmap);
	
	public void onBitmapFailed();
}
