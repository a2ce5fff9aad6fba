/*
 * Shows an offer page in a WebView inside a bordered popup that fills 90% of the screen over a
 * dimmed backdrop, with a close button in the popup's top right corner. onCreate reads the click
 * URL, ad type, ids and an optional entry animation from the launching intent, builds the whole
 * view tree in code and starts loading the page. onPause and onResume pause and resume the
 * WebView, and drop or reapply the landscape lock that video and mobile-content ads need. The back
 * key reports the close with the stored app and client ids. finish then tears down the WebView,
 * tells any registered event listener the popup closed and returns RESULT_OK.
 */
package com.weltaren.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weltaren.AssetManager;
import com.weltaren.Weltaren;
import com.weltaren.WeltarenUtils;
import com.weltaren.model.WeltarenAdType;
import com.weltaren.view.animations.PopupAnimation;
import com.weltaren.view.animations.WeltarenRotateAnimation;
import com.weltaren.view.animations.WeltarenScaleAnimation;
import com.weltaren.view.animations.WeltarenSideSlideAnimation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class OfferPopupActivity extends Activity {

	/**
	 * Extra keys for the client and app ids; the values read with them are kept in appId and
	 * clientId and passed to reportClose when back is pressed.
	 */
	public static final String	CLIENT_ID_EXTRA	= "CLIENT_ID_EXTRA";
	public static final String	APP_ID_EXTRA	= "APP_ID_EXTRA";

	/**
	 * Optional entry animation taken from ANIMATION_EXTRA; its concrete class decides which layout
	 * animation onCreate applies to the root layout.
	 */
	private PopupAnimation animation;
	private String clickUrl;

	private FrameLayout rootLayout;

	private BorderFrameLayout popupView;
	private LinearLayout webContainer;
	WebView webView;
	ImageButton closeButton;

	/**
	 * Ad type decoded from the conversionType ordinal; onResume reads it again to restore the
	 * landscape lock.
	 */
	private WeltarenAdType adType;
	String appId;
	String clientId;
	long startTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window flags and the no-title feature are set before super.onCreate and before any
		// content exists, because requestWindowFeature has no effect once content is set;
		// not-touch-modal sends touches outside the window to the windows behind it.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

		WeltarenUtils.configureActivity(this);
		WeltarenUtils.applyWindowFlags(this);
		WeltarenUtils.registerActivity(this);

		Intent intent = getIntent();

		// The views are built whenever the intent carries extras; a recreated activity's intent
		// still carries them.
		if (intent != null && intent.getExtras() != null) {

			Bundle extras = intent.getExtras();
			
			// An intent without conversionType falls back to ordinal 1.
			this.adType = WeltarenAdType.fromOrdinal(extras.getInt("conversionType", 1));

			if (Weltaren.verbose)
				Log.i("OfferActivity", "adType.toString()" + this.adType.toString());

			// Video and mobile-content ads are locked to sensor landscape; onPause releases this
			// lock and onResume applies it again.
			if (this.adType == WeltarenAdType.VIDEO || this.adType == WeltarenAdType.MOBILE_CONTENT) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}

			clickUrl = extras.getString("clickURL");

			animation = extras.getParcelable("ANIMATION_EXTRA");

			appId = extras.getString(APP_ID_EXTRA);
			clientId = extras.getString(CLIENT_ID_EXTRA);

			rootLayout = new FrameLayout(this);

			popupView = new BorderFrameLayout(this, 0xFF00FFC6, 2);
			closeButton = new ImageButton(this);
			closeButton.setOnClickListener(new OfferPopupInstallClickListener(this));
			webContainer = new BorderLinearLayout(this, 0xFF00FFC6, 2);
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

			webView.setWebViewClient(new OfferWebViewClient2(this));
			webView.setWebChromeClient(new OfferWebChromeClient2(this));

			Display display = getWindowManager().getDefaultDisplay();

			int screenWidth = display.getWidth();
			int screenHeight = display.getHeight();

			// The popup takes 90% of each screen dimension, and the remainder is split evenly into
			// margins; on a 1000x600 screen widthMargin is 100 and heightMargin 60, so the popup
			// is 900x540 with 50 px left and right and 30 px top and bottom.
			int widthMargin = (int) (screenWidth - screenWidth * 0.9);
			int heightMargin = (int) (screenHeight - screenHeight * 0.9);

			int viewWidth = screenWidth - widthMargin;
			int viewHeight = screenHeight - heightMargin;

			FrameLayout.LayoutParams popupLayoutParams = new FrameLayout.LayoutParams(viewWidth, viewHeight);
			popupLayoutParams.setMargins(widthMargin / 2, heightMargin / 2, widthMargin / 2, heightMargin / 2);

			// The initial width and height are replaced just below with the popup size, so the web
			// container fills the popup.
			FrameLayout.LayoutParams containerLayoutParams = new FrameLayout.LayoutParams(-3, -3);

			webContainer.setBackgroundColor(Color.WHITE);
			webContainer.setOrientation(LinearLayout.VERTICAL);

			containerLayoutParams.width = viewWidth;
			containerLayoutParams.height = viewHeight;
			
			containerLayoutParams.setMargins(0, 0, 0, 0);
			
			LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			
			webView.setLayoutParams(webViewParams);
			// These margins go on the params object already attached to the WebView, so they still
			// apply at layout and leave a 2 px gap inside the white container.
			webViewParams.setMargins(2, 2, 2, 2);

			rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT));

			closeButton.setBackgroundColor(android.graphics.Color.TRANSPARENT);
			closeButton.setImageBitmap(AssetManager.closeButton.getBitmap());
			closeButton.setScaleType(ImageView.ScaleType.FIT_XY);

			// The close button is a square 15% of the screen height, inset by a quarter of each
			// margin; on the 1000x600 screen it is 90 px across, 15 px below the popup's top edge
			// and 25 px in from its right edge.
			FrameLayout.LayoutParams closeButtonLayoutParams = new FrameLayout.LayoutParams((int) (screenHeight * 0.15),
					(int) (screenHeight * 0.15), Gravity.TOP | Gravity.RIGHT);

			closeButtonLayoutParams.setMargins(0, heightMargin / 4, widthMargin / 4, 0);
			closeButton.setLayoutParams(closeButtonLayoutParams);

			webContainer.setLayoutParams(containerLayoutParams);
			popupView.setLayoutParams(popupLayoutParams);

			// The close button is added to the popup after the web container, so the FrameLayout
			// draws it above the page.
			webContainer.addView(webView);
			popupView.addView(webContainer);
			popupView.addView(closeButton);
			rootLayout.addView(popupView);

			// Semi-transparent black around the popup dims whatever lies under this activity.
			rootLayout.setBackgroundColor(0xAA000000);

			webView.loadUrl(clickUrl);
		}

		startTime = System.currentTimeMillis();
		
		// Each known animation type becomes a LayoutAnimationController with zero delay, so all of
		// the root's children start animating together on first layout; any other type, or none,
		// shows the popup with no animation.
		if (animation != null) {

			if (animation instanceof WeltarenScaleAnimation) {
				WeltarenScaleAnimation scale = (WeltarenScaleAnimation) animation;
				LayoutAnimationController ctrl = new LayoutAnimationController(
						WeltarenScaleAnimation.scaleAnimation(scale.getScreenChoords()), 0);

				rootLayout.setLayoutAnimation(ctrl);
			} else if (animation instanceof WeltarenRotateAnimation) {
				// The close button is hidden while the rotation plays, and a listener holding this
				// activity is attached to the rotation.
				closeButton.setVisibility(View.INVISIBLE);

				WeltarenRotateAnimation rotate = (WeltarenRotateAnimation) animation;
				LayoutAnimationController ctrl = new LayoutAnimationController(
						WeltarenRotateAnimation.rotateAnimation(rotate.getScreenChoords()), 0);

				Animation rotation = ctrl.getAnimation();
				rotation.setAnimationListener(new FadeInAnimationListener(this));

				rootLayout.setLayoutAnimation(ctrl);
			} else if (animation instanceof WeltarenSideSlideAnimation) {
				WeltarenSideSlideAnimation side = (WeltarenSideSlideAnimation) animation;
				LayoutAnimationController ctrl = new LayoutAnimationController(
						WeltarenSideSlideAnimation.slideInAnimation(side.getScreenChoords()), 0);

				rootLayout.setLayoutAnimation(ctrl);
			}
		}
		setContentView(rootLayout);
	}
	
	/**
	 * Reports the close with the stored ids before the default back handling, which finishes the
	 * activity and so runs finish below.
	 */
	@Override
	public void onBackPressed() {
		long endTime = System.currentTimeMillis();
		long timeSpent = endTime - startTime;
		WeltarenUtils.reportClose(getApplicationContext(), appId, clientId);
		super.onBackPressed();
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause() {
		super.onPause();
		String methodName = "onPause";
		// WebView.onPause is looked up and invoked by reflection; if the lookup or the call fails,
		// the error is logged and the pause goes on.
		if (this.webView != null) {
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
		// Releases the landscape lock while paused; onResume applies it again for video and
		// mobile-content ads.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.webView != null)
			webView.onResume();

		if (this.adType == WeltarenAdType.VIDEO || this.adType == WeltarenAdType.MOBILE_CONTENT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
	}

	@Override
	public void finish() {
		// Teardown runs only while the WebView still exists, and webView is set to null at the
		// end, so a second call to finish does nothing, not even super.finish.
		if (this.webView != null) {
			if (Weltaren.verbose)
				Log.i("OfferActivity", "freeing up the WebView");

			if (webView != null) {

				// The WebView is detached from its parent and given a blank page before it is
				// destroyed.
				ViewParent parent = webView.getParent();
				if (parent != null) {
					((ViewGroup) parent).removeView(webView);
				}
				webView.clearHistory();
				webView.loadUrl("about:blank");
				webView.removeAllViews();
				webView.freeMemory();
				webView.destroy();
				webView = null;
			}

			// The event listener is notified only when one is registered.
			if (Weltaren.getEventListener() != null)
				Weltaren.getEventListener().onClosePopup();
			this.setResult(Activity.RESULT_OK, null);
			super.finish();
		}
	}

}
