/*
 * Shows a full-screen WebView that loads the "clickURL" extra and checks every page start to
 * decide where the user goes next. Store links become a market intent or a web store page. ".apk"
 * links are handed to DownloadManager. Server landing pages mark the start of a video. The fields
 * initialPage, redirected and initialUrl are shared by the WebViewClient callbacks so that
 * onPageFinished dismisses the loading indicator and runs HTML extraction only for a page that
 * finished without a redirect. Every exit goes through finish(Intent): while the static
 * sIsShowingVideo flag is set it opens VideoExitQueryDialogActivity instead, and onActivityResult
 * finishes for real once that dialog returns RESULT_OK.
 */
package com.weltaren.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.weltaren.AssetCache;
import com.weltaren.BitmapLoadListener;
import com.weltaren.Dimens;
import com.weltaren.HtmlProcessor;
import com.weltaren.Localisation;
import com.weltaren.MyJavaScriptInterface;
import com.weltaren.Weltaren;
import com.weltaren.WeltarenError;
import com.weltaren.model.WeltarenAdType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * WebView which is used to open offer or backbutton actions etc
 * and let them go back to Weltaren SDK once the user finishes what he need
 */
public class OfferActivity extends Activity {

	/**
	 * Created in onCreate and set to null in finish after destroy, which is why
	 * invokeWebViewMethod checks it for null.
	 */
	WebView webView;
	
	// used to identify initial loaded page
	boolean initialPage = true;
	/**
	 * Set by shouldOverrideUrlLoading when a navigation follows an earlier one, and cleared by the
	 * next onPageFinished that skips its work.
	 */
	boolean redirected = false;
	/**
	 * The last server landing URL seen in onPageStarted; while it is still null, onPageFinished
	 * never calls HtmlProcessor.
	 */
	String initialUrl;
	
	// flag which indicates if video is active or not, used to show video exit query dialog when finishing
	public static boolean sIsShowingVideo;
	
	/**
	 * Hidden unless the ad is video or mobile content, but onBackPressed still reaches its
	 * listener through performClick.
	 */
	private ImageButton closeButton;
	/**
	 * Stays null when there is no intent; otherwise it comes from the "conversionType" extra, with
	 * ordinal 1 when that extra is absent.
	 */
	private WeltarenAdType adType;
	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override	
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// hide activity control bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// URL string which is opened in main view webview 
		String URL = null;
		
		// get information provided by intent
		Intent intent = this.getIntent();
		if (intent != null) {
			URL = intent.getStringExtra("clickURL");
			if (Weltaren.verbose) Log.i("OfferActivity","URL: " + URL);
			adType = WeltarenAdType
					.fromOrdinal(intent.getIntExtra("conversionType", 1));
			
		}

		// create layout
		FrameLayout layout = new FrameLayout(this);
		layout.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		layout.setBackgroundColor(Color.TRANSPARENT);

		// create webview with params etc
		webView = new WebView(this);
		
		WebSettings webSettings = webView.getSettings();		
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportZoom(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webSettings.setPluginState(WebSettings.PluginState.ON);
        
		webView.setBackgroundColor(Color.TRANSPARENT);
		
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Bridge between JS and device system; before API 17 any page it loads could reach every
        // public method through it, so it is added only where just the annotated methods are open.
        MyJavaScriptInterface javascriptInterface = new MyJavaScriptInterface(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(javascriptInterface, "HTMLOUT");
        }
		
		// create close buttons
		closeButton = new ImageButton(this);
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		// The bitmap arrives through the listener; on failure the button stays transparent and
		// imageless but can still be clicked.
		AssetCache.loadImage(this, "ic_close_button.png", new BitmapLoadListener() {

			@Override
			public void onBitmapLoaded(Bitmap responseBitmap) {
				closeButton.setImageBitmap(responseBitmap);
			}

			@Override
			public void onBitmapFailed() {}
		});
		closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
		// The button is a square of 60 times Dimens.scale pixels pinned to the top-right corner,
		// so a scale of 2 gives a 120 by 120 pixel button.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				(int) (Dimens.scale * 60), (int) (Dimens.scale * 60), Gravity.TOP
						| Gravity.RIGHT);
		closeButton.setLayoutParams(lp);

