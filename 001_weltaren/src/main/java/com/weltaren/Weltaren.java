package com.weltaren;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.weltaren.model.AdType;
import com.weltaren.model.PointsFetcher;
import com.weltaren.model.WeltarenAdType;
import com.weltaren.model.WeltarenOffer;
import com.weltaren.model.WeltarenSponsoredBy;
import com.weltaren.view.OfferIncentiveAppDescrptionPopupActivity;
import com.weltaren.view.OfferPopupActivity;
import com.weltaren.view.OfferWallActivity;
import com.weltaren.view.animations.AnimationType;
import com.weltaren.view.animations.WeltarenAnimation;
import com.weltaren.view.animations.WeltarenRotateAnimation;
import com.weltaren.view.animations.WeltarenScaleAnimation;
import com.weltaren.view.animations.WeltarenSideSlideAnimation;

/**
 * <h1>Weltaren Android SDK</h1>
 * Provides the main Weltaren functionality.
 */

public class Weltaren {

    public static final String TAG = "Weltaren";
    /**
     * Formats to "Android-1.3.6-Mercury". The bare number is held again as a literal in
     * getVersionNumber, so a version bump has to change both places.
     */
    static final String platformVersion = String.format("%s-%s-%s", "Android", "1.3.6", "Mercury");
    /**
     * Single process-wide listener for init, show and count errors. The response handlers read it
     * through getEventListener when a request completes, so replacing it while a request is
     * running sends that request's outcome to the new listener.
     */
    static WeltarenEventListener eventListener;
    /**
     * Gates the Log.i calls and stack traces throughout the SDK. Errors are still reported to
     * listeners when it is false.
     */
    public static boolean verbose = false;
    public static boolean staging = false;

    /**
     * All entry points are static, so the class is never instantiated.
     */
    private Weltaren() { }

    /**
     * Returns the platform, version and codename string built above, not the bare number. Use
     * getVersionNumber for the number alone.
     */
    public static String getVersion() {
        return platformVersion;
    }

    /**
     * Initialises without an app id, so internalInit hands null on to WeltarenConfig.loadConfig.
     */
    public static void init(Context context, WeltarenEventListener eventListener) {
        Weltaren.init(context, null, eventListener);
    }

    /**
     * The SDK must be initialised before using any functionality.
     * @param context The context used to initialise SDK resources.
     * @param appId The appId to initialise SDK functions with.
     */
    public static void init(final Context context, String appId, final WeltarenEventListener eventListener) {
        // keep event listener for any initialisation callback
        Weltaren.eventListener = eventListener;

        // If an init is already IN_PROGRESS, internalInit returns at once and neither callback
        // below runs for this call. The listener field above has still been replaced by then.
        Weltaren.internalInit(context, appId, new InitCallback() {

            @Override
            public void onSuccess() {
                // internalInit sets the same state before it calls onSuccess, so the status is
                // already SUCCESSFUL here.
                SdkState.initStatus = SdkState.InitStatus.SUCCESSFUL;
                if (eventListener != null) {
                    // Fires only after the config, localisation and asset stages have all
                    // succeeded, in that order.
                    eventListener.onInitialized();
                }
            }

            @Override
            public void onFailure(WeltarenError error) {
                // reset state to failed
                SdkState.initStatus = SdkState.InitStatus.FAILED;
                // Every init failure dismisses the loading indicator before the error is reported.
                Dimens.dismissLoading();
                if (eventListener != null) {
                    eventListener.onError(error);
                }
            }

        });
    }

    /**
     * Replaces the listener for every later error report, including reports from requests already
     * running, because the handlers read it on completion. The init callbacks are the exception:
     * they keep the listener that was passed to init.
     */
    public static void setEventListener(WeltarenEventListener anEventListener) {
        Weltaren.eventListener = anEventListener;
    }

    /**
     * The response handlers call this when a request finishes, rather than capturing the listener
     * when the request starts.
     */
    public static WeltarenEventListener getEventListener(){
        return Weltaren.eventListener;
    }

    /**
     * Launches the Weltaren Offer Wall Activity.
     *
     * @param parentActivity The activity to be used as the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     */
    public static void showOffers(Activity parentActivity, String appId) {

        // Offer wall with only an app id. Every optional value is null, including the points
        // listener and the secret key.
        Weltaren.showOffers(parentActivity, appId, null, null, null, null, null, null);

    }

    /**
     * Launches the Weltaren Offer Wall Activity.
     *
     * @param parentActivity The activity to be used as the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param getPointsListener The getPoints delegate.
     * @param secretKey The secret key needed to validate the getPoints callback.
     */
    public static void showOffers(Activity parentActivity, String appId, WeltarenGetPointsListener getPointsListener, String secretKey) {

        // Adds a points listener and a secret key. Both go into the points session once
        // verification succeeds.
        Weltaren.showOffers(parentActivity, appId, null, null, null, null, getPointsListener, secretKey);

    }

    /**
     * Launches the Weltaren Offer Wall Activity.
     *
     * @param parentActivity The activity to be used as the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     */
    public static void showOffers(Activity parentActivity, String appId, String clientId) {

        // Client id only. The id is resolved after verification, and the resolved value is what
        // goes into the intent.
        Weltaren.showOffers(parentActivity, appId, clientId, null, null, null, null, null);

    }

    /**
     * Launches the Weltaren Offer Wall Activity.
     *
     * @param parentActivity The activity to be used as the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param getPointsListener The getPoints delegate.
     * @param secretKey The secret key needed to validate the getPoints callback.
     */
    public static void showOffers(Activity parentActivity, String appId, String clientId, WeltarenGetPointsListener getPointsListener, String secretKey) {

        // Client id plus the points listener and secret key. Custom params, user status and level
        // stay null.
        Weltaren.showOffers(parentActivity, appId, clientId, null, null, null, getPointsListener, secretKey);

    }

    /**
     * Launches the Weltaren Offer Wall Activity.
     *
     * @param parentActivity The activity to be used as the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param customParams Parameters provided by the publisher e.g. country=usa
     */
    public static void showOffers(Activity parentActivity, String appId, String clientId, String customParams) {

        // Custom params pass through unchanged and arrive at the wall as the CUSTOM_PARAMS_EXTRA
        // string.
        Weltaren.showOffers(parentActivity, appId, clientId, customParams, null, null, null, null);

    }

    /**
     * Launches the Weltaren Offer Wall Activity.
     *
     * @param parentActivity The activity to be used as the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param customParams Parameters provided by the publisher e.g. country=usa
     * @param getPointsListener The getPoints delegate.
     * @param secretKey The secret key needed to validate the getPoints callback.
     */
    public static void showOffers(Activity parentActivity, String appId, String clientId, String customParams, WeltarenGetPointsListener getPointsListener, String secretKey) {

        // Client id, custom params and the points callback. User status and level stay null.
        Weltaren.showOffers(parentActivity, appId, clientId, customParams, null, null, getPointsListener, secretKey);

    }

    /**
     * Launches the Weltaren Offer Wall Activity.
     *
     * @param parentActivity The activity to be used as the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     */
    public static void showOffers(Activity parentActivity, String appId, String clientId, String usrStat, String level) {

        // User status and level are forwarded as USR_STAT_EXTRA and LEVEL_EXTRA. Custom params
        // stay null.
        Weltaren.showOffers(parentActivity, appId, clientId, null, usrStat, level, null, null);

    }

    /**
     * Launches the Weltaren Offer Wall Activity.
     *
     * @param parentActivity The activity to be used as the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param getPointsListener The getPoints delegate.
     * @param secretKey The secret key needed to validate the getPoints callback.
     */
    public static void showOffers(Activity parentActivity, String appId, String clientId, String usrStat, String level, WeltarenGetPointsListener getPointsListener, String secretKey) {

        // Same as the user status and level overload, with a points listener and secret key added.
        Weltaren.showOffers(parentActivity, appId, clientId, null, usrStat, level, getPointsListener, secretKey);

    }

    /**
     * Launches the Weltaren Offer Wall Activity.
     *
     * @param parentActivity The activity to be used as the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param customParams Parameters provided by the publisher e.g. country=usa
     */
    public static void showOffers(Activity parentActivity, String appId, String clientId, String customParams, String usrStat, String level) {

        // Every wall parameter except the points callback.
        Weltaren.showOffers(parentActivity, appId, clientId, customParams, usrStat, level, null, null);

    }

