/*
 * Per-activity builder for a sponsored-by ad request. Chained setters collect the request
 * parameters and listeners; get fetches the data and hands it to the sponsored-by listener, show
 * renders data previously passed to setSponsoredByDataObj, and getAndShow fetches and renders in
 * one step. Each path forwards to Weltaren's internal methods, and missing prerequisites are
 * reported through the global event listener instead of being sent.
 */
package com.weltaren;

import android.app.Activity;
import android.util.Log;

import com.weltaren.model.WeltarenSponsoredBy;

/**
 * Weltaren Proactive Advertising
 */
public class WeltarenProAd {

	/**
	 * Host activity passed on to every Weltaren call; fixed at construction.
	 */
	private Activity activity;
	private WeltarenSponsoredBy sponsoredByDataObj;
	private String appId;
	private String clientId;
	private String customParams;
	private String usrStat;
	private String level;
	private String secretKey;
	private WeltarenSposnoredByListener sponsoredByListener;
	private WeltarenGetPointsListener getPointsListener;
	private STAGE_TEXT stageText;

	/**
	 * Package-private, so instances are created only by code in com.weltaren.
	 */
	WeltarenProAd(Activity parentActivity) {
		activity = parentActivity;
	}

	/**
	 * to get the sponsoredBy data through a callback 
	 */
	public void get() {
		if (getSponsoredByListener() == null) {
			if (Weltaren.verbose) { Log.e("WeltarenProAd", "SponsoredByListener was not set, making get() meaningless. Consider using the setSponsoredByListener method and only then calling get(). Otherwise consider using getAndShow()."); }
			// Without a registered event listener, the missing prerequisite is only logged, and
			// only in verbose mode.
			if (Weltaren.getEventListener() != null) {
				Weltaren.getEventListener().onError(WeltarenError.CLIENT_ERROR_MISSING_SPONSORED_BY_LISTENER);
			}
			return;
		}
		// Unlike getAndShow, passes the caller's listener and false for the boolean argument,
		// leaving rendering to a later show call.
		Weltaren.internalGetSponsoredBy(activity, getAppId(), getClientId(), getCustomParams(), getUsrStat(), getLevel(), getStageText(), getSponsoredByListener(), false, getGetPointsListener(), getSecretKey());
	}
	
	/**
	 * to show a sponsored by offer, using the sponsoredByDataObj for rendering the ad
	 */
	public void show() {
		if (getSponsoredByDataObj() == null) {
			if (Weltaren.verbose) { Log.e("WeltarenProAd", "SponsoredBy data object was not set, making show() meaningless. Consider using the setSponsoredByDataObj(..) method with the data you received with the get() method. Only then call show(). Otherwise consider using getAndShow()."); }
			if (Weltaren.getEventListener() != null) {
				Weltaren.getEventListener().onError(WeltarenError.CLIENT_ERROR_MISSING_SPONSORED_BY_DATA_OBJECT);
			}
			return;
		}
		// Only the app id, client id, data object, points listener and secret key are used here;
		// custom params, user status, level and stage text matter only for fetching.
		Weltaren.internalShowSponsoredBy(activity, getAppId(), getClientId(), getSponsoredByDataObj(), getGetPointsListener(), getSecretKey());	
	}
	
	/**
	 * gets and renders immediately. note: setting the PointsListener (WeltarenGetPointsListener) is strongly advised, 
	 * because with this method you don't have access to the data
	 */
	public void getAndShow() {
		// Note: since getAndShow performs both get and show at the same time, so we don't want to instigate a call to
		// sponsored by listener in the 'get' phase. That means we pass null as the listener, so that it will not be called.
		Weltaren.internalGetSponsoredBy(activity, getAppId(), getClientId(), getCustomParams(), getUsrStat(), getLevel(), getStageText(), null, true, getGetPointsListener(), getSecretKey());
	}

	// ====================================================================================
	// ==== getters and setters
	// ====================================================================================

	public String getAppId() {
		return appId;
	}

	/**
	 * Setters return this so calls chain, e.g. proAd.setAppId(id).setClientId(cid).get().
	 */
	public WeltarenProAd setAppId(String appId) {
		this.appId = appId;
		return this;
	}

	public String getClientId() {
		return clientId;
	}

	public WeltarenProAd setClientId(String clientId) {
		this.clientId = clientId;
		return this;
	}

	public String getCustomParams() {
		return customParams;
	}

	public WeltarenProAd setCustomParams(String customParams) {
		this.customParams = customParams;
		return this;
	}

	public String getUsrStat() {
		return usrStat;
	}
	
	public WeltarenProAd setUsrStat(String usrStat) {
		this.usrStat = usrStat;
		return this;
	}

	public String getLevel() {
		return level;
	}

	public WeltarenProAd setLevel(String level) {
		this.level = level;
		return this;
	}

	public WeltarenSposnoredByListener getSponsoredByListener() {
		return sponsoredByListener;
	}

	public WeltarenProAd setSponsoredByListener(WeltarenSposnoredByListener sponsoredByListener) {
		this.sponsoredByListener = sponsoredByListener;
		return this;
	}

	public WeltarenGetPointsListener getGetPointsListener() {
		return getPointsListener;
	}

	/**
	 * The secret key can only be set together with the points listener; both are forwarded on
	 * every get, show and getAndShow.
	 */
	public WeltarenProAd setGetPointsListener(WeltarenGetPointsListener getPointsListener, String secretKey) {
		this.getPointsListener = getPointsListener;
		this.secretKey = secretKey;
		return this;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public WeltarenSponsoredBy getSponsoredByDataObj() {
		return sponsoredByDataObj;
	}

	public WeltarenProAd setSponsoredByDataObj(WeltarenSponsoredBy sponsoredByDataObj) {
		this.sponsoredByDataObj = sponsoredByDataObj;
		return this;
	}

	public STAGE_TEXT getStageText() {
		return stageText;
	}

	/**
	 * A null stage, the default, is passed through as is.
	 */
	public WeltarenProAd setStageText(STAGE_TEXT stageText) {
		this.stageText = stageText;
		return this;
	}

}
