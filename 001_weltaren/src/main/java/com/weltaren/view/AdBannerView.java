/*
 * Builds a fixed banner layout in code: an inner vertical LinearLayout holds an ad image, a bold
 * title, a thin divider, a two-cell row (icon with name, then badge with badge text, split by a
 * vertical line), another divider and a one-line subtitle. The constructor sets styles, sizes and
 * view ids but no content. Callers fetch the child views through the getters, fill them, and may
 * tag the banner with an ad id. Every size is multiplied by Dimens.scale and truncated to whole
 * pixels.
 */
package com.weltaren.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.weltaren.Dimens;

/**
 * Banner ad: a ScaledImageView, a bold title, an icon/name and badge row between dividers, and a
 * one-line subtitle, all in a vertical layout with a drop-shadow edge.
 */
public final class AdBannerView extends LinearLayout {


	protected ImageView icon;
	protected ScaledImageView adView;
	protected TextView name;
	protected ImageView badge;
	protected TextView badgeText;
	protected TextView title;
	protected TextView subtitle;
	protected View divider;
	protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected int adId;
	
	/**
	 * Thickness of each divider line. Every use casts it to int, so a Dimens.scale of 1.7 gives 1
	 * px, and any scale below 1 gives 0 px, which hides the dividers.
	 */
	private static final float density = 1.0f * Dimens.scale;

	/**
	 * Suppresses warnings for FILL_PARENT and setBackgroundDrawable, both used throughout the
	 * constructor.
	 */
	@SuppressWarnings("deprecation")
	public AdBannerView(Context context) {
		super(context);

		// All children go into this inner layout rather than into the banner itself; the inner
		// layout is added to the banner only at the very end.
		final LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		RectShape rect = new RectShape();
		  
		 // Bottom layer of the background: a vertical gradient from dark to light gray. The shader
		 // factory runs whenever the drawable is resized, so the gradient always spans the current
		 // height. With null positions the four colors sit evenly at 0, 1/3, 2/3 and 1 of that
		 // height.
		 ShapeDrawable gradient = new ShapeDrawable(rect);
		 gradient.setShaderFactory(new ShapeDrawable.ShaderFactory() {
			 public Shader resize(int width, int height) {
				 int[] colors = {Color.parseColor("#ff333333"),Color.parseColor("#ff666666"),Color.parseColor("#ff999999"),Color.parseColor("#ffcccccc")};
				 return new LinearGradient(0,0,0,height, colors, null,
				 Shader.TileMode.REPEAT);
			 }
		 });
		  
		 ShapeDrawable whiteShape = new ShapeDrawable(rect);
		 whiteShape.getPaint().setStyle(Paint.Style.FILL);
		 whiteShape.getPaint().setColor(Color.WHITE);

		 // The white layer lies above the gradient and is inset by one scaled pixel on the right
		 // and bottom. Only a thin strip of the gradient shows there, which forms the shadow edge;
		 // with a scale of 2 the strip is 2 px wide.
		 LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {gradient,whiteShape});
		 layerDrawable.setLayerInset(1, 0, 0, (int) (1*Dimens.scale), (int) (1*Dimens.scale));
		 mainLayout.setBackgroundDrawable(layerDrawable);
		  
		adView = new ScaledImageView(context);
		LayoutParams adViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		adViewParams.gravity = Gravity.CENTER;
		adViewParams.setMargins(0, 0, (int)(1 * Dimens.scale), 0);
		adView.setLayoutParams(adViewParams);
		mainLayout.addView(adView);
		
		title = new TextView(context);
		// Weight 1 in the vertical layout gives the title whatever height is left after the other
		// rows take their natural heights.
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		titleParams.setMargins((int)(7*Dimens.scale),(int)(10*Dimens.scale),(int)(7*Dimens.scale),(int)(10*Dimens.scale));
		title.setTextColor(Color.parseColor("#ff5b5b5b"));
		title.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		title.setLayoutParams(titleParams);
		mainLayout.addView(title);
		
		View titleDivider = new View(context);
		LayoutParams titleDividerParams = new LayoutParams(LayoutParams.FILL_PARENT, (int) density);
		titleDivider.setLayoutParams(titleDividerParams);
		titleDivider.setBackgroundColor(Color.parseColor("#ffcccccc"));
		mainLayout.addView(titleDivider);
		
		final LinearLayout rowLayout = new LinearLayout(context);		
		LayoutParams rowLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		rowLayoutParams.setMargins((int) (3 * Dimens.scale), (int) (10 * Dimens.scale), (int) (3 * Dimens.scale), (int)(10 * Dimens.scale));
		rowLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		// Ids 1 to 8 go on the row's parts and the bottom divider, and they are distinct from one
		// another within this banner.
		rowLayout.setId(1);
		
		LinearLayout appLayout = new LinearLayout(context);
		// Width 0 with weight 1, here and on categoryLayout below, splits the row width equally
		// between the two cells once the divider's fixed width is taken out.
		LayoutParams appLayoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		appLayout.setGravity(Gravity.CENTER);
		appLayout.setId(2);
		
		icon = new ImageView(context);
		LayoutParams appIconParams = new LayoutParams((int) (25 * Dimens.scale),
				(int) (25 * Dimens.scale), Gravity.CENTER);
		icon.setId(5);
		icon.setScaleType(ScaleType.FIT_CENTER);
		icon.setPadding((int) (1 * Dimens.scale), (int) (1 * Dimens.scale),
				(int) (1 * Dimens.scale), (int) (1 * Dimens.scale));
		
