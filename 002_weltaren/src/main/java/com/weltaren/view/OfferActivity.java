/*
 * Shows a clicked offer full screen. onCreate reads the target URL and ad type from the launching
 * Intent, builds a transparent FrameLayout holding a WebView and a top-right close button, and
 * loads the URL. The ad type decides whether the close button is shown, and in onResume whether
 * the screen is locked to landscape; onPause lifts that lock. The WebView's own pause and resume
 * are called by name through reflection. finish tears the WebView down, notifies any registered
 * SDK event listener that the popup closed, and returns RESULT_OK.
 */
package com.weltaren.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;

import com.weltaren.AssetManager;
import com.weltaren.Weltaren;
import com.weltaren.WeltarenUtils;
import com.weltaren.model.WeltarenAdType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class OfferActivity extends Activity {
	/**
	 * Set to null once finish has destroyed it, and invokeWebViewMethod checks for null, so
	 * lifecycle calls that arrive after finish leave the dead view alone.
	 */
	WebView webView;
	private ImageButton closeButton;

	private WeltarenAdType adType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, which comes at the end of this
		// method; no title bar plus fullscreen gives the WebView the whole screen.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Intent intent = getIntent();
		String url = null;

		if (intent != null) {
			url = intent.getStringExtra("clickURL");
			if (Weltaren.verbose) Log.i("OfferActivity", "URL: " + url);

			// A missing extra falls back to ordinal 1. With no Intent, adType stays null, which
			// matches neither type checked below, so the close button stays hidden.
			adType = WeltarenAdType.fromOrdinal(intent.getIntExtra("conversionType", 1));

		}

		FrameLayout container = new FrameLayout(this);
		container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		container.setBackgroundColor(Color.TRANSPARENT);

		webView = new WebView(this);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setSupportZoom(false);
		settings.setLayoutAlgorithm(LayoutAlgorithm.NORMAL);
		settings.setPluginState(PluginState.ON);
		webView.setBackgroundColor(0x00000000);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		closeButton = new ImageButton(this);

		closeButton.setBackgroundColor(0x00000000);
		closeButton.setImageBitmap(AssetManager.closeButton.getBitmap());
		closeButton.setScaleType(ScaleType.FIT_XY);
		// The close button is 60 units times WeltarenUtils.scaleFactor, e.g. 90 px at a factor of
		// 1.5.
		FrameLayout.LayoutParams closeButtonLayoutParams = new LayoutParams((int) (60 * WeltarenUtils.scaleFactor), (int) (60 * WeltarenUtils.scaleFactor), Gravity.TOP | Gravity.RIGHT);
		closeButton.setLayoutParams(closeButtonLayoutParams);
		closeButton.setOnClickListener(new OfferFinishClickListener(this));
		// Hidden by default; only VIDEO and MOBILE_CONTENT offers get a visible close button.
		closeButton.setVisibility(View.GONE);

		if (adType == WeltarenAdType.VIDEO || adType == WeltarenAdType.MOBILE_CONTENT) {
			if (Weltaren.verbose) Log.i("OfferActivity", "adType.toString()" + adType.toString());
			closeButton.setVisibility(View.VISIBLE);
		}
		webView.setWebViewClient(new OfferWebViewClient(this));

		webView.setWebChromeClient(new OfferWebChromeClient(this));

		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(webView);
		// Added after the WebView so the close button is drawn on top of it.
		container.addView(closeButton);

		setContentView(container);

		webView.loadUrl(url);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (Weltaren.verbose) Log.i("OfferActivity", "webview size:  " + webView.getWidth() + " /  " + webView.getHeight());
	}

	// Calls a no-argument WebView method by name through reflection.
	private void invokeWebViewMethod(String name) {
		// Does nothing once finish has cleared webView. A reflection failure is only logged, with
		// the method name in the log tag, so the surrounding lifecycle call carries on.
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(name);
				method.invoke(webView);
			}
			catch (NoSuchMethodException e) {
				Log.e("No such method: " + name, e.toString());
			}
			catch (IllegalAccessException e) {
				Log.e("Illegal Access: " + name, e.toString());
			}
			catch (InvocationTargetException e) {
				Log.e("Invocation Target Exception: " + name, e.toString());
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		invokeWebViewMethod("onPause");

		// Lifts the landscape lock that onResume takes for video and mobile content offers.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	@Override
	protected void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");

		if (adType == WeltarenAdType.VIDEO || adType == WeltarenAdType.MOBILE_CONTENT) {

			// Sensor landscape allows either landscape direction but never portrait.
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		}
	}

	@Override
	public void finish() {
		if (webView != null) {
			if (Weltaren.verbose) Log.i("OfferActivity", "freeing up the WebView");

			if (webView != null) {
				ViewGroup parent;
				// The WebView is detached from its container before it is cleared and destroyed.
				if ((parent = (ViewGroup) (webView.getParent())) != null) {
					parent.removeView(webView);
				}
				webView.clearHistory();
				// Loading a blank page ensures that the WebView isn't doing anything when it is destroyed.
				webView.loadUrl("about:blank");
				webView.removeAllViews();
				webView.freeMemory();
				webView.destroy();

				// Cleared so invokeWebViewMethod skips the destroyed view in any later onPause or
				// onResume.
				webView = null;
			}
			// Tells the SDK's event listener, if one is registered, that the offer screen has
			// closed.
			if (Weltaren.getEventListener() != null) Weltaren.getEventListener().onClosePopup();

			this.setResult(RESULT_OK, null);
			super.finish();
		}
	}
}
