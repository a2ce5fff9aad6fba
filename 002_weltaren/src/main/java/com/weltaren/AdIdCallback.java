package com.weltaren;

/**
 * Interface to retrieve the AdvertisingId asynchronously.
 */
public interface AdIdCallback {

    /**
     * will be executed from UI thread with the advertisingId, or the Android ID
     * if the advertisingId couldn't be fetched
     * @param advertisingId
     */
    void onResult(String advertisingId);

    /**
     * will be executed from UI thread if the user has opted out of ad tracking,
     * and no advertisingId was returned in onResult.
     * @param error
     */
    void onError(WeltarenError error);

}
