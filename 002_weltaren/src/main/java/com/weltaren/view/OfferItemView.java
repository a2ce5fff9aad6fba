/*
 * Builds, entirely in code, a card for one offer. The upper half holds a large icon. The lower
 * half stacks title, summary, rating, a divider, a two-column row of icon-and-text pairs and a
 * wide action button. A close button floats over the top-right corner. The view sets no text,
 * images, rating or listeners itself; holders fill the children reached through the getters.
 */
package com.weltaren.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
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

import com.weltaren.AssetManager;
import com.weltaren.WeltarenUtils;

/**
 * Fields are assigned only in the public constructor, which every instance passes through because
 * the other constructor is private, so the getters never return null.
 */
public final class OfferItemView extends LinearLayout {

    protected ImageView iconView;
    protected TextView titleView;
    protected ImageView leftIconView;
    protected TextView descriptionView;
    protected ImageView rightIconView;
    protected TextView actionTextView;
    protected TextView summaryView;
    protected RatingBar ratingBar;
    protected Button actionButton;
    protected ImageButton closeButton;


    public OfferItemView(Context context) {
        // Chains to the private constructor only to initialise the LinearLayout base with no
        // attributes; everything after it builds the child tree.
        this(context, null);
        FrameLayout mainFrameLayout = new FrameLayout(context);
        LinearLayout mainLayout = new LinearLayout(context);
        // These are FrameLayout params because mainLayout sits inside mainFrameLayout; like most
        // params here, they are attached only after all views exist.
        FrameLayout.LayoutParams mainLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mainLayout.setBackgroundColor(Color.WHITE);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout imageLayout = new LinearLayout(context);
        // Height 0 with weight 1, as for textLayout, makes the image half and the text half split
        // mainLayout's height evenly, e.g. 400 px each in an 800 px card.
        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
        imageLayoutParams.weight = 1;

        iconView = new ImageView(context);
        // A fixed 180 x 180 square scaled by density, e.g. 135 px at density 0.75, used only on
        // the low-density branch; the other params fill the area and centre the image.
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams((int)(WeltarenUtils.density*180), (int)(WeltarenUtils.density*180)) ;
        LinearLayout.LayoutParams iconParamsTablet = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);			
        iconParamsTablet.gravity=Gravity.CENTER;
        iconView.setScaleType(ScaleType.FIT_CENTER);

        LinearLayout textLayout = new LinearLayout(context);
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayoutParams.weight = 1;

        // The children's weights add up to exactly 27: title 2, summary 5, rating 1, compound row
        // 7 and button 12, while the divider has no weight and keeps its fixed height. Heights are
        // WRAP_CONTENT, so the weights share out only the space left after wrapping, e.g. the
        // button gets 120 px of 270 spare.
        textLayout.setWeightSum(27);

        titleView = new TextView(context);
        titleView.setTextColor(Color.parseColor("#ff5b5b5b"));
        Typeface aleph = AssetManager.alefTypeface;
        titleView.setTypeface(aleph, Typeface.BOLD) ;

