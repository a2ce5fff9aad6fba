/*
 * Process-wide singleton that remembers the settings passed to configure and replays them through
 * Weltaren.internalGetPoints each time show is called.
 */
package com.weltaren;

import android.app.Activity;
import android.text.TextUtils;

public final class PointsSession {

	private String appId;
	private String clientId;
	private String publisherSecret;
	private WeltarenGetPointsListener pointsListener;
	private String idfa;
	private static PointsSession instance = null;

	public static PointsSession getInstance() {
		if (instance == null) {
			instance = new PointsSession();
		}
		return instance;
	}

	private PointsSession() {

	}

	/**
	 * configure must have run first, otherwise nulls are passed; an empty client id is sent as
	 * null, the same as an unset one.
	 */
	public final void show(Activity activity) {
		if (TextUtils.isEmpty(this.clientId)) {
			Weltaren.internalGetPoints(activity, this.appId, null, this.publisherSecret, this.pointsListener, false);
		} else {
			Weltaren.internalGetPoints(activity, this.appId, this.clientId, this.publisherSecret, this.pointsListener, false);
		}
	}

	public final void configure(WeltarenGetPointsListener pointsListener, String appId, String clientId, String idfa, String publisherSecret) {
		this.pointsListener = pointsListener;
		this.appId = appId;
		this.clientId = clientId;
		this.publisherSecret = publisherSecret;
		this.idfa = idfa;
	}
	
	/**
	 * idfa is stored by configure only for this getter; show does not send it.
	 */
	public final String getIdfa() {
		return this.idfa;
	}
	
}
