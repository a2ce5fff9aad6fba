/*
 * Builds an offer-wall screen in code: a title bar with a menu icon and a credits view, an
 * optional accumulation progress strip, and a staggered grid of offers fetched as JSON.
 * fetchOffers requests the offers URL and retries once with a fallback URL. showOffers then parses
 * the array into WeltarenOffer objects, sets the grid columns from screen size and orientation,
 * and keeps the JSON so a configuration change can redraw it. Ad impressions are tracked in two id
 * lists: onResume marks every loaded offer as unseen, touches and idle scrolls move on-screen ones
 * to seen, and onPause reports both lists as comma-separated strings.
 */
package com.weltaren.view;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaren.AssetCache;
import com.weltaren.BitmapLoadListener;
import com.weltaren.Dimens;
import com.weltaren.Localisation;
import com.weltaren.ServerClient;
import com.weltaren.Weltaren;
import com.weltaren.WeltarenError;
import com.weltaren.model.AdType;
import com.weltaren.model.WeltarenOffer;
import com.weltaren.view.offerwall.WeltarenStaggeredGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OffersFragment extends Fragment {

	/**
	 * Static, so all instances share it; onCreateView reloads it from Localisation each time a
	 * view is built.
	 */
	private static String noOffersMessage;
	private String offersUrl;
	private String appId, clientId, advertiserId, customParams, usrStat, level;
	
	/**
	 * Offers parsed by the latest successful showOffers call, read by collectAdIds for their ids;
	 * null until a fetch succeeds.
	 */
	private WeltarenOffer[] offers;
	
	private CreditsView creditsView;
	private WeltarenStaggeredGridView offersGrid;
	private TextView noOffersText;
	/**
	 * Set by the first touch on the grid so only that touch triggers tracking; onPause and
	 * onConfigurationChanged clear it so the next touch tracks again.
	 */
	private boolean userTouched = false;
	
	/**
	 * trackVisibleAds moves an id here from unseenAdIds, and collectAdIds skips ids already here,
	 * so the two lists never hold the same id.
	 */
	private ArrayList<Integer> seenAdIds;
	private ArrayList<Integer> unseenAdIds;

	/**
	 * Latest offers array, kept with the credits and accumulation fields below so
	 * onConfigurationChanged can call showOffers again without refetching.
	 */
	private JSONArray offersJson;
	
	private String creditsSingular;
	private String creditsPlural;
	private String currencyUrl;
	private boolean isAccumulation = false;
	
	private float accumulatedBalance;
	private String accumulationDescText;
	
	private static final String
		APP_ID_EXTRA = "APP_ID_EXTRA",
		CLIENT_ID_EXTRA = "CLIENT_ID_EXTRA",
		ADVERTISER_ID_EXTRA = "ADVERTISER_ID_EXTRA",
		CUSTOM_PARAMS_EXTRA = "CUSTOM_PARAMS_EXTRA",
		USR_STAT_EXTRA = "USR_STAT_EXTRA",
		LEVEL_EXTRA = "LEVEL_EXTRA";
	
	/**
	 * Stores the parameters as fragment arguments under the *_EXTRA keys; onCreateView reads the
	 * same keys from the host activity's intent extras, so the launching intent must carry them
	 * too.
	 */
	public static OffersFragment newInstance(String appId, String clientId, String advertiserId, String customParams, String usrStat, String level) {
		OffersFragment offersFragmentInstance = new OffersFragment();
		Bundle args = new Bundle();
		args.putString(APP_ID_EXTRA, appId);
		args.putString(CLIENT_ID_EXTRA, clientId);
		args.putString(ADVERTISER_ID_EXTRA, advertiserId);
		args.putString(CUSTOM_PARAMS_EXTRA, customParams);
		args.putString(USR_STAT_EXTRA, usrStat);
		args.putString(LEVEL_EXTRA, level);
		offersFragmentInstance.setArguments(args);
		return offersFragmentInstance;
	}
	
	/**
	 * Redraws from cached data so the column count is recomputed for the new orientation; while no
	 * fetch has succeeded offersJson is null and showOffers does nothing.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		userTouched = false;
		showOffers(offersJson, creditsSingular, creditsPlural, currencyUrl, accumulatedBalance, accumulationDescText);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The second argument is the value getOrDefault returns when it has no entry of its own.
		noOffersMessage = Localisation.getOrDefault("OW_NO_OFFERS", Localisation.getLocalised("OW_NO_OFFERS"));
		
		if (savedInstanceState == null && getArguments() != null) {
			getArguments();
		}
		// the parameters are always read from the hosting activity's intent
		Bundle args = getActivity().getIntent().getExtras();
		appId = args.getString(APP_ID_EXTRA);
		clientId = args.getString(CLIENT_ID_EXTRA);
		advertiserId = args.getString(ADVERTISER_ID_EXTRA);
		customParams = args.getString(CUSTOM_PARAMS_EXTRA);
		usrStat = args.getString(USR_STAT_EXTRA);
		level = args.getString(LEVEL_EXTRA);
		
		RelativeLayout relativeLayout = new RelativeLayout(getActivity());
		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		relativeLayout.setLayoutParams(relativeLayoutParams);
		relativeLayout.setBackgroundColor(Color.LTGRAY);
		
		// The URL is kept in offersUrl so reloadOffers can repeat the same request later.
		offersUrl = Dimens.buildAdUrl(container.getContext(), Dimens.offersUrlFormat, null, appId, clientId, customParams, usrStat, level, advertiserId, null, null);
		
		fetchOffers(offersUrl);
		
		RelativeLayout titleBar = new RelativeLayout(getActivity());
		RelativeLayout.LayoutParams titleBarLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) Dimens.actionBarHeight);
		titleBar.setLayoutParams(titleBarLayoutParams);
		titleBar.setBackgroundColor(Color.parseColor("#ff3c4548"));
		// The accumulation strip uses this id in its BELOW rule to sit under the title bar.
		titleBar.setId(48525);
		
		// Icons take half the bar height, e.g. a 112 px bar gives 56 px icons.
		int titleBarIconSize = (int) (Dimens.actionBarHeight / 2);
		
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
				// The host activity must implement MenuCallbacks, or this cast
				// throws on click.
				MenuCallbacks listener = (MenuCallbacks) getActivity();
				listener.onClickedMenuIcon();
			}
		});
		
		titleBar.addView(menuImageView);
		
		// The credits view is a square as tall as the bar, centred in it.
		RelativeLayout.LayoutParams creditsViewLayoutParams = new RelativeLayout.LayoutParams((int) Dimens.actionBarHeight, (int) Dimens.actionBarHeight);
		creditsViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		creditsView = new CreditsView(getActivity());
		creditsView.setLayoutParams(creditsViewLayoutParams);
		
		titleBar.addView(creditsView);
		
		relativeLayout.addView(titleBar);
		
		// Layout sizes here are in pixels, so the progress bar is 20 px tall at every density.
		int progressBarHeight = 20;
		
		FragmentActivity parentActivity = getActivity();

		RelativeLayout accumulationProgressLayout = new RelativeLayout(parentActivity);
		RelativeLayout.LayoutParams accumulationProgressLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		accumulationProgressLayoutParams.addRule(RelativeLayout.BELOW, 48525);
		// The grid is placed BELOW this id, and showOffers finds the strip by it to show, hide or
		// fill it.
		accumulationProgressLayout.setId(48527);
		accumulationProgressLayout.setLayoutParams(accumulationProgressLayoutParams);
		
		ProgressBarView accumulationProgressBar = new ProgressBarView(parentActivity);
		RelativeLayout.LayoutParams accumulationProgressBarLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, progressBarHeight);
		accumulationProgressBar.setLayoutParams(accumulationProgressBarLayoutParams);
		// The description text is placed BELOW this id, under the progress bar.
		accumulationProgressBar.setId(48526);
		
		TextView accumulationTextView = new TextView(parentActivity);
		RelativeLayout.LayoutParams accumulationTextViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		accumulationTextView.setLayoutParams(accumulationTextViewLayoutParams);
		accumulationTextView.setGravity(Gravity.CENTER);
		accumulationTextView.setTextColor(Color.BLACK);
		// showOffers looks up this id to set the accumulation description.
		accumulationTextView.setId(48528);
		// The unit is pixels, matching what Dimens.textSize returns.
		accumulationTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(0.04f));

		accumulationTextViewLayoutParams.addRule(RelativeLayout.BELOW, 48526);
		
		accumulationProgressLayout.addView(accumulationProgressBar);
		accumulationProgressLayout.addView(accumulationTextView);
		
		relativeLayout.addView(accumulationProgressLayout);
		
		noOffersText = new TextView(getActivity());
		RelativeLayout.LayoutParams noOffersWatermarkLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		noOffersWatermarkLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		noOffersText.setLayoutParams(noOffersWatermarkLayoutParams);
		noOffersText.setText(noOffersMessage);
		noOffersText.setTypeface(Typeface.SANS_SERIF);
		// The one-argument setTextSize takes scaled pixels, so this is 18 sp times
		// Dimens.textScale.
		noOffersText.setTextSize(18 * Dimens.textScale);
		noOffersText.setGravity(Gravity.CENTER);
		
		// Fresh lists for the new view; onResume replaces them again before any tracking runs.
		seenAdIds = new ArrayList<Integer>();
		unseenAdIds = new ArrayList<Integer>();
		
		offersGrid = new WeltarenStaggeredGridView(getActivity());
		
		RelativeLayout.LayoutParams gridViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		gridViewLayoutParams.addRule(RelativeLayout.BELOW, 48527);
		offersGrid.setLayoutParams(gridViewLayoutParams);
		
		// Returning false leaves the event unconsumed, so the grid still scrolls; only the first
		// touch after userTouched is cleared records the ads on screen.
		offersGrid.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!userTouched){
					trackVisibleAds(offersGrid);
					userTouched = true;
				}
				return false;
			}
		});
		
		// Records the visible ads each time a scroll comes to rest, catching banners that scrolled
		// into view.
		RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView view, int scrollState) {
				super.onScrollStateChanged(view, scrollState);
				switch (scrollState) {
				case RecyclerView.SCROLL_STATE_IDLE:
					trackVisibleAds(view);
					break;
				default:
					break;
				}
			}
		};
		offersGrid.addOnScrollListener(scrollListener);
		
		offersGrid.setBackgroundColor(Color.TRANSPARENT);

		// The text is added before the grid, so the grid draws above it; the text stays invisible
		// until showNoOffers.
		relativeLayout.addView(noOffersText);
		noOffersText.setVisibility(View.INVISIBLE);
		relativeLayout.addView(offersGrid);
		return relativeLayout;
	}
	
	/**
	 * Lets the host record the ads on screen outside touch and scroll events.
	 */
	public void refreshVisibleAds() {
		trackVisibleAds(offersGrid);
	}
	
	/**
	 * Walks the view tree breadth-first, taking from the front of searchQueue and appending
	 * children, so ad banners nested at any depth are found.
	 */
	private void trackVisibleAds(ViewGroup parentView) {
		
		List<View> searchQueue = new ArrayList<View>();
		List<View> allViews = new ArrayList<View>();
		searchQueue.add(parentView);
		while (!searchQueue.isEmpty()) {
			View view = searchQueue.remove(0);
			allViews.add(view);
			if (view instanceof ViewGroup) {
				ViewGroup viewGroup = (ViewGroup) view;
				for (int i = 0, j = viewGroup.getChildCount(); i < j; i++) {
					searchQueue.add(viewGroup.getChildAt(i));
				}
			}
		}

		String toastString = "";
		for (View view : allViews) {
			if ((view instanceof AdBannerView)) {
				int adId = ((AdBannerView) view).getAdId();
				// an ad counts as seen when at least 60% of its height is on screen
				int minVisibleHeight = (int) (view.getHeight() * 0.6f);
				Rect localRect = new Rect();
				Rect globalRect = new Rect();
				boolean isVisible = false;
				// getLocalVisibleRect returns false when no part of the view is on screen;
				// otherwise the visible global height is compared with 60% of the full height,
				// e.g. a 300 px banner needs 180 px showing.
				if (view.getLocalVisibleRect(localRect)) {
					view.getGlobalVisibleRect(globalRect);
					isVisible = globalRect.bottom - globalRect.top >= minVisibleHeight;
				}
				if (isVisible) {
					toastString = toastString.concat(", " + ((AdBannerView) view).getAdId());
					if (!seenAdIds.contains(adId)) {
						seenAdIds.add(adId);
					}
					// Boxing the id selects remove(Object); remove(int) would treat the id as a
					// list index.
					unseenAdIds.remove(new Integer(adId));
				}
			}
		}
	}
	
	/**
	 * Both lists restart on each resume, so each pause reports only ads seen since the matching
	 * resume.
	 */
	@Override
	public void onResume() {
		if (Weltaren.verbose) {
			Log.i("OffersFragment", "onResume");
		}
		unseenAdIds = new ArrayList<Integer>();
		seenAdIds = new ArrayList<Integer>();
		
		collectAdIds();

		// Updates the title bar credits each time the screen resumes.
		creditsView.refresh();
		super.onResume();
	}
	
	/**
	 * If offers have not loaded yet this adds nothing, and fetchOffers calls it again once they
	 * arrive. An id already listed as seen or unseen is not added again.
	 */
	private void collectAdIds() {
		if (offers != null) {
			for (int i = 0; i < offers.length; i++) {
				if (!seenAdIds.contains(offers[i].getAdId()) && !unseenAdIds.contains(offers[i].getAdId()))
					unseenAdIds.add(offers[i].getAdId());
			}
		}
	}

	/**
	 * Repeats the request with the URL built in onCreateView, which is null before that runs.
	 */
	public void reloadOffers() {
		fetchOffers(offersUrl);
	}
	
	@Override
	public void onPause() {
		userTouched = false;
		// Records what is on screen now, so ads seen without any touch or scroll are still
		// reported.
		trackVisibleAds(offersGrid);
		// Both lists are set in onCreateView and onResume, so they are null only if neither has
		// run.
		if (seenAdIds != null && unseenAdIds != null) {
			String seenAdIdsStr = seenAdIds.toString();
			// ArrayList.toString gives "[12, 34]"; dropping the brackets and spaces yields
			// "12,34", and an empty list yields an empty string.
			String seenAdIdsCsv = seenAdIdsStr.substring(1, seenAdIdsStr.length() - 1).replaceAll(" ", "");
			String unseenAdIdsStr = unseenAdIds.toString();
			String unseenAdIdsCsv = unseenAdIdsStr.substring(1, unseenAdIdsStr.length() - 1).replaceAll(" ", "");
			Dimens.reportSeenAds(appId, clientId, seenAdIdsCsv, unseenAdIdsCsv, AdType.OFFERWALL);
		}
		// Releases any requested orientation before leaving, so other screens can rotate freely.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		super.onPause();
	}
	
	private void fetchOffers(final String offersUrl) {
		if (Weltaren.verbose) {
			Log.i("OffersFragment", "getOffers");
		}
		// Built from the same format string with "0" and the device parameter as its arguments;
		// onError compares against it so only one retry is made.
		final String fallbackOffersUrl = String.format(Dimens.offersUrlFormat, "0", Dimens.getDeviceParam(getActivity()));
		
		ServerClient.requestJson(offersUrl, new ServerClient.JsonCallback() {
			
			@Override
			public void onSuccess(JSONObject response) {
				try {
					// getJSONArray throws when "offers" is missing or not an array, and the catch
					// below reports that as a server error.
					offersJson = response.getJSONArray("offers");
					// An empty array hides the grid, shows the no-offers text and reports
					// API_ERROR_NO_OFFERS instead of drawing an empty grid.
					if (offersJson == null || offersJson.length() <= 0) {
						showNoOffers();
						Weltaren.getEventListener().onError(WeltarenError.API_ERROR_NO_OFFERS);
						return;
					} else {
						isAccumulation = response.optBoolean("isForAccumulation");
						offersGrid.setVisibility(View.VISIBLE);
						noOffersText.setVisibility(View.INVISIBLE);
						
						creditsSingular = response.optString("creditsSingular");
						creditsPlural = response.optString("creditsPlural");
						String creditUrl = response.optString("creditsUrlImg");
						currencyUrl = "http:" + creditUrl;
						if (Weltaren.verbose) {
							Log.i("OffersFragment", "creditURl"+currencyUrl);
						}
						if (!isAccumulation) {
							// A balance of -1 and a null description pair with the hidden strip,
							// since showOffers fills the strip only when isAccumulation is set.
							showOffers(offersJson, creditsSingular, creditsPlural, currencyUrl, -1, null);
						} else {
							// Kept in fields so a later configuration change redraws the same
							// progress.
							accumulatedBalance = (float) response.optDouble("accumulatedBalance");
							accumulationDescText = response.optString("accumDescText");
							showOffers(offersJson, creditsSingular, creditsPlural, currencyUrl, accumulatedBalance, accumulationDescText);
						}
						// Called here as well because onResume may have run before the offers
						// arrived, when nothing could be marked as unseen.
						collectAdIds();
					}
					
				} catch (Exception e) {
					// Any exception from parsing or drawing is reported as API_ERROR_SERVER when a
					// listener is set.
					if (Weltaren.getEventListener() != null)
						Weltaren.getEventListener().onError(WeltarenError.API_ERROR_SERVER);
					e.printStackTrace();
				} 
						
			}
			
			private void showNoOffers() {
				offersGrid.setVisibility(View.INVISIBLE);
				noOffersText.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onError(Exception e) {
				//Failed first try then let's retry with the fallback
				if (!offersUrl.equals(fallbackOffersUrl)) {
					fetchOffers(fallbackOffersUrl);
				} else {
					showNoOffers();
					if (Weltaren.getEventListener() != null)
						Weltaren.getEventListener().onError(WeltarenError.API_ERROR_SERVER);
				}
			}
		});
	}

	/**
	 * Showing offers on view
	 */
	private void showOffers(JSONArray offersArray, String creditsSingular, String creditsPlural, String currencyUrl, float accumulatedBalance, String accumulationDescText) {
		
		try {
			// A null array, as on a configuration change before any fetch, leaves the view
			// untouched.
			if (offersArray != null) {
				ArrayList<WeltarenOffer> offerArrayList = new ArrayList<WeltarenOffer>();
				// getView() returns null before onCreateView has returned or after the view is
				// destroyed; the resulting exception is caught below and reported as a server
				// error.
				View thisView = getView();
				if (isAccumulation) {
					thisView.findViewById(48527).setVisibility(View.VISIBLE);
					((TextView)(thisView.findViewById(48527).findViewById(48528))).setText(accumulationDescText);
					// The bar shows the balance modulo 100, truncated, e.g. 250.7 sets progress
					// 50; negative balances leave the bar unchanged.
					if (accumulatedBalance >= 0) {
						((ProgressBarView)(thisView.findViewById(48527).findViewById(48526))).setProgress((int) (accumulatedBalance % 100f));
					}
				} else {
					thisView.findViewById(48527).setVisibility(View.GONE);
				}
				for (int i = 0; i < offersArray.length(); i++) {
					// Each element must be a JSON object; any other value throws a
					// ClassCastException, which is caught below.
					JSONObject offerJson = (JSONObject) offersArray.get(i);
					
					WeltarenOffer offerItem = new WeltarenOffer(offerJson, creditsSingular, creditsPlural, currencyUrl);
					offerArrayList.add(offerItem);
				}
				// offers is replaced only after every element has parsed, so a failure midway
				// keeps the previous array.
				offers = offerArrayList.toArray(new WeltarenOffer[offerArrayList.size()]);
				offersGrid.setOffers(offers);
				int numColumns;
				int screenSizeClass = Dimens.getScreenSizeClass(getActivity());
				boolean isLandscape = Dimens.getOrientation(getActivity()) == Configuration.ORIENTATION_LANDSCAPE;

				// Portrait uses 2 columns on small, normal and large screens; landscape uses 3 on
				// small and 4 on normal or large; any other size class, such as extra large, gets
				// 4 in portrait or 5 in landscape.
				switch (screenSizeClass) {
	            case Configuration.SCREENLAYOUT_SIZE_SMALL:
	            	numColumns = isLandscape? 3 : 2;
	                break;
	            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
	            	numColumns = isLandscape? 4 : 2;
	                break;
	            case Configuration.SCREENLAYOUT_SIZE_LARGE:
	            	numColumns = isLandscape? 4 : 2;
	                break;
	    		default:
	    			numColumns = isLandscape? 5 : 4;
	    		}
				offersGrid.setNumOfColumns(numColumns);
				// Fires on every successful draw, including redraws after a configuration change.
				if (Weltaren.getEventListener() != null)
					Weltaren.getEventListener().onShowOffers();	
			}
		} catch (Exception e) {
			if (Weltaren.getEventListener() != null)
				Weltaren.getEventListener().onError(WeltarenError.API_ERROR_SERVER);
			e.printStackTrace();
		} 
	}
	
	/**
	 * Constant tag the host can use to add or find this fragment.
	 */
	public static String getFragmentTag() {
		return "OfferwallTag";
	}
}
