/*
 * Builds a full-screen offer popup: a banner image fills the top half of a white content panel,
 * and a gradient lower half shows the square image, title, description, rating stars and the
 * action button. buildViews creates the widgets held in this class's fields. setupContent fills
 * them from the inherited offer and attaches the click listeners. buildLandscapeLayout or
 * buildPortraitLayout then sizes every view from the display dimensions and adds it into the
 * inherited contentLayout, with borderLayout and rootLayout as the outer containers. The fields
 * are dereferenced by setupContent and both layout builders, so buildViews has to run before any
 * of them.
 */
package com.weltaren.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaren.AssetManager;
import com.weltaren.ConfigLoader;
import com.weltaren.Weltaren;
import com.weltaren.WeltarenUtils;
import com.weltaren.image.ImageLoader;

import java.text.DecimalFormat;

/**
 * Offer popup showing a banner above a lower panel with the square image, title, description,
 * rating stars and the action button. buildLandscapeLayout splits the lower panel into two
 * side-by-side halves. buildPortraitLayout stacks the info block above a centered button.
 */
public class OfferNonIncentiveAppDescrptionPopupActivity extends BaseOfferActivity {
	
	/**
	 * Receives the long image in landscape and the wide image otherwise, and is cropped to fill
	 * the upper half of the panel.
	 */
	private ImageView bannerImage;
	/**
	 * Gets view id 1 in both layouts, and the title, description and rating-star rules position
	 * themselves RIGHT_OF that id.
	 */
	private ImageView squareImage;
	private ImageView extraImage;
	/**
	 * Gets view id 2, which the description's BELOW rule refers to.
	 */
	private TextView titleView;
	/**
	 * Gets view id 5, which the rating stars' BELOW rule refers to.
	 */
	private TextView descriptionView;
	
	/**
	 * Creates each widget with the given context but sets no content and no layout params, so the
	 * same instances are later configured by whichever layout builder runs.
	 */
	@Override
	final void buildViews(Context ctx){
		bannerImage = new ImageView(ctx);
		squareImage = new ImageView(ctx);
		extraImage = new ImageView(ctx);
		titleView = new TextView(ctx);
		descriptionView = new TextView(ctx);
		actionButton = new Button(ctx);
	}
	
