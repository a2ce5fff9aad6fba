/*
 * Static facade for the SDK. Public overloads fill omitted arguments with null and a default ad
 * type, then funnel into a few private methods. Unless an argument check fails first, those
 * methods hand WeltarenInitVerifier.startInitChecks a callback holding every argument. The
 * package-level methods further down turn their arguments into a request URL with
 * WeltarenUtils.getFinalAdRequestUrl and load JSON into a handler, or start one of the view
 * activities with extras. verbose and eventListener are static state shared across the package.
 */
package com.weltaren;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.weltaren.model.PointsFetcher;
import com.weltaren.model.WeltarenAdType;
import com.weltaren.model.WeltarenSponsoredBy;
import com.weltaren.view.OfferPopupActivity;
import com.weltaren.view.OfferWallActivity;
import com.weltaren.view.SponsoredByDialogActivity;
import com.weltaren.view.animations.PopupAnimation;
import com.weltaren.view.animations.WeltarenRotateAnimation;

/**
 * Public entry point. Each show, count, get or points call goes through
 * WeltarenInitVerifier.startInitChecks. The actual request is made by the callback passed in, after
 * all checks pass.
 */
public class Weltaren {
	/**
	 * Log tag for the verbose traces written by this class.
	 */
	public static final String TAG = "Weltaren";
	
	/**
	 * Built from three literals, so it is always "Android-1.3-Mercury"; getVersionNumber returns
	 * only the middle part, as its own literal.
	 */
	final static String versionString = String.format("%s-%s-%s",
		"Android", "1.3", "Mercury");
	/**
	 * When true, the SDK writes Log.i traces such as each init check step and every built request
	 * URL; other classes in the package read it directly.
	 */
	public static boolean verbose = false;
	public static boolean staging = false;
	/**
	 * Receives WeltarenError values from argument checks and init checks. It may be null, and each
	 * onError call on it in this class is guarded by a null check.
	 */
	static WeltarenEventListener eventListener;

	/**
	 * Never instantiated; every member is static.
	 */
	private Weltaren() {}

	/**
	 * Returns the full three-part version string, not just the number.
	 */
	public static String getVersion() {
		return versionString;
	}

	/**
	 * Stores the listener first, so check failures reported through Weltaren.eventListener reach
	 * it. Init then starts with an EventInitCallback wrapping the same listener.
	 */
	public static void init(Context context, WeltarenEventListener eventListener) {
		Weltaren.eventListener = eventListener;
		initInternal(context, new EventInitCallback(eventListener));
	}
	
	/**
	 * Replaces the shared listener without running init; passing null means guarded onError calls
	 * simply do nothing.
	 */
	public static void setEventListener(WeltarenEventListener anEventListener) {
		Weltaren.eventListener = anEventListener;
	}
	
	/**
	 * Returns whatever was last set by init or setEventListener, possibly null.
	 */
	public static WeltarenEventListener getEventListener() {
		return eventListener;
	}

	/**
	 * Shortest offer wall form; client id, custom params, user stat and level are all null.
	 */
	public static void showOffers(final Activity parentActivity, final String appId) {
		showOffers(parentActivity, appId, null, null, null, null);
	}

	public static void showOffers(final Activity parentActivity, final String appId,
		final String clientId) {
		showOffers(parentActivity, appId, clientId, null, null, null);
	}

	/**
	 * Custom params are passed as null in the fourth position, before usrStat and level.
	 */
	public static void showOffers(final Activity parentActivity, final String appId,
		final String clientId, final String usrStat, final String level) {
		showOffers(parentActivity, appId, clientId, null, usrStat, level);
	}
	
