/*
 * Runs HTTP GET requests and turns each outcome into text: the response body, an empty string for
 * status 204, or a marker beginning with "CONNECTION_ERROR" instead of a thrown exception. The two
 * AsyncTask subclasses call httpGet on a background thread and then check that marker in
 * onPostExecute. The JSON task parses the body into a JSONObject and reports unexpected status
 * codes. The string task hands the raw text to its listener. getConnectionType is separate and
 * labels the device's active network.
 */
package com.weltaren;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class Network for http
 */
public final class Network {

    /**
     * The listener interface for receiving the result of a JSON request.
     */
    public static interface JsonResponseListener {

        /**
         * On result.
         *
         * @param json the json
         */
        void onResult(final JSONObject json);

        /**
         * On error.
         *
         * @param e the e
         */
        void onError(final Exception e);
    }

    /**
     * The listener interface for receiving the result of a string request.
     */
    public static interface StringResponseListener {

        /**
         * On result.
         *
         * @param string the string
         */
        void onResult(final String string);

        /**
         * On error.
         *
         * @param e the e
         */
        void onError(final Exception e);
    }

    /**
     * The Class JsonRequestTask.
     */
    private static final class JsonRequestTask extends AsyncTask<String, Void, String> {

        /** The listener. */
        private JsonResponseListener listener;

        /** The context. */
        private Context context;
        /**
         * Set by doInBackground before the request runs, so onPostExecute can pass the requested
         * address to ErrorReporter with the status code.
         */
        private String url;