    /**
     * Launches the Weltaren Offer Wall Activity.
     *
     * @param parentActivity The activity to be used as the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param customParams Parameters provided by the publisher e.g. country=usa
     * @param getPointsListener The getPoints delegate.
     * @param secretKey The secret key needed to validate the getPoints callback.
     */
    public static void showOffers(final Activity parentActivity, final String appId, final String clientId, final String customParams, String usrStat, String level, WeltarenGetPointsListener getPointsListener, final String secretKey) {

        // Only one ad is shown at a time. A call made while SHOWING_AD is set reports
        // API_ERRROR_ALREADY_SHOWING_OFFER and opens nothing.
        if (SdkState.adShowingState == SdkState.AdShowingState.SHOWING_AD) {
            SdkState.adShowingState = SdkState.AdShowingState.NOT_SHOWING_AD;
            if (eventListener != null) {
                // The rejection goes only to the event listener. With no listener registered, the
                // call ends without any report.
                eventListener.onError(WeltarenError.API_ERRROR_ALREADY_SHOWING_OFFER);
            }
            return;
        }

        // The flag is set before the asynchronous verify starts, so a second call arriving during
        // verification is rejected. Every failure path below has to clear it again, or later shows
        // stay blocked.
        SdkState.adShowingState = SdkState.AdShowingState.SHOWING_AD;
        Dimens.showLoading(parentActivity);
        // The resolved id is the one used for verification and for the APP_ID_EXTRA put into the
        // intent.
        final String finalAppId = Dimens.resolveAppId(appId);

        InitVerifier.verify(parentActivity, finalAppId, new StringResultListener() {
            @Override
            public void onSuccess(String advertiserId) {
                // Stores the advertiser id returned by verification in the shared points session,
                // together with the listener and the secret key. Later points requests that skip
                // verification take their id from this session.
                PointsSession.getInstance().configure(getPointsListener, appId, clientId, advertiserId, secretKey);

                // The client id is resolved only after verification succeeds. The resolved value,
                // not the raw argument, is the one put into the intent.
                String passedClientId = Dimens.resolveClientId(parentActivity, clientId);
                // The loading indicator is dismissed before the wall activity starts.
                Dimens.dismissLoading();

                // The wall can only read these values back under the same key strings used here.
                Intent intent = new Intent(parentActivity, OfferWallActivity.class);
                intent.putExtra("APP_ID_EXTRA", finalAppId);
                intent.putExtra("CLIENT_ID_EXTRA", passedClientId);
                intent.putExtra("ADVERTISER_ID_EXTRA", advertiserId);
                intent.putExtra("CUSTOM_PARAMS_EXTRA", customParams);
                intent.putExtra("USR_STAT_EXTRA", usrStat);
                intent.putExtra("LEVEL_EXTRA", level);
                // SHOWING_AD stays set after the wall starts, because nothing in this method
                // clears it on success.
                parentActivity.startActivity(intent);
            }

            @Override
            public void onFailure() {
                // A failed verification undoes both the loading indicator and the showing flag, so
                // the next show call is not rejected.
                Dimens.dismissLoading();
                SdkState.adShowingState = SdkState.AdShowingState.NOT_SHOWING_AD;
            }
        });

    }

    /**
     * Shows an incentivised popup dialog with an app install or video offer.
     *
     * @param parentActivity The activity used for the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     */
    public static void showPopup(Activity parentActivity, String appId) {

        // Incentivised popup with AUTO_SELECT and no animation. The URL therefore carries no ad
        // type, and SingleOfferResponseHandler picks the default animation.
        Weltaren.showPopup(parentActivity, null, appId, null, null, null, null, WeltarenAdType.AUTO_SELECT, null, null);

    }

    /**
     * Shows an incentivised popup dialog with an app install or video offer.
     *
     * @param parentActivity The activity used for the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param adType The WeltarenAdType of offer to show, either AUTO_SELECT, APP_INSTALL or VIDEO.
     */
    public static void showPopup(Activity parentActivity, String appId, WeltarenAdType adType) {

        // Same as the plain popup, with the ad type chosen by the caller. VIDEO and APP_INSTALL
        // become URL type strings, and anything else adds none.
        Weltaren.showPopup(parentActivity, null, appId, null, null, null, null, adType, null, null);

    }

    /**
     * Shows an incentivised popup dialog with an app install or video offer.
     *
     * @param parentActivity The activity used for the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     */
    public static void showPopup(Activity parentActivity, String appId, String clientId) {

        // The client id is resolved after verification, and the resolved value goes into the
        // request URL and the popup extras.
        Weltaren.showPopup(parentActivity, null, appId, clientId, null, null, null, WeltarenAdType.AUTO_SELECT, null, null);

    }

    /**
     * Shows an incentivised popup dialog with an app install or video offer.
     *
     * You may pass an AnimationType (ROTATE, SCALE or SLIDE) for the popup transition.
     *
     * @param parentActivity The activity used for the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param animation The AnimationType to use for the popup transition.
     */
    public static void showPopup(Activity parentActivity, String appId, String clientId,
                                 AnimationType animation) {

        // A caller animation always takes precedence over the default animations in
        // SingleOfferResponseHandler.
        Weltaren.showPopup(parentActivity, animation, appId, clientId, null, null, null, WeltarenAdType.AUTO_SELECT, null, null);

    }

    /**
     * Shows an incentivised popup dialog with an app install or video offer.
     *
     * @param parentActivity The activity used for the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param adType The WeltarenAdType of offer to show, either AUTO_SELECT, APP_INSTALL or VIDEO.
     */
    public static void showPopup(Activity parentActivity, String appId, String clientId, WeltarenAdType adType) {

        // Client id and ad type, with no animation and no custom params.
        Weltaren.showPopup(parentActivity, null, appId, clientId, null, null, null, adType, null, null);

    }

    /**
     * Shows an incentivised popup dialog with an app install or video offer.
     *
     * @param parentActivity The activity used for the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param adType The WeltarenAdType of offer to show, either AUTO_SELECT, APP_INSTALL or VIDEO.
     */
    public static void showPopup(Activity parentActivity, String appId, String clientId, String usrStat, String level, WeltarenAdType adType) {

        // User status and level are forwarded, while custom params stay null.
        Weltaren.showPopup(parentActivity, null, appId, clientId, null, usrStat, level, adType, null, null);

    }

    /**
     * Shows an incentivised popup dialog with an app install or video offer.
     *
     * You may pass an AnimationType (ROTATE, SCALE or SLIDE) for the popup transition.
     *
     * @param parentActivity The activity used for the parent view.
     * @param animation The AnimationType to use for the popup transition.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param customParams Parameters provided by the publisher e.g. country=usa
     */
    public static void showPopup(Activity parentActivity, AnimationType animation,
                                 String appId, String clientId, String customParams) {

        // Animation, client id and custom params, with the ad type left to AUTO_SELECT.
        Weltaren.showPopup(parentActivity, animation, appId, clientId, customParams, null, null, WeltarenAdType.AUTO_SELECT, null, null);

    }

    /**
     * Shows an incentivised popup dialog with an app install or video offer.
     *
     * You may pass an AnimationType (ROTATE, SCALE or SLIDE) for the popup transition.
     *
     * @param parentActivity The activity used for the parent view.
     * @param animation The AnimationType to use for the popup transition.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param customParams Parameters provided by the publisher e.g. country=usa
     */
    public static void showPopup(Activity parentActivity, AnimationType animation,
                                 String appId, String clientId, String customParams, String usrStat, String level) {

        // Adds user status and level to the animated overload. The ad type stays AUTO_SELECT.
        Weltaren.showPopup(parentActivity, animation, appId, clientId, customParams, usrStat, level, WeltarenAdType.AUTO_SELECT, null, null);

    }

    /**
     * Shows an incentivised popup dialog with an app install or video offer.
     *
     * You may pass an AnimationType (ROTATE, SCALE or SLIDE) for the popup transition.
     *
     * @param parentActivity The activity used for the parent view.
     * @param animation The AnimationType to use for the popup transition.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param customParams Parameters provided by the publisher e.g. country=usa
     * @param adType The WeltarenAdType of offer to show, either AUTO_SELECT, APP_INSTALL or VIDEO.
     */
    public static void showPopup(Activity parentActivity, AnimationType animation,
                                 String appId, String clientId, String customParams, String usrStat, String level, WeltarenAdType adType) {

        // Passing true selects the incentivised URL type and the incentivised app description
        // dialog. No points callback is set.
        Weltaren.internalShowPopup(parentActivity, animation, appId, clientId, customParams, usrStat, level, adType, true, null, null);

    }

    /**
     * Shows an incentivised popup dialog with an app install or video offer.
     *
     * @param parentActivity The activity used for the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param getPointsListener The getPoints delegate.
     * @param secretKey The secret key needed to validate the getPoints callback.
     */
    public static void showPopup(Activity parentActivity, String appId, WeltarenGetPointsListener getPointsListener, String secretKey) {

        // Points listener and secret key with every other optional value null. The session is
        // configured once verification succeeds.
        Weltaren.showPopup(parentActivity, null, appId, null, null, null, null, WeltarenAdType.AUTO_SELECT, getPointsListener, secretKey);

    }

    /**
     * Shows an incentivised popup dialog with an app install or video offer.
     *
     * @param parentActivity The activity used for the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param adType The WeltarenAdType of offer to show, either AUTO_SELECT, APP_INSTALL or VIDEO.
     * @param getPointsListener The getPoints delegate.
     * @param secretKey The secret key needed to validate the getPoints callback.
     */
    public static void showPopup(Activity parentActivity, String appId, WeltarenAdType adType, WeltarenGetPointsListener getPointsListener, String secretKey) {

        // Ad type plus the points callback, with no client id.
        Weltaren.showPopup(parentActivity, null, appId, null, null, null, null, adType, getPointsListener, secretKey);

    }

    /**
     * Shows an incentivised popup dialog with an app install or video offer.
     *
     * @param parentActivity The activity used for the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param getPointsListener The getPoints delegate.
     * @param secretKey The secret key needed to validate the getPoints callback.
     */
    public static void showPopup(Activity parentActivity, String appId, String clientId, WeltarenGetPointsListener getPointsListener, String secretKey) {

        // Client id plus the points callback, with AUTO_SELECT and no animation.
        Weltaren.showPopup(parentActivity, null, appId, clientId, null, null, null, WeltarenAdType.AUTO_SELECT, getPointsListener, secretKey);

    }

    /**
     * Shows an incentivised popup dialog with an app install or video offer.
     *
     * You may pass an AnimationType (ROTATE, SCALE or SLIDE) for the popup transition.
     *
     * @param parentActivity The activity used for the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param animation The AnimationType to use for the popup transition.
     * @param getPointsListener The getPoints delegate.
     * @param secretKey The secret key needed to validate the getPoints callback.
     */
    public static void showPopup(Activity parentActivity, String appId, String clientId,
                                 AnimationType animation, WeltarenGetPointsListener getPointsListener, String secretKey) {

        // Animation plus the points callback. Custom params, user status and level stay null.
        Weltaren.showPopup(parentActivity, animation, appId, clientId, null, null, null, WeltarenAdType.AUTO_SELECT, getPointsListener, secretKey);

    }

