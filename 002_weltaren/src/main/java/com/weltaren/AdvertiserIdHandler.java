package com.weltaren;

import android.app.Activity;
import android.util.Log;

/**
 * Receives the result of the background advertiser id fetch and hands it to WeltarenInitVerifier.
 */
final class AdvertiserIdHandler implements AdIdCallback {

	private final Activity activity;

	AdvertiserIdHandler(final Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResult(String advertiserId) {
		if (Weltaren.verbose) {
			Log.i("WeltarenInitVerifier", "advertiserId " + advertiserId);
		}

		// The id is stored before the ready flag is set, so notifyIfReady never reads a stale id.
		WeltarenInitVerifier.advertiserId = advertiserId;
		WeltarenInitVerifier.advertiserIdReady = true;
		WeltarenInitVerifier.notifyIfReady();
	}

	@Override
	public final void onError(WeltarenError error) {

		if (Weltaren.verbose) {
			Log.i("WeltarenInitVerifier", error.toString());
		}

		// Only an opt-out stops the run. Other errors are logged only and leave advertiserIdReady
		// false.
		if (error == WeltarenError.API_ERROR_USER_OPT_OUT) {
			if (Weltaren.eventListener != null) {
				Weltaren.eventListener.onError(error);
			} else {
				// With no event listener, the opt-out is handled through WeltarenUtils using this
				// activity.
				WeltarenUtils.onUserOptOut(activity);
			}

			WeltarenInitVerifier.allChecksOpen = false;
		}
	}
}