	/**
	 * Full form that the other showOffers overloads call. beginRequest is called with the activity
	 * before the checks start. LaunchOfferCallback takes clientId before appId, unlike this
	 * method's parameter order.
	 */
	public static void showOffers(final Activity parentActivity, final String appId,
		final String clientId, final String customParams, final String usrStat,
			final String level) {
		WeltarenUtils.beginRequest(parentActivity);
	    WeltarenInitVerifier.startInitChecks(parentActivity, appId, new LaunchOfferCallback(parentActivity,
	    	clientId, appId, customParams, usrStat, level));
	}
	
	/**
	 * No animation, client id, custom params, user stat or level, and AUTO_SELECT as the ad type.
	 */
	public static void showPopup(Activity parentActivity, String appId) {
		showPopup(parentActivity, null, appId, null, null, null, null, WeltarenAdType.AUTO_SELECT);
	}
	
	public static void showPopup(Activity parentActivity, String appId, WeltarenAdType adType) {
		showPopup(parentActivity, null, appId, null, null, null, null, adType);
	}
	
	public static void showPopup(Activity parentActivity, String appId, String clientId) {
		showPopup(parentActivity, null, appId, clientId, null, null, null, WeltarenAdType.AUTO_SELECT);
	}
	
	/**
	 * Only this form and the customParams forms carry a caller animation; the others pass null.
	 */
	public static void showPopup(Activity parentActivity, String appId, String clientId, PopupAnimation animation) {
		showPopup(parentActivity, animation, appId, clientId, null, null, null, WeltarenAdType.AUTO_SELECT);
	}
	
	public static void showPopup(Activity parentActivity, String appId, String clientId, WeltarenAdType adType) {
		showPopup(parentActivity, null, appId, clientId, null, null, null, adType);
	}
	
	public static void showPopup(Activity parentActivity, String appId, String clientId, String usrStat, String level, WeltarenAdType adType) {
		showPopup(parentActivity, null, appId, clientId, null, usrStat, level, adType);
	}
	
	public static void showPopup(Activity parentActivity, PopupAnimation animation, String appId, String clientId, String customParams) {
		showPopup(parentActivity, animation, appId, clientId, customParams, null, null, WeltarenAdType.AUTO_SELECT);
	}
	
	public static void showPopup(Activity parentActivity, PopupAnimation animation, String appId, String clientId, String customParams, String usrStat, String level) {
		showPopup(parentActivity, animation, appId, clientId, customParams, usrStat, level, WeltarenAdType.AUTO_SELECT);
	}
	
	/**
	 * Incentivised form: the true flag travels in VideoOfferCallback. showSingleOffer uses the
	 * same kind of flag to choose popupUrl over nonIncentivisedPopupUrl.
	 */
	public static void showPopup(Activity parentActivity, PopupAnimation animation, String appId, String clientId, String customParams, String usrStat, String level, WeltarenAdType adType) {
		showPopupInternal(parentActivity, animation, appId, clientId, customParams, usrStat, level, adType, true);
	}

	/**
	 * Mirrors the showPopup overloads one for one, but every path ends with incentivised set to
	 * false.
	 */
	public static void showNonIncentivisedPopup(Activity parentActivity, String appId) {
		showNonIncentivisedPopup(parentActivity, null, appId,  null, null, null, null,
			WeltarenAdType.AUTO_SELECT);
	}

	public static void showNonIncentivisedPopup(Activity parentActivity, String appId, WeltarenAdType adType) {
		showNonIncentivisedPopup(parentActivity, null, appId, null, null, null, null, adType);
	}

	public static void showNonIncentivisedPopup(Activity parentActivity, String appId, String clientId) {
		showNonIncentivisedPopup(parentActivity, null, appId, clientId, null, null, null, WeltarenAdType.AUTO_SELECT);
	}

	public static void showNonIncentivisedPopup(Activity parentActivity, String appId, String clientId,
			PopupAnimation animation) {
		showNonIncentivisedPopup(parentActivity, animation, appId, clientId, null, null, null, WeltarenAdType.AUTO_SELECT);
	}

