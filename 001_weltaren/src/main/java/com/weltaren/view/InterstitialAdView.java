/*
 * Builds a full-screen interstitial layout entirely in code and exposes its inner views through
 * getters, so callers fill in the text, images and click handlers. The layout has a main image and
 * an info column. The column holds a title and body, a horizontally scrolling row of four or five
 * image cells with two-line labels, an icon beside a headline and caption, and an action button
 * with a badge row drawn over it. A close button floats in the top-right corner. The public
 * constructor does all the work in order: it reads sizes from Dimens, creates each view with its
 * params, attaches the params, assembles the tree, and finally builds the cell row. isPortrait
 * chooses between stacking the image above the info column and placing them side by side.
 * isShowingRating decides whether the fifth cell is attached and how wide the gaps are.
 */
package com.weltaren.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.weltaren.AssetCache;
import com.weltaren.BitmapLoadListener;
import com.weltaren.Dimens;

/**
 * Suppresses deprecation warnings for the BitmapDrawable(Bitmap) constructor and
 * setBackgroundDrawable, both used in the close-button callback.
 */
@SuppressWarnings("deprecation")
public final class InterstitialAdView extends LinearLayout {

	/**
	 * Each of these views is created once in the public constructor and never replaced, so a
	 * getter always returns the same instance that is attached to the tree.
	 */
	protected ImageView mainImage, iconImage, badgeIcon;
	protected TextView titleView, captionView, headlineView, badgeLabel;
	protected TextView bodyText;

	protected Button actionButton;

	protected ImageButton closeButton;

	/**
	 * All five cells, labels and images are always created. The fifth set is attached to the row
	 * only when isShowingRating is true.
	 */
	private LinearLayout firstCell, secondCell, thirdCell, fourthCell, fifthCell;
	private TextView firstCellLabel, secondCellLabel, thirdCellLabel, fourthCellLabel, fifthCellLabel;
	private ImageView firstCellImage, secondCellImage, thirdCellImage, fourthCellImage, fifthCellImage;

	private RatingView ratingView;

