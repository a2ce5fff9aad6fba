/*
 * Shows the terms page in a WebView under a top bar with a menu icon, following the same build,
 * load and restore flow as the support page. The URL comes from config and is fixed for the class.
 * While resumed, the screen is held in portrait, and the lock is released on pause. The state
 * saved in onPause lets a rebuilt view restore the page without reloading it. onDestroyView closes
 * a spinner dialog left open by an unfinished load.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import com.weltaren.AssetCache;
import com.weltaren.BitmapLoadListener;
import com.weltaren.WeltarenConfig;

/**
 * This fragment represents the view display of the "Terms" page, its main
 * purpose is to represent the terms url in a WebView
 */
public final class TermsFragment2 extends Fragment {

	private RelativeLayout		layout;
	private WebView				webView;
	/**
	 * Read once when the class loads, so a config change after that does not affect this fragment.
	 */
	private static String		url	= WeltarenConfig.getTermsUrl();

	// Holds the web view state so the page is restored instead of reloaded
	private Bundle				savedState;

	private static String		tag	= "TermsFragment";

	/**
	 * Assigned only on the first-load path in onCreateView, and read by the client and by
	 * onDestroyView.
	 */
	ProgressDialog		progressDialog;

	public static TermsFragment2 newInstance() {
		return new TermsFragment2();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		layout = new RelativeLayout(getActivity());

		final RelativeLayout topBar = new RelativeLayout(getActivity());

		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();
		// If the theme has no actionBarSize, the height stays 0 and the bar and icon collapse.
		if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
		RelativeLayout.LayoutParams topBarLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actionBarHeight);
		topBar.setLayoutParams(topBarLayoutParams);

		topBar.setBackgroundColor(Color.parseColor("#ff3c4548"));
		// The WebView uses this id in its BELOW rule to sit under the bar.
		topBar.setId(1);

		final ImageView menuImageView = new ImageView(getActivity());
		// Half the bar height on each side; for example, a 96 px bar gives a 48 px icon.
		RelativeLayout.LayoutParams menuImageViewLayoutParams = new RelativeLayout.LayoutParams(actionBarHeight / 2, actionBarHeight / 2);
		menuImageViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		menuImageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		menuImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		AssetCache.loadImage(getActivity(), "ic_menu.png", new BitmapLoadListener() {

			@Override
			public void onBitmapLoaded(Bitmap responseBitmap) {
				menuImageView.setImageBitmap(responseBitmap);

			}

			@Override
			public void onBitmapFailed() {

			}
		});
		menuImageView.setLayoutParams(menuImageViewLayoutParams);
		// The hosting activity must implement MenuCallbacks, or the cast throws
		// ClassCastException on click.
		menuImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MenuCallbacks) getActivity()).onClickedMenuIcon();

			}
		});

		topBar.addView(menuImageView);
		layout.addView(topBar);

		webView = new WebView(getActivity());

		RelativeLayout.LayoutParams myWebViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		myWebViewLayoutParams.addRule(RelativeLayout.BELOW, topBar.getId());
		webView.setLayoutParams(myWebViewLayoutParams);

		layout.addView(webView);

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

		// Null only before the first onPause. After that the saved page state is restored, and
		// neither the dialog nor a new load happens.
		if (savedState == null) {
			try {
				this.progressDialog = ProgressDialog.show(TermsFragment2.this.getActivity(), null, null);
				ProgressBar pb = new ProgressBar(TermsFragment2.this.getActivity());
				progressDialog.setContentView(pb);

				webView.loadUrl(url);
			} catch (Exception e) {
				// Exceptions are printed, and the view is returned without a page.
				e.printStackTrace();
			}
		} else
			webView.restoreState(savedState);

		return layout;

	}

	private final class TermsWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every navigation inside this WebView and returns true to mark it as handled
			// here.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Every finished page calls this, and the check avoids dismissing a dialog that is
			// already closed.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	@Override
	public void onPause() {

		savedState = new Bundle();
		// Saved before the orientation is released, while the WebView still shows the page.
		webView.saveState(savedState);

		// release the orientation lock when leaving the terms page
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		super.onPause();
	}

	@Override
	public void onResume() {
		// The orientation lock is applied after the superclass resume, each time the fragment
		// comes back to the foreground.
		super.onResume();
		// keep the terms page in portrait, either way up following the sensor
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}

	@Override
	public void onDestroyView() {
		// A first page that never finished leaves the dialog showing; its window must not outlive
		// the activity.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroyView();
	}

}
