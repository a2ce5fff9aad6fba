/*
 * Holds one offer, filled either from a JSON object or from a Parcel, and read by the rest of the
 * SDK through getters. The JSON constructor prefixes "http:" to each link, chooses the singular or
 * plural currency name from the credit amount, maps conversionType to a WeltarenAdType and reads
 * artwork keys only for APP_INSTALL offers. writeToParcel and the Parcel constructor must keep the
 * same field order, since the Parcel holds values with no keys. A JSONException during parsing
 * does not escape; it resets the shared SdkState.adShowingState instead.
 */
package com.weltaren.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.weltaren.SdkState;
import com.weltaren.Weltaren;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class representing a Weltaren offer.
 */
public class WeltarenOffer implements Parcelable{
	/**
	 * JSON key of the click link, stored in url with an "http:" prefix.
	 */
	public static final String URL_KEY = "clickURL";
	/**
	 * JSON key of the integer ad type, interpreted as a WeltarenAdType ordinal.
	 */
	public static final String AD_TYPE_KEY = "conversionType";

	/**
	 * From the JSON constructor, longImageUrl, wideImageUrl and squareNotIconImageUrl are set only
	 * for APP_INSTALL offers and stay null otherwise.
	 */
	private String title, url, squareImageUrl, brandImageUrl, brandName, price, creditsName,
			description, longImageUrl, wideImageUrl, squareNotIconImageUrl,
			currencyImageUrl; // url for currency image
	private double credits;
	private WeltarenAdType type;
	private float ranking, accumulationPoints;
	private boolean isForAccumulation, priceTermFree;
	private int adId,preferredImage;

	// texts for the sponsored-by dialog
	private String sByDialogDescription,sByDialogTitle,sByDialogAcceptBtnText,sByDialogRejectBtnText;

	/**
	 * Reads in exactly the order writeToParcel writes: a string, double, float, int or byte read
	 * out of turn shifts every later field.
	 */
	private WeltarenOffer(Parcel in) {
		title = in.readString();
		url = in.readString();
		squareImageUrl = in.readString();
		longImageUrl = in.readString();
		wideImageUrl = in.readString();
		squareNotIconImageUrl = in.readString();
		brandImageUrl = in.readString();
		brandName = in.readString();
		credits = in.readDouble();
		price = in.readString();
		creditsName = in.readString();
		description = in.readString();
		ranking = in.readFloat();
		currencyImageUrl = in.readString();
		// The int is the ordinal writeToParcel wrote, so sender and receiver must share the same
		// enum order.
		type = WeltarenAdType.fromOrdinal(in.readInt());
		accumulationPoints = in.readFloat();
		// Booleans travel as one byte each, any nonzero value reading as true.
		isForAccumulation = in.readByte() != 0;
		setIsOfferPriceTermFree(in.readByte() != 0);
		adId = in.readInt();
		preferredImage = in.readInt();
		sByDialogDescription = in.readString();
		sByDialogTitle = in.readString();
		sByDialogAcceptBtnText = in.readString();
		sByDialogRejectBtnText = in.readString();
	}

	/**
	 * Android locates this static field by name when unparcelling, so it must stay public and
	 * named CREATOR.
	 */
	public static final Parcelable.Creator<WeltarenOffer> CREATOR = new Parcelable.Creator<WeltarenOffer>() {
		public WeltarenOffer createFromParcel(Parcel in) {
			return new WeltarenOffer(in);
		}

		public WeltarenOffer[] newArray(int size) {
			return new WeltarenOffer[size];
		}
	};

