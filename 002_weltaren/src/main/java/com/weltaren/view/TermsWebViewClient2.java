/*
 * WebViewClient that loads each followed link in the same WebView, reporting it as handled, and
 * closes the owning fragment's progress dialog when a page finishes loading.
 */
package com.weltaren.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class TermsWebViewClient2 extends WebViewClient {

	final TermsFragment2 owner;

	TermsWebViewClient2(TermsFragment2 owner) {
		this.owner = owner;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		webView.loadUrl(url);
		return true;
	}

	public void onPageFinished(WebView view, String url) {
		if (owner.progressDialog.isShowing()) {
			owner.progressDialog.dismiss();
		}
	}
}
