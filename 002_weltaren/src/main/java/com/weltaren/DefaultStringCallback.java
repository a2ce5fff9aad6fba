/*
 * Default StringCallback for HttpStringTask results. A received body is only logged, and only when
 * verbose. A connection error is turned into a server error for the global event listener.
 */
package com.weltaren;

import android.util.Log;

/**
     * Logs the result and reports server errors to the event listener.
     */
    final class DefaultStringCallback implements StringCallback {

        public DefaultStringCallback() {
        }

        @Override
        public void onResult(String data) {
            try {

                if (data == null)
                    return;

                if(Weltaren.verbose)
                    Log.i("WeltarenUtils" , "result: " + data);

            } catch (Exception e) {
                if(Weltaren.verbose)
                    e.printStackTrace();
            }
        }

        @Override
        public void onError(Exception ex) {

            // The listener is checked first because none may be registered. Only the fixed server
            // error code is forwarded, not the caught exception.
            if (Weltaren.getEventListener() != null)
                Weltaren.getEventListener().onError(WeltarenError.API_ERROR_SERVER);

            if(Weltaren.verbose)
                ex.printStackTrace();
        }
    }