	public static void showNonIncentivisedPopup(Activity parentActivity, String appId, String clientId,
		WeltarenAdType adType) {
		showNonIncentivisedPopup(parentActivity, null, appId, clientId, null, null, null, adType);
	}

	public static void showNonIncentivisedPopup(Activity parentActivity, String appId, String clientId,
		String usrStat, String level, WeltarenAdType adType) {
		showNonIncentivisedPopup(parentActivity, null, appId, clientId, null, usrStat, level, adType);
	}

	public static void showNonIncentivisedPopup(Activity parentActivity, PopupAnimation animation,
		String appId, String clientId, String customParams) {
		showNonIncentivisedPopup(parentActivity, animation, appId, clientId, customParams, null, null, WeltarenAdType.AUTO_SELECT);
	}

	public static void showNonIncentivisedPopup(Activity parentActivity, PopupAnimation animation,
		String appId, String clientId, String customParams, String usrStat, String level) {
		showNonIncentivisedPopup(parentActivity, animation, appId, clientId, customParams, usrStat, level, WeltarenAdType.AUTO_SELECT);
	}

	/**
	 * Same as the full showPopup except for the false incentivised flag.
	 */
	public static void showNonIncentivisedPopup(Activity parentActivity, PopupAnimation animation,
		String appId, String clientId, String customParams, String usrStat, String level,
			WeltarenAdType adType) {
		showPopupInternal(parentActivity, animation, appId, clientId, customParams, usrStat, level, adType, false);
	}

	/**
	 * Offer counts use item type 2 with AUTO_SELECT, so internalGetCountForAdType passes a null ad
	 * type name for them.
	 */
	public static void countOffers(final Activity parentActivity, final String appId,
		final WeltarenCountListener listener) {
    		countInternal(parentActivity, 2, WeltarenAdType.AUTO_SELECT,
    			appId, null, null, null, null, listener);
    	}

	public static void countOffers(final Activity parentActivity, final String appId,
		final String clientId, final String customParams,
			final WeltarenCountListener listener) {
		countInternal(parentActivity, 2, WeltarenAdType.AUTO_SELECT,
			appId, clientId, customParams, null, null, listener);		
	}

	public static void countOffers(final Activity parentActivity, final String appId,
		final String clientId, final String customParams,
			final String usrStat, final String level, final WeltarenCountListener
				listener) {
		countInternal(parentActivity, 2, WeltarenAdType.AUTO_SELECT,
			appId, clientId, customParams, usrStat, level, listener);
	}

	/**
	 * Popup counts use item type 1. With AUTO_SELECT, internalGetCountForAdType maps that to
	 * "APP_INSTALL_VIDEO".
	 */
	public static void countPopups(final Activity parentActivity, final String appId,
		final WeltarenCountListener listener) {
		int itemType = 1;
		countInternal(parentActivity, itemType, WeltarenAdType.AUTO_SELECT, appId, null, null, null,
				null, listener);
	}

	
	public static void countPopups(final Activity parentActivity, final String appId,
		final String usrStat, final String level, final WeltarenCountListener
			listener) {
		int itemType = 1;
		countInternal(parentActivity, itemType, WeltarenAdType.AUTO_SELECT, appId, null, null,
			usrStat, level, listener);
	}

	/**
	 * A caller-chosen VIDEO or APP_INSTALL overrides the item type mapping, since
	 * internalGetCountForAdType checks the ad type first.
	 */
	public static void countPopups(final Activity parentActivity,
		final WeltarenAdType adType, final String appId, final String clientId,
			final String customParams, final WeltarenCountListener listener) {
		int itemType = 1;
		countInternal(parentActivity, itemType, adType, appId, clientId, customParams, null, null, listener);			
	}
	
	public static void countPopups(final Activity parentActivity,
		final WeltarenAdType adType, final String appId, final String clientId,
			final String customParams, final String usrStat, final String level,
				final WeltarenCountListener listener) {
		int itemType = 1;
		countInternal(parentActivity, itemType, adType, appId, clientId, customParams, usrStat, level, listener);			
	}
	
