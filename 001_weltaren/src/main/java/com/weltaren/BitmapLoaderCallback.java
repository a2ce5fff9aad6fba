/*
 * Volley success listener for one BitmapLoader request. It carries the listener, file name, folder
 * and holder passed to loadImage and applies them when the bitmap arrives.
 */
package com.weltaren;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.Response;
import com.weltaren.view.BitmapHolder;

final class BitmapLoaderCallback implements Response.Listener<Bitmap> {
	
	final BitmapLoader bitmapLoader;
	private final BitmapLoadListener imageListener;
	private final String fileNameToSave;
	private final Context context;
	private final BitmapHolder bitmapHolder;
	private final String fileSaveSubFolder;

	BitmapLoaderCallback(BitmapLoader bitmapLoader,
			BitmapLoadListener imageListener, String fileNameToSave,
			Context context, String fileSaveSubFolder,
			BitmapHolder bitmapHolder) {
				this.bitmapLoader = bitmapLoader;
				this.imageListener = imageListener;
				this.fileNameToSave = fileNameToSave;
				this.context = context;
				this.fileSaveSubFolder = fileSaveSubFolder;
				this.bitmapHolder = bitmapHolder;
			}

	@Override
	public void onResponse(Bitmap response) {
		// The listener gets the image before the save. If the save then fails it also gets
		// onBitmapFailed, so it can receive both.
		if (imageListener != null) imageListener.onBitmapLoaded(response);
		// Without a file name nothing is saved and the holder is left unchanged. With one, the
		// holder is filled even if the save failed, so memory still has the image.
		if (fileNameToSave != null) {
			if (!BitmapLoader.saveBitmap(context, response, fileNameToSave, fileSaveSubFolder) && imageListener != null) imageListener.onBitmapFailed();
			if (bitmapHolder != null) bitmapHolder.setBitmap(response);
		}
	}
}