    /**
     * Shows an incentivised popup dialog with an app install or video offer.
     *
     * @param parentActivity The activity used for the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param adType The WeltarenAdType of offer to show, either AUTO_SELECT, APP_INSTALL or VIDEO.
     * @param getPointsListener The getPoints delegate.
     * @param secretKey The secret key needed to validate the getPoints callback.
     */
    public static void showPopup(Activity parentActivity, String appId, String clientId, WeltarenAdType adType, WeltarenGetPointsListener getPointsListener, String secretKey) {

        // Client id, ad type and the points callback.
        Weltaren.showPopup(parentActivity, null, appId, clientId, null, null, null, adType, getPointsListener, secretKey);

    }

    /**
     * Shows an incentivised popup dialog with an app install or video offer.
     *
     * @param parentActivity The activity used for the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param adType The WeltarenAdType of offer to show, either AUTO_SELECT, APP_INSTALL or VIDEO.
     * @param getPointsListener The getPoints delegate.
     * @param secretKey The secret key needed to validate the getPoints callback.
     */
    public static void showPopup(Activity parentActivity, String appId, String clientId, String usrStat, String level, WeltarenAdType adType, WeltarenGetPointsListener getPointsListener, String secretKey) {

        // User status and level with the points callback. Custom params stay null.
        Weltaren.showPopup(parentActivity, null, appId, clientId, null, usrStat, level, adType, getPointsListener, secretKey);

    }

    /**
     * Shows an incentivised popup dialog with an app install or video offer.
     *
     * You may pass an AnimationType (ROTATE, SCALE or SLIDE) for the popup transition.
     *
     * @param parentActivity The activity used for the parent view.
     * @param animation The AnimationType to use for the popup transition.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param customParams Parameters provided by the publisher e.g. country=usa
     * @param getPointsListener The getPoints delegate.
     * @param secretKey The secret key needed to validate the getPoints callback.
     */
    public static void showPopup(Activity parentActivity, AnimationType animation, String appId, String clientId,
                                 String customParams, WeltarenGetPointsListener getPointsListener, String secretKey) {

        // Animation, custom params and the points callback, with AUTO_SELECT.
        Weltaren.showPopup(parentActivity, animation, appId, clientId, customParams, null, null, WeltarenAdType.AUTO_SELECT, getPointsListener, secretKey);

    }

    /**
     * Shows an incentivised popup dialog with an app install or video offer.
     *
     * You may pass an AnimationType (ROTATE, SCALE or SLIDE) for the popup transition.
     *
     * @param parentActivity The activity used for the parent view.
     * @param animation The AnimationType to use for the popup transition.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param customParams Parameters provided by the publisher e.g. country=usa
     * @param getPointsListener The getPoints delegate.
     * @param secretKey The secret key needed to validate the getPoints callback.
     */
    public static void showPopup(Activity parentActivity, AnimationType animation, String appId, String clientId,
                                 String customParams, String usrStat, String level, WeltarenGetPointsListener getPointsListener, String secretKey) {

        // All popup parameters except the ad type, which stays AUTO_SELECT.
        Weltaren.showPopup(parentActivity, animation, appId, clientId, customParams, usrStat, level, WeltarenAdType.AUTO_SELECT, getPointsListener, secretKey);

    }

    /**
     * Shows an incentivised popup dialog with an app install or video offer.
     *
     * You may pass an AnimationType (ROTATE, SCALE or SLIDE) for the popup transition.
     *
     * @param parentActivity The activity used for the parent view.
     * @param animation The AnimationType to use for the popup transition.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param customParams Parameters provided by the publisher e.g. country=usa
     * @param adType The WeltarenAdType of offer to show, either AUTO_SELECT, APP_INSTALL or VIDEO.
     * @param getPointsListener The getPoints delegate.
     * @param secretKey The secret key needed to validate the getPoints callback.
     */
    public static void showPopup(Activity parentActivity, AnimationType animation, String appId,
                                 String clientId, String customParams, String usrStat, String level, WeltarenAdType adType,
                                 WeltarenGetPointsListener getPointsListener, String secretKey) {

        // Full incentivised form. Every incentivised overload ends here or at the eight-argument
        // form above.
        Weltaren.internalShowPopup(parentActivity, animation, appId, clientId, customParams, usrStat, level, adType, true, getPointsListener, secretKey);

    }

    /**
     * Shows a non incentivised popup dialog with an app install or video offer.
     *
     * To use custom animations @see {@link #showNonIncentivisedPopup(Activity, String, String, AnimationType)}
     *
     * @param parentActivity The activity used for the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     */
    public static void showNonIncentivisedPopup(Activity parentActivity, String appId) {

        // Non-incentivised popup with the same defaults as the incentivised overloads. Only the
        // flag passed to internalShowPopup differs.
        Weltaren.showNonIncentivisedPopup(parentActivity, null, appId, null, null, null, null, WeltarenAdType.AUTO_SELECT, null, null);

    }

    /**
     * Shows a non incentivised popup dialog with an app install or video offer.
     *
     * To use custom animations @see {@link #showNonIncentivisedPopup(Activity, String, String, AnimationType)}
     *
     * @param parentActivity The activity used for the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param adType The WeltarenAdType of offer to show, either AUTO_SELECT, APP_INSTALL or VIDEO.
     */
    public static void showNonIncentivisedPopup(Activity parentActivity, String appId, WeltarenAdType adType) {

        // Non-incentivised popup with a caller-chosen ad type and no client id.
        Weltaren.showNonIncentivisedPopup(parentActivity, null, appId, null, null, null, null, adType, null, null);

    }

    /**
     * Shows a non incentivised popup dialog with an app install or video offer.
     *
     * To use custom animations @see {@link #showNonIncentivisedPopup(Activity, String, String, AnimationType)}
     *
     * @param parentActivity The activity used for the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     */
    public static void showNonIncentivisedPopup(Activity parentActivity, String appId, String clientId) {

        // Client id only, with AUTO_SELECT and no animation.
        Weltaren.showNonIncentivisedPopup(parentActivity, null, appId, clientId, null, null, null, WeltarenAdType.AUTO_SELECT, null, null);

    }

    /**
     * Shows a non incentivised popup dialog with an app install or video offer.
     *
     * You may pass an AnimationType (ROTATE, SCALE or SLIDE) for the popup transition.
     *
     * @param parentActivity The activity used for the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param animation The AnimationType to use for the popup transition.
     */
    public static void showNonIncentivisedPopup(Activity parentActivity, String appId, String clientId,
                                                AnimationType animation) {

        // The caller animation replaces the slide default that non-incentivised app install offers
        // otherwise get.
        Weltaren.showNonIncentivisedPopup(parentActivity, animation, appId, clientId, null, null, null, WeltarenAdType.AUTO_SELECT, null, null);

    }

    /**
     * Shows a non incentivised popup dialog with an app install or video offer.
     *
     * To use custom animations @see {@link #showNonIncentivisedPopup(Activity, String, String, AnimationType)}
     *
     * @param parentActivity The activity used for the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param adType The WeltarenAdType of offer to show, either AUTO_SELECT, APP_INSTALL or VIDEO.
     */
    public static void showNonIncentivisedPopup(Activity parentActivity, String appId, String clientId, WeltarenAdType adType) {

        // Client id and ad type, with no animation.
        Weltaren.showNonIncentivisedPopup(parentActivity, null, appId, clientId, null, null, null, adType, null, null);

    }

    /**
     * Shows a non incentivised popup dialog with an app install or video offer.
     *
     * @param parentActivity The activity used for the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param adType The WeltarenAdType of offer to show, either AUTO_SELECT, APP_INSTALL or VIDEO.
     */
    public static void showNonIncentivisedPopup(Activity parentActivity, String appId, String clientId, String usrStat, String level, WeltarenAdType adType) {

        // User status and level are forwarded, while custom params stay null.
        Weltaren.showNonIncentivisedPopup(parentActivity, null, appId, clientId, null, usrStat, level, adType, null, null);

    }

    /**
     * Shows a non incentivised popup dialog with an app install or video offer.
     *
     * You may pass an AnimationType (ROTATE, SCALE or SLIDE) for the popup transition.
     *
     * @param parentActivity The activity used for the parent view.
     * @param animation The AnimationType to use for the popup transition.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param customParams Parameters provided by the publisher e.g. country=usa
     */
    public static void showNonIncentivisedPopup(Activity parentActivity, AnimationType animation,
                                                String appId, String clientId, String customParams) {

        // Animation, client id and custom params, with AUTO_SELECT.
        Weltaren.showNonIncentivisedPopup(parentActivity, animation, appId, clientId, customParams, null, null, WeltarenAdType.AUTO_SELECT, null, null);

    }

    /**
     * Shows a non incentivised popup dialog with an app install or video offer.
     *
     * You may pass an AnimationType (ROTATE, SCALE or SLIDE) for the popup transition.
     *
     * @param parentActivity The activity used for the parent view.
     * @param animation The AnimationType to use for the popup transition.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param customParams Parameters provided by the publisher e.g. country=usa
     */
    public static void showNonIncentivisedPopup(Activity parentActivity, AnimationType animation,
                                                String appId, String clientId, String customParams, String usrStat, String level) {

        // Adds user status and level to the animated overload.
        Weltaren.showNonIncentivisedPopup(parentActivity, animation, appId, clientId, customParams, usrStat, level, WeltarenAdType.AUTO_SELECT, null, null);

    }

