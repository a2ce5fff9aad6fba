/*
 * Handles the server reply for a single popup offer requested by Weltaren.internalShowPopup, which
 * has already set the showing state to SHOWING_AD and put up the loading indicator. onSuccess
 * builds a WeltarenOffer from the first offer plus the reply's credit names and image. It then
 * starts one of three popup activities, chosen by offer type and the incentivised flag, and passes
 * the offer, ids and an animation as extras. Each path that starts no activity reports an error
 * when an event listener is set and resets SdkState.adShowingState to NOT_SHOWING_AD. Without that
 * reset, every later show call would be refused while the state stays SHOWING_AD.
 */
package com.weltaren;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.weltaren.model.WeltarenAdType;
import com.weltaren.model.WeltarenOffer;
import com.weltaren.view.OfferIncentiveAppDescrptionPopupActivity;
import com.weltaren.view.OfferNonIncentiveAppDescrptionPopupActivity;
import com.weltaren.view.OfferPopupActivity;
import com.weltaren.view.animations.WeltarenAnimation;
import com.weltaren.view.animations.WeltarenRotateAnimation;
import com.weltaren.view.animations.WeltarenSideSlideAnimation;

import org.json.JSONArray;
import org.json.JSONObject;

final class SingleOfferResponseHandler implements ServerClient.JsonCallback {
    private final boolean isIncentivised;
    private final Activity activity;
    private final String appId;
    private final String clientId;
    private final WeltarenAnimation animation;

    SingleOfferResponseHandler(boolean isIncentivised, Activity activity, String appId, String clientId, WeltarenAnimation animation) {
        this.isIncentivised = isIncentivised;
        this.activity = activity;
        this.appId = appId;
        this.clientId = clientId;
        this.animation = animation;
    }

    public void onSuccess(JSONObject json) {

        if( Weltaren.verbose ) Log.i(Weltaren.TAG, "showSingleOffer | Offer Json" + json.toString());

        // Loading is dismissed before parsing, so the indicator closes on every outcome, including
        // the exception path.
        Dimens.dismissLoading();

        try {
            JSONArray offers = json.getJSONArray("offers");
            String creditsSingular = json.getString("creditsSingular");
            String creditsPlural = json.getString("creditsPlural");

            String creditImgUrl = "http:" + json.getString("creditsUrlImg");

            // validate possible returns
            if (offers.length() > 0) {
                // Only the first offer is used, even when the array holds several.
                JSONObject jsonOffer = (JSONObject)offers.get(0);

                WeltarenOffer weltarenOffer = new WeltarenOffer(jsonOffer, creditsSingular, creditsPlural, creditImgUrl);

                // AppInstall Offer
                if (weltarenOffer.getType() == WeltarenAdType.APP_INSTALL) {

                    if( Weltaren.verbose ) Log.i(Weltaren.TAG, "APP_INSTALL");

                    // Select dialog to show
                    Intent intent;
                    // APP_INSTALL offers get a different description popup depending on whether
                    // the request came from showPopup (true) or showNonIncentivisedPopup (false).
                    if (isIncentivised) {
                        intent = new Intent(activity, OfferIncentiveAppDescrptionPopupActivity.class);
                    } else {
                        intent = new Intent(activity, OfferNonIncentiveAppDescrptionPopupActivity.class);
                    }

                    Bundle extras = new Bundle();

                    extras.putParcelable("OFFER_EXTRA", weltarenOffer);
                    extras.putString("APP_ID_EXTRA", appId);
                    extras.putString("CLIENT_ID_EXTRA", clientId);
                    // The layout hint is forwarded only when the offer has the key. A value that
                    // is not an integer becomes -1 through optInt, and without the key the extra
                    // is left out of the bundle.
                    if (jsonOffer.has("preferredImgLayout")) {
                        int preferredImgLayout = jsonOffer.optInt("preferredImgLayout", -1);
                        extras.putInt("IS_PREFERRED_IMG_LAYOUT_EXTRA", preferredImgLayout);
                    }

                    // An animation the caller chose through AnimationType wins. Otherwise
                    // incentivised popups rotate and non-incentivised ones slide in from the side.
                    if (animation != null) {
                        // Prefer user animation
                        extras.putParcelable("ANIMATION_EXTRA", animation);
                    } else if (isIncentivised) {
                        // default animation
                        extras.putParcelable("ANIMATION_EXTRA", new WeltarenRotateAnimation(activity));
                    } else {
                        // default animation
                        extras.putParcelable("ANIMATION_EXTRA", new WeltarenSideSlideAnimation(activity));
                    }

                    intent.putExtras(extras);
                    activity.startActivity(intent);

                }
                // Video Offer
                else if (weltarenOffer.getType() == WeltarenAdType.VIDEO) {

                    // Video offers open the same OfferPopupActivity whichever popup kind was
                    // requested, with the offer URL as clickURL and rotation as the default
                    // animation.
                    Intent intent = new Intent(this.activity, OfferPopupActivity.class);

                    Bundle extras = new Bundle();

                    extras.putString("clickURL", weltarenOffer.getUrl());
                    // The type is sent as its enum ordinal, so the popup and WeltarenAdType have to
                    // keep the same constant order.
                    extras.putInt("conversionType", weltarenOffer.getType().ordinal());

                    extras.putString("APP_ID_EXTRA", appId);
                    extras.putString("CLIENT_ID_EXTRA", clientId);

                    if (animation != null) {
                        // Prefer user animation
                        extras.putParcelable("ANIMATION_EXTRA", animation);
                    } else {
                        // default animation
                        extras.putParcelable("ANIMATION_EXTRA", new WeltarenRotateAnimation(activity));
                    }

                    intent.putExtras(extras);

                    activity.startActivity(intent);

                } else {
                    // No popup shows other offer types: the show ends as with no offers.
                    if (Weltaren.getEventListener() != null) {
                        Weltaren.getEventListener().onError(WeltarenError.API_ERROR_NO_OFFERS);
                    }
                    SdkState.adShowingState = SdkState.AdShowingState.NOT_SHOWING_AD;
                }

            } else {
                // An empty offers array is a normal reply, not a parse failure, so it is reported
                // as API_ERROR_NO_OFFERS rather than as a server error.
                if( Weltaren.verbose ) Log.i(Weltaren.TAG, " No Offers !!!!");
                if (Weltaren.getEventListener() != null) {
                    Weltaren.getEventListener().onError(WeltarenError.API_ERROR_NO_OFFERS);
                }
                SdkState.adShowingState = SdkState.AdShowingState.NOT_SHOWING_AD;
            }

        } catch (Exception e) {
            // Reached when offers, creditsSingular, creditsPlural or creditsUrlImg is missing, or
            // when building the offer or starting the activity throws. The showing state is still
            // released below.
            if (Weltaren.getEventListener() != null) {
                Weltaren.getEventListener().onError(WeltarenError.API_ERROR_SERVER);
            }
            if( Weltaren.verbose ) e.printStackTrace();
            SdkState.adShowingState = SdkState.AdShowingState.NOT_SHOWING_AD;
        }

    }

    public void onError(Exception e) {
        // The request itself failed and no reply arrived. Loading is closed here because onSuccess
        // never runs to close it, and the state is freed so a later popup request is accepted.
        Dimens.dismissLoading();
        if (Weltaren.getEventListener() != null) {
            Weltaren.getEventListener().onError(WeltarenError.API_ERROR_SERVER);
        }
        if( Weltaren.verbose ) e.printStackTrace();
        SdkState.adShowingState = SdkState.AdShowingState.NOT_SHOWING_AD;
    }
}
