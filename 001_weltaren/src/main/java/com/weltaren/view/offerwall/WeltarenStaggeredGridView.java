/*
 * A RecyclerView that shows offers as cells. setOffers copies an array into the list, and
 * notifyDataSetChanged makes OfferAdapter rebind every cell. Each bind fills an AdBannerView with
 * title, credits, price badge, subtitle, remote images and cached icons. Cells are spaced on all
 * sides by SpaceItemDecoration, and the column count goes through to OfferWallLayoutManager. A tap
 * on a cell reports the offer and the cell's on-screen centre to the host Activity, which must be
 * an OfferWallActivity.
 */
package com.weltaren.view.offerwall;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltaren.AssetCache;
import com.weltaren.Dimens;
import com.weltaren.Weltaren;
import com.weltaren.images.ImageLoadListener;
import com.weltaren.images.ImageLoader;
import com.weltaren.images.ImagePadding;
import com.weltaren.model.WeltarenAdType;
import com.weltaren.model.WeltarenOffer;
import com.weltaren.view.AdBannerView;
import com.weltaren.view.OfferWallActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

public final class WeltarenStaggeredGridView extends RecyclerView {

	/**
	 * Five units times Dimens.scale, cut down to an int. A scale of 2.0 gives 10, and 1.5 gives 7.
	 */
	private static final int itemSpacing = (int) (5 * Dimens.scale);
	private ArrayList<WeltarenOffer> offers;
	private OfferAdapter adapter;
	private Activity activity;
	private OfferWallLayoutManager layoutManager;

	public WeltarenStaggeredGridView(Activity activity) {
		super(activity);
		this.activity = activity;
		this.offers = new ArrayList<WeltarenOffer>();

		final RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		setLayoutParams(layoutParams);
		setItemAnimator(new OfferItemAnimator());
		// The decoration pads every side of each cell, so two neighbouring cells end up twice
		// itemSpacing apart.
		addItemDecoration(new SpaceItemDecoration(itemSpacing));
		setBackgroundColor(Color.BLACK);

		this.layoutManager = new OfferWallLayoutManager();
		setLayoutManager(this.layoutManager);

		this.adapter = new OfferAdapter();
		setAdapter(this.adapter);

	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	public void setNumOfColumns(int numOfColumns) {
		this.layoutManager.setColumnCount(numOfColumns);
	}

	/**
	 * Builds a new list, so the old one is never edited in place, then rebinds every cell. An
	 * empty array empties the grid, and a null array throws at the loop.
	 */
	public void setOffers(WeltarenOffer[] offers) {
		this.offers = new ArrayList<WeltarenOffer>();

		for (WeltarenOffer singleOffer : offers) {
			this.offers.add(singleOffer);
		}

		this.adapter.notifyDataSetChanged();

	}

	public final class SpaceItemDecoration extends ItemDecoration {

		private int spacing;

		public SpaceItemDecoration(int spacing) {

			this.spacing = spacing;

		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			outRect.left = this.spacing;
			outRect.right = this.spacing;
			outRect.bottom = this.spacing;
			outRect.top = this.spacing;
		}
	}

	public final class OfferAdapter extends Adapter {

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

			// Each cell starts from a copy of the parent's layout params, then becomes a
			// LinearLayout that holds one AdBannerView.
			ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(viewGroup.getLayoutParams());
			LinearLayout cell = new LinearLayout(viewGroup.getContext());
			cell.setLayoutParams(marginLayoutParams);
			return getOuter().new OfferViewHolder(cell);
		}

		@Override
		public void onBindViewHolder(ViewHolder viewHolder, int position) {
			OfferViewHolder holder = (OfferViewHolder) viewHolder;
			WeltarenOffer offer = offers.get(position);

			AdBannerView adBannerView = holder.getItemView();

			// Integer division: a cellSize of 140 gives an icon padding of 10 and an ad padding of
			// 17.
			final int iconPadding = Dimens.cellSize / 14;
			final int adPadding = Dimens.cellSize / 8;

			boolean isAccumulationOffer = offer.getIsOfferForAccumulation();

			// Ad name
			TextView adTitle = adBannerView.getTitle();
			adTitle.setText(offer.getTitle());
			adTitle.setTextColor(Color.parseColor("#ff5b5b5b"));
			adTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);

			ImageLoader.load(adBannerView.getAdView(), offer.getSquareImageUrl(), new ImageLoadListener() {

				@Override
				public void onImageLoaded(ImageView view, boolean loadedFromCache) {
					// Only images fetched fresh pop in with a 300 ms overshoot scale from the
					// view's centre. Cached images, such as a cell scrolled back into view, are
					// only logged.
					if (!loadedFromCache) {
						ScaleAnimation scaleAnim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						scaleAnim.setDuration(300);
						scaleAnim.setInterpolator(new OvershootInterpolator());
						view.startAnimation(scaleAnim);
					} else {
						Log.i("WeltarenRecyclerViewStaggeredGridView", "loadedFromCache: " + loadedFromCache);
					}
				}
			}, new ImagePadding(iconPadding, adPadding, iconPadding, adPadding));

			ImageView icon = adBannerView.getIcon();
			// Accumulation offers show a bundled asset icon, while other offers load the currency
			// image from its URL.
			if (isAccumulationOffer) {
				AssetCache.loadImage(getOuter().activity, "ic_accumulation.png", new AccumulationIconListener(this, icon));
			} else {

				if (Weltaren.verbose) {
					Log.i("WeltarenRecyclerViewStaggeredGridView", "offer.getCurrencyImageUrl() " + offer.getCurrencyImageUrl());
				}

				ImageLoader.load(icon, offer.getCurrencyImageUrl(), null, null);

			}

			// The default locale pattern groups thousands and drops a bare decimal point, so
			// 1500.0 shows as "1,500" and 12.5 as "12.5" in an English locale.
			DecimalFormat df = new DecimalFormat();
			df.setDecimalSeparatorAlwaysShown(false);
			String credits;
			if (offer.getIsOfferForAccumulation()) {
				credits = df.format(offer.getAccumulationOfferPoints());
			} else {
				credits = df.format(offer.getCredits());
			}
			TextView creditsView = adBannerView.getName();

			creditsView.setText(credits);
			creditsView.setTextColor(Color.parseColor("#ff5b5b5b"));
			creditsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);