    /**
     * Shows a non incentivised popup dialog with an app install or video offer.
     *
     * You may pass an AnimationType (ROTATE, SCALE or SLIDE) for the popup transition.
     *
     * @param parentActivity The activity used for the parent view.
     * @param animation The AnimationType to use for the popup transition.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param customParams Parameters provided by the publisher e.g. country=usa
     * @param adType The WeltarenAdType of offer to show, either AUTO_SELECT, APP_INSTALL or VIDEO.
     */
    public static void showNonIncentivisedPopup(Activity parentActivity, AnimationType animation,
                                                String appId, String clientId, String customParams, String usrStat, String level, WeltarenAdType adType) {

        // Passing false selects the non-incentivised URL type. An app install offer then opens in
        // the non-incentivised description dialog, with slide as its default animation.
        Weltaren.internalShowPopup(parentActivity, animation, appId, clientId, customParams, usrStat, level, adType, false, null, null);

    }

    /**
     * Shows a non incentivised popup dialog with an app install or video offer.
     *
     * To use custom animations @see {@link #showNonIncentivisedPopup(Activity, String, String, AnimationType)}
     *
     * @param parentActivity The activity used for the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param getPointsListener The getPoints delegate.
     * @param secretKey The secret key needed to validate the getPoints callback.
     */
    public static void showNonIncentivisedPopup(Activity parentActivity, String appId, WeltarenGetPointsListener getPointsListener, String secretKey) {

        // Points listener and secret key with every other optional value null.
        Weltaren.showNonIncentivisedPopup(parentActivity, null, appId, null, null, null, null, WeltarenAdType.AUTO_SELECT, getPointsListener, secretKey);

    }

    /**
     * Shows a non incentivised popup dialog with an app install or video offer.
     *
     * To use custom animations @see {@link #showNonIncentivisedPopup(Activity, String, String, AnimationType)}
     *
     * @param parentActivity The activity used for the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param adType The WeltarenAdType of offer to show, either AUTO_SELECT, APP_INSTALL or VIDEO.
     * @param getPointsListener The getPoints delegate.
     * @param secretKey The secret key needed to validate the getPoints callback.
     */
    public static void showNonIncentivisedPopup(Activity parentActivity, String appId, WeltarenAdType adType, WeltarenGetPointsListener getPointsListener, String secretKey) {

        // Ad type plus the points callback.
        Weltaren.showNonIncentivisedPopup(parentActivity, null, appId, null, null, null, null, adType, getPointsListener, secretKey);

    }

    /**
     * Shows a non incentivised popup dialog with an app install or video offer.
     *
     * To use custom animations @see {@link #showNonIncentivisedPopup(Activity, String, String, AnimationType)}
     *
     * @param parentActivity The activity used for the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param getPointsListener The getPoints delegate.
     * @param secretKey The secret key needed to validate the getPoints callback.
     */
    public static void showNonIncentivisedPopup(Activity parentActivity, String appId, String clientId, WeltarenGetPointsListener getPointsListener, String secretKey) {

        // Client id plus the points callback.
        Weltaren.showNonIncentivisedPopup(parentActivity, null, appId, clientId, null, null, null, WeltarenAdType.AUTO_SELECT, getPointsListener, secretKey);

    }

    /**
     * Shows a non incentivised popup dialog with an app install or video offer.
     *
     * You may pass an AnimationType (ROTATE, SCALE or SLIDE) for the popup transition.
     *
     * @param parentActivity The activity used for the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param animation The AnimationType to use for the popup transition.
     * @param getPointsListener The getPoints delegate.
     * @param secretKey The secret key needed to validate the getPoints callback.
     */
    public static void showNonIncentivisedPopup(Activity parentActivity, String appId, String clientId,
                                                AnimationType animation, WeltarenGetPointsListener getPointsListener, String secretKey) {

        // Animation plus the points callback.
        Weltaren.showNonIncentivisedPopup(parentActivity, animation, appId, clientId, null, null, null, WeltarenAdType.AUTO_SELECT, getPointsListener, secretKey);

    }

    /**
     * Shows a non incentivised popup dialog with an app install or video offer.
     *
     * To use custom animations @see {@link #showNonIncentivisedPopup(Activity, String, String, AnimationType)}
     *
     * @param parentActivity The activity used for the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param adType The WeltarenAdType of offer to show, either AUTO_SELECT, APP_INSTALL or VIDEO.
     * @param getPointsListener The getPoints delegate.
     * @param secretKey The secret key needed to validate the getPoints callback.
     */
    public static void showNonIncentivisedPopup(Activity parentActivity, String appId, String clientId, WeltarenAdType adType, WeltarenGetPointsListener getPointsListener, String secretKey) {

        // Client id, ad type and the points callback.
        Weltaren.showNonIncentivisedPopup(parentActivity, null, appId, clientId, null, null, null, adType, getPointsListener, secretKey);

    }

    /**
     * Shows a non incentivised popup dialog with an app install or video offer.
     *
     * @param parentActivity The activity used for the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param adType The WeltarenAdType of offer to show, either AUTO_SELECT, APP_INSTALL or VIDEO.
     * @param getPointsListener The getPoints delegate.
     * @param secretKey The secret key needed to validate the getPoints callback.
     */
    public static void showNonIncentivisedPopup(Activity parentActivity, String appId, String clientId,
                                                String usrStat, String level, WeltarenAdType adType,
                                                WeltarenGetPointsListener getPointsListener, String secretKey) {

        // User status and level with the points callback. Custom params stay null.
        Weltaren.showNonIncentivisedPopup(parentActivity, null, appId, clientId, null, usrStat, level, adType, getPointsListener, secretKey);

    }

    /**
     * Shows a non incentivised popup dialog with an app install or video offer.
     *
     * You may pass an AnimationType (ROTATE, SCALE or SLIDE) for the popup transition.
     *
     * @param parentActivity The activity used for the parent view.
     * @param animation The AnimationType to use for the popup transition.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param customParams Parameters provided by the publisher e.g. country=usa
     * @param getPointsListener The getPoints delegate.
     * @param secretKey The secret key needed to validate the getPoints callback.
     */
    public static void showNonIncentivisedPopup(Activity parentActivity, AnimationType animation,
                                                String appId, String clientId, String customParams,
                                                String usrStat, String level, WeltarenGetPointsListener getPointsListener, String secretKey) {

        // Everything but the ad type, which stays AUTO_SELECT.
        Weltaren.showNonIncentivisedPopup(parentActivity, animation, appId, clientId, customParams, usrStat, level, WeltarenAdType.AUTO_SELECT, getPointsListener, secretKey);

    }

    /**
     * Shows a non incentivised popup dialog with an app install or video offer.
     *
     * You may pass an AnimationType (ROTATE, SCALE or SLIDE) for the popup transition.
     *
     * @param parentActivity The activity used for the parent view.
     * @param animation The AnimationType to use for the popup transition.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param customParams Parameters provided by the publisher e.g. country=usa
     * @param adType The WeltarenAdType of offer to show, either AUTO_SELECT, APP_INSTALL or VIDEO.
     * @param getPointsListener The getPoints delegate.
     * @param secretKey The secret key needed to validate the getPoints callback.
     */
    public static void showNonIncentivisedPopup(Activity parentActivity, AnimationType animation,
                                                String appId, String clientId, String customParams,
                                                String usrStat, String level, WeltarenAdType adType,
                                                WeltarenGetPointsListener getPointsListener, String secretKey) {

        // Full non-incentivised form. Every non-incentivised overload ends here or at the
        // eight-argument form above.
        Weltaren.internalShowPopup(parentActivity, animation, appId, clientId, customParams, usrStat, level, adType, false, getPointsListener, secretKey);

    }

    /**
     * Gets the number of available offers to be shown in the offer wall.
     *
     * @param parentActivity The activity used for the parent view (to be inflated).
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param listener Happy path - onOffersCount is returned.  Error case - onError.
     */
    public static void countOffers(Activity parentActivity, String appId, WeltarenCountListener listener) {

        // Count type 2 is the offer wall count and is answered through onOffersCount. With
        // AUTO_SELECT this count type sends no ad type in the URL.
        Weltaren.internalGetCount(parentActivity,
                2,
                WeltarenAdType.AUTO_SELECT,
                appId,
                null,
                null,
                null,
                null,
                listener);

    }

    /**
     * Gets the number of available offers to be shown in the offer wall.
     *
     * @param parentActivity The activity used for the parent view (to be inflated).
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param customParams Parameters provided by the publisher e.g. country=usa
     * @param listener Happy path - onOffersCount is returned.  Error case - onError.
     */
    public static void countOffers(Activity parentActivity, String appId, String clientId, String customParams, WeltarenCountListener listener) {

        // Adds the client id and custom params to the offer wall count.
        Weltaren.internalGetCount(parentActivity,
                2,
                WeltarenAdType.AUTO_SELECT,
                appId,
                clientId,
                customParams,
                null,
                null,
                listener);

    }

    /**
     * Gets the number of available offers to be shown in the offer wall.
     *
     * @param parentActivity The activity used for the parent view (to be inflated).
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param customParams Parameters provided by the publisher e.g. country=usa
     * @param listener Happy path - onOffersCount is returned.  Error case - onError.
     */
    public static void countOffers(Activity parentActivity, String appId, String clientId, String customParams, String usrStat, String level, WeltarenCountListener listener) {

        // Adds user status and level to the offer wall count.
        Weltaren.internalGetCount(parentActivity,
                2,
                WeltarenAdType.AUTO_SELECT,
                appId,
                clientId,
                customParams,
                usrStat,
                level,
                listener);

    }

