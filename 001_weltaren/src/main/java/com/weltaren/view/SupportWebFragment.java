/*
 * Shows a support web page under a top bar that holds a menu icon. newInstance stores the app and
 * client ids as fragment arguments. onCreateView builds the bar and a JavaScript-enabled WebView,
 * then either loads the URL formatted from those ids, with a spinner dialog that the WebViewClient
 * dismisses when a page finishes, or restores the WebView state that onPause saved. The saved
 * state lives in a field, so it only helps while the same fragment instance recreates its view.
 */
package com.weltaren.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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

public final class SupportWebFragment extends Fragment {
	private RelativeLayout		layout;
	private WebView				webView;
	private ProgressDialog		progressDialog;
	private static String		tag				= "SupportFragment";
	/**
	 * Built once when the class loads. The two %s are filled with appId and then clientId in
	 * onCreateView.
	 */
	private static String		urlTemplate		= WeltarenConfig.getSupportUrl() + "appId=%s&clientId=%s";

	// We save the state so the page won't reload each time the user opens the
	// support web
	private Bundle				savedState;

	private static final String	APP_ID_EXTRA	= "APP_ID_EXTRA";

	private static final String	CLIENT_ID_EXTRA	= "CLIENT_ID_EXTRA";

	/**
	 * The ids go into the arguments bundle rather than fields, so they are still there when the
	 * framework recreates the fragment.
	 */
	public static SupportWebFragment newInstance(String appId, String clientId) {
		SupportWebFragment f = new SupportWebFragment();
		Bundle args = new Bundle();
		args.putString(APP_ID_EXTRA, appId);
		args.putString(CLIENT_ID_EXTRA, clientId);
		f.setArguments(args);
		return f;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
	 * android.view.ViewGroup, android.os.Bundle)
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		layout = new RelativeLayout(getActivity());
		webView = new WebView(getActivity());

		// Menu
		final RelativeLayout topBar = new RelativeLayout(getActivity());

		// Stays 0 if the theme does not define actionBarSize, which makes the bar and its icon
		// zero-height.
		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();
		if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
		RelativeLayout.LayoutParams topBarLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actionBarHeight);
		topBar.setLayoutParams(topBarLayoutParams);

		topBar.setBackgroundColor(Color.parseColor("#ff3c4548"));
		// This id is the anchor for the WebView's BELOW rule, so the page starts under the bar.
		topBar.setId(1);

		final ImageView menuImageView = new ImageView(getActivity());
		// The icon is a square half the bar's height; a 112 px bar gives a 56 px icon, centred
		// vertically at the left edge.
		RelativeLayout.LayoutParams menuImageViewLayoutParams = new RelativeLayout.LayoutParams(actionBarHeight / 2, actionBarHeight / 2);
		menuImageViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		menuImageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		menuImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		AssetCache.loadImage(getActivity(), "ic_menu.png", new BitmapLoadListener() {

			@Override
			public void onBitmapLoaded(Bitmap responseBitmap) {
				menuImageView.setImageBitmap(responseBitmap);

			}

			// On failure the icon simply stays without an image.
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
		webView.setWebViewClient(new SupportWebViewClient());

		// savedState is null the first time the view is built. After onPause it holds the WebView
		// state, so later rebuilds restore the page without reloading it or showing the dialog.
		if (savedState == null) {
			try {
				// The dialog is shown with no title or message, and its content is then replaced
				// by a bare spinner.
				this.progressDialog = ProgressDialog.show(SupportWebFragment.this.getActivity(), null, null);
				ProgressBar pb = new ProgressBar(SupportWebFragment.this.getActivity());
				progressDialog.setContentView(pb);

				String appId = getArguments().getString(APP_ID_EXTRA);
				String clientId = getArguments().getString(CLIENT_ID_EXTRA);
				// A null id is formatted as the text "null", so the request still goes out.
				webView.loadUrl(String.format(urlTemplate, appId, clientId));

			} catch (Exception e) {
				// Failures such as missing arguments are only printed; the layout is still
				// returned, with no page loaded.
				e.printStackTrace();
			}
		} else {
			webView.restoreState(savedState);
		}

		return layout;
	}

	// Just like Terms view, show the support on the web view
	private final class SupportWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Runs for every finished page, so the isShowing check keeps later pages from
			// dismissing the dialog again.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		// A fresh Bundle on each pause replaces the previous snapshot with the page as it is now.
		savedState = new Bundle();
		webView.saveState(savedState);
		super.onPause();
	}
}
