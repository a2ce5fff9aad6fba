/*
 * Callback that ImageLoader invokes after a view receives its image, whether cached or downloaded.
 */
package com.weltaren.images;

import android.widget.ImageView;

public interface ImageLoadListener {

	/** Called on the main thread once the image is set; loadedFromCache is true when no download was needed. */
	public void onImageLoaded(ImageView view, boolean loadedFromCache);
}