    /**
     * Gets the number of available popup ads for the given ad type.
     *
     * @param parentActivity The activity used for the parent view (to be inflated).
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param listener Happy path - onPopupCount is returned.  Error case - onError.
     */
    public static void countPopups(Activity parentActivity, String appId, WeltarenCountListener listener) {

        // Count type 1 is the popup count and is answered through onPopupCount. With AUTO_SELECT
        // the request asks for APP_INSTALL_VIDEO.
        Weltaren.internalGetCount(parentActivity,
                1,
                WeltarenAdType.AUTO_SELECT,
                appId,
                null,
                null,
                null,
                null,
                listener);

    }

    /**
     * Gets the number of available popup ads for the given ad type.
     *
     * @param parentActivity The activity used for the parent view (to be inflated).
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param listener Happy path - onPopupCount is returned.  Error case - onError.
     */
    public static void countPopups(Activity parentActivity, String appId, String usrStat, String level, WeltarenCountListener listener) {

        // Popup count with user status and level, and no client id or custom params.
        Weltaren.internalGetCount(parentActivity,
                1,
                WeltarenAdType.AUTO_SELECT,
                appId,
                null,
                null,
                usrStat,
                level,
                listener);

    }

    /**
     * Gets the number of available popup ads for the given ad type.
     *
     * @param parentActivity The activity used for the parent view (to be inflated).
     * @param adType The type of popup ad to restrict countPopups to.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param customParams Parameters provided by the publisher e.g. country=usa
     * @param listener Happy path - onPopupCount is returned.  Error case - onError.
     */
    public static void countPopups(Activity parentActivity, WeltarenAdType adType, String appId, String clientId, String customParams, WeltarenCountListener listener) {

        // The given ad type narrows the popup count. AUTO_SELECT falls back to APP_INSTALL_VIDEO.
        Weltaren.internalGetCount(parentActivity,
                1,
                adType,
                appId,
                clientId,
                customParams,
                null,
                null,
                listener);

    }

    /**
     * Gets the number of available popup ads for the given ad type.
     *
     * @param parentActivity The activity used for the parent view (to be inflated).
     * @param adType The type of popup ad to restrict countPopups to.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param customParams Parameters provided by the publisher e.g. country=usa
     * @param listener Happy path - onPopupCount is returned.  Error case - onError.
     */
    public static void countPopups(Activity parentActivity, WeltarenAdType adType, String appId, String clientId, String customParams, String usrStat, String level, WeltarenCountListener listener) {

        // Full popup count form.
        Weltaren.internalGetCount(parentActivity,
                1,
                adType,
                appId,
                clientId,
                customParams,
                usrStat,
                level,
                listener);

    }

    /**
     * Returns a new WeltarenProAd on each call, with the app id applied.
     */
    public static WeltarenProAd getWeltarenPro(Activity parentActivity, String appId) {
        return new WeltarenProAd(parentActivity).setAppId(appId);
    }

    /**
     * Fetches a sponsored by offer and, if showDefault is set, shows it as a popup.
     *
     * @param parentActivity The activity to be used as the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param sponsoredByListener The WeltarenSposnoredByListener fetch callback.
     * @param showDefault Weather or not the sponsored by ad should be shown as a popup.
     */
    @Deprecated
    public static void getSponsoredBy(Activity parentActivity, String appId, WeltarenSposnoredByListener sponsoredByListener, boolean showDefault) {

        // Every overload here passes null stage text. With showDefault the fetched offer is shown
        // through the brand image dialog. Otherwise it is handed to onReady.
        Weltaren.internalGetSponsoredBy(parentActivity, appId, null, null, null, null, null,  sponsoredByListener, showDefault, null, null );

    }

    /**
     * Fetches a sponsored by offer and, if showDefault is set, shows it as a popup.
     *
     * @param parentActivity The activity to be used as the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param sponsoredByListener The WeltarenSposnoredByListener fetch callback.
     * @param showDefault Weather or not the sponsored by ad should be shown as a popup.
     */
    @Deprecated
    public static void getSponsoredBy(Activity parentActivity, String appId, String clientId, WeltarenSposnoredByListener sponsoredByListener, boolean showDefault) {

        // Adds a client id, which is resolved after verification before it goes into the request.
        Weltaren.internalGetSponsoredBy(parentActivity, appId, clientId, null, null, null, null, sponsoredByListener, showDefault, null, null);

    }

    /**
     * Fetches a sponsored by offer and, if showDefault is set, shows it as a popup.
     *
     * @param parentActivity The activity to be used as the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param customParams Parameters provided by the publisher e.g. country=usa
     * @param sponsoredByListener The WeltarenSposnoredByListener fetch callback.
     * @param showDefault Weather or not the sponsored by ad should be shown as a popup.
     */
    @Deprecated
    public static void getSponsoredBy(Activity parentActivity, String appId, String clientId, String customParams, WeltarenSposnoredByListener sponsoredByListener, boolean showDefault) {

        // Adds custom params, which are carried into the URL and later into the dialog extras.
        Weltaren.internalGetSponsoredBy(parentActivity, appId, clientId, customParams, null, null, null, sponsoredByListener, showDefault, null, null);

    }

    /**
     * Fetches a sponsored by offer and, if showDefault is set, shows it as a popup.
     *
     * @param parentActivity The activity to be used as the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param sponsoredByListener The WeltarenSposnoredByListener fetch callback.
     * @param showDefault Weather or not the sponsored by ad should be shown as a popup.
     */
    @Deprecated
    public static void getSponsoredBy(Activity parentActivity, String appId, String clientId, String usrStat, String level, WeltarenSposnoredByListener sponsoredByListener, boolean showDefault) {

        // User status and level, with no custom params.
        Weltaren.internalGetSponsoredBy(parentActivity, appId, clientId, null, usrStat, level, null, sponsoredByListener, showDefault, null, null);

    }

    /**
     * Fetches a sponsored by offer and, if showDefault is set, shows it as a popup.
     *
     * @param parentActivity The activity to be used as the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param customParams Parameters provided by the publisher e.g. country=usa
     * @param sponsoredByListener The WeltarenSposnoredByListener fetch callback.
     * @param showDefault Weather or not the sponsored by ad should be shown as a popup.
     */
    @Deprecated
    public static void getSponsoredBy(Activity parentActivity, String appId, String clientId, String customParams, String usrStat, String level, WeltarenSposnoredByListener sponsoredByListener, boolean showDefault) {

        // All request values without a points callback.
        Weltaren.internalGetSponsoredBy(parentActivity, appId, clientId, customParams, usrStat, level, null, sponsoredByListener, showDefault, null, null);

    }

    /**
     * Fetches a sponsored by offer and, if showDefault is set, shows it as a popup.
     *
     * @param parentActivity The activity to be used as the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param sponsoredByListener The WeltarenSposnoredByListener fetch callback.
     * @param showDefault Weather or not the sponsored by ad should be shown as a popup.
     * @param getPointsListener The getPoints delegate.
     * @param secretKey The secret key needed to validate the getPoints callback.
     */
    @Deprecated
    public static void getSponsoredBy(Activity parentActivity, String appId,
                                      WeltarenSposnoredByListener sponsoredByListener,
                                      boolean showDefault, WeltarenGetPointsListener getPointsListener, String secretKey) {

        // With a points listener and secret key, showDefault configures the points session once an
        // offer arrives.
        Weltaren.internalGetSponsoredBy(parentActivity, appId, null, null, null, null, null,
                sponsoredByListener, showDefault, getPointsListener, secretKey );

    }

    /**
     * Fetches a sponsored by offer and, if showDefault is set, shows it as a popup.
     *
     * @param parentActivity The activity to be used as the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param sponsoredByListener The WeltarenSposnoredByListener fetch callback.
     * @param showDefault Weather or not the sponsored by ad should be shown as a popup.
     * @param getPointsListener The getPoints delegate.
     * @param secretKey The secret key needed to validate the getPoints callback.
     */
    @Deprecated
    public static void getSponsoredBy(Activity parentActivity, String appId, String clientId,
                                      WeltarenSposnoredByListener sponsoredByListener,
                                      boolean showDefault, WeltarenGetPointsListener getPointsListener, String secretKey) {

        // Client id plus the points callback.
        Weltaren.internalGetSponsoredBy(parentActivity, appId, clientId, null, null, null, null,
                    sponsoredByListener, showDefault, getPointsListener, secretKey );

    }

    /**
     * Fetches a sponsored by offer and, if showDefault is set, shows it as a popup.
     *
     * @param parentActivity The activity to be used as the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param customParams Parameters provided by the publisher e.g. country=usa
     * @param sponsoredByListener The WeltarenSposnoredByListener fetch callback.
     * @param showDefault Weather or not the sponsored by ad should be shown as a popup.
     * @param getPointsListener The getPoints delegate.
     * @param secretKey The secret key needed to validate the getPoints callback.
     */
    @Deprecated
    public static void getSponsoredBy(Activity parentActivity, String appId, String clientId,
                                      String customParams, WeltarenSposnoredByListener sponsoredByListener,
                                      boolean showDefault, WeltarenGetPointsListener getPointsListener, String secretKey) {

        // Custom params plus the points callback.
        Weltaren.internalGetSponsoredBy(parentActivity, appId, clientId, customParams, null, null, null,
                sponsoredByListener, showDefault, getPointsListener, secretKey );

    }

