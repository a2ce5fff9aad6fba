package com.weltaren;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Same flow as HttpStringTask, but the body is parsed into a JSONObject before the callback.
 */
final class JsonRequestTask extends AsyncTask<String, Void, String> {
        private JsonCallback callback;
        private Context context;

        public JsonRequestTask(JsonCallback callback) {
            this.callback = callback;
        }

        @Override
        protected String doInBackground(String... params) {
            String url = params[0];
            String data = NetworkUtils.executeHttpGet(url);
            // An empty result still goes on to the parse, which rejects it and reports onError.
            if (data != null) {
                return data;
            }
            return "";
        }

        @Override
        protected void onPostExecute(String data) {
            if (data.startsWith("CONNECTION_ERROR")) {
                callback.onError(new Exception(data));
                return;
            }

            JSONObject json = null;

            try {

                if (data == null)
                    return;

                // Throws JSONException for a body that is not a JSON object, such as an array or
                // plain text; that ends in onError.
                json = new JSONObject(data);

                if(Weltaren.verbose)
                    Log.i("WeltarenServer", json.toString());

                if (callback == null)
                    return;

                callback.onJsonResult(json);
            } catch (JSONException e) {

                if (callback != null)
                    callback.onError(e);
            }
        }
    }