		// configure close buttons
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Passing null makes the result RESULT_OK with no data, unless the video flag
				// redirects the call to the exit dialog.
				finish(null);
			}
		});

		// set different close button visibility based on offer type
		closeButton.setVisibility(View.GONE);
		
        // Only these two ad types show the close button and are locked to landscape in onResume.
        if (adType == WeltarenAdType.VIDEO || adType == WeltarenAdType.MOBILE_CONTENT) {
            if (Weltaren.verbose) Log.i("OfferActivity","adType.toString()"+adType.toString());
            
            closeButton.setVisibility(View.VISIBLE);
            DisplayMetrics dm = getResources().getDisplayMetrics();
        }

		// check redirections

		final String SERVER_LANDING_URL_POPUP = "landingURL.jsf";
		
		final String SERVER_LANDING_URL_VIDEO = "script.jsf";
        final String SERVER_LANDING_URL_VAST = "vast.jsf";
        final String SERVER_LANDING_URL_YT = "yt.jsf";
		
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				
				// store initial url
				if (url.contains(SERVER_LANDING_URL_POPUP) ||
				        url.contains(SERVER_LANDING_URL_VIDEO) ||
				            url.contains(SERVER_LANDING_URL_VAST) ||
				                url.contains(SERVER_LANDING_URL_YT)) {
                    
                    initialUrl = url;
                    
                    Dimens.showLoading(OfferActivity.this);
                    
                    // in case we popup video, set video flag
                    if (!url.contains(SERVER_LANDING_URL_POPUP)) {
                        sIsShowingVideo = true;
                    }
				}
				
				// Any page start clears this, so a later override in shouldOverrideUrlLoading
				// counts as a redirect.
				initialPage = false;

				if (Weltaren.verbose) Log.i("OfferActivity","url: "+url);
				
				// A store link always ends the video state before it is handled.
				if (Dimens.isStoreUrl(url)) {
    				    
		            sIsShowingVideo = false;
                
					if (Dimens.canOpenMarket(OfferActivity.this)) {
						if (url.startsWith("https://play.google.com/store/apps/details")) {
							url = url.replace("https://play.google.com/store/apps/", "market://");
						}
						Intent marketIntent = new Intent(Intent.ACTION_VIEW);
						marketIntent.setData(Uri.parse(url));
						// The market intent is not started here; it goes back to the caller as the
						// result data of finish.
						view.stopLoading();
						Dimens.dismissLoading();
						finish(marketIntent);
						return;
					}
					else {
						Uri marketUri = Uri.parse(url);
						if (marketUri.getScheme().equals("market")) {
    						marketUri = Uri.parse(url.replace("market://", "https://play.google.com/store/apps/"));
    						String httpMarketUrl = "https://play.google.com/store/apps/details?" + marketUri.getQuery();
    						webView.loadUrl(httpMarketUrl);
							return;
						} 
					}
				}
				else {
				    
					// An APK link always closes the activity after this block, whether or not a
					// download was queued.
					if (url.endsWith(".apk")) {
        			    
    			        sIsShowingVideo = false;
    					    
						// With storage permission, the download dialog is shown and the file is
						// queued into the public Downloads folder. Without it, the registered
						// event listener, if any, gets CLIENT_ERROR_MISSING_PERMISSION.
						if (Dimens.hasPermission(OfferActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						   
							// show download interstitial for my downloads view
							Intent downloadDialogIntent = new Intent(OfferActivity.this, ApkDownloadDialogActivity.class);
							startActivity(downloadDialogIntent);
							
							DownloadManager mgr = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
							Uri downloadUri = Uri.parse(url);
							DownloadManager.Request request = new DownloadManager.Request(downloadUri);

							request.setDescription("Description for the DownloadManager Bar");
							// From HONEYCOMB on, progress and completion are shown in the system
							// notification; older devices get a localised toast instead.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								request.allowScanningByMediaScanner();
								request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
							}
							else {
								String downloadingMessage = Localisation.getOrDefault("DOWNLOADING_POPUP_MSG",Localisation.getLocalised("DOWNLOADING_POPUP_MSG"));
								Toast.makeText(getApplicationContext(), downloadingMessage, Toast.LENGTH_SHORT).show();
							}

							// When no name can be taken from the URL, the file is saved as
							// "download.apk".
							String fileName = Dimens.getFileNameFromUrl(url);
							if(fileName == null)
								fileName = "download.apk";
							request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
							mgr.enqueue(request);
							view.stopLoading();							
						}
						else {
							// Notify using error listner
							if (Weltaren.getEventListener()!= null) {
									Weltaren.getEventListener().onError(WeltarenError.CLIENT_ERROR_MISSING_PERMISSION);
							}
						}
						
						Dimens.dismissLoading();
						finish(null);
						return;
					}
					
					// The base callback is called only for URLs that are neither store links nor
					// APKs.
					super.onPageStarted(view, url, favicon);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				// Every navigation is kept inside this WebView. Tracing the flags: the first load
				// clears initialPage in onPageStarted, so a following override sets redirected,
				// and that page's onPageFinished then skips its work.
				if (!initialPage) {
		            redirected = true;
		        }
		        initialPage = false;
		        
				view.loadUrl(url); // load inside
				return true;
			}

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
        
                // A page that finishes without a pending redirect resets initialPage to true and
                // goes on to dismiss the loading indicator and extract HTML; a redirected finish
                // only clears the flag and returns.
                if (!redirected) {
                    initialPage = true;
                }
                
                // check if load after redirect
                if (initialPage == false || redirected == true) {
                    redirected = false;
                    return;
                }
                
                Dimens.dismissLoading();
                
                if (initialUrl == null || view == null) {
                    if (Weltaren.verbose) Log.e("OfferActivity","OfferActivity | Cannot parse html for errors, initial url is null");
                    return;
                } else
                    HtmlProcessor.injectHtmlExtractor(view, url);
            }
            
		});
		
		// Chromium, enable console logs
		webView.setWebChromeClient(new WebChromeClient() {
			// Uses the older three-argument console callback, and logs only in verbose mode.
			public void onConsoleMessage(String message, int lineNumber, String sourceID) {
				if (Weltaren.verbose) Log.i("OfferActivity",message);
						
			}
		});
		
		webView.setLayoutParams(new ViewGroup.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		// add elements to activity layout
		layout.addView(webView);
		layout.addView(closeButton);

		// set content view
		setContentView(layout);

		// load url in this webview
		webView.loadUrl(URL);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		if (Weltaren.verbose) Log.i("OfferActivity","webview size:  "+webView.getWidth() + " /  "  + webView.getHeight());
	}

   /**
    * Calls a public no-argument WebView method by name through reflection. Lookup and invocation
    * errors are logged and swallowed, and nothing happens once finish has nulled the WebView.
    */
   private void invokeWebViewMethod(String methodName) {

      if (webView != null) {
         try {
            Method m = WebView.class.getMethod(methodName);
            m.invoke(webView);
         } catch (NoSuchMethodException e) {
            Log.e("No such method: " + methodName, e.toString());
         } catch (IllegalAccessException e) {
            Log.e("Illegal Access: " + methodName, e.toString());
         } catch (InvocationTargetException e) {
            Log.e("Invocation Target Exception: " + methodName, e.toString());
         }
      }
   }

	@Override
	protected void onPause() {
		super.onPause();

		// Pauses the WebView and releases the landscape lock that onResume may have set.
		invokeWebViewMethod("onPause");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
	
	@Override
	protected void onStop() {
	    // Clearing the flag here means a finish after the activity has been stopped skips the exit
	    // dialog.
	    sIsShowingVideo = false;
	    
	    super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		invokeWebViewMethod("onResume");
		
        // Video and mobile content are forced to sensor landscape on every resume; onPause undoes
        // this.
        if (adType == WeltarenAdType.VIDEO ||
                adType == WeltarenAdType.MOBILE_CONTENT) {
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
	}
	
	@Override
	// make back button click close button
	public void onBackPressed() {
		// Back behaves exactly like the close button, even while that button is GONE.
		closeButton.performClick();
	}
	
	/**
	 * The given intent becomes the result data, and the result code is always RESULT_OK. While
	 * sIsShowingVideo is set, nothing is torn down; the app id and client id extras are forwarded
	 * to the exit dialog, and its answer comes back through onActivityResult.
	 */
	public void finish(Intent intent) {
	    
	    if (sIsShowingVideo) {
	        
	        Intent exitQueryDialog = new Intent(this, VideoExitQueryDialogActivity.class);
	        exitQueryDialog.putExtra(VideoExitQueryDialogActivity.APP_ID_EXTRA, getIntent().getStringExtra(VideoExitQueryDialogActivity.APP_ID_EXTRA));
	        exitQueryDialog.putExtra(VideoExitQueryDialogActivity.CLIENT_ID_EXTRA, getIntent().getStringExtra(VideoExitQueryDialogActivity.CLIENT_ID_EXTRA));
	        this.startActivityForResult(exitQueryDialog, VideoExitQueryDialogActivity.SBY_EXIT_QUERY_DIALOG_ACTIVITY_RESULT);
            
	        return;
	    }
	    
		// Teardown order matters: loading stops, the page is blanked, caches are cleared and both
		// clients are detached so no callback fires any more. The WebView is removed from its
		// parent before destroy, as the platform requires.
		if (webView != null) {
			webView.stopLoading();
			webView.loadUrl("about:blank");
			webView.clearHistory();
			webView.clearCache(true);
			webView.destroyDrawingCache();
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
			unregisterForContextMenu(webView);
			webView.removeAllViews();

			ViewGroup parent = (ViewGroup) webView.getParent();
			if (parent != null) {
				parent.removeView(webView);
			}

			webView.destroy();
			webView = null;		
		}
		setResult(RESULT_OK, intent);
		super.finish();	
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        // result of the video exit query dialog
        if (requestCode == VideoExitQueryDialogActivity.SBY_EXIT_QUERY_DIALOG_ACTIVITY_RESULT) {
            
            if (Weltaren.verbose) Log.i("OfferActivity","onActivityResult | SBY_EXIT_QUERY_DIALOG_ACTIVITY_RESULT. resultCode= "+resultCode);
            
            if (resultCode == RESULT_OK) {
                sIsShowingVideo = false;
                finish(null);
            }
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }
}
