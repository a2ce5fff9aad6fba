package com.weltaren.http;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * A canned request for getting an image at a given URL and calling
 * back with a decoded Bitmap.
 */
public final class ImageRequest extends Request<Bitmap> {

	/** Socket timeout in milliseconds for image requests */
	private static final int IMAGE_TIMEOUT_MS = 1000;

	/** Default number of retries for image requests */
	private static final int IMAGE_MAX_RETRIES = 2;

	/** Default backoff multiplier for image requests */
	private static final float IMAGE_BACKOFF_MULT = 2f;

	private final Response.Listener<Bitmap> listener;
	private final Config decodeConfig;
	/**
	 * The constructor always sets both bounds to zero, so parseNetworkResponse takes the
	 * natural-size branch. The resize code runs only if these become non-zero.
	 */
	private final int maxWidth;
	private final int maxHeight;

	/** Decoding lock so that we don't decode more than one image at a time (to avoid OOM's) */
	private static final Object decodeLock = new Object();

	/**
	 * Creates a new image request that decodes the image at its natural size.
	 * 
	 * @param url
	 *            URL of the image
	 * @param listener
	 *            Listener to receive the decoded bitmap
	 * @param decodeConfig
	 *            Format to decode the bitmap to
	 * @param errorListener
	 *            Error listener
	 */
	public ImageRequest(String url, Response.Listener<Bitmap> listener, Config decodeConfig,
			Response.ErrorListener errorListener) {
		super(url, errorListener);
		// This is set after super() so it replaces any policy the base class installs: a 1000 ms
		// timeout, 2 retries and a backoff multiplier of 2.
		setRetryPolicy(
				new DefaultRetryPolicy(IMAGE_TIMEOUT_MS, IMAGE_MAX_RETRIES, IMAGE_BACKOFF_MULT));
		this.listener = listener;
		this.decodeConfig = decodeConfig;
		this.maxWidth = 0;
		this.maxHeight = 0;
	}

	@Override
	public Priority getPriority() {
		// Image loads are queued at LOW priority so they yield to higher-priority requests on the
		// same queue.
		return Priority.LOW;
	}

	/**
	 * Scales one side of a rectangle to fit aspect ratio.
	 * 
	 * @param maxPrimary Maximum size of the primary dimension (i.e. width for
	 *        max width), or zero to maintain aspect ratio with secondary
	 *        dimension
	 * @param maxSecondary Maximum size of the secondary dimension, or zero to
	 *        maintain aspect ratio with primary dimension
	 * @param actualPrimary Actual size of the primary dimension
	 * @param actualSecondary Actual size of the secondary dimension
	 */
	private static int getResizedDimension(int maxPrimary, int maxSecondary, int actualPrimary,
			int actualSecondary) {
		// If no dominant value at all, just return the actual.
		if ((maxPrimary == 0) && (maxSecondary == 0)) {
			return actualPrimary;
		}

		// If primary is unspecified, scale primary to match secondary's scaling ratio.
		if (maxPrimary == 0) {
			// Worked example: maxSecondary 100 and actualSecondary 400 give a ratio of 0.25. An
			// actualPrimary of 800 then becomes 200.
			double ratio = (double) maxSecondary / (double) actualSecondary;
			return (int) (actualPrimary * ratio);
		}

		// With only the primary side bounded, the maximum is returned as is, even when it exceeds
		// the actual size.
		if (maxSecondary == 0) {
			return maxPrimary;
		}

		// With both sides bounded, the image is fitted inside the box while keeping its aspect
		// ratio. For 800x400 into 200x200 the width stays 200. The height call sees 200*2 > 200
		// and returns 100, giving 200x100.
		double ratio = (double) actualSecondary / (double) actualPrimary;
		int resized = maxPrimary;
		if (resized * ratio > maxSecondary) {
			resized = (int) (maxSecondary / ratio);
		}
		return resized;
	}

	@Override
	protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
		// Serialize all decode on a global lock to reduce concurrent heap usage.
		synchronized (decodeLock) {
			try {
				final byte[] data = response.data;
				BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
				Bitmap bitmap = null;
				if ((maxWidth == 0) && (maxHeight == 0)) {
					decodeOptions.inPreferredConfig = decodeConfig;
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
				} else {
					// If we have to resize this image, first get the natural bounds.
					decodeOptions.inJustDecodeBounds = true;
					// This bounds-only pass allocates no pixels. It only fills outWidth and
					// outHeight, which the sizing below depends on.
					BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
					int actualWidth = decodeOptions.outWidth;
					int actualHeight = decodeOptions.outHeight;

					// Then compute the dimensions we would ideally like to decode to.
					final int desiredWidth = getResizedDimension(maxWidth, maxHeight,
							actualWidth, actualHeight);
					final int desiredHeight = getResizedDimension(maxHeight, maxWidth,
							actualHeight, actualWidth);

					// Decode to the nearest power of two scaling factor.
					decodeOptions.inJustDecodeBounds = false;
					// The sample size must be chosen before the full decode, so the large bitmap
					// is never held in memory at full resolution.
					decodeOptions.inSampleSize =
							findBestSampleSize(actualWidth, actualHeight, desiredWidth,
									desiredHeight);
					Bitmap tempBitmap =
							BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
					// If necessary, scale down to the maximal acceptable size.
					if ((tempBitmap != null)
							&& ((tempBitmap.getWidth() > desiredWidth) || (tempBitmap.getHeight() > desiredHeight))) {
						// The power-of-two decode can still be larger than desired, so it is
						// scaled exactly. The intermediate bitmap is recycled at once to free its
						// pixels while still inside the lock.
						bitmap = Bitmap.createScaledBitmap(tempBitmap, desiredWidth, desiredHeight,
								true);
						tempBitmap.recycle();
					} else {
						bitmap = tempBitmap;
					}
				}

				// A null bitmap means BitmapFactory could not decode the bytes. That is reported
				// as an error, not a success with null.
				if (bitmap == null) {
					return Response.error(new VolleyError(response));
				} else {
					return Response.success(bitmap, HttpHeaderParser.parseCacheHeaders(response));
				}
			} catch (OutOfMemoryError e) {
				// An OOM is caught here so a single oversized image fails only its own request.
				VolleyLog.e("Caught OOM for %d byte image, url=%s", response.data.length, getUrl());
				return Response.error(new VolleyError(e));
			}
		}
	}

	/**
	 * Returns the largest power-of-two divisor for use in downscaling a bitmap
	 * that will not result in the scaling past the desired dimensions.
	 * 
	 * @param actualWidth Actual width of the bitmap
	 * @param actualHeight Actual height of the bitmap
	 * @param desiredWidth Desired width of the bitmap
	 * @param desiredHeight Desired height of the bitmap
	 */
	private static int findBestSampleSize(
			int actualWidth, int actualHeight, int desiredWidth, int desiredHeight) {
		// Using the smaller ratio keeps both sides at or above the desired size. For 1000x500 into
		// 300x200, the ratios are 3.33 and 2.5, the minimum is 2.5, and the sample size is 2.
		double wr = (double) actualWidth / desiredWidth;
		double hr = (double) actualHeight / desiredHeight;
		double ratio = Math.min(wr, hr);
		float n = 1.0f;
		while ((n * 2) <= ratio) {
			n *= 2;
		}

		return (int) n;
	}

	@Override
	protected void deliverResponse(Bitmap response) {
		listener.onResponse(response);
	}
}
