package com.weltaren;

import org.json.JSONObject;

/**
 * Each request ends in onJsonResult or onError; parse failures arrive as JSONException.
 */
public interface JsonCallback {

    /**
     * The json data is returned normally (no connection error).
     *
     * @param json
     */
    public void onJsonResult(JSONObject json);

    /**
     * Called instead of onJsonResult on a connection error or if the response
     * could not be parsed as JSON.
     *
     * @param ex
     */
    public void onError(Exception ex);

}
