/*
 * Shows one WeltarenOffer as a card built by AdCardView, filled from the "OFFER_EXTRA" parcelable,
 * and reports the user's choice back to the caller. Tapping the action button or the card calls
 * finishWithOffer, which returns RESULT_OK with the offer only when a nonzero "REQUEST_CODE_EXTRA"
 * was supplied. The close button returns RESULT_CANCELED. Extras are read only on a fresh start,
 * so after recreation the offer is null, the card stays unfilled and only the card click handler
 * is attached.
 */
package com.weltaren.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.weltaren.AssetCache;
import com.weltaren.BitmapLoadListener;
import com.weltaren.Dimens;
import com.weltaren.Localisation;
import com.weltaren.Weltaren;
import com.weltaren.images.ImageLoader;
import com.weltaren.model.WeltarenAdType;
import com.weltaren.model.WeltarenOffer;
import com.weltaren.view.animations.WeltarenAnimation;
import com.weltaren.view.animations.WeltarenScaleAnimation;

import java.text.DecimalFormat;

/**
 * The activity itself is the click listener for the whole card.
 */
public class OfferDescriptionActivity extends Activity implements OnClickListener {
    
    /**
     * Null when the intent has no extras or the activity is recreated, so all card filling is
     * guarded by a null check.
     */
    private WeltarenOffer    offer;
    private WeltarenAnimation animation;
    private AdCardView contentView;
    
