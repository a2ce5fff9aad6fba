/*
 * Fetches one popup offer from the ad server, caches its images or VAST video, and displays it on
 * demand, either in two steps with get() then show(), or in one step with getAndShow(). A request
 * first waits for an advertiser ID, makes a points-tracking call, builds the offer URL from the
 * targeting fields set through the chained setters, and downloads the offer JSON into offerData.
 * The offer's vastPrecached flag sends the video to the shared VastManager, or the artwork to
 * Utils.loadImage, and the cache listener hears when the offer is ready. The consumed and expired
 * flags gate show(). consumed starts true, is cleared once a response with an offer arrives (for
 * video, once VastManager reports ready), and is set again as soon as show() goes ahead, while a
 * 30-minute timer started by get() sets expired. The process-wide SdkState.adShowingState records
 * whether an ad is on screen.
 */
package com.weltaren;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.weltaren.model.ImageLayout;
import com.weltaren.model.WeltarenAdType;
import com.weltaren.model.WeltarenCacheListener;
import com.weltaren.sourcekit.vast.VastManager;
import com.weltaren.view.animations.AnimationParams;
import com.weltaren.view.animations.AnimationType;
import com.weltaren.view.animations.WeltarenRotateAnimation;
import com.weltaren.view.animations.WeltarenScaleAnimation;
import com.weltaren.view.animations.WeltarenSideSlideAnimation;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeltarenPopupAd {

    /**
     * Used as the context for the request, the image loads and the offer display. It is fixed at
     * construction and has no setter.
     */
    Activity activity;

    String clientId;
    String usrStat;
    String level;
    String customParams;
    String appId;
    String userGender;
    Integer userAge;

    /**
     * Holds the last offer response and is replaced by every response, even one without offers.
     * show() refuses to run while it is null, so a request must have completed first.
     */
    JSONObject offerData;

    private AnimationType animationType;

    WeltarenCacheListener cacheListener;
    WeltarenGetPointsListener getPointsListener;
    WeltarenAdType adType;

    /**
     * Picks the incentivized or non-incentivized offer type in the URL and decides which precache
     * routine runs for image offers.
     */
    boolean isIncentivized;
    /**
     * Starts true so show() rejects the instance until a request has delivered an offer. show()
     * sets it again before displaying, so each fetched offer is shown at most once.
     */
    boolean consumed;
    private boolean expired; //Cached Ad expiry if not shown in 30m after caching.
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * builds this object. The constructor therefore has to run on a thread with a Looper, and the
     * expiry runnable runs on that thread.
     */
    private Handler handler;
    /**
     * Only sets expired. get() posts it, and cancelExpiry() removes it, so an ad that passes the
     * expiry check in show() stops it before it fires.
     */
    private Runnable expiryRunnable;

    String secretKey; // Passed to the points tracker.

    /**
     * Obtained through getInstance(), so all instances share one manager; init is called again
     * with each new activity.
     */
    VastManager vastManager;
    private VastManager.VastListener vastListener;

    /**
     * The constructor passes appId through Utils.normalizeAppId, whereas setAppId stores its
     * argument unchanged.
     */
    WeltarenPopupAd(final Activity parentActivity, String appId, boolean isIncentivized) {

        activity = parentActivity;
        this.appId = Utils.normalizeAppId(appId);
        this.isIncentivized = isIncentivized;
        consumed = true; // no ad is ready until one has been fetched

        handler = new Handler();
        expiryRunnable = new Runnable() {
            @Override
            public void run() {
                expired = true;
            }
        };
        vastManager = VastManager.getInstance();
        vastManager.init(parentActivity);
        // This listener is registered on the VastManager class, not on this instance, so each
        // instance registers it again before its own precache and playback. On the VAST path it is
        // the only place consumed is cleared once the video is ready.
        VastManager.setListener(vastListener = new VastManager.VastListener() {
            @Override
            public void onReady() {
                consumed = false;
                if (cacheListener != null) {
                    cacheListener.onReady();
                }
            }

            @Override
            public void onDismissed() {
                // Dismissal and failure both clear the global showing state so that a later show()
                // is not refused; completion and skip leave the state as it is.
                SdkState.adShowingState = SdkState.AdShowingState.NOT_SHOWING_AD;
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onSkipped() {
            }

            @Override
            public void onFailed() {
                SdkState.adShowingState = SdkState.AdShowingState.NOT_SHOWING_AD;
            }
        });
    }

    /**
     * Precaches the next offer without showing it. The expiry flag is cleared, any earlier timer
     * is dropped so only one is pending, and a fresh timer of 1,800,000 ms (30 minutes) starts
     * before the request. requestPrecached is true here and no internal listener is passed, so
     * readiness is reported only through the cache listener.
     */
    public void get() {
        expired = false;
        cancelExpiry();
        handler.postDelayed(expiryRunnable, 1000 * 60 * 30); //Expire ad after 30 minutes if not consumed.
        requestAd(null, true);
    }

    /**
     * Shared by get() and getAndShow(). The internal listener is non-null only for getAndShow(),
     * and it is handed to whichever precache path runs so that the show can follow once the media
     * is ready. requestPrecached is forwarded unchanged to buildOfferUrl.
     */
    private void requestAd(final InternalGetListener internalGetAndShowHelperListener, final boolean requestPrecached) {

        AdRequester.request(activity, appId, new AdvertiserIdListener() {

            @Override
            public void onAdvertiserIdReady(String advertiserId) {

                // Advertiser ID is ready
                setClientId(Utils.resolveClientId(activity, clientId));

                // Track
                Tracker.getInstance().track(getPointsListener, appId, clientId, advertiserId, secretKey);

                // Only VIDEO and APP_INSTALL map to a string. Any other ad type, or none set,
                // leaves adTypeArg null.
                String adTypeArg = null;
                if (adType == WeltarenAdType.VIDEO)
                    adTypeArg = "VIDEO";
                else if (adType == WeltarenAdType.APP_INSTALL)
                    adTypeArg = "APP_INSTALL";

                // Targeting fields are read here, when the advertiser ID arrives, so setters
                // called after this point take effect only at the next request.
                final String finalURL = Utils.buildOfferUrl(activity, isIncentivized ? Utils.INCENTIVIZED_TYPE : Utils.NON_INCENTIVIZED_TYPE, adTypeArg, appId, clientId, customParams, usrStat, level, userAge, userGender, advertiserId, null, null, Utils.getOsVersion(),
                        Utils.getDeviceModel(), Utils.getNetworkOperator(activity), Utils.getLanguage((Context) activity), requestPrecached);
                if (Weltaren.verbose)
                    Log.i("WeltarenPopupAd", "show single offer finalURL: " + finalURL);

                Weltaren.fetchOfferJson(finalURL, new JsonDataListener() {
                    @Override
                    public void onJsonData(JSONObject jsonData) {

                        // offerData is replaced before the offers check, even when the response
                        // has no offers; the ad is then marked consumed, so show() rejects it.
                        offerData = jsonData;
                        JSONObject jsonOffer = null;
                        JSONArray offers = jsonData.optJSONArray("offers");
                        // A missing offers array and a missing first entry both mean there is no
                        // offer. The instance becomes unshowable, the loading indicator is hidden,
                        // and the event listener gets API_ERROR_NO_OFFERS. The assignment inside
                        // the condition also sets jsonOffer for the code below.
                        if (offers == null || (jsonOffer = offers.optJSONObject(0)) == null) {
                                consumed = true;
                                Utils.hideLoading();
                                if (Weltaren.getEventListener() != null)
                                    Weltaren.getEventListener().onError(WeltarenError.API_ERROR_NO_OFFERS);


                            return;
                        }

                        // show() reads the same flag from offerData later, so the display path
                        // always matches the path that precached the media.
                        if (jsonOffer.optBoolean("vastPrecached", false)) {
                            if (Weltaren.verbose)
                                Log.d("WeltarenPopupAd", "Precaching new Vast Video!");

                            // consumed stays true on this path until VastManager reports ready.
                            // The listener is registered again because another instance may have
                            // replaced it on the class since this one was constructed.
                            String url = "http:" + jsonOffer.optString("clickURL");
                            VastManager.setListener(vastListener);
                            vastManager.precache(url, internalGetAndShowHelperListener);
                        } else {
                            // Image offers become showable at once, before their images finish
                            // loading, so show() accepts them even while the loads are still
                            // running.
                            consumed = false;
                            if (isIncentivized) {
                                precacheIncentivized(activity, jsonOffer, cacheListener, internalGetAndShowHelperListener);
                            } else {
                                precacheNonIncentivized(activity, jsonOffer, cacheListener, internalGetAndShowHelperListener);
                            }
                        }

                    }
                });
            }

            @Override
            public void onAdvertiserIdFailed() {
                // Without an advertiser ID nothing is fetched. The loading indicator from
                // getAndShow() is hidden and the showing state is cleared, but neither the cache
                // listener nor the event listener is called.
                Utils.hideLoading();
                SdkState.adShowingState = SdkState.AdShowingState.NOT_SHOWING_AD;
            }
        });
    }

    /**
     * The checks run in a fixed order, and each one ends with an error event: expired, no data, an
     * ad already showing, then consumed. Only when all of them pass is the ad marked as showing
     * and consumed, and then displayed.
     */
    public void show() {

        // This branch returns without resetting the flag, so an expired ad stays expired until
        // get() runs again; get() is the only place that clears it.
        if (expired) { //check cached ad ttl
            if (Weltaren.verbose)
                Log.d("WeltarenPopupAd", "Not showing popup, Cached ad expired.");
            if (Weltaren.getEventListener() != null)
                Weltaren.getEventListener().onError(WeltarenError.CLIENT_ERROR_AD_EXPIRED);
            return;
        }
        // Passing the expiry check stops the timer, so an ad that gets this far can no longer
        // expire, even if a later check rejects it.
        expired = false;
        cancelExpiry();


        if (offerData == null) {
            if (Weltaren.verbose)
                Log.e("WeltarenPopupAd", "Weltaren Popup data object was not set, the get() method must finish its work before calling show(). Consider using getAndShow().");

            if (Weltaren.getEventListener() != null)
                Weltaren.getEventListener().onError(WeltarenError.CLIENT_ERROR_MISSING_WELTAREN_CACHE_LISTENER);
            return;
        }

        if (SdkState.adShowingState == SdkState.AdShowingState.SHOWING_AD) {
            SdkState.adShowingState = SdkState.AdShowingState.NOT_SHOWING_AD;
            if (Weltaren.getEventListener() != null)
                Weltaren.getEventListener().onError(WeltarenError.API_ERRROR_ALREADY_SHOWING_OFFER);
            return;
        }

        if (consumed) {
            if (Weltaren.verbose) {
                Log.d("WeltarenPopupAd", "Weltaren Popup ad was already consumed. Please fetch a new ad before requesting ad show.");
            }
            if (Weltaren.getEventListener() != null)
                Weltaren.getEventListener().onError(WeltarenError.CLIENT_ERROR_AD_DATA_ALREADY_CONSUMED);
            return;
        }


        // Both flags are set before display, so a second show() call made while this ad is on
        // screen is rejected by the checks above.
        SdkState.adShowingState = SdkState.AdShowingState.SHOWING_AD;
        consumed = true;
        // Reads offer 0 again from the stored response, the same entry the request examined when
        // it chose the precache path.
        JSONObject jsonOffer = offerData.optJSONArray("offers").optJSONObject(0);

        if (jsonOffer.optBoolean("vastPrecached", false)) {
            // The offer's subtitle, or an empty string if it has none, becomes the title passed to
            // the video player.
            String vastTitle = jsonOffer.optString("subtitle", "");
            VastManager.setListener(vastListener);
            vastManager.playVast(vastTitle);
        } else {
            // If no animation type is set, or a type other than the three handled, the offer is
            // shown with null animation parameters.
            AnimationParams animationParams = null;
            if (animationType != null) {
                switch (animationType) {
                    case SCALE:
                        animationParams = new WeltarenScaleAnimation(activity);
                        break;
                    case ROTATE:
                        animationParams = new WeltarenRotateAnimation(activity);
                        break;
                    case SLIDE:
                        animationParams = new WeltarenSideSlideAnimation(activity);
                        break;
                }
            }
            // The whole stored response is passed on, not only the first offer.
            Weltaren.showOfferFromJson(activity, animationParams, appId, clientId, isIncentivized, offerData);
        }

    }


    /**
     * Fetch ad and show immediately..
     */
    public void getAndShow() {
        // The indicator shown here is hidden by the image precache callbacks, by the no-offer
        // branch, or by the advertiser ID failure in requestAd.
        Utils.showLoading(activity);
        // requestPrecached is false here, and no expiry timer is started. Once the media is ready,
        // onComplete clears consumed and calls show() straight away.
        requestAd(new InternalGetListener() {
            @Override
            public void onComplete() {
                consumed = false;
                show();
            }
        }, false);
    }

    /**
     * removeCallbacks does nothing for a runnable that is not queued. Any exception is logged only
     * in verbose mode and is otherwise ignored.
     */
    private void cancelExpiry() {
        try {
            handler.removeCallbacks(expiryRunnable);
        } catch (Exception e) {
            if (Weltaren.verbose)
                Log.e("WeltarenPopupAd", "VideoExpirationHandler.removeCallbacks | error: " + e.getMessage());
        }
    }

    /**
     * Unlike the constructor, this setter does not normalize the ID; the new value is used from
     * the next request on.
     */
    public WeltarenPopupAd setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public WeltarenPopupAd setClientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    public WeltarenPopupAd setCustomParams(String customParams) {
        this.customParams = customParams;
        return this;
    }

    public WeltarenPopupAd setUsrStat(String usrStat) {
        this.usrStat = usrStat;
        return this;
    }

    public WeltarenPopupAd setLevel(String level) {
        this.level = level;
        return this;
    }

    public WeltarenPopupAd setIsIncentivized(boolean isIncentivized) {
        this.isIncentivized = isIncentivized;
        return this;
    }

    public WeltarenPopupAd setWeltarenAdType(WeltarenAdType weltarenAdType) {
        this.adType = weltarenAdType;
        return this;
    }

    public WeltarenPopupAd setAnimationType(AnimationType animationType) {
        this.animationType = animationType;
        return this;
    }

    /**
     * The listener and the secret key are handed together to the tracker on each request.
     */
    public WeltarenPopupAd setGetPointsListener(WeltarenGetPointsListener getPointsListener, String secretKey) {
        this.getPointsListener = getPointsListener;
        this.secretKey = secretKey;
        return this;
    }

    /**
     * Read when the offer response arrives for image offers, or when VastManager reports ready for
     * video, so changing it mid-request affects those callbacks.
     */
    public WeltarenPopupAd setWeltarenCacheListener(WeltarenCacheListener weltarenCacheListener) {
        this.cacheListener = weltarenCacheListener;
        return this;
    }

    public Integer getUserAge() {
        return userAge;
    }

    /**
     * Boxed so that it can stay null when unset; it is passed as it is to the offer URL builder.
     */
    public WeltarenPopupAd setUserAge(Integer userAge) {
        this.userAge = userAge;
        return this;
    }

    public String getUserGender() {
        return userGender;
    }

    public WeltarenPopupAd setUserGender(String userGender) {
        this.userGender = userGender;
        return this;
    }


    /**
     * Loads the preferred-layout artwork, then the icon, one after the other. A failure at either
     * step still reports ready and completion and hides the loading indicator. When
     * preferredImgLayout is not a valid ImageLayout, nothing is loaded and both are reported at once.
     */
    static void precacheIncentivized(final Activity activity, JSONObject jsonOffer, final WeltarenCacheListener cacheListener, final InternalGetListener internalGetCacheListener) {

        // requestAd already returns on a missing offer, so this guard only matters when a caller
        // passes null.
        if (jsonOffer == null) {
            if (Weltaren.getEventListener() != null)
                Weltaren.getEventListener().onError(WeltarenError.API_ERROR_NO_OFFERS);
            if (Weltaren.verbose)
                Log.e("WeltarenPopupAd", "Weltaren Popup Ad: No offers.");
            Utils.hideLoading();
            return;
        }

        if (Weltaren.verbose)
            Log.i("WeltarenPopupAd", "Precaching incentivized ad..");

        // optInt returns 0 when the key is missing or not numeric, and that value is then checked
        // by ImageLayout.isValid like any other.
        int preferredImageType = jsonOffer.optInt("preferredImgLayout");
        // The prefix is added unconditionally, so a missing artworkSqr still produces the
        // non-empty string "http:".
        final String iconImageUrl = "http:" + jsonOffer.optString("artworkSqr");
        String preferredImageFormatUrl = null;

        if (Weltaren.verbose)
            Log.i("WeltarenPopupAd", "Precaching " + preferredImageType);
        if (Weltaren.verbose)
            Log.i("WeltarenPopupAd", "Precaching " + iconImageUrl);

        if (ImageLayout.isValid(preferredImageType)) {
            ImageLayout imgLayout = ImageLayout.fromValue(preferredImageType);

            switch (imgLayout) {
                case LONG:
                    preferredImageFormatUrl = "http:" + jsonOffer.optString("artworkLong");
                    break;
                case WIDE:
                    preferredImageFormatUrl = "http:" + jsonOffer.optString("artworkWide");
                    break;
                case SQUARE:
                    preferredImageFormatUrl = "http:" + jsonOffer.optString("artworkSqrNotIcon");
                    break;
            }

            // Every case adds "http:", so the URL can be empty only when the layout matched none
            // of the three cases. The method then returns with no callback and leaves the loading
            // indicator showing.
            if (TextUtils.isEmpty(preferredImageFormatUrl)) return;

            // The icon load starts inside the artwork's success callback, so the icon is requested
            // only after the artwork succeeds, and never if the artwork fails.
            Utils.loadImage(activity, preferredImageFormatUrl, Utils.cacheKey(preferredImageFormatUrl), new BitmapListener() {
                @Override
                public void onLoaded(Bitmap responseBitmap) {
                    if (Weltaren.verbose)
                        Log.i("WeltarenPopupAd", "Precaching: preferredImageType success");

                    Utils.loadImage(activity, iconImageUrl, Utils.cacheKey(iconImageUrl), new BitmapListener() {
                        @Override
                        public void onLoaded(Bitmap responseBitmap) {
                            if (Weltaren.verbose)
                                Log.i("WeltarenPopupAd", "Precaching: iconImageUrl success");
                            if (cacheListener != null) {
                                cacheListener.onReady();
                            }

                            if (internalGetCacheListener != null)
                                internalGetCacheListener.onComplete();
                            Utils.hideLoading();
                        }

                        @Override
                        public void onFailed() {
                            if (Weltaren.verbose)
                                Log.i("WeltarenPopupAd", "Precaching: iconImageUrl fail");
                            if (cacheListener != null) {
                                cacheListener.onReady();
                            }

                            if (internalGetCacheListener != null)
                                internalGetCacheListener.onComplete();
                            Utils.hideLoading();
                        }
                    }, null);

                }

                @Override
                public void onFailed() {
                    if (Weltaren.verbose)
                        Log.i("WeltarenPopupAd", "Precaching: preferredImageType fail");
                    if (cacheListener != null) {
                        cacheListener.onReady();
                    }

                    if (internalGetCacheListener != null)
                        internalGetCacheListener.onComplete();
                    Utils.hideLoading();
                }

            }, null);


        } else {
            if (cacheListener != null) {
                cacheListener.onReady();
            }
            if (internalGetCacheListener != null)
                internalGetCacheListener.onComplete();
            Utils.hideLoading();
        }
    }


    /**
     * Loads three images strictly in sequence: the long artwork, then the wide artwork, then the
     * icon, each started from the previous success callback. A failure at any step stops the chain
     * but still reports ready, completes the internal listener and hides the loading indicator,
     * just as full success does, so readiness does not mean all images are cached.
     */
    final void precacheNonIncentivized(final Activity activity, JSONObject jsonOffer, final WeltarenCacheListener weltarenCacheListener, final InternalGetListener internalGetCacheListener) {

        if (jsonOffer == null) {
            if (Weltaren.getEventListener() != null)
                Weltaren.getEventListener().onError(WeltarenError.API_ERROR_NO_OFFERS);
            if (Weltaren.verbose)
                Log.e("WeltarenPopupAd", "Weltaren Popup Ad: No offers.");
            Utils.hideLoading();
            return;
        }

        if (Weltaren.verbose)
            Log.i("WeltarenPopupAd", "Precaching non incentivized ad..");


        String longImageUrl = jsonOffer.optString("artworkLong");
        String wideImageUrl = jsonOffer.optString("artworkWide");
        final String iconImageUrl = "http:" + jsonOffer.optString("artworkSqr");


        // Fall back to the other artwork when one is missing or a placeholder
        if (TextUtils.isEmpty(longImageUrl) || longImageUrl.equals("http://static.adhost.example/upload/null")) {
            longImageUrl = wideImageUrl;
        }
        if (TextUtils.isEmpty(wideImageUrl) || wideImageUrl.equals("http://static.adhost.example/upload/null")) {
            wideImageUrl = longImageUrl;
        }

        // The prefix is applied after the fallback, so each URL gets it exactly once whichever
        // value it ended up with.
        longImageUrl = "http:" + longImageUrl;
        final String finalLongImageUrl = longImageUrl;
        final String finalWideImageUrl = "http:" + wideImageUrl;


        if (Weltaren.verbose)
            Log.i("WeltarenPopupAd", "Precaching " + finalLongImageUrl);
        if (Weltaren.verbose)
            Log.i("WeltarenPopupAd", "Precaching " + finalWideImageUrl);
        if (Weltaren.verbose)
            Log.i("WeltarenPopupAd", "Precaching " + iconImageUrl);

        Utils.loadImage(activity, finalLongImageUrl, Utils.cacheKey(finalLongImageUrl), new BitmapListener() {
            @Override
            public void onLoaded(Bitmap responseBitmap) {
                if (Weltaren.verbose)
                    Log.i("WeltarenPopupAd", "Precaching: longImageUrl success");

                Utils.loadImage(activity, finalWideImageUrl, Utils.cacheKey(finalWideImageUrl), new BitmapListener() {
                    @Override
                    public void onLoaded(Bitmap responseBitmap) {
                        if (Weltaren.verbose)
                            Log.i("WeltarenPopupAd", "Precaching: wideImageUrl success");

                        Utils.loadImage(WeltarenPopupAd.this.activity, iconImageUrl, Utils.cacheKey(iconImageUrl), new BitmapListener() {
                            @Override
                            public void onLoaded(Bitmap responseBitmap) {
                                if (Weltaren.verbose)
                                    Log.i("WeltarenPopupAd", "Precaching: iconImageUrl success");
                                if (weltarenCacheListener != null) {
                                    weltarenCacheListener.onReady();
                                }

                                if (internalGetCacheListener != null)
                                    internalGetCacheListener.onComplete();
                                Utils.hideLoading();
                            }

                            @Override
                            public void onFailed() {
                                if (Weltaren.verbose)
                                    Log.i("WeltarenPopupAd", "Precaching: iconImageUrl fail");

                                if (weltarenCacheListener != null) {
                                    weltarenCacheListener.onReady();
                                }

                                if (internalGetCacheListener != null)
                                    internalGetCacheListener.onComplete();
                                Utils.hideLoading();
                            }
                        }, null);

                    }

                    @Override
                    public void onFailed() {
                        if (Weltaren.verbose)
                            Log.i("WeltarenPopupAd", "Precaching: wideImageUrl fail");
                        if (weltarenCacheListener != null) {
                            weltarenCacheListener.onReady();
                        }

                        if (internalGetCacheListener != null)
                            internalGetCacheListener.onComplete();
                        Utils.hideLoading();
                    }
                }, null);

            }

            @Override
            public void onFailed() {
                if (Weltaren.verbose)
                    Log.i("WeltarenPopupAd", "Precaching: longImageUrl success");
                if (cacheListener != null) {
                    cacheListener.onReady();
                }

                if (internalGetCacheListener != null)
                    internalGetCacheListener.onComplete();
                Utils.hideLoading();
            }
        }, null);


    }
}