	public void writeToParcel(Parcel out, int flag) {
		out.writeString(title);
		out.writeString(url);
		out.writeString(squareImageUrl);
		out.writeString(longImageUrl);
		out.writeString(wideImageUrl);
		out.writeString(squareNotIconImageUrl);
		out.writeString(brandImageUrl);
		out.writeString(brandName);
		out.writeDouble(credits);
		out.writeString(price);
		out.writeString(creditsName);
		out.writeString(description);
		out.writeFloat(ranking);
		out.writeString(currencyImageUrl);
		out.writeInt(type.ordinal());
		out.writeFloat(accumulationPoints);
		out.writeByte((byte) (isForAccumulation ? 1 : 0));
		out.writeByte((byte) (getIsOfferPriceTermFree() ? 1 : 0));
		out.writeInt(adId);
		out.writeInt(preferredImage);
		out.writeString(sByDialogDescription);
		out.writeString(sByDialogTitle);
		out.writeString(sByDialogAcceptBtnText);
		out.writeString(sByDialogRejectBtnText);
	}

	/**
	 * Zero means the Parcel carries no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * Missing optional keys leave empty strings, 0 or false via opt*. A missing conversionType
	 * counts as an unknown one.
	 */
	public WeltarenOffer(JSONObject JSONOffer, String singularName, String pluralName, String currencyImageUrl)  {
		
		try {
			title = JSONOffer.optString("title");
			url = "http:" + JSONOffer.optString(URL_KEY);
			credits = JSONOffer.optDouble("credits", 0.0);
			description = JSONOffer.optString("subtitle");
			price = JSONOffer.optString("priceTerm");
			adId = JSONOffer.optInt("adId");
			// optInt gives 0 when the key is missing or not numeric.
			preferredImage = JSONOffer.optInt("preferredImgLayout");
			
			// Only amounts strictly above 1 take the plural name: 2.0 gives pluralName, while 1.0,
			// 0.5 and a missing value of 0.0 give singularName.
			if (credits > 1)
				creditsName = pluralName;
			else
				creditsName = singularName;
			
			this.currencyImageUrl = currencyImageUrl; 
			
			// A missing key counts as an unknown number. getInt throws if the value is not numeric;
			// every field assigned after this line then keeps its default of null, zero or false.
			int adTypeInt = JSONOffer.has(AD_TYPE_KEY) ? JSONOffer.getInt(AD_TYPE_KEY) : -1;
			
			// Unknown or missing numbers fall back to AUTO_SELECT instead of throwing.
			if (!WeltarenAdType.isValidOrdinal(adTypeInt)) type = WeltarenAdType.AUTO_SELECT;
			else type = WeltarenAdType.fromOrdinal(adTypeInt);
			
			brandName = JSONOffer.optString("brandName");
			// optDouble yields a double, narrowed here to the float field.
			accumulationPoints = (float) JSONOffer.optDouble("accumPoints", 0);
			isForAccumulation = JSONOffer.optBoolean("isForAccumulation");
			setIsOfferPriceTermFree(JSONOffer.optBoolean("priceTermIsFree"));
			
			if (Weltaren.verbose) {
				Log.i("WeltarenOffer", "OFFER: title: " + title + " ad type: " + type.toString()
						+ " description: " + description);
			}
			
			// Only app installs carry a ranking and the four artwork keys; every other type takes
			// its square image from thumbnail and leaves ranking at 0.
			if (WeltarenAdType.APP_INSTALL.equals(type)) {
				String ranktxt = JSONOffer.optString("appRanking");
				try {
					// The ranking arrives as text: "4.5" parses to 4.5f, while an empty or
					// non-numeric string throws and is caught as 0.
					ranking = Float.valueOf(ranktxt);
				} catch (Exception e) {
					ranking = 0;
				}
				squareImageUrl = "http:" + JSONOffer.optString("artworkSqr");
				longImageUrl = "http:" + JSONOffer.optString("artworkLong");
				wideImageUrl = "http:" + JSONOffer.optString("artworkWide");
				squareNotIconImageUrl = "http:" + JSONOffer.optString("artworkSqrNotIcon");
			} else {
				squareImageUrl = "http:" + JSONOffer.optString("thumbnail");
				if (Weltaren.verbose) {
					Log.i("WeltarenOffer", "not app install squareImageUrl url:" + squareImageUrl);
				}
			}
			
			// Set for both branches, so brandImageUrl is never null once parsing gets this far.
			brandImageUrl = "http:" + JSONOffer.optString("brandImage");
			
			sByDialogDescription = JSONOffer.optString("sByDialogDescription");
			sByDialogTitle = JSONOffer.optString("sByDialogTitle");
			sByDialogAcceptBtnText = JSONOffer.optString("sByDialogAcceptBtnText");
			sByDialogRejectBtnText = JSONOffer.optString("sByDialogRejectBtnText");
		
		} catch (JSONException e) {
			// Construction still completes; the caller receives a partly filled offer and no
			// exception, and the shared SdkState flag records that no ad is showing.
			SdkState.adShowingState = SdkState.AdShowingState.NOT_SHOWING_AD;
		}
	}



	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Unlike the JSON constructor, setters store values as given with no "http:" prefix.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	public void setSquareImageUrl(String squareImageUrl) {
		this.squareImageUrl = squareImageUrl;
	}

