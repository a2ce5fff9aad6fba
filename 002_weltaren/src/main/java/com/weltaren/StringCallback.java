package com.weltaren;

/**
 * Each HttpStringTask calls onResult or onError, never both.
 */
public interface StringCallback {

    /**
     * The response body is returned normally (no connection error).
     *
     * @param data
     */
    public void onResult(String data);

    /**
     * Called instead of onResult if the request failed with a connection error.
     *
     * @param ex
     */
    public void onError(Exception ex);
}
