/*
 * Runnable that PointsResponseHandler posts after a back-off delay. It raises the shared retry
 * count, which sets the next delay and caps retries at 10, then repeats the same points request.
 */
package com.weltaren.model;

import android.app.Activity;

import com.weltaren.WeltarenGetPointsListener;

final class PointsRetryTask implements Runnable {

	private final Activity activity;
	private final String appKey;
	private final String userId;
	private final String salt;
	private final WeltarenGetPointsListener listener;

	PointsRetryTask(Activity activity, String appKey, String userId, String salt, WeltarenGetPointsListener listener) {
		this.activity = activity;
		this.appKey = appKey;
		this.userId = userId;
		this.salt = salt;
		this.listener = listener;
	}

	@Override
	public void run() {
		PointsFetcher.retryCount++;
		PointsFetcher.requestPoints(activity, appKey, userId, salt, listener);
	}

}
