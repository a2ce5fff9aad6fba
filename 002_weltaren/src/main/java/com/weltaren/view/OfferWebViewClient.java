/*
 * Intercepts every page the offer web view starts loading and routes it one of three ways. Store
 * URLs, as judged by Dimens.isStoreUrl, go to the market app when Dimens.canOpenMarket allows;
 * otherwise market links are rewritten to the web store page and reloaded. Other URLs ending in
 * .apk are handed to the system DownloadManager and the activity closes, and anything else loads
 * normally.
 */
package com.weltaren.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.weltaren.Localisation;
import com.weltaren.Dimens;
import com.weltaren.Weltaren;

final class OfferWebViewClient extends WebViewClient {

    private final OfferActivity activity;

    OfferWebViewClient(OfferActivity activity) {
        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView, java.lang.String, android.graphics.Bitmap)
     */
    @SuppressLint("NewApi")
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (Weltaren.verbose) Log.i("OfferActivity", "url: "+url);
        if (!Dimens.isStoreUrl(url)) {
            if (url.endsWith(".apk")) {
                Uri uri = Uri.parse(url);
                DownloadManager.Request request = new DownloadManager.Request(uri);

                request.setDescription("Description for the DownloadManager Bar");

                // API 11 and up get media scanning and a notification shown during and after the
                // download. Older versions show a short toast with the localised DOWNLOADING text
                // instead.
                if (Build.VERSION.SDK_INT >= 11) {
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                } else {
                    String message = Localisation.getOrDefault("DOWNLOADING", Localisation.getLocalised("DOWNLOADING"));
                    Toast toast = Toast.makeText(activity.getApplicationContext(),
                            message,
                            Toast.LENGTH_SHORT); 
                    toast.show();
                }

                String fileName = Dimens.getFileNameFromUrl(url) ;
                // Falls back to download.apk when Dimens.getFileNameFromUrl returns null.
                if (fileName == null) {
                    fileName = "download.apk";
                }
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

                DownloadManager manager =
                        (DownloadManager)activity.getSystemService(Context.DOWNLOAD_SERVICE);
                manager.enqueue(request);
                // Loading stops before finish, leaving the file for DownloadManager to fetch.
                view.stopLoading();
                activity.finish();
            }   
            else {
                super.onPageStarted(view, url, favicon);
            }
        } else {
            if (Dimens.canOpenMarket(activity)) {
                if (url.startsWith("https://play.google.com/store/apps/details")) {
                    url = url.replace("https://play.google.com/store/apps/", "market://");
                }
                Intent intent = new Intent(Intent.ACTION_VIEW); //Action Intent (Open Market)  
                intent.setData(Uri.parse(url));  //Data is URL to market entry
                // This cast requires the web view to have been created with an Activity context.
                Activity hostActivity = (Activity)activity.webView.getContext() ;
                hostActivity.startActivity(intent); 
                view.stopLoading();
                activity.finish();
            } else if (Uri.parse(url).getScheme().equals("market")) {
                url = url.replace("market://", "https://play.google.com/store/apps/");
                Uri uri = Uri.parse(url);
                String marketURL = "https://play.google.com/store/apps/details?" + uri.getQuery();
                activity.webView.loadUrl(marketURL);
            }
        }
    }
}