    /**
     * Fetches a sponsored by offer and, if showDefault is set, shows it as a popup.
     *
     * @param parentActivity The activity to be used as the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param sponsoredByListener The WeltarenSposnoredByListener fetch callback.
     * @param showDefault Weather or not the sponsored by ad should be shown as a popup.
     * @param getPointsListener The getPoints delegate.
     * @param secretKey The secret key needed to validate the getPoints callback.
     */
    @Deprecated
    public static void getSponsoredBy(Activity parentActivity, String appId, String clientId,
                                      String usrStat, String level, WeltarenSposnoredByListener sponsoredByListener,
                                      boolean showDefault, WeltarenGetPointsListener getPointsListener, String secretKey) {

        // User status and level plus the points callback.
        Weltaren.internalGetSponsoredBy(parentActivity, appId, clientId, null, usrStat, level, null,
                sponsoredByListener, showDefault, getPointsListener, secretKey );

    }

    /**
     * Fetches a sponsored by offer and, if showDefault is set, shows it as a popup.
     *
     * @param parentActivity The activity to be used as the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param customParams Parameters provided by the publisher e.g. country=usa
     * @param sponsoredByListener The WeltarenSposnoredByListener fetch callback.
     * @param showDefault Weather or not the sponsored by ad should be shown as a popup.
     * @param getPointsListener The getPoints delegate.
     * @param secretKey The secret key needed to validate the getPoints callback.
     */
    @Deprecated
    public static void getSponsoredBy(Activity parentActivity, String appId, String clientId,
                                      String customParams, String usrStat, String level, WeltarenSposnoredByListener sponsoredByListener,
                                      boolean showDefault, WeltarenGetPointsListener getPointsListener, String secretKey) {

        // Full sponsored by fetch form.
        Weltaren.internalGetSponsoredBy(parentActivity, appId, clientId, customParams, usrStat, level, null,
                sponsoredByListener, showDefault, getPointsListener, secretKey );

    }

    /**
     * Shows the sponsored by offer.
     *
     * @param parentActivity The activity used for the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param sponsoredBy The WeltarenSponsoredBy to be displayed.
     */
    @Deprecated
    public static void showSponsoredBy(Activity parentActivity, String appId, WeltarenSponsoredBy sponsoredBy) {

        // Shows an object such as the one getSponsoredBy hands to onReady. There is no client id
        // and no points callback.
        Weltaren.internalShowSponsoredBy(parentActivity, appId, null, sponsoredBy, null, null);

    }

    /**
     * Shows the sponsored by offer.
     *
     * @param parentActivity The activity used for the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param sponsoredBy The WeltarenSponsoredBy to be displayed.
     */
    @Deprecated
    public static void showSponsoredBy(Activity parentActivity, String appId, String clientId, WeltarenSponsoredBy sponsoredBy) {

        // Adds the client id, which is put in the extras as passed, without resolving it.
        Weltaren.internalShowSponsoredBy(parentActivity, appId, clientId, sponsoredBy, null, null);

    }

    /**
     * Shows the sponsored by offer.
     *
     * @param parentActivity The activity used for the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param customParams Parameters provided by the publisher e.g. country=usa
     * @param sponsoredBy The WeltarenSponsoredBy to be displayed.
     */
    @Deprecated
    public static void showSponsoredBy(Activity parentActivity, String appId, String clientId, String customParams, WeltarenSponsoredBy sponsoredBy) {

        Weltaren.internalShowSponsoredBy(parentActivity, appId, clientId, sponsoredBy, null, null);

    }

    /**
     * Shows the sponsored by offer.
     *
     * @param parentActivity The activity used for the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param sponsoredBy The WeltarenSponsoredBy to be displayed.
     */
    @Deprecated
    public static void showSponsoredBy(Activity parentActivity, String appId, String clientId, String usrStat, String level, WeltarenSponsoredBy sponsoredBy) {

        Weltaren.internalShowSponsoredBy(parentActivity, appId, clientId, sponsoredBy, null, null);

    }

    /**
     * Shows the sponsored by offer.
     *
     * @param parentActivity The activity used for the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param customParams Parameters provided by the publisher e.g. country=usa
     * @param sponsoredBy The WeltarenSponsoredBy to be displayed.
     */
    @Deprecated
    public static void showSponsoredBy(Activity parentActivity, String appId, String clientId, String customParams, String usrStat, String level, WeltarenSponsoredBy sponsoredBy) {

        Weltaren.internalShowSponsoredBy(parentActivity, appId, clientId, sponsoredBy, null, null);

    }

    /**
     * Shows the sponsored by offer.
     *
     * @param parentActivity The activity used for the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param sponsoredBy The WeltarenSponsoredBy to be displayed.
     * @param getPointsListener The getPoints delegate.
     * @param secretKey The secret key needed to validate the getPoints callback.
     */
    @Deprecated
    public static void showSponsoredBy(Activity parentActivity, String appId, WeltarenSponsoredBy sponsoredBy,
                                       WeltarenGetPointsListener getPointsListener, String secretKey) {
        // Adds the points callback, which goes into the points session after verification.
        Weltaren.internalShowSponsoredBy(parentActivity, appId, null, sponsoredBy, getPointsListener, secretKey );
    }

    /**
     * Shows the sponsored by offer.
     *
     * @param parentActivity The activity used for the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param sponsoredBy The WeltarenSponsoredBy to be displayed.
     * @param getPointsListener The getPoints delegate.
     * @param secretKey The secret key needed to validate the getPoints callback.
     */
    @Deprecated
    public static void showSponsoredBy(Activity parentActivity, String appId, String clientId,
                                       WeltarenSponsoredBy sponsoredBy,
                                       WeltarenGetPointsListener getPointsListener, String secretKey) {
        Weltaren.internalShowSponsoredBy(parentActivity, appId, clientId, sponsoredBy, getPointsListener, secretKey );
    }

    /**
     * Shows the sponsored by offer.
     *
     * @param parentActivity The activity used for the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param customParams Parameters provided by the publisher e.g. country=usa
     * @param sponsoredBy The WeltarenSponsoredBy to be displayed.
     * @param getPointsListener The getPoints delegate.
     * @param secretKey The secret key needed to validate the getPoints callback.
     */
    @Deprecated
    public static void showSponsoredBy(Activity parentActivity, String appId, String clientId,
                                       String customParams, WeltarenSponsoredBy sponsoredBy,
                                       WeltarenGetPointsListener getPointsListener, String secretKey) {
        Weltaren.internalShowSponsoredBy(parentActivity, appId, clientId, sponsoredBy, getPointsListener, secretKey );
    }

    /**
     * Shows the sponsored by offer.
     *
     * @param parentActivity The activity used for the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param sponsoredBy The WeltarenSponsoredBy to be displayed.
     * @param getPointsListener The getPoints delegate.
     * @param secretKey The secret key needed to validate the getPoints callback.
     */
    @Deprecated
    public static void showSponsoredBy(Activity parentActivity, String appId, String clientId,
                                       String usrStat, String level, WeltarenSponsoredBy sponsoredBy,
                                       WeltarenGetPointsListener getPointsListener, String secretKey) {
        Weltaren.internalShowSponsoredBy(parentActivity, appId, clientId, sponsoredBy, getPointsListener, secretKey );
    }

    /**
     * Shows the sponsored by offer.
     *
     * @param parentActivity The activity used for the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param customParams Parameters provided by the publisher e.g. country=usa
     * @param sponsoredBy The WeltarenSponsoredBy to be displayed.
     * @param getPointsListener The getPoints delegate.
     * @param secretKey The secret key needed to validate the getPoints callback.
     */
    @Deprecated
    public static void showSponsoredBy(Activity parentActivity, String appId, String clientId,
                                       String customParams, String usrStat, String level,
                                       WeltarenSponsoredBy sponsoredBy,
                                       WeltarenGetPointsListener getPointsListener, String secretKey) {
        Weltaren.internalShowSponsoredBy(parentActivity, appId, clientId, sponsoredBy, getPointsListener, secretKey );
    }

    /**
     * Gets the current users Weltaren Point balance.
     * @param parentActivity The activity used for the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param secretKey The secret key needed to validate the getPoints callback.
     * @param pointsListener The WeltarenGetPointsListener callback.
     */
    public static void getPoints(Activity parentActivity, String appId, String secretKey,
                                                       WeltarenGetPointsListener pointsListener){

        // Public points requests always verify first.
        Weltaren.internalGetPoints(parentActivity, appId, null, secretKey, pointsListener, true);

    }

    /**
     * Gets the current users Weltaren Point balance.
     * @param parentActivity The activity used for the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param secretKey The secret key needed to validate the getPoints callback.
     * @param pointsListener The WeltarenGetPointsListener callback.
     */
    public static void getPoints(Activity parentActivity, String appId, String clientId, String secretKey,
                                 WeltarenGetPointsListener pointsListener){

        // Client id variant, which also verifies first.
        Weltaren.internalGetPoints(parentActivity, appId, clientId, secretKey, pointsListener, true);

    }

