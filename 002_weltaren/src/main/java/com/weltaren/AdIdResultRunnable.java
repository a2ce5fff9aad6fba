/*
 * Hands the result of an advertising-ID lookup to the callback; AdIdFetcher posts it to the UI
 * thread.
 */
package com.weltaren;

final class AdIdResultRunnable implements Runnable {
        private final boolean optOutEnabled;
        final AdIdFetcher outer;
        private final AdIdCallback callback;
        private final String adId;

        AdIdResultRunnable(AdIdFetcher outer, boolean optOutEnabled, AdIdCallback callback, String adId) {

            this.outer = outer;
            this.optOutEnabled = optOutEnabled;
            this.callback = callback;
            this.adId = adId;
        }

        @Override
        public void run() {
            // if optOutEnabled is enabled, report error
            if (optOutEnabled) {
                if (callback != null) {
                    callback.onError(WeltarenError.API_ERROR_USER_OPT_OUT);
                }
                return;
            }

            // use the AdId
            if (callback != null) {
                callback.onResult(adId);
            }
        }
    }
