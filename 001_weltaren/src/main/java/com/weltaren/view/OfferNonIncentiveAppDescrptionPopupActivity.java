/*
 * Builds the full-screen description popup for a non-incentive app offer. buildExtraLayout creates
 * the shared icon, banner, title, description and action button views. Each shape hook then picks
 * the landscape or portrait builder by screen orientation alone. Each builder sizes a white panel
 * to 90% of the display and stacks a weighted banner area above a gradient info area, where icon,
 * title, description, star rating and button are placed by RelativeLayout rules keyed on view ids.
 * addOfferImage loads the images, fills in the text and wires both buttons, so it relies on
 * buildExtraLayout having run first.
 */
package com.weltaren.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaren.AssetCache;
import com.weltaren.BitmapLoadListener;
import com.weltaren.Dimens;
import com.weltaren.Localisation;
import com.weltaren.Weltaren;
import com.weltaren.images.ImageLoader;
import com.weltaren.images.ImagePadding;
import com.weltaren.model.AdSize;

import java.text.DecimalFormat;

/**
 * Works alongside the inherited fields contentLayout, rootLayout, outlineLayout, closeButton,
 * actionButton, offer, appId and clientId, which the builders below size, fill and wire.
 */
public class OfferNonIncentiveAppDescrptionPopupActivity extends AbstractOfferDescriptionPopupActivity {
	/**
	 * Banner filling the upper weighted area; it gets the long image URL in landscape and the wide
	 * one otherwise.
	 */
	private ImageView offerImageView;
	private ImageView placeholderImageView;
	/**
	 * Square offer icon; it is given id 1 so the title, description and ratings views can be
	 * placed RIGHT_OF it.
	 */
	private ImageView offerIconView;
	/**
	 * Given id 2 in both layouts so the description can be placed BELOW it.
	 */
	private TextView titleView;
	/**
	 * Given id 5 so the ratings row can be placed BELOW it; it is held at exactly three lines.
	 */
	private TextView descriptionView;

	@Override
	final void buildLongLayout(Context context) {
		// The shape is ignored here and choice is by orientation only: anything other than
		// ORIENTATION_LANDSCAPE, including portrait and undefined, gets the portrait layout.
		if (Configuration.ORIENTATION_LANDSCAPE == getScreenOrientation()) buildLandscapeLayout(context); else buildPortraitLayout(context);
	}
	
	@Override
	final void buildWideLayout(Context context) {
		// Same orientation-only choice as buildLongLayout.
		if (Configuration.ORIENTATION_LANDSCAPE == getScreenOrientation()) buildLandscapeLayout(context); else buildPortraitLayout(context);
	}
	
	@Override
	final void buildSquareLayout(Context context) {
		// Same orientation-only choice as the other two shape hooks.
		if (Configuration.ORIENTATION_LANDSCAPE == getScreenOrientation()) buildLandscapeLayout(context); else buildPortraitLayout(context);
	}

	@Override
	final void buildExtraLayout(Context context) {

		// Every call makes fresh views. They must exist before a layout builder sets their params
		// or addOfferImage sets their text and listeners, since those methods dereference these
		// fields directly.
		offerImageView = new ImageView(context);
		offerIconView = new ImageView(context);
		placeholderImageView = new ImageView(context);
		titleView = new TextView(context);
		descriptionView = new TextView(context);
		// actionButton is the inherited field, so the layout builders and the click wiring in
		// addOfferImage all work on this one instance.
		actionButton = new Button(context);		
	}

