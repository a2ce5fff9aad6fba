/*
 * Builds, entirely in code, the card for one offer: a vertical column with an image, a bold title,
 * a divider, a two-cell row (icon with credits text, a vertical rule, status icon with status
 * text), a second divider and a one-line footer. Every child is created once in the constructor
 * and handed out through getters, so other code fills the card per offer by writing into those
 * views. The card's shaded edge comes from a layered background, not from extra views. Sizes are
 * multiplied by WeltarenUtils.density, so the numbers are density-independent units.
 */
package com.weltaren.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltaren.WeltarenUtils;
import com.weltaren.AssetManager;

public final class OfferItemView2 extends LinearLayout {

	protected Paint paint;
	
	protected ImageView iconView;
	protected ImageView statusIconView;
	protected TextView  titleView;
	protected TextView  creditsView;
	protected TextView  statusView;
	protected TextView  footerView;
	protected View      dividerView;
	protected ScaledImageView imageView;

	/**
	 * Truncated to int where it is used, so at density 1.5 the dividers are 1 px thick, and at
	 * density 2 they are 2 px.
	 */
	private static final float dividerSize = 1 * WeltarenUtils.density;
	
	
	/**
	 * The attribute set passed on is always null, so no XML attributes reach the view.
	 */
	public OfferItemView2(Context context) {
		this(context, null);
	}

	/**
	 * Builds the whole view tree; super also gets null in place of attrs.
	 */
	private OfferItemView2(Context context, AttributeSet attrs) {
		super(context, null);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		// root
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		Drawable[] layers = new Drawable[2];
		
		RectShape rect = new RectShape();
	    ShapeDrawable gradientRect = new ShapeDrawable(rect);
	    gradientRect.setShaderFactory(new GradientShaderFactory(this));
	    ShapeDrawable whiteRect = new ShapeDrawable(rect);
	    whiteRect.getPaint().setStyle(Paint.Style.FILL);
	    whiteRect.getPaint().setColor(Color.WHITE);
	    layers[0] = gradientRect;
	    layers[1] = whiteRect;
	    LayerDrawable background = new LayerDrawable(layers);
	    // The white layer is inset by 1 dp on the right and bottom only, so the gradient layer
	    // beneath shows as a thin strip on those two edges. The top and left have no inset and get
	    // no shaded edge.
	    background.setLayerInset(1, 0, 0, (int) (1 * WeltarenUtils.density), (int) (1 * WeltarenUtils.density));
	    
		root.setBackgroundDrawable(background);
		
		// rating view
		imageView = new ScaledImageView(context);
	    // Spare height in root is shared by weight: image 17, title 1, bottom row 17. Of 35 spare
	    // pixels, the image gets 17, the title 1 and the row 17.
	    LinearLayout.LayoutParams lpImageView		= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 17f);
	    // The 1 dp right margin stops the image where the shaded right edge of the background
	    // begins, so the image does not cover it.
	    lpImageView.setMargins(0, 0, (int) (1 * WeltarenUtils.density), 0);
		imageView.setLayoutParams(lpImageView);
		root.addView(imageView);
		
		// title view
		titleView = new TextView(context);
		titleView.setTextColor(Color.parseColor("#ff5b5b5b"));
		// set custom font
		titleView.setTypeface(AssetManager.alefTypeface, Typeface.BOLD);
		
	    LinearLayout.LayoutParams lpTitleView = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
		lpTitleView.setMargins((int) (3 * WeltarenUtils.density), (int) (10 * WeltarenUtils.density), (int) (3 * WeltarenUtils.density), (int) (10 * WeltarenUtils.density));
		titleView.setLayoutParams(lpTitleView);
		root.addView(titleView);
		
