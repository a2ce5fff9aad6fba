/*
 * Handles the server reply for a sponsored-by request from Weltaren.internalGetSponsoredBy and
 * wraps the first offer in a WeltarenSponsoredBy. With showDefault set, it configures the points
 * session and hands off to SponsoredByBrandImageTask, which fetches the brand image and opens the
 * dialog. Without it, the object goes to the caller's listener through onReady, for a later
 * showSponsoredBy call. The showing state is touched only when showDefault is set, because only
 * then did internalGetSponsoredBy mark an ad as showing.
 */
package com.weltaren;

import android.app.Activity;
import android.util.Log;

import com.weltaren.model.WeltarenOffer;
import com.weltaren.model.WeltarenSponsoredBy;

import org.json.JSONArray;
import org.json.JSONObject;

final class SponsoredByResponseHandler implements ServerClient.JsonCallback {
    /**
     * True when the SDK should show the offer itself; false when the caller only wants the data
     * object.
     */
    private final boolean showDefault;
    private final WeltarenGetPointsListener getPointsListener;
    private final String appId;
    private final String clientId;
    private final String advertiserId;
    private final String secretKey;
    private final Activity activity;
    private final String customParams;
    private final String usrStat;
    private final String level;
    private final WeltarenSposnoredByListener sponsoredByListener;

    SponsoredByResponseHandler(boolean showDefault,
                                           WeltarenGetPointsListener getPointsListener,
                                           String appId,
                                           String clientId,
                                           String advertiserId,
                                           String secretKey,
                                           Activity activity,
                                           String customParams,
                                           String usrStat,
                                           String level,
                                           WeltarenSposnoredByListener sponsoredByListener) {
        this.showDefault = showDefault;
        this.getPointsListener = getPointsListener;
        this.appId = appId;
        this.clientId = clientId;
        this.advertiserId = advertiserId;
        this.secretKey = secretKey;
        this.activity = activity;
        this.customParams = customParams;
        this.usrStat = usrStat;
        this.level = level;
        this.sponsoredByListener = sponsoredByListener;
    }

    public void onSuccess(JSONObject json) {

        if( Weltaren.verbose ) Log.i(Weltaren.TAG, "SponsoredBy finishedLoadingJSON");

        try {

            JSONArray offers = json.getJSONArray("offers");
            String creditsSingular =  json.getString("creditsSingular");
            String creditsPlural = json.getString("creditsPlural");

            String creditSymbolUrl = "http:" + json.getString("creditsUrlImg");

            if ( offers.length() > 0) {
                // Only the first offer is used, even when the array holds several.
                JSONObject jsonOffer = (JSONObject)offers.get(0);

                WeltarenOffer offer = new WeltarenOffer(jsonOffer, creditsSingular, creditsPlural, creditSymbolUrl);
                WeltarenSponsoredBy sponsoredByObj = new WeltarenSponsoredBy(offer);

                if (showDefault) {

                    // PointsSession gets this request's listener, ids and key before the image
                    // task runs, so they are in place when the dialog opens.
                    PointsSession.getInstance().configure(getPointsListener, appId, clientId, advertiserId, secretKey);

                    if( Weltaren.verbose ) Log.i(Weltaren.TAG, "entered openDefaultSponsoredByDialog");


                    SponsoredByBrandImageTask sponsoredByBrandTask = new SponsoredByBrandImageTask(activity, getPointsListener, secretKey, appId, clientId, customParams, usrStat, level, sponsoredByObj);
                    // Loading and the showing state are handed to the task, which closes loading
                    // and, if the image fails, frees the state.
                    sponsoredByBrandTask.execute(sponsoredByObj.getImageUrl());

                } else {
                    // Fetch-only mode shows nothing, so loading closes now and the state stays
                    // untouched.
                    Dimens.dismissLoading();
                    if (sponsoredByListener != null) sponsoredByListener.onReady(sponsoredByObj);
                }

            }
            else {
                // With no offers, the caller's listener hears API_ERROR_NO_OFFERS, if one is set.
                // The early return skips the state reset in fetch-only mode, where nothing marked
                // an ad as showing.
                if (sponsoredByListener != null) {
                    sponsoredByListener.onError(WeltarenError.API_ERROR_NO_OFFERS);
                }
                Dimens.dismissLoading();
                if (!showDefault) {
                    return;
                }
                SdkState.adShowingState = SdkState.AdShowingState.NOT_SHOWING_AD;
            }

        } catch (Exception e) {
            // Reached when a required field such as offers, creditsSingular, creditsPlural or
            // creditsUrlImg is missing, or when building the offer objects or starting the task
            // throws. It reports API_ERROR_OPEN_OFFER rather than a server error.
            Dimens.dismissLoading();
            if (sponsoredByListener != null) {
                sponsoredByListener.onError(WeltarenError.API_ERROR_OPEN_OFFER);
            }
            if( Weltaren.verbose ) e.printStackTrace();
            if (showDefault) {
                SdkState.adShowingState = SdkState.AdShowingState.NOT_SHOWING_AD;
            }
        }

    }

    /**
     * The request itself failed. The message is logged even when verbose is off; the stack trace
     * is printed only when it is on.
     */
    public void onError(Exception e) {
        Dimens.dismissLoading();
        Log.i(Weltaren.TAG, "doGetJSON error: " + e.getLocalizedMessage());
        if (sponsoredByListener != null) {
            sponsoredByListener.onError(WeltarenError.API_ERROR_SERVER);
        }
        if( Weltaren.verbose ) e.printStackTrace();
        // As in the other paths, the state is freed only in showDefault mode, where it was set.
        if (showDefault) SdkState.adShowingState = SdkState.AdShowingState.NOT_SHOWING_AD;
    }
}
