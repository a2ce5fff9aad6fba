/*
 * Detects error pages in ad web views. processHtml reads the a and s parameters from a URL and
 * runs JavaScript that hands the page's full HTML and those ids to window.HTMLOUT.processHTML.
 * checkHtml scans that HTML, ignoring case, for known error phrases. On a match, or on empty HTML,
 * reportSuspectedError fetches the error-report URL with the encoded ids and message.
 */
package com.weltaren;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Checks HTML from the Wall/Offerwall for known error phrases and reports suspected errors to the server.
 */
public final class HtmlErrorChecker {

	/**
	 * Phrases are tried in list order and the first match wins, so when several appear, the
	 * earliest one in this list is reported.
	 */
	private final static ArrayList<String> knownErrorPhrases = new ArrayList<String>() {
		{
			add("noads.gif");
			add("ad not available");
			add("http status 500");
			add("404 not found");
			add("We're sorry, the requested URL was not found on this server");
			add("502 bad gateway");
			add("HTTP Status 404");
		}
	};

	/**
	 * The three %s slots are filled in order by sessionId, adId and errorMsg, each URI-encoded
	 * first.
	 */
	private final static String reportUrlFormat = WeltarenConfig.getErrorReportBaseUrl()+"?sessionId=%s"+
			"&adId=%s"+
			"&errorMsg=%s";

	public static void processHtml(final WebView view, final String url) {
		final String adId = Dimens.getUrlParameter("a", url);
		final String sessionId = Dimens.getUrlParameter("s", url);

		// Without both ids no script is run, so such pages are never checked.
		if (TextUtils.isEmpty(adId) || TextUtils.isEmpty(sessionId))
			return;

		// Any exception from loadUrl is swallowed, and the check is silently skipped.
		try {
			// ids come from the url, so they are passed as escaped JS string literals
			view.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>',"+JSONObject.quote(sessionId)+","+JSONObject.quote(adId)+");");
		} catch (final Exception e) {
		}
	}

	public static void checkHtml(final Context context, final String html, final String sessionId, final String adId) {
		// Null or empty HTML is reported with a fixed message instead of being scanned.
		if (TextUtils.isEmpty(html)) {
			reportSuspectedError(sessionId, adId, String.format("Suspected problem in client processed html: %s", "Ad stopped on empty HTML page."));
			return;
		}

		final String htmlLowerCase = html.toLowerCase();

		String suspectError = null;

		for (final String knownPhrase : knownErrorPhrases) {
			if (htmlLowerCase.contains(knownPhrase.toLowerCase())) {
				suspectError = knownPhrase;
				break;
			}
		}

		if (!TextUtils.isEmpty(suspectError))
			reportSuspectedError(sessionId, adId, String.format("Suspected problem in client processed html: %s", suspectError));
	}

	private static void reportSuspectedError(final String sessionId, final String adId, final String errorMsg) {
		
		final String finalUrl = String.format(reportUrlFormat, Uri.encode(sessionId), Uri.encode(adId), Uri.encode(errorMsg));
		
		 if(Weltaren.verbose)
	            Log.d("TAG", "reportSuspectedError | finalUrl = " + finalUrl);
		 
		// The second argument is null, and nothing here reads the response.
		Network.fetchString(finalUrl, null);
	}
}
