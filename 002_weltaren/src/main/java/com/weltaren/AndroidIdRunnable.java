/*
 * Fallback that AdIdFetcher posts to the UI thread when the advertising-ID lookup throws. It reads
 * the device's Android ID from secure settings and passes it to onResult as if it were the
 * advertising ID.
 */
package com.weltaren;

import android.app.Activity;
import android.provider.Settings;

final class AndroidIdRunnable implements Runnable {
        final AdIdFetcher outer;
        private final Activity activity;
        private final AdIdCallback callback;

        AndroidIdRunnable(AdIdFetcher outer, Activity activity, AdIdCallback callback) {
            this.outer = outer;
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        public void run() {
            String androidId = Settings.Secure.getString(activity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            if (callback != null) {
                callback.onResult(androidId);
            }
        }
    }
