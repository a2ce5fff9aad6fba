package com.weltaren;

/**
 * Helper Struct containing the AdvertisingId and the information about if the
 * user has opt-out of ad tracking.
 */
final class AdInfo {

    /**
     * Immutable: both fields are set once in the constructor.
     */
    private final String advertisingId;
    /**
     * True makes AdIdFetcher report API_ERROR_USER_OPT_OUT instead of the ID.
     */
    private final boolean limitAdTracking;


    AdInfo(String advertisingId, boolean limitAdTracking) {
        this.advertisingId = advertisingId;
        this.limitAdTracking = limitAdTracking;
    }

    @SuppressWarnings("UnusedDeclaration")
    public String getAdvertisingId() {
        return advertisingId;
    }

    @SuppressWarnings("UnusedDeclaration")
    public boolean isLimitAdTracking() {
        return limitAdTracking;
    }

}
