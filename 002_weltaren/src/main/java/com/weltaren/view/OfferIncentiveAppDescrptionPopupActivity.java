/*
 * Builds and fills an offer popup whose every size comes from the pixel dimensions of the default
 * display. buildViews makes the widgets, one of the two layout builders sizes and nests them, and
 * setupContent then writes the offer's images, texts and click handlers into them. The widget
 * fields are the state the three methods share, together with the inherited rootLayout,
 * contentLayout, borderLayout, closeButton, actionButton and offer. Both builders use the same
 * margin arithmetic and the same RelativeLayout id chain, so a change to one usually has to be
 * made in the other.
 */
package com.weltaren.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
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
import com.weltaren.images.ImageLoader;

import java.text.DecimalFormat;

/**
 * Popup for one incentive offer: a banner image on top, and below it the square image, title,
 * credits, status row, description and action button. buildLandscapeLayout places the details
 * and the description side by side; buildPortraitLayout stacks them vertically.
 */
public class OfferIncentiveAppDescrptionPopupActivity extends BaseOfferActivity {

    /**
     * Holds the banner that fills the upper part of contentLayout; setupContent picks its URL
     * according to the screen orientation.
     */
    private ImageView bannerImage;
    private ImageView squareImage;
    private TextView titleText;
    private TextView descriptionText;
    private ImageView currencyIcon;
    private TextView statusText;
    private TextView creditsText;


    /**
     * Creates only some of the views. creditsText is not created here, and currencyIcon and
     * statusText are replaced later, so setupContent must run after buildLandscapeLayout or
     * buildPortraitLayout.
     */
    @Override
    final void buildViews(final Context context) {
        bannerImage = new ImageView(context);
        squareImage = new ImageView(context);
        titleText = new TextView(context);
        descriptionText = new TextView(context);
        currencyIcon = new ImageView(context);
        statusText = new TextView(context);
        // actionButton is an inherited field; creating it here means both builders and
        // setupContent style and fill the same instance.
        actionButton = new Button(context);
    }

    @Override
    protected final void buildLandscapeLayout(final Context context) {

        // Display.getWidth and getHeight return raw pixels, so every size derived below is in
        // pixels and not in density-independent units.
        final Display display = getWindowManager().getDefaultDisplay();

        final int width = display.getWidth();
        final int height = display.getHeight();
        // On a 1280 by 720 display, xMargin is 1280 - 1152 = 128 and yMargin is 720 - 648 = 72, so
        // the popup's inner area is 1152 by 648.
        final int xMargin = (int) (width - width * 0.9);
        final int yMargin = (int) (height - height * 0.9);
        final int internalWidth = width - xMargin;
        final int internalHeight = height - yMargin;
        // ------------------------size of the window layout------------------------------------------------------
        final FrameLayout.LayoutParams borderParams = new FrameLayout.LayoutParams(internalWidth, internalHeight);
        // Half of each margin goes on each side (64 left and right, 36 top and bottom), which
        // centres the border inside the window.
        borderParams.setMargins(xMargin / 2, yMargin / 2, xMargin / 2, yMargin / 2);
        // The -3 values are replaced by the internal width and height a few lines below, before
        // these params are applied.
        final FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(-3, -3);

        contentLayout.setBackgroundColor(Color.WHITE);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        contentParams.width = internalWidth;
        contentParams.height = internalHeight;

        // ------------------------image layout------------------------------------------------
        final LinearLayout imageLayout = new LinearLayout(context);
        // A height of 0 with weight 1, matched by mainLayout, makes the two split contentLayout's
        // height between them; at 648 px, minus mainLayout's 4 px of vertical margin, each gets
        // 322 px.
        final LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0);
        imageLayoutParams.weight = 1F;

        // ------------------------banner image------------------------------------------------
        final LinearLayout.LayoutParams bannerImageParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        bannerImageParams.gravity = Gravity.CENTER;
        // CENTER_CROP scales the banner to cover its whole area and crops whatever overflows, so
        // banners of any aspect ratio fill the strip.
        bannerImage.setScaleType(ScaleType.CENTER_CROP);
        bannerImageParams.setMargins(2, 2, 2, 2);