        LinearLayout.LayoutParams titleViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleViewParams.weight = 2;
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.scaleTextSize(.05f));
        // These margins are plain pixel counts, unlike the density-scaled margins on the lower
        // rows.
        titleViewParams.setMargins(15, 4, 0, 0);

        summaryView = new TextView(context);
        summaryView.setTextColor(Color.parseColor("#ff5b5b5b"));
        summaryView.setTypeface(aleph);
        summaryView.setLineSpacing(-3,1);
        summaryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.scaleTextSize(.04f));
        LinearLayout.LayoutParams summaryViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        summaryView.setMaxLines(3);
        summaryViewParams.weight = 5;
        summaryViewParams.setMargins(15, 0, 0, 0);

        ratingBar = new RatingBar(context, null, android.R.attr.ratingBarStyleSmall);
        LinearLayout.LayoutParams ratingBarParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ratingBar.setIsIndicator(true);
        // A step of 0.01 lets a rating such as 3.47 show as a fourth star 47 percent filled
        // instead of snapping, and indicator mode keeps the user from changing it.
        ratingBar.setStepSize(0.01f);
        ratingBar.setNumStars(5);
        // The cast assumes the theme's small rating drawable is a LayerDrawable with at least
        // three layers. SRC_ATOP recolors layers 2 and 1 while keeping each star's shape from its
        // alpha.
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
        ratingBarParams.weight = 1;
        ratingBarParams.setMargins(15, 0, 0, 0);

        View decorDivider = new View(context);
        // A full-width rule 2 * density tall, inset 3 * density on each side, e.g. 4 px tall and 6
        // px in at density 2.
        LinearLayout.LayoutParams decorDividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(WeltarenUtils.density * 2));
        decorDividerParams.setMargins((int)(3 * WeltarenUtils.density), 0, (int)(3 * WeltarenUtils.density), 0);
        decorDivider.setBackgroundColor(Color.parseColor("#ffcccccc"));

        // This row is horizontal by default. descriptionLayout and actionTextLayout each have
        // width 0 and weight 1, so they split the width left after the 2 px divider equally. Top
        // and bottom margins of 10 * density set it apart from the rating and the button.
        LinearLayout compoundLayout = new LinearLayout(context);
        LinearLayout.LayoutParams compoundLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        compoundLayoutParams.setMargins((int)(3 * WeltarenUtils.density), (int)(10 * WeltarenUtils.density), (int)(3 * WeltarenUtils.density), (int)(10 * WeltarenUtils.density));
        compoundLayout.setGravity(Gravity.CENTER);
        compoundLayoutParams.weight = 7;

        LinearLayout descriptionLayout = new LinearLayout(context);
        LinearLayout.LayoutParams descriptionLayoutParams = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        descriptionLayout.setGravity(Gravity.CENTER);

        leftIconView = new ImageView(context);
        LinearLayout.LayoutParams leftIconViewParams = new LinearLayout.LayoutParams((int) (WeltarenUtils.density * 40), (int)(WeltarenUtils.density * 40));
        leftIconViewParams.gravity = Gravity.CENTER;
        leftIconView.setId(5);
        leftIconView.setScaleType(ScaleType.FIT_CENTER);
        leftIconView.setPadding((int)(WeltarenUtils.density * 1), (int)(WeltarenUtils.density * 1), (int)(WeltarenUtils.density * 1), (int)(WeltarenUtils.density * 1));

        descriptionView = new TextView(context);
        descriptionView.setTextColor(Color.parseColor("#ff5b5b5b"));
        descriptionView.setTypeface(aleph);
        // Equal minimum and maximum keep the description exactly two lines tall whatever the text,
        // and longer text ends in an ellipsis.
        descriptionView.setMinLines(2);
        descriptionView.setMaxLines(2);
        descriptionView.setGravity(Gravity.CENTER);
        descriptionView.setEllipsize(android.text.TextUtils.TruncateAt.END);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.scaleTextSize(.05f));
        LinearLayout.LayoutParams descriptionViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        descriptionViewParams.gravity = Gravity.CENTER;
        descriptionViewParams.leftMargin = (int)(1 * WeltarenUtils.density);
        descriptionViewParams.topMargin = (int)(3 * WeltarenUtils.density);

        View verticalDivider = new View(context);
        // The divider is a plain 2 px wide and as tall as the row.
        LinearLayout.LayoutParams verticalDividerParams = new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT);
        verticalDivider.setBackgroundColor(Color.parseColor("#ffcccccc"));

        LinearLayout actionTextLayout = new LinearLayout(context);
        LinearLayout.LayoutParams actionTextLayoutParams = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        actionTextLayout.setGravity(Gravity.CENTER);

        rightIconView = new ImageView(context);
        LinearLayout.LayoutParams rightIconViewParams = new LinearLayout.LayoutParams((int) (WeltarenUtils.density * 40), (int)(WeltarenUtils.density * 40));
        rightIconViewParams.gravity = Gravity.CENTER;
        rightIconViewParams.topMargin = (int) (3 * WeltarenUtils.density);
        rightIconView.setId(7);
        // CENTER_INSIDE only shrinks the right icon to fit its 40 * density box, whereas the left
        // icon's FIT_CENTER also enlarges small images.
        rightIconView.setScaleType(ScaleType.CENTER_INSIDE);
        rightIconView.setPadding((int)(WeltarenUtils.density * 1), (int)(WeltarenUtils.density * 1), (int)(WeltarenUtils.density * 1), (int)(WeltarenUtils.density * 1));

        LinearLayout.LayoutParams actionTextViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        actionTextViewParams.gravity = Gravity.CENTER;
        actionTextViewParams.leftMargin = (int)(3 * WeltarenUtils.density);
        actionTextViewParams.topMargin = (int)(3 * WeltarenUtils.density);

        actionTextView = new TextView(context);
        actionTextView.setTextColor(Color.parseColor("#ff5b5b5b"));
        actionTextView.setTypeface(aleph);
        // A single line with an end ellipsis keeps the action text from wrapping beside the right
        // icon.
        actionTextView.setSingleLine(true);
        actionTextView.setEllipsize(android.text.TextUtils.TruncateAt.END);
        actionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.scaleTextSize(.05f));

        actionButton = new Button(context);
        actionButton.setTypeface(aleph);
        LinearLayout.LayoutParams actionButtonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A plain color replaces the button's default background drawable.
        actionButton.setBackgroundColor(0xFF00FFC6);
        actionButtonParams.weight = 12;
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.scaleTextSize(.06f));
        actionButton.setTextColor(Color.BLACK);

        mainFrameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // The close button is added to mainFrameLayout after mainLayout, so it is drawn on top.
        // TOP|RIGHT gravity pins its 60 * density square to the card's top-right corner, and
        // FIT_XY stretches the bitmap to fill it.
        closeButton = new ImageButton(context);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setImageBitmap(AssetManager.closeButton.getBitmap());
        closeButton.setScaleType(ScaleType.FIT_XY);
        FrameLayout.LayoutParams closeButtonParams = new FrameLayout.LayoutParams((int)(WeltarenUtils.density*60), (int)(WeltarenUtils.density*60), Gravity.TOP|Gravity.RIGHT);


        closeButton.setLayoutParams(closeButtonParams);

        actionButton.setLayoutParams(actionButtonParams);

        imageLayout.setLayoutParams(imageLayoutParams);        
        // Low-density screens get a fixed-size icon, others fill the image area
        if (WeltarenUtils.density <= 1) {
            iconView.setLayoutParams(iconParams);
        } else {
            iconView.setLayoutParams(iconParamsTablet);
        }
        textLayout.setLayoutParams(textLayoutParams);
        leftIconView.setLayoutParams(leftIconViewParams);
        descriptionView.setLayoutParams(descriptionViewParams);
        verticalDivider.setLayoutParams(verticalDividerParams);
        rightIconView.setLayoutParams(rightIconViewParams);
        actionTextView.setLayoutParams(actionTextViewParams);
        compoundLayout.setLayoutParams(compoundLayoutParams);
        descriptionLayout.setLayoutParams(descriptionLayoutParams);
        actionTextLayout.setLayoutParams(actionTextLayoutParams);
        titleView.setLayoutParams(titleViewParams);
        summaryView.setLayoutParams(summaryViewParams);
        ratingBar.setLayoutParams(ratingBarParams);
        decorDivider.setLayoutParams(decorDividerParams);
        mainLayout.setLayoutParams(mainLayoutParams);

        // Add order sets the stacking order: the image half sits above the text half, and inside
        // textLayout the title comes first, then summary, rating, divider, compound row and
        // button.
        imageLayout.addView(iconView);
        textLayout.addView(titleView);
        textLayout.addView(summaryView);
        textLayout.addView(ratingBar);
        textLayout.addView(decorDivider);
        descriptionLayout.addView(leftIconView);
        descriptionLayout.addView(descriptionView);
        actionTextLayout.addView(rightIconView);
        actionTextLayout.addView(actionTextView);
        compoundLayout.addView(descriptionLayout);
        compoundLayout.addView(verticalDivider);
        compoundLayout.addView(actionTextLayout);
        textLayout.addView(compoundLayout);
        textLayout.addView(actionButton);
        mainLayout.addView(imageLayout);
        mainLayout.addView(textLayout);
        mainFrameLayout.addView(mainLayout);
        mainFrameLayout.addView(closeButton);
        addView(mainFrameLayout);
    }

    /**
     * Ignores attrs and passes null on to LinearLayout.
     */
    private OfferItemView(Context context, AttributeSet attrs) {
        super(context, null);
    }

    /**
     * @return the iconView
     */
    public ImageView getIconView() {
        return iconView;
    }

    /**
     * @return the titleView
     */
    public TextView getTitleView() {
        return titleView;
    }

    /**
     * @return the leftIconView
     */
    public ImageView getLeftIconView() {
        return leftIconView;
    }

    /**
     * @return the descriptionView
     */
    public TextView getDescriptionView() {
        return descriptionView;
    }

    /**
     * @return the rightIconView
     */
    public ImageView getRightIconView() {
        return rightIconView;
    }

    /**
     * @return the actionTextView
     */
    public TextView getActionTextView() {
        return actionTextView;
    }

    /**
     * @return the summaryView
     */
    public TextView getSummaryView() {
        return summaryView;
    }

    /**
     * @return the ratingBar
     */
    public RatingBar getRatingBar() {
        return ratingBar;
    }

    /**
     * @return the actionButton
     */
    public Button getActionButton() {
        return actionButton;
    }

    /**
     * @return the closeButton
     */
    public ImageButton getCloseButton() {
        return closeButton;
    }
}