			WeltarenAdType adType = offer.getType();

			AssetCache.loadAdTypeImage(getOuter().getContext(), adType, new AdTypeImageListener(this, adBannerView));

			TextView badgeText = adBannerView.getBadgeText();
			badgeText.setText(offer.getPrice());
			badgeText.setTextColor(Color.parseColor("#ff5b5b5b"));
			badgeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);

			TextView subtitle = adBannerView.getSubtitle();
			// Holders are reused, so visibility is set on both branches. Otherwise a cell that
			// last showed a video offer would keep its subtitle hidden.
			if (offer.getType() == WeltarenAdType.VIDEO) {
				subtitle.setVisibility(View.GONE);
			} else {
				subtitle.setVisibility(View.VISIBLE);
				subtitle.setText(offer.getDescription());
				subtitle.setTextColor(Color.parseColor("#ff5b5b5b"));
				subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
			}
			adBannerView.setAdId(offer.getAdId());
		}

		@Override
		public int getItemCount() {
			return offers.size();
		}

		private WeltarenStaggeredGridView getOuter() {
			return WeltarenStaggeredGridView.this;
		}
	}

	/**
	 * Wraps the LinearLayout cell and the single AdBannerView placed inside it. The click listener
	 * sits on the cell, not on the banner.
	 */
	public final class OfferViewHolder extends ViewHolder {
		private AdBannerView contentView;

		public OfferViewHolder(LinearLayout parent) {
			super(parent);
			Context context = parent.getContext();
			this.contentView = new AdBannerView(context);
			parent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (Weltaren.verbose) {
						Log.i("WeltarenRecyclerViewStaggeredGridView", "item clicked position");
					}
					// Takes the banner's top-left on screen and adds half its measured size. A
					// banner at (100, 300) measuring 200x160 reports (200, 380). The offer is
					// looked up by the holder's position at click time.
					int[] location = new int[2];
					contentView.getLocationOnScreen(location);

					// report the centre of the clicked cell
					location[0] = location[0] + (contentView.getMeasuredWidth() / 2);
					location[1] = location[1] + (contentView.getMeasuredHeight() / 2);

					((OfferWallActivity) activity).offerWallItemClicked(offers.get(getPosition()), location);
				}
			});

			// Adds the banner only after the click listener is set, and it stays the cell's only
			// child.
			parent.addView(this.contentView);
		}

		public AdBannerView getItemView() {
			return this.contentView;
		}
	}
}
