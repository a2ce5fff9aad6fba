/*
 * Load callback bound to one image view: a loaded bitmap replaces the view's image, and a failure
 * does nothing.
 */
package com.weltaren.view.offerwall;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.weltaren.BitmapLoadListener;

/**
 * Puts the accumulation icon into a grid cell's icon view; on failure the icon stays as it is.
 */
public final class AccumulationIconListener implements BitmapLoadListener {

	/**
	 * The view given at construction; it is the only view this listener ever updates.
	 */
	private final ImageView icon;

	public AccumulationIconListener(WeltarenStaggeredGridView.OfferAdapter adapter, ImageView icon) {
		this.icon = icon;
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap) {
		icon.setImageBitmap(bitmap);
	}

	@Override
	public void onBitmapFailed() {
	}
}