        /**
         * Instantiates a new json request task.
         *
         * @param listener
         *            the listener
         */
        public JsonRequestTask(final JsonResponseListener listener) {
            this.listener = listener;
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(final String resultStr) {

            // httpGet signals every failure with this prefix, so any non-success outcome takes
            // this branch.
            if (resultStr.startsWith("CONNECTION_ERROR")) {
                try {
                    int errorCode = -1;
                    // Removes the marker to get the status code. For example, "CONNECTION_ERROR
                    // 404" becomes " 404", then "404", then 404. A bare "CONNECTION_ERROR", which
                    // comes from an exception or a null response, has no space, so errorCode stays
                    // -1.
                    String tmpResultStr = resultStr.replaceFirst("CONNECTION_ERROR", "");

                    if (tmpResultStr.startsWith(" ")) {
                        tmpResultStr = tmpResultStr.replaceFirst(" ", "");
                        errorCode = Integer.valueOf(tmpResultStr);
                    }

                    // 204 and codes above 300 other than 500 are reported to the server
                    if (errorCode == 204 || (errorCode > 300 && errorCode != 500)) {
                        ErrorReporter.reportServerError(url, errorCode);

                        if (Weltaren.verbose) {
                            Log.d("WeltarenServer",
                                  "Unexpected response (" + errorCode
                                          + ") from server, reporting..");
                        }
                    } else {
                        if (Weltaren.verbose) {
                            Log.d("WeltarenServer",
                                  "Server expected error (500), reporting..");
                        }
                    }
                } catch (final Exception e) {
                    // If parsing the code or reporting it throws, the listener gets that exception
                    // instead of the marker exception, and only once, because of the return.
                    this.listener.onError(e);
                    return;
                }

                // After any reporting, the listener gets an Exception whose message is the full
                // marker string, including the code if there was one.
                this.listener.onError(new Exception(resultStr));
                return;
            }

            try {
                if (resultStr == null) {
                    return;
                }

                // An empty string, such as the one httpGet returns for 204, is not valid JSON, so
                // it throws JSONException and ends up in onError.
                final JSONObject json = new JSONObject(resultStr);

                if ((Weltaren.verbose) && (json != null)) {
                    Log.i("WeltarenServer", json.toString());
                }

                // A null listener means the parsed result is dropped without any callback.
                if (this.listener == null) {
                    return;
                }

                this.listener.onResult(json);
            } catch (final JSONException e) {

                if (this.listener != null) {
                    this.listener.onError(e);
                }
            }
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected String doInBackground(final String... urls) {
            // The assignment inside the argument stores the URL in the field and passes it to
            // httpGet in one step.
            return httpGet(this.url = urls[0]);
        }
    }

    /**
     * The Class StringRequestTask.
     */
    private static final class StringRequestTask extends AsyncTask<String, Void, String> {

        /** The listener. */
        private StringResponseListener listener;

        /** The context. */
        private Context context;

        /**
         * Instantiates a new string request task.
         *
         * @param listener the listener
         */
        public StringRequestTask(final StringResponseListener listener) {
            this.listener = listener;
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(final String resultStr) {

            // Unlike the JSON task, this task sends nothing to ErrorReporter; any error string
            // goes straight to onError.
            if (resultStr.startsWith("CONNECTION_ERROR")) {

                if (this.listener != null) {
                    this.listener.onError(new Exception(resultStr));
                }

                return;
            }

            if (this.listener != null) {
                // An empty body, including a 204 response, counts as a successful result.
                this.listener.onResult(resultStr);
            }
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected String doInBackground(final String... url) {
            String strResult = Network.httpGet(url[0]);

            // Replaces null with an empty string, so onPostExecute always receives a non-null
            // string.
            if (strResult == null) {
                strResult = "";
            }

            return strResult;
        }
    }

    /**
     * Gets the connection type.
     *
     * @param context the context
     * @return the connection type
     */
    public static String getConnectionType(final Context context) {
        // The checks run in order, and NO_CONNECTION comes first, so the later checks only ever
        // see a connected network.
        final ConnectivityManager cm =
                (ConnectivityManager)context .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo netInfo = cm.getActiveNetworkInfo();

        if ((netInfo == null) || (!netInfo.isConnected())) {
            return "NO_CONNECTION";
        }

        if ((netInfo != null) && (netInfo.isConnected())
                && (netInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
            return "WIFI";
        }

        if ((netInfo != null) && (netInfo.isConnected())
                && (netInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
            return "MOBILE";
        }

        // Any connected type that is neither Wi-Fi nor mobile, such as Ethernet, ends up here.
        return "OTHER";
    }

    /**
     * Sync the HTTP GET.
     *
     * @param url the uri
     * @return the string
     */
    public static String httpGet(final String url) {
        // Blocks the calling thread until a response arrives or an exception is thrown, which is
        // why callers run it inside doInBackground.
        if (Weltaren.verbose) {
            Log.v("WeltarenServer", "executeHttpGet start !!!! ");
        }

        if (Weltaren.verbose) {
            Log.v("WeltarenServer", "requesting url: " + url);
        }

        String result = null;

        try {
            // A new client is created for every call, so no connection state is shared between
            // requests.
            final HttpClient httpClient = new DefaultHttpClient();
            final HttpGet request = new HttpGet();

            // A malformed URL throws URISyntaxException here, which the catch below turns into a
            // bare "CONNECTION_ERROR" without a code.
            request.setURI(new URI(url));

            if (Weltaren.verbose) {
                Log.v("WeltarenServer", "Connecting " + url);
            }

            final HttpResponse response = httpClient.execute(request);

            if (response != null) {
                final int responseCode = response.getStatusLine().getStatusCode();

                // Any status outside 200 to 299 gives the marker plus the code, for example
                // "CONNECTION_ERROR 503".
                if ((responseCode < 200) || (responseCode >= 300)) {
                    result = "CONNECTION_ERROR " + responseCode;

                    if (Weltaren.verbose) {
                        Log.e("WeltarenServer", result);
                    }
                } else if (responseCode == 204) { // empty response

                    // 204 returns early with an empty string and never reads the entity.
                    return "";
                } else {
                    // The body is decoded as UTF-8.
                    result = EntityUtils.toString(response.getEntity(), "UTF-8");
                }
            } else {
                if (Weltaren.verbose) {
                    Log.v("WeltarenServer", "result is null " + url);
                }
                result = "CONNECTION_ERROR";

                if (Weltaren.verbose) {
                    Log.e("WeltarenServer", result);
                }
            }
        } catch (final Exception e) {
            // Any exception, for example a network or I/O failure, collapses to the bare marker,
            // so callers cannot recover a status code from it.
            result = "CONNECTION_ERROR";

            if (Weltaren.verbose) {
                Log.e("WeltarenServer", result + "e: " + e.getLocalizedMessage());
            }
        }

        return result;
    }

    /**
     * Fetch json.
     *
     * @param url the url
     * @param listener the listener
     */
    public static void fetchJson(final String url, final JsonResponseListener listener) {
        // Each call creates a new task because an AsyncTask instance can run only once. The
        // listener is called back on the main thread.
        new JsonRequestTask(listener).execute(url);
    }

    /**
     * Fetch string.
     *
     * @param url the url
     * @param listener the listener
     */
    public static void fetchString(final String url, final StringResponseListener listener) {
        // Same flow as fetchJson, except the listener receives the raw body text rather than
        // parsed JSON.
        new StringRequestTask(listener).execute(url);
    }
}
