/*
 * Sets images on views either from an in-memory bitmap cache or through a Volley download. load
 * first tags the view with its URL, then either shows a cached bitmap at once or clears the view
 * and queues a request. The response caches the bitmap and shows it only if the view's tag still
 * matches.
 */
package com.weltaren.images;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weltaren.http.ImageRequest;
import com.weltaren.http.RequestQueueFactory;

/**
 * Loads offer artwork into image views. Downloads run on one shared Volley queue and are delivered
 * on the main thread; decoded bitmaps are kept in memory by URL. A view is tagged with the URL it
 * was last asked to show, so a recycled grid cell only ever shows its latest image. Failed loads
 * (the URLs may be a bare "http:" or end in "/upload/null") leave the view empty and call nobody.
 */
public final class ImageLoader {

	private static final LruCache<String, Bitmap> memoryCache =
			new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
				@Override
				protected int sizeOf(String url, Bitmap bitmap) {
					return bitmap.getByteCount();
				}
			};

	/**
	 * Created lazily from the application context on the first load that needs a download.
	 */
	private static RequestQueue queue;

	public static void load(final ImageView view, final String url, final ImageLoadListener listener,
			final ImagePadding padding) {
		view.setTag(url);
		Bitmap cached = TextUtils.isEmpty(url) ? null : memoryCache.get(url);
		if (cached != null) {
			show(view, cached, listener, padding, true);
			return;
		}
		// Cleared before the download, so a recycled view does not show its previous image in the
		// meantime.
		view.setImageDrawable(null);
		if (TextUtils.isEmpty(url)) {
			return;
		}
		if (queue == null) {
			queue = RequestQueueFactory.createRequestQueue(view.getContext().getApplicationContext());
		}
		queue.add(new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				memoryCache.put(url, bitmap);
				// A view reused for another URL while this one was loading keeps the image of its
				// newer request.
				if (url.equals(view.getTag())) {
					show(view, bitmap, listener, padding, false);
				}
			}
		}, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}));
	}

	private static void show(ImageView view, Bitmap bitmap, ImageLoadListener listener, ImagePadding padding,
			boolean fromCache) {
		view.setImageBitmap(bitmap);
		if (padding != null) {
			view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
		}
		if (listener != null) {
			listener.onImageLoaded(view, fromCache);
		}
	}
}