		// divider
		View divider = new View(context);
		divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) dividerSize));
		divider.setBackgroundColor(Color.parseColor("#ffcccccc"));
		root.addView(divider);

		// bottom (statuses and icons)
		LinearLayout bottom = new LinearLayout(context);
	    LinearLayout.LayoutParams lpBottom		= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 17f);
	    lpBottom.setMargins((int) (3 * WeltarenUtils.density), (int) (10 * WeltarenUtils.density), (int) (3 * WeltarenUtils.density), (int) (10 * WeltarenUtils.density));
		// Fixed ids 1 to 8 label the inner parts; they only need to be unique within this card for
		// findViewById on it.
		bottom.setId(1);
		
		// icons layout
		LinearLayout icons = new LinearLayout(context);
	    // Width 0 with weight 1 here and on the status cell splits the row evenly: a 201 px row
	    // less a 1 px rule leaves 100 px per cell.
	    LinearLayout.LayoutParams lpIconsLayout		= new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
	    icons.setGravity(Gravity.CENTER);
	    icons.setId(2);
		
		// icon
		iconView = new ImageView(context);
	    // Icon and credits text both carry weight 17, so any spare width in the cell is split
	    // equally between them.
	    LinearLayout.LayoutParams lpIconView		= new LinearLayout.LayoutParams((int) (25 * WeltarenUtils.density), (int) (25 * WeltarenUtils.density), 17f);
		iconView.setId(5);
		iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iconView.setPadding((int) (1 * WeltarenUtils.density), (int) (1 * WeltarenUtils.density), (int) (1 * WeltarenUtils.density), (int) (1 * WeltarenUtils.density));
		
		creditsView = new TextView(context);
		creditsView.setTextColor(Color.parseColor("#ff5b5b5b"));
		creditsView.setTypeface(AssetManager.alefTypeface);
		// Long credit text stays on one line and ends in an ellipsis instead of growing the row's
		// height.
		creditsView.setSingleLine(true);
		creditsView.setEllipsize(TextUtils.TruncateAt.END);
		
		LinearLayout.LayoutParams lpCreditsView = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 17.0f);
		lpCreditsView.leftMargin = (int) (1 * WeltarenUtils.density);
		lpCreditsView.topMargin = (int) (3 * WeltarenUtils.density);
		creditsView.setId(6);
		
		// vertical divider
		View vDivider = new View(context);
	    // The rule is one divider unit wide and stretches to the row's full height.
	    LinearLayout.LayoutParams lpVDivider		= new LinearLayout.LayoutParams((int) dividerSize, ViewGroup.LayoutParams.MATCH_PARENT);
		vDivider.setBackgroundColor(Color.parseColor("#ffcccccc"));
		vDivider.setId(3);

		// status icon
		LinearLayout status = new LinearLayout(context);
	    LinearLayout.LayoutParams lpStatusLayout		= new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
		status.setId(4);
		status.setGravity(Gravity.CENTER);
		
		statusIconView = new ImageView(context);
	    LinearLayout.LayoutParams lpStatusIconView		= new LinearLayout.LayoutParams((int) (20 * WeltarenUtils.density), (int) (20 * WeltarenUtils.density), 17f);
		lpStatusIconView.topMargin = (int) (3 * WeltarenUtils.density);
		lpStatusIconView.leftMargin = (int) (2 * WeltarenUtils.density);
		statusIconView.setId(7);
		statusIconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		statusIconView.setPadding((int) (1 * WeltarenUtils.density), (int) (1 * WeltarenUtils.density), (int) (1 * WeltarenUtils.density), (int) (1 * WeltarenUtils.density));
		
		LinearLayout.LayoutParams lpStatusView		= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 17.0f);
		lpStatusView.leftMargin = (int) (1 * WeltarenUtils.density);
		lpStatusView.topMargin = (int) (3 * WeltarenUtils.density);
		
		statusView = new TextView(context);
		statusView.setTextColor(Color.parseColor("#ff5b5b5b"));
		statusView.setTypeface(AssetManager.alefTypeface);
		statusView.setSingleLine(true);
		statusView.setEllipsize(TextUtils.TruncateAt.END);
		
		// add to root
		root.addView(bottom);
	    // Each child gets its layout params after addView, which replaces the default params that
	    // addView supplies; without these calls the weights and margins built above would be lost.
	    bottom.setLayoutParams(lpBottom);
	    
	    // The order of addView fixes the order on screen, so the row reads icons, rule, status
	    // from left to right.
	    bottom.addView(icons);
	    icons.setLayoutParams(lpIconsLayout);

	    bottom.addView(vDivider);
	    vDivider.setLayoutParams(lpVDivider);
	    
	    bottom.addView(status);
	    status.setLayoutParams(lpStatusLayout);
	    
	    icons.addView(iconView);
	    iconView.setLayoutParams(lpIconView);
	    icons.addView(creditsView);
	    creditsView.setLayoutParams(lpCreditsView);
	    
	    status.addView(statusIconView);
	    statusIconView.setLayoutParams(lpStatusIconView);
	    status.addView(statusView);
	    statusView.setLayoutParams(lpStatusView);
	    
		// divider
	    dividerView = new View(context);
	    // Unlike the full-width divider under the title, this one is inset 3 dp from each side.
	    LinearLayout.LayoutParams lpDividerView		= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) dividerSize);
	    lpDividerView.setMargins((int) (3 * WeltarenUtils.density), 0, (int) (3 * WeltarenUtils.density), 0);
	    dividerView.setLayoutParams(lpDividerView);
	    dividerView.setBackgroundColor(Color.parseColor("#ffcccccc"));
		dividerView.setId(8);
		root.addView(dividerView);
		
		footerView = new TextView(context);
		footerView.setTextColor(Color.parseColor("#ff5b5b5b"));
		// set custom font
		footerView.setTypeface(AssetManager.alefTypeface);
		
	    LinearLayout.LayoutParams lpFooterView = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		lpFooterView.setMargins((int) (3 * WeltarenUtils.density), (int) (10 * WeltarenUtils.density), (int) (3 * WeltarenUtils.density), (int) (10 * WeltarenUtils.density));
		// The footer is held to one line and ellipsized at the end, so long text never changes the
		// card's height.
		footerView.setMaxLines(1);
		footerView.setLayoutParams(lpFooterView);
		footerView.setSingleLine(true);
		footerView.setEllipsize(TextUtils.TruncateAt.END);
		footerView.setHorizontallyScrolling(false);
		
		root.addView(footerView);
	    
	    // root keeps the MATCH_PARENT params set when it was created, so it fills this outer
	    // layout.
	    addView(root); 
	}

	/**
	 * This override and onAttachedToWindow only call the superclass, so LinearLayout does all the
	 * work.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * The getters return the live child views, not copies, so setting text or images on them
	 * changes the card on screen at once.
	 */
	public ScaledImageView getImageView() {
		return imageView;
	}

	public TextView getTitleView() {
		return titleView;
	}

	public ImageView getIconView() {
		return iconView;
	}

	public TextView getCreditsView() {
		return creditsView;
	}

	public ImageView getStatusIconView() {
		return statusIconView;
	}

	public TextView getStatusView() {
		return statusView;
	}

	public TextView getFooterView() {
		return footerView;
	}
	
	
}
