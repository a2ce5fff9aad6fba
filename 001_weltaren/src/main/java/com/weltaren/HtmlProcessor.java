/*
 * Pulls the HTML of a page shown in a WebView back into Java and scans it for signs of a failed
 * ad. injectHtmlExtractor runs script that hands the page markup, session id and ad id to a
 * JavaScript bridge object named HTMLOUT; checkProcessedHtml, called from
 * MyJavaScriptInterface.processHTML, reports empty pages or pages with known error text to the
 * configured error report URL.
 */
package com.weltaren;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Locale;

public final class HtmlProcessor {

	// ===============================================
	// == HTML EXTRACTION
	// ===============================================

	public static void injectHtmlExtractor(WebView webView, final String webAddress) {
		final String adId = Dimens.getUrlParameter("a", webAddress);
		final String sessionId = Dimens.getUrlParameter("s", webAddress);
		// Pages lacking either the a or the s URL parameter are not inspected.
		if (TextUtils.isEmpty(adId) || TextUtils.isEmpty(sessionId)) {
			return;
		}

		try {
			// The bridge receives (html, sessionId, adId) in that order, matching
			// MyJavaScriptInterface.processHTML; exceptions from loadUrl are ignored.
			webView.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'," + toJsStringLiteral(sessionId) + "," + toJsStringLiteral(adId) + ");");
		} catch (Exception ignored) {}
	}

	private static String toJsStringLiteral(String value) {
		StringBuilder sb = new StringBuilder("'");
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append(String.format(Locale.US, "\\u%04x", (int) c));
			}
		}
		return sb.append('\'').toString();
	}

	// ===============================================
	// == HTML ERROR HANDLING AND CHECKING
	// ===============================================

	private static final ArrayList<String> knownErrorMessages = new ArrayList<String>() {{
	    add("noads.gif");
	    add("ad not available");
	    add("http status 500");
	    add("404 not found");
    add("We're sorry, the requested URL was not found on this server");
	    add("502 bad gateway");
	    add("HTTP Status 404");
	}};	
	
	private static final String suspectedErrorUrlFormat = "sessionId=%s&adId=%s&errorMsg=%s";

	public static void checkProcessedHtml(Context context, String htmlString, String sessionId, String adId) {
		Log.d("html_debug","htmlString = " + htmlString);
		if (TextUtils.isEmpty(htmlString)) {
			reportSuspectedError(sessionId, adId, String.format("Suspected problem in client processed html: %s", "Ad stopped on empty HTML page."));
			return;
		}

		String errorText;
		// Only the first matching error text is reported.
		if (!TextUtils.isEmpty(errorText = findKnownError(htmlString))) {
			reportSuspectedError(sessionId, adId, String.format("Suspected problem in client processed html: %s", errorText));
			return;
		}
	}

	private static void reportSuspectedError(String sessionId, String adId, String errorMsg) {
		String finalUrl = String.format(WeltarenConfig.getErrorReportBaseUrl() + suspectedErrorUrlFormat, Uri.encode(sessionId), Uri.encode(adId), Uri.encode(errorMsg));
		if (Weltaren.verbose) { Log.d("TAG", "reportSuspectedError | finalUrl = " + finalUrl); }
		ServerClient.requestString(finalUrl, null);
	}

	/**
	 * Matches case-insensitively and returns the entry in its listed spelling, checking in list
	 * order: a page containing "HTTP Status 404" and none of the earlier entries yields "HTTP
	 * Status 404".
	 */
	private static String findKnownError(String htmlString) {
		htmlString = htmlString.toLowerCase();
	    for (String knownErrorMessage : knownErrorMessages) {
	    	String errorMsg = knownErrorMessage.toLowerCase();
	    	if (htmlString.contains(errorMsg))
	    		return knownErrorMessage;
	    }
	    return null;
	}

}
