/*
 * Checks each page the offer popup's web view starts to load and routes it one of three ways. If
 * Dimens says a store app can open a store link, the link goes to that app and the popup closes;
 * if no store app can and the link uses the market scheme, it is reloaded in the same web view as
 * a Play web page. Links ending in .apk go to the system DownloadManager, saving into the public
 * Downloads folder, and then the popup closes. Any other URL loads as usual.
 */
package com.weltaren.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.weltaren.Localisation;
import com.weltaren.Dimens;
import com.weltaren.Weltaren;

final class OfferWebViewClient2 extends WebViewClient {
	final OfferPopupActivity activity;

	OfferWebViewClient2(OfferPopupActivity activity) {
		this.activity = activity;
	}

	@SuppressLint("NewApi")
	@Override
	public void onPageStarted(WebView view, String url, Bitmap icon) {
		if (Weltaren.verbose)
			Log.i("OfferActivity", "url: " + url);

		if (Dimens.isStoreUrl(url)) {

			if (Dimens.canOpenMarket(activity)) {
				if (url.startsWith("https://play.google.com/store/apps/details")) {
					url = url.replace("https://play.google.com/store/apps/", "market://");
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				((Activity) activity.webView.getContext()).startActivity(intent);
				// Loading is stopped before finishing so the web view does not go on fetching the
				// store page that has just been handed off.
				view.stopLoading();
				activity.finish();
			} else if (Uri.parse(url).getScheme().equals("market")) {

				// no store app available: open the store page in the web view instead
				Uri uri = Uri.parse(url.replace("market://", "https://play.google.com/store/apps/"));

				String googlePlayUrl = "https://play.google.com/store/apps/details?" + uri.getQuery();
				WebView googlePlayView = activity.webView;
				googlePlayView.loadUrl(googlePlayUrl);
			}
		} else if (url.endsWith(".apk")) {
			Uri urlToDownload = Uri.parse(url);

			DownloadManager.Request request = new DownloadManager.Request(urlToDownload);
			request.setDescription("Description for the DownloadManager Bar");

			// API 11 and later get a system notification that stays after the download completes;
			// older versions only get a short toast.
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				request.allowScanningByMediaScanner();
				request.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			} else {
				String downloadingString = Localisation.getOrDefault("DOWNLOADING", Localisation.getLocalised("DOWNLOADING"));
				Toast toast = Toast.makeText(activity.getApplicationContext(), downloadingString, Toast.LENGTH_SHORT);
				toast.show();
			}

			String fileName = Dimens.getFileNameFromUrl(url);
			// A fixed name is used whenever none can be taken from the URL.
			if (fileName == null)
				fileName = "download.apk";
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

			DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
			dm.enqueue(request);

			// The download is already queued with the system, so the page load is stopped and the
			// popup closes.
			view.stopLoading();
			activity.finish();

		} else
			super.onPageStarted(view, url, icon);
	}
}
