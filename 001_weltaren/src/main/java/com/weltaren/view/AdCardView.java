/*
 * Builds a full-size ad card in code: a FrameLayout holds a white vertical layout and overlays a
 * close button on its top-right corner. The vertical layout splits its height equally between an
 * image area and a text area. The text area stacks a title, a description, a small star rating, a
 * divider, an app/category row and a wide action button, and shares spare height among them by
 * weight. The constructor sets styles and sizes and starts loading the close icon through
 * AssetCache. Text, images and the rating value are left to callers, who reach each child through
 * the getters.
 */
package com.weltaren.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import com.weltaren.AssetCache;
import com.weltaren.BitmapLoadListener;
import com.weltaren.Dimens;

public final class AdCardView extends LinearLayout {
	protected ImageView image;
	protected TextView title;
	protected ImageView appIcon;
	protected TextView appName;
	protected ImageView categoryIcon;
	protected TextView categoryName;
	protected TextView description;
	protected RatingBar rating;
	protected Button actionButton;
	protected ImageButton closeButton;

	@SuppressWarnings("deprecation")
	public AdCardView(Context context) {
		// Chains to the private constructor, which makes the LinearLayout(Context, AttributeSet)
		// super call with a null attribute set. The byte argument only tells the two constructors
		// apart.
		this(context, (byte) 0);

		FrameLayout parent = new FrameLayout(context);
		LinearLayout mainLayout = new LinearLayout(context);
		FrameLayout.LayoutParams mainLayoutParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		mainLayout.setBackgroundColor(Color.WHITE);
		mainLayout.setOrientation(VERTICAL);

		LinearLayout imageLayout = new LinearLayout(context);
		// Height 0 with weight 1 on both imageLayout and textLayout gives each half of the card's
		// height; an 800 px card, for example, gets 400 px and 400 px.
		LayoutParams imageLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, 0);
		imageLayoutParams.weight = 1;
		
		image = new ImageView(context);
		LayoutParams imageParams = new LayoutParams((int) (180 * Dimens.scale), (int) (180 * Dimens.scale));
		imageParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		imageParams.gravity = Gravity.CENTER;
		image.setScaleType(ScaleType.FIT_CENTER);

