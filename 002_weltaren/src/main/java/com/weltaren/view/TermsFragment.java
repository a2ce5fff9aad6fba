/*
 * Shows the terms page inside the SDK: a header bar at action-bar height with a menu icon, and
 * below it a WebView that loads the terms URL. On the first creation a progress dialog is shown
 * until TermsWebViewClient reports that the page has finished. On later view creations, the
 * WebView state saved in onPause is restored instead of loading the page again. The screen is held
 * in portrait while the fragment is resumed, and pausing lifts that lock.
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
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.weltaren.AssetManager;
import com.weltaren.SdkInitializer;

public final class TermsFragment extends Fragment
{

	private RelativeLayout webContainer;
	private WebView webView;
	private Bundle savedState;
	/**
	 * Read once, when the class is first initialized, so later changes to what SdkInitializer
	 * returns are not seen here.
	 */
	private static String url = SdkInitializer.getTermsUrl();
	private static String TAG = "TermsFragment";
	/**
	 * Created only for a fresh load, and dismissed by TermsWebViewClient when the page finishes.
	 */
	ProgressDialog loadingDialog;

	public static TermsFragment newInstance()
	{
		return new TermsFragment();
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onPause()
	 */
	@Override
	public void onPause()
	{
		// A new Bundle is made on each pause, so savedState holds the latest page and history;
		// onCreateView restores from it if the view is rebuilt while this instance lives.
		savedState = new Bundle();
		webView.saveState(savedState);

		// Lifts the portrait lock taken in onResume.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		super.onPause();
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
	 * android.view.ViewGroup, android.os.Bundle)
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		webContainer = new RelativeLayout(getActivity());
		RelativeLayout header = new RelativeLayout(getActivity());

		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();

		// If the theme defines no action bar size, the header and the menu icon end up with zero
		// height.
		if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
		{
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
		}

		LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, actionBarHeight);

		header.setLayoutParams(headerParams);
		header.setBackgroundColor(Color.parseColor("#ff3c4548"));
		// The id lets the WebView be placed BELOW the header.
		header.setId(1);


		// MENU ICON
		ImageView menuIcon = new ImageView(getActivity());

		// The icon is a square half the bar height, e.g. 28 px in a 56 px bar.
		LayoutParams imageParams = new LayoutParams(actionBarHeight / 2, actionBarHeight / 2);

		imageParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		menuIcon.setScaleType(ScaleType.CENTER_CROP);
		menuIcon.setImageBitmap(AssetManager.menuIcon.getBitmap());

		menuIcon.setLayoutParams(imageParams);
		menuIcon.setOnClickListener(new TermsMenuIconListener(this));

		header.addView(menuIcon);
		webContainer.addView(header);

		webView = new WebView(getActivity());
		LayoutParams webViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		webViewParams.addRule(RelativeLayout.BELOW, header.getId());

		webView.setLayoutParams(webViewParams);
		webContainer.addView(webView);

		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setRenderPriority(RenderPriority.HIGH);
		webView.setWebViewClient(new TermsWebViewClient(this));		
		
		// savedState is null only until the first onPause, so the dialog is shown and the URL
		// loaded only on the first view creation.
		if (savedState == null){
			try
			{
				// The dialog shows a bare ProgressBar as its content, with no title or message.
				loadingDialog = ProgressDialog.show(getActivity(), null, null);
				loadingDialog.setContentView(new ProgressBar(getActivity()));
				webView.loadUrl(url);
			}
			catch (Exception e)
			{				
				// A failure here is only printed, and the fragment still returns its views.
				e.printStackTrace();
			}
		}else{
			webView.restoreState(savedState);
		}
		return webContainer;
	}
}