    /**
     * Requests the points balance. When verifyBeforeUse is false the request is
     * sent without first verifying, reusing the advertiser id kept by the
     * points session.
     *
     * Otherwise see: {@link #getPoints(Activity, String, String, String, WeltarenGetPointsListener)} */
    protected static void internalGetPoints(Activity parentActivity,
                                            String appId, String clientId, String secretKey,
                                            WeltarenGetPointsListener pointsListener, boolean verifyBeforeUse){

        // Without a listener nothing is requested, and PointsFetcher's in-progress flag is left
        // untouched.
        if( pointsListener == null ){
            if( Weltaren.verbose ) Log.i(TAG, "No Get Points Listener registered..");
            return;
        }

        // Only one points request runs at a time. The second caller gets
        // API_ERRROR_ALREADY_RUNNING on its own listener, and the first request continues.
        if (PointsFetcher.inProgress) {
            pointsListener.onError(WeltarenError.API_ERRROR_ALREADY_RUNNING);
            if( Weltaren.verbose ) Log.i(TAG, "getPoints already running");
            return;
        }

        // From here on, every path has to reach PointsFetcher.finishRequest, or later calls keep
        // failing with ALREADY_RUNNING. The verify failure path below does this itself.
        PointsFetcher.startRequest();

        final String finalAppId = Dimens.resolveAppId(appId);

        // Optimize path
        if( !verifyBeforeUse ){
            // Skips the verify round trip and uses the id held by the points session from the last
            // configure call.
            String getPointsIdfa = PointsSession.getInstance().getIdfa();
            PointsFetcher.getPoints(parentActivity, finalAppId, clientId, getPointsIdfa, secretKey, pointsListener);
            return;
        }

        // Verify before use
        InitVerifier.verify(parentActivity, finalAppId, new StringResultListener() {
            @Override
            public void onSuccess(String advertiserId) {
                // On success the request uses the freshly verified advertiser id instead of the
                // session's copy.
                PointsFetcher.getPoints(parentActivity, finalAppId, clientId, advertiserId, secretKey, pointsListener);
            }

            @Override
            public void onFailure() {
                // PointsFetcher.getPoints is never reached on this path, so the in-progress flag
                // is released here.
                PointsFetcher.finishRequest();
                Dimens.dismissLoading();
            }
        });

    }

    /**
     * Shows the provided sponsored by offer.
     *
     * @param parentActivity The activity used for the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param sponsoredBy The WeltarenSponsoredBy to be displayed.
     * @param getPointsListener The getPoints delegate.
     * @param secretKey The secret key needed to validate the getPoints callback.
     */
    static void internalShowSponsoredBy(final Activity parentActivity, final String appId, final String clientId,
                                        final WeltarenSponsoredBy sponsoredBy,
                                        final WeltarenGetPointsListener getPointsListener, final String secretKey) {

        // Same single-ad guard as the other show paths. The rejection is reported only to the
        // event listener.
        if (SdkState.adShowingState == SdkState.AdShowingState.SHOWING_AD) {
            SdkState.adShowingState = SdkState.AdShowingState.NOT_SHOWING_AD;
            if (eventListener != null) {
                eventListener.onError(WeltarenError.API_ERRROR_ALREADY_SHOWING_OFFER);
            }
            return;
        }

        // The flag and the loading indicator are raised before the null check, so the
        // invalid-object branch below has to undo both.
        SdkState.adShowingState = SdkState.AdShowingState.SHOWING_AD;
        Dimens.showLoading(parentActivity);

        // A null object is reported as ERROR_SPONSORED_BY_OBJECT_INVALID without contacting the
        // server.
        if (sponsoredBy == null) {
            if (eventListener != null) {
                eventListener.onError(WeltarenError.ERROR_SPONSORED_BY_OBJECT_INVALID);
            }
            Dimens.dismissLoading();
            SdkState.adShowingState = SdkState.AdShowingState.NOT_SHOWING_AD;
            return;
        }

        final String finalAppId = Dimens.resolveAppId(appId);

        InitVerifier.verify(parentActivity, finalAppId, new StringResultListener() {
            @Override
            public void onSuccess(String advertiserId) {
                // The points session is configured before either popup starts.
                PointsSession.getInstance().configure(getPointsListener, appId, clientId, advertiserId, secretKey);
                Dimens.dismissLoading();
                // Video offers open the generic popup with the click URL. Every other type opens
                // the app description dialog built from the sub-offer.
                if (sponsoredBy.getAdType() == WeltarenAdType.VIDEO) {


                    Intent intent = new Intent(parentActivity, OfferPopupActivity.class);
                    Bundle extras = new Bundle();

                    extras.putString("clickURL", sponsoredBy.getClickUrl());
                    // The ad type travels as its enum ordinal, so reordering the WeltarenAdType
                    // constants changes the value the popup reads.
                    extras.putInt("conversionType", sponsoredBy.getAdType().ordinal());
                    extras.putString("APP_ID_EXTRA", finalAppId);
                    extras.putString("CLIENT_ID_EXTRA", clientId);
                    // Sponsored by videos always rotate. No caller animation applies on this path.
                    extras.putParcelable("ANIMATION_EXTRA", new WeltarenRotateAnimation(parentActivity));

                    intent.putExtras(extras);
                    parentActivity.startActivity(intent);

                } else {

                    WeltarenOffer weltarenOffer = sponsoredBy.getWeltarenSubOffer();

                    // Here the preferred layout extra is always put, taken from the offer object.
                    // SingleOfferResponseHandler puts it only when the JSON has the key.
                    int preferredImgLayout = weltarenOffer.getPreferredImage();

                    Intent intent = new Intent(parentActivity, OfferIncentiveAppDescrptionPopupActivity.class);
                    Bundle extras = new Bundle();

                    // The whole sub-offer travels as a parcelable.
                    extras.putParcelable("OFFER_EXTRA", weltarenOffer);
                    extras.putString("APP_ID_EXTRA", finalAppId);
                    extras.putString("CLIENT_ID_EXTRA", clientId);
                    extras.putInt("IS_PREFERRED_IMG_LAYOUT_EXTRA", preferredImgLayout);

                    // Sponsored by app install offers always slide in.
                    extras.putParcelable("ANIMATION_EXTRA", new WeltarenSideSlideAnimation(parentActivity));

                    intent.putExtras(extras);
                    parentActivity.startActivity(intent);

                    // The ad id is sent as its string form, and the offer id is sent empty.
                    String adId = String.valueOf(sponsoredBy.getAdid());
                    String offerId = "";

                    // Only this app install branch logs an event. The video branch logs nothing.
                    Dimens.logEvent(finalAppId, clientId, adId, offerId, AdType.SPONSORED_BY);

                }
            }

            @Override
            public void onFailure() {
                // A verification failure releases the loading indicator and the flag, as on the
                // other show paths.
                Dimens.dismissLoading();
                SdkState.adShowingState = SdkState.AdShowingState.NOT_SHOWING_AD;
            }
        });

    }

    /**
     * Shared path for every showPopup and showNonIncentivisedPopup overload. It sets the showing
     * flag, verifies, builds the single-offer URL and hands the response to
     * SingleOfferResponseHandler, which opens the popup.
     */
    private static void internalShowPopup(
            final Activity parentActivity,
            final AnimationType animationType,
            final String appId,
            final String clientId,
            final String customParams,
            final String usrStat,
            final String level,
            final WeltarenAdType adType,
            final boolean isIncentivised,
            final WeltarenGetPointsListener getPointsListener,
            final String secretKey) {

        // Same single-ad guard as showOffers.
        if (SdkState.adShowingState == SdkState.AdShowingState.SHOWING_AD) {
            SdkState.adShowingState = SdkState.AdShowingState.NOT_SHOWING_AD;
            if (eventListener != null) {
                eventListener.onError(WeltarenError.API_ERRROR_ALREADY_SHOWING_OFFER);
            }
            return;
        }

        // Raised before the asynchronous verify, so an overlapping popup request is rejected.
        SdkState.adShowingState = SdkState.AdShowingState.SHOWING_AD;
        Dimens.showLoading(parentActivity);

        final String finalAppId = Dimens.resolveAppId(appId);

        InitVerifier.verify(parentActivity, finalAppId, new StringResultListener() {
            @Override
            public void onSuccess(String advertiserId) {

                // close
                Dimens.dismissLoading();


                // The loading indicator is already gone at this point, so none shows while the
                // offer request is in flight.
                PointsSession.getInstance().configure(getPointsListener, appId, clientId, advertiserId, secretKey);

                // The resolved client id is used in both the URL and the popup extras.
                String passedClientId = Dimens.resolveClientId(parentActivity, clientId);
                WeltarenAnimation anim;

                // A null animation type leaves anim null. SingleOfferResponseHandler then applies
                // its defaults: rotate for incentivised and video offers, slide for
                // non-incentivised app installs.
                if (animationType == null) {
                    anim = null;
                } else {
                    switch (animationType) {
                        case ROTATE:
                            anim = new WeltarenRotateAnimation(parentActivity);
                            break;
                        case SCALE:
                            anim = new WeltarenScaleAnimation(parentActivity);
                            break;
                        case SLIDE:
                            anim = new WeltarenSideSlideAnimation(parentActivity);
                            break;
                        default:
                            anim = null;
                    }
                }

                // AUTO_SELECT, like any value other than VIDEO or APP_INSTALL, maps to null.
                String urlAdType = null;
                if (adType == WeltarenAdType.VIDEO) {
                    urlAdType = "VIDEO";
                } else if (adType == WeltarenAdType.APP_INSTALL) {
                    urlAdType = "APP_INSTALL";
                }

                // Incentivised and non-incentivised popups differ here in URL type, and later in
                // which dialog class opens.
                String urlType = isIncentivised ? Dimens.URL_TYPE_INCENTIVISED : Dimens.URL_TYPE_NON_INCENTIVISED;
                String finalURL = Dimens.buildAdUrl(
                        parentActivity,
                        urlType,
                        urlAdType,
                        finalAppId,
                        passedClientId,
                        customParams,
                        usrStat,
                        level,
                        advertiserId,
                        null,
                        null);

                // The full URL is logged only in verbose mode.
                if ( Weltaren.verbose ) Log.i(TAG, "show single offer finalURL: " + finalURL);

                // SHOWING_AD stays set. SingleOfferResponseHandler clears it when there are no
                // offers or the request fails.
                ServerClient.requestJson(finalURL, new SingleOfferResponseHandler(isIncentivised, parentActivity, finalAppId, passedClientId, anim));
            }

            @Override
            public void onFailure() {
                // A verification failure clears the loading indicator and the flag so the next
                // popup can run.
                Dimens.dismissLoading();
                SdkState.adShowingState = SdkState.AdShowingState.NOT_SHOWING_AD;
            }
        });

    }

