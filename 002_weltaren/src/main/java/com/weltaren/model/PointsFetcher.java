/*
 * Fetches a user's points balance: requestPoints signs the app key and user id with the secret,
 * requests JSON, and hands the reply to PointsResponseHandler. That handler may post a
 * PointsRetryTask, which calls requestPoints again. The static fields are the state these classes
 * share. Call start() before the first request so the count and clock are fresh.
 */
package com.weltaren.model;

import android.app.Activity;
import android.os.Handler;

import com.weltaren.NetworkUtils;
import com.weltaren.WeltarenGetPointsListener;
import com.weltaren.WeltarenUtils;

public final class PointsFetcher {

	/**
	 * Created on the first request with the calling thread's Looper, so that thread needs one;
	 * every retry delay is posted on it.
	 */
	static Handler handler;
	/**
	 * Back-off exponent: the delay is 100 ms times 1.5 to this power, so 0 gives 100 ms and 3
	 * gives 337 ms; retries stop once it reaches 10.
	 */
	public static int retryCount = 0;

	/**
	 * With this still 0, the elapsed-time check in the handler exceeds 10 s at once, so no retry
	 * is ever scheduled.
	 */
	public static long startTimeMillis = 0;
	public static boolean fetching = false;

	public static void requestPoints(final Activity activity, final String appKey, final String userId, final String appSecret,
			WeltarenGetPointsListener getPointsListener) {

		if (handler == null) {
			handler = new Handler();
		}
		
		String loggedInUserId;

		// The raw, possibly null userId is what the handler keeps, so each retry resolves the user
		// id again.
		if (userId == null) {
			loggedInUserId = WeltarenUtils.getUserId(activity);
		} else {
			loggedInUserId = userId;
		}

		PointsResponseHandler pointsResponseHandler = new PointsResponseHandler(appKey, loggedInUserId, appSecret, getPointsListener, activity, userId);
		
		// Build the request URL
		String params = appKey + loggedInUserId;
		String hash = WeltarenUtils.computeHash(params + appSecret);
		String pointsUrl = WeltarenUtils.buildRequestUrl(WeltarenUtils.POINTS_URL, null, appKey, loggedInUserId, null, null, null, null, hash);

		NetworkUtils.fetchJson(activity, pointsUrl, pointsResponseHandler);
				   
	}
	
	public static void start() {
		fetching = true;
		retryCount = 0;
		startTimeMillis = System.currentTimeMillis();
	}
	
	public static void stop() {
		fetching = false;
	}
	
}
