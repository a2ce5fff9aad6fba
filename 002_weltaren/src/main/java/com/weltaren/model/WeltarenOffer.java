/*
 * Holds one offer, filled from a JSON object or from a Parcel and exposed through getters and
 * setters. The JSON constructor picks the singular or plural credits name and fills image URLs by
 * type. App installs get four artwork URLs and a rating; other types get a brand image and a
 * thumbnail. writeToParcel and the Parcel constructor must list fields in the same order, with the
 * ad type sent as its ordinal and the flag as a byte.
 */
package com.weltaren.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.weltaren.Weltaren;

import org.json.JSONException;
import org.json.JSONObject;

public class WeltarenOffer implements Parcelable {

	/**
	 * Read with getInt, so if it is missing or not a number a JSONException ends the JSON
	 * constructor early.
	 */
	public final static String AD_TYPE_KEY = "conversionType";
	public final static String URL_KEY = "clickURL";

	private String title;
	private String url;
	private String squareImageUrl;
	private String longImageUrl;
	private String wideImageUrl;
	private String iconImageUrl;
	private String brandImageUrl;
	private double credits;
	private String price;
	private String creditsName;
	private String description;
	/**
	 * Set from JSON only for APP_INSTALL offers; for other types it stays 0.
	 */
	private float ranking;
	/**
	 * Stays null when the JSON lacks conversionType; writeToParcel needs it non-null to take its
	 * ordinal.
	 */
	private WeltarenAdType type;
	private String brandName;
	private String currencyImageUrl;
	private float accumulationOfferPoints;
	private boolean offerForAccumulation;

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(title);
		out.writeString(url);
		out.writeString(squareImageUrl);
		out.writeString(longImageUrl);
		out.writeString(wideImageUrl);
		out.writeString(iconImageUrl);
		out.writeString(brandImageUrl);
		out.writeString(brandName);
		out.writeDouble(credits);
		out.writeString(price);
		out.writeString(creditsName);
		out.writeString(description);
		out.writeFloat(ranking);
		out.writeString(currencyImageUrl);
		// Stored as the ordinal and decoded with WeltarenAdType.fromOrdinal on read.
		out.writeInt(type.ordinal());
		out.writeFloat(accumulationOfferPoints);
		// The boolean travels as 1 or 0 and is read back as "not 0".
		out.writeByte((byte) (offerForAccumulation ? 1 : 0));
	}

	/**
	 * Reads in exactly the writeToParcel order; swapping any two reads shifts every later field.
	 */
	private WeltarenOffer(Parcel in) {
		title = in.readString();
		url = in.readString();
		squareImageUrl = in.readString();
		longImageUrl = in.readString();
		wideImageUrl = in.readString();
		iconImageUrl = in.readString();
		brandImageUrl = in.readString();
		brandName = in.readString();
		credits = in.readDouble();
		price = in.readString();
		creditsName = in.readString();
		description = in.readString();
		ranking = in.readFloat();
		currencyImageUrl = in.readString();
		type = WeltarenAdType.fromOrdinal(in.readInt());
		accumulationOfferPoints = in.readFloat();
		offerForAccumulation = in.readByte() != 0;
	}

	/**
	 * Package-level entry for WeltarenOfferCreator, which cannot reach the private constructor. The
	 * marker value is ignored.
	 */
	WeltarenOffer(Parcel in, byte marker) {
		this(in);
	}

	/**
	 * Android finds the parcel factory by this public static field name.
	 */
	public static final Parcelable.Creator CREATOR = new WeltarenOfferCreator();

	public WeltarenOffer(JSONObject JSONOffer, String creditsName, String plCreditsName,
			String currencyImageUrl) {
		super();
		try {
			this.title = JSONOffer.optString("title");
			// optString yields "" for a missing key, so the URL is then just "http:"; every image
			// URL below follows the same rule.
			this.url = "http:"
					+ JSONOffer.optString(URL_KEY);
			this.credits = JSONOffer.optDouble("credits", 0);
			this.description = JSONOffer.optString("subtitle");
			this.price = JSONOffer.optString("priceTerm");
			// Plural only above one: 1 or 0 credits take the singular name, 1.5 takes the plural.
			if (this.credits > 1) {
				this.creditsName = plCreditsName;
			} else {
				this.creditsName = creditsName;
			}
			this.currencyImageUrl = currencyImageUrl;
			// If getInt throws, the catch leaves brandName, the accumulation fields, ranking and
			// every image URL at their defaults. The fields set above keep their values. An
			// out-of-range number throws ArrayIndexOutOfBoundsException, which the JSONException
			// catch does not handle.
			this.type = WeltarenAdType
					.fromOrdinal(JSONOffer.getInt(AD_TYPE_KEY));
			this.brandName = JSONOffer.optString("brandName");
			// Missing accumPoints gives 0; the double is narrowed to float.
			this.accumulationOfferPoints = (float) JSONOffer.optDouble("accumPoints", 0);
			// A missing key gives false.
			this.offerForAccumulation = JSONOffer.optBoolean("isForAccumulation");
			if(Weltaren.verbose) Log.i("WeltarenOffer", "title: " + title + " add type: " + type.toString() + " description: " + description);
			if (WeltarenAdType.APP_INSTALL.equals(type)) {
				// read the ranking(rating)
				String rankingStr = JSONOffer.optString("appRanking");
				try {
					// "4.5" gives 4.5; an empty or non-numeric string throws NumberFormatException
					// and leaves 0.
					this.ranking = Float.valueOf(rankingStr).floatValue();
				} catch (Exception e) {
					this.ranking = 0;
				}
				// artworkSqr
				this.squareImageUrl = "http:"
						+ JSONOffer.optString("artworkSqr");
				if(Weltaren.verbose) Log.i("WeltarenOffer", "squareImageUrl url:" + squareImageUrl);
				// artworkLong
				this.longImageUrl = "http:"
						+ JSONOffer.optString("artworkLong");
				// artworkWide
				this.wideImageUrl = "http:"
						+ JSONOffer.optString("artworkWide");
				// artworkIcon
				this.iconImageUrl = "http:"
						+ JSONOffer.optString("artworkIcon");
				
			} else {
				// Long, wide and icon URLs stay null for these types, and brandImageUrl stays null
				// for APP_INSTALL.
				this.brandImageUrl = "http:"
						+ JSONOffer.optString("brandImage");
				this.squareImageUrl = "http:"
						+ JSONOffer.optString("thumbnail");
				if(Weltaren.verbose) Log.i("WeltarenOffer", "not app install squareImageUrl url:" + squareImageUrl);
			}
		} catch (JSONException e) {
			// something is missing is ok as well
		}
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSquareImageUrl(String imageUrl) {
		this.squareImageUrl = imageUrl;
	}
	
	public void setLongImageUrl(String longImageUrl) {
		this.longImageUrl = longImageUrl;
	}
	
	public void setWideImageUrl(String wideImageUrl) {
		this.wideImageUrl = wideImageUrl;
	}
	
	public void setIconImageUrl(String iconImageUrl) {
		this.iconImageUrl = iconImageUrl;
	}

	/**
	 * Writes the brandImageUrl field read by getBrandImageUrl.
	 */
	public void setBrandImage(String image) {
		this.brandImageUrl = image;
	}

	public void setCredits(double credits) {
		this.credits = credits;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setCreditsName(String creditsName) {
		this.creditsName = creditsName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setRanking(float rating) {
		this.ranking = rating;
	}

	public void setType(WeltarenAdType type) {
		this.type = type;
	}
	
	public WeltarenAdType getType() {
		return type;
	}

	public void setCurrencyImageUrl(String currencyImageUrl) {
		this.currencyImageUrl = currencyImageUrl;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getBrandName() {
		return brandName;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getSquareImageUrl() {
		return squareImageUrl;
	}

	public String getBrandImageUrl() {
		return brandImageUrl;
	}

	public double getCredits() {
		return credits;
	}

	public String getPrice() {
		return price;
	}

	public String getCreditsName() {
		return creditsName;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Autoboxes the float, so the result is never null.
	 */
	public Float getRanking() {
		return ranking;
	}
	
	public String getLongImageUrl() {
		return longImageUrl;
	}
	
	public String getWideImageUrl() {
		return wideImageUrl;
	}
	
	public String getIconImageUrl() {
		return iconImageUrl;
	}
	
	public String getCurrencyImageUrl() {
		return currencyImageUrl;
	}
	
	public float getAccumulationOfferPoints() {
		return accumulationOfferPoints;
	}

	public void setAccumulationOfferPoints(float mAccumulationOfferPoints) {
		this.accumulationOfferPoints = mAccumulationOfferPoints;
	}
	
	public boolean getIsOfferForAccumulation() {
		return offerForAccumulation;
	}
	
	public void setIsOfferForAccumulation(boolean isOfferForAccumulation) {
		this.offerForAccumulation = isOfferForAccumulation;
	}
}
