/*
 * Downloads the sponsored-by brand image on a background thread, then opens
 * SponsoredByDialogActivity on the main thread with the offer and publisher values.
 * SponsoredByResponseHandler starts it only when showDefault is set, so it carries everything that
 * handler received. The dialog opens only when a bitmap came back. Otherwise the showing state is
 * released so another ad can be requested.
 */
package com.weltaren;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;

import com.weltaren.model.WeltarenSponsoredBy;
import com.weltaren.view.SponsoredByDialogActivity;
import com.weltaren.view.animations.WeltarenScaleAnimation;

final class SponsoredByBrandImageTask extends AsyncTask<String, Void, Bitmap> {
    private final Activity activity;
    private final WeltarenGetPointsListener getPointsListener;
    private final String secretKey;
    private final String appId;
    private final String clientId;
    private final String customParams;
    private final String usrStat;
    private final String level;
    private final WeltarenSponsoredBy sponsoredBy;

    SponsoredByBrandImageTask(Activity activity, WeltarenGetPointsListener getPointsListener, String secretKey, String appId, String clientId, String customParams, String usrStat, String level, WeltarenSponsoredBy sponsoredBy) {
        this.activity = activity;
        this.getPointsListener = getPointsListener;
        this.secretKey = secretKey;
        this.appId = appId;
        this.clientId = clientId;
        this.customParams = customParams;
        this.usrStat = usrStat;
        this.level = level;
        this.sponsoredBy = sponsoredBy;
    }

    @Override
    protected Bitmap doInBackground(String... inputs) {
        // Only the first argument is read: the image URL that SponsoredByResponseHandler passes to
        // execute.
        return Dimens.loadBitmap(inputs[0]);
    }

    @Override
    protected void onPostExecute (Bitmap result) {
        // Loading is closed in both branches, because this task is the last step of the default
        // sponsored-by flow.
        Dimens.dismissLoading();
        if (result != null) {

            // The publisher activity, the points listener and the brand image are handed over
            // through statics, not through the intent.
            SponsoredByDialogActivity.setPublisherActivity(this.activity);
            SponsoredByDialogActivity.setSponsoredByGetPointsListener(getPointsListener, secretKey);

            Intent intent = new Intent(this.activity, SponsoredByDialogActivity.class);

            Bundle extras = new Bundle();

            // The sponsored-by dialog always scales in; no caller-chosen animation reaches this
            // task.
            extras.putParcelable("ANIMATION_EXTRA", new WeltarenScaleAnimation(this.activity));

            extras.putString("APP_ID_EXTRA", appId);
            extras.putString("CLIENT_ID_EXTRA", clientId);
            extras.putString("CUSTOM_PARAMS_EXTRA", customParams);
            extras.putString("USR_STAT_EXTRA", usrStat);
            extras.putString("LEVEL_EXTRA", level);
            extras.putParcelable("SPONSORED_BY_OBJ_EXTRA", sponsoredBy);
            // The bitmap is set on the holder before startActivity, so it is already in place when
            // the dialog is created.
            SponsoredByDialogActivity.brandBitmapHolder.setBitmap(result);

            intent.putExtras(extras);
            activity.startActivity (intent);

        } else {
            // A null result means the download or decode produced no bitmap, so no dialog opens
            // and the asset-loading error is reported instead.
            if (Weltaren.eventListener != null) {
                Weltaren.eventListener.onError(WeltarenError.API_ERROR_FAILED_LOADING_ASSETS);
            }
            SdkState.adShowingState = SdkState.AdShowingState.NOT_SHOWING_AD;
        }
    }
}
