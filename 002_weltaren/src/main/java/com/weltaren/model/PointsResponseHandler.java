package com.weltaren.model;

import android.app.Activity;
import android.util.Log;

import com.weltaren.JsonCallback;
import com.weltaren.Weltaren;
import com.weltaren.WeltarenError;
import com.weltaren.WeltarenGetPointsListener;
import com.weltaren.WeltarenUtils;

import org.json.JSONObject;

/**
 * Checks a points response and either stops polling or schedules a backoff retry.
 */
final class PointsResponseHandler implements JsonCallback {

	private final String appKey;
	private final String userId;
	private final String salt;
	private final WeltarenGetPointsListener listener;
	private final Activity activity;
	private final String rawUserId;

	/**
	 * salt is the app secret. rawUserId may be null and is passed on to retries.
	 */
	PointsResponseHandler(String appKey, String userId, String salt, WeltarenGetPointsListener listener, Activity activity, String rawUserId) {
		this.appKey = appKey;
		this.userId = userId;
		this.salt = salt;
		this.listener = listener;
		this.activity = activity;
		this.rawUserId = rawUserId;
	}

	@Override
	public void onJsonResult(JSONObject jsonObj) {
		// shouldStopTrying signals whether the response was final (or more than 10 seconds
		// have passed since the fetch started)
		boolean shouldStopTrying = processResponse(jsonObj) || (System.currentTimeMillis() - PointsFetcher.startTimeMillis > 10000L);
		
		// Retry delays are 100, 150, 225, 337, 506 ms and so on, up to 10 retries. Together these
		// add up to about 11.3 s, so the 10 s limit usually ends polling first.
		if (shouldStopTrying) {
			PointsFetcher.stop();
		} else if (PointsFetcher.retryCount < 10) { // sleep and retry
			// Sleep for 100 ms * multiplier^(PointsFetcher.retryCount), cast to long (truncating the decimal part)
			final double multiplier = 1.5;
			double sleepDuration = 100.0 * Math.pow(multiplier, PointsFetcher.retryCount);
			if (Weltaren.verbose) Log.i("WeltarenGetPoints", "getPoints sleeping for = " + (long) sleepDuration);
			PointsFetcher.handler.postDelayed(new PointsRetryTask(activity, appKey, rawUserId, salt, listener), (long) sleepDuration);
		}
	}

	private boolean processResponse(JSONObject jsonObj) {
		if (Weltaren.verbose) Log.i("WeltarenGetPoints", "processResponseShouldStopTrying starting");
		// verify the hash, then check whether the points were found
		String sentPoints = jsonObj.optString("points");
		String sentHash = jsonObj.optString("hash");
		String hashCheck = (appKey + userId + sentPoints + salt);
		hashCheck = WeltarenUtils.computeHash(hashCheck);
		// A hash over appKey, userId, points and secret that does not match is reported as fraud,
		// and polling stops.
		if (!sentHash.equals(hashCheck)) {
			listener.onError(WeltarenError.API_ERROR_FRAUD);
			return true;
		}
		
		// -1 is reported as 0 points and polling stops. 0 reports nothing and keeps polling. Any
		// other value is reported.
		if (Double.valueOf(sentPoints) == -1) {
			listener.onPointsRetrieved(0D);
		} else{
			if (Double.valueOf(sentPoints) == 0) { 
				// 0 means no points value yet, so keep trying
				return false;
			} else {
				listener.onPointsRetrieved(Double.valueOf(sentPoints));
				return true;
			}
		}
		// -1 was reported as zero points, stop requesting
		return true;
	}

	/**
	 * Network errors stop polling at once, with no retry.
	 */
	@Override
	public void onError(Exception exception) {
		if (Weltaren.verbose) Log.i("WeltarenGetPoints", "doGetJSON error: " + exception.getLocalizedMessage());
		listener.onError(WeltarenError.API_ERROR_SERVER);
		PointsFetcher.stop();
	}

}