		LinearLayout textLayout = new LinearLayout(context);
		LayoutParams textLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, 0);
		textLayout.setOrientation(LinearLayout.VERTICAL);
		textLayoutParams.weight = 1;
		// The weight sum of 27 equals the children's weights: title 2, description 5, rating 1,
		// app/category row 7 and button 12. Spare height left after their natural sizes is shared
		// in those proportions, so 270 spare px gives the title 20, the description 50, the rating
		// 10, the row 70 and the button 120. The divider has no weight and keeps its fixed height.
		textLayout.setWeightSum(27);

		title = new TextView(context);
		title.setTextColor(Color.parseColor("#ff5b5b5b"));
		title.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		titleParams.weight = 2;
		// Dimens.textSize results are passed with COMPLEX_UNIT_PX, so the TextView uses them as
		// pixel sizes rather than as sp.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(0.05f));
		// These margins, like the description and rating margins, are raw pixels that are not
		// multiplied by Dimens.scale, unlike most sizes here.
		titleParams.setMargins(15, 4, 0, 0);

		description = new TextView(context);
		description.setTextColor(Color.parseColor("#ff5b5b5b"));
		description.setTypeface(Typeface.SANS_SERIF);
		description.setLineSpacing(-3f, 1); // Adjusts space between lines in
											// case of multiple line desc boxes
		description.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(0.04f));
		LayoutParams descParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		description.setMaxLines(3);
		descParams.weight = 5;
		descParams.setMargins(15, 0, 0, 0);

		rating = new RatingBar(context, null,
				android.R.attr.ratingBarStyleSmall);
		LayoutParams ratingParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// An indicator bar only displays its value and ignores touches. The 0.01 step lets a
		// fractional value such as 3.47 fill 3.47 stars instead of snapping to a half or whole
		// star.
		rating.setIsIndicator(true);
		rating.setStepSize(0.01f);
		rating.setNumStars(5);
		// Relies on the theme's small rating bar drawing with a LayerDrawable of at least three
		// layers; otherwise the cast or getDrawable(2) throws while the card is built. Layer 2 is
		// tinted dark gray and layer 1 light gray, and SRC_ATOP recolors only the pixels each
		// layer already draws.
		LayerDrawable dr = (LayerDrawable) rating.getProgressDrawable();
		dr.getDrawable(2).setColorFilter(Color.DKGRAY,
				PorterDuff.Mode.SRC_ATOP);
		dr.getDrawable(1).setColorFilter(Color.LTGRAY,
				PorterDuff.Mode.SRC_ATOP);
		ratingParams.weight = 1;
		ratingParams.setMargins(15, 0, 0, 0);
	
		
		View divider = new View(context);
		LayoutParams dividerParams = new LayoutParams(LayoutParams.FILL_PARENT, (int) (2 * Dimens.scale));
		dividerParams.setMargins((int)(3*Dimens.scale),0,(int)(3*Dimens.scale),0);
		divider.setBackgroundColor(Color.parseColor("#ffcccccc"));
		
		LinearLayout subTextLayout = new LinearLayout(context);		
		LayoutParams subTextParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		subTextParams.setMargins((int) (3 * Dimens.scale), (int) (10 * Dimens.scale), (int) (3 * Dimens.scale), (int)(10 * Dimens.scale));
		subTextLayout.setGravity(Gravity.CENTER);
		subTextParams.weight = 7;
		
		LinearLayout appLayout = new LinearLayout(context);
		LayoutParams appLayoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		appLayout.setGravity(Gravity.CENTER);
		
		appIcon = new ImageView(context);
		LayoutParams appIconParams = new LayoutParams((int) (40 * Dimens.scale),
				(int) (40 * Dimens.scale), Gravity.CENTER);
		appIcon.setId(5);
		appIcon.setScaleType(ScaleType.FIT_CENTER);
		appIcon.setPadding((int) (1 * Dimens.scale), (int) (1 * Dimens.scale),
				(int) (1 * Dimens.scale), (int) (1 * Dimens.scale));

		appName = new TextView(context);
		appName.setTextColor(Color.parseColor("#ff5b5b5b"));
		appName.setTypeface(Typeface.SANS_SERIF);
		// Equal min and max line counts fix the name at two lines high for both one-word and long
		// names, and longer text ends in an ellipsis.
		appName.setMinLines(2);
		appName.setMaxLines(2);
		appName.setGravity(Gravity.CENTER);
		appName.setEllipsize(TruncateAt.END);
		appName.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(0.05f));
		LayoutParams appNameParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);
		appNameParams.leftMargin = (int) (1 * Dimens.scale);
		appNameParams.topMargin = (int) (3 * Dimens.scale);
		
		View verticalDivider = new View(context);
		LayoutParams verticalDividerParams = new LayoutParams(2, LayoutParams.FILL_PARENT);
		verticalDivider.setBackgroundColor(Color.parseColor("#ffcccccc"));

		LinearLayout categoryLayout = new LinearLayout(context);
		LayoutParams categoryLayoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		categoryLayout.setGravity(Gravity.CENTER);

		categoryIcon = new ImageView(context);
		LayoutParams categoryIconParams = new LayoutParams((int) (40 * Dimens.scale),
				(int) (40 * Dimens.scale), Gravity.CENTER);
		categoryIconParams.topMargin = (int) (3 * Dimens.scale);
		categoryIcon.setId(7);
		// CENTER_INSIDE never enlarges the category icon, whereas the FIT_CENTER app icon is
		// scaled up to fill its 40-unit box.
		categoryIcon.setScaleType(ScaleType.CENTER_INSIDE);
		categoryIcon.setPadding((int) (1 * Dimens.scale), (int) (1 * Dimens.scale),
				(int) (1 * Dimens.scale), (int) (1 * Dimens.scale));

		categoryName = new TextView(context);
		categoryName.setTextColor(Color.parseColor("#ff5b5b5b"));
		categoryName.setTypeface(Typeface.SANS_SERIF);
		categoryName.setSingleLine(true);
		categoryName.setEllipsize(TruncateAt.END);
		categoryName.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(0.05f));
		LayoutParams categoryNameParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);
		categoryNameParams.leftMargin = (int) (3 * Dimens.scale);
		categoryNameParams.topMargin = (int) (3 * Dimens.scale);
		
		
		actionButton = new Button(context);
		actionButton.setTypeface(Typeface.SANS_SERIF);
		LayoutParams actionButtonParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		actionButton.setBackgroundColor(0xFF00FFC6);
		actionButtonParams.weight = 12;
		actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(0.06f));
		actionButton.setTextColor(Color.BLACK);
		
		parent.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));

		closeButton = new ImageButton(context);
		// A transparent background leaves only the loaded bitmap visible.
		closeButton.setBackgroundColor(0x0);
		// The bitmap is set when the listener is called back. On failure nothing happens, so the
		// button stays an empty transparent 60-unit square that still takes clicks.
		AssetCache
				.loadImage(context,
						"ic_close_button.png",
						new BitmapLoadListener() {

							@Override
							public final void onBitmapLoaded(Bitmap responseBitmap) {
								closeButton.setImageBitmap(responseBitmap);
							}

							@Override
							public final void onBitmapFailed() {

							}
						});
		// FIT_XY stretches the icon to the full button size and does not keep its aspect ratio.
		closeButton.setScaleType(ScaleType.FIT_XY);
		FrameLayout.LayoutParams closeButtonParams = new FrameLayout.LayoutParams(
				(int) (60 * Dimens.scale), (int) (60 * Dimens.scale),
				Gravity.RIGHT | Gravity.TOP);

		// Params for every view are set together before the tree is assembled below, so each
		// addView keeps these params instead of creating defaults.
		closeButton.setLayoutParams(closeButtonParams);
		actionButton.setLayoutParams(actionButtonParams);
		imageLayout.setLayoutParams(imageLayoutParams);
		image.setLayoutParams(imageParams);
		textLayout.setLayoutParams(textLayoutParams);
		appIcon.setLayoutParams(appIconParams);
		appName.setLayoutParams(appNameParams);
		verticalDivider.setLayoutParams(verticalDividerParams);
		categoryIcon.setLayoutParams(categoryIconParams);
		categoryName.setLayoutParams(categoryNameParams);
		subTextLayout.setLayoutParams(subTextParams);
		appLayout.setLayoutParams(appLayoutParams);
		categoryLayout.setLayoutParams(categoryLayoutParams);
		title.setLayoutParams(titleParams);
		description.setLayoutParams(descParams);
		rating.setLayoutParams(ratingParams);
		divider.setLayoutParams(dividerParams);
		mainLayout.setLayoutParams(mainLayoutParams);

		imageLayout.addView(image);
		textLayout.addView(title);
		textLayout.addView(description);
		textLayout.addView(rating);
		textLayout.addView(divider);
		appLayout.addView(appIcon);
		appLayout.addView(appName);
		categoryLayout.addView(categoryIcon);
		categoryLayout.addView(categoryName);
		subTextLayout.addView(appLayout);
		subTextLayout.addView(verticalDivider);
		subTextLayout.addView(categoryLayout);
		textLayout.addView(subTextLayout);
		textLayout.addView(actionButton);
		mainLayout.addView(imageLayout);
		mainLayout.addView(textLayout);
		// The close button is added after the main layout, so the FrameLayout draws it on top of
		// the card.
		parent.addView(mainLayout);
		parent.addView(closeButton);
		this.addView(parent);
	}

	/**
	 * Reached only through the public constructor, and it builds no children itself.
	 */
	private AdCardView(Context context, byte ignored) {
		super(context, null);
	}

	/**
	 * The getters hand out the child views the constructor built, for callers to fill with
	 * content.
	 */
	public final ImageView getImage() {
		return image;
	}

	public final TextView getTitle() {
		return title;
	}

	public final ImageView getAppIcon() {
		return appIcon;
	}

	public final TextView getAppName() {
		return appName;
	}

	public final ImageView getCategoryIcon() {
		return categoryIcon;
	}

	public final TextView getCategoryName() {
		return categoryName;
	}

	public final TextView getDescription() {
		return description;
	}

	public final RatingBar getRating() {
		return rating;
	}

	public final Button getActionButton() {
		return actionButton;
	}

	public final ImageButton getCloseButton() {
		return closeButton;
	}
}