    /**
     * While this is 0, accepting the offer does nothing and the activity stays open.
     */
    int requestCode = 0;
    
    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(final Bundle bundle) {
        
        // let touches outside the window reach the windows behind it
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        // hide activity control bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        super.onCreate(bundle);
        
        // Screen size is initialised before the card view is constructed.
        Dimens.initScreenSize(this);
        
        Intent intent = getIntent();
        
        if (intent != null && intent.getExtras() != null) {
            
            // A non-null bundle means the activity is being recreated, and the intent extras are
            // skipped.
            if (bundle == null) {

                Bundle data = intent.getExtras();
                
                this.offer     = data.getParcelable("OFFER_EXTRA");
                this.animation = data.getParcelable("ANIMATION_EXTRA");
                
                try {
                    // Bundle.getInt returns 0 for a missing key, and that 0 leaves finishWithOffer
                    // inactive.
                    this.requestCode = data.getInt("REQUEST_CODE_EXTRA");
                    if (Weltaren.verbose) Log.i("OfferDescriptionActivity"," requestcode: "+this.requestCode);
                    
                } catch (Exception e) {
                    if (Weltaren.verbose) Log.i("OfferDescriptionActivity"," missing requestcode");
                }
            }
        }
        
        // create content view
        contentView = new AdCardView(this);
        setContentView(contentView);
        
        if (offer != null) {
            
            // card image view
            ImageView image = contentView.getImage();
            
            if (image != null) {
                if (Weltaren.verbose) Log.i("OfferDescriptionActivity","offer.getSquareImageUrl() "+offer.getSquareImageUrl());
                ImageLoader.load(image, offer.getSquareImageUrl(), null, null);
            }
            
            // set title label
            TextView title = contentView.getTitle();
            if (title != null) {
                title.setText(offer.getTitle());
            }
            
            // set description label
            TextView description = contentView.getDescription();
            if (description != null) {
                description.setText(new String(offer.getDescription()+""));
            }
            
            // hide rating
            RatingBar rating = contentView.getRating();
            if (rating != null) {
                // The rating bar is always made invisible; for app installs it is also set to 0.
                rating.setVisibility(View.INVISIBLE);
            }
            
            // set rating
            if (WeltarenAdType.APP_INSTALL == offer.getType() && rating != null) {
                double rate = offer.getRanking();
                rating.setRating(0);
            }
            
            // set credits image icon
            ImageView appIcon = contentView.getAppIcon();
            
            if (appIcon != null) {
                
                // Accumulation offers show the bundled accumulation icon; all other offers load
                // the currency image from its URL.
                if (offer.getIsOfferForAccumulation()) {
                    
                    if (Weltaren.verbose) Log.i("OfferDescriptionActivity","offer showing accumulation image");
                    
                    AssetCache.loadImage(this, "ic_accumulation.png", new BitmapLoadListener() {

                        @Override
                        public void onBitmapLoaded(Bitmap responseBitmap) {
                            appIcon.setImageBitmap(responseBitmap);
                        }

                        @Override
                        public void onBitmapFailed() {}
                    });
                    
                } else {
                    if (Weltaren.verbose) Log.i("OfferDescriptionActivity","offer.getCurrencyImageUrl() "+offer.getCurrencyImageUrl());
                    ImageLoader.load(appIcon, offer.getCurrencyImageUrl(), null, null);
                }
            }
            
            // set credits label
            TextView credits = contentView.getAppName();
            if (credits != null) {
                
                double pointValue;
                
                // The number shown follows the same choice: accumulation points for accumulation
                // offers, plain credits otherwise.
                if (offer.getIsOfferForAccumulation()) {
                    pointValue = offer.getAccumulationOfferPoints();
                } else {
                    pointValue = offer.getCredits();
                }
                
                // A default DecimalFormat uses the locale pattern with grouping and up to three
                // fraction digits, so 1500.0 shows as "1,500" in a US locale and 2.5 shows as
                // "2.5". The credits name follows on a second line.
                DecimalFormat df = new DecimalFormat();
                df.setDecimalSeparatorAlwaysShown(false);
                if (Weltaren.verbose) Log.i("OfferDescriptionActivity","credits text: "+pointValue+"\n"+offer.getCreditsName());
                
                credits.setText(new StringBuilder(""+df.format(pointValue)).append("\n").append(offer.getCreditsName()).toString());
            }
            
            // set ad type icon
            ImageView paymentIcon = contentView.getCategoryIcon();
            
            if (paymentIcon != null) {
                // When the offer has no type, the category icon is left empty.
                if (offer.getType() != null) {
                    AssetCache.loadAdTypeImage(this, offer.getType(), new BitmapLoadListener() {

                        @Override
                        public void onBitmapLoaded(Bitmap responseBitmap) {
                            paymentIcon.setImageBitmap(responseBitmap);                 
                        }

                        @Override
                        public void onBitmapFailed() {}
                    });
                }
            }
            
            // set price label
            TextView category = contentView.getCategoryName();
            if (category != null) {
                // The category label actually holds the offer's price.
                category.setText(offer.getPrice());
            }
            
            // action button
            Button actionButton = contentView.getActionButton();
            if (actionButton != null) {
                
                // get incent / non incent labels for button
                if (offer.getType() == WeltarenAdType.APP_INSTALL) {
                    actionButton.setText(
                        Localisation.getOrDefault("NON_INCENT_ACCEPT_BUTTON",
                            Localisation.getLocalised("NON_INCENT_ACCEPT_BUTTON"))
                    );
                    
                } else {
                    actionButton.setText(
                        Localisation.getOrDefault("INCENT_ACCEPT_BUTTON",
                            Localisation.getLocalised("INCENT_ACCEPT_BUTTON"))
                    );
                }
                actionButton.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        
                        finishWithOffer();
                    }
                });
            }
            
            // close button
            contentView.getCloseButton().setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
            
            // start animation
            if (animation != null && animation instanceof WeltarenScaleAnimation) {
                LayoutAnimationController lc = new LayoutAnimationController(WeltarenScaleAnimation.scaleAnimation(((WeltarenScaleAnimation) animation).getScreenChoords()), 0);
                contentView.setLayoutAnimation(lc);
            }
        }
        
        // Attached even when the offer is null, so a tap on the card always reaches
        // finishWithOffer.
        contentView.setOnClickListener(this);
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * Puts the offer back under "OFFER_EXTRA" and finishes with RESULT_OK, but only when the
     * caller supplied a nonzero request code.
     */
    final void finishWithOffer() {
        
        if (requestCode != 0) {
            Intent result = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("OFFER_EXTRA", offer);
            result.putExtras(bundle);
            
            setResult(RESULT_OK, result);
            finish();
        }
    }
    
    @Override
    public void onClick(View v) {
       // A tap anywhere on the card counts the same as pressing the action button.
       finishWithOffer();
    }
}