    /**
     * Fetches a sponsored by offer and, if showDefault is set, shows it as a popup.
     *
     * @param parentActivity The activity to be used as the parent view.
     * @param appId The unique ID for the publisher in the Weltaren system e.g. 1
     * @param clientId A unique ID assigned by publisher to each different user.
     * @param customParams Parameters provided by the publisher e.g. country=usa
     * @param sponsoredByListener The WeltarenSposnoredByListener fetch callback.
     * @param showDefault Weather or not the sponsored by ad should be shown as a popup.
     */
    static void internalGetSponsoredBy(final Activity parentActivity, final String appId,
                                       final String clientId, final String customParams,
                                       final String usrStat, final String level,
                                       final STAGE_TEXT stageText,
                                       final WeltarenSposnoredByListener sponsoredByListener,
                                       final boolean showDefault,
                                       final WeltarenGetPointsListener getPointsListener,
                                       final String secretKey) {

        /*
        * Check state to ensure we don't overlay two dialogs if one is active..
        * */
        if( showDefault ){

            // Only showDefault calls take part in the single-ad guard. A plain fetch neither
            // checks nor sets the flag, and shows no loading indicator.
            if (SdkState.adShowingState == SdkState.AdShowingState.SHOWING_AD) {
                SdkState.adShowingState = SdkState.AdShowingState.NOT_SHOWING_AD;
                if (sponsoredByListener != null) {
                    // The rejection reaches both the fetch listener and the event listener.
                    sponsoredByListener.onError(WeltarenError.API_ERRROR_ALREADY_SHOWING_OFFER);
                }
                if (eventListener != null) {
                    eventListener.onError(WeltarenError.API_ERRROR_ALREADY_SHOWING_OFFER);
                }

                return;
            }

            SdkState.adShowingState = SdkState.AdShowingState.SHOWING_AD;
            Dimens.showLoading(parentActivity);

        }

        // The resolved id is used for verification, the URL and the handler.
        final String finalAppId = Dimens.resolveAppId(appId);

        InitVerifier.verify(parentActivity, finalAppId, new StringResultListener() {
            @Override
            public void onSuccess(String advertiserId) {

                if( Weltaren.verbose ) Log.i(TAG, "advertiserId " + advertiserId);

                String passedClientId = Dimens.resolveClientId(parentActivity, clientId);
                // Sponsored by URLs carry no ad type. Every overload in this class passes null
                // stage text.
                String finalURL = Dimens.buildAdUrl(parentActivity, Dimens.URL_TYPE_SPONSORED_BY, null, finalAppId, passedClientId, customParams, usrStat, level, advertiserId, null, stageText);
                if( Weltaren.verbose ) Log.i(TAG, "getFinalAdRequestUrl returned: " + finalURL);

                if( Weltaren.verbose ) Log.i(TAG, "entering doGetJSON..");
                // The handler receives everything needed to configure the points session and open
                // the dialog later, when showDefault is set.
                ServerClient.requestJson(finalURL, new SponsoredByResponseHandler(showDefault, getPointsListener, finalAppId, passedClientId, advertiserId, secretKey, parentActivity, customParams, usrStat, level, sponsoredByListener));

                // close
                Dimens.dismissLoading();

            }

            @Override
            public void onFailure() {
                // The loading indicator is dismissed on failure whether or not this call raised
                // it.
                Dimens.dismissLoading();

                // The flag was raised only when showDefault is set, so it is cleared only then.
                if (showDefault) {
                    SdkState.adShowingState = SdkState.AdShowingState.NOT_SHOWING_AD;
                }
            }
        });

    }

    /**
     * Count requests touch neither the showing flag nor the loading indicator, so they can run
     * while an ad is shown.
     */
    private static void internalGetCount(final Activity parentActivity,
                                         final int countType,
                                         final WeltarenAdType adType,
                                         final String appId,
                                         final String clientId,
                                         final String customParams,
                                         final String usrStat,
                                         final String level,
                                         final WeltarenCountListener listener) {

        // A missing count listener is reported to the event listener instead, and no request is
        // sent.
        if (listener == null) {
            if (eventListener != null) {
                eventListener.onError(WeltarenError.API_ERROR_INVALID_COUNT_LISTENER);
            }
            return;
        }

        final String finalAppId = Dimens.resolveAppId(appId);

        InitVerifier.verify(parentActivity, finalAppId, new StringResultListener() {
            @Override
            public void onSuccess(String advertiserId) {
                String passedClientId = Dimens.resolveClientId(parentActivity, clientId);

                // An explicit type wins for both count kinds. AUTO_SELECT becomes
                // APP_INSTALL_VIDEO for popup counts (type 1) and stays null for offer wall counts
                // (type 2).
                String urlAdType = null;
                if (adType == WeltarenAdType.VIDEO) {
                    urlAdType = "VIDEO";
                } else if (adType == WeltarenAdType.APP_INSTALL) {
                    urlAdType = "APP_INSTALL";
                } else if (countType == 1) {
                    urlAdType = "APP_INSTALL_VIDEO";
                }

                String finalURL = Dimens.buildAdUrl(parentActivity, Dimens.URL_TYPE_COUNT, urlAdType, finalAppId, passedClientId, customParams, usrStat, level, advertiserId, null, null);

                if( Weltaren.verbose ) Log.i(TAG, "internalGetCountForAdType finalURL: " + finalURL);

                // CountResponseHandler maps countType to onPopupCount or onOffersCount.
                ServerClient.requestJson(finalURL, new CountResponseHandler( countType, listener));

            }

            @Override
            public void onFailure() {
                listener.onError(WeltarenError.API_ERROR_INIT_FAILED);
            }
        });


    }

    /**
     * Runs config, localisation and assets in that order, and each stage starts only from the
     * previous stage's success callback. SdkState.initStatus moves from IN_PROGRESS to SUCCESSFUL
     * or FAILED, and each outcome path below ends in exactly one callback.
     */
    static void internalInit(final Context context, String appId, final InitCallback callback) {

        // A second init while one is running returns without any callback. A SUCCESSFUL or FAILED
        // state allows a fresh init.
        if (SdkState.initStatus == SdkState.InitStatus.IN_PROGRESS) {
            return;
        }
        SdkState.initStatus = SdkState.InitStatus.IN_PROGRESS;

        if( Weltaren.verbose ) Log.i(TAG, "internal init start");

        /* fetch location */
        Dimens.hasLocationPermission =  (Dimens.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) || (Dimens.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION));
        // Either coarse or fine location permission counts. Location is initialised only when one
        // of them is granted.
        if( Dimens.hasLocationPermission ){
            Dimens.initLocation(context);
        }

        // Config loading receives the app id, which is null when the two-argument init was used.
        WeltarenConfig.loadConfig(context.getApplicationContext(), appId, new WeltarenConfig.ConfigLoadListener() {
            @Override
            public void onLoaded() {
                // Localisation starts only after the config has loaded.
                Localisation.fetch(context, new Localisation.LocalisationCallback() {
                    public void onSuccess() {
                        if( Weltaren.verbose ) Log.i(TAG, "localisation passed!!!!");
                        // Assets load last, and init counts as successful only once they have
                        // loaded.
                        AssetCache.loadAssets(context.getApplicationContext(), new AssetCache.AssetsLoadListener() {
                            @Override
                            public void onComplete(boolean success) {
                                if( success ) {
                                    if( Weltaren.verbose ) Log.i(TAG, "internalInit end");
                                    SdkState.initStatus = SdkState.InitStatus.SUCCESSFUL;
                                    if (callback != null) {
                                        callback.onSuccess();
                                    }
                                } else {
                                    if( Weltaren.verbose ) Log.i(TAG, "internalInit failed assets");
                                    // An asset failure is reported as
                                    // API_ERROR_FAILED_LOADING_ASSETS.
                                    SdkState.initStatus = SdkState.InitStatus.FAILED;
                                    if (callback != null) {
                                        callback.onFailure(WeltarenError.API_ERROR_FAILED_LOADING_ASSETS);
                                    }
                                }
                            }
                        });
                    }

                    public void onError(Exception localisationException) {
                        // A localisation failure stops init before any assets are fetched.
                        SdkState.initStatus = SdkState.InitStatus.FAILED;
                        if( Weltaren.verbose ) Log.i(TAG, "internalInit failed assets \n" + localisationException.toString());
                        if (callback != null) {
                            callback.onFailure(WeltarenError.API_ERROR_FAILED_LOADING_LOCALISATIONS);
                        }
                    }
                });
            }
            @Override
            public void onFailed(Exception e) {
                // A config failure stops init before localisation and assets.
                SdkState.initStatus = SdkState.InitStatus.FAILED;
                if( Weltaren.verbose ) Log.e(TAG, "internalInit failed retreving configuration \n" + e.toString());
                if (callback != null) {
                    callback.onFailure(WeltarenError.API_ERROR_FAILED_LOADING_CONFIG);
                }
            }
        });
    }

    /**
     * Has to match the number inside platformVersion.
     */
    public static String getVersionNumber() {
        return "1.3.6";
    }

    /**
     * Internal result of internalInit. init adapts it to WeltarenEventListener.
     */
    public interface InitCallback {
        void onSuccess();
        void onFailure(WeltarenError error);
    }

}