	/**
	 * Sets only content and listeners, not sizes. The banner URL is the only step that depends on
	 * orientation, because the landscape and portrait banners use different image shapes.
	 */
	@Override
	protected final void setupContent(){

    String sqrImgUrl = offer.getSquareImageUrl();
		
    String longImgUrl = offer.getLongImageUrl();
    String wideImgUrl = offer.getWideImageUrl();

    // Logging here and below runs only when Weltaren.verbose is set, so it has no effect on what
    // is shown.
    if(Weltaren.verbose) {
    	Log.i(OfferNonIncentiveAppDescrptionPopupActivity.class.getSimpleName(), "sqrImgUrl " + sqrImgUrl);
    }

    // The square image is requested without any fallback: whatever URL the offer returns is passed
    // straight to the loader.
    ImageLoader.loadImage(squareImage, sqrImgUrl, 0, null);

    // landscape shows the long image, any other the wide one; each falls back to the other
    if(Configuration.ORIENTATION_LANDSCAPE == getScreenOrientation()) {
		
      // The long URL counts as missing when it is empty or equals the fixed upload URL string. In
      // that case the wide URL replaces it without being checked itself. For example, an empty
      // long URL and a wide URL "w" load "w" into the banner.
      if(TextUtils.isEmpty(longImgUrl) || longImgUrl.equals("http://static.cdn-host.example/upload/null")) {

        longImgUrl = wideImgUrl;

      	if(Weltaren.verbose) {
      		Log.i(OfferNonIncentiveAppDescrptionPopupActivity.class.getSimpleName(), "long image url invalid, trying to use wide image url");
      	}
      }
      ImageLoader.loadImage(bannerImage, longImgUrl, 0, null);
      
      if(Weltaren.verbose) {
      	Log.i(OfferNonIncentiveAppDescrptionPopupActivity.class.getSimpleName(), "longImageUrl " + longImgUrl);
      }
	  }
    else {
      // Mirrors the landscape branch with the roles swapped: an empty wide URL, or one equal to
      // the fixed upload URL, is replaced by the long URL without checking it.
      if(TextUtils.isEmpty(wideImgUrl) || wideImgUrl.equals("http://static.cdn-host.example/upload/null")) {
        
        wideImgUrl = longImgUrl;

        if(Weltaren.verbose) {
        	Log.i(OfferNonIncentiveAppDescrptionPopupActivity.class.getSimpleName(), "wide image url invalid, trying to use long image url");
        }
      }
      ImageLoader.loadImage(bannerImage, wideImgUrl, 0, null);
      
      if(Weltaren.verbose) {
      	Log.i(OfferNonIncentiveAppDescrptionPopupActivity.class.getSimpleName(), "wideImageUrl " + wideImgUrl);
      }
    }
		
		// Title and description are copied as the offer returns them. Line limits and ellipsizing
		// are applied later by the layout builders.
		titleView.setText(offer.getTitle());
		
		descriptionView.setText(offer.getDescription());
		
		if(Weltaren.verbose) {
			Log.i(OfferNonIncentiveAppDescrptionPopupActivity.class.getSimpleName(), "offer.getDescription() " + offer.getDescription());
		}

		if(Weltaren.verbose) {
			Log.i(OfferNonIncentiveAppDescrptionPopupActivity.class.getSimpleName(), "offer.getCurrencyImageUrl() " + offer.getCurrencyImageUrl());
		}

		DecimalFormat df = new DecimalFormat();
		df.setDecimalSeparatorAlwaysShown(false);
		
		// The label is looked up under the key "INSTALL", with ConfigLoader's default text for the
		// same key passed as the fallback.
		actionButton.setText(ConfigLoader.getText("INSTALL", ConfigLoader.getDefaultText("INSTALL")));

		
		// Listeners are attached here rather than in the layout builders, so they are set the same
		// way in both orientations. Each listener is given this activity.
		actionButton.setOnClickListener(new DescriptionButtonClickListener(this));
		closeButton.setOnClickListener(new InstallClickListener(this));
		
	}

