/*
 * Lazily created singleton that stores the listener and credentials given to init and forwards
 * them to Weltaren.internalGetPoints each time start is called with an Activity. start reads only
 * these fields, so init must run first, or every value passed on is null.
 */
package com.weltaren;

import android.app.Activity;
import android.text.TextUtils;

/**
 * Handles the SDK internals required for a Get Points button.
 * 
 */
public final class GetPointsManager {
	private static GetPointsManager instance = null;

	private WeltarenGetPointsListener listener;
	private String appId, clientId, publisherSecret, idfa;

	public static GetPointsManager getInstance() {
		if( instance == null)
			instance = new GetPointsManager();
		return instance;
	}

	private GetPointsManager() {
	}
	
	public void start(final Activity activity) {
		// An empty clientId is passed on as null, the same as a null one, so the two cases look
		// alike downstream.
		if(TextUtils.isEmpty(clientId))
			Weltaren.internalGetPoints(activity, appId, null, publisherSecret, listener, false);
		else
			Weltaren.internalGetPoints(activity, appId, clientId, publisherSecret, listener, false);
	}
	
	public void init(WeltarenGetPointsListener listener, final String appId, final String clientId,
			 final String idfa, final String publisherSecret) {
		this.listener = listener;
		this.appId = appId;
		this.clientId = clientId;
		this.publisherSecret = publisherSecret;
		this.idfa = idfa;
	}

	/**
	 * idfa is stored only for this getter; start does not pass it on.
	 */
	public String getIdfa() {
		return idfa;
	}
}
