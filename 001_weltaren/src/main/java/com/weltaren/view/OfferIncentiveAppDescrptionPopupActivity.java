/*
 * Builds and fills a popup screen for one offer, on top of an inherited activity that supplies the
 * offer, the root, outline and content layouts, the close and action buttons, and openOffer. Five
 * layout builders arrange the shared view fields in different shapes: landscape and portrait
 * panels, and LONG, WIDE and SQUARE square popups whose size comes from setupLayout. addOfferImage
 * then loads the images, sets the title, description, price and credits text into those same
 * fields, and wires the action and close buttons. creditsTextView is only created inside the
 * layout builders, so one of them has to run before addOfferImage. In the square popups, a tap on
 * the popup body or on the coloured bar opens the offer, and a tap on the surrounding root layout
 * triggers the close button.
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
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaren.AssetCache;
import com.weltaren.BitmapLoadListener;
import com.weltaren.Dimens;
import com.weltaren.Weltaren;
import com.weltaren.images.ImageLoader;
import com.weltaren.images.ImagePadding;
import com.weltaren.model.AdSize;

import java.text.DecimalFormat;

/**
 * Concrete popup for the abstract offer-description activity. Its view fields are the link between
 * the builders, which create or position them, and addOfferImage, which fills them with offer
 * data.
 */
public class OfferIncentiveAppDescrptionPopupActivity extends AbstractOfferDescriptionPopupActivity {

    /**
     * Text views written by addOfferImage. All five layout builders replace creditsTextView, and
     * all of them except buildLongLayout replace priceTextView. addOfferImage therefore writes
     * into whichever instance the builder that ran created.
     */
    private TextView titleTextView, creditsTextView, descriptionTextView, priceTextView;
    /**
     * mainImageView shows the large offer picture chosen in addOfferImage, and iconImageView shows
     * the square image. priceTermImageView receives the offer-type bitmap from AssetCache and is
     * replaced in the same four builders that replace priceTextView.
     */
    private ImageView mainImageView, iconImageView, priceTermImageView;

    /**
     * Creates the shared views that the builders later size and place. creditsTextView is not
     * created here; it only exists once a layout builder has run.
     */
    @Override
    final void buildExtraLayout(Context context) {
        mainImageView = new ImageView(context);
        iconImageView = new ImageView(context);
        titleTextView = new TextView(context);
        descriptionTextView = new TextView(context);
        priceTermImageView = new ImageView(context);
        priceTextView = new TextView(context);
        actionButton = new Button(context);
    }

