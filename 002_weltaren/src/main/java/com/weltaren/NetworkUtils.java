/*
 * fetchJson hands a URL to a JsonRequestTask. executeHttpGet performs a blocking GET and encodes
 * failures as strings starting with "CONNECTION_ERROR", which the task classes detect.
 * downloadFile copies a URL's content into the app's files directory.
 */
package com.weltaren;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public final class NetworkUtils {
	
	/**
	 * Downloads the given URL asynchronously and hands the parsed JSONObject
	 * (or the error) to the callback.
	 */
	public static void fetchJson(Context context, final String url,
			final JsonCallback callback) {
		
		// The task reads only params[0], so one URL is passed. AsyncTask.execute must be called
		// from the UI thread, where the callback is also invoked.
		JsonRequestTask jsRequest = new JsonRequestTask(callback);
		jsRequest.execute(url);
	}
	
	/**
	 * Blocks, so callers run it in doInBackground. It never returns null: a 2xx status gives the
	 * body, another status gives e.g. "CONNECTION_ERROR 404", and a null response or any exception
	 * gives plain "CONNECTION_ERROR".
	 */
	public static String executeHttpGet(String url) {
		if(Weltaren.verbose)
			Log.v("WeltarenServer", "executeHttpGet start !!!! ");
		String ret = "";
		try {
			if(Weltaren.verbose)
				Log.v("WeltarenServer","requesting url: " + url);
			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet();
			request.setURI(new URI(url));
			if(Weltaren.verbose)
				Log.v("WeltarenServer", "Connecting " + url);
			HttpResponse response = client.execute(request);
			if(response != null) {
				//Check status.
				if (response.getStatusLine().getStatusCode() / 100 == 2) {
					ret = EntityUtils.toString(response.getEntity(), "UTF-8");
				} else {
					ret = "CONNECTION_ERROR " + response.getStatusLine().getStatusCode();

					if(Weltaren.verbose)
						Log.e("WeltarenServer", ret);
				}
			} else {
				if(Weltaren.verbose)
					Log.v("WeltarenServer", "result is null " + url);
				ret = "CONNECTION_ERROR";

				if(Weltaren.verbose)
					Log.e("WeltarenServer", ret);
			}
		}
		catch (Exception e) {
			ret = "CONNECTION_ERROR";

			if(Weltaren.verbose)
				Log.e("WeltarenServer", ret);
		}
		return ret;
	}
	
	/**
	 * Returns true once the whole stream is written to getFilesDir()/fileName. On any exception it
	 * logs and returns false, without rethrowing.
	 */
	public static boolean downloadFile(Context context, String url, String fileName) {
		try {
			URL u = new URL(url);
			URLConnection ucon = u.openConnection();
			
			ucon.connect();
			
			// this will be used in reading the data from the internet
			InputStream inputStream = new BufferedInputStream(u.openStream(), 4096);
			
			File file = new File(u.getFile());
			file = new File(context.getFilesDir(), fileName);
			// number of bytes readable without blocking
			int totalSize = inputStream.available();
			// create a buffer (never empty, or read() would keep returning 0)
			byte data[] = new byte[totalSize > 0 ? totalSize : 4096];
			int count;
			OutputStream output = new BufferedOutputStream(new FileOutputStream(file));
			// Loops until read returns -1 and writes only count bytes each time, since a read may
			// fill less than the buffer.
			while ((count = inputStream.read(data)) != -1) {
				output.write(data, 0, count);
			}
			output.flush();
			output.close();
			inputStream.close();
			if(Weltaren.verbose)
				Log.i("WeltarenServer", "Download " + fileName + "  completed");
			return true;
		} catch (final Exception e) {
			if(Weltaren.verbose)
				Log.i("Error: ", e.getMessage());
			return false;
		}
	}
	
}