	@Override
	protected final void addOfferImage(AdSize weltarenImgLayout) {
		// Only the square URL feeds the icon; the long and wide URLs stand in for each other when
		// one is unusable.
		String sqrImgUrl = offer.getSquareImageUrl();
		String longImgUrl = offer.getLongImageUrl();
		String wideImgUrl = offer.getWideImageUrl();

		if(Weltaren.verbose)
			Log.i("OfferNonIncentiveAppDescrptionPopupActivity", "sqrImgUrl "+sqrImgUrl);
		
		// The icon always uses the square URL, with no fallback and no padding, whatever the
		// orientation.
		ImageLoader.load(offerIconView, sqrImgUrl, null, null);			
		
		// Only landscape selects the long image. Every other orientation uses the wide image. Both
		// branches load into the same offerImageView.
		if(Configuration.ORIENTATION_LANDSCAPE == getScreenOrientation()){
			
			// An empty URL, or the fixed upload URL that ends in null, counts as missing and is
			// replaced by the wide URL. The wide URL is not checked again here, so if both are
			// missing the wide value still goes to the loader.
			if(TextUtils.isEmpty(longImgUrl) || longImgUrl.equals("http://static.offers.example/upload/null")){
				longImgUrl = wideImgUrl;
				
				if(Weltaren.verbose)
					Log.i("OfferNonIncentiveAppDescrptionPopupActivity", "long image url invalid, trying to use wide image url");
			}
			
			// Padding scales with Dimens.referenceSize using integer division: a reference size of
			// 720 gives 80 px left and right and 120 px top and bottom.
			int longXPadding = Dimens.referenceSize/9;
			int longYPadding = Dimens.referenceSize/6;			
			ImageLoader.load(offerImageView, longImgUrl, null, 
					new ImagePadding(longXPadding, longYPadding, longXPadding, longYPadding));	
			
			if(Weltaren.verbose)
				Log.i("OfferNonIncentiveAppDescrptionPopupActivity", "longImageUrl "+longImgUrl);	

		}	
		else{
			
			// Mirror of the landscape check: an empty or null-upload wide URL falls back to the
			// long URL, unchecked.
			if(TextUtils.isEmpty(wideImgUrl) || wideImgUrl.equals("http://static.offers.example/upload/null")){
				
				wideImgUrl = longImgUrl;
				
				if(Weltaren.verbose)
					Log.i("OfferNonIncentiveAppDescrptionPopupActivity", "wide image url invalid, trying to use long image url");
				
				
			}
			
			// A smaller padding than landscape: a reference size of 720 gives 60 px left and right
			// and 40 px top and bottom.
			int wideXPadding = Dimens.referenceSize/12;
			int wideYPadding = Dimens.referenceSize/18;
			ImageLoader.load(offerImageView, wideImgUrl, null, 
					new ImagePadding(wideXPadding, wideYPadding, wideXPadding, wideYPadding));

			if(Weltaren.verbose)
				Log.i("OfferNonIncentiveAppDescrptionPopupActivity", "wideImageUrl "+wideImgUrl);	
		}
		
		// Text is set only here, while line limits and ellipsizing come from the layout builders.
		titleView.setText(offer.getTitle());	
		descriptionView.setText(offer.getDescription());	
		
		if(Weltaren.verbose)
			Log.i("OfferNonIncentiveAppDescrptionPopupActivity", "offer.getDescription() "+offer.getDescription());	
		
		if(Weltaren.verbose)
			Log.i("OfferNonIncentiveAppDescrptionPopupActivity", "offer.getCurrencyImageUrl() "+offer.getCurrencyImageUrl());		
				
		new DecimalFormat().setDecimalSeparatorAlwaysShown(false);	
		
		// Looks up the button label key, passing the localised string for the same key as the
		// default.
		actionButton.setText(Localisation.getOrDefault("NON_INCENT_ACCEPT_BUTTON", Localisation.getLocalised("NON_INCENT_ACCEPT_BUTTON")));
		
		// The listener reads the offer field when clicked, so it opens whatever offer is current
		// at that moment.
		actionButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				openOffer(offer);
			}
		});
		
		// The close button reports the back press with appId and clientId before calling finish,
		// so the report is sent while the activity is still alive.
		closeButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				long end = System.currentTimeMillis();
				Dimens.reportBackPressed(getApplicationContext(), appId, clientId);
				
				finish();
			}
		});
	}
	
	/**
	 * Builds a row of full stars for the integer part of the ranking plus at most one extra star.
	 * For example, 3.2 gives three full stars, 3.6 gives three full and one empty, and 3.8 gives
	 * four full.
	 */
	private RelativeLayout createRatingView(int starWidth) {
		float exactRanking = offer.getRanking();
		// The int cast truncates toward zero, so a negative ranking makes the loop below add no
		// stars.
		float floorRanking = (int) exactRanking;
		float fraction = exactRanking - floorRanking;

		RelativeLayout rankingView = new RelativeLayout(getApplicationContext());
		LinearLayout internalStarsView = new LinearLayout(getApplicationContext());
		LayoutParams internalStarsLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		internalStarsView.setLayoutParams(internalStarsLayoutParams);

		// One LayoutParams is shared by every star: a square of starWidth with a right gap of a
		// tenth of that, so 25 px stars get a 2 px gap.
		LinearLayout.LayoutParams starLP = new LinearLayout.LayoutParams(starWidth, starWidth);
		starLP.setMargins(0, 0, starWidth/10, 0);
		for(int i = 0; i < floorRanking; i++) {
			ImageView starIV = createStarView(starLP, true);
			internalStarsView.addView(starIV);
		}

		// a remaining fraction is shown as an empty star or rounded up to a full one
		if(fraction >= 0.25 && fraction < 0.75) {
			ImageView starIV = createStarView(starLP, false);
			internalStarsView.addView(starIV);
		} else if(fraction >= 0.75) {
			ImageView starIV = createStarView(starLP, true);
			internalStarsView.addView(starIV);
		}

		// Wrapping the LinearLayout in a RelativeLayout lets callers give the whole row
		// RelativeLayout rules such as BELOW and RIGHT_OF.
		rankingView.addView(internalStarsView);

		return rankingView;
	}

	/**
	 * Returns the star at once; its bitmap is filled in whenever AssetCache calls back. On failure
	 * the star stays blank but keeps its layout size.
	 */
	private ImageView createStarView(LinearLayout.LayoutParams layoutParams, boolean full) {
		final ImageView starIV = new ImageView(getApplicationContext());

		final String whichStarFileName;
		if(full) {
			whichStarFileName = "ic_star_full.png";
		} else {
			whichStarFileName = "ic_star_empty.png";
		}
		
		AssetCache.loadImage(this, whichStarFileName, new BitmapLoadListener() {

			@Override
			public void onBitmapLoaded(final Bitmap response) {
				starIV.setImageBitmap(response);
			}

			@Override
			public void onBitmapFailed() {
			}
		});

		starIV.setLayoutParams(layoutParams);

		return starIV;
	}

	@Override
	protected final void buildLandscapeLayout(Context context) {
		// Sizes come from the default display in pixels, not from the activity's window or the
		// parent view.
		Display display = getWindowManager().getDefaultDisplay(); 
		int popupwidth = display.getWidth();  
		int popupheight = display.getHeight();  

		// The margin is 10% of each dimension and the panel keeps the rest. A 1000x500 display
		// gives margins of 100 and 50 and a 900x450 panel.
		int popupmarginwidth = (int) (popupwidth - popupwidth * 0.9);
		int popupmarginheight = (int) (popupheight - popupheight * 0.9);

		int popupdesiredwidth = popupwidth - popupmarginwidth;
		int popupdesiredheight = popupheight - popupmarginheight;

		FrameLayout.LayoutParams layoutParamsPop = new FrameLayout.LayoutParams(popupdesiredwidth, popupdesiredheight);
		// Half the margin on each side centres the panel; in the 1000x500 case that is 50 px left
		// and right and 25 px top and bottom.
		layoutParamsPop.setMargins(popupmarginwidth/2, popupmarginheight/2, popupmarginwidth/2,popupmarginheight/2);

		LayoutParams rootLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// the size is set explicitly below
		FrameLayout.LayoutParams contetLayoutParams = new FrameLayout.LayoutParams(-3, -3);
		// White background behind the banner and info areas, with children stacked top to bottom.
		contentLayout.setBackgroundColor(0xFFFFFFFF);
		contentLayout.setOrientation(LinearLayout.VERTICAL);

		contetLayoutParams.width = popupdesiredwidth;
		contetLayoutParams.height = popupdesiredheight;
		
		LinearLayout imageLayout = new LinearLayout(context);
		// Height 0 with weight 1 on both the image and info areas splits the panel height evenly
		// between them, so a 450 px panel gives about 225 px each before the 2 px margins.
		LinearLayout.LayoutParams imageLayoutLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		imageLayoutLayoutParams.weight = 1f;
		LinearLayout.LayoutParams offerImageViewNormalLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		offerImageViewNormalLayoutParams.gravity = Gravity.CENTER;

		// CENTER_CROP fills the whole banner area and crops whatever overflows, so the padded
		// image never letterboxes.
		offerImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		offerImageViewNormalLayoutParams.setMargins(2, 2, 2, 2);			

		int[] colors = new int[2];
		colors[0] = 0xFF295476;	// blue color
		colors[1] = 0xFF608593;
		
		LinearLayout offerInfoLayout = new LinearLayout(context);
		LinearLayout.LayoutParams offerInfoLayoutLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);		
		offerInfoLayoutLayoutParams.weight = 1f;
		offerInfoLayoutLayoutParams.setMargins(2, 2, 2, 2);	
		offerInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		// Stacks a left-to-right and a right-to-left gradient of the same two colours in a
		// LayerDrawable as the info background; later layers draw on top.
		GradientDrawable leftToRightGradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
		leftToRightGradient.setSize(offerInfoLayout.getWidth()/2, offerInfoLayout.getHeight()/2);		
		GradientDrawable rightToLeftGradient = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
		leftToRightGradient.setSize(offerInfoLayout.getWidth()/2, offerInfoLayout.getHeight()/2);		
		Drawable[] layers = new Drawable[2];
		layers[0] = leftToRightGradient;		
		layers[1] = rightToLeftGradient;		
		LayerDrawable layerDrawable = new LayerDrawable(layers);		
		offerInfoLayout.setBackgroundDrawable(layerDrawable);			

		RelativeLayout infoLeftLayout = new RelativeLayout(context);
		// Left and right halves each start at half the panel width, and weight 1 on both shares
		// any leftover space. The left inset is the panel height over 24, which is 18 px for 450.
		LinearLayout.LayoutParams infoLeftLayoutLayoutParams = new LinearLayout.LayoutParams(contetLayoutParams.width/2, LayoutParams.WRAP_CONTENT);
		infoLeftLayoutLayoutParams.weight = 1f;
		infoLeftLayoutLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		// The icon side is 30% of the display height, so 150 px on a 500 px tall display.
		int imgwidth = (int) (popupheight * 0.3);	
		infoLeftLayoutLayoutParams.setMargins(contetLayoutParams.height/24, 0, 0, 0);
		
		RelativeLayout.LayoutParams offerIconImageViewLayoutParams = new RelativeLayout.LayoutParams(imgwidth, imgwidth);
		offerIconView.setLayoutParams(offerIconImageViewLayoutParams);
		// Ids only need to be unique among siblings in infoLeftLayout, where the RIGHT_OF and
		// BELOW rules resolve.
		offerIconView.setId(1);				

		titleView.setTextColor(0xFFFFFFFF);	
		titleView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		RelativeLayout.LayoutParams offerTitleTextViewLayoutParams  = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);			
		offerTitleTextViewLayoutParams.addRule(RelativeLayout.RIGHT_OF,1);

		offerTitleTextViewLayoutParams.setMargins(contetLayoutParams.height/24, 0, 0, 0);

		// Dimens.textSize is given a fraction and the result is applied in raw pixels, not scaled
		// sp.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(0.040f));	
		titleView.setId(2);	
		// A long title wraps to at most three lines and ends with an ellipsis.
		titleView.setMaxLines(3);
		titleView.setEllipsize(TruncateAt.END);

		descriptionView.setTextColor(0xFFFFFFFF);
		descriptionView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		RelativeLayout.LayoutParams offerDescriptionTextViewLayoutParams  = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);			
		// Sits under the title (id 2) and to the right of the icon (id 1).
		offerDescriptionTextViewLayoutParams.addRule(RelativeLayout.BELOW,2);			
		offerDescriptionTextViewLayoutParams.addRule(RelativeLayout.RIGHT_OF,1);					
		offerDescriptionTextViewLayoutParams.setMargins(contetLayoutParams.height/24, 0, 0,0);			
		descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(0.03f));		
		descriptionView.setId(5);	

		descriptionView.setMaxLines(3);
		// Equal min and max fix the description at three lines, so the ratings row below it does
		// not move with description length.
		descriptionView.setMinLines(3);
		descriptionView.setEllipsize(TruncateAt.END);
		
		// Star size is 2.5% of the display width: 25 px on a 1000 px wide display.
		int starWidth = (int) (popupwidth * 0.025);
    	RelativeLayout ratingsView = createRatingView(starWidth);
		RelativeLayout.LayoutParams ratingsViewLayoutParams  = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ratingsViewLayoutParams.addRule(RelativeLayout.RIGHT_OF,1);			
		// Placed under the description (id 5), with a top gap of the panel height over 32, which
		// is 14 px for 450.
		ratingsViewLayoutParams.addRule(RelativeLayout.BELOW,5);
		ratingsViewLayoutParams.setMargins(contetLayoutParams.height/24, contetLayoutParams.height/32, 0, 0);
		ratingsView.setLayoutParams(ratingsViewLayoutParams);
		
		LinearLayout priceTermLayout = new LinearLayout(context);
		RelativeLayout.LayoutParams priceTermLayoutLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		priceTermLayoutLayoutParams.setMargins(contetLayoutParams.height/24, 0, 0, 0);	
		priceTermLayout.setOrientation(LinearLayout.HORIZONTAL);	
		priceTermLayoutLayoutParams.addRule(RelativeLayout.RIGHT_OF,1);
		priceTermLayoutLayoutParams.addRule(RelativeLayout.BELOW,3);	
		
		RelativeLayout infoRightLayout = new RelativeLayout(context);
		// Right half of the info area, holding only the action button, with a right inset matching
		// the left half's left inset.
		LinearLayout.LayoutParams infoRightLayoutLayoutParams = new LinearLayout.LayoutParams(contetLayoutParams.width/2, LayoutParams.WRAP_CONTENT);
		infoRightLayoutLayoutParams.setMargins(0, 0, contetLayoutParams.height/24, 0);	
		infoRightLayoutLayoutParams.weight = 1f;
		infoRightLayoutLayoutParams.gravity = Gravity.CENTER_VERTICAL;

		actionButton.setTypeface(Typeface.SANS_SERIF);
		RelativeLayout.LayoutParams actionButtonLayoutParams= new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		Drawable buttonBackground = Dimens.buttonBackground();
		actionButton.setBackgroundDrawable(buttonBackground);			
		// Horizontal padding is a sixth of the panel width and vertical padding a 24th of its
		// height: 150 and 18 px for a 900x450 panel.
		actionButton.setPadding(contetLayoutParams.width/6, contetLayoutParams.height/24, contetLayoutParams.width/6, contetLayoutParams.height/24);
		actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(0.05f));
		actionButton.setTextColor(0xFF000000);
		actionButtonLayoutParams.topMargin=contetLayoutParams.height/24;
		// The button is centred both ways in the right half.
		actionButtonLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		rootLayout.setLayoutParams(rootLayoutParams);

		closeButton.setBackgroundColor(Color.TRANSPARENT);
		// The close icon arrives asynchronously. If loading fails, the button keeps its
		// transparent background and size but shows nothing.
		AssetCache.loadImage(this, "ic_close_button.png", new BitmapLoadListener() {

			@Override
			public void onBitmapLoaded(final Bitmap response) {
				closeButton.setImageBitmap(response);
			}

			@Override
			public void onBitmapFailed() {
			}
		});
		closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
		// The close button is a square of 15% of the display height, 75 px for a 500 px tall
		// display, pinned top-right. Its margins are a quarter of the vertical and horizontal
		// outer margins: 12 and 25 px in the 1000x500 case.
		FrameLayout.LayoutParams closeButtonLayoutParams = new FrameLayout.LayoutParams((int) (popupheight * 0.15), (int) (popupheight * 0.15), Gravity.TOP | Gravity.RIGHT);
		closeButtonLayoutParams.setMargins(0, popupmarginheight/4, popupmarginwidth/4, 0);
		closeButton.setLayoutParams(closeButtonLayoutParams);

		actionButton.setLayoutParams(actionButtonLayoutParams);

		imageLayout.setLayoutParams(imageLayoutLayoutParams);
		offerImageView.setLayoutParams(offerImageViewNormalLayoutParams);
		
		offerInfoLayout.setLayoutParams(offerInfoLayoutLayoutParams);
		infoLeftLayout.setLayoutParams(infoLeftLayoutLayoutParams);		
		
		infoRightLayout.setLayoutParams(infoRightLayoutLayoutParams);
		priceTermLayout.setLayoutParams(priceTermLayoutLayoutParams);
		
		titleView.setLayoutParams(offerTitleTextViewLayoutParams);
		descriptionView.setLayoutParams(offerDescriptionTextViewLayoutParams);

		// The panel gets its explicit size here, and outlineLayout gets the centred frame computed
		// above.
		contentLayout.setLayoutParams(contetLayoutParams);

		outlineLayout.setLayoutParams(layoutParamsPop);

		// Position inside infoLeftLayout comes from the rules set above, not from the order of
		// addView calls; that order only decides which child draws on top.
		imageLayout.addView(offerImageView);		
		offerInfoLayout.addView(infoLeftLayout);
		offerInfoLayout.addView(infoRightLayout);	
		infoLeftLayout.addView(offerIconView);
		infoLeftLayout.addView(ratingsView);
		infoLeftLayout.addView(titleView);
		
		infoLeftLayout.addView(descriptionView);
	
		infoRightLayout.addView(actionButton);
				
		// Adding the banner first puts it above the info area in the vertical panel.
		contentLayout.addView(imageLayout);
		contentLayout.addView(offerInfoLayout);	
	}

	@Override
	protected final void buildPortraitLayout(Context context) {
		// Same 90% sizing as landscape: a 500x1000 display gives margins of 50 and 100 and a
		// 450x900 panel.
		Display display = getWindowManager().getDefaultDisplay(); 
		int popupwidth = display.getWidth();  
		int popupheight = display.getHeight();  

		int popupmarginwidth = (int) (popupwidth - popupwidth * 0.9);
		int popupmarginheight = (int) (popupheight - popupheight * 0.9);

		int popupdesiredwidth = popupwidth - popupmarginwidth;
		int popupdesiredheight = popupheight - popupmarginheight;

		FrameLayout.LayoutParams layoutParamsPop = new FrameLayout.LayoutParams(popupdesiredwidth, popupdesiredheight);
		layoutParamsPop.setMargins(popupmarginwidth/2, popupmarginheight/2, popupmarginwidth/2,popupmarginheight/2);

		LayoutParams rootLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// the size is set explicitly below
		FrameLayout.LayoutParams contetLayoutParams = new FrameLayout.LayoutParams(-3, -3);
		contentLayout.setBackgroundColor(0xFFFFFFFF);
		contentLayout.setOrientation(LinearLayout.VERTICAL);

		contetLayoutParams.width = popupdesiredwidth;
		contetLayoutParams.height = popupdesiredheight;
		
		LinearLayout imageLayout = new LinearLayout(context);
		LinearLayout.LayoutParams imageLayoutLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		imageLayoutLayoutParams.weight = 1f;
		LinearLayout.LayoutParams offerImageViewNormalLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		offerImageViewNormalLayoutParams.gravity = Gravity.CENTER;

		offerImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		offerImageViewNormalLayoutParams.setMargins(2, 2, 2, 2);			

		int[] colors = new int[2];
		colors[0] = 0xFF295476;	// blue color
		colors[1] = 0xFF608593;
		
		// Here the info area is a RelativeLayout, not a horizontal LinearLayout, so the button
		// block can sit below the text block instead of beside it.
		RelativeLayout offerInfoLayout = new RelativeLayout(context);
		LinearLayout.LayoutParams offerInfoLayoutLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);	
		offerInfoLayoutLayoutParams.setMargins(2, 2, 2, 2);	
		offerInfoLayoutLayoutParams.weight = 1f;
		
		GradientDrawable leftToRightGradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
		leftToRightGradient.setSize(offerInfoLayout.getWidth()/2, offerInfoLayout.getHeight()/2);		
		GradientDrawable rightToLeftGradient = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
		leftToRightGradient.setSize(offerInfoLayout.getWidth()/2, offerInfoLayout.getHeight()/2);		
		Drawable[] layers = new Drawable[2];
		layers[0] = leftToRightGradient;		
		layers[1] = rightToLeftGradient;		
		LayerDrawable layerDrawable = new LayerDrawable(layers);		
		offerInfoLayout.setBackgroundDrawable(layerDrawable);	
		
		RelativeLayout infoLeftLayout = new RelativeLayout(context);
		// Id 4 lets infoRightLayout be placed BELOW this block.
		infoLeftLayout.setId(4);	
		RelativeLayout.LayoutParams infoLeftLayoutLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		infoLeftLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		
		// Icon side is 15% of the display height: 150 px on a 1000 px tall display.
		int imgwidth = (int) (popupheight * 0.15);	
		// Insets are the panel width over 24 on the left, top and right, which is 18 px for a 450
		// px panel.
		infoLeftLayoutLayoutParams.setMargins(contetLayoutParams.width/24, contetLayoutParams.width/24, contetLayoutParams.width/24, 0);
		
		RelativeLayout.LayoutParams offerIconImageViewLayoutParams = new RelativeLayout.LayoutParams(imgwidth, imgwidth);
		// The icon is centred vertically against the title, description and ratings stacked beside
		// it.
		offerIconImageViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		offerIconView.setLayoutParams(offerIconImageViewLayoutParams);
		offerIconView.setId(1);				

		titleView.setTextColor(0xFFFFFFFF);	
		titleView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		RelativeLayout.LayoutParams offerTitleTextViewLayoutParams  = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);			
		// This second call replaces the bold style set two lines above, so the portrait title
		// shows in plain sans-serif.
		titleView.setTypeface(Typeface.SANS_SERIF);	
		offerTitleTextViewLayoutParams.addRule(RelativeLayout.RIGHT_OF,1);
		// Top gap is the panel height over 128, which is 7 px for 900.
		offerTitleTextViewLayoutParams.setMargins(contetLayoutParams.width/24, contetLayoutParams.height/128, 0, 0);

		// Unlike landscape, no line limit or ellipsis is set on the title here, so a long title
		// can grow the block.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(0.040f));	
		titleView.setId(2);	
		
		descriptionView.setTextColor(0xFFFFFFFF);
		descriptionView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		RelativeLayout.LayoutParams offerDescriptionTextViewLayoutParams  = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);			
		offerDescriptionTextViewLayoutParams.addRule(RelativeLayout.BELOW,2);			
		offerDescriptionTextViewLayoutParams.addRule(RelativeLayout.RIGHT_OF,1);					
		offerDescriptionTextViewLayoutParams.setMargins(contetLayoutParams.width/24, 0, 0,0);			
		descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(0.03f));		
		descriptionView.setId(5);	
		descriptionView.setMaxLines(3);
		descriptionView.setMinLines(3);
		descriptionView.setEllipsize(TruncateAt.END);
		
		int starWidth = (int) (popupwidth * 0.025);
    	RelativeLayout ratingsView = createRatingView(starWidth);
		RelativeLayout.LayoutParams ratingsViewLayoutParams  = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ratingsViewLayoutParams.addRule(RelativeLayout.RIGHT_OF,1);			
		ratingsViewLayoutParams.addRule(RelativeLayout.BELOW,5);
		// Top gap is the panel height over 64, which is 14 px for 900, and the left inset matches
		// the title's.
		ratingsViewLayoutParams.setMargins(contetLayoutParams.width/24, contetLayoutParams.height/64, 0, 0);
		ratingsView.setLayoutParams(ratingsViewLayoutParams);
		
		RelativeLayout infoRightLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams infoRightLayoutLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// getId returns the 4 set above; the button block is placed under the text block and
		// centred horizontally.
		infoRightLayoutLayoutParams.addRule(RelativeLayout.BELOW, infoLeftLayout.getId());
		infoRightLayoutLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		
		actionButton.setTypeface(Typeface.SANS_SERIF);
		RelativeLayout.LayoutParams actionButtonLayoutParams= new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		Drawable buttonBackground = Dimens.buttonBackground();
		actionButton.setBackgroundDrawable(buttonBackground);	
		// When Dimens.scale is at most 1, the button gets no vertical padding. Above that it gets
		// the panel width over 48, which is 9 px for 450. Horizontal padding is a quarter of the
		// width, 112 px, in both cases.
		if(Dimens.scale<=1.0f){
			actionButton.setPadding(contetLayoutParams.width/4, 0, contetLayoutParams.width/4, 0);
		}else{
			actionButton.setPadding(contetLayoutParams.width/4, contetLayoutParams.width/48, contetLayoutParams.width/4, contetLayoutParams.width/48);			
		}		
		actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(0.05f));
		actionButton.setTextColor(0xFF000000);
		// Equal top and bottom margins of the panel width over 24, which is 18 px, space the
		// button inside its block.
		actionButtonLayoutParams.topMargin=contetLayoutParams.width/24;
		actionButtonLayoutParams.bottomMargin=contetLayoutParams.width/24;
		actionButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

		rootLayout.setLayoutParams(rootLayoutParams);

		closeButton.setBackgroundColor(Color.TRANSPARENT);
		AssetCache.loadImage(this, "ic_close_button.png", new BitmapLoadListener() {

			@Override
			public void onBitmapLoaded(final Bitmap response) {
				closeButton.setImageBitmap(response);
			}

			@Override
			public void onBitmapFailed() {
			}
		});
		closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
		// Sized from 15% of the display width here, where landscape uses the height: 75 px on a
		// 500 px wide display.
		FrameLayout.LayoutParams closeButtonLayoutParams = new FrameLayout.LayoutParams((int) (popupwidth * 0.15), (int) (popupwidth * 0.15), Gravity.TOP | Gravity.RIGHT);
		closeButtonLayoutParams.setMargins(0, popupmarginheight/4, popupmarginwidth/4, 0);
		closeButton.setLayoutParams(closeButtonLayoutParams);

		actionButton.setLayoutParams(actionButtonLayoutParams);

		imageLayout.setLayoutParams(imageLayoutLayoutParams);
		offerImageView.setLayoutParams(offerImageViewNormalLayoutParams);
		
		offerInfoLayout.setLayoutParams(offerInfoLayoutLayoutParams);	
		
		infoLeftLayout.setLayoutParams(infoLeftLayoutLayoutParams);					
		infoRightLayout.setLayoutParams(infoRightLayoutLayoutParams);
		
		titleView.setLayoutParams(offerTitleTextViewLayoutParams);
		descriptionView.setLayoutParams(offerDescriptionTextViewLayoutParams);

		contentLayout.setLayoutParams(contetLayoutParams);

		outlineLayout.setLayoutParams(layoutParamsPop);

		imageLayout.addView(offerImageView);		
		// The text block is added before the button block; their vertical order comes from the
		// BELOW rule, not from this order.
		offerInfoLayout.addView(infoLeftLayout);
		offerInfoLayout.addView(infoRightLayout);	
		infoLeftLayout.addView(offerIconView);
		infoLeftLayout.addView(titleView);
		infoLeftLayout.addView(descriptionView);	
		// Ratings are added last, but their place under the description comes from the BELOW 5
		// rule.
		infoLeftLayout.addView(ratingsView);	
		infoRightLayout.addView(actionButton);
		
		contentLayout.addView(imageLayout);
		contentLayout.addView(offerInfoLayout);	
	}
}