	public void setLongImageUrl(String longImageUrl) {
		this.longImageUrl = longImageUrl;
	}

	public void setWideImageUrl(String wideImageUrl) {
		this.wideImageUrl = wideImageUrl;
	}

	public void setSquareNotIconImageUrl(String squareNotIconImageUrl) {
		this.squareNotIconImageUrl = squareNotIconImageUrl;
	}

	public void setBrandImage(String url) {
		this.brandImageUrl = url;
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

	public void setRanking(float ranking) {
		this.ranking = ranking;
	}

	public void setType(WeltarenAdType type) {
		this.type = type;
	}

	public void setAdId(int id) {
		this.adId = id;
	}

	public int getAdId() {
		return adId;
	}

	public WeltarenAdType getType() {
		return type;
	}

	public void setCurrencyImageUrl(String imageUrl) {
		this.currencyImageUrl = imageUrl;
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
	 * Returns the primitive field boxed as a Float.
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

	public String getSquareNotIconImageUrl() {
		return squareNotIconImageUrl;
	}

	public String getCurrencyImageUrl() {
		return currencyImageUrl;
	}

	public float getAccumulationOfferPoints() {
		return accumulationPoints;
	}

	public void setAccumulationOfferPoints(float accumulationOfferPoints) {
		this.accumulationPoints = accumulationOfferPoints;
	}

	public boolean getIsOfferForAccumulation() {
		return isForAccumulation;
	}
	
	public void setIsOfferForAccumulation(boolean isOfferForAccumulation) {
		isForAccumulation = isOfferForAccumulation;
	}

	/**
	 * writeToParcel reads this getter and the Parcel constructor writes back through the setter,
	 * so both ends use this pair.
	 */
	public boolean getIsOfferPriceTermFree() {
		return priceTermFree;
	}

	public void setIsOfferPriceTermFree(boolean isOfferPriceTermFree) {
		this.priceTermFree = isOfferPriceTermFree;
	}

	/**
	 * Raw preferredImgLayout number from JSON, 0 when missing; this class does not interpret it.
	 */
	public int getPreferredImage() {
		return preferredImage;
	}
	
	public String getSByDialogDescription() {
		return sByDialogDescription;
	}
	
	public void setSByDialogDescription(String sByDialogDescription) {
		this.sByDialogDescription = sByDialogDescription;
	}
	
	public String getSByDialogAcceptBtnText() {
		return sByDialogAcceptBtnText;
	}
	
	public void setSByDialogAcceptBtnText(String sByDialogAcceptBtnText) {
		this.sByDialogAcceptBtnText = sByDialogAcceptBtnText;
	}
	
	public String getSByDialogRejectBtnText() {
		return sByDialogRejectBtnText;
	}
	
	public void setSByDialogRejectBtnText(String sByDialogRejectBtnText) {
		this.sByDialogRejectBtnText = sByDialogRejectBtnText;
	}

	/**
	 * Read and written between the description and accept-button text in the Parcel, so this
	 * field's slot order must be kept.
	 */
	public String getSByDialogTitle() {
		return sByDialogTitle;
	}

	public void setSByDialogTitle(String sByDialogTitle) {
		this.sByDialogTitle = sByDialogTitle;
	}
	
}
