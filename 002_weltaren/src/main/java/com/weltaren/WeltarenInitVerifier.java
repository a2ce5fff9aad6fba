/*
 * Gates each SDK request behind four checks whose results live in static flags: a non-empty app
 * id, an active connection, an advertiser id fetched on a new thread, and init, skipped after an
 * earlier success. startInitChecks resets the flags, stores the callback, runs the first two
 * checks inline and then starts the other two. AdvertiserIdHandler and InitHandler set their flags
 * and call notifyIfReady, which passes the advertiser id to the callback once all four are set. A
 * failing check clears allChecksOpen so later checks are skipped.
 */
package com.weltaren;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

final class WeltarenInitVerifier {
	static boolean initSucceeded;
	static boolean initCheckPassed;
	static boolean advertiserIdReady;
	static String advertiserId;
	static boolean allChecksOpen;
	
	private static boolean appIdValid, connectionValid;
	private static StringCallback2 callback;

	static final void startInitChecks(Activity activity, String appId,
			StringCallback2 callback) {
		// One callback and one set of flags serve every request, so each call replaces what an
		// earlier one left.
		WeltarenInitVerifier.callback = callback;

		allChecksOpen = true;
		appIdValid = false;
		connectionValid = false;
		advertiserIdReady = false;
		// initSucceeded is not reset, so a successful init carries over to later requests and its
		// check passes at once.
		initCheckPassed = false;

		if (allChecksOpen) {
			if (Weltaren.verbose) {
				Log.i("WeltarenInitVerifier", "Starting Check: checkAppId");
			}

			if (TextUtils.isEmpty(appId)) {
				if (Weltaren.eventListener != null) {
					Weltaren.eventListener
							.onError(WeltarenError.API_ERROR_INVALID_APP);
				}

				WeltarenInitVerifier.callback.onFailure();
				allChecksOpen = false;
			} else {
				appIdValid = true;
				// Cannot fire the callback yet, since advertiserIdReady and initCheckPassed were
				// just cleared.
				notifyIfReady();
			}
		}

		if (allChecksOpen) {

			if (Weltaren.verbose) {
				Log.i("WeltarenInitVerifier",
						"Starting Check: checkConnectivity");
			}

			ConnectivityManager cm = (ConnectivityManager) activity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			boolean connectionValidValue = false;

			// Any connected network passes, whatever its type.
			if (netInfo != null && netInfo.isConnected()) {
				if (netInfo != null && netInfo.isConnected()
						&& netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					connectionValidValue = true;
				} else if (netInfo != null && netInfo.isConnected()
						&& netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					connectionValidValue = true;
				} else {
					connectionValidValue = true;
				}
			}

			if (!connectionValidValue) {
				if (Weltaren.eventListener != null) {
					Weltaren.eventListener
							.onError(WeltarenError.API_ERROR_NO_INTERNET_CONNECTION);
				}

				WeltarenInitVerifier.callback.onFailure();
				allChecksOpen = false;
			} else {
				connectionValid = true;
				notifyIfReady();
			}
		}

		if (allChecksOpen) {

			if (Weltaren.verbose) {
				Log.i("WeltarenInitVerifier",
						"Starting Check: checkAndRetrieveAdvertiserId");
			}

			AdvertiserIdHandler advertiserIdHandler = new AdvertiserIdHandler(
					activity);

			// The fetch runs off the calling thread; its result arrives later through
			// AdvertiserIdHandler.
			new Thread(new AdIdFetcher(activity, advertiserIdHandler)).start();
			if (!initSucceeded) {

				if (Weltaren.verbose) {
					Log.i("WeltarenInitVerifier", "Starting Check: checkInit");
				}
				Weltaren.initInternal(activity, new InitHandler());
			} else {
				initCheckPassed = true;
				notifyIfReady();
			}
		}
	}

	/**
	 * Synchronized because it is reached from the checks here and from both result handlers.
	 */
	static synchronized void notifyIfReady() {
		if (appIdValid && connectionValid && advertiserIdReady
				&& initCheckPassed) {
			if (Weltaren.verbose) {
				Log.i("WeltarenInitVerifier", "All checks approved.");
			}

			callback.onResult(advertiserId);
		} else {
			if (Weltaren.verbose) {
				Log.i("WeltarenInitVerifier", "One or more checks failed.");
			}
		}
	}

}
