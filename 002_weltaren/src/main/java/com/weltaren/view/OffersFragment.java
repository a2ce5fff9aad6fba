/*
 * Shows the offer wall: a header with a menu button and logo, an optional progress bar with a
 * label, and a grid of offers. onCreateView reads ids from the host activity's intent, builds the
 * offers URL, starts a request with an OffersResponseHandler bound to this fragment, and builds
 * the views. showOffers turns a JSON array of offers into the grid through a new OffersAdapter. On
 * rotation, showOffers runs again with the cached data and a different column count. Taps go to
 * the host OfferWallActivity together with the tapped cell's centre on screen.
 */
package com.weltaren.view;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaren.AssetManager;
import com.weltaren.ConfigLoader;
import com.weltaren.NetworkUtils;
import com.weltaren.Weltaren;
import com.weltaren.WeltarenError;
import com.weltaren.WeltarenUtils;
import com.weltaren.model.WeltarenOffer;
import com.weltaren.view.grid.OfferGridView;
import com.weltaren.view.grid.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OffersFragment extends Fragment implements OnItemClickListener
{
	/**
	 * Count read from the grid right after the last adapter was set, used here only for logging.
	 */
	int visibleCount;
	OfferGridView offerList;
	/**
	 * Offers behind the current adapter; onItemClick indexes this array by grid position, so it
	 * must match the adapter that was last shown.
	 */
	WeltarenOffer[] offers;

	private String advertiserId;
	private String appId;
	private String clientId;
	private String customParams;
	private String userStat;
	private String level;
	TextView emptyView;
	private String offersUrl;
	/**
	 * Data that onConfigurationChanged shows again after rotation, without making a new request.
	 */
	JSONArray cachedOffers;
	int firstVisibleItem;
	float progress;
	String progressLabel;
	String creditsSingular;
	String creditsPlural;
	String currencyUrl;
	/**
	 * Static, so every instance shares it, and each onCreateView overwrites it.
	 */
	private static String noOffersMessage;
	boolean hasProgress = false;
	/**
	 * Read when the fragment object is built, so AssetManager.accumulationIcon must already be
	 * loaded by then.
	 */
	private Bitmap accumulationIcon = AssetManager.accumulationIcon.getBitmap();

	/**
	 * Puts the values into the arguments bundle under the same keys that onCreateView reads from
	 * the host activity's intent extras.
	 */
	public static OffersFragment newInstance(String appId, String clientId, String advertiserId, String customParams, String userStat, String level) {
		OffersFragment f = new OffersFragment();

		Bundle args = new Bundle();
		args.putString("APP_ID_EXTRA", appId);
		args.putString("CLIENT_ID_EXTRA", clientId);
		args.putString("ADVERTISER_ID_EXTRA", advertiserId);
		args.putString("CUSTOM_PARAMS_EXTRA", customParams);
		args.putString("USR_STAT_EXTRA", userStat);
		args.putString("LEVEL_EXTRA", level);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilds the grid from cached data with 3 columns in landscape and 2 in portrait; other
		// orientations leave it as it is. If cachedOffers is null, showOffers does nothing.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			showOffers(cachedOffers, creditsSingular, creditsPlural, currencyUrl, 3, progress, progressLabel);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			showOffers(cachedOffers, creditsSingular, creditsPlural, currencyUrl, 2, progress, progressLabel);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		// Reloaded on each view creation and shown by emptyView when a response holds no offers.
		noOffersMessage = ConfigLoader.getString("NO_OFFERS_OW", ConfigLoader.getString("NO_OFFERS_OW"));

		if (savedInstanceState == null && getArguments() != null) {
			getArguments();
		}

		// The host activity's intent must carry extras, because getExtras returns null when there
		// are none.
		Bundle extras = this.getActivity().getIntent().getExtras();

		appId = extras.getString("APP_ID_EXTRA");
		clientId = extras.getString("CLIENT_ID_EXTRA");
		advertiserId = extras.getString("ADVERTISER_ID_EXTRA");
		customParams = extras.getString("CUSTOM_PARAMS_EXTRA");
		userStat = extras.getString("USR_STAT_EXTRA");
		level = extras.getString("LEVEL_EXTRA");

		RelativeLayout.LayoutParams lpRoot = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout root = new RelativeLayout(getActivity());
		root.setLayoutParams(lpRoot);
		root.setBackgroundColor(0xffcccccc);

		// get offers params
		offersUrl = WeltarenUtils.buildOffersUrl(WeltarenUtils.baseUrl, null, appId, clientId, customParams, userStat, level, this.advertiserId, null);
		// The request starts before the views below exist, yet showOffers needs emptyView,
		// offerList and the returned root, so a response must not be handled until this method has
		// returned.
		loadOffers(offersUrl);

		RelativeLayout headerLayout = new RelativeLayout(getActivity());
		RelativeLayout.LayoutParams lpHeader = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) WeltarenUtils.headerHeight);

		headerLayout.setLayoutParams(lpHeader);
		headerLayout.setBackgroundColor(Color.parseColor("#ff3c4548"));
		// Ids 1 to 4 link the RelativeLayout BELOW rules and the lookups in showOffers (3, then 4
		// and 2 inside it); changing an id means changing both.
		headerLayout.setId(1);

		// header menu icon
		ImageView menuIcon = new ImageView(getActivity());
		// With a 96 px header, the menu icon is 48 px square and the logo below is 64 px square.
		RelativeLayout.LayoutParams lpMenuIcon = new RelativeLayout.LayoutParams((int) (WeltarenUtils.headerHeight / 2.0f), (int) (WeltarenUtils.headerHeight / 2.0f));
		lpMenuIcon.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		lpMenuIcon.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		menuIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		Bitmap menuBitmap = AssetManager.menuIcon.getBitmap();
		menuIcon.setImageBitmap(menuBitmap);
		menuIcon.setLayoutParams(lpMenuIcon);
		menuIcon.setOnClickListener(new MenuIconClickListener(this));

		// header logo
		ImageView logo = new ImageView(getActivity());
		RelativeLayout.LayoutParams lpLogo = new RelativeLayout.LayoutParams((int) (WeltarenUtils.headerHeight / 1.5), (int) (WeltarenUtils.headerHeight / 1.5));
		lpLogo.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		lpLogo.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		logo.setScaleType(ImageView.ScaleType.FIT_XY);
		Bitmap logoBitmap = AssetManager.weltarenIcon.getBitmap();
		logo.setImageBitmap(logoBitmap);
		logo.setLayoutParams(lpLogo);

		headerLayout.addView(menuIcon);
		headerLayout.addView(logo);

		root.addView(headerLayout);

		// sub header: progress bar and progress label
		FragmentActivity activity = getActivity();
		RelativeLayout subHeaderLayout = new RelativeLayout(activity);
		RelativeLayout.LayoutParams lpSubHeader = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// BELOW 1 places the sub-header under the header; the list later sits BELOW 3, under the
		// sub-header.
		lpSubHeader.addRule(RelativeLayout.BELOW, 1);
		subHeaderLayout.setId(3);
		subHeaderLayout.setLayoutParams(lpSubHeader);

		PercentWidthLayout progressBar = new PercentWidthLayout(activity);
		// This height is 20 raw pixels and, unlike the other sizes here, is not scaled by density.
		progressBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 20));
		progressBar.setId(2);

		TextView progressLabelView = new TextView(activity);
		RelativeLayout.LayoutParams lpProgressLabel = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		progressLabelView.setLayoutParams(lpProgressLabel);
		progressLabelView.setGravity(Gravity.CENTER);
		progressLabelView.setTextColor(Color.BLACK);
		progressLabelView.setId(4);
		progressLabelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.scaledSize(0.04f));
		lpProgressLabel.addRule(RelativeLayout.BELOW, 2);
		subHeaderLayout.addView(progressBar);
		subHeaderLayout.addView(progressLabelView);
		root.addView(subHeaderLayout);

		emptyView = new TextView(getActivity());
		RelativeLayout.LayoutParams lpEmpty = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpEmpty.addRule(RelativeLayout.CENTER_VERTICAL);
		lpEmpty.addRule(RelativeLayout.CENTER_HORIZONTAL);
		emptyView.setLayoutParams(lpEmpty);
		emptyView.setText(noOffersMessage);
		emptyView.setTypeface(AssetManager.alefTypeface);

		// offer list
		offerList = new OfferGridView(getActivity());
		RelativeLayout.LayoutParams lpList = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// 15 dp side margins plus 15 dp spacing between cells, with the cell widths left to
		// OfferGridView.
		lpList.addRule(RelativeLayout.BELOW, 3);
		lpList.setMargins((int) (15 * WeltarenUtils.density), 0, (int) (15 * WeltarenUtils.density), 0);
		offerList.setLayoutParams(lpList);
		offerList.setOnItemClickListener(this);
		offerList.setSpacing((int) (15 * WeltarenUtils.density));
		offerList.setSizeListener(new SizeListener(this));
		offerList.setBackgroundColor(Color.TRANSPARENT);

		root.addView(emptyView);
		// Hidden until a response arrives; showOffers makes it visible only for an empty array.
		emptyView.setVisibility(View.INVISIBLE);
		root.addView(offerList);

		// return root view
		return root;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		if (Weltaren.verbose)
			Log.i("OffersFragment", "onResume");

		super.onResume();
	}

	public void reloadOffers() {
		loadOffers(offersUrl);
	}
	
	@Override
	public void onPause() {
		// Clears any fixed orientation the activity requested, so the system and user settings
		// decide it again.
		getActivity().setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		super.onPause();

	}

	/**
	 * Used both at first view creation and by reloadOffers, always with the URL built in
	 * onCreateView.
	 */
	private void loadOffers(String offersUrl) {
		if (Weltaren.verbose)
			Log.i("OffersFragment", "getOffers");

		NetworkUtils.fetchJson(getActivity(), offersUrl, new OffersResponseHandler(this));
	}
	
	/**
	 * A null response changes nothing, not even the progress area. Any exception while building,
	 * such as an element that is not a JSONObject, is caught, reported to the event listener as
	 * API_ERROR_SERVER, and the grid keeps its old adapter.
	 */
	final void showOffers(JSONArray response, final String creditsSingular, final String creditsPlural, final String currencyUrl, final int columns, float progress, final String progressLabel) {
		try {
			if (response != null) {
				// An empty list keeps the no-offers message, as the first load shows it.
				emptyView.setVisibility(response.length() > 0 ? View.INVISIBLE : View.VISIBLE);
				List<WeltarenOffer> offerItems = new ArrayList<WeltarenOffer>();
				// decide to show progress label
				if (hasProgress) {
					getView().findViewById(3).setVisibility(View.VISIBLE);
					((TextView) getView().findViewById(3).findViewById(4)).setText(progressLabel);
					// A negative progress leaves the bar at its previous width.
					if (progress >= 0) {
						PercentWidthLayout layout = (PercentWidthLayout) getView().findViewById(3).findViewById(2);

						// The remainder is taken before truncating: 42.7 gives 42, 130 gives 30,
						// and exactly 100 gives 0.
						layout.setWidthPercent((int) (progress % 100f));
					}
				} else {
					// GONE rather than INVISIBLE, so the list moves up into the space the
					// sub-header took.
					getView().findViewById(3).setVisibility(View.GONE);

				}
				for (int i = 0; i < response.length(); i++) {
					JSONObject offerJson = (JSONObject) response.get(i);
					offerItems.add(new WeltarenOffer(offerJson, creditsSingular, creditsPlural, currencyUrl));
				}
				// A new array and adapter replace the old ones on every call; nothing from the
				// earlier list is reused.
				offers = offerItems.toArray(new WeltarenOffer[offerItems.size()]);
				OffersAdapter offersAdapter = new OffersAdapter(this, getActivity(), offers);

				// The column count is set before the adapter so the new items are laid out with
				// it.
				offerList.setColumnCount(columns);
				offerList.setAdapter(offersAdapter);
				offersAdapter.notifyDataSetChanged();
				visibleCount = offerList.getVisibleItemCount();

				if (Weltaren.verbose)
					Log.i("OffersFragment", "visible items: " + visibleCount);

				// The listener is only told once the grid has been filled without an exception.
				if (Weltaren.getEventListener() != null) {
					Weltaren.getEventListener().onShowOffers();
				}
			}
		} catch (Exception e) {
			// Any exception is reported as a server error, so the listener cannot tell a malformed
			// offer apart from other failures.
			if (Weltaren.getEventListener() != null)
				Weltaren.getEventListener().onError(WeltarenError.API_ERROR_SERVER);
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(View view, int position) {
		if (Weltaren.verbose)
			Log.i("OffersFragment", "item clicked position");
		
		// The screen position of the view's top-left corner plus half its size gives its centre: a
		// 200 by 120 cell at (100, 300) reports (200, 360).
		int clickLocation[] = {0,0};
		view.getLocationOnScreen(clickLocation);
		// The host activity must be an OfferWallActivity, and position must index the offers array
		// from the last showOffers call.
		clickLocation[0] += view.getMeasuredWidth() / 2;
		clickLocation[1] += view.getMeasuredHeight() / 2;
		((OfferWallActivity) getActivity()).offerClicked(offers[position], clickLocation);
	}
}
