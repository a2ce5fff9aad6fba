/*
 * Bridge object whose annotated methods page JavaScript can call: one forwards extracted HTML to
 * HtmlProcessor's error checks, the other clears the video-showing flags shared by both offer
 * activities.
 */
package com.weltaren;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.weltaren.view.OfferActivity;
import com.weltaren.view.OfferPopupActivity;

/**
 * This is a helper class that exposes the processHTML method to javescript in the
 * loaded webpage so that the already loaded html can be sent for processing by the SDK.
 */
public class MyJavaScriptInterface {

	private static final String TAG = "MyJavaScriptInterface";

	private Activity mActivity;

	public MyJavaScriptInterface(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Android invokes JavascriptInterface methods on a WebView background thread, not the UI
	 * thread.
	 */
	@JavascriptInterface
	public void processHTML(String html, String sessionId, String adId) {
	    if (Weltaren.verbose) { Log.d(TAG, "processHTML | html = " + html + ", sessionId = " + sessionId + ", adId = " + adId); }
	    HtmlProcessor.checkProcessedHtml(mActivity, html, sessionId, adId);
	}

	// Called from the ad page's javascript when a video ends.
	@JavascriptInterface
	public void videoEventEnd() {
		if (Weltaren.verbose) { Log.i(TAG, "JavascriptInterface | videoEventEnd"); }
		// Clears both activities' static flags, whichever one showed the video.
		OfferPopupActivity.sIsShowingVideo = false;
		OfferActivity.sIsShowingVideo = false;
	}

}
