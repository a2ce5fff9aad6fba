package com.weltaren.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps navigation inside the support WebView and hides the loading dialog
 * when a page has finished loading.
 * 
 */

final class SupportWebViewClient extends WebViewClient {
	final SupportFragment fragment;
	SupportWebViewClient(final SupportFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Returning true after loadUrl keeps each link in this WebView instead of opening another app.
	 */
	public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		view.loadUrl(url);
		return true;
	}

	public final void onPageFinished(final WebView view, final String url) {
		// This runs for every page that finishes, so the dialog is dismissed only while it is
		// still showing.
		if (this.fragment.loadingDialog.isShowing())
			this.fragment.loadingDialog.dismiss();
	}
}
