/*
 * Supplies offer rows to a list owned by OffersFragment. getView creates an OfferItemView2 only
 * when no recycled row is given, caches its child views in an OfferViewHolder stored as the view's
 * tag, and then fills every field from the offer at that position. Images are fetched through
 * ImageLoader; the main offer image gets an ImageLoadCallback so freshly downloaded images animate
 * in.
 */
package com.weltaren.view;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltaren.AssetManager;
import com.weltaren.ConfigLoader;
import com.weltaren.Weltaren;
import com.weltaren.WeltarenUtils;
import com.weltaren.images.ImageLoader;
import com.weltaren.model.WeltarenAdType;
import com.weltaren.model.WeltarenOffer;

import java.text.DecimalFormat;

/**
 *Builds the offer list items.
 *Each item consists of an image, a title, a currency icon, a credit label, a type icon and a detail label,
 *plus a description text that is hidden for video offers.
 */
final class OffersAdapter extends ArrayAdapter<WeltarenOffer>
{
	/**
	 * Provides the Activity that new rows are built with, and the offers array that getView reads
	 * from.
	 */
	final OffersFragment fragment;
	
	public OffersAdapter(OffersFragment offersFragment, Context context, WeltarenOffer[] objects)
	{
		// Resource id 0 is passed because getView builds each row in code and never inflates a
		// layout.
		super(context, 0, objects);
		fragment = offersFragment;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{

		OfferViewHolder holder = null;
		//View recycle
		if (convertView == null)
		{
			// A new row is built only when the list has none to recycle; its child views are
			// looked up once here and kept in the holder.
			convertView = new OfferItemView2(fragment.getActivity());

			ScaledImageView imageView = ((OfferItemView2) convertView).getImageView();
			TextView titleView = ((OfferItemView2) convertView).getTitleView();
			ImageView currencyIcon = ((OfferItemView2) convertView).getIconView();
			TextView creditsView = ((OfferItemView2) convertView).getCreditsView();
			ImageView typeIconView = ((OfferItemView2) convertView).getStatusIconView();
			TextView detailView = ((OfferItemView2) convertView).getStatusView();
			TextView descriptionView = ((OfferItemView2) convertView).getFooterView();


			holder = new OfferViewHolder(imageView, titleView, currencyIcon, creditsView, typeIconView, detailView, descriptionView);
			convertView.setTag(holder);
		}
		else
			holder = (OfferViewHolder) convertView.getTag();


		// Rows are read from fragment.offers, not the adapter's own array, so both must hold at least
		// as many items as the adapter reports.
		WeltarenOffer offer = fragment.offers[position];
		// A null offer skips all filling, and the row is returned as it is.
		if (holder != null && offer != null)
		{
			
			//we set values from the current offer to current view
			final ImageView currencyIcon = holder.getCurrencyIconView();
			// Accumulation offers show points and a fixed accumulation icon; other offers show
			// whole credits and their own currency icon.
			final boolean isProgress = offer.getIsOfferForAccumulation();

			// The callback makes a freshly downloaded image scale in, while a cached image shows
			// at once.
			ImageLoader.loadImage(holder.getImageView(), offer.getSquareImageUrl(), 0, new ImageLoadCallback(this));
			holder.getTitleView().setText(offer.getTitle());
			holder.getTitleView().setTextColor(Color.parseColor("#ff5b5b5b"));
			holder.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.getScaledSize(0.04f));

			if (isProgress)
			{
				// The icon URL is built from the SDK version number, so each version fetches its
				// own copy of the image.
				ImageLoader.loadImage(currencyIcon, "http://" + "static.offers.example/SDK/Android/" + Weltaren.getVersionNumber() + "/" + "ic_accumulation.png", 0, null);
			}
			else if (!isProgress)
			{
				if (Weltaren.verbose) Log.i("OffersFragment", "offer.getCurrencyImageUrl() " + offer.getCurrencyImageUrl());
				ImageLoader.loadImage(currencyIcon, offer.getCurrencyImageUrl(), 0, null);

			}

			String creditsText = null;
			// With the decimal separator not forced, whole values show no fraction: 12.0 points
			// print as 12, 12.5 points as 12.5, and 250 credits as 250.
			DecimalFormat format = new DecimalFormat();
			format.setDecimalSeparatorAlwaysShown(false);

			if (offer.getIsOfferForAccumulation())
			{
				float points = offer.getAccumulationOfferPoints();
				creditsText = format.format(points);
			}
			else
			{
				int credits = offer.getCredits();
				creditsText = format.format(credits);

			}


			holder.getCreditsView().setText(creditsText);
			holder.getCreditsView().setTextColor(Color.parseColor("#ff5b5b5b"));
			holder.getCreditsView().setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.getScaledSize(0.04f));

			WeltarenAdType type = offer.getType();

			holder.getTypeIconView().setImageBitmap(AssetManager.getAdTypeBitmap(type));

			holder.getDetailView().setText(ConfigLoader.getDetailText(offer));
			holder.getDetailView().setTextColor(Color.parseColor("#ff5b5b5b"));
			holder.getDetailView().setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.getScaledSize(0.04f));

			// Visibility is set in both branches because a recycled row keeps the state of the
			// offer it showed before. A row reused after a video offer would otherwise keep its
			// description hidden.
			if (offer.getType() == WeltarenAdType.VIDEO)
			{
				holder.getDescriptionView().setVisibility(View.GONE);
				((OfferItemView2) convertView).getFooterView().setVisibility(View.GONE);
			}
			else
			{
				holder.getDescriptionView().setVisibility(View.VISIBLE);
				holder.getDescriptionView().setText(offer.getDescription());
				holder.getDescriptionView().setTextColor(Color.parseColor("#ff5b5b5b"));
				holder.getDescriptionView().setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.getScaledSize(0.04f));
			}

		}


		return convertView;

	}

}
