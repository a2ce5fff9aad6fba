package com.weltaren;

/**
 * This class turns into {@link WeltarenEventListener}.onError listener in cases
 * that something went wrong.
 * 
 */
public enum WeltarenError 
{
	API_ERROR_INIT_FAILED,
	
	API_ERROR_USER_OPT_OUT,
	
	API_ERROR_INVALID_APP,

	API_ERROR_INVALID_CLIENT,

	API_ERROR_NO_INTERNET_CONNECTION,
	
	API_ERROR_SERVER,

	API_ERROR_NO_OFFERS,
	
	API_ERROR_OPEN_OFFER,

	API_ERROR_FRAUD,

	API_ERROR_FAILED_LOADING_CONFIG,

	API_ERROR_FAILED_LOADING_ASSETS,

	API_ERROR_FAILED_LOADING_LOCALISATIONS,
	
	API_ERROR_INVALID_COUNT_LISTENER,
	
	ERROR_SPONSORED_BY_OBJECT_INVALID,
	
	API_ERROR_MISSING_PARENT_CONTEXT,
	
	API_ERRROR_ALREADY_RUNNING;
	
	/**
	 * Throws ArrayIndexOutOfBoundsException for any ordinal outside 0..15. Reordering or inserting
	 * constants changes which error each ordinal maps back to.
	 */
	public static WeltarenError fromOrdinal(int ordinal)
	{
		return WeltarenError.values()[ordinal];
	}

    @Override
    public final String toString() 
    {
            // Appends the ordinal, so API_ERROR_SERVER prints as "API_ERROR_SERVER 5".
            return new StringBuilder(name()).append(" ").append(ordinal()).toString();
    }
}