	/**
	 * showDefault is passed unchanged into SponsoredByAdvertiserCallback; requestSponsoredBy
	 * likewise hands its own showDefault to SponsoredByHandler.
	 */
	public static void getSponsoredBy(Activity parentActivity,
		String appId, WeltarenSposnoredByListener sponsoredByListener, boolean showDefault) {
		getSponsoredByInternal(parentActivity, appId, null, null, null, null, sponsoredByListener,
			showDefault);
	}
	
	public static void getSponsoredBy(Activity parentActivity,
		String appId, String clientId, WeltarenSposnoredByListener sponsoredByListener, boolean showDefault) {
		getSponsoredByInternal(parentActivity, appId, clientId, null, null, null, sponsoredByListener,
			showDefault);
	}
	
	public static void getSponsoredBy(Activity parentActivity,
		String appId, String clientId, String customParams, WeltarenSposnoredByListener sponsoredByListener,
			boolean showDefault) {
		getSponsoredByInternal(parentActivity, appId, clientId, customParams, null, null,
			sponsoredByListener, showDefault);
	}
	
	public static void getSponsoredBy(Activity parentActivity,
		String appId, String clientId, String usrStat, String level, WeltarenSposnoredByListener
			sponsoredByListener, boolean showDefault) {
		getSponsoredByInternal(parentActivity, appId, clientId, null, usrStat, level,
			sponsoredByListener, showDefault);
	}
	
	public static void getSponsoredBy(Activity parentActivity,
		String appId, String clientId, String customParams, String usrStat, String level,
			WeltarenSposnoredByListener sponsoredByListener, boolean showDefault) {
		getSponsoredByInternal(parentActivity, appId, clientId, customParams, usrStat, level,
			sponsoredByListener, showDefault);
	}
	
	/**
	 * A null sponsoredBy is rejected in showSponsoredByInternal before any check runs.
	 */
	public static void showSponsoredBy(Activity parentActivity,
		String appId, WeltarenSponsoredBy sponsoredBy) {
		showSponsoredByInternal(parentActivity, appId, null, sponsoredBy);
	}
	
	public static void showSponsoredBy(Activity parentActivity,
		String appId, String clientId, WeltarenSponsoredBy sponsoredBy) {
		showSponsoredByInternal(parentActivity, appId, clientId, sponsoredBy);
	}

	public static void showSponsoredBy(Activity parentActivity,
		String appId, String clientId,
			String customParams, WeltarenSponsoredBy sponsoredBy) {
		showSponsoredByInternal(parentActivity, appId, clientId, sponsoredBy);
	}

	public static void showSponsoredBy(Activity parentActivity,
		String appId, String clientId, String usrStat,
			String level, WeltarenSponsoredBy sponsoredBy) {
		showSponsoredByInternal(parentActivity, appId, clientId, sponsoredBy);
	}

	public static void showSponsoredBy(Activity parentActivity, String appId,
		String clientId, String customParams, String usrStat, String level,
			WeltarenSponsoredBy sponsoredBy) {
		showSponsoredByInternal(parentActivity, appId, clientId, sponsoredBy);
	}

	/**
	 * Without a client id, null is passed in its place.
	 */
	public static void getPoints(Activity parentActivity, String appId, String secretKey,
			WeltarenGetPointsListener pointsListener) {
		startGetPoints(parentActivity, appId, null, secretKey, pointsListener);
	}
	
	public static void getPoints(Activity parentActivity, String appId, String clientId,
		String secretKey, WeltarenGetPointsListener pointsListener) {
		startGetPoints(parentActivity, appId, clientId, secretKey, pointsListener);
	}