    /**
     * Puts offer data into views that already exist. The adSize argument selects the main image
     * URL, its padding and the wording of the credits line. A null adSize falls back to an
     * orientation-based image choice and to a locale-formatted credits number. The method reads
     * creditsTextView, actionButton and closeButton, so it fails with a null reference if no
     * builder has created creditsTextView.
     */
    @Override
    protected final void addOfferImage(AdSize adSize) {
        final String squareImageUrl = offer.getSquareImageUrl();
        final String longImageUrl = offer.getLongImageUrl();
        final String wideImageUrl = offer.getWideImageUrl();
        // A square image that is not the icon; it is only used as the main picture for SQUARE.
        final String alternativeSqUrl = offer.getSquareNotIconImageUrl();
        // Read once, so every branch below sees the same orientation.
        final int screenOrientation = getScreenOrientation();
        // Every size except SQUARE, including null, loads the square image into the icon with the
        // same inset on all four sides. A referenceSize of 900 gives 900 / 25 = 36 px. The SQUARE
        // builder never attaches iconImageView, so nothing is loaded for it.
        if (AdSize.SQUARE != adSize) {
            if (Weltaren.verbose)
                Log.i("OfferIncentiveAppDescrptionPopupActivity", "sqrImgUrl " + squareImageUrl);
            final int margin = Dimens.referenceSize / 25;
            final ImagePadding padding = new ImagePadding(margin, margin, margin, margin);
            ImageLoader.load(iconImageView, squareImageUrl, null, padding);
        }
        int margin;
        int vMargin;
        int hMargin;
        ImagePadding padding;

        // The labelled block lets each size handled by the switch jump past the orientation
        // fallback with break loadMainImage. Only a null adSize, or an enum constant not listed in
        // the switch, reaches the fallback code.
        loadMainImage:
        {
            // This guard is required because a switch on a null enum reference throws
            // NullPointerException.
            if (adSize != null)
                switch (adSize) {
                    case LONG:
                        if (Weltaren.verbose)
                            Log.i("OfferIncentiveAppDescrptionPopupActivity", "Square Popup: getting Long Drawable");
                        // LONG gets a small first and third padding value and a large second and
                        // fourth one. With referenceSize 900, portrait gives 900 / 15 = 60 and
                        // (int) (900 / 3.5) = 257, and landscape gives 45 and 180.
                        if (Configuration.ORIENTATION_PORTRAIT == screenOrientation) {
                            margin = Dimens.referenceSize / 15;
                            vMargin = (int) (Dimens.referenceSize / 3.5);
                        } else {
                            margin = Dimens.referenceSize / 20;
                            vMargin = Dimens.referenceSize / 5;
                        }
                        padding = new ImagePadding(margin, vMargin, margin, vMargin);
                        ImageLoader.load(mainImageView, longImageUrl, null, padding);
                        break loadMainImage;
                    case WIDE:
                        if (Weltaren.verbose)
                            Log.i("OfferIncentiveAppDescrptionPopupActivity", "Square Popup: getting Wide Drawable");
                        // WIDE swaps the roles used for LONG. With referenceSize 900, hMargin and
                        // vMargin are 257 and 60 in portrait, and 180 and 45 in landscape.
                        if (Configuration.ORIENTATION_PORTRAIT == screenOrientation) {
                            hMargin = (int) (Dimens.referenceSize / 3.5);
                            vMargin = Dimens.referenceSize / 15;
                        } else {
                            hMargin = Dimens.referenceSize / 5;
                            vMargin = Dimens.referenceSize / 20;
                        }
                        padding = new ImagePadding(hMargin, vMargin, hMargin, vMargin);
                        ImageLoader.load(mainImageView, wideImageUrl, null, padding);
                        break loadMainImage;
                    case SQUARE:
                        if (Weltaren.verbose)
                            Log.i("OfferIncentiveAppDescrptionPopupActivity", "Square Popup: getting Square Drawable");
                        // SQUARE uses smaller insets on both axes. For referenceSize 900 they are
                        // 100 and 60 in portrait, and 90 and 56 in landscape, since 900 / 16
                        // truncates to 56.
                        if (Configuration.ORIENTATION_PORTRAIT == screenOrientation) {
                            hMargin = Dimens.referenceSize / 9;
                            vMargin = Dimens.referenceSize / 15;
                        } else {
                            hMargin = Dimens.referenceSize / 10;
                            vMargin = Dimens.referenceSize / 16;
                        }
                        padding = new ImagePadding(hMargin, vMargin, hMargin, vMargin);
                        // This branch loads the non-icon square URL, not squareImageUrl, into the
                        // main view.
                        ImageLoader.load(mainImageView, alternativeSqUrl, null, padding);
                        break loadMainImage;
                }

            // Fallback for a null adSize. Landscape prefers the long image and portrait prefers
            // the wide one. Each switches to the other URL when the preferred one is empty or
            // equals the fixed upload URL literal.
            if (Configuration.ORIENTATION_LANDSCAPE == screenOrientation) {
                String imageUrl = longImageUrl;
                // TextUtils.isEmpty treats null and "" as missing. Because it is checked first,
                // equals is never called on a null URL.
                if (TextUtils.isEmpty(longImageUrl) || longImageUrl.equals("http://static.cdn.example/upload/null")) {
                    imageUrl = wideImageUrl;
                    if (Weltaren.verbose)
                        Log.i("OfferIncentiveAppDescrptionPopupActivity",
                                "long image url invalid, trying to use wide image url");
                }

                // For referenceSize 900, margin is 100 and vMargin is 150.
                margin = Dimens.referenceSize / 9;
                vMargin = Dimens.referenceSize / 6;
                padding = new ImagePadding(margin, vMargin, margin, vMargin);
                ImageLoader.load(mainImageView, imageUrl, null, padding);
                if (Weltaren.verbose)
                    Log.i("OfferIncentiveAppDescrptionPopupActivity", "longImageUrl " + imageUrl);

            } else {
                String imageUrl = wideImageUrl;
                if (TextUtils.isEmpty(wideImageUrl) || wideImageUrl.equals("http://static.cdn.example/upload/null")) {
                    imageUrl = longImageUrl;
                    if (Weltaren.verbose)
                        Log.i("OfferIncentiveAppDescrptionPopupActivity",
                                "wide image url invalid, trying to use long image url");
                }
                // For referenceSize 900, margin is 75 and vMargin is 50.
                margin = Dimens.referenceSize / 12;
                vMargin = Dimens.referenceSize / 18;
                padding = new ImagePadding(margin, vMargin, margin, vMargin);
                ImageLoader.load(mainImageView, imageUrl, null, padding);
                if (Weltaren.verbose)
                    Log.i("OfferIncentiveAppDescrptionPopupActivity", "wideImageUrl " + imageUrl);
            }
        }

        titleTextView.setText(offer.getTitle());
        // Concatenating with "" turns the value into a String, so a null description is shown as
        // the four letters null.
        descriptionTextView.setText(offer.getDescription() + "");
        if (Weltaren.verbose)
            Log.i("OfferIncentiveAppDescrptionPopupActivity", "offer.getCurrencyImageUrl() " + offer.getCurrencyImageUrl());

        // A DecimalFormat created without a pattern uses the default locale's number format.
        // Grouping and decimal marks therefore follow the device locale, and at most three
        // fraction digits are kept. In an English locale, 1500.0 prints as 1,500 and 2.12345
        // prints as 2.123. The result is only displayed in the final else branch below.
        final DecimalFormat formatter = new DecimalFormat();

        // A whole value is printed without a trailing separator, so 3.0 becomes 3.
        formatter.setDecimalSeparatorAlwaysShown(false);
        if (Weltaren.verbose)
            Log.i("OfferIncentiveAppDescrptionPopupActivity", "credits text: " + offer.getCredits() + "\n"
                    + offer.getCreditsName());

        double credits = offer.getCredits();

        String formatted = formatter.format(credits);
        if (Weltaren.verbose)
            Log.i("OfferIncentiveAppDescrptionPopupActivity", formatted + "\n" + offer.getCreditsName());

        // The bitmap for the offer's type arrives through the listener and is set on the
        // priceTermImageView field as it stands when the callback runs. A failed load leaves that
        // view empty.
        AssetCache.loadAdTypeImage(this, offer.getType(), new BitmapLoadListener() {
            @Override
            public final void onBitmapLoaded(Bitmap responseBitmap) {
                priceTermImageView.setImageBitmap(responseBitmap);
            }

            @Override
            public final void onBitmapFailed() {

            }
        });

        priceTextView.setText(offer.getPrice());

        // LONG, WIDE and SQUARE each pass their own localisation key and text, together with the
        // credits cast to int and the credits name. The cast truncates, so 12.9 credits appear as
        // 12. None of these three branches sets the actionButton label.
        if (adSize != null && adSize == AdSize.LONG) {
            creditsTextView.setText(com.weltaren.Localisation.format("INCENT_SQUARE_AD_LONG_LAYOUT_REWARD_TEXT",
                    com.weltaren.Localisation.getLocalised("INCENT_SQUARE_AD_LONG_LAYOUT_REWARD_TEXT"), String
                    .valueOf((int) offer.getCredits()), offer.getCreditsName()));
        } else if (adSize != null && adSize == AdSize.WIDE) {
            creditsTextView.setText(com.weltaren.Localisation.format("INCENT_SQUARE_AD_WIDE_LAYOUT_ACCEPT_BUTTON",
                            com.weltaren.Localisation.getLocalised("INCENT_SQUARE_AD_WIDE_LAYOUT_ACCEPT_BUTTON"),
                    String
                            .valueOf((int)
                                            offer.getCredits()),
                    offer.getCreditsName()
            ));
        } else if (adSize != null && adSize == AdSize.SQUARE) {
            creditsTextView.setText(com.weltaren.Localisation.format("INCENT_SQUARE_AD_SQUARE_LAYOUT_ACCEPT_BUTTON",
                            com.weltaren.Localisation.getLocalised("INCENT_SQUARE_AD_SQUARE_LAYOUT_ACCEPT_BUTTON"),
                    String
                            .valueOf((int)
                                            offer.getCredits()),
                    offer.getCreditsName()
            ));
        } else {
            // The newline puts the number and the name on separate lines. The landscape and
            // portrait builders reserve exactly two lines for this view. Only this branch gives
            // actionButton a localised label.
            creditsTextView.setText(formatted + "\n" + offer.getCreditsName());
            actionButton.setText(com.weltaren.Localisation.format("INCENT_ACCEPT_BUTTON", com.weltaren.Localisation.getLocalised("INCENT_ACCEPT_BUTTON")));
        }

        // Tapping actionButton hands the current offer to the inherited openOffer.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                openOffer(offer);
            }
        });

        // The close handler reports the close through Dimens.reportBackPressed with the inherited
        // appId and clientId, then finishes the activity. In the square popups, setupLayout sends
        // taps on the root layout here through performClick.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                long endTime = System.currentTimeMillis();
                long seenDuration = endTime - startTime;
                Dimens.reportBackPressed(getApplicationContext(), appId, clientId);
                OfferIncentiveAppDescrptionPopupActivity.this.finish();
            }
        });
    }

    /**
     * Landscape panel. A white vertical content layout is split equally between the main image on
     * top and a gradient info strip below. The left half of the strip holds the icon, title,
     * credits and price; the right half holds the description above the action button. All
     * parameters are configured first and then attached in one batch before the tree is assembled.
     */
    @Override
    protected final void buildLandscapeLayout(Context context) {
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth(); // deprecated
        int height = display.getHeight(); // deprecated

        // Ten percent of each screen dimension is left empty around the popup and split evenly on
        // both sides. A 1920 x 1080 display gives hspace 192 and vspace 108, so the popup is 1728
        // x 972 with side margins of 96 and top and bottom margins of 54.
        int hspace = (int) (width - width * 0.9);
        int vspace = (int) (height - height * 0.9);
        int popupWidth = width - hspace;
        int popupHeight = height - vspace;
        final FrameLayout.LayoutParams outlineLayoutParams = new FrameLayout.LayoutParams(popupWidth, popupHeight);
        outlineLayoutParams.setMargins(hspace / 2, vspace / 2, hspace / 2, vspace / 2);

        // -3 is neither MATCH_PARENT nor WRAP_CONTENT. Both values are overwritten a few lines
        // later with the popup size, so the content layout gets the same size as the outline.
        final FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(-3, -3);
        contentLayout.setBackgroundColor(Color.WHITE);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayoutParams.width = popupWidth;
        contentLayoutParams.height = popupHeight;

        //
        // Image Layout
        LinearLayout l0_imageLayout = new LinearLayout(context);
        // A height of 0 with weight 1 lets this row share the vertical space with the info row,
        // which also has weight 1, so each row gets half.
        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);

        imageLayoutParams.weight = 1.0f;

        //
        // Image Image Layout
        LinearLayout.LayoutParams offerImageViewNormalLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        offerImageViewNormalLayoutParams.gravity = Gravity.CENTER;

        // CENTER_CROP fills the whole row and crops whatever part of the loaded picture does not
        // fit.
        mainImageView.setScaleType(ScaleType.CENTER_CROP);
        offerImageViewNormalLayoutParams.setMargins(2, 2, 2, 2);

        // Gradient for the Info Layout
        // gradient colors
        int[] colors = new int[2];
        // Both gradient layers below use these two colours, in opposite directions.
        colors[0] = 0xFF295476;
        colors[1] = 0xFF608593;

        // Outer Info Layout
        final LinearLayout l1_offerInfoLayout = new LinearLayout(context);
        LinearLayout.LayoutParams offerInfoLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        // Set margins
        offerInfoLayoutParams.weight = 1;
        offerInfoLayoutParams.setMargins(2, 2, 2, 2);
        l1_offerInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The two layers are drawn in array order, so the right-to-left gradient is drawn over the
        // left-to-right one. The view has not been measured yet, so getWidth and getHeight return
        // 0 here. The background still takes the view's bounds when it is drawn.
        Drawable[] layers = new Drawable[2];
        GradientDrawable l1_LeftBg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        l1_LeftBg.setSize(l1_offerInfoLayout.getWidth() / 2, l1_offerInfoLayout.getHeight() / 2);
        GradientDrawable l1_rightBg = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
        l1_rightBg.setSize(l1_offerInfoLayout.getWidth() / 2, l1_offerInfoLayout.getHeight() / 2);
        layers[0] = l1_LeftBg;
        layers[1] = l1_rightBg;
        LayerDrawable l1_Bg = new LayerDrawable(layers);
        l1_offerInfoLayout.setBackgroundDrawable(l1_Bg);

        // Left Info Layout
        RelativeLayout l2_infoLeftLayout = new RelativeLayout(context);
        // Each column asks for half the content width and also has weight 1, so the remaining
        // space is shared equally. With 1728 px of content, each column starts at 864.
        LinearLayout.LayoutParams infoLeftLayoutLayoutParams = new LinearLayout.LayoutParams(contentLayoutParams.width / 2,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        infoLeftLayoutLayoutParams.weight = 1;
        infoLeftLayoutLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        // Icon Image View
        int imageWidth = (int) (height * .3);
        // contentLayoutParams.height / 24 is the spacing unit throughout this panel; 972 / 24 = 40
        // px.
        infoLeftLayoutLayoutParams.setMargins(contentLayoutParams.height / 24, 0, 0, 0);

        RelativeLayout.LayoutParams offerIconImageViewLayoutParams = new RelativeLayout.LayoutParams(imageWidth, imageWidth);
        iconImageView.setLayoutParams(offerIconImageViewLayoutParams);
        // RelativeLayout rules refer to these ids. The title and the credits group sit RIGHT_OF 1,
        // the credits group sits BELOW 2, and the price group sits BELOW 3. Ids only need to be
        // unique among the children of one RelativeLayout, which is why descriptionTextView can
        // also use 1 in the right column.
        iconImageView.setId(1);

        // Title Text View
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        RelativeLayout.LayoutParams offerTitleTextViewLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        offerTitleTextViewLayoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
        offerTitleTextViewLayoutParams.setMargins(contentLayoutParams.height / 24, 0, 0, 0);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(0.04f));
        titleTextView.setId(2);
        // Long titles wrap to at most three lines and end with an ellipsis.
        titleTextView.setMaxLines(3);
        titleTextView.setEllipsize(TruncateAt.END);

        // Credits grouping layout
        LinearLayout l3_creditGroupingLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams l3_creditGroupingLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        l3_creditGroupingLayoutParams.setMargins(contentLayoutParams.height / 24, 0, 0, 0);
        l3_creditGroupingLayoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
        l3_creditGroupingLayoutParams.addRule(RelativeLayout.BELOW, 2);
        l3_creditGroupingLayout.setId(3);
        l3_creditGroupingLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Credit Text View
        creditsTextView = new TextView(context);
        creditsTextView.setTextColor(Color.WHITE);
        creditsTextView.setMinLines(2);
        creditsTextView.setMaxLines(2);
        creditsTextView.setEllipsize(TruncateAt.END);
        creditsTextView.setTypeface(Typeface.SANS_SERIF);
        creditsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(0.04f));
        LinearLayout.LayoutParams offerCreditTextViewLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        // Price grouping layout
        LinearLayout l3_priceGroupingLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams l3_priceGroupingLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        l3_priceGroupingLayoutParams.setMargins(contentLayoutParams.height / 24, 0, 0, 0);
        l3_priceGroupingLayout.setOrientation(LinearLayout.HORIZONTAL);
        l3_priceGroupingLayoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
        l3_priceGroupingLayoutParams.addRule(RelativeLayout.BELOW, 3);
        // Price term image
        priceTermImageView = new ImageView(context);
        // The price-term image is a square of contentLayoutParams.width / 24, which is 72 px for a
        // 1728 px content width. The price text below uses the same height so the two line up in
        // one row.
        LinearLayout.LayoutParams offerPriceTermImageViewLayoutParams = new LinearLayout.LayoutParams(contentLayoutParams.width / 24,
                contentLayoutParams.width / 24);
        priceTermImageView.setScaleType(ScaleType.CENTER_INSIDE);
        // Price Text
        LinearLayout.LayoutParams offerPriceTextViewLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, contentLayoutParams.width / 24);
        // This gap is based on height, unlike the image size above, which is based on width.
        offerPriceTextViewLayoutParams.leftMargin = contentLayoutParams.height / 24;
        priceTextView = new TextView(context);
        priceTextView.setTextColor(Color.WHITE);
        priceTextView.setTypeface(Typeface.SANS_SERIF);
        priceTextView.setSingleLine(true);
        priceTextView.setEllipsize(TruncateAt.END);
        priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(0.04f));
        // Bottom gravity places the single line of text at the base of its fixed-height box, level
        // with the bottom of the image.
        priceTextView.setGravity(Gravity.BOTTOM);

        // End of Left layout

        RelativeLayout l4_infoRightLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams infoRightLayoutLayoutParams = new LinearLayout.LayoutParams(contentLayoutParams.width / 2,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        infoRightLayoutLayoutParams.setMargins(0, 0, contentLayoutParams.height / 24, 0);
        infoRightLayoutLayoutParams.weight = 1;
        infoRightLayoutLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        // Description text view
        descriptionTextView.setTextColor(Color.WHITE);
        descriptionTextView.setTypeface(Typeface.SANS_SERIF);
        // The description takes exactly three lines. setLineSpacing(-3, 1) removes 3 px between
        // lines so the text fits more tightly.
        descriptionTextView.setMinLines(3);
        descriptionTextView.setMaxLines(3);
        descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(0.04f));
        // This id has to be set before the action button's BELOW rule reads it with getId. Before
        // setId is called, getId returns View.NO_ID, and the rule would not match the description.
        descriptionTextView.setId(1);
        descriptionTextView.setLineSpacing(-3, 1);
        RelativeLayout.LayoutParams offerDescriptionTextViewLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        offerDescriptionTextViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

        // Accept Credit Button
        actionButton.setTypeface(Typeface.SANS_SERIF);
        RelativeLayout.LayoutParams acceptCreditButtonLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        actionButton.setBackgroundDrawable(Dimens.buttonBackground());

        // The button's padding is width / 6 horizontally and height / 24 vertically: 288 and 40 px
        // for a 1728 x 972 content area.
        actionButton.setPadding(contentLayoutParams.width / 6, contentLayoutParams.height / 24, contentLayoutParams.width / 6,
                contentLayoutParams.height / 24);
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(0.05f));
        actionButton.setTextColor(Color.BLACK);
        acceptCreditButtonLayoutParams.topMargin = contentLayoutParams.height / 24;
        acceptCreditButtonLayoutParams.addRule(RelativeLayout.BELOW, descriptionTextView.getId());
        acceptCreditButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        // The root layout fills the whole window; the popup sits inside it at the margins computed
        // above.
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT));

        closeButton.setBackgroundColor(Color.TRANSPARENT);
        // The close icon arrives asynchronously. If loading fails, the button stays transparent
        // and has no image.
        AssetCache.loadImage(this, "ic_close_button.png", new BitmapLoadListener() {
            @Override
            public final void onBitmapLoaded(Bitmap responseBitmap) {
                closeButton.setImageBitmap(responseBitmap);
            }

            @Override
            public final void onBitmapFailed() {

            }
        });
        closeButton.setScaleType(ScaleType.FIT_XY);
        // The close button is a square with an edge of 15% of the screen height, which is 162 px
        // at 1080. It is pinned top-right and inset by a quarter of each spare space, giving 27 px
        // from the top and 48 px from the right on 1920 x 1080.
        LayoutParams closeButtonLayoutParams = new LayoutParams((int) (height * .15),
                (int) (height * .15), Gravity.RIGHT | Gravity.TOP);
        closeButtonLayoutParams.setMargins(0, vspace / 4, hspace / 4, 0);
        closeButton.setLayoutParams(closeButtonLayoutParams);
        actionButton.setLayoutParams(acceptCreditButtonLayoutParams);
        l0_imageLayout.setLayoutParams(imageLayoutParams);
        mainImageView.setLayoutParams(offerImageViewNormalLayoutParams);
        l1_offerInfoLayout.setLayoutParams(offerInfoLayoutParams);
        l2_infoLeftLayout.setLayoutParams(infoLeftLayoutLayoutParams);
        l4_infoRightLayout.setLayoutParams(infoRightLayoutLayoutParams);
        creditsTextView.setLayoutParams(offerCreditTextViewLayoutParams);
        priceTermImageView.setLayoutParams(offerPriceTermImageViewLayoutParams);
        priceTextView.setLayoutParams(offerPriceTextViewLayoutParams);
        l3_creditGroupingLayout.setLayoutParams(l3_creditGroupingLayoutParams);
        l3_priceGroupingLayout.setLayoutParams(l3_priceGroupingLayoutParams);
        titleTextView.setLayoutParams(offerTitleTextViewLayoutParams);
        descriptionTextView.setLayoutParams(offerDescriptionTextViewLayoutParams);
        contentLayout.setLayoutParams(contentLayoutParams);
        outlineLayout.setLayoutParams(outlineLayoutParams);
        // Combine the layout

        l0_imageLayout.addView(mainImageView);
        // The content holds the image row and the info strip; the strip holds the left column and
        // then the right column, in that order.
        l1_offerInfoLayout.addView(l2_infoLeftLayout);
        l1_offerInfoLayout.addView(l4_infoRightLayout);

        l2_infoLeftLayout.addView(iconImageView);
        l2_infoLeftLayout.addView(titleTextView);
        l2_infoLeftLayout.addView(l3_creditGroupingLayout);
        l2_infoLeftLayout.addView(l3_priceGroupingLayout);

        l3_priceGroupingLayout.addView(priceTermImageView);
        l3_priceGroupingLayout.addView(priceTextView);

        l3_creditGroupingLayout.addView(creditsTextView);

        l4_infoRightLayout.addView(descriptionTextView);
        l4_infoRightLayout.addView(actionButton);

        contentLayout.addView(l0_imageLayout);
        contentLayout.addView(l1_offerInfoLayout);

    }

    /**
     * Portrait panel. It uses the same image-over-info split as landscape, but the info area is a
     * RelativeLayout. The left block with icon, title, credits and price sits at the top, and the
     * block with the description and action button is placed BELOW it and centred. Here each
     * view's parameters are attached as soon as that view is configured.
     */
    @Override
    protected final void buildPortraitLayout(Context context) {
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth(); // deprecated
        int height = display.getHeight(); // deprecated

        // This is the same 10% rule as in landscape. A 1080 x 1920 screen gives hspace 108 and
        // vspace 192, so the popup is 972 x 1728.
        int hspace = (int) (width - width * 0.9);
        int vspace = (int) (height - height * 0.9);
        int popupWidth = width - hspace;
        int popupHeight = height - vspace;

        // Set the gradient color for info layout in form of int array
        int[] colors = new int[2];
        colors[0] = 0xFF295476;
        colors[1] = 0xFF608593;

        // Setup the outmost layout which includes the border
        final FrameLayout.LayoutParams outlineLayoutParams = new FrameLayout.LayoutParams(popupWidth, popupHeight);
        outlineLayoutParams.setMargins(hspace / 2, vspace / 2, hspace / 2, vspace / 2);
        outlineLayout.setLayoutParams(outlineLayoutParams);

        // Setup the second customized layout
        final FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(-3, -3);
        contentLayoutParams.width = popupWidth;
        contentLayoutParams.height = popupHeight;
        contentLayout.setBackgroundColor(Color.WHITE);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setLayoutParams(contentLayoutParams);

        // First layer banner image layout
        LinearLayout l0_imageLayout = new LinearLayout(context);
        LinearLayout.LayoutParams l0_imageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        l0_imageLayoutParams.weight = 1.0f;
        l0_imageLayout.setLayoutParams(l0_imageLayoutParams);
        // Banner image itself
        LinearLayout.LayoutParams offerImageViewNormalLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        offerImageViewNormalLayoutParams.gravity = Gravity.CENTER;
        offerImageViewNormalLayoutParams.setMargins(2, 2, 2, 2); // The margin
                                                                 // for banner
                                                                 // image
        mainImageView.setLayoutParams(offerImageViewNormalLayoutParams);
        mainImageView.setScaleType(ScaleType.CENTER_CROP);

        // Second layer information layout
        RelativeLayout l1_offerInfoLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams l1_offerInfoLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        l1_offerInfoLayoutParams.setMargins(2, 2, 2, 2);
        l1_offerInfoLayoutParams.weight = 1;
        // Set background pic for the second information layout
        Drawable[] layers = new Drawable[2];
        GradientDrawable l1_LeftBg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        l1_LeftBg.setSize(l1_offerInfoLayout.getWidth() / 2, l1_offerInfoLayout.getHeight() / 2);
        GradientDrawable l1_rightBg = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
        l1_rightBg.setSize(l1_offerInfoLayout.getWidth() / 2, l1_offerInfoLayout.getHeight() / 2);
        layers[0] = l1_LeftBg;
        layers[1] = l1_rightBg;
        LayerDrawable l1_Bg = new LayerDrawable(layers);
        // The gradient background and its 0 x 0 sizes work as in the landscape panel, because the
        // view has not been measured yet.
        l1_offerInfoLayout.setBackgroundDrawable(l1_Bg);
        l1_offerInfoLayout.setLayoutParams(l1_offerInfoLayoutParams);

        // Left div layout for second information layout
        RelativeLayout l2_infoLeftLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams l2_infoLeftLayoutLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        l2_infoLeftLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        l2_infoLeftLayout.setLayoutParams(l2_infoLeftLayoutLayoutParams);
        // Id 4 has to be set before the right block's BELOW rule reads it with
        // l2_infoLeftLayout.getId() further down.
        l2_infoLeftLayout.setId(4);

        // Add component to the l2_infoLeftLayout
        // Add icon image view for the app
        int imageWidth = (int) (height * .15);
        // These margins are set on a parameter object that was already passed to the view. The
        // view keeps that same object, so the margins still apply at layout time. width / 24 is
        // the spacing unit here: 972 / 24 = 40.
        l2_infoLeftLayoutLayoutParams.setMargins(contentLayoutParams.width / 24, contentLayoutParams.width / 24,
                contentLayoutParams.width / 24, 0);
        RelativeLayout.LayoutParams offerIconImageViewLayoutParams = new RelativeLayout.LayoutParams(imageWidth, imageWidth);
        // The icon is centred vertically in the left block. The title, credits and price are
        // stacked RIGHT_OF it by id 1.
        offerIconImageViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        iconImageView.setLayoutParams(offerIconImageViewLayoutParams);
        iconImageView.setId(1);
        // Add title layout for app
        RelativeLayout.LayoutParams offerTitleTextViewLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        offerTitleTextViewLayoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
        offerTitleTextViewLayoutParams.leftMargin = contentLayoutParams.width / 24;
        titleTextView.setLayoutParams(offerTitleTextViewLayoutParams);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(0.04f));
        titleTextView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setId(2);

        // Credit grouping layout
        LinearLayout l3_creditGroupingLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams l3_creditGroupingLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        l3_creditGroupingLayoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
        l3_creditGroupingLayoutParams.addRule(RelativeLayout.BELOW, 2);
        l3_creditGroupingLayoutParams.leftMargin = contentLayoutParams.width / 24;
        l3_creditGroupingLayout.setLayoutParams(l3_creditGroupingLayoutParams);
        l3_creditGroupingLayout.setId(3);
        l3_creditGroupingLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Add Credit text view layout
        creditsTextView = new TextView(context);
        LinearLayout.LayoutParams offerCreditTextViewLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        creditsTextView.setLayoutParams(offerCreditTextViewLayoutParams);
        creditsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(0.04f));
        creditsTextView.setEllipsize(TruncateAt.END);
        creditsTextView.setTextColor(Color.WHITE);
        creditsTextView.setTypeface(Typeface.SANS_SERIF);
        creditsTextView.setMinLines(2);
        creditsTextView.setMaxLines(2);

        // Add price layout
        LinearLayout l3_priceGroupingLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams l3_priceGroupingLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        l3_priceGroupingLayoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
        l3_priceGroupingLayoutParams.addRule(RelativeLayout.BELOW, 3);
        l3_priceGroupingLayoutParams.leftMargin = contentLayoutParams.width / 24;
        l3_priceGroupingLayout.setLayoutParams(l3_priceGroupingLayoutParams);
        l3_priceGroupingLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Add price image view
        priceTermImageView = new ImageView(context);
        // The price image is height / 24 on each side, which is 1728 / 24 = 72 px. The price text
        // row uses the same height so the two stay level.
        LinearLayout.LayoutParams offerPriceTermImageViewLayoutParams = new LinearLayout.LayoutParams(contentLayoutParams.height / 24,
                contentLayoutParams.height / 24);
        priceTermImageView.setLayoutParams(offerPriceTermImageViewLayoutParams);
        priceTermImageView.setScaleType(ScaleType.CENTER_INSIDE);

        // Add price text view
        priceTextView = new TextView(context);
        LinearLayout.LayoutParams offerPriceTextViewLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, contentLayoutParams.height / 24);
        offerPriceTextViewLayoutParams.leftMargin = contentLayoutParams.width / 24;
        priceTextView.setLayoutParams(offerPriceTextViewLayoutParams);
        priceTextView.setTextColor(Color.WHITE);
        priceTextView.setTypeface(Typeface.SANS_SERIF);
        priceTextView.setSingleLine(true);
        priceTextView.setEllipsize(TruncateAt.END);
        priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(0.04f));
        priceTextView.setGravity(Gravity.BOTTOM);

        // Right div of second information layout
        RelativeLayout l4_infoRightLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams l4_infoRightLayoutLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // This rule puts the description and button block under the icon block rather than beside
        // it, which is the main difference from landscape.
        l4_infoRightLayoutLayoutParams.addRule(RelativeLayout.BELOW, l2_infoLeftLayout.getId());
        l4_infoRightLayoutLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        l4_infoRightLayout.setLayoutParams(l4_infoRightLayoutLayoutParams);

        // Add components to right div of second layer
        // Add layout for description of the app
        RelativeLayout.LayoutParams offerDescriptionTextViewLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        offerDescriptionTextViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        offerDescriptionTextViewLayoutParams.setMargins(contentLayoutParams.width / 24, 0, contentLayoutParams.width / 24, 0);
        descriptionTextView.setLayoutParams(offerDescriptionTextViewLayoutParams);
        descriptionTextView.setTextColor(Color.WHITE);
        descriptionTextView.setTypeface(Typeface.SANS_SERIF);
        descriptionTextView.setMinLines(3);
        descriptionTextView.setMaxLines(3);
        descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(0.04f));
        // Id 1 repeats the icon's id, but the two live in different RelativeLayouts. The button's
        // BELOW rule therefore only matches the description in its own parent.
        descriptionTextView.setId(1);
        descriptionTextView.setLineSpacing(-3, 1);
        // Add the action button
        RelativeLayout.LayoutParams acceptCreditButtonLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        acceptCreditButtonLayoutParams.addRule(RelativeLayout.BELOW, descriptionTextView.getId());
        acceptCreditButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // The button gets equal top and bottom margins of width / 24, which is 40 px for 972.
        acceptCreditButtonLayoutParams.topMargin = contentLayoutParams.width / 24;
        acceptCreditButtonLayoutParams.bottomMargin = contentLayoutParams.width / 24;
        actionButton.setLayoutParams(acceptCreditButtonLayoutParams);
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(0.05f));
        actionButton.setBackgroundDrawable(Dimens.buttonBackground());
        actionButton.setTypeface(Typeface.SANS_SERIF);
        actionButton.setTextColor(Color.BLACK);
        // Devices with a scale of 1 or less get no vertical button padding. Otherwise it is
        // width / 48. For 900 px of content width that means 225 horizontally and 18 vertically.
        if (Dimens.scale <= 1.0f) {
            actionButton.setPadding(contentLayoutParams.width / 4, 0,
                    contentLayoutParams.width / 4, 0);
        } else {
            actionButton.setPadding(contentLayoutParams.width / 4, contentLayoutParams.width / 48,
                    contentLayoutParams.width / 4, contentLayoutParams.width / 48);
        }

        // Add close button
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        AssetCache.loadImage(this, "ic_close_button.png", new BitmapLoadListener() {
            @Override
            public final void onBitmapLoaded(Bitmap responseBitmap) {
                closeButton.setImageBitmap(responseBitmap);
            }

            @Override
            public final void onBitmapFailed() {

            }
        });
        closeButton.setScaleType(ScaleType.FIT_XY);
        // The close button's edge is 15% of the screen width, which is 162 px on a 1080-wide
        // screen. It is inset vspace / 4 = 48 from the top and hspace / 4 = 27 from the right.
        LayoutParams closeButtonLayoutParams = new LayoutParams((int) (width * .15),
                (int) (width * .15), Gravity.RIGHT | Gravity.TOP);
        closeButtonLayoutParams.setMargins(0, vspace / 4, hspace / 4, 0);
        closeButton.setLayoutParams(closeButtonLayoutParams);
        // Combine all of the above
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT));

        // The same tree shape as landscape. Because of the BELOW rule, the right block is drawn
        // under the left block, not next to it.
        l0_imageLayout.addView(mainImageView);
        l1_offerInfoLayout.addView(l2_infoLeftLayout);
        l1_offerInfoLayout.addView(l4_infoRightLayout);

        l2_infoLeftLayout.addView(iconImageView);
        l2_infoLeftLayout.addView(titleTextView);
        l2_infoLeftLayout.addView(l3_creditGroupingLayout);
        l2_infoLeftLayout.addView(l3_priceGroupingLayout);

        l3_priceGroupingLayout.addView(priceTermImageView);
        l3_priceGroupingLayout.addView(priceTextView);

        l3_creditGroupingLayout.addView(creditsTextView);

        l4_infoRightLayout.addView(descriptionTextView);
        l4_infoRightLayout.addView(actionButton);

        contentLayout.addView(l0_imageLayout);
        contentLayout.addView(l1_offerInfoLayout);
    }

    /**
     * LONG square popup. The main image and an info column sit side by side at equal width, and an
     * icon with a rounded backdrop is overlaid at the top centre through a second FrameLayout
     * child. The info column is split by weight into title, price term, reward, description and a
     * coloured action bar that opens the offer on release. This builder reuses priceTermImageView
     * and priceTextView from buildExtraLayout and only replaces creditsTextView.
     */
    @Override
    final void buildLongLayout(Context context) {
        // Prepare the display size.
        int popupSquareEdge = setupLayout();
        // For a 1080 x 1920 screen, setupLayout returns 972, and (int) (972 / 4.5) gives a 216 px
        // icon edge.
        int headerIconEdge = (int) (popupSquareEdge / 4.5);

        FrameLayout generalAdFrame = new FrameLayout(context);
        FrameLayout.LayoutParams generalAdFrameParameters = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        generalAdFrame.setLayoutParams(generalAdFrameParameters);
        generalAdFrame.setBackgroundColor(Color.TRANSPARENT);

        LinearLayout generalAdLayout = new LinearLayout(context);
        LinearLayout.LayoutParams generalAdLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        generalAdLayout.setOrientation(LinearLayout.HORIZONTAL);
        generalAdLayout.setLayoutParams(generalAdLayoutParams);

        // One parameter object with weight 1 is shared by mainImageView and infoLayout, so each
        // takes half the width of this horizontal row: 486 px for 972. Changing this object
        // changes both views.
        LinearLayout.LayoutParams equalWeightLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
        mainImageView.setLayoutParams(equalWeightLayoutParams);
        mainImageView.setBackgroundColor(Color.BLACK);
        mainImageView.setScaleType(ScaleType.FIT_XY);

        // The row weights 0.325 + 0.325 + 0.80 + 1.65 + 0.70 add up to 3.80. Each row gets its
        // weight divided by 3.80 of the height, so the description gets about 43%. If a row's
        // weight changes, the weight sum has to change with it.
        LinearLayout infoLayout = new LinearLayout(context);
        infoLayout.setLayoutParams(equalWeightLayoutParams);
        infoLayout.setOrientation(LinearLayout.VERTICAL);

        // Sum of the weights of the info rows below.
        infoLayout.setWeightSum(3.80f);

        // The attaching frame layout
        FrameLayout iconFrame = new FrameLayout(context);
        FrameLayout.LayoutParams iconFrameParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        iconFrame.setLayoutParams(iconFrameParams);
        iconFrame.setBackgroundColor(Color.TRANSPARENT);

        // The slightly bigger than the icon, rounded rectangle
        int roundedAroundIconMargin = (int) (headerIconEdge * 0.14);
        // The backdrop is 14% larger than the icon. With a 216 px icon, the extra margin is (int)
        // 30.24 = 30 and the backdrop edge is 246.
        int iconRoundedBackgroundSize = headerIconEdge + roundedAroundIconMargin;
        FrameLayout.LayoutParams iconBGLayoutParams = new FrameLayout.LayoutParams(
                iconRoundedBackgroundSize, iconRoundedBackgroundSize);
        iconBGLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        RoundedRectView iconRoundedBackground = new RoundedRectView(context,
                iconRoundedBackgroundSize, iconRoundedBackgroundSize);
        iconRoundedBackground.setLayoutParams(iconBGLayoutParams);

        // The icon itself
        FrameLayout.LayoutParams iconLayoutParams = new FrameLayout.LayoutParams(
                headerIconEdge, headerIconEdge);
        iconLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        // Half the extra margin is applied at the top, so the icon sits centred inside its
        // backdrop with 15 px on each side. Both views are already centred horizontally by
        // gravity.
        iconLayoutParams.topMargin = roundedAroundIconMargin / 2;
        iconImageView.setLayoutParams(iconLayoutParams);

        // Title TextView.
        LinearLayout.LayoutParams infoLayoutTitleParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0, 0.325f);
        // The title starts half the backdrop's width in from the left (123 px) and leaves the full
        // 30 px margin above it.
        infoLayoutTitleParams.setMargins(iconRoundedBackgroundSize / 2, roundedAroundIconMargin, 0,
                0);
        titleTextView.setGravity(Gravity.CENTER_VERTICAL);
        titleTextView.setLayoutParams(infoLayoutTitleParams);
        titleTextView.setTextColor(Color.parseColor("#5b5b5b"));
        titleTextView.setPadding(roundedAroundIconMargin / 2, roundedAroundIconMargin / 2, 0, 0);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(0.042f));
        titleTextView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);

        // The grouping layout for price term and price.
        LinearLayout infoLayoutPriceTermGrouping = new LinearLayout(context);
        LinearLayout.LayoutParams infoLayoutPriceTermGroupingParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0, 0.325f);
        // The price row is inset by half the icon edge, which is 108 px, and keeps half the extra
        // margin below it.
        infoLayoutPriceTermGroupingParams.setMargins(headerIconEdge / 2, 0, 0,
                roundedAroundIconMargin / 2);
        infoLayoutPriceTermGrouping.setLayoutParams(infoLayoutPriceTermGroupingParams);
        infoLayoutPriceTermGrouping.setOrientation(LinearLayout.HORIZONTAL);
        infoLayoutPriceTermGrouping.setGravity(Gravity.CENTER_VERTICAL);

        // How to acquire the app.
        priceTermImageView
                .setPadding(0, roundedAroundIconMargin * 3 / 4, 0, roundedAroundIconMargin * 3 / 4);
        // The actual cost
        priceTextView.setTextColor(Color.parseColor("#5b5b5b"));
        // priceTextView here is the instance created in buildExtraLayout, because this builder
        // does not replace it.
        priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(0.038f));
        priceTextView.setPadding(0, 0, 0, roundedAroundIconMargin / 4);
        // When the offer's price term is free, the price gets a different colour and a bold
        // typeface instead of the plain grey set above.
        if (offer.getIsOfferPriceTermFree()) {
            priceTextView.setTextColor(Color.parseColor("#438136"));
            priceTextView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        }

        // The bar about your potential rewards
        LinearLayout infoLayoutRewardBarGrouping = new LinearLayout(context);
        LinearLayout.LayoutParams infoLayoutRewardBarGroupingParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0, 0.80f);
        infoLayoutRewardBarGrouping.setPadding(0, roundedAroundIconMargin / 2, 0, 0);
        infoLayoutRewardBarGrouping.setLayoutParams(infoLayoutRewardBarGroupingParams);
        infoLayoutRewardBarGrouping.setOrientation(LinearLayout.HORIZONTAL);
        infoLayoutRewardBarGrouping.setGravity(Gravity.CENTER_VERTICAL);

        // Reward Image View.
        ImageView offerCreditImageView = new ImageView(context);
        // The currency icon is half the backdrop's width (123 px) and fills the bar's height. Its
        // top and bottom padding of twice the extra margin (60 px) shrinks the visible picture.
        LinearLayout.LayoutParams offerCreditImageViewParams = new LinearLayout.LayoutParams(
                iconRoundedBackgroundSize / 2, LayoutParams.MATCH_PARENT);
        offerCreditImageView.setLayoutParams(offerCreditImageViewParams);
        offerCreditImageView.setPadding(0, roundedAroundIconMargin * 2,
                0, roundedAroundIconMargin * 2);

        // Set currency image
        String currencyImageUrl = offer.getCurrencyImageUrl();
        // The currency image is loaded with no padding, unlike the main image and the icon.
        ImageLoader.load(offerCreditImageView, currencyImageUrl, null, null);

        // Reward text View.
        creditsTextView = new TextView(context);

        LinearLayout.LayoutParams offerCreditTextViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        creditsTextView.setLayoutParams(offerCreditTextViewParams);
        creditsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(0.041f));
        creditsTextView.setTextColor(Color.parseColor("#5b5b5b"));
        creditsTextView.setEllipsize(TruncateAt.END);
        creditsTextView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        // These margins are set after setLayoutParams, but on the same object the view holds, so
        // they still take effect.
        offerCreditTextViewParams.leftMargin = roundedAroundIconMargin / 2;
        offerCreditTextViewParams.rightMargin = roundedAroundIconMargin;

        // The description. This will occupy the greatest amount of space in
        // info layout.
        LinearLayout.LayoutParams infoLayoutContentDescriptionParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0, 1.65f);
        infoLayoutContentDescriptionParams.gravity = Gravity.TOP | Gravity.LEFT;
        infoLayoutContentDescriptionParams.leftMargin = roundedAroundIconMargin;
        infoLayoutContentDescriptionParams.rightMargin = roundedAroundIconMargin;
        descriptionTextView.setLayoutParams(infoLayoutContentDescriptionParams);
        descriptionTextView.setTextColor(Color.parseColor("#5b5b5b"));
        descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(0.04f));
        descriptionTextView.setEllipsize(TruncateAt.END);

        // Action Button
        LinearLayout infoLayoutActionButtonGrouping = new LinearLayout(context);
        LinearLayout.LayoutParams infoLayoutActionButtonGroupingParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0, 0.70f);
        infoLayoutActionButtonGrouping.setLayoutParams(infoLayoutActionButtonGroupingParams);
        infoLayoutActionButtonGrouping.setOrientation(LinearLayout.HORIZONTAL);
        infoLayoutActionButtonGrouping.setGravity(Gravity.CENTER);
        infoLayoutActionButtonGrouping.setBackgroundColor(Color.parseColor("#00ffc6"));
        // The bar opens the offer through the highlight listener rather than a click listener, so
        // the press colour changes while the finger is down.
        OnTouchListener openOfferOnTouchListener = createHighlightTouchListener(infoLayoutActionButtonGrouping);
        infoLayoutActionButtonGrouping.setOnTouchListener(openOfferOnTouchListener);

        // The Icons go here.
        ImageView actionButtonImageView = new ImageView(context);
        LinearLayout.LayoutParams actionButtonImageViewParams = new LinearLayout.LayoutParams(
                iconRoundedBackgroundSize / 2, LayoutParams.WRAP_CONTENT);
        actionButtonImageView.setLayoutParams(actionButtonImageViewParams);
        Drawable actionDrawable = getResources().getDrawable(android.R.drawable.stat_sys_download_done);
        actionButtonImageView.setImageDrawable(actionDrawable);

        // The text goes here.
        final TextView actionButtonTextView = new TextView(context);
        LinearLayout.LayoutParams actionButtonTextViewParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        actionButtonTextViewParams.leftMargin = roundedAroundIconMargin / 2;
        actionButtonTextView.setLayoutParams(actionButtonTextViewParams);
        actionButtonTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(0.045f));
        actionButtonTextView.setTextColor(Color.parseColor("#5b5b5b"));
        actionButtonTextView.setEllipsize(TruncateAt.END);
        actionButtonTextView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        actionButtonTextView.setText(com.weltaren.Localisation.format(
                "INCENT_SQUARE_AD_LONG_LAYOUT_ACCEPT_BUTTON",
                com.weltaren.Localisation.getLocalised("INCENT_SQUARE_AD_LONG_LAYOUT_ACCEPT_BUTTON")));

        // The close button keeps its own size and sits at the top left, popupSquareEdge / 65 from
        // the top, which is 14 px for 972.
        LayoutParams closeButtonLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
        closeButtonLayoutParams.setMargins(0, popupSquareEdge / 65, 0, 0);
        closeButton.setLayoutParams(closeButtonLayoutParams);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        AssetCache.loadImage(this, "ic_close_button.png", new BitmapLoadListener() {
            @Override
            public final void onBitmapLoaded(Bitmap responseBitmap) {
                closeButton.setImageBitmap(responseBitmap);
            }

            @Override
            public final void onBitmapFailed() {

            }
        });
        // Assemble the view hierarchy.
        contentLayout.addView(generalAdFrame);
        // generalAdFrame draws later children on top, so iconFrame is drawn over the image and
        // info row. Inside iconFrame, the backdrop is added before the icon so the icon is drawn
        // over it.
        generalAdFrame.addView(generalAdLayout);
        generalAdFrame.addView(iconFrame);
        generalAdLayout.addView(mainImageView);
        generalAdLayout.addView(infoLayout);
        iconFrame.addView(iconRoundedBackground);
        iconFrame.addView(iconImageView);
        infoLayout.addView(titleTextView);
        infoLayout.addView(infoLayoutPriceTermGrouping);
        infoLayoutPriceTermGrouping.addView(priceTermImageView);
        infoLayoutPriceTermGrouping.addView(priceTextView);
        infoLayout.addView(infoLayoutRewardBarGrouping);
        infoLayoutRewardBarGrouping.addView(offerCreditImageView);
        infoLayoutRewardBarGrouping.addView(creditsTextView);
        infoLayout.addView(descriptionTextView);
        infoLayout.addView(infoLayoutActionButtonGrouping);
        infoLayoutActionButtonGrouping.addView(actionButtonTextView);
    }

    /**
     * WIDE square popup. The main image is on top and the info area below, at equal heights, with
     * the icon and backdrop overlaid at the left edge and centred vertically. The info half stacks
     * a fixed-height top bar with the title and price term, a description area, and a coloured
     * action bar holding the currency image and the credits text.
     */
    @Override
    final void buildWideLayout(Context context) {
        // Prepare the display size.
        int popupSquareEdge = setupLayout();
        // For a popup edge of 972, the icon edge is 972 / 5 = 194.
        int headerIconEdge = popupSquareEdge / 5;

        FrameLayout generalAdFrame = new FrameLayout(context);
        FrameLayout.LayoutParams generalAdFrameParameters = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        generalAdFrame.setLayoutParams(generalAdFrameParameters);
        generalAdFrame.setBackgroundColor(Color.TRANSPARENT);

        LinearLayout generalAdLayout = new LinearLayout(context);
        LinearLayout.LayoutParams generalAdLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        generalAdLayout.setOrientation(LinearLayout.VERTICAL);
        generalAdLayout.setLayoutParams(generalAdLayoutParams);

        // The shared weight-1 parameters split this vertical layout into two equal halves, 486 px
        // each for 972. As in LONG, editing the object affects both views.
        LinearLayout.LayoutParams equalWeightLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
        mainImageView.setLayoutParams(equalWeightLayoutParams);
        mainImageView.setBackgroundColor(Color.BLACK);
        mainImageView.setScaleType(ScaleType.FIT_XY);

        LinearLayout infoLayout = new LinearLayout(context);
        infoLayout.setLayoutParams(equalWeightLayoutParams);
        infoLayout.setOrientation(LinearLayout.VERTICAL);

        // The attaching frame layout
        FrameLayout iconFrame = new FrameLayout(context);
        FrameLayout.LayoutParams iconFrameParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        iconFrame.setLayoutParams(iconFrameParams);
        iconFrame.setBackgroundColor(Color.TRANSPARENT);

        // The slightly bigger than the icon, rounded rectangle
        int roundedAroundIconMargin = (int) (headerIconEdge * 0.14);
        // The extra margin is (int) (194 * 0.14) = 27, so the backdrop edge is 221.
        int iconRoundedBackgroundSize = headerIconEdge + roundedAroundIconMargin;
        FrameLayout.LayoutParams iconBGLayoutParams = new FrameLayout.LayoutParams(
                iconRoundedBackgroundSize, iconRoundedBackgroundSize);
        iconBGLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        RoundedRectView iconRoundedBackground = new RoundedRectView(context,
                iconRoundedBackgroundSize, iconRoundedBackgroundSize);
        iconRoundedBackground.setLayoutParams(iconBGLayoutParams);

        // The icon itself
        FrameLayout.LayoutParams iconLayoutParams = new FrameLayout.LayoutParams(headerIconEdge,
                headerIconEdge);
        iconLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        // Half the extra margin on the left centres the icon horizontally in the backdrop, 13 px
        // on that side.
        iconLayoutParams.leftMargin = roundedAroundIconMargin / 2;
        iconImageView.setLayoutParams(iconLayoutParams);

        // Top of info layer
        RelativeLayout infoLayoutTopBar = new RelativeLayout(context);
        // The top bar is half an icon edge tall (97 px). It is indented by the full backdrop width
        // (221 px) so it starts to the right of the overlaid icon.
        LinearLayout.LayoutParams infoLayoutTopBarLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, headerIconEdge / 2);
        infoLayoutTopBarLayoutParams.setMargins(iconRoundedBackgroundSize, 0, 0, 0);
        infoLayoutTopBar.setLayoutParams(infoLayoutTopBarLayoutParams);

        // Title TextView.
        final RelativeLayout.LayoutParams offerTitleTextViewLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        offerTitleTextViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The title's right margin equals the width of the price-term block, popupSquareEdge / 3 =
        // 324. That block is aligned to the bar's right edge, so the single-line title ellipsizes
        // before running under it.
        offerTitleTextViewLayoutParams.setMargins(0, 0, popupSquareEdge / 3, 0);
        titleTextView.setLayoutParams(offerTitleTextViewLayoutParams);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(0.050f));
        titleTextView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        titleTextView.setTextColor(Color.parseColor("#5b5b5b"));
        titleTextView.setSingleLine(true);
        titleTextView.setEllipsize(TruncateAt.END);

        // Let's separate the title from the rest.
        LinearLayout infoLayoutSeparator = new LinearLayout(context);
        RelativeLayout.LayoutParams separatorLayoutParams = new RelativeLayout.LayoutParams(3,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        separatorLayoutParams.addRule(RelativeLayout.LEFT_OF, 6);
        separatorLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        infoLayoutSeparator.setLayoutParams(separatorLayoutParams);
        // headerIconEdge / 10 gives 19 px for a 194 px icon. The same value is used later as the
        // credits text's left margin inside the action bar.
        int separatorLayoutMargins = headerIconEdge / 10;
        separatorLayoutParams.setMargins(0, separatorLayoutMargins, 0, separatorLayoutMargins);
        separatorLayoutParams.bottomMargin = separatorLayoutMargins;
        infoLayoutSeparator.setBackgroundColor(Color.LTGRAY);

        // The grouping layout for price term and price.
        final int priceTermLayoutPadding = (int) (roundedAroundIconMargin * 0.75);
        RelativeLayout priceTermGeneralLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams priceTermLayoutParams = new RelativeLayout.LayoutParams(
                popupSquareEdge / 3, RelativeLayout.LayoutParams.WRAP_CONTENT);
        priceTermLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The padding is (int) (27 * 0.75) = 20 on the top, right and bottom sides, with none on
        // the left.
        priceTermGeneralLayout.setPadding(0, priceTermLayoutPadding, priceTermLayoutPadding,
                priceTermLayoutPadding);
        priceTermGeneralLayout.setLayoutParams(priceTermLayoutParams);

        LinearLayout priceTermInnerGroupingLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams priceTermGroupingLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        priceTermGroupingLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        priceTermInnerGroupingLayout.setLayoutParams(priceTermGroupingLayoutParams);
        priceTermInnerGroupingLayout.setOrientation(LinearLayout.HORIZONTAL);
        final LinearLayout.LayoutParams priceTermLayoutStdParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        priceTermLayoutStdParams.gravity = Gravity.LEFT;
        // How to acquire the app.
        priceTermImageView = new ImageView(context);
        priceTermImageView.setLayoutParams(priceTermLayoutStdParams);
        // The actual cost
        priceTextView = new TextView(context);
        priceTextView.setLayoutParams(priceTermLayoutStdParams);
        priceTextView.setTextColor(Color.parseColor("#5b5b5b"));
        priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(0.038f));
        priceTextView.setSingleLine(true);
        priceTextView.setEllipsize(TruncateAt.END);
        if (offer.getIsOfferPriceTermFree()) {
            priceTextView.setTextColor(Color.parseColor("#438136"));
            priceTextView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        }
        // The info half is popupSquareEdge / 2 tall. After the top bar, the rest is split equally
        // between the description area and the action bar: 486 - 97 = 389, halved to 194 each. The
        // integer division can leave one pixel unassigned.
        final int remainingInfoLayoutHeight = popupSquareEdge / 2 - headerIconEdge / 2;

        // Main reading area for the description.
        final int halfOfRemainingInfoLayoutHeight = remainingInfoLayoutHeight / 2;
        LinearLayout infoLayoutMainTextLayout = new LinearLayout(context);
        final LinearLayout.LayoutParams infoLayoutMainTextLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, halfOfRemainingInfoLayoutHeight);
        infoLayoutMainTextLayout.setLayoutParams(infoLayoutMainTextLayoutParams);

        // The description keeps half the extra margin on every side, 13 px for 27.
        final int descriptionMargin = roundedAroundIconMargin / 2;

        LinearLayout.LayoutParams descriptionTextViewLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        descriptionTextViewLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        descriptionTextViewLayoutParams.setMargins(descriptionMargin, descriptionMargin,
                descriptionMargin, descriptionMargin);
        descriptionTextView.setLayoutParams(descriptionTextViewLayoutParams);
        descriptionTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        descriptionTextView.setTextColor(Color.parseColor("#5b5b5b"));
        descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(0.045f));
        descriptionTextView.setEllipsize(TruncateAt.END);

        // Advertising button.
        final int mainButtonLayoutHeight = halfOfRemainingInfoLayoutHeight;
        LinearLayout infoLayoutMainButtonLayout = new LinearLayout(context);
        final LinearLayout.LayoutParams infoLayoutMainButtonLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, mainButtonLayoutHeight);
        infoLayoutMainButtonLayout.setLayoutParams(infoLayoutMainButtonLayoutParams);
        // Like the LONG bar, this one opens the offer through the highlight touch listener rather
        // than a click listener.
        infoLayoutMainButtonLayout.setBackgroundColor(Color.parseColor("#00ffc6"));
        infoLayoutMainButtonLayout.setGravity(Gravity.CENTER);
        final OnTouchListener openOfferOnTouchListener = createHighlightTouchListener(infoLayoutMainButtonLayout);
        infoLayoutMainButtonLayout.setOnTouchListener(openOfferOnTouchListener);

        // Advertising button's content
        LinearLayout infoLayoutMainButtonContentLayout = new LinearLayout(context);
        final LinearLayout.LayoutParams infoLayoutMainButtonContentLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        infoLayoutMainButtonContentLayout.setLayoutParams(infoLayoutMainButtonContentLayoutParams);
        infoLayoutMainButtonContentLayout.setGravity(Gravity.CENTER);
        infoLayoutMainButtonContentLayout.setBackgroundColor(Color.TRANSPARENT);
        infoLayoutMainButtonContentLayout.setOrientation(LinearLayout.HORIZONTAL);

        // The credit text in the advertising button
        creditsTextView = new TextView(context);
        final LinearLayout.LayoutParams offerCreditTextViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        creditsTextView.setLayoutParams(offerCreditTextViewParams);
        creditsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(0.0475f));
        creditsTextView.setTextColor(Color.parseColor("#5b5b5b"));
        creditsTextView.setSingleLine(true);
        creditsTextView.setEllipsize(TruncateAt.END);
        // This margin is set after setLayoutParams, on the same object, so it still separates the
        // credits text from the currency icon.
        offerCreditTextViewParams.leftMargin = separatorLayoutMargins;

        ImageView offerCreditImageView = new ImageView(context);
        final LinearLayout.LayoutParams offerCreditImageViewParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        offerCreditImageView.setLayoutParams(offerCreditImageViewParams);
        String imgUrl = offer.getCurrencyImageUrl();
        ImageLoader.load(offerCreditImageView, imgUrl, null, null);

        LayoutParams closeButtonLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
        closeButtonLayoutParams.setMargins(0, popupSquareEdge / 65, 0, 0);
        closeButton.setLayoutParams(closeButtonLayoutParams);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        AssetCache.loadImage(this, "ic_close_button.png", new BitmapLoadListener() {
            @Override
            public final void onBitmapLoaded(Bitmap responseBitmap) {
                closeButton.setImageBitmap(responseBitmap);
            }

            @Override
            public final void onBitmapFailed() {

            }
        });

        // The same overlay order as LONG: generalAdLayout is added before iconFrame, and the
        // backdrop before the icon, so the icon is drawn on top.
        contentLayout.addView(generalAdFrame);
        generalAdFrame.addView(generalAdLayout);
        generalAdFrame.addView(iconFrame);
        generalAdLayout.addView(mainImageView);
        generalAdLayout.addView(infoLayout);
        iconFrame.addView(iconRoundedBackground);
        iconFrame.addView(iconImageView);
        infoLayout.addView(infoLayoutTopBar);
        infoLayout.addView(infoLayoutMainTextLayout);
        infoLayout.addView(infoLayoutMainButtonLayout);
        infoLayoutTopBar.addView(titleTextView);
        infoLayoutTopBar.addView(priceTermGeneralLayout);
        priceTermGeneralLayout.addView(priceTermInnerGroupingLayout);
        priceTermInnerGroupingLayout.addView(priceTermImageView);
        priceTermInnerGroupingLayout.addView(priceTextView);
        infoLayoutMainTextLayout.addView(descriptionTextView);
        infoLayoutMainButtonLayout.addView(infoLayoutMainButtonContentLayout);
        infoLayoutMainButtonContentLayout.addView(offerCreditImageView);
        infoLayoutMainButtonContentLayout.addView(creditsTextView);
    }

    /**
     * SQUARE popup. A single vertical column is split by weight into top bar, description, main
     * image and action bar. Unlike the other square builders, it attaches neither an icon nor the
     * close button in place. A delayed task moves the close button onto the root layout and
     * shrinks its image.
     */
    @Override
    final void buildSquareLayout(Context context) {
        // Prepare the display size.
        // Result: the size of popupSquareEdge, in pixel.
        int popupSquareEdge = setupLayout();

        // Let's kick off with the main layout.
        LinearLayout generalAdLayout = new LinearLayout(context);
        LinearLayout.LayoutParams generalAdLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        generalAdLayout.setOrientation(LinearLayout.VERTICAL);
        generalAdLayout.setLayoutParams(generalAdLayoutParams);
        // To preserve ratios between headings and inner-layout
        // parts. The entire vertical thing will always be the same.
        generalAdLayout.setWeightSum(7.85f);

        // The top bar: the title and the price term with its image.
        RelativeLayout infoLayoutTopBar = new RelativeLayout(context);
        // The rows share the height by weight out of 7.85 = 1.0 + 1.0 + 4.55 + 1.30. At 972 px
        // that is roughly 124 px for the top bar and for the description, 563 for the image and
        // 161 for the button, before their margins are taken off.
        final LinearLayout.LayoutParams topBarLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
        infoLayoutTopBar.setLayoutParams(topBarLayoutParams);

        // Title TextView.
        final int titleTextViewMarginsLeftRight = popupSquareEdge / 27;
        // For an edge of 972, the title gets 36 px on the left. Its 324 px right margin equals the
        // width of the price-term block, which is aligned to the parent's right edge, so the title
        // ellipsizes instead of overlapping it.
        final int titleTextViewMarginsRight = popupSquareEdge / 3;
        final RelativeLayout.LayoutParams offerTitleTextViewLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        offerTitleTextViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        offerTitleTextViewLayoutParams.setMargins(titleTextViewMarginsLeftRight, 0,
                titleTextViewMarginsRight, 0);
        titleTextView.setLayoutParams(offerTitleTextViewLayoutParams);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(0.050f));
        titleTextView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        titleTextView.setTextColor(Color.parseColor("#5b5b5b"));
        titleTextView.setSingleLine(true);
        titleTextView.setEllipsize(TruncateAt.END);

        // The grouping layout for price term and price.
        RelativeLayout priceTermGeneralLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams priceTermLayoutParams = new RelativeLayout.LayoutParams(
                titleTextViewMarginsRight, RelativeLayout.LayoutParams.WRAP_CONTENT);
        priceTermLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        priceTermLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        priceTermGeneralLayout.setLayoutParams(priceTermLayoutParams);

        LinearLayout priceTermInnerGroupingLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams priceTermGroupingLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The inner price group keeps the same 36 px right inset as the title's left inset, so the
        // top bar is symmetric.
        priceTermGroupingLayoutParams.setMargins(0, 0, titleTextViewMarginsLeftRight, 0);
        priceTermGroupingLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        priceTermInnerGroupingLayout.setLayoutParams(priceTermGroupingLayoutParams);
        priceTermInnerGroupingLayout.setOrientation(LinearLayout.HORIZONTAL);
        // 972 / 25 = 38 px above and below the price-term image sets how tall it appears in the
        // bar.
        final int priceTermImageViewPadding = popupSquareEdge / 25;
        final LinearLayout.LayoutParams priceTermLayoutStdParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        priceTermLayoutStdParams.gravity = Gravity.CENTER_VERTICAL;
        // How to acquire the app.
        priceTermImageView = new ImageView(context);
        priceTermImageView.setLayoutParams(priceTermLayoutStdParams);
        priceTermImageView.setPadding(0, priceTermImageViewPadding, 0, priceTermImageViewPadding);
        // The actual cost
        priceTextView = new TextView(context);
        priceTextView.setLayoutParams(priceTermLayoutStdParams);
        priceTextView.setTextColor(Color.parseColor("#5b5b5b"));
        priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(0.038f));
        priceTextView.setSingleLine(true);
        priceTextView.setEllipsize(TruncateAt.END);
        // A free price term gets a different colour and bold text; otherwise the grey above stays.
        if (offer.getIsOfferPriceTermFree()) {
            priceTextView.setTextColor(Color.parseColor("#438136"));
            priceTextView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        }

        // The description. It will be classically stuck to the bar
        // right below the top information layout.
        final int descriptionMargin = popupSquareEdge / 150;
        // The description keeps the title's 36 px side insets, plus 972 / 150 = 6 px above and
        // below.
        LinearLayout.LayoutParams descriptionTextViewLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
        descriptionTextViewLayoutParams.setMargins(titleTextViewMarginsLeftRight,
                descriptionMargin, titleTextViewMarginsLeftRight, descriptionMargin);
        descriptionTextView.setLayoutParams(descriptionTextViewLayoutParams);
        descriptionTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        descriptionTextView.setTextColor(Color.parseColor("#5b5b5b"));
        descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(0.040f));
        descriptionTextView.setEllipsize(TruncateAt.END);

        // The main offer image.
        final int mainImageMarginsLeftRight = (int) (popupSquareEdge / 6.325);
        // (int) (972 / 6.325) = 153 px is taken off each side, leaving the stretched FIT_XY image
        // 666 px wide.
        final LinearLayout.LayoutParams mainImageLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 4.55f);
        mainImageLayoutParams.setMargins(mainImageMarginsLeftRight, 0, mainImageMarginsLeftRight, 0);
        mainImageView.setLayoutParams(mainImageLayoutParams);
        mainImageView.setScaleType(ScaleType.FIT_XY);

        // The call-to-action button below the main image.
        final int infoLayoutMainButtonTopMargin = popupSquareEdge / 50;
        // The button row sits 972 / 50 = 19 px below the image.
        LinearLayout infoLayoutMainButtonLayout = new LinearLayout(context);
        final LinearLayout.LayoutParams infoLayoutMainButtonLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0, 1.30f);
        infoLayoutMainButtonLayoutParams.setMargins(0, infoLayoutMainButtonTopMargin, 0, 0);

        infoLayoutMainButtonLayout.setLayoutParams(infoLayoutMainButtonLayoutParams);
        infoLayoutMainButtonLayout.setBackgroundColor(Color.parseColor("#00ffc6"));
        infoLayoutMainButtonLayout.setGravity(Gravity.CENTER);
        final OnTouchListener openOfferOnTouchListener = createHighlightTouchListener(infoLayoutMainButtonLayout);
        infoLayoutMainButtonLayout.setOnTouchListener(openOfferOnTouchListener);

        LinearLayout infoLayoutMainButtonContentLayout = new LinearLayout(context);
        final LinearLayout.LayoutParams infoLayoutMainButtonContentLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        infoLayoutMainButtonContentLayout.setLayoutParams(infoLayoutMainButtonContentLayoutParams);
        infoLayoutMainButtonContentLayout.setGravity(Gravity.CENTER);
        infoLayoutMainButtonContentLayout.setBackgroundColor(Color.TRANSPARENT);
        infoLayoutMainButtonContentLayout.setOrientation(LinearLayout.HORIZONTAL);

        creditsTextView = new TextView(context);
        final LinearLayout.LayoutParams offerCreditTextViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        creditsTextView.setLayoutParams(offerCreditTextViewParams);
        creditsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(0.0475f));
        creditsTextView.setTextColor(Color.parseColor("#5b5b5b"));
        creditsTextView.setSingleLine(true);
        creditsTextView.setEllipsize(TruncateAt.END);
        // For 972, the gap between the currency icon and the credits text is 972 / 45 = 21 px.
        offerCreditTextViewParams.leftMargin = popupSquareEdge / 45;

        ImageView offerCreditImageView = new ImageView(context);
        final LinearLayout.LayoutParams offerCreditImageViewParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        offerCreditImageView.setLayoutParams(offerCreditImageViewParams);
        String imgUrl = offer.getCurrencyImageUrl();
        ImageLoader.load(offerCreditImageView, imgUrl, null, null);

        // After a short delay, move the close button from the outline layout
        // into the root layout and shrink its image.
        new Handler().postDelayed(new Runnable() {
            // new Handler() posts to the looper of the thread that called this builder, and this
            // run method executes 500 ms later. It uses popupSquareEdge captured from the
            // enclosing method, and the activity's current closeButton, outlineLayout and
            // rootLayout.
            public final void run() {
                // Multiplying before dividing keeps the integer arithmetic from truncating early.
                // In portrait, the button goes 19 * 972 / 60 = 307 px from the top. In landscape,
                // it goes 972 / 65 = 14 px from the top and 20 * 972 / 65 = 299 px from the left.
                int xTopMargin = 19 * popupSquareEdge / 60;
                int xLeftMargin = 0;
                // The close image is resized to a square of one twentieth of the edge, 48 px for
                // 972.
                final int xBtnNewEdge = popupSquareEdge / 20;
                if (Dimens.getOrientation(OfferIncentiveAppDescrptionPopupActivity.this) == Configuration.ORIENTATION_LANDSCAPE) {
                    xTopMargin = 1 * popupSquareEdge / 65;
                    xLeftMargin = 20 * popupSquareEdge / 65;
                }
                // The button has to leave its current parent before it is added to rootLayout.
                // Adding a view that still has a parent throws IllegalStateException.
                outlineLayout.removeView(closeButton);
                rootLayout.addView(closeButton);
                final LayoutParams closeButtonLayoutParams = new LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP
                                | Gravity.LEFT);
                closeButtonLayoutParams.setMargins(xLeftMargin, xTopMargin, 0, 0);
                closeButton.setLayoutParams(closeButtonLayoutParams);
                closeButton.setBackgroundColor(Color.TRANSPARENT);
                AssetCache.loadImage(OfferIncentiveAppDescrptionPopupActivity.this,
                        "ic_close_button.png", new BitmapLoadListener() {
                            @Override
                            public final void onBitmapLoaded(Bitmap responseBitmap) {
                                // The close bitmap is rescaled without filtering to xBtnNewEdge on
                                // each side before it is shown.
                                final Bitmap resizeBmp = Bitmap.createScaledBitmap(responseBitmap,
                                        xBtnNewEdge, xBtnNewEdge, false);
                                closeButton.setImageBitmap(resizeBmp);
                            }

                            @Override
                            public final void onBitmapFailed() {

                            }
                        });
            }
        }, 500);

        // The order of these addView calls sets the top-to-bottom order: top bar, description,
        // image, then action bar.
        contentLayout.addView(generalAdLayout);
        generalAdLayout.addView(infoLayoutTopBar);
        generalAdLayout.addView(descriptionTextView);
        generalAdLayout.addView(mainImageView);
        generalAdLayout.addView(infoLayoutMainButtonLayout);
        infoLayoutTopBar.addView(titleTextView);
        infoLayoutTopBar.addView(priceTermGeneralLayout);
        priceTermGeneralLayout.addView(priceTermInnerGroupingLayout);
        priceTermInnerGroupingLayout.addView(priceTermImageView);
        priceTermInnerGroupingLayout.addView(priceTextView);
        infoLayoutMainButtonLayout.addView(infoLayoutMainButtonContentLayout);
        infoLayoutMainButtonContentLayout.addView(offerCreditImageView);
        infoLayoutMainButtonContentLayout.addView(creditsTextView);
    }

    /**
     * Shared setup for the LONG, WIDE and SQUARE popups. It makes taps on the root layout act like
     * the close button, sizes the outline as a centred square, and makes taps on the content
     * layout open the offer. It returns the square's edge in pixels, which all three builders
     * scale their dimensions from.
     */
    private int setupLayout() {
        /*
         * Set up the root layout; tapping outside the popup closes it.
         */
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        // performClick runs the closeButton listener set in addOfferImage; before that listener is
        // set, it runs nothing.
        rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                closeButton.performClick();
            }
        });

        /*
         * This part of the layout will decide the size of the main layout which
         * will be later on processed
         */
        DisplayMetrics metrics = new DisplayMetrics();
        // The metrics come from the default display at the moment this method runs, so they
        // reflect the orientation at that time.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Let's define the size in geometrical terms.
        // It will be a square.
        int popupSquareEdge = metrics.widthPixels;
        // The square uses the shorter screen side, which is 1080 on a 1080 x 1920 screen in either
        // orientation. Then 5% of it, (int) 54.0 = 54, is removed from each side, giving 972.
        if (metrics.widthPixels > metrics.heightPixels)
            popupSquareEdge = metrics.heightPixels;
        int margins = (int) (popupSquareEdge * 0.05);
        popupSquareEdge -= 2 * margins;

        // The layout setup itself.
        final FrameLayout.LayoutParams outlineLayoutParams = new FrameLayout.LayoutParams(
                popupSquareEdge, popupSquareEdge);
        outlineLayoutParams.gravity = Gravity.CENTER;
        outlineLayout.setLayoutParams(outlineLayoutParams);
        // A clickable outline handles the taps it receives itself, so they are not passed to the
        // root layout's close behaviour.
        outlineLayout.setClickable(true);

        // Setup contentlayout
        final FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        contentLayout.setBackgroundColor(Color.WHITE);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setLayoutParams(contentLayoutParams);
        // A tap on a blank part of the content opens the offer. The coloured action bars consume
        // their own touches through the highlight listener.
        contentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openOffer(offer);
            }
        });
        return popupSquareEdge;
    }

    /**
     * Returns a listener that darkens the given bar while it is pressed or dragged and opens the
     * offer when the finger lifts. ACTION_DOWN and ACTION_MOVE set the pressed colour. ACTION_UP
     * opens the offer and then falls into default, which restores the resting colour. Any other
     * action, such as ACTION_CANCEL, only restores the resting colour.
     */
    private OnTouchListener createHighlightTouchListener(final LinearLayout viewToChangeBgColors) {
        return new OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        viewToChangeBgColors.setBackgroundColor(Color.parseColor("#00eeb6"));
                        break;
                    case MotionEvent.ACTION_UP:
                        // There is no break here, so execution continues into default and the
                        // colour is restored after openOffer returns.
                        openOffer(offer);
                    default:
                        viewToChangeBgColors.setBackgroundColor(Color.parseColor("#00ffc6"));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        viewToChangeBgColors.setBackgroundColor(Color.parseColor("#00eeb6"));
                        break;
                }
                // Returning true consumes every event, so the bar's touches do not also trigger
                // the content layout's click listener.
                return true;
            }
        };
    }

}
