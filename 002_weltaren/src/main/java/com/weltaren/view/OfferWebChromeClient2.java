/*
 * Chrome client for the offer popup's web view that writes page console messages to the log under
 * tag OfferActivity, but only while Weltaren.verbose is set.
 */
package com.weltaren.view;

import android.util.Log;
import android.webkit.WebChromeClient;

import com.weltaren.Weltaren;

final class OfferWebChromeClient2 extends WebChromeClient {
	final OfferPopupActivity activity;

	OfferWebChromeClient2(OfferPopupActivity activity) {
		this.activity = activity;

	}

	@Override
	public void onConsoleMessage(String message, int lineNumber, String sourceID) {
		if (Weltaren.verbose)
			Log.i("OfferActivity", message);
	}

}
