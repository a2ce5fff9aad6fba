/*
 * Custom view that draws one bitmap, scaled to fit and centred. refresh starts an asset load whose
 * success callback stores the bitmap and invalidates the view. onDraw draws nothing until that
 * field is set.
 */
package com.weltaren.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.weltaren.AssetCache;
import com.weltaren.BitmapLoadListener;

/**
 * The SDK logo at the centre of the offer wall title bar, drawn whole and centred in the view.
 * It shows nothing until refresh() has found the logo asset.
 */
public final class CreditsView extends View {

	/**
	 * Written by the load callback and read by onDraw; null until the first successful load.
	 */
	private Bitmap logo;
	/**
	 * Bitmap filtering smooths the logo when it is scaled.
	 */
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	/**
	 * Reused on every draw, so onDraw allocates nothing.
	 */
	private final RectF bounds = new RectF();

	public CreditsView(Context context) {
		super(context);
	}

	/**
	 * Reads the logo asset again (from the asset cache, the app's files or the asset server) and
	 * redraws once it is there. On failure the last logo stays.
	 */
	public void refresh() {
		AssetCache.loadImage(getContext(), "ic_menu_logo.png", new BitmapLoadListener() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap) {
				logo = bitmap;
				invalidate();
			}

			@Override
			public void onBitmapFailed() {
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (logo == null) {
			return;
		}
		// Fit the logo into the view keeping its aspect ratio, e.g. 200x100 in 56x56 gives 56x28.
		float scale = Math.min((float) getWidth() / logo.getWidth(), (float) getHeight() / logo.getHeight());
		float width = logo.getWidth() * scale;
		float height = logo.getHeight() * scale;
		// Centring: for a 56x56 view and a 56x28 image the box is (0,14) to (56,42).
		bounds.set((getWidth() - width) / 2, (getHeight() - height) / 2, (getWidth() + width) / 2, (getHeight() + height) / 2);
		canvas.drawBitmap(logo, null, bounds, paint);
	}
}