        // ------------------------main layout------------------------------------------------
        final int[] colors = {0xff295476, 0xff608593};
        final LinearLayout mainLayout = new LinearLayout(context);
        final LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0);
        mainLayoutParams.setMargins(2, 2, 2, 2);
        mainLayoutParams.weight = 1F;
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        final Drawable[] layers = new Drawable[2];
        // Both layers use the same two colours in opposite directions; LayerDrawable draws them in
        // array order, so gradient2 is painted over gradient1.
        final GradientDrawable gradient1 = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                colors);
        gradient1.setSize(mainLayout.getWidth() / 2, mainLayout.getHeight() / 2);

        final GradientDrawable gradient2 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                colors);
        gradient1.setSize(mainLayout.getWidth() / 2, mainLayout.getHeight() / 2);

        layers[0] = gradient1;
        layers[1] = gradient2;
        mainLayout.setBackgroundDrawable(new LayerDrawable(layers));

        // ------------------------left side: square image, title, credits and status layout------------------------------------------------
        final RelativeLayout leftSideLayout = new RelativeLayout(context);

        // ------------------------left side layout params ------------------------------------------------
        final LinearLayout.LayoutParams leftSideLayoutParams = new LinearLayout.LayoutParams(contentParams.width / 2,
                LayoutParams.WRAP_CONTENT);

        // Each half asks for half the content width (576 px at 1152) and weight 1 shares any
        // leftover space equally, so the details and the description sit side by side.
        leftSideLayoutParams.weight = 1F;
        leftSideLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        // The square image is sized from the full display height rather than the content height:
        // 0.3 of 720 gives 216 px on each side.
        final int squareImageWidth = (int) (height * 0.3);

        // contentParams.height / 24 is 27 px at a 648 px content height; the same step is used for
        // the gaps around the details column.
        leftSideLayoutParams.setMargins(contentParams.height / 24, 0, 0, 0);
        // ------------------------square image------------------------------------------------
        final RelativeLayout.LayoutParams squareImageParams = new RelativeLayout.LayoutParams(squareImageWidth,
                squareImageWidth);
        squareImage.setLayoutParams(squareImageParams);
        // Ids 1, 2 and 3 exist so sibling rules can refer to them: the title sits right of id 1,
        // credits right of 1 and below 2, status right of 1 and below 3, which stacks one column
        // beside the image.
        squareImage.setId(1);

        titleText.setTextColor(0xffffffff);
        titleText.setTypeface(AssetManager.alefTypeface, Typeface.BOLD);
        final RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.RIGHT_OF, 1);
        titleParams.setMargins(contentParams.height / 24, 0, 0, 0);
        // scaledSize yields a pixel value, so COMPLEX_UNIT_PX keeps Android from applying a second
        // density scaling.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.scaledSize(0.04F));
        titleText.setId(2);
        // The title may wrap to three lines and then ends with an ellipsis, so long names cannot
        // push the credits and status rows out of the half-width column.
        titleText.setMaxLines(3);
        titleText.setEllipsize(TextUtils.TruncateAt.END);

        final LinearLayout creditsLayout = new LinearLayout(context);
        final RelativeLayout.LayoutParams creditsLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        creditsLayoutParams.setMargins(contentParams.height / 24, 0, 0, 0);
        creditsLayoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
        creditsLayoutParams.addRule(RelativeLayout.BELOW, 2);
        creditsLayout.setId(3);

        creditsLayout.setOrientation(LinearLayout.HORIZONTAL);

        creditsText = new TextView(context);
        creditsText.setTextColor(0xffffffff);
        // Exactly two lines, because setupContent writes the amount and the currency name
        // separated by a newline.
        creditsText.setMinLines(2);
        creditsText.setMaxLines(2);
        creditsText.setEllipsize(TextUtils.TruncateAt.END);
        creditsText.setTypeface(AssetManager.alefTypeface);
        creditsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.scaledSize(0.04F));
        // The third argument is a layout weight of 17 for creditsText, the only child of
        // creditsLayout.
        final LinearLayout.LayoutParams creditsTextLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 17);

        // ------------------------status layout------------------------------------------------
        final LinearLayout statusTextLayout = new LinearLayout(context);
        final RelativeLayout.LayoutParams statusTextLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        statusTextLayoutParams.setMargins(contentParams.height / 24, 0, 0, 0);
        statusTextLayout.setOrientation(LinearLayout.HORIZONTAL);
        statusTextLayoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
        // Anchoring below id 3 (creditsLayout) puts the status row third in the column.
        statusTextLayoutParams.addRule(RelativeLayout.BELOW, 3);
        // ------------------------currency icon------------------------------------------------
        currencyIcon = new ImageView(context);
        // In landscape the icon is a square of content width / 24, which is 48 px at 1152;
        // portrait uses content height / 24 instead.
        final LinearLayout.LayoutParams currencyImageParams = new LinearLayout.LayoutParams(
                contentParams.width / 24, contentParams.width / 24);

        currencyIcon.setScaleType(ScaleType.CENTER_INSIDE);

        final LinearLayout.LayoutParams statusTextParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, contentParams.width / 24);



        // The status text starts 27 px right of the icon, the same step used for the other gaps.
        statusTextParams.leftMargin = contentParams.height / 24;
        // ------------------------status text------------------------------------------------
        statusText = new TextView(context);
        statusText.setTextColor(0xffffffff);
        statusText.setTypeface(AssetManager.alefTypeface);
        statusText.setSingleLine(true);
        statusText.setEllipsize(TextUtils.TruncateAt.END);
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.scaledSize(0.04F));

        // The text box is exactly as tall as the icon (48 px here), and bottom gravity lines its
        // text up with the icon's lower edge.
        statusText.setGravity(Gravity.BOTTOM);

        // ------------------------right side: description and action button------------------------------------------------
        final RelativeLayout rightSideLayout = new RelativeLayout(context);

        final LinearLayout.LayoutParams rightSideLayoutParams = new LinearLayout.LayoutParams(
                contentParams.width / 2, LayoutParams.WRAP_CONTENT);
        // The 27 px right margin mirrors the left side's left margin, so both halves keep the same
        // inset from the popup edges.
        rightSideLayoutParams.setMargins(0, 0, contentParams.height / 24, 0);
        rightSideLayoutParams.weight = 1F;
        rightSideLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        // ------------------------description text------------------------------------------------
        descriptionText.setTextColor(0xffffffff);
        descriptionText.setTypeface(AssetManager.alefTypeface);
        descriptionText.setMinLines(3);
        descriptionText.setMaxLines(3);
        descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.scaledSize(0.04F));
        // Reusing id 1 causes no clash with squareImage because RelativeLayout rules resolve only
        // among the children of the same parent, and descriptionText lives in rightSideLayout.
        descriptionText.setId(1);
        descriptionText.setLineSpacing(-3, 1);
        final RelativeLayout.LayoutParams descriptionTextParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The description is pinned to the right edge of rightSideLayout; the button below it is
        // centred horizontally instead.
        descriptionTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

        // ------------------------action button------------------------------------------------
        actionButton.setTypeface(AssetManager.alefTypeface);
        final RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        actionButton.setBackgroundDrawable(WeltarenUtils.roundedDrawable(0, Color.TRANSPARENT, 0xff00ffc6, 5));

        // At 1152 by 648 the button gets 192 px of padding left and right and 27 px top and
        // bottom, so its size follows the screen rather than its label.
        actionButton.setPadding(contentParams.width / 6, contentParams.height / 24, contentParams.width / 6,
                contentParams.height / 24);

        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.scaledSize(0.05F));
        actionButton.setTextColor(0xff000000);

        buttonParams.topMargin = contentParams.height / 24;
        // BELOW with descriptionText's id, which is 1, resolves against the description, the only
        // other child of rightSideLayout.
        buttonParams.addRule(RelativeLayout.BELOW, descriptionText.getId());
        buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // ------------------------random settings------------------------------------------------
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setImageBitmap(AssetManager.closeButton.getBitmap());
        closeButton.setScaleType(ScaleType.FIT_XY);

        // The close button is a square of 0.15 times the display height (108 px at 720) and sits
        // 18 px from the top and 32 px from the right.
        final FrameLayout.LayoutParams closeButtonParams = new FrameLayout.LayoutParams((int) (height * 0.15),
                (int) (height * 0.15), Gravity.RIGHT | Gravity.TOP);
        closeButtonParams.setMargins(0, yMargin / 4, xMargin / 4, 0);
        closeButton.setLayoutParams(closeButtonParams);

        // ---------------------set all layout params -----------------------------------------------
        actionButton.setLayoutParams(buttonParams);

        imageLayout.setLayoutParams(imageLayoutParams);
        bannerImage.setLayoutParams(bannerImageParams);

        mainLayout.setLayoutParams(mainLayoutParams);

        leftSideLayout.setLayoutParams(leftSideLayoutParams);
        rightSideLayout.setLayoutParams(rightSideLayoutParams);

        creditsText.setLayoutParams(creditsTextLayoutParams);
        currencyIcon.setLayoutParams(currencyImageParams);
        statusText.setLayoutParams(statusTextParams);

        creditsLayout.setLayoutParams(creditsLayoutParams);
        statusTextLayout.setLayoutParams(statusTextLayoutParams);

        titleText.setLayoutParams(titleParams);

        descriptionText.setLayoutParams(descriptionTextParams);

        contentLayout.setLayoutParams(contentParams);
        borderLayout.setLayoutParams(borderParams);

        // ---------------------build the dialog-----------------------------------------------
        imageLayout.addView(bannerImage);

        // In the horizontal mainLayout the add order is the visual order, so leftSideLayout is on
        // the left and rightSideLayout on the right.
        mainLayout.addView(leftSideLayout);
        mainLayout.addView(rightSideLayout);

        // Inside a RelativeLayout the add order does not decide placement; the RIGHT_OF and BELOW
        // rules set above do.
        leftSideLayout.addView(squareImage);
        leftSideLayout.addView(titleText);
        leftSideLayout.addView(creditsLayout);
        leftSideLayout.addView(statusTextLayout);

        statusTextLayout.addView(currencyIcon);
        statusTextLayout.addView(statusText);

        creditsLayout.addView(creditsText);

        rightSideLayout.addView(descriptionText);
        rightSideLayout.addView(actionButton);

        // contentLayout is vertical, so adding imageLayout first puts the banner above the offer
        // details.
        contentLayout.addView(imageLayout);
        contentLayout.addView(mainLayout);
    }

    @Override
    protected final void buildPortraitLayout(final Context context) {

        // The margin arithmetic matches landscape; on a 720 by 1280 display xMargin is 72 and
        // yMargin is 128, giving a 648 by 1152 inner area.
        final Display display = getWindowManager().getDefaultDisplay();

        final int width = display.getWidth();
        final int height = display.getHeight();
        final int xMargin = (int) (width - width * 0.9);
        final int yMargin = (int) (height - height * 0.9);
        final int internalWidth = width - xMargin;
        final int internalHeight = height - yMargin;
        // ------------------------size of the window layout------------------------------------------------
        final FrameLayout.LayoutParams borderParams = new FrameLayout.LayoutParams(internalWidth, internalHeight);
        borderParams.setMargins(xMargin / 2, yMargin / 2, xMargin / 2, yMargin / 2);
        final FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(-3, -3);

        contentLayout.setBackgroundColor(Color.WHITE);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentParams.width = internalWidth;
        contentParams.height = internalHeight;

        // ------------------------image layout------------------------------------------------
        final LinearLayout imageLayout = new LinearLayout(context);
        final LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0);
        imageLayoutParams.weight = 1F;

        // ------------------------banner image------------------------------------------------
        final LinearLayout.LayoutParams bannerImageParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        bannerImageParams.gravity = Gravity.CENTER;
        bannerImage.setScaleType(ScaleType.CENTER_CROP);
        bannerImageParams.setMargins(2, 2, 2, 2);

        // ------------------------main layout------------------------------------------------
        final int[] colors = {0xff295476, 0xff608593};
        // Here mainLayout is a RelativeLayout rather than a horizontal LinearLayout, so topLayout
        // and actionLayout are stacked by a BELOW rule instead of sitting side by side.
        final RelativeLayout mainLayout = new RelativeLayout(context);
        final LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0);
        mainLayoutParams.setMargins(2, 2, 2, 2);
        mainLayoutParams.weight = 1F;

        final Drawable[] layers = new Drawable[2];
        final GradientDrawable gradient1 = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                colors);
        gradient1.setSize(mainLayout.getWidth() / 2, mainLayout.getHeight() / 2);

        final GradientDrawable gradient2 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                colors);
        gradient1.setSize(mainLayout.getWidth() / 2, mainLayout.getHeight() / 2);

        layers[0] = gradient1;
        layers[1] = gradient2;
        mainLayout.setBackgroundDrawable(new LayerDrawable(layers));

        // ------------------------top: image widget and text------------------------------------------------
        final RelativeLayout topLayout = new RelativeLayout(context);
        // Id 4 is what actionLayout's BELOW rule refers to, placing the description and the button
        // under the details block.
        topLayout.setId(4);
        final RelativeLayout.LayoutParams topLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        topLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

        // 0.15 of a 1280 px display height gives a 192 px square image, half the landscape factor
        // because the content area is narrower here.
        final int squareImageWidth = (int) (height * 0.15);

        // content width / 24 is 27 px at 648, used as the left, top and right gap of the details
        // block; the bottom gap is 0.
        topLayoutParams.setMargins(contentParams.width / 24, contentParams.width / 24, contentParams.width / 24, 0);

        // ------------------------square image------------------------------------------------
        final RelativeLayout.LayoutParams squareImageParams = new RelativeLayout.LayoutParams(squareImageWidth,
                squareImageWidth);
        // The square image is centred vertically in topLayout, so it stays centred against the
        // title, credits and status column when that column is the taller one.
        squareImageParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        squareImage.setLayoutParams(squareImageParams);
        squareImage.setId(1);

        titleText.setTextColor(0xffffffff);
        titleText.setTypeface(AssetManager.alefTypeface, Typeface.BOLD);
        final RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleText.setTypeface(AssetManager.alefTypeface);
        titleParams.addRule(RelativeLayout.RIGHT_OF, 1);
        // The title again sits right of id 1 but with only a left margin; landscape sets the same
        // gap through setMargins.
        titleParams.leftMargin = contentParams.width / 24;

        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.scaledSize(0.04F));
        titleText.setId(2);

        // ------------------------credits text------------------------------------------------
        final LinearLayout creditsLayout = new LinearLayout(context);
        final RelativeLayout.LayoutParams creditsLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        creditsLayoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
        creditsLayoutParams.addRule(RelativeLayout.BELOW, 2);
        creditsLayout.setId(3);

        creditsLayout.setOrientation(LinearLayout.HORIZONTAL);
        creditsLayoutParams.leftMargin = contentParams.width / 24;

        creditsText = new TextView(context);
        creditsText.setTextColor(0xffffffff);
        creditsText.setMinLines(2);
        creditsText.setMaxLines(2);
        creditsText.setEllipsize(TextUtils.TruncateAt.END);
        creditsText.setTypeface(AssetManager.alefTypeface);
        creditsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.scaledSize(0.04F));
        final LinearLayout.LayoutParams creditsTextLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 17);

        // ------------------------status layout------------------------------------------------
        final LinearLayout statusTextLayout = new LinearLayout(context);
        final RelativeLayout.LayoutParams statusTextLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        statusTextLayout.setOrientation(LinearLayout.HORIZONTAL);
        statusTextLayoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
        statusTextLayoutParams.addRule(RelativeLayout.BELOW, 3);
        statusTextLayoutParams.leftMargin = contentParams.width / 24;

        // ------------------------currency icon------------------------------------------------
        currencyIcon = new ImageView(context);
        // The icon is a square of content height / 24, which is 48 px at a 1152 px content height,
        // and the status text below is given the same height.
        final LinearLayout.LayoutParams currencyImageParams = new LinearLayout.LayoutParams(
                contentParams.height / 24, contentParams.height / 24);
        currencyIcon.setScaleType(ScaleType.CENTER_INSIDE);

        final LinearLayout.LayoutParams statusTextParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, contentParams.height / 24);

        statusTextParams.leftMargin = contentParams.width / 24;

        // ------------------------status text------------------------------------------------
        statusText = new TextView(context);
        statusText.setTextColor(0xffffffff);
        statusText.setTypeface(AssetManager.alefTypeface);
        statusText.setSingleLine(true);
        statusText.setEllipsize(TextUtils.TruncateAt.END);
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.scaledSize(0.04F));
        statusText.setGravity(Gravity.BOTTOM);

        // ------------------------action and description layout------------------------------------------------
        final RelativeLayout actionLayout = new RelativeLayout(context);
        final RelativeLayout.LayoutParams actionLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        // actionLayout fills the width and sits under topLayout (id 4); its own children are
        // centred horizontally.
        actionLayoutParams.addRule(RelativeLayout.BELOW, topLayout.getId());
        actionLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // ------------------------description text------------------------------------------------
        descriptionText.setTextColor(0xffffffff);
        descriptionText.setTypeface(AssetManager.alefTypeface);
        descriptionText.setMinLines(3);
        descriptionText.setMaxLines(3);
        descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.scaledSize(0.04F));
        descriptionText.setId(1);
        descriptionText.setLineSpacing(-3, 1);
        final RelativeLayout.LayoutParams descriptionTextParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The description is centred and keeps 27 px from each side, so its three lines wrap
        // inside the popup with a margin.
        descriptionTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        descriptionTextParams.setMargins(contentParams.width / 24, 0, contentParams.width / 24, 0);

        // ------------------------action button------------------------------------------------
        actionButton.setTypeface(AssetManager.alefTypeface);
        final RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        actionButton.setBackgroundDrawable(WeltarenUtils.roundedDrawable(0, Color.TRANSPARENT, 0xff00ffc6, 5));
        // On screens with density of 1 or less the button gets no vertical padding; otherwise it
        // gets content width / 48, which is 13 px at 648 (13.5 truncated). Horizontal padding is
        // 162 px in both cases.
        if (WeltarenUtils.density <= 1) {
            actionButton.setPadding(contentParams.width / 4, 0, contentParams.width / 4, 0);
        } else {
            actionButton.setPadding(contentParams.width / 4, contentParams.width / 48, contentParams.width / 4,
                    contentParams.width / 48);
        }

        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.scaledSize(0.05F));
        actionButton.setTextColor(0xff000000);

        // 27 px above and below the button keep it clear of the description and of the popup's
        // bottom edge.
        buttonParams.topMargin = contentParams.width / 24;
        buttonParams.bottomMargin = contentParams.width / 24;
        buttonParams.addRule(RelativeLayout.BELOW, descriptionText.getId());
        buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // ------------------------random settings------------------------------------------------
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setImageBitmap(AssetManager.closeButton.getBitmap());
        closeButton.setScaleType(ScaleType.FIT_XY);

        // Unlike buildLandscapeLayout, the close button is sized from the display width here, 192 px
        // on a 1280 px display.
        final FrameLayout.LayoutParams closeButtonParams = new FrameLayout.LayoutParams((int) (width * 0.15),
                (int) (width * 0.15), Gravity.RIGHT | Gravity.TOP);
        // The margins still come from the window margins: yMargin / 4 is 32 px from the top and
        // xMargin / 4 is 18 px from the right on a 720 by 1280 display.
        closeButtonParams.setMargins(0, yMargin / 4, xMargin / 4, 0);
        closeButton.setLayoutParams(closeButtonParams);

        // ---------------------set all layout params -----------------------------------------------
        actionButton.setLayoutParams(buttonParams);

        imageLayout.setLayoutParams(imageLayoutParams);
        bannerImage.setLayoutParams(bannerImageParams);

        mainLayout.setLayoutParams(mainLayoutParams);

        topLayout.setLayoutParams(topLayoutParams);
        actionLayout.setLayoutParams(actionLayoutParams);

        creditsText.setLayoutParams(creditsTextLayoutParams);
        currencyIcon.setLayoutParams(currencyImageParams);
        statusText.setLayoutParams(statusTextParams);

        creditsLayout.setLayoutParams(creditsLayoutParams);
        statusTextLayout.setLayoutParams(statusTextLayoutParams);

        titleText.setLayoutParams(titleParams);

        descriptionText.setLayoutParams(descriptionTextParams);

        contentLayout.setLayoutParams(contentParams);
        borderLayout.setLayoutParams(borderParams);

        // ---------------------build the dialog-----------------------------------------------

        imageLayout.addView(bannerImage);

        // topLayout and actionLayout are both children of the RelativeLayout mainLayout; their
        // vertical order comes from the BELOW rule, not from the add order.
        mainLayout.addView(topLayout);
        mainLayout.addView(actionLayout);

        topLayout.addView(squareImage);
        topLayout.addView(titleText);
        topLayout.addView(creditsLayout);
        topLayout.addView(statusTextLayout);

        statusTextLayout.addView(currencyIcon);
        statusTextLayout.addView(statusText);

        creditsLayout.addView(creditsText);

        actionLayout.addView(descriptionText);
        actionLayout.addView(actionButton);

        contentLayout.addView(imageLayout);
        contentLayout.addView(mainLayout);
    }

    @Override
    protected final void setupContent() {

        // The three image URLs are read once; the square one always goes to squareImage, and the
        // other two compete for the banner.
        final String squareImageUrl = offer.getSquareImageUrl();
        final String longImageUrl = offer.getLongImageUrl();
        final String wideImageUrl = offer.getWideImageUrl();

        if (Weltaren.verbose) {
            Log.i("OfferIncentiveAppDescrptionPopupActivity", "sqrImgUrl " + squareImageUrl);
        }

        // The square image is loaded into the same view in both orientations.
        ImageLoader.load(squareImage, squareImageUrl, 0, null);

        String wideBannerUrl = null;
        String longBannerUrl = null;

        // In landscape the banner prefers the long image, otherwise the wide one. Each falls back
        // to the other URL.
        if (Configuration.ORIENTATION_LANDSCAPE == getScreenOrientation()) {

            // TextUtils.isEmpty is true for both null and an empty string, so equals is only
            // reached with a non-null URL; a URL equal to the fixed one in the check also counts
            // as missing.
            if (TextUtils.isEmpty(longImageUrl) || longImageUrl.equals("http://static.offers.example/upload/null")) {
                longBannerUrl = wideImageUrl;

                if (Weltaren.verbose) {
                    Log.i("OfferIncentiveAppDescrptionPopupActivity", "long image url invalid, trying to use wide image url");
                }
            } else {
                longBannerUrl = longImageUrl;
            }

            ImageLoader.load(bannerImage, longBannerUrl, 0, null);

            if (Weltaren.verbose) {
                Log.i("OfferIncentiveAppDescrptionPopupActivity", "longImageUrl " + longBannerUrl);
            }
        } else {

            // Portrait applies the same test to the wide URL and falls back to the long one.
            if (TextUtils.isEmpty(wideImageUrl) || wideImageUrl.equals("http://static.offers.example/upload/null")) {
                wideBannerUrl = longImageUrl;

                if (Weltaren.verbose) {
                    Log.i("OfferIncentiveAppDescrptionPopupActivity", "wide image url invalid, trying to use long image url");
                }
            } else {
                wideBannerUrl = wideImageUrl;
            }

            ImageLoader.load(bannerImage, wideBannerUrl, 0, null);

            if (Weltaren.verbose) {
                Log.i("OfferIncentiveAppDescrptionPopupActivity", "wideImageUrl " + wideBannerUrl);
            }
        }

        // The title and description are written straight from the offer; the views' line limits
        // set in the builders decide how much of each is shown.
        titleText.setText(offer.getTitle());

        descriptionText.setText(offer.getDescription());

        if (Weltaren.verbose) {
            Log.i("OfferIncentiveAppDescrptionPopupActivity", "offer.getCurrencyImageUrl() " + offer.getCurrencyImageUrl());
        }

        // A DecimalFormat built with no pattern uses the default locale's number format with
        // grouping, so 1500 becomes "1,500" in an English locale, and it shows at most three
        // fraction digits.
        final DecimalFormat formatter = new DecimalFormat();
        formatter.setDecimalSeparatorAlwaysShown(false);

        if (Weltaren.verbose) {
            Log.i("OfferIncentiveAppDescrptionPopupActivity", "credits text: " + offer.getCredits() + "\n" + offer.getCreditsName());
        }
        final String credits = formatter.format(offer.getCredits());

        if (Weltaren.verbose) {
            Log.i("OfferIncentiveAppDescrptionPopupActivity", credits + "\n" + offer.getCreditsName());
        }
        // The amount and the currency name go on separate lines, filling the two lines reserved
        // for creditsText.
        creditsText.setText(credits + "\n" + offer.getCreditsName());
        // The icon comes from AssetManager by the offer's type; the currency image URL is only
        // logged above and is not loaded here.
        currencyIcon.setImageBitmap(AssetManager.getAdTypeBitmap(offer.getType()));

        // ConfigLoader builds the status line from the whole offer.
        statusText.setText(ConfigLoader.getStatusText(offer));

        // The button label is looked up through ConfigLoader with INSTALL.
        actionButton.setText(ConfigLoader.getStringOr("INSTALL", ConfigLoader.getString("INSTALL")));

        // Both listeners get this activity: the action button gets a PopupDetailsClickListener and
        // the close button a PopupInstallClickListener.
        actionButton.setOnClickListener(new PopupDetailsClickListener(this));

        closeButton.setOnClickListener(new PopupInstallClickListener(this));

    }
}