	/**
	 * Only one points fetch may be in progress. A second call while PointsFetcher.fetching is set
	 * is answered on its own listener, not on the event listener, and starts no checks.
	 */
	private static void startGetPoints(Activity activity, String appID, String clientId,
			String secretKey, WeltarenGetPointsListener listener) {
		if(PointsFetcher.fetching) {
			listener.onError(WeltarenError.API_ERRROR_ALREADY_RUNNING);
		} else {
			// PointsFetcher.start is called before the checks begin, so its state is already set
			// while they run.
			PointsFetcher.start();
			WeltarenInitVerifier.startInitChecks(activity, appID, new GetPointsCallback(activity, appID, clientId, secretKey, listener));
		}
	}

	private static void showSponsoredByInternal(Activity activity,
		String appId, String clientId, WeltarenSponsoredBy
			theSponsoredBy) {
		// beginRequest runs even when sponsoredBy turns out to be null.
		WeltarenUtils.beginRequest(activity);

		if (theSponsoredBy == null) {
			if (eventListener != null) {
				eventListener.onError(WeltarenError.ERROR_SPONSORED_BY_OBJECT_INVALID);
			}
			// Pairs the beginRequest above, because no callback will run for this rejected
			// request.
			WeltarenUtils.endRequest();
		} else {
			// The SponsoredByClickCallback constructor takes appId before clientId, unlike the
			// popup and offer callbacks.
			WeltarenInitVerifier.startInitChecks(activity, appId, new SponsoredByClickCallback(activity, appId,
				clientId, theSponsoredBy));			
		}
	}

	/**
	 * Shared by incentivised and non-incentivised popups; only the final flag differs.
	 */
	private static void showPopupInternal(Activity activity, PopupAnimation popupAnim,
		String appId, String clientId, String customParams, String usrStat,
			String level, WeltarenAdType adType, boolean incentivised) {
		WeltarenUtils.beginRequest(activity);
		// VideoOfferCallback takes clientId and popupAnim before adType and appId.
		WeltarenInitVerifier.startInitChecks(activity, appId, new VideoOfferCallback(activity, clientId,
			popupAnim, adType, appId, customParams, usrStat, level, incentivised));			
	}

	/**
	 * Like the show methods, calls beginRequest before starting the checks.
	 */
	private static void getSponsoredByInternal(Activity activity,
		String appId, String clientId, String customParams,String usrStat,
			String level, WeltarenSposnoredByListener listener, boolean showDefault) {
		WeltarenUtils.beginRequest(activity);
		WeltarenInitVerifier.startInitChecks(activity, appId, new SponsoredByAdvertiserCallback(activity,
				clientId, appId,
			customParams, usrStat, level, listener, showDefault));
	}

	/**
	 * Count requests do not call beginRequest, unlike the show and sponsored-by paths.
	 */
	private static void countInternal(Activity activity, int itemType,
		WeltarenAdType adType, String appId, String clientId, String customParams,
			String usrStat, String level, WeltarenCountListener listener) {
		// A missing count listener is reported to the event listener, since the count listener
		// itself is what is absent.
		if (listener == null && eventListener != null) {
			eventListener.onError(WeltarenError.API_ERROR_INVALID_COUNT_LISTENER);
		} else {
			WeltarenInitVerifier.startInitChecks(activity, appId, new CountOfferCallback(activity, clientId,
				itemType, adType, appId, customParams, listener, usrStat, level));						
		}
	}

	/**
	 * Called by init and by WeltarenInitVerifier when no earlier init has succeeded.
	 * SdkInitializer gets the application context, while ConfigLoadHandler gets the context as
	 * passed together with the caller's InitCallback.
	 */
	static void initInternal(final Context context, final InitCallback initCallback) {
		if (Weltaren.verbose) {
			Log.i(Weltaren.TAG, "internal init start");
		}

		SdkInitializer.initialize(context.getApplicationContext(), new ConfigLoadHandler(context, initCallback));
	}