	/**
	 * Draws only filled and half stars, with no empty outlines, so the row length varies with the
	 * ranking. The integer part gives full stars, and the fraction rounds to quarters. Ranking 3.6
	 * gives 3 full stars plus a half star (fraction 0.6). Ranking 3.8 gives 4 full stars. Ranking
	 * 3.2 gives 3 full stars. Ranking 0 gives an empty row. Each star is size by size pixels with
	 * a right gap of size/10; for example, size 32 gives a 3 px gap.
	 */
	private RelativeLayout createRatingStars(int size) {
		float ranking = offer.getRanking();
		int wholeStars = (int)ranking;
		float decimalStar = ranking - wholeStars;

		RelativeLayout ratingStars = new RelativeLayout(getApplicationContext());
		LinearLayout starLayout = new LinearLayout(getApplicationContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		starLayout.setLayoutParams(params);

		LinearLayout.LayoutParams starParams = new LinearLayout.LayoutParams(size, size);
		starParams.setMargins(0,0,size / 10,0);
		
		// Every star reuses the single starParams object, so all stars share the same size and
		// margin.
		for (int i = 0; i < wholeStars; i++) {
			ImageView star = createStarImage(starParams, true);
			starLayout.addView(star);
		}
		// A fraction below 0.25 adds nothing, from 0.25 up to 0.75 adds a half star, and from 0.75
		// up adds one more full star.
		if (decimalStar>=0.25 && decimalStar < 0.75) {
			ImageView star = createStarImage(starParams, false);
			starLayout.addView(star);
		} else if (decimalStar >= 0.75) {
			ImageView star = createStarImage(starParams, true);
			starLayout.addView(star);
		}
		
		ratingStars.addView(starLayout);
		return ratingStars;
	}

	/**
	 * Picks the full or half star bitmap from AssetManager. The caller's params object is applied
	 * as is, so changing it affects every star that shares it.
	 */
	private ImageView createStarImage(LinearLayout.LayoutParams params, boolean full) {
		ImageView star = new ImageView(getApplicationContext());
		star.setImageBitmap(full ? AssetManager.fullStarImage.getBitmap() : AssetManager.halfStarImage.getBitmap());
		star.setLayoutParams(params);
		return star;
	}
	
	/**
	 * All sizes are plain pixel values derived from the display width and height, not from
	 * density-independent units.
	 */
	@Override
	protected final void buildLandscapeLayout(Context ctx){

		Display display = getWindowManager().getDefaultDisplay(); 
		int width = display.getWidth();
		int height = display.getHeight();
		
		// The border takes 10% of each dimension, split evenly between the two sides. A 1280x720
		// screen gives margins of 128 and 72, a 1152x648 content area, and side and top margins of
		// 64 and 36.
		int borderMarginWidth = (int)(width - (width * 0.9));
		int borderMarginHeight = (int)(height - (height * 0.9));
		
		int contentWidth = width - borderMarginWidth;
		int contentHeight = height - borderMarginHeight;
		
		// main layout border border positioning
		FrameLayout.LayoutParams borderParams = new FrameLayout.LayoutParams(contentWidth, contentHeight);
		borderParams.setMargins(borderMarginWidth / 2, borderMarginHeight / 2, borderMarginWidth / 2, borderMarginHeight / 2);

		// The -3 values passed here are overwritten with the computed content size below, before
		// these params are applied to contentLayout.
		FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(-3, -3);
		
		contentLayout.setBackgroundColor(android.graphics.Color.WHITE);
		
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		
		contentParams.width = contentWidth;
		contentParams.height = contentHeight;	
		
		LinearLayout upperLayout = new LinearLayout(ctx);
		// Upper and lower halves both use height 0 with weight 1, so the vertical LinearLayout
		// splits the content height equally; 648 becomes 324 each.
		LinearLayout.LayoutParams upperLayoutParams = 	new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		upperLayoutParams.weight = 1;
		
		LinearLayout.LayoutParams bannerImageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		
		bannerImageParams.gravity = Gravity.CENTER ;
		
		bannerImage.setScaleType(ScaleType.CENTER_CROP);
		
		bannerImageParams.setMargins(2, 2, 2, 2);
		
		// The two gradient endpoint colors, shared by both gradients of the lower half.
		int[] colors = new int[] { 0xFF295476, 0xFF608593 }; 
		
		
		LinearLayout lowerLayout = new LinearLayout(ctx);
		LinearLayout.LayoutParams lowerLayoutParams = 	new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		lowerLayoutParams.weight = 1;
		lowerLayoutParams.setMargins(2, 2, 2, 2);
		lowerLayout.setOrientation(LinearLayout.HORIZONTAL);

		GradientDrawable gradient1 = new GradientDrawable(Orientation.LEFT_RIGHT, colors);
		gradient1.setSize(lowerLayout.getWidth() / 2,lowerLayout.getHeight() / 2);
		GradientDrawable gradient2 = new GradientDrawable(Orientation.RIGHT_LEFT, colors);
		gradient1.setSize(lowerLayout.getWidth() / 2,lowerLayout.getHeight() / 2);
		
		
		// LayerDrawable draws gradient2 over gradient1, so the right-to-left gradient is the one
		// on top.
		LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{gradient1, gradient2});
		
		lowerLayout.setBackgroundDrawable(layerDrawable);
								

		
		RelativeLayout upperLeftLayout = new RelativeLayout(ctx);
		
		// Both halves of the horizontal lower layout get width contentWidth/2 and weight 1, so any
		// leftover space is split evenly between them.
		LinearLayout.LayoutParams upperLeftLayoutParams = new LinearLayout.LayoutParams(contentParams.width / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		upperLeftLayoutParams.weight = 1;
		
		upperLeftLayoutParams.gravity = Gravity.CENTER_VERTICAL;

		
		// The square image takes 30% of screen height, for example 216 px on a 720 px high screen.
		int squareImageSize = (int) (height * 0.3);
		
		// contentHeight/24 is the spacing unit used throughout this layout; for a 648 px content
		// height it is 27 px.
		upperLeftLayoutParams.setMargins(contentParams.height / 24, 0, 0, 0);
		
		RelativeLayout.LayoutParams squareImageLayoutParams = new RelativeLayout.LayoutParams(squareImageSize, squareImageSize);
		
		squareImage.setLayoutParams(squareImageLayoutParams);
		
		// These numeric ids exist only so the RelativeLayout rules can refer to siblings, and each
		// must be unique within upperLeftLayout.
		squareImage.setId(1);
		
		
		
		titleView.setTextColor(0xFFFFFFFF);
		
		titleView.setTypeface(AssetManager.alefTypeface, Typeface.BOLD);
		
		
		RelativeLayout.LayoutParams titleParams =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		titleParams.addRule(RelativeLayout.RIGHT_OF, 1);
		
		titleParams.setMargins(contentParams.height / 24, 0, 0, 0);
						
		// COMPLEX_UNIT_PX makes the value from getRelativeTextSize be taken as raw pixels, with no
		// further scaling.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.getRelativeTextSize(0.04f));
		
		titleView.setId(2);
		
		// Long titles are cut to three lines with a trailing ellipsis, so the title cannot push
		// the description out of the lower half.
		titleView.setMaxLines(3);
		
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		
		
		descriptionView.setTextColor(0xFFFFFFFF);
		
		descriptionView.setTypeface(AssetManager.alefTypeface, Typeface.BOLD);
		
		
		RelativeLayout.LayoutParams descriptionParams =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		descriptionParams.addRule(RelativeLayout.BELOW, 2);
		
		descriptionParams.addRule(RelativeLayout.RIGHT_OF, 1);
		
		descriptionParams.setMargins(contentParams.height / 24, 0, 0, 0);
						
		descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.getRelativeTextSize(0.03f));
		
		descriptionView.setId(5);
		
		descriptionView.setMaxLines(3);
		
		// Equal min and max line counts make the description always three lines tall. Because of
		// this, the stars placed BELOW id 5 stay in the same spot whatever the text length.
		descriptionView.setMinLines(3);
		
		descriptionView.setEllipsize(TextUtils.TruncateAt.END);
		
		
		// Star size is 2.5% of screen width, so 1280 px gives 32 px stars.
		RelativeLayout ratingStars = createRatingStars((int) (width * 0.025));
		RelativeLayout.LayoutParams ratingStarsLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		ratingStarsLayoutParams.addRule(RelativeLayout.RIGHT_OF, 1);		
		ratingStarsLayoutParams.addRule(RelativeLayout.BELOW, 5);	
		// The stars sit one spacing unit right of the square image and contentHeight/32 below the
		// description, for example 27 and 20 px.
		ratingStarsLayoutParams.setMargins(contentParams.height / 24, contentParams.height / 32, 0, 0);
		ratingStars.setLayoutParams(ratingStarsLayoutParams);
				
				
				
		
		LinearLayout rewardsLayout = new LinearLayout(ctx);
		
		RelativeLayout.LayoutParams rewardsLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		rewardsLayoutParams.setMargins(contentParams.height / 24, 0, 0, 0);
								
		rewardsLayout.setOrientation(LinearLayout.HORIZONTAL);		
						
		rewardsLayoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
		
		rewardsLayoutParams.addRule(RelativeLayout.BELOW, 3);
		
		RelativeLayout upperRightLayout = new RelativeLayout(ctx);
				
		// The right half gets the same width and weight as the left, plus a right margin matching
		// the left half's left margin, so the two halves are symmetric.
		LinearLayout.LayoutParams upperRightLayoutParams = new LinearLayout.LayoutParams(contentParams.width / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		upperRightLayoutParams.setMargins(0, 0, contentParams.height / 24, 0);
		
		upperRightLayoutParams.weight = 1;
		
		upperRightLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		
		actionButton.setTypeface(AssetManager.alefTypeface);
		
		RelativeLayout.LayoutParams actionLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// The button background comes from WeltarenUtils.createRoundedDrawable with a single fill
		// color.
		actionButton.setBackgroundDrawable(WeltarenUtils.createRoundedDrawable(0, 0, 0xFF00FFC6, 5));
		
		// Horizontal padding is a sixth of the content width and vertical padding one spacing
		// unit; for 1152x648 content that is 192 and 27 px.
		actionButton.setPadding(contentParams.width / 6, contentParams.height / 24, contentParams.width / 6, contentParams.height / 24);

		actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.getRelativeTextSize(0.05f));
		
    actionButton.setTextColor(android.graphics.Color.BLACK);
		
		actionLayoutParams.topMargin = contentParams.height / 24;
		
		// The button is centered in the right half both ways; the top margin set above moves it
		// down by one spacing unit.
		actionLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);		
		
		rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		
		closeButton.setBackgroundColor(0);
		
		closeButton.setImageBitmap(AssetManager.closeImage.getBitmap());
		
		closeButton.setScaleType(ScaleType.FIT_XY);
		
		// The close button is a square 15% of screen height, for example 108 px at 720 px. Its
		// offsets are a quarter of each border margin (18 top, 32 right), so it extends past the
		// border band over the content's top-right corner.
		FrameLayout.LayoutParams closeBtnParams = new FrameLayout.LayoutParams((int)(height * 0.15),(int)(height * 0.15), Gravity.RIGHT | Gravity.TOP);
		closeBtnParams.setMargins(0, borderMarginHeight / 4, borderMarginWidth / 4, 0);
		closeButton.setLayoutParams(closeBtnParams);
		
		// All layout params are applied only after every rule and margin is set on them, and
		// before the views are added to their parents.
		actionButton.setLayoutParams(actionLayoutParams);
				
		upperLayout.setLayoutParams(upperLayoutParams);
		
		bannerImage.setLayoutParams(bannerImageParams);
	
		lowerLayout.setLayoutParams(lowerLayoutParams);
		
		upperLeftLayout.setLayoutParams(upperLeftLayoutParams);
		
		upperRightLayout.setLayoutParams(upperRightLayoutParams);
		
