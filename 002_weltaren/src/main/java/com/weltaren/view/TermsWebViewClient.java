package com.weltaren.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class TermsWebViewClient extends WebViewClient
{
	final TermsFragment f;
	
	TermsWebViewClient(TermsFragment termsFragment) {
		this.f = termsFragment;
	}

	/**
	 * Loads every link inside this WebView instead of handing it to another app.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		view.loadUrl(url);

		return true;
	}

	/**
	 * Closes the loading dialog once a page finishes.
	 */
	@Override
	public void onPageFinished(WebView view, String url)
	{
		
		if (f.loadingDialog.isShowing())
		{
			f.loadingDialog.dismiss();
		}
	}
}
