/*
 * Load callback bound to one AdBannerView: a loaded bitmap goes into the badge view the banner
 * returns, and a failure does nothing.
 */
package com.weltaren.view.offerwall;

import android.graphics.Bitmap;

import com.weltaren.BitmapLoadListener;
import com.weltaren.view.AdBannerView;

/**
 * Puts the ad type image into a grid cell's badge; on failure the badge stays as it is.
 */
public final class AdTypeImageListener implements BitmapLoadListener {

	private final AdBannerView adBannerView;

	public AdTypeImageListener(WeltarenStaggeredGridView.OfferAdapter adapter, AdBannerView adBannerView) {
		this.adBannerView = adBannerView;
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap) {
		// The badge is looked up at delivery time, so whichever badge the banner holds then
		// receives the image.
		adBannerView.getBadge().setImageBitmap(bitmap);
	}

	@Override
	public void onBitmapFailed() {
	}
}
