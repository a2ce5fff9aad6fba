/*
 * Shows the support page for the stored app and client ids in a WebView, below a header bar with a
 * menu icon. newInstance stores the ids in the fragment arguments. onCreateView builds the views
 * in code and loads the page behind a progress dialog. onPause saves the WebView state, so a later
 * onCreateView on the same fragment instance restores that page instead of loading it again.
 * SupportWebViewClient keeps links inside the WebView and dismisses the dialog when a page
 * finishes.
 */
package com.weltaren.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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

public final class SupportFragment extends Fragment {

	/**
	 * Built once when the class loads: the base URL followed by the app and client ids as query
	 * values, filled in with String.format.
	 */
	private static String urlTemplate = SdkInitializer.getBaseUrl() + "appId=%s&clientId=%s";
	private static String TAG = "SupportFragment";

	private WebView webView;
	private Bundle savedWebState;
	private RelativeLayout layout;
	ProgressDialog loadingDialog;

	public static SupportFragment newInstance(String appId, String clientId) {

		SupportFragment f = new SupportFragment();

		Bundle b = new Bundle();

		b.putString("APP_ID_EXTRA", appId);
		b.putString("CLIENT_ID_EXTRA", clientId);

		f.setArguments(b);

		return f;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		layout = new RelativeLayout(getActivity());
		webView = new WebView(getActivity());

		// create header layout
		RelativeLayout headerLayout = new RelativeLayout(getActivity());

		// get action bar height
		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();
		// The header height is the theme's action bar size in pixels, or 0 when the theme defines
		// none, which also shrinks the menu icon to nothing.
		if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
		}
		// set header layout params and properties
		RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, actionBarHeight);
		headerLayout.setLayoutParams(headerParams);
		headerLayout.setBackgroundColor(Color.parseColor("#ff3c4548"));
		// Id 1 lets the WebView be placed below the header through RelativeLayout.BELOW.
		headerLayout.setId(1);

		// menu icon image view
		ImageView menuIconView = new ImageView(getActivity());
		// set image view layout params and properties
		RelativeLayout.LayoutParams menuIconParams = new RelativeLayout.LayoutParams(actionBarHeight / 2, actionBarHeight / 2);

		menuIconParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		menuIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		menuIconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		menuIconView.setImageBitmap(AssetManager.menuIcon.getBitmap());
		menuIconView.setLayoutParams(menuIconParams);
		menuIconView.setOnClickListener(new MenuIconClickListener(this));

		// add child views to parent views
		headerLayout.addView(menuIconView);
		layout.addView(headerLayout);

		this.webView = new WebView(getActivity());

		RelativeLayout.LayoutParams webViewLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		webViewLayoutParams.addRule(RelativeLayout.BELOW, headerLayout.getId());

		webView.setLayoutParams(webViewLayoutParams);
		layout.addView(webView);

		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.setWebViewClient(new SupportWebViewClient(this));

		// savedWebState is set only in onPause, so the first view loads the URL. A fresh view on
		// the same instance restores the saved page, as when the offer wall switches back to this
		// reused fragment. Exceptions during the load are printed and swallowed.
		if (savedWebState == null) {
			try {
				
				// The dialog shows only a spinner and is dismissed by SupportWebViewClient once a
				// page finishes loading.
				loadingDialog = ProgressDialog.show(getActivity(), null, null);
				loadingDialog.setContentView(new ProgressBar(getActivity()));
				String appId = getArguments().getString("APP_ID_EXTRA");
				String clientId = getArguments().getString("CLIENT_ID_EXTRA");
				webView.loadUrl(String.format(urlTemplate, appId, clientId));
			} catch (Exception ex) {

				ex.printStackTrace();
			}
		} else {
			webView.restoreState(savedWebState);
		}
		return layout;
	}

	@Override
	public final void onPause() {

		// Each pause replaces the previous saved state with a new bundle.
		savedWebState = new Bundle();
		webView.saveState(savedWebState);

		super.onPause();
	}
}
