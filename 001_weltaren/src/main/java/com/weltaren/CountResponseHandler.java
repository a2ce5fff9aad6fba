/*
 * Turns the server's count reply into a call on the caller's WeltarenCountListener. countOffers
 * builds it with countType 2 and countPopups with 1, and onSuccess passes the "count" integer to
 * onOffersCount or onPopupCount to match.
 */
package com.weltaren;

import org.json.JSONObject;

final class CountResponseHandler implements ServerClient.JsonCallback {
    private final int countType;
    private final WeltarenCountListener listener;

    CountResponseHandler(int countType,
                                            WeltarenCountListener listener) {
        this.countType = countType;
        this.listener = listener;
    }

    public void onSuccess(JSONObject json) {
        try {

            // A missing or non-integer "count" throws here and reaches the listener as
            // API_ERROR_SERVER. A countType other than 1 or 2 parses fine but triggers no
            // callback.
            int count = json.getInt("count");

            // 1 = popup count, 2 = offer wall count
            if( countType == 1) {
                this.listener.onPopupCount(count);
            } else if(this.countType == 2) {
                this.listener.onOffersCount(count);
            }

        } catch (Exception e) {
            this.listener.onError(WeltarenError.API_ERROR_SERVER);
            if( Weltaren.verbose ) e.printStackTrace();
        }
    }

    /**
     * Request failures go to the SDK-wide event listener, not to the count listener, and only when
     * one is registered.
     */
    public void onError(Exception e) {
        if (Weltaren.getEventListener() != null) {
            Weltaren.getEventListener().onError(WeltarenError.API_ERROR_SERVER);
        }
        if( Weltaren.verbose ) e.printStackTrace();
    }
}
