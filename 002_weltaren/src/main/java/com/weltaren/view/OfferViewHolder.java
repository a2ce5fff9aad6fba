/*
 * Keeps the seven child views of one offer row, so OffersAdapter can refill a recycled row without
 * looking them up again. An instance is built once, when a new row is created, and is stored as
 * that row's tag. The getters only hand the views back, and none of the views can be replaced
 * afterwards.
 */
package com.weltaren.view;

import android.widget.ImageView;
import android.widget.TextView;

public final class OfferViewHolder
{
	public OfferViewHolder(ScaledImageView imageView, TextView titleView, ImageView currencyIconView, TextView creditsView, ImageView typeIconView, TextView detailView, TextView descriptionView)
	{
		this.imageView = imageView;
		this.titleView = titleView;
		this.currencyIconView = currencyIconView;
		this.creditsView = creditsView;
		this.typeIconView = typeIconView;
		this.detailView = detailView;
		this.descriptionView = descriptionView;
	}

	private ScaledImageView imageView;
	private TextView titleView;
	private ImageView currencyIconView;
	private TextView creditsView;
	private ImageView typeIconView;
	private TextView detailView;
	private TextView descriptionView;

	public ScaledImageView getImageView()
	{
		return imageView;
	}

	public TextView getTitleView()
	{
		return titleView;
	}

	public ImageView getCurrencyIconView()
	{
		return currencyIconView;
	}

	public TextView getCreditsView()
	{
		return creditsView;
	}

	public ImageView getTypeIconView()
	{
		return typeIconView;
	}

	public TextView getDetailView()
	{
		return detailView;
	}

	public TextView getDescriptionView()
	{
		return descriptionView;
	}
}