	/**
	 * isPortrait picks the stacked or side-by-side arrangement and the matching margins and
	 * weights. isShowingRating adds the fifth cell and switches the cell spacing.
	 */
	public InterstitialAdView(Context context, boolean isPortrait,
			boolean isShowingRating) {
		this(context);
		// The sizes below are read from Dimens' screen metrics, which an app's own screen has not filled.
		if (context instanceof Activity) Dimens.initScreenSize((Activity) context);

		// Stacks the whole content and the close button in one frame, so the close button can
		// overlap the content's top-right corner.
		FrameLayout mainFrameLayout = new FrameLayout(context);

		// Home LinearLayout
		LinearLayout homeLinearLayout = new LinearLayout(context);
		FrameLayout.LayoutParams homeLinearLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		homeLinearLayout.setBackgroundColor(Color.WHITE);

		// Set orientation, portrait or landscape
		if (isPortrait) {
			homeLinearLayout.setOrientation(LinearLayout.VERTICAL);
		}
		else {
			homeLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		}

		// Image LinearLayout
		LinearLayout imageLinearLayout = new LinearLayout(context);
		// On the axis that the weights divide, the size is 0, so the weight alone decides the
		// share. Portrait divides height, and landscape divides width.
		LinearLayout.LayoutParams imageLinearLayoutParams;
		// Set the LayoutParams based on the orientation setting
		if (isPortrait) {
			imageLinearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		}
		else {
			imageLinearLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		}

		// The same 20 dp value also sets the gap between the icon/caption half and the button half
		// further down.
		int adCaseMargin = (int)Dimens.dpToPx(getContext(), 20.0f);

		if (isPortrait) {
			imageLinearLayoutParams.setMargins(adCaseMargin, adCaseMargin, adCaseMargin, adCaseMargin);
		}
		else {
			// Landscape margins are uneven. With adCaseMargin = 40 px they are left 28, top 40,
			// right 10 and bottom 40, which leaves only a small gap toward the info column.
			imageLinearLayoutParams.setMargins((int)(adCaseMargin * 0.7), adCaseMargin, adCaseMargin / 4, adCaseMargin);
		}

		// The image area takes 52 of the 100 weight units, and the info column takes the other 48.
		// If 1000 px are free along the home axis, that is about 520 px for the image and 480 px
		// for the info column.
		imageLinearLayoutParams.weight = 52;

		// Main image
		mainImage = new ImageView(context);
		LinearLayout.LayoutParams mainImageParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mainImageParams.gravity = Gravity.CENTER;
		// FIT_CENTER keeps the image's aspect ratio and centres it, so any leftover space in the
		// margined area stays white.
		mainImage.setScaleType(ImageView.ScaleType.FIT_CENTER);


		// Info LinearLayout
		LinearLayout infoLinearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams infoLinearLayoutParams;
		if (isPortrait) {
			infoLinearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		}
		else {
			infoLinearLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		}
		infoLinearLayout.setOrientation(LinearLayout.VERTICAL);
		infoLinearLayoutParams.weight = 48;
		// Child weights are 0.9 + 0.025 + list + 0.025 + buttons. In landscape that is 0.9 + 0.025
		// + 1.1 + 0.025 + 1 = 3.05, which fills this sum exactly. In portrait it is 0.9 + 0.025 +
		// 1.125 + 0.025 + 0.725 = 2.8, so 0.25 / 3.05 of the free height, about 8%, stays
		// unassigned at the bottom.
		infoLinearLayout.setWeightSum(3.05f);

		int infoCaseMargin = (int)Dimens.dpToPx(getContext(), 20.0f);

		if (isPortrait) {
			infoLinearLayoutParams.setMargins(infoCaseMargin, 0, infoCaseMargin, 0);
		}
		else {
			// With infoCaseMargin = 40 px, the landscape margins are top 72, right 28 and bottom
			// 40, with no left margin because the image area's right margin already separates the
			// two.
			infoLinearLayoutParams.setMargins(0, (int)(infoCaseMargin * 1.8), (int)(infoCaseMargin * 0.7), infoCaseMargin);
		}

		// smallMargin is the base unit for the inner gaps. The list, buttons and button-frame
		// margins are multiples of it.
		int smallMargin = (int)Dimens.dpToPx(getContext(), 2.0f);

		// Title | Body LinearLayout
		LinearLayout titleAndBodyLinearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams titleAndBodyLinearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		titleAndBodyLinearLayoutParams.setMargins(smallMargin, smallMargin, smallMargin, smallMargin);
		titleAndBodyLinearLayout.setGravity(Gravity.CENTER);
		titleAndBodyLinearLayout.setOrientation(LinearLayout.VERTICAL);
		// The title and body block gets 0.9 of the column's 3.05 weight units.
		titleAndBodyLinearLayoutParams.weight = 0.9f;

		// Title (Headline)
		titleView = new TextView(context);
		titleView.setTextColor(Color.parseColor("#ff505050"));
		titleView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		LinearLayout.LayoutParams titleViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Both text views wrap their content, so these weights only share the leftover height of
		// the block, in a 2 : 5.25 ratio between the title and the body.
		titleViewLayoutParams.weight = 2;
		// The unit is COMPLEX_UNIT_PX, so the value from Dimens.textSize is used as raw pixels and
		// is not scaled again by the user's font-size setting.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(0.045f));
		titleView.setEllipsize(TextUtils.TruncateAt.END);

		// Body (Sub-Headline)
		bodyText = new TextView(context);
		// Set Body TextView attributes
		bodyText.setTextColor(Color.parseColor("#ff505050"));
		bodyText.setTypeface(Typeface.SANS_SERIF);
		bodyText.setLineSpacing(-3f, 1);
		bodyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(0.04f));
		// Set params
		LinearLayout.LayoutParams bodyTextParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Min and max lines are equal, so the body always reserves exactly three lines. Short text
		// does not shrink the block, and long text is cut with an ellipsis at the end of the third
		// line.
		bodyText.setMinLines(3);
		bodyText.setMaxLines(3);
		bodyText.setEllipsize(TextUtils.TruncateAt.END);
		bodyTextParams.weight = 5.25f;

		// Divider
		View upperDivider = new View(context);
		LinearLayout.LayoutParams upperDividerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		upperDividerLayoutParams.setMargins(smallMargin, 0, smallMargin, 0);
		// Each divider is 0.025 of 3.05 weight units. That is roughly 8 px of a 1000 px column,
		// before the other children's margins are subtracted.
		upperDividerLayoutParams.weight = 0.025f;
		upperDivider.setBackgroundColor(Color.parseColor("#ffcccccc"));

