package com.weltaren.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Build;

import com.weltaren.volley.Network;
import com.weltaren.volley.RequestQueue;

import java.io.File;

/**
 * Helper class that creates RequestQueue instances.
 */
public final class RequestQueueFactory {


	/** Default on-disk cache directory. */
	private static final String DEFAULT_CACHE_DIR = "volley";

	/**
	 * Creates a default instance of the worker pool and calls
	 * {@link RequestQueue#start()} on it.
	 * 
	 * @param context A {@link Context} to use for creating the cache dir.
	 * @return A started {@link RequestQueue} instance.
	 */
	public static RequestQueue createRequestQueue(Context context) {
		File cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);

		// This value is used when the package lookup fails.
		String userAgent = "volley/0";
		try {
			String packageName = context.getPackageName();
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			// The result is the package name, a slash, then the integer versionCode.
			userAgent = packageName + "/" + info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}

		HttpStack stack;
		// HurlStack is used from API level 9 on. Older levels use AndroidHttpClient, the only
		// branch that uses userAgent.
		if (Build.VERSION.SDK_INT >= 9) {
			stack = new HurlStack();
		} else {
			stack = new HttpClientStack(AndroidHttpClient.newInstance(userAgent));
		}

		Network network = new BasicNetwork(stack);
		// Responses are cached in a "volley" folder under the app cache directory. The queue is
		// started before it is returned, so callers get a running queue.
		RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), network);
		queue.start();

		return queue;
	}

}
