/*
 * Shows a terms page in a WebView below a title bar whose menu icon calls back into the host
 * activity. The URL comes from WeltarenConfig once, when the class loads. On the first view a
 * progress dialog stays up until a page finishes loading. onPause stores the WebView state in a
 * field that a later onCreateView on the same instance restores instead of reloading. The screen
 * is locked to sensor portrait while resumed and released on pause.
 */
package com.weltaren.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.weltaren.AssetCache;
import com.weltaren.BitmapLoadListener;
import com.weltaren.WeltarenConfig;

public final class TermsFragment extends Fragment {
	
	private WebView webView;
	private Bundle savedState ;
	/**
	 * Static, so it is read once when the class loads and not again for later fragments.
	 */
	private static String termsUrl = WeltarenConfig.getTermsUrl();

	private static String logTag = "TermsFragment";

	/**
	 * Opened only when the page is loaded fresh; the client dismisses it after a page finishes.
	 */
	ProgressDialog loadingDialog;

	private RelativeLayout rootLayout;
	
	public static TermsFragment newInstance() {
		return new TermsFragment();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				
		rootLayout = new RelativeLayout(getActivity());
		
		RelativeLayout titleBar = new RelativeLayout(getActivity());

		//Action Bar size
		int actionBarHeight = 0;
	    // Resolves the theme's action bar size; if the theme lacks it the height stays 0, so the
	    // title bar and icon collapse, e.g. 56 dp at density 2 gives a 112 px bar and a 56 px
	    // icon.
	    TypedValue tv = new TypedValue();
	    if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
	        actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
	    }
		int titleBarHeight = actionBarHeight;
		int titleBarIconSize = titleBarHeight / 2;
		
		RelativeLayout.LayoutParams titleBarLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, titleBarHeight);
		titleBar.setLayoutParams(titleBarLayoutParams);
		titleBar.setBackgroundColor(Color.parseColor("#ff3c4548"));
		// The WebView's BELOW rule uses this id to sit under the title bar.
		titleBar.setId(1);
		
		final ImageView menuImageView = new ImageView(getActivity());
		RelativeLayout.LayoutParams menuImageViewLayoutParams = new RelativeLayout.LayoutParams(titleBarIconSize, titleBarIconSize);
		menuImageViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		menuImageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		menuImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		AssetCache.loadImage(getActivity(), "ic_menu.png", new BitmapLoadListener() {
			@Override
			public void onBitmapLoaded(final Bitmap bitmap) {
				menuImageView.setImageBitmap(bitmap);
			}
			@Override
			public void onBitmapFailed() {}
		});
		menuImageView.setLayoutParams(menuImageViewLayoutParams);
		menuImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MenuCallbacks listener = (MenuCallbacks) getActivity();
				listener.onClickedMenuIcon();
			}
		});
		
		titleBar.addView(menuImageView);
		
		rootLayout.addView(titleBar);

		webView = new WebView(getActivity());
		
		RelativeLayout.LayoutParams myWebViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		myWebViewLayoutParams.addRule(RelativeLayout.BELOW, titleBar.getId());
		webView.setLayoutParams(myWebViewLayoutParams);
		
		rootLayout.addView(webView);
		
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.setWebViewClient(new TermsWebViewClient());
	
		// savedState is set only by onPause, so a first view loads the URL while a view rebuilt on
		// the same instance restores its history and scroll.
		if (savedState == null){
			try {
				loadingDialog = ProgressDialog.show(getActivity(), null, null);
				loadingDialog.setContentView(new ProgressBar(getActivity()));
				webView.loadUrl(termsUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			webView.restoreState(savedState);
		}
		
		return rootLayout;
		
	}
	
	private final class TermsWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
		
		/**
		 * The isShowing check makes later page loads skip the dismissal once the dialog is gone.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}

	};
	
	@Override
    public void onPause() {
		// A fresh bundle each pause, so only the latest state is restored.
		savedState = new Bundle();
		webView.saveState(savedState);

		// Undoes the portrait lock set in onResume, so other screens can rotate.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Holds portrait, in either direction by sensor, for as long as the page is resumed.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}

}
