/*
 * Keeps every link the terms page follows inside the same WebView, and closes TermsFragment's
 * loading dialog once a page finishes loading.
 */
package com.weltaren.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class TermsWebViewClient extends WebViewClient
{
	final TermsFragment fragment;
	
	TermsWebViewClient(TermsFragment termsFragment) {
		this.fragment = termsFragment;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		view.loadUrl(url);

		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		
		if (fragment.loadingDialog.isShowing())
		{
			fragment.loadingDialog.dismiss();
		}
	}
}
