/*
 * Sponsor data is set directly or copied from an offer's getters. writeToParcel and the private
 * Parcel constructor share one field order, with the ad type stored as its ordinal.
 * WeltarenSponsoredByCreator reaches that constructor through the package-level one.
 */
package com.weltaren.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Short sponsor summary. It can be built from a WeltarenOffer and passed around as a Parcelable.
 */
public class WeltarenSponsoredBy implements Parcelable {
	
	private String imageUrl;
	private String clickUrl;
	private String tokenName;
	private String brandName;
	private double tokenAmount;
	private WeltarenAdType adType;
	
	public WeltarenSponsoredBy(String imageUrl, String clickUrl, String tokenName,
			String brandName, double tokenAmount, WeltarenAdType adType) {
		super();
		this.imageUrl = imageUrl;
		this.clickUrl = clickUrl;
		this.tokenName = tokenName;
		this.brandName = brandName;
		this.tokenAmount = tokenAmount;
		this.adType = adType;
	}
	
	/**
	 * The image is the offer's brand image, which is null for APP_INSTALL offers built from JSON.
	 * The token name is the singular or plural credits name the offer already chose.
	 */
	public WeltarenSponsoredBy(WeltarenOffer offer) {	    		
		this.clickUrl = offer.getUrl();
		this.imageUrl = offer.getBrandImageUrl();
    	this.tokenName = offer.getCreditsName();
    	this.brandName = offer.getBrandName();
    	this.tokenAmount = offer.getCredits();
    	this.adType = offer.getType();
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public String getTokenName() {
		return tokenName;
	}

	public double getTokenAmount() {
		return tokenAmount;
	}

	public WeltarenAdType getAdType() {
		return adType;
	}

	public String getBrandName() {
		return brandName;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(imageUrl);
		dest.writeString(clickUrl);
		dest.writeString(tokenName);
		dest.writeString(brandName);
		dest.writeDouble(tokenAmount);
		// adType must be non-null here; the read side decodes it with WeltarenAdType.fromOrdinal,
		// so the enum order must match between writer and reader.
		dest.writeInt(adType.ordinal());
	}
	
	/**
	 * Reads in the same order writeToParcel writes; any mismatch shifts later values.
	 */
	private WeltarenSponsoredBy(Parcel in) {
		imageUrl = in.readString();
		clickUrl = in.readString();
		tokenName = in.readString();
		brandName = in.readString();
		tokenAmount = in.readDouble();
		adType = WeltarenAdType.fromOrdinal(in.readInt());
	}

	/**
	 * Package-level entry for WeltarenSponsoredByCreator. The marker is ignored.
	 */
	WeltarenSponsoredBy(Parcel in, byte marker) {
		this(in);
	}
		
	/**
	 * Android looks up this public static field by name when unparceling.
	 */
	public static final Parcelable.Creator CREATOR = new WeltarenSponsoredByCreator();

}