    public static String getVersionNumber() {
    	return "1.3";
    }

	/**
	 * Returns id unchanged unless it is null, in which case WeltarenUtils.getDefaultId supplies
	 * one; an empty string is kept as is.
	 */
	static String orDefaultId(Context context, String id) {
		if (id == null) {
			return WeltarenUtils.getDefaultId(context);
		}
		return id;
	}

	static void openOfferWall(Activity activity, String appId, String customParams,
		String advertiserId, String clientId, String usrStat, String level) {
		// Every argument goes in as a separate intent extra under a fixed key, null values
		// included, and the wall starts from the caller's activity.
		Intent intent = new Intent(activity, OfferWallActivity.class);
		intent.putExtra("APP_ID_EXTRA", appId);
		intent.putExtra("CLIENT_ID_EXTRA", clientId);
		intent.putExtra("ADVERTISER_ID_EXTRA", advertiserId);
		intent.putExtra("CUSTOM_PARAMS_EXTRA", customParams);
		intent.putExtra("USR_STAT_EXTRA", usrStat);
		intent.putExtra("LEVEL_EXTRA", level);
		activity.startActivity(intent);
	}

	static void openOfferPopup(Activity activity, PopupAnimation animation, String appId,
		String clientId, String clickUrl, int conversionType) {
		Intent intent = new Intent(activity, OfferPopupActivity.class);
		// Unlike openOfferWall, the values go into a Bundle attached with putExtras, and the click
		// URL and conversion type use the keys "clickURL" and "conversionType".
		Bundle bundle = new Bundle();
		bundle.putString("clickURL", clickUrl);
		bundle.putInt("conversionType", conversionType);
		bundle.putString("APP_ID_EXTRA", appId);
		bundle.putString("CLIENT_ID_EXTRA", clientId);
		// A null animation falls back to a new WeltarenRotateAnimation, so ANIMATION_EXTRA is
		// always present.
		if (animation != null) {
			bundle.putParcelable("ANIMATION_EXTRA", animation);
		} else {
			bundle.putParcelable("ANIMATION_EXTRA", new WeltarenRotateAnimation(activity));
		}
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	static void showSingleOffer(Activity activity, PopupAnimation animation, WeltarenAdType adType,
		String appId, String clientId, String customParams, String advertiserId,
			String usrStat, String level, boolean incentivised) {
		// Only VIDEO and APP_INSTALL produce a name; any other type, such as AUTO_SELECT, leaves
		// it null.
		String adTypeName = null;
		if (adType == WeltarenAdType.VIDEO) {
			adTypeName = "VIDEO";
		} else if (adType == WeltarenAdType.APP_INSTALL) {
			adTypeName = "APP_INSTALL";
		}
		// incentivised picks the base URL. The last argument is null here and in every other
		// getFinalAdRequestUrl call in this class.
		String finalUrl = WeltarenUtils.getFinalAdRequestUrl(
			incentivised ? WeltarenUtils.popupUrl : WeltarenUtils.nonIncentivisedPopupUrl,
				adTypeName, appId, clientId, customParams, usrStat, level, advertiserId, null);
		if (verbose) {
			Log.i(TAG, "show single offer finalURL: " + finalUrl);
		}
		// SingleOfferHandler receives incentivised, appId, clientId and the animation, but not the
		// ad type or custom params.
		JsonLoader.load(activity, finalUrl, new SingleOfferHandler(incentivised, activity, appId,
			clientId, animation));
	}

	static void requestSponsoredBy(Activity activity, String appId, String clientId,
		String customParams, String usrStat, String level, String advertiserId,
			WeltarenSposnoredByListener listener, boolean showDefault) {
		// Sponsored-by requests always pass a null ad type name.
		String finalUrl = WeltarenUtils.getFinalAdRequestUrl(WeltarenUtils.sponsoredByUrl, null,
			appId, clientId, customParams, usrStat, level, advertiserId, null);
		if (verbose) {
			Log.i(TAG, "getFinalAdRequestUrl returned: " + finalUrl);
		}
		if (verbose) {
			Log.i(TAG, "entering doGetJSON..");
		}
		// SponsoredByHandler receives showDefault and all request values alongside the listener.
		JsonLoader.load(activity, finalUrl, new SponsoredByHandler(showDefault, activity, appId,
			clientId, customParams, usrStat, level, listener));
	}

	static void openDefaultSponsoredByDialog(Activity activity, String appId, String clientId,
		String customParams, String usrStat, String level, WeltarenSponsoredBy sponsoredBy) {
		if (verbose) {
			Log.i(TAG, "entered openDefaultSponsoredByDialog");
		}
		// sponsoredBy must be non-null, because its image URL is read while the task is being
		// started; the task receives only that one URL.
		new SponsoredByImageTask(activity, appId, clientId, customParams, usrStat, level,
			sponsoredBy).execute(new String[]{sponsoredBy.getImageUrl()});
	}

	static void openSponsoredByDialog(Activity activity, PopupAnimation animation, String appId,
		String clientId, String customParams, String usrStat, String level,
			WeltarenSponsoredBy sponsoredBy, Bitmap brandImage) {
		// The passed animation is not used; this dialog always gets the rotate animation.
		Parcelable dialogAnimation = null;
		// Whatever animation the caller passed, the dialog gets a new WeltarenRotateAnimation
		// under ANIMATION_EXTRA.
		Intent intent = new Intent(activity, SponsoredByDialogActivity.class);
		Bundle bundle = new Bundle();
		if (dialogAnimation != null) {
			bundle.putParcelable("ANIMATION_EXTRA", dialogAnimation);
		} else {
			bundle.putParcelable("ANIMATION_EXTRA", new WeltarenRotateAnimation(activity));
		}
		bundle.putString("APP_ID_EXTRA", appId);
		bundle.putString("CLIENT_ID_EXTRA", clientId);
		bundle.putString("CUSTOM_PARAMS_EXTRA", customParams);
		bundle.putString("USR_STAT_EXTRA", usrStat);
		bundle.putString("LEVEL_EXTRA", level);
		bundle.putParcelable("SPONSORED_BY_OBJ_EXTRA", sponsoredBy);
		// Bitmap implements Parcelable, so the brand image travels inside the intent's bundle.
		bundle.putParcelable("SPONSORED_BY_BRAND_IMG_EXTRA", brandImage);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	/**
	 * Ad type wins over item type: VIDEO and APP_INSTALL keep their names whatever the item type,
	 * and only otherwise does item type 1 give "APP_INSTALL_VIDEO". For example, countOffers (2,
	 * AUTO_SELECT) yields null and countPopups (1, AUTO_SELECT) yields "APP_INSTALL_VIDEO".
	 */
	static void internalGetCountForAdType(Activity activity, int itemType, WeltarenAdType adType,
		String appId, String customParams, WeltarenCountListener listener, String advertiserId,
			String clientId, String usrStat, String level) {
		String adTypeName = null;
		if (adType == WeltarenAdType.VIDEO) {
			adTypeName = "VIDEO";
		} else if (adType == WeltarenAdType.APP_INSTALL) {
			adTypeName = "APP_INSTALL";
		} else if (itemType == 1) {
			adTypeName = "APP_INSTALL_VIDEO";
		}
		String finalUrl = WeltarenUtils.getFinalAdRequestUrl(WeltarenUtils.countUrl, adTypeName,
			appId, clientId, customParams, usrStat, level, advertiserId, null);
		if (verbose) {
			Log.i(TAG, "internalGetCountForAdType finalURL: " + finalUrl);
		}
		// CountHandler is built with the item type and the caller's listener.
		JsonLoader.load(activity, finalUrl, new CountHandler(itemType, listener));
	}
}
