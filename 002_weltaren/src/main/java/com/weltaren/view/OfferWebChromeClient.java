/*
 * Passes the offer page's JavaScript console messages to the log under the OfferActivity tag, but
 * only when Weltaren.verbose is set.
 */
package com.weltaren.view;

import android.util.Log;
import android.webkit.WebChromeClient;

import com.weltaren.Weltaren;

final class OfferWebChromeClient extends WebChromeClient {

    private final OfferActivity activity;

    OfferWebChromeClient(OfferActivity activity) {

        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see android.webkit.WebChromeClient#onConsoleMessage(java.lang.String, int, java.lang.String)
     */
    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        // Only the message text is logged; the line number and source are dropped.
        if (Weltaren.verbose) Log.i("OfferActivity", message);
    }

}
