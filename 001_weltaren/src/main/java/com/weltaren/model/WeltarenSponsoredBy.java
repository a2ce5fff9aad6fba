package com.weltaren.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class representing the organization that sponsored the ad with its business name and logo URL. 
 */
public class WeltarenSponsoredBy implements Parcelable {

	/**
	 * Holds values copied from a WeltarenOffer alongside a reference to that offer, so the copies and
	 * the offer's own fields can later differ.
	 */
	private String imageUrl, clickUrl, tokenName, brandName, dialogDescription, dialogAcceptBtnText, dialogRejectBtnText;
	private double tokenAmount;
	private int adId;
	private WeltarenOffer weltarenOffer;
	private WeltarenAdType adType;

	// for the sponsored-by dialog
	private String dialogTitle;
	

	
	/**
	 * The fields are copied once here. Later setter calls on the offer do not change this object's
	 * copies, though getWeltarenSubOffer returns the live offer.
	 */
	public WeltarenSponsoredBy(WeltarenOffer offer) {
		this.clickUrl = offer.getUrl();
		this.imageUrl = offer.getBrandImageUrl();
		this.tokenName = offer.getCreditsName();
		this.brandName = offer.getBrandName();
		this.tokenAmount = offer.getCredits();
		this.adType = offer.getType();		
		this.adId = offer.getAdId();
		this.weltarenOffer = offer;
		this.dialogDescription = offer.getSByDialogDescription();
		setDialogTitle(offer.getSByDialogTitle());
		this.dialogAcceptBtnText = offer.getSByDialogAcceptBtnText();
		this.dialogRejectBtnText = offer.getSByDialogRejectBtnText();
	}
	
	
	
	
	/**
	 * This constructor takes each value separately, so nothing forces these to match the fields of
	 * weltarenOffer.
	 */
	public WeltarenSponsoredBy(String imageUrl, String clickUrl, String tokenName, String brandName,
			double tokenAmount, WeltarenAdType adType, int adId, WeltarenOffer weltarenOffer, String dialogDescription, String dialogTitle, String dialogAcceptBtnText, String dialogRejectBtnText) {
		this.imageUrl = imageUrl;
		this.clickUrl = clickUrl;
		this.tokenName = tokenName;
		this.brandName = brandName;
		this.tokenAmount = tokenAmount;
		this.adType = adType;
		this.adId = adId;
		this.weltarenOffer = weltarenOffer;
		this.dialogDescription = dialogDescription;
		this.setDialogTitle(dialogTitle);
		this.dialogAcceptBtnText = dialogAcceptBtnText;
		this.dialogRejectBtnText = dialogRejectBtnText;
	}

	/**
	 * Get the imageUrl of the brand image that sponsored the ad.
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * Get the clickUrl to direct the user to when they press the ad
	 */
	public String getClickUrl() {
		return clickUrl;
	}

	/**
	 * Get the title of the currency that sponsored the given ad.
	 */
	public String getTokenName() {
		return tokenName;
	}

	/**
	 * Get the amount of currency that the user got from this ad
	 */
	public double getTokenAmount() {
		return tokenAmount;
	}

	/**
	 * Get the type of Weltaren ad that this offer represents
	 */
	public WeltarenAdType getAdType() {
		return adType;
	}

	/**
	 * Get the brand Name if available
	 */
	public String getBrandName() {
		return brandName;
	}

	/**
	 * Get the Weltaren ad id for this offer
	 */
	public int getAdid() {
		return adId;
	}

	/**
	 * Get the underlying offer
	 */
	public WeltarenOffer getWeltarenSubOffer() {
		return weltarenOffer;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// The nested offer is written first, and the Parcel constructor reads it first. Every
		// field after it must keep this same order on both sides.
		dest.writeParcelable(weltarenOffer, flags);
		dest.writeString(imageUrl);
		dest.writeString(clickUrl);
		dest.writeString(tokenName);
		dest.writeString(brandName);
		dest.writeDouble(tokenAmount);
		// adType must be non-null here, otherwise ordinal() fails while writing.
		dest.writeInt(adType.ordinal());
		dest.writeInt(adId);
		dest.writeString(dialogDescription);
		dest.writeString(getDialogTitle());
		dest.writeString(dialogAcceptBtnText);
		dest.writeString(dialogRejectBtnText);
	}

	public static final Parcelable.Creator<WeltarenSponsoredBy> CREATOR = new Parcelable.Creator<WeltarenSponsoredBy>() {
		public WeltarenSponsoredBy createFromParcel(Parcel in) {
			return new WeltarenSponsoredBy(in);
		}

		public WeltarenSponsoredBy[] newArray(int size) {
			return new WeltarenSponsoredBy[size];
		}
	};

	private WeltarenSponsoredBy(Parcel in) {
		// WeltarenOffer's class loader is passed so its CREATOR can be found when unparcelling.
		weltarenOffer = in.readParcelable(WeltarenOffer.class.getClassLoader());
		imageUrl = in.readString();
		clickUrl = in.readString();
		tokenName = in.readString();
		brandName = in.readString();
		tokenAmount = in.readDouble();
		// The ordinal is read without a range check, relying on writeToParcel having stored a
		// valid one.
		adType = WeltarenAdType.fromOrdinal(in.readInt());
		adId = in.readInt();
		this.dialogDescription = in.readString();
		setDialogTitle(in.readString());
		this.dialogAcceptBtnText = in.readString();
		this.dialogRejectBtnText = in.readString();
	}




	public String getDialogDescription() {
		return dialogDescription;
	}




	public void setDialogDescription(String dialogDescription) {
		this.dialogDescription = dialogDescription;
	}




	public String getDialogAcceptBtnText() {
		return dialogAcceptBtnText;
	}




	public void setDialogAcceptBtnText(String dialogAcceptBtnText) {
		this.dialogAcceptBtnText = dialogAcceptBtnText;
	}




	public String getDialogRejectBtnText() {
		return dialogRejectBtnText;
	}




	public void setDialogRejectBtnText(String dialogRejectBtnText) {
		this.dialogRejectBtnText = dialogRejectBtnText;
	}




	public String getDialogTitle() {
		return dialogTitle;
	}




	public void setDialogTitle(String dialogTitle) {
		this.dialogTitle = dialogTitle;
	}
}
