/*
 * Shows an offer URL in a JavaScript-enabled WebView inside a dimmed, inset popup with a close
 * button, optionally animated in by the animation passed in the launching intent. The
 * WebViewClient intercepts store links and .apk links: it hands store links to a market app or
 * rewrites them, and it queues APK downloads, closing the popup either way. The static
 * sIsShowingVideo flag is set whenever a page starts loading. While it is set, finish() opens
 * VideoExitQueryDialogActivity instead of closing, and a RESULT_OK from that dialog clears the
 * flag and finishes for real. onStop resets SdkState, notifies the event listener and may show the
 * PointsSession.
 */
package com.weltaren.view;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.annotation.SuppressLint;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.weltaren.AssetCache;
import com.weltaren.BitmapLoadListener;
import com.weltaren.Dimens;
import com.weltaren.HtmlProcessor;
import com.weltaren.Localisation;
import com.weltaren.MyJavaScriptInterface;
import com.weltaren.PointsSession;
import com.weltaren.SdkState;
import com.weltaren.Weltaren;
import com.weltaren.model.WeltarenAdType;
import com.weltaren.view.animations.WeltarenAnimation;
import com.weltaren.view.animations.WeltarenRotateAnimation;
import com.weltaren.view.animations.WeltarenScaleAnimation;
import com.weltaren.view.animations.WeltarenSideSlideAnimation;

import java.lang.reflect.InvocationTargetException;

public class OfferPopupActivity extends Activity {
   
    public static final String APP_ID_EXTRA = "APP_ID_EXTRA";
	public static final String CLIENT_ID_EXTRA = "CLIENT_ID_EXTRA";
    
    /**
     * Views are built only when the intent carries extras; rootLayout holds a semi-transparent
     * backdrop, popupFrame is the inset popup and contentLayout holds the WebView.
     */
    private FrameLayout rootLayout;
    private OutlineFrameLayout popupFrame;
    private LinearLayout contentLayout;
    WebView webView;
	ImageButton closeButton;
	String appId;
    String clientId;
	long startTime;
    private String clickUrl;
    private WeltarenAnimation animation;
    private WeltarenAdType adType;
    
