/*
 * Runs a blocking GET for params[0] in doInBackground. onPostExecute, on the UI thread, then sends
 * the body to onResult, or sends an error marker to onError.
 */
package com.weltaren;

import android.content.Context;
import android.os.AsyncTask;

final class HttpStringTask extends AsyncTask<String, Void, String> {
        private StringCallback callback;
        private Context context;

        public HttpStringTask(StringCallback callback) {
            this.callback = callback;
        }

        @Override
        protected String doInBackground(String... params) {
            String url = params[0];
            String data = NetworkUtils.executeHttpGet(url);
            // A null result becomes empty so that startsWith in onPostExecute cannot fail. An
            // empty body then reaches onResult.
            if (data == null) {
                data = "";
            }
            return data;
        }

        @Override
        protected void onPostExecute(String data) {
            if (data.startsWith("CONNECTION_ERROR")) {
                if (this.callback != null)
                    this.callback.onError(new Exception(data));
                return;
            }

            if (this.callback != null)
                this.callback.onResult(data);
        }
    }
