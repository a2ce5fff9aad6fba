package com.weltaren;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.weltaren.view.BitmapHolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

final public class BitmapLoader {
	
	private static BitmapLoader instance = null;
	
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized BitmapLoader getInstance() {
		if (instance == null) {
			instance = new BitmapLoader();
		}
		
		return instance;
	}
	
	/**
	 * volleyImageListener may be null. On success the bitmap is also saved under fileSaveSubFolder
	 * when fileNameToSave is not null.
	 */
	public void loadImage(Context context, 
			final ImageCallback volleyImageListener, 
			String imageUrl, 
			String fileNameToSave, 
			BitmapHolder bitmapHolder, 
			String fileSaveSubFolder) {
		com.weltaren.b.m queue = com.weltaren.b.a.j.a(context);
		com.weltaren.b.a.h imageRequest = new com.weltaren.b.a.h(imageUrl,
				new BitmapLoaderCallback(this, volleyImageListener, fileNameToSave, context, fileSaveSubFolder, bitmapHolder),
				Bitmap.Config.ARGB_8888, new com.weltaren.b.n.a() {

			@Override
			public void a() {
				if (volleyImageListener != null) {
					volleyImageListener.onFailure();
				}
			}
		});
		queue.a(imageRequest);
	}
	
	static boolean saveBitmap(Context context, Bitmap bitmap, String fileNameToSave, String fileSaveSubFolder) {
		String filesDirPath = context.getFilesDir().getAbsolutePath();
		// An empty or null subfolder saves straight into the app's files directory.
		String dirPath = TextUtils.isEmpty(fileSaveSubFolder) ? filesDirPath : (filesDirPath + File.separator + fileSaveSubFolder);
		File dir = new File(dirPath);
		if (!dir.exists()) {
			// mkdir creates only the last directory level. If it fails, the open below fails and
			// false is returned.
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
	    // PNG is lossless, so the quality value 100 has no effect.
	    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
	    // Flush and close errors are ignored; false comes back only when the file cannot be
	    // opened.
	    try {
	        fileOutputStream.flush();
	        fileOutputStream.close();
	    } catch (IOException e) {}
	    return true;
	}
	
}