		// Divider
		View lowerDivider = new View(context);
		LinearLayout.LayoutParams lowerDividerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		lowerDividerLayoutParams.setMargins(smallMargin, 0, smallMargin, 0);
		lowerDividerLayoutParams.weight = 0.025f;
		lowerDivider.setBackgroundColor(Color.parseColor("#ffcccccc"));

		// List LinearLayout
		LinearLayout listLinearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams listLinearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		// Fractions of smallMargin are truncated by the int cast. For example, smallMargin = 4 px gives
		// 4 * 1.2 = 4.8, which becomes 4.
		listLinearLayoutParams.setMargins(smallMargin, (int)(smallMargin * 1.2), smallMargin, (int)(smallMargin * 1.2));
		listLinearLayout.setGravity(Gravity.CENTER);

		// Set weight based on the orientation setting
		if (isPortrait) {
			// The cell row gets slightly more weight in portrait (1.125) than in landscape (1.1).
			// Landscape also centres it vertically within its slot.
			listLinearLayoutParams.weight = 1.125f;
		}
		else {
			listLinearLayoutParams.weight = 1.1f;
			listLinearLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		}

		// Button LinearLayout
		LinearLayout buttonsLinearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams buttonsLinearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		// For example, smallMargin = 4 px gives a top margin of 4 * 1.35 = 5.4, which becomes 5.
		buttonsLinearLayoutParams.setMargins(smallMargin, (int)(smallMargin * 1.35), smallMargin, smallMargin);
		buttonsLinearLayout.setGravity(Gravity.CENTER);
		if (isPortrait) {
			// The button row is shorter in portrait (0.725 weight) than in landscape (1).
			buttonsLinearLayoutParams.weight = 0.725f;
		}
		else {
			buttonsLinearLayoutParams.weight = 1;
		}

		// Both children have width 0 and weight 1, so with a sum of 2 each gets exactly half of
		// the row's width.
		buttonsLinearLayout.setWeightSum(2);

		// App icon
		iconImage = new ImageView(context);
		// 35 scaled by Dimens.scale. For example, a density of 2.0 gives a 70 px square.
		LinearLayout.LayoutParams appIconParams = new LinearLayout.LayoutParams((int)(35 * Dimens.scale), (int)(35 * Dimens.scale));
		// Keeps the icon at the left edge and vertically centred beside the stacked headline and
		// caption.
		appIconParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		iconImage.setId(5);
		iconImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iconImage.setPadding((int) (1 * Dimens.scale), (int) (1 * Dimens.scale),
				(int) (1 * Dimens.scale), (int) (1 * Dimens.scale));

		// Caption and Title values
		LinearLayout appCaptionAndTitleLinearLayout = new LinearLayout(context);
		// Width 0 with weight 1 makes this the left half of buttonsLinearLayout.
		LinearLayout.LayoutParams appCaptionAndTitleLinearLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		appCaptionAndTitleLinearLayoutParams.weight = 1;
		// Half of adCaseMargin goes on each side of the split. The button frame copies this value
		// as its left margin, so the two halves are separated by about one adCaseMargin. For
		// example, 40 px becomes 20 + 20.
		appCaptionAndTitleLinearLayoutParams.rightMargin = adCaseMargin / 2;
		appCaptionAndTitleLinearLayout.setGravity(Gravity.LEFT);

		// Stacked Caption and Title
		LinearLayout stackedCaptionAndTitleLinearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams stackedCaptionAndTitleLinearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		stackedCaptionAndTitleLinearLayout.setGravity(Gravity.LEFT);
		stackedCaptionAndTitleLinearLayout.setLayoutParams(stackedCaptionAndTitleLinearLayoutParams);
		stackedCaptionAndTitleLinearLayout.setOrientation(LinearLayout.VERTICAL);

