package com.weltaren;

import android.app.Activity;
import android.util.Log;

/**
     * Async retrieve AdInfo and it's AdId
     */
    final class AdIdFetcher implements Runnable {

        private final Activity activity;
        private final AdIdCallback callback;

        AdIdFetcher(Activity activity, AdIdCallback callback) {
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        public void run() {
            String resultAdId = null;
            boolean optOutEnabled = false;
            // Both outcomes go through runOnUiThread, so callbacks run on the UI thread as
            // AdIdCallback states.
            try {
                // attempt the standard way to get the AdvertisingId with optOutEnabled flag
                AdInfo info = AdvertisingInfoProvider.getAdInfo(activity);
                resultAdId = info.getAdvertisingId();
                optOutEnabled = info.isLimitAdTracking();
                if(Weltaren.verbose)
                    Log.i("WeltarenUtils","optOutEnabled: " + optOutEnabled);
                // An opted-out user still gets this runnable; it reports the opt-out in place of
                // the ID.
                activity.runOnUiThread(new AdIdResultRunnable(this, optOutEnabled, callback, resultAdId));
            } catch (Exception e) {
                // fall back to the Android ID
                activity.runOnUiThread(new AndroidIdRunnable(this, activity, callback));
            }
        }
    }