		name = new TextView(context);
		name.setTextColor(Color.parseColor("#ff5b5b5b"));
		name.setTypeface(Typeface.SANS_SERIF);
		name.setSingleLine(true);
		name.setEllipsize(TruncateAt.END);
		LayoutParams appNameParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT,
				Gravity.CENTER);
		appNameParams.leftMargin = (int) (1 * Dimens.scale);
		appNameParams.topMargin = (int) (3 * Dimens.scale);
		name.setId(6);

		View verticalDivider = new View(context);
		LayoutParams verticalDividerParams = new LayoutParams((int) density, LayoutParams.FILL_PARENT);
		verticalDivider.setBackgroundColor(Color.parseColor("#ffcccccc"));
		verticalDivider.setId(3);
		
		LinearLayout categoryLayout = new LinearLayout(context);
		LayoutParams categoryLayoutParams = new LayoutParams(0, LayoutParams.FILL_PARENT, 1);
		categoryLayout.setId(4);
		categoryLayout.setGravity(Gravity.CENTER);

		badge = new ImageView(context);
		LayoutParams categoryIconParams = new LayoutParams((int) (20 * Dimens.scale),
				(int) (20 * Dimens.scale), Gravity.CENTER);
		// The three-argument LinearLayout.LayoutParams constructor takes a weight as its third
		// value, so the weights set here and below replace it. The badge keeps its 20-unit width
		// plus 6 of every 26 spare pixels, and badgeText, at width 0, gets the other 20.
		categoryIconParams.weight = 6;
		categoryIconParams.leftMargin = (int) (2 * Dimens.scale);
		badge.setId(7);
		badge.setScaleType(ScaleType.FIT_CENTER);
		badge.setPadding((int) (1 * Dimens.scale), (int) (1 * Dimens.scale),
				(int) (1 * Dimens.scale), (int) (1 * Dimens.scale));

		LayoutParams categoryNameParams = new LayoutParams(0, LayoutParams.FILL_PARENT, Gravity.CENTER);
		categoryNameParams.weight = 20;
		
		badgeText = new TextView(context);
		badgeText.setTextColor(Color.parseColor("#ff5b5b5b"));
		badgeText.setTypeface(Typeface.SANS_SERIF);
		badgeText.setSingleLine(true);
		badgeText.setEllipsize(TruncateAt.END);
		badgeText.setGravity(Gravity.CENTER);
		
		// The row gets its params before it is added. Its children are added first and given
		// params afterwards, and setLayoutParams then replaces the defaults that addView supplied.
		rowLayout.setLayoutParams(rowLayoutParams);
		mainLayout.addView(rowLayout);
		rowLayout.addView(appLayout);
		appLayout.setLayoutParams(appLayoutParams);
		rowLayout.addView(verticalDivider);
		verticalDivider.setLayoutParams(verticalDividerParams);
		rowLayout.addView(categoryLayout);
		categoryLayout.setLayoutParams(categoryLayoutParams);
		icon.setLayoutParams(appIconParams);
		name.setLayoutParams(appNameParams);
		appLayout.addView(icon);
		appLayout.addView(name);
		badge.setLayoutParams(categoryIconParams);
		badgeText.setLayoutParams(categoryNameParams);
		categoryLayout.addView(badge);
		categoryLayout.addView(badgeText);
		categoryLayout.setGravity(Gravity.CENTER);
		
		divider = new View(context);
		LayoutParams dividerParams = new LayoutParams(LayoutParams.FILL_PARENT, (int) density);
		divider.setLayoutParams(dividerParams);
		divider.setBackgroundColor(Color.parseColor("#ffcccccc"));
		divider.setId(8);
		mainLayout.addView(divider);
		
		subtitle = new TextView(context);
		subtitle.setTextColor(Color.parseColor("#ff5b5b5b"));
		subtitle.setTypeface(Typeface.SANS_SERIF);
		LayoutParams subtitleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		subtitleParams.setMargins((int)(7*Dimens.scale),(int)(10*Dimens.scale),(int)(7*Dimens.scale),(int)(10*Dimens.scale));
		subtitle.setMaxLines(1);
		subtitle.setLayoutParams(subtitleParams);
		subtitle.setSingleLine(true);
		subtitle.setEllipsize(TruncateAt.END);
		// setSingleLine(true) also switches horizontal scrolling on, so this call must come after
		// it to turn scrolling back off; placed before it, this call would be overridden.
		subtitle.setHorizontallyScrolling(false);
		
		mainLayout.addView(subtitle);
		
		this.addView(mainLayout);
	}

	/**
	 * Both overrides only delegate to LinearLayout and add no behavior.
	 */
	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {	
		super.onLayout(changed, l, t, r, b);
	}
	
	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	/**
	 * The ad id is only stored for callers. Nothing in the banner reads it, and it stays 0 until
	 * it is set.
	 */
	public final void setAdId(int id) {
		adId = id;
	}
	
	public final int getAdId() {
		return adId;
	}
	
	/**
	 * The getters return the same child views the constructor built, so callers set text and
	 * images on them directly.
	 */
	public final ScaledImageView getAdView() {
		return adView;
	}
	
	public final TextView getTitle() {
		return title;
	}
	
	public final ImageView getIcon() {
		return icon;
	}
	
	public final TextView getName() {
		return name;
	}
	
	public final ImageView getBadge() {
		return badge;
	}
	
	public final TextView getBadgeText() {
		return badgeText;
	}
	
	public final TextView getSubtitle() {
		return subtitle;
	}
}