    /**
     * Static, so it is shared by every instance. It is set on each page start and cleared when a
     * store or APK link closes the popup, after the exit dialog returns RESULT_OK, and in onStop;
     * finish() reads it to decide between asking and closing.
     */
    public static boolean sIsShowingVideo = false;
    
    
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        // Going full screen by notifying the window manager.
		getWindow().setFlags(
        		WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
        		WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        // Window features must be requested before setContentView, so this runs before any content
        // is attached; FLAG_NOT_TOUCH_MODAL lets touches outside the window's bounds reach the
        // windows behind it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        
        Dimens.initScreenSize(this);
        

        Intent intent = getIntent();
        Bundle extras;
        if (intent != null && (extras = intent.getExtras()) != null) {
        	// Extracting data from the view triggering parent activity intent
    		adType = WeltarenAdType.fromOrdinal(extras.getInt("conversionType", 1));
    		if(Weltaren.verbose) {
    			Log.i("OfferActivity", "adType.toString()" + adType.toString());
    		}
    		if(adType == WeltarenAdType.VIDEO || adType == WeltarenAdType.MOBILE_CONTENT) {
    			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    		}
    		
            clickUrl = extras.getString("clickURL");
            
            animation = extras.getParcelable("ANIMATION_EXTRA");

            appId = extras.getString(APP_ID_EXTRA);
            clientId = extras.getString(CLIENT_ID_EXTRA);
            
            rootLayout = new FrameLayout(this);

            popupFrame = new OutlineFrameLayout(this);

            closeButton = new ImageButton(this);
            // Reports the close through Dimens before finishing, so onBackPressed, which clicks
            // this button, reports the same way.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	Dimens.reportBackPressed(getApplicationContext(), appId, clientId);
                    finish();
                }
            });
            
            contentLayout = new OutlineLinearLayout(this);

            webView = new WebView(this);
            
            WebSettings webSettings = webView.getSettings();
            
            webSettings.setJavaScriptEnabled(true);
    		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    		webSettings.setSupportZoom(false);
    		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
    		webView.setBackgroundColor(Color.TRANSPARENT);
    		webSettings.setPluginState(WebSettings.PluginState.ON);
    		webSettings.setLoadWithOverviewMode(true);
    		webSettings.setUseWideViewPort(false);
            
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {  // before 17 a page reaches every public method
                webView.addJavascriptInterface(new MyJavaScriptInterface(this), "HTMLOUT");
            }
            
            @SuppressWarnings("deprecation")
			WebViewClient webViewClient = new WebViewClient() {

            	@SuppressLint("NewApi")
				@Override
            	public void onPageStarted(WebView view, String url, Bitmap favicon) {
            		// Any page start counts as showing content, so from the first load on, closing
            		// the popup goes through the exit dialog in finish().
            		sIsShowingVideo = true;
            		if(Weltaren.verbose) {
            			Log.i("OfferActivity", "url: " + url);
            		}
            		if(Dimens.isStoreUrl(url)) {
            			if(Dimens.canOpenMarket(OfferPopupActivity.this)) {
            				// With a market app available, a web details link has its prefix
            				// swapped for the market scheme, so the query such as id=x is kept and
            				// the store app opens it directly.
            				if(url.startsWith("https://play.google.com/store/apps/details")) {
    							url = url.replace("https://play.google.com/store/apps/", "market://");
    						}
    						Intent viewIntent = new Intent(Intent.ACTION_VIEW);
    						viewIntent.setData(Uri.parse(url));
    						Context context = webView.getContext();
    						((Activity) context).startActivity(viewIntent);
    						view.stopLoading();
    						// The flag is cleared before finish() so the exit dialog is skipped
    						// and the popup closes immediately after handing off the link.
    						sIsShowingVideo = false;
    						finish();
    						return;
            			}
            			Uri urlUri = Uri.parse(url);
            			String urlScheme = urlUri.getScheme();
            			// With no market app, a market-scheme link is rewritten to the web details
            			// page carrying the same query string and loaded in this WebView instead.
            			if(urlScheme.equals("market")) {
            				urlUri = Uri.parse(url.replace("market://", "https://play.google.com/store/apps/"));
    						url = "https://play.google.com/store/apps/details" + "?" + urlUri.getQuery();
    						webView.loadUrl(url);
    						return;
    					}
            		} else {
            			// Only URLs ending in .apk are downloaded; they are queued with
            			// DownloadManager into the public Downloads directory rather than shown in
            			// the page.
            			if(url.endsWith(".apk")) {
            				Uri source = Uri.parse(url);
    						DownloadManager.Request request = new DownloadManager.Request(source);
    						request.setDescription("Description for the DownloadManager Bar");
    						// On Honeycomb and later the system notification reports completion;
    						// older devices get a localised toast instead.
    						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
    							request.allowScanningByMediaScanner();
    							request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
    						} else {
    							String downloadMessage = "DOWNLOADING_POPUP_MSG";
    							String localiseDownloadMessage = Localisation.getLocalised(downloadMessage);
    		                    downloadMessage = Localisation.getOrDefault(downloadMessage, localiseDownloadMessage);
    							Toast.makeText(getApplicationContext(), downloadMessage, Toast.LENGTH_SHORT).show();
    						}
    						String extractedFileName = Dimens.getFileNameFromUrl(url);
    						// When no file name can be taken from the URL, the download is saved
    						// as download.apk.
    						if(extractedFileName == null) { extractedFileName = "download.apk"; }
    						request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, extractedFileName);
    						DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
    						manager.enqueue(request);
    						view.stopLoading();
    						sIsShowingVideo = false;
    						finish();
    						return;
            			}
            			super.onPageStarted(view, url, favicon);
            		}
            	}
            	
            	@Override
            	public void onPageFinished(WebView view, String url) {
            		// Each finished page is passed to HtmlProcessor.injectHtmlExtractor before
            		// default handling.
            		HtmlProcessor.injectHtmlExtractor(view, url);
            		super.onPageFinished(view, url);
            	}

            };

            webView.setWebViewClient(webViewClient);
            
            webView.setWebChromeClient(new WebChromeClient() {
            	
            	// Console output from the page is logged only in verbose mode.
            	public void onConsoleMessage(String logMessage, int lineNumber, String sourceID) {
            		if(Weltaren.verbose) {
            			Log.i("OfferActivity", logMessage);
            		}
            	}

            });
            
            Display display = getWindowManager().getDefaultDisplay();
            @SuppressWarnings("deprecation")
			int width = display.getWidth();
            @SuppressWarnings("deprecation")
			int height = display.getHeight();
            
            // The popup takes 90 percent of each screen dimension, and the rest is split evenly as
            // margins. On a 1080x1920 display the insets are 108 and 192, so the frame is 972x1728
            // with 54 and 96 pixel margins.
            double frameInsetScaling = 0.9;
            
            int contentInsetX = (int) (width - (width  * frameInsetScaling));
            int contentInsetY = (int) (height - (height * frameInsetScaling));
            
			FrameLayout.LayoutParams frame = new FrameLayout.LayoutParams(width - contentInsetX, height - contentInsetY);
            frame.setMargins(contentInsetX / 2, contentInsetY / 2, contentInsetX / 2, contentInsetY / 2);
            // The initial -3 sizes are never used, because width and height are overwritten just
            // below with the frame size.
            FrameLayout.LayoutParams webFrameLayout = new FrameLayout.LayoutParams(-3, -3);
            contentLayout.setBackgroundColor(Color.WHITE);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            webFrameLayout.width = width - contentInsetX;
            webFrameLayout.height = height - contentInsetY;
            webFrameLayout.setMargins(0, 0, 0, 0);

            LinearLayout.LayoutParams frameContent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            webView.setLayoutParams(frameContent);
            // The margins still apply although set after setLayoutParams, because the WebView
            // holds this same params object.
            frameContent.setMargins(2, 2, 2, 2);
            FrameLayout.LayoutParams rootLayout_layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            rootLayout.setLayoutParams(rootLayout_layoutParams);
            closeButton.setBackgroundColor(0);
            
            // The close button image is loaded asynchronously. If loading fails the button keeps
            // no image, but it stays clickable with a transparent background.
            AssetCache.loadImage(this,
                    "ic_close_button.png",
                    new BitmapLoadListener() {

                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            closeButton.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onBitmapFailed() {
                        }
                    });
            
            closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
            // The close button is a square 15 percent of screen height, anchored top-right. At
            // height 1920 it is 288 pixels, with a top margin of 48 and a right margin of 27.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (height * 0.15), (int) (height * 0.15), Gravity.TOP | Gravity.RIGHT);
            params.setMargins(0, contentInsetY / 4, contentInsetX / 4, 0);
            closeButton.setLayoutParams(params);
            contentLayout.setLayoutParams(webFrameLayout);
            popupFrame.setLayoutParams(frame);
            
            // Composing the layouts

            // Inner content frame
            contentLayout.addView(webView);
            
            // Outer popup frame
            popupFrame.addView(contentLayout);
            
            // Close button
            popupFrame.addView(closeButton);

            rootLayout.addView(popupFrame);

            // Alpha 0xAA over black dims whatever lies behind the popup.
            rootLayout.setBackgroundColor(0xAA000000);
            
            webView.loadUrl(clickUrl);
        }   
        
        // The animation type chooses the entry effect. Each is built from the animation's screen
        // coordinates and wrapped in a LayoutAnimationController with zero delay, so all children
        // animate together on the root's first layout.
        startTime = System.currentTimeMillis();
        
        if (animation != null) {
            if (animation instanceof WeltarenScaleAnimation) {
                Animation animationSet = WeltarenScaleAnimation.scaleAnimation(((WeltarenScaleAnimation) animation).getScreenChoords());
                LayoutAnimationController layoutAnimationController = new LayoutAnimationController(animationSet, 0.0f);
                rootLayout.setLayoutAnimation(layoutAnimationController);
            } else if (animation instanceof WeltarenRotateAnimation) {
                // During the rotate entry the close button is hidden, and the listener shows it
                // again only when the animation ends.
                closeButton.setVisibility(View.INVISIBLE);
                WeltarenRotateAnimation rotateAnimation = (WeltarenRotateAnimation) animation;
                Animation animationSet = WeltarenRotateAnimation.rotateAnimation(rotateAnimation.getScreenChoords());
                
                LayoutAnimationController layoutAnimationController = new LayoutAnimationController(animationSet, 0.0f);
                layoutAnimationController.getAnimation().setAnimationListener(new Animation.AnimationListener(){

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        closeButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}

                    @Override
                    public void onAnimationStart(Animation animation) {}
                    
                });
                rootLayout.setLayoutAnimation(layoutAnimationController);
            } else if (animation instanceof WeltarenSideSlideAnimation) {
                WeltarenSideSlideAnimation slideAnimation = (WeltarenSideSlideAnimation) animation;
                Animation animationSet = WeltarenSideSlideAnimation.slideInAnimation(slideAnimation.getScreenChoords());
                LayoutAnimationController layoutAnimationController = new LayoutAnimationController(animationSet, 0.0f);
                rootLayout.setLayoutAnimation(layoutAnimationController);
            }
        }
        
        setContentView(rootLayout);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the close button's listener, so it reports the close and follows the
        // same finish() path, including the exit dialog.
        closeButton.performClick();
    }
    
    @Override
    public void onConfigurationChanged (Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }

	@Override
	protected void onPause() {
		super.onPause();
		String methodName = "onPause";
		// Pauses the WebView through reflection
		if (webView != null) {
			try {
				// WebView.onPause is called reflectively. A missing method or failed call is only
				// logged, and the orientation lock is still released afterward.
				WebView.class.getMethod(methodName).invoke(webView);
			} catch (NoSuchMethodException e) {
				Log.e("No such method: " + methodName, e.toString());
			} catch (IllegalAccessException e) {
				Log.e("Illegal Access: " + methodName, e.toString());
			} catch (InvocationTargetException e) {
				Log.e("Invocation Target Exception: " + methodName, e.toString());
			}
		}
    	// Releasing the orientation while paused means the landscape lock holds only while the
    	// popup is in front.
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
	
	@Override
	protected void onStop() {
		// The popup is closed only when it finishes, not when the exit dialog or another app covers it.
		if (isFinishing()) {
			SdkState.adShowingState = SdkState.AdShowingState.NOT_SHOWING_AD;
			if (Weltaren.getEventListener() != null) {
				Weltaren.getEventListener().onClosePopup();
			}
		}
		sIsShowingVideo = false;
		// Dimens.isGoingBackToHostApp is asked once for the decision and again only for the
		// verbose log.
		boolean shouldDisplayPointsSession = Dimens.isGoingBackToHostApp(this);
		if(Weltaren.verbose) {
			Log.d("OfferActivity", "OfferPopupActivity | isGoingBackToHostApp() = " + Dimens.isGoingBackToHostApp(this));
		}
		if(shouldDisplayPointsSession) {
			PointsSession.getInstance().show(this);
		}
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (webView != null) {
			try {
				// WebView.onResume is also called reflectively, with any exception logged and
				// ignored.
				WebView.class.getMethod("onResume").invoke(webView);
			} catch (Exception e) {
				Log.e("Exception: onResume", e.toString());
			}
		}
    	if(adType == WeltarenAdType.VIDEO || adType == WeltarenAdType.MOBILE_CONTENT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
	}

	@Override
    public void finish() {
    	// While the flag is set, closing is deferred: the exit query dialog is started for a
    	// result, and this activity stays open until onActivityResult sees RESULT_OK.
    	if(sIsShowingVideo) {
    		Intent videoQueryIntent = new Intent(this, VideoExitQueryDialogActivity.class);
    		videoQueryIntent.putExtra(VideoExitQueryDialogActivity.APP_ID_EXTRA, appId);
    		videoQueryIntent.putExtra(VideoExitQueryDialogActivity.CLIENT_ID_EXTRA, clientId);
    		startActivityForResult(videoQueryIntent, VideoExitQueryDialogActivity.SBY_EXIT_QUERY_DIALOG_ACTIVITY_RESULT);
    		return;
    	}
    	if(webView != null) {
	        if (Weltaren.verbose) {
	        	Log.i("OfferActivity", "freeing up the WebView");
	        }
	        if (webView != null) {
				// The WebView is detached from its parent, cleared, pointed at about:blank and
				// destroyed before the field is nulled. A second finish() call then takes the else
				// branch and returns early.
				ViewGroup parent = (ViewGroup) webView.getParent();
				
				if (parent != null)
				{
					parent.removeView(webView);
				}
				webView.clearHistory();
				webView.loadUrl("about:blank");
				webView.removeAllViews();
				webView.freeMemory();
				webView.destroy();
				webView = null;
			}
	        // RESULT_OK is reported to the caller before the activity is finished.
	        setResult(Activity.RESULT_OK, null);
    	} else {
    		return;
    	}
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch(requestCode) {
        case VideoExitQueryDialogActivity.SBY_EXIT_QUERY_DIALOG_ACTIVITY_RESULT:
            if(Weltaren.verbose) {
                Log.i("OfferActivity", "onActivityResult | SBY_EXIT_QUERY_DIALOG_ACTIVITY_RESULT. resultCode= " + resultCode);
            }
            // Any result other than RESULT_OK leaves the flag set and the popup open, so the user
            // stays on the offer.
            if(resultCode == Activity.RESULT_OK) {
                sIsShowingVideo = false;
                finish();
            }
            break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

}
