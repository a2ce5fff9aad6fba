/*
 * Fragment that shows the terms page in a WebView under a bar of action-bar height, whose menu
 * icon calls back to the host activity. When there is no saved state it shows a progress dialog
 * and loads the terms URL; otherwise it restores the WebView from the state saved in onPause.
 * TermsWebViewClient2 keeps link navigation inside the WebView and dismisses the dialog when a
 * page finishes. The activity is held in sensor portrait while the fragment is resumed and
 * released on pause.
 */
package com.weltaren.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.weltaren.AssetManager;
import com.weltaren.SdkInitializer;

public final class TermsFragment2 extends Fragment {

	private RelativeLayout rootLayout;
	private WebView webView;
	private Bundle savedState;
	/**
	 * Evaluated once, when the class is first initialized; a later change to the value from
	 * SdkInitializer does not reach this field.
	 */
	private static String termsUrl = SdkInitializer.getTermsUrl();

	private static String TAG = "TermsFragment";

	public static TermsFragment2 newInstance() {
		return new TermsFragment2();
	}

	/**
	 * Package-visible so that TermsWebViewClient2 can dismiss it in onPageFinished.
	 */
	ProgressDialog progressDialog;

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		rootLayout = new RelativeLayout(getActivity());

		RelativeLayout menuLayout = new RelativeLayout(getActivity());

		int actionBarHeight = 0;

		TypedValue tv = new TypedValue();
		// If the theme has no actionBarSize, the height stays 0 and both the bar and the icon
		// collapse to zero size.
		if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			// Converts the theme dimension to pixels with the display metrics, e.g. 56 dp at
			// density 3.0 becomes 168 px.
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
		}

		RelativeLayout.LayoutParams menuLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, actionBarHeight);
		menuLayout.setLayoutParams(menuLayoutParams);
		menuLayout.setBackgroundColor(Color.parseColor("#ff3c4548"));
		// The id lets the WebView's BELOW rule refer to this bar; it only needs to be unique
		// within rootLayout.
		menuLayout.setId(1);

		ImageView menuIcon = new ImageView(getActivity());

		// The icon is a square half the bar's height, e.g. 84 px in a 168 px bar.
		RelativeLayout.LayoutParams menuIconLayoutParams = new RelativeLayout.LayoutParams(actionBarHeight / 2, actionBarHeight / 2);
		menuIconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		menuIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		menuIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		menuIcon.setImageBitmap(AssetManager.menuIcon.getBitmap());

		menuIcon.setLayoutParams(menuIconLayoutParams);
		menuIcon.setOnClickListener(new MenuIconClickListener2(this));
		menuLayout.addView(menuIcon);
		rootLayout.addView(menuLayout);

		// setup the web view
		webView = new WebView(getActivity());

		RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		webViewParams.addRule(RelativeLayout.BELOW, menuLayout.getId());
		webView.setLayoutParams(webViewParams);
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

		webView.setWebViewClient(new TermsWebViewClient2(this));

		// savedState is set only in onPause and lives on this fragment instance; it is not written
		// to the saved-instance Bundle.
		if (savedState == null) {
			try {
				// Any exception while showing the dialog or starting the load is printed, and the
				// view is still returned.
				progressDialog = ProgressDialog.show(getActivity(), null, null);
				ProgressBar pBar = new ProgressBar(getActivity());
				progressDialog.setContentView(pBar);
				webView.loadUrl(termsUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			webView.restoreState(savedState);
		}
		return rootLayout;
	}

	@Override
	public void onPause() {
		// Each pause replaces any earlier snapshot with a new Bundle.
		savedState = new Bundle();
		webView.saveState(savedState);
		// The orientation lock is released on leaving, so other screens are not kept in portrait.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// SENSOR_PORTRAIT allows either portrait direction, following the sensor.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}
}