		// Caption
		captionView = new TextView(context);
		captionView.setTextColor(Color.parseColor("#ff505050"));
		captionView.setTypeface(Typeface.SANS_SERIF);
		captionView.setMaxLines(1);
		captionView.setEllipsize(TextUtils.TruncateAt.END);
		captionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(0.04f));
		LinearLayout.LayoutParams storeTextViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 3);
		storeTextViewLayoutParams.leftMargin = (int)(2 * Dimens.scale);

		// Headline
		headlineView = new TextView(context);
		headlineView.setTextColor(Color.parseColor("#ff505050"));
		headlineView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		headlineView.setMaxLines(1);
		headlineView.setEllipsize(TextUtils.TruncateAt.END);
		// The headline is the largest text in the layout (0.06 against 0.04 to 0.045 elsewhere).
		// It is limited to one line and ends with an ellipsis.
		headlineView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(0.06f));
		LinearLayout.LayoutParams ratinglabelTextViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 3);
		ratinglabelTextViewLayoutParams.leftMargin = (int)(2 * Dimens.scale);

		// Button frame
		FrameLayout buttonFrameLayout = new FrameLayout(getContext());
		LinearLayout.LayoutParams buttonFrameLayoutParams;
		// Adjust the button layout parameters
		if (isPortrait) {
			// In portrait the button fills the row's height. In landscape it wraps its content, so
			// its height comes from the button itself.
			buttonFrameLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		}
		else {
			buttonFrameLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		}
		buttonFrameLayoutParams.weight = 1;
		// Copies the left half's right margin so both sides of the split use the same gap.
		buttonFrameLayoutParams.leftMargin = appCaptionAndTitleLinearLayoutParams.rightMargin;
		buttonFrameLayoutParams.topMargin = smallMargin * 2;
		// Top and bottom are both 2 * smallMargin, i.e. 4 dp.
		buttonFrameLayoutParams.bottomMargin = buttonFrameLayoutParams.topMargin;

		// Action button
		actionButton = new Button(context);
		actionButton.setTypeface(Typeface.SANS_SERIF);
		LinearLayout.LayoutParams downloadNowButtonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// setBackgroundColor replaces the button's default background with a flat colour, so it
		// shows no themed pressed or focused look.
		actionButton.setBackgroundColor(0xff00ffc6);
		// From API 21 a themed Button is raised above its siblings; the rating badge over it must stay on top.
		if (Build.VERSION.SDK_INT >= 21) {
			actionButton.setStateListAnimator(null);
		}

		// Rating frame
		RelativeLayout bottomRatingFrameLayout = new RelativeLayout(getContext());
		FrameLayout.LayoutParams bottomRatingFrameLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		bottomRatingFrameLayout.setGravity(Gravity.CENTER);

		// Rating frame
		LinearLayout bottomRatingLinearLayout = new LinearLayout(getContext());
		LinearLayout.LayoutParams bottomRatingLinearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		bottomRatingLinearLayout.setGravity(Gravity.CENTER);

		// Adjust the rating layout paddings
		if (isPortrait) {
			int verticalPadding = (int)Dimens.dpToPx(context, 1);
			int horizontalPadding = (int)Dimens.dpToPx(context, 5);
			bottomRatingLinearLayout.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
		}
		else {
			int verticalPadding = (int)Dimens.dpToPx(context, 20);
			int horizontalPadding = (int)Dimens.dpToPx(context, 5);
			bottomRatingLinearLayout.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
		}

		// Rating label
		badgeLabel = new TextView(context);
		badgeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(0.04f));
		badgeLabel.setTextColor(Color.parseColor("#FFFCFCFE"));
		// badgeIcon, badgeLabel and ratingView each carry weight 17, but the row wraps its own
		// width. Each therefore keeps its measured or fixed width, which is 32 scale units for the
		// icon and 14 for the rating view.
		LinearLayout.LayoutParams badgeRatingTitleViewLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 17);
		badgeLabel.setMaxLines(1);

		// Rating view
		ratingView = new RatingView(context);
		ratingView.setTextColor(Color.parseColor("#FFFCFCFE"));
		ratingView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(0.045f));
		LinearLayout.LayoutParams ratingLinearLayoutParams = new LinearLayout.LayoutParams(
				(int)(14 * Dimens.scale), LayoutParams.MATCH_PARENT, 17);

		// Rating icon
		badgeIcon = new ImageView(context);
		// CENTER_INSIDE only shrinks an oversized badge icon and never enlarges a small one. The
		// icon keeps its aspect ratio inside a 32-unit-wide slot.
		LinearLayout.LayoutParams badgeRatingLogoLinearLayoutParams = new LinearLayout.LayoutParams(
				(int)(32 * Dimens.scale), LayoutParams.MATCH_PARENT, 17);
		badgeIcon.setId(7);
		badgeIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		// Close button
		mainFrameLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		closeButton = new ImageButton(context);
		// Transparent until the asset loads. Because onBitmapFailed does nothing, a failed load
		// leaves an invisible but still clickable close button.
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		// The close button is a 21 dp square, inset 12 dp from the top and right edges of
		// mainFrameLayout.
		int closeButtonDimension = (int)Dimens.dpToPx(getContext(), 21);
		int closeButtonMargin = (int)Dimens.dpToPx(getContext(), 12);
		FrameLayout.LayoutParams closeButtonLayoutParams = new FrameLayout.LayoutParams(closeButtonDimension, closeButtonDimension, Gravity.TOP|Gravity.RIGHT);
		closeButtonLayoutParams.setMargins(closeButtonMargin, closeButtonMargin, closeButtonMargin,
				closeButtonMargin);
		closeButton.setLayoutParams(closeButtonLayoutParams);
		// The close-button image is requested from AssetCache by file name. Only the
		// onBitmapLoaded callback changes the button, by making the bitmap its background.
		AssetCache.loadImage(context, "ic_close_button.png", new BitmapLoadListener() {
			@Override
			public void onBitmapFailed() {
			}

			@Override
			public void onBitmapLoaded(Bitmap bitmap) {
				BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
				closeButton.setBackgroundDrawable(bitmapDrawable);
			}
		});

		// Every view gets its params before it is added to a parent. addView then keeps these
		// params instead of generating the parent's defaults.
		actionButton.setLayoutParams(downloadNowButtonLayoutParams);
		buttonFrameLayout.setLayoutParams(buttonFrameLayoutParams);
		imageLinearLayout.setLayoutParams(imageLinearLayoutParams);
		mainImage.setLayoutParams(mainImageParams);
		listLinearLayout.setLayoutParams(listLinearLayoutParams);
		infoLinearLayout.setLayoutParams(infoLinearLayoutParams);
		iconImage.setLayoutParams(appIconParams);
		captionView.setLayoutParams(storeTextViewLayoutParams);
		headlineView.setLayoutParams(ratinglabelTextViewLayoutParams);
		badgeIcon.setLayoutParams(badgeRatingLogoLinearLayoutParams);
		buttonsLinearLayout.setLayoutParams(buttonsLinearLayoutParams);
		appCaptionAndTitleLinearLayout.setLayoutParams(appCaptionAndTitleLinearLayoutParams);
		titleView.setLayoutParams(titleViewLayoutParams);
		bodyText.setLayoutParams(bodyTextParams);
		titleAndBodyLinearLayout.setLayoutParams(titleAndBodyLinearLayoutParams);
		upperDivider.setLayoutParams(upperDividerLayoutParams);
		lowerDivider.setLayoutParams(lowerDividerLayoutParams);
		homeLinearLayout.setLayoutParams(homeLinearLayoutParams);
		bottomRatingFrameLayout.setLayoutParams(bottomRatingFrameLayoutParams);
		bottomRatingLinearLayout.setLayoutParams(bottomRatingLinearLayoutParams);
		badgeLabel.setLayoutParams(badgeRatingTitleViewLayoutParams);
		ratingView.setLayoutParams(ratingLinearLayoutParams);

		// Assemble view
		imageLinearLayout.addView(mainImage);

		titleAndBodyLinearLayout.addView(titleView);
		titleAndBodyLinearLayout.addView(bodyText);

		infoLinearLayout.addView(titleAndBodyLinearLayout);
		infoLinearLayout.addView(upperDivider);

		appCaptionAndTitleLinearLayout.addView(iconImage);
		appCaptionAndTitleLinearLayout.addView(stackedCaptionAndTitleLinearLayout);
		stackedCaptionAndTitleLinearLayout.addView(headlineView);
		stackedCaptionAndTitleLinearLayout.addView(captionView);

		buttonsLinearLayout.addView(appCaptionAndTitleLinearLayout);
		buttonsLinearLayout.addView(buttonFrameLayout);
		buttonFrameLayout.addView(actionButton);
		// Child order in the FrameLayout is drawing order. The button is added first and the badge
		// layer second, so the badge appears on top of the button.
		buttonFrameLayout.addView(bottomRatingFrameLayout);
		bottomRatingFrameLayout.addView(bottomRatingLinearLayout);
		bottomRatingLinearLayout.addView(badgeIcon);
		bottomRatingLinearLayout.addView(badgeLabel);
		bottomRatingLinearLayout.addView(ratingView);
		// The list row is inserted here while still empty. Its scroll view and cells are added
		// after the main tree is attached.
		infoLinearLayout.addView(listLinearLayout);
		infoLinearLayout.addView(lowerDivider);
		infoLinearLayout.addView(buttonsLinearLayout);

		homeLinearLayout.addView(imageLinearLayout);
		homeLinearLayout.addView(infoLinearLayout);

		// The close button is added after the content, so it is drawn above it and receives
		// touches first where the two overlap.
		mainFrameLayout.addView(homeLinearLayout);
		mainFrameLayout.addView(closeButton);

		// This LinearLayout has only this one child, and everything else lives inside it.
		this.addView(mainFrameLayout);

		HorizontalScrollView horizontalScrollView = new HorizontalScrollView(context);
		LinearLayout.LayoutParams horizontalScrollViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		horizontalScrollViewParams.gravity = Gravity.CENTER;
		horizontalScrollView.setLayoutParams(horizontalScrollViewParams);
		// Both scroll bars are hidden. The row can still be scrolled sideways whenever the cells
		// are wider than the list area.
		horizontalScrollView.setHorizontalScrollBarEnabled(false);
		horizontalScrollView.setVerticalScrollBarEnabled(false);
		listLinearLayout.addView(horizontalScrollView);

		LinearLayout horizontalLinearLayout = new LinearLayout(context);
		horizontalLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		horizontalLinearLayout.setLayoutParams(horizontalScrollViewParams);
		int screenWidth = Dimens.screenWidth;
		int cellSize;
		int cellSpacing;
		// All cell sizes are fractions of Dimens.screenWidth. For a width of 1000 px in portrait,
		// cells are 130 px, and the gaps are 50 px with the rating or 120 px without it: 5·130 +
		// 4·50 = 850 px or 4·130 + 3·120 = 880 px. In landscape, cells are 140 px and the gaps 48
		// px: 892 px with five cells, or 704 px with four.
		if (isPortrait) {
			if (isShowingRating) {
				cellSpacing = (int)(Dimens.screenWidth * 0.05f);
			} else {
				cellSpacing = (int)(Dimens.screenWidth * 0.12f);
			}
			cellSize = (int)(Dimens.screenWidth * 0.13);
		} else {
			cellSize = (int)(Dimens.screenWidth * 0.14);
			cellSpacing = (int)(Dimens.screenWidth * 0.048);
		}
		// These params objects are shared by several views: cellParams by every frame,
		// cellParamsInside by every cell and image, cellLabelParams by every label, and
		// cellContainerParams by the spaced containers. Changing one field later changes all of
		// the views that share it.
		LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(cellSize, cellSize);
		cellParams.topMargin = 0;
		LinearLayout.LayoutParams cellParamsInside = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		cellParamsInside.setMargins(0, 0, 0, 0);
		LinearLayout.LayoutParams cellContainerParams = new LinearLayout.LayoutParams(cellSize, LayoutParams.WRAP_CONTENT);
		cellContainerParams.rightMargin = cellSpacing;
		cellContainerParams.gravity = Gravity.CENTER_VERTICAL;
		// Identical to cellContainerParams except that it has no right margin. It is used for
		// whichever container ends the row, so there is no trailing gap.
		LinearLayout.LayoutParams cellContainerParamsLessSpacing = new LinearLayout.LayoutParams(cellSize, LayoutParams.WRAP_CONTENT);
		cellContainerParamsLessSpacing.gravity = Gravity.CENTER_VERTICAL;
		LinearLayout.LayoutParams cellLabelParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Computed once and applied to all five labels, so the labels always match in size.
		float cellLabelSizePx = Dimens.textSize(0.03f);

		// Build the first cell collection
		LinearLayout firstCellContainer = new LinearLayout(context);
		firstCellContainer.setLayoutParams(cellContainerParams);
		firstCellContainer.setOrientation(LinearLayout.VERTICAL);

		// A square frame of cellSize that stacks the cell layout and its image in the same area.
		FrameLayout firstCellFrame = new FrameLayout(context);
		firstCellFrame.setLayoutParams(cellParams);

		firstCellImage = new ImageView(context);
		firstCellImage.setLayoutParams(cellParamsInside);

		firstCell = new LinearLayout(context);
		firstCell.setLayoutParams(cellParamsInside);

		firstCellLabel = new TextView(context);
		firstCellLabel.setLayoutParams(cellLabelParams);
		firstCellLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		firstCellLabel.setTextColor(Color.parseColor("#ff505050"));
		firstCellLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellLabelSizePx);
		// Fixing the labels at exactly two lines gives every container the same height, so the
		// vertically centred cells line up whatever the label text is.
		firstCellLabel.setMinLines(2);
		firstCellLabel.setMaxLines(2);
		firstCellLabel.setEllipsize(TextUtils.TruncateAt.MARQUEE);

		// Build the second cell collection
		LinearLayout secondCellContainer = new LinearLayout(context);
		secondCellContainer.setLayoutParams(cellContainerParams);
		secondCellContainer.setOrientation(LinearLayout.VERTICAL);

		FrameLayout secondCellFrame = new FrameLayout(context);
		secondCellFrame.setLayoutParams(cellParams);

		secondCellImage = new ImageView(context);
		secondCellImage.setLayoutParams(cellParamsInside);

		secondCell = new LinearLayout(context);
		secondCell.setLayoutParams(cellParamsInside);

		secondCellLabel = new TextView(context);
		secondCellLabel.setLayoutParams(cellLabelParams);
		secondCellLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		secondCellLabel.setTextColor(Color.parseColor("#ff505050"));
		secondCellLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellLabelSizePx);
		secondCellLabel.setMinLines(2);
		secondCellLabel.setMaxLines(2);
		secondCellLabel.setEllipsize(TextUtils.TruncateAt.MARQUEE);

		// Build the third cell collection
		LinearLayout thirdCellContainer = new LinearLayout(context);
		thirdCellContainer.setLayoutParams(cellContainerParams);
		thirdCellContainer.setOrientation(LinearLayout.VERTICAL);

		FrameLayout thirdCellFrame = new FrameLayout(context);
		thirdCellFrame.setLayoutParams(cellParams);

		thirdCellImage = new ImageView(context);
		thirdCellImage.setLayoutParams(cellParamsInside);

		thirdCell = new LinearLayout(context);
		thirdCell.setLayoutParams(cellParamsInside);

		thirdCellLabel = new TextView(context);
		thirdCellLabel.setLayoutParams(cellLabelParams);
		thirdCellLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		thirdCellLabel.setTextColor(Color.parseColor("#ff505050"));
		thirdCellLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellLabelSizePx);
		thirdCellLabel.setMinLines(2);
		thirdCellLabel.setMaxLines(2);
		thirdCellLabel.setEllipsize(TextUtils.TruncateAt.MARQUEE);

		// Build the fourth cell collection
		LinearLayout fourthCellContainer = new LinearLayout(context);
		// With the rating, a fifth cell follows the fourth, so the fourth needs the spaced params.
		// Without the rating, the fourth is last and takes the params without a trailing gap.
		if (isShowingRating) {
			fourthCellContainer.setLayoutParams(cellContainerParams);
		} else {
			fourthCellContainer.setLayoutParams(cellContainerParamsLessSpacing);
		}
		fourthCellContainer.setOrientation(LinearLayout.VERTICAL);

		FrameLayout fourthCellFrame = new FrameLayout(context);
		fourthCellFrame.setLayoutParams(cellParams);

		fourthCellImage = new ImageView(context);
		fourthCellImage.setLayoutParams(cellParamsInside);

		fourthCell = new LinearLayout(context);
		fourthCell.setLayoutParams(cellParamsInside);

		fourthCellLabel = new TextView(context);
		fourthCellLabel.setLayoutParams(cellLabelParams);
		fourthCellLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		fourthCellLabel.setTextColor(Color.parseColor("#ff505050"));
		fourthCellLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellLabelSizePx);
		fourthCellLabel.setMinLines(2);
		fourthCellLabel.setMaxLines(2);
		fourthCellLabel.setEllipsize(TextUtils.TruncateAt.MARQUEE);

		// Build the fifth cell collection
		LinearLayout fifthCellContainer = new LinearLayout(context);
		// The fifth container is always last when it is shown, so it never takes the spaced
		// params.
		fifthCellContainer.setLayoutParams(cellContainerParamsLessSpacing);
		fifthCellContainer.setOrientation(LinearLayout.VERTICAL);

		FrameLayout fifthCellFrame = new FrameLayout(context);
		fifthCellFrame.setLayoutParams(cellParams);

		fifthCellImage = new ImageView(context);
		fifthCellImage.setLayoutParams(cellParamsInside);

		fifthCell = new LinearLayout(context);
		fifthCell.setLayoutParams(cellParamsInside);

		fifthCellLabel = new TextView(context);
		fifthCellLabel.setLayoutParams(cellLabelParams);
		fifthCellLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		fifthCellLabel.setTextColor(Color.parseColor("#ff505050"));
		fifthCellLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellLabelSizePx);
		fifthCellLabel.setMinLines(2);
		fifthCellLabel.setMaxLines(2);
		fifthCellLabel.setEllipsize(TextUtils.TruncateAt.MARQUEE);

		// Add cells to the scroller
		horizontalScrollView.addView(horizontalLinearLayout);

		// The cell layout is added before the image, so the image is drawn over it. A transparent
		// or smaller bitmap lets the cell's own background show through.
		firstCellFrame.addView(firstCell);
		firstCellFrame.addView(firstCellImage);

		firstCellContainer.addView(firstCellFrame);
		firstCellContainer.addView(firstCellLabel);

		horizontalLinearLayout.addView(firstCellContainer);

		secondCellFrame.addView(secondCell);
		secondCellFrame.addView(secondCellImage);

		secondCellContainer.addView(secondCellFrame);
		secondCellContainer.addView(secondCellLabel);

		horizontalLinearLayout.addView(secondCellContainer);

		thirdCellFrame.addView(thirdCell);
		thirdCellFrame.addView(thirdCellImage);

		thirdCellContainer.addView(thirdCellFrame);
		thirdCellContainer.addView(thirdCellLabel);
		horizontalLinearLayout.addView(thirdCellContainer);

		fourthCellFrame.addView(fourthCell);
		fourthCellFrame.addView(fourthCellImage);

		fourthCellContainer.addView(fourthCellFrame);
		fourthCellContainer.addView(fourthCellLabel);
		horizontalLinearLayout.addView(fourthCellContainer);

		// Only here does isShowingRating decide whether the fifth cell joins the row. Without it,
		// the fifth views exist but are never attached or drawn.
		if (isShowingRating) {
			fifthCellFrame.addView(fifthCell);
			fifthCellFrame.addView(fifthCellImage);

			fifthCellContainer.addView(fifthCellFrame);
			fifthCellContainer.addView(fifthCellLabel);
			horizontalLinearLayout.addView(fifthCellContainer);
		}
	}

	/**
	 * Called first by the public constructor. It passes null attributes, so no XML attributes or
	 * styles apply to this root view.
	 */
	private InterstitialAdView(Context context) {
		super(context, null);
	}

	/**
	 * Each getter returns the view built in the constructor. Callers set its content through it,
	 * because the constructor sets no text and no images apart from the close button.
	 */
	public final ImageView getMainImage() {
		return mainImage;
	}

	public final TextView getTitleView() {
		return titleView;
	}

	public final ImageView getIconImage() {
		return iconImage;
	}

	public final TextView getCaptionView() {
		return captionView;
	}

	public final TextView getHeadlineView() {
		return headlineView;
	}

	public final ImageView getBadgeIcon() {
		return badgeIcon;
	}

	public final TextView getBadgeLabel() {
		return badgeLabel;
	}

	public final TextView getBodyText() {
		return bodyText;
	}

	public final Button getActionButton() {
		return actionButton;
	}

	public final ImageButton getCloseButton() {
		return closeButton;
	}

	public final LinearLayout getFirstCell() {
		return firstCell;
	}

	public final LinearLayout getSecondCell() {
		return secondCell;
	}

	public final LinearLayout getThirdCell() {
		return thirdCell;
	}

	public final LinearLayout getFourthCell() {
		return fourthCell;
	}

	/**
	 * This returns a view even when isShowingRating was false. In that case the view is detached,
	 * so changes made to it never appear on screen. The same holds for the fifth label and image
	 * getters.
	 */
	public final LinearLayout getFifthCell() {
		return fifthCell;
	}

	public final TextView getFirstCellLabel() {
		return firstCellLabel;
	}

	public final TextView getSecondCellLabel() {
		return secondCellLabel;
	}

	public final TextView getThirdCellLabel() {
		return thirdCellLabel;
	}

	public final TextView getFourthCellLabel() {
		return fourthCellLabel;
	}

	public final TextView getFifthCellLabel() {
		return fifthCellLabel;
	}

	public final ImageView getFirstCellImage() {
		return firstCellImage;
	}

	public final ImageView getSecondCellImage() {
		return secondCellImage;
	}

	public final ImageView getThirdCellImage() {
		return thirdCellImage;
	}

	public final ImageView getFourthCellImage() {
		return fourthCellImage;
	}

	public final ImageView getFifthCellImage() {
		return fifthCellImage;
	}

	/**
	 * Returns the rating view inside the badge row that is drawn over the action button.
	 */
	public final RatingView getRatingView() {
		return ratingView;
	}

}
