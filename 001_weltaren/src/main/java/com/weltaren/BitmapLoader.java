/*
 * Downloads an image through a Volley request queue and, by way of BitmapLoaderCallback, hands it
 * to a listener and can store it as a PNG in the app's files directory. getInstance returns one
 * lazily created shared instance, loadImage starts a request, and saveBitmap writes the file the
 * callback asks for.
 */
package com.weltaren;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weltaren.http.ImageRequest;
import com.weltaren.http.RequestQueueFactory;
import com.weltaren.view.BitmapHolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

final public class BitmapLoader {
	
	private static BitmapLoader instance = null;
	
	/**
	 * Synchronized so that threads calling at the same time all receive the same instance.
	 */
	public static synchronized BitmapLoader getInstance() {
		if (instance == null) {
			instance = new BitmapLoader();
		}
		
		return instance;
	}
	
	/**
	 * imageListener may be null. On success the bitmap is also saved under fileSaveSubFolder
	 * when fileNameToSave is not null.
	 */
	public void loadImage(Context context, 
			final BitmapLoadListener imageListener, 
			String imageUrl, 
			String fileNameToSave, 
			BitmapHolder bitmapHolder, 
			String fileSaveSubFolder) {
		RequestQueue queue = RequestQueueFactory.createRequestQueue(context);
		// Bitmaps are decoded as ARGB_8888. Success goes to BitmapLoaderCallback, which carries
		// the save and holder details, while errors reach only the listener and leave the holder
		// and the file unchanged.
		ImageRequest imageRequest = new ImageRequest(imageUrl,
				new BitmapLoaderCallback(this, imageListener, fileNameToSave, context, fileSaveSubFolder, bitmapHolder),
				Bitmap.Config.ARGB_8888, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (imageListener != null) {
					imageListener.onBitmapFailed();
				}
			}
		});
		queue.add(imageRequest);
	}
	
	/**
	 * Writes the bitmap as a PNG to the files directory, or to a subfolder of it when
	 * fileSaveSubFolder is neither null nor empty; "bitmapAssets" with "ic_gift.png" gives <files
	 * dir>/bitmapAssets/ic_gift.png. mkdir creates only that one folder level, and if the folder
	 * is still missing the stream cannot be opened, so false is returned.
	 */
	static boolean saveBitmap(Context context, Bitmap bitmap, String fileNameToSave, String fileSaveSubFolder) {
		String filesDirPath = context.getFilesDir().getAbsolutePath();
		String dirPath = TextUtils.isEmpty(fileSaveSubFolder) ? filesDirPath : (filesDirPath + File.separator + fileSaveSubFolder);
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdir();
		}
	    File file = new File(dirPath, fileNameToSave);
	    FileOutputStream fileOutputStream;
		try {
			fileOutputStream = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		    return false;
		}           
	    boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
	    // A failed compress, flush or close returns false and removes the partial file, so a
	    // later load does not read it as saved.
	    try {
	        fileOutputStream.flush();
	        fileOutputStream.close();
	    } catch (IOException e) {
	        saved = false;
	    }
	    if (!saved) file.delete();
	    return saved;
	}
	
}
