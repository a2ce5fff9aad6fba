package com.weltaren;

/**
 * This interface is for WeltarenProAd brand image retrieval.
 */
public interface BrandImageListener extends BitmapLoadListener {
}