		rewardsLayout.setLayoutParams(rewardsLayoutParams);
		
		titleView.setLayoutParams(titleParams);
		
		descriptionView.setLayoutParams(descriptionParams);
		
			
		contentLayout.setLayoutParams(contentParams);
		
		borderLayout.setLayoutParams(borderParams);
		
		// RelativeLayout resolves sibling rules by id rather than by add order, so the square
		// image, stars, title and description can be added in any sequence.
		upperLayout.addView(bannerImage);
		
		lowerLayout.addView(upperLeftLayout);
		
		lowerLayout.addView(upperRightLayout);
		
		upperLeftLayout.addView(squareImage);
	
		upperLeftLayout.addView(ratingStars);
		
		upperLeftLayout.addView(titleView);
		
		upperLeftLayout.addView(descriptionView);
		
		upperRightLayout.addView(actionButton);

		// Adding the upper layout first puts the banner above the gradient panel.
		contentLayout.addView(upperLayout);
		
		contentLayout.addView(lowerLayout);

	}	
	
	/**
	 * Uses the same border arithmetic as landscape. Most spacing here uses contentWidth/24 instead
	 * of contentHeight/24, because width is the shorter side in portrait.
	 */
	@Override
	protected final void buildPortraitLayout(Context ctx){
		
		Display display = getWindowManager().getDefaultDisplay(); 
		int width = display.getWidth();
		int height = display.getHeight();
		
		// A 720x1280 screen gives margins of 72 and 128, a 648x1152 content area, and side and top
		// margins of 36 and 64.
		int borderMarginWidth = (int)(width - (width * 0.9));
		int borderMarginHeight = (int)(height - (height * 0.9));
		
		int contentWidth = width - borderMarginWidth;
		int contentHeight = height - borderMarginHeight;
		
		// main layout border border positioning
		FrameLayout.LayoutParams borderParams = new FrameLayout.LayoutParams(contentWidth, contentHeight);
		borderParams.setMargins(borderMarginWidth / 2, borderMarginHeight / 2, borderMarginWidth / 2, borderMarginHeight / 2);

		FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(-3, -3);
		
		contentLayout.setBackgroundColor(android.graphics.Color.WHITE);
		
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		
		contentParams.width = contentWidth;
		contentParams.height = contentHeight;	
		
		LinearLayout upperLayout = new LinearLayout(ctx);
		LinearLayout.LayoutParams upperLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		upperLayoutParams.weight = 1;
		
		LinearLayout.LayoutParams bannerImageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		
		bannerImageParams.gravity = Gravity.CENTER;
		
		bannerImage.setScaleType(ScaleType.CENTER_CROP);
		
		bannerImageParams.setMargins(2, 2, 2, 2);
		
		int[] colors = new int[] { 0xFF295476, 0xFF608593 }; 
		
		
		// In portrait the lower half is a RelativeLayout, so the info block and the button row can
		// be stacked with a BELOW rule.
		RelativeLayout lowerLayout = new RelativeLayout(ctx);
		LinearLayout.LayoutParams lowerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		lowerLayoutParams.setMargins(2, 2, 2, 2);
		lowerLayoutParams.weight = 1;

		GradientDrawable gradient1 = new GradientDrawable(Orientation.LEFT_RIGHT, colors);
		gradient1.setSize(lowerLayout.getWidth() / 2, lowerLayout.getHeight() / 2);
		GradientDrawable gradient2 = new GradientDrawable(Orientation.RIGHT_LEFT, colors);
		gradient1.setSize(lowerLayout.getWidth() / 2, lowerLayout.getHeight() / 2);
		
		LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{gradient1, gradient2});
		
		lowerLayout.setBackgroundDrawable(layerDrawable);
		
		
		RelativeLayout infoLayout = new RelativeLayout(ctx);
		
		// Id 4 lets buttonLayout position itself BELOW this block.
		infoLayout.setId(4);
		
		RelativeLayout.LayoutParams infoLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		infoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		
		// The square image here is 15% of screen height, half of the buildLandscapeLayout size.
		int squareImageSize = (int) (height * 0.15);
		
		// The info block is inset by contentWidth/24 on the left, top and right, which is 27 px
		// for 648 px content.
		infoLayoutParams.setMargins(contentParams.width / 24, contentParams.width / 24, contentParams.width / 24, 0);
		
		RelativeLayout.LayoutParams squareImageLayoutParams = new RelativeLayout.LayoutParams(squareImageSize, squareImageSize);
		
		// The square image is centered vertically in the info block, so taller text to its right
		// keeps it beside the middle of that text.
		squareImageLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		
		squareImage.setLayoutParams(squareImageLayoutParams);
		
		squareImage.setId(1);
		
		
		titleView.setTextColor(0xFFFFFFFF);
		
		titleView.setTypeface(AssetManager.alefTypeface, Typeface.BOLD);
		
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// This second call sets the typeface with no style, and as the later call it is the one in
		// effect for the portrait title.
		titleView.setTypeface(AssetManager.alefTypeface);
		
		titleParams.addRule(RelativeLayout.RIGHT_OF, 1);
		
		// The title's small top offset is contentHeight/128, which is 9 px for 1152 px content.
		titleParams.setMargins(contentParams.width / 24, contentParams.height / 128, 0, 0);
		
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.getRelativeTextSize(0.04f));
		
		titleView.setId(2);
		
		
		descriptionView.setTextColor(0xFFFFFFFF);
		
		descriptionView.setTypeface(AssetManager.alefTypeface, Typeface.BOLD);
		
		RelativeLayout.LayoutParams descriptionParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		descriptionParams.addRule(RelativeLayout.BELOW, 2);
		
		descriptionParams.addRule(RelativeLayout.RIGHT_OF, 1);
		
		descriptionParams.setMargins(contentParams.width / 24, 0, 0, 0);
		
		descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.getRelativeTextSize(0.03f));
		
		descriptionView.setId(5);
		
		descriptionView.setMaxLines(3);
		
		descriptionView.setMinLines(3);
		
		descriptionView.setEllipsize(TextUtils.TruncateAt.END);
		
		
		// Stars use 2.5% of screen width here as well, so 720 px gives 18 px stars.
		RelativeLayout ratingStars = createRatingStars((int) (width * 0.025));
		RelativeLayout.LayoutParams ratingStarsLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		ratingStarsLayoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
		ratingStarsLayoutParams.addRule(RelativeLayout.BELOW, 5);
		// The stars' top gap below the description is contentHeight/64, which is 18 px for 1152 px
		// content.
		ratingStarsLayoutParams.setMargins(contentParams.width / 24, contentParams.height / 64, 0, 0);
		ratingStars.setLayoutParams(ratingStarsLayoutParams);
		
		
		RelativeLayout buttonLayout = new RelativeLayout(ctx);
		
		// The button row spans the full width directly under the info block, and the button is
		// centered horizontally inside it.
		RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		buttonLayoutParams.addRule(RelativeLayout.BELOW, infoLayout.getId());
		
		buttonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		
		actionButton.setTypeface(AssetManager.alefTypeface);
		
		RelativeLayout.LayoutParams actionLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		actionButton.setBackgroundDrawable(WeltarenUtils.createRoundedDrawable(0, 0, 0xFF00FFC6, 5));
		
		// no vertical padding on low density screens
		if (WeltarenUtils.screenDensity <= 1.0f) {
			// Horizontal padding is a quarter of the content width, which is 162 px for 648 px
			// content.
			actionButton.setPadding(contentParams.width / 4, 0, contentParams.width / 4, 0);
		} else {
			// Vertical padding is contentWidth/48, so 648 px content gives 13 px after integer
			// division.
			actionButton.setPadding(contentParams.width / 4, contentParams.width / 48, contentParams.width / 4, contentParams.width / 48);
		}
		
		actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.getRelativeTextSize(0.05f));
		
		actionButton.setTextColor(android.graphics.Color.BLACK);
		
		// Equal top and bottom margins of contentWidth/24 (27 px) space the button from the info
		// block and from the bottom edge.
		actionLayoutParams.topMargin = contentParams.width / 24;
		
		actionLayoutParams.bottomMargin = contentParams.width / 24;
		
		actionLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		
		rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		
		closeButton.setBackgroundColor(0);
		
		closeButton.setImageBitmap(AssetManager.closeImage.getBitmap());
		
		closeButton.setScaleType(ScaleType.FIT_XY);
		
		// The close button size here comes from screen width, while buildLandscapeLayout uses
		// height. A 720 px width gives 108 px.
		FrameLayout.LayoutParams closeBtnParams = new FrameLayout.LayoutParams((int)(width * 0.15), (int)(width * 0.15), Gravity.RIGHT | Gravity.TOP);
		// The offsets are a quarter of each border margin, so on 720x1280 the button sits 32 px
		// from the top and 18 px from the right.
		closeBtnParams.setMargins(0, borderMarginHeight / 4, borderMarginWidth / 4, 0);
		closeButton.setLayoutParams(closeBtnParams);
		
		// As in landscape, every params object is applied before any view is added to its parent.
		actionButton.setLayoutParams(actionLayoutParams);
		
		upperLayout.setLayoutParams(upperLayoutParams);
		
		bannerImage.setLayoutParams(bannerImageParams);
		
		lowerLayout.setLayoutParams(lowerLayoutParams);
		
		infoLayout.setLayoutParams(infoLayoutParams);
		
		buttonLayout.setLayoutParams(buttonLayoutParams);
		
		titleView.setLayoutParams(titleParams);
		
		descriptionView.setLayoutParams(descriptionParams);
		
		contentLayout.setLayoutParams(contentParams);
		
		borderLayout.setLayoutParams(borderParams);
		
		upperLayout.addView(bannerImage);
		
		// infoLayout and buttonLayout have to share this parent for the BELOW rule on infoLayout's
		// id to take effect.
		lowerLayout.addView(infoLayout);
		
		lowerLayout.addView(buttonLayout);
		
		infoLayout.addView(squareImage);
		
		infoLayout.addView(titleView);
		
		infoLayout.addView(descriptionView);
		
		// The stars are added last, but their RIGHT_OF and BELOW rules still place them by the ids
		// of the square image and the description.
		infoLayout.addView(ratingStars);
		
		buttonLayout.addView(actionButton);
		
		contentLayout.addView(upperLayout);
		
		contentLayout.addView(lowerLayout);

	}

}
