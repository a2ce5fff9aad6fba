/*
 * Shows a full-screen, non-touch-modal detail screen for one offer passed in the launching intent,
 * then hands off to OfferActivity when the offer is opened. onCreate reads the offer, an optional
 * popup animation and a request code from the extras. It builds an OfferItemView and fills its
 * icon, title, summary, credit amount, type icon and action texts from the offer. The confirm and
 * close buttons get listeners that receive this activity, and openOffer passes the offer's URL and
 * type ordinal to OfferActivity.
 */
package com.weltaren.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.weltaren.AssetManager;
import com.weltaren.ConfigLoader;
import com.weltaren.WeltarenUtils;
import com.weltaren.Weltaren;
import com.weltaren.imaging.ImageLoader;
import com.weltaren.model.WeltarenAdType;
import com.weltaren.model.WeltarenOffer;
import com.weltaren.view.animations.PopupAnimation;
import com.weltaren.view.animations.WeltarenScaleAnimation;

import java.text.DecimalFormat;

public class OfferDescriptionActivity extends Activity{
	/**
	 * The offer being described; it stays null when the intent carries no offer extra, and then
	 * the view is shown unfilled.
	 */
	WeltarenOffer offer;
	private PopupAnimation animation;
	private OfferItemView contentLayout;
	
	/**
	 * Request code from the launching intent; it is zero when the extra is absent.
	 */
	int requestCode = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Not-touch-modal lets touches outside this window's bounds go to the windows behind it.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		// Window features must be requested before setContentView, so this runs at the top of
		// onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		
		super.onCreate(savedInstanceState);
		// The WeltarenUtils calls run after super.onCreate and before any view is built.
		WeltarenUtils.prepare(this);
		
		WeltarenUtils.setUp(this);
		WeltarenUtils.initialize(this);
		
		
		
		
		Intent intent = getIntent();
		if(intent != null){
			Bundle extras = intent.getExtras();
			if(extras != null){
				// Extras are read on every creation; a recreated activity's intent still carries
				// them.
				offer = extras.getParcelable("OFFER_EXTRA");
				animation = extras.getParcelable("ANIMATION_EXTRA");
				
				try {
					// getInt returns 0 for a missing key, so requestCode keeps its default in that
					// case.
					this.requestCode = extras.getInt("REQUEST_CODE_EXTRA");
					if(Weltaren.verbose)Log.i("OfferDescriptionActivity"," requestcode: "+ this.requestCode);
				} catch (Exception e) {
					if(Weltaren.verbose)Log.i("OfferDescriptionActivity"," missing requestcode");
				}
				
				
			}
		}
		contentLayout = new OfferItemView(this);
		
		setContentView(contentLayout);
		
		// Everything below, including the close button's listener, is set up only when an offer
		// arrived.
		if(offer != null){
			ImageView icon = contentLayout.getIconView();
			if(icon != null){
				if(Weltaren.verbose)Log.i("OfferDescriptionActivity","offer.getSquareImageUrl() " + offer.getSquareImageUrl());
				ImageLoader.loadImage(icon,offer.getSquareImageUrl(),0,null );
			}
			TextView title = contentLayout.getTitleView();
			if(title != null){
				title.setText(offer.getTitle());
			}
			TextView summary =  contentLayout.getSummaryView();
			if(summary != null){
				summary.setText(offer.getDescription());
			}
			RatingBar ratingbar = contentLayout.getRatingBar();
			if(ratingbar != null){
				// INVISIBLE hides the bar but keeps its space in the layout.
				ratingbar.setVisibility(View.INVISIBLE);
			}
			if(WeltarenAdType.APP_INSTALL == offer.getType()){
				if(ratingbar != null){
					// the ranking is read but the rating is always reset to zero
					offer.getRanking();
					ratingbar.setRating(0);
				}
			}
			ImageView currencyIcon = contentLayout.getLeftIconView();
			if(currencyIcon != null){
				
				
				// Accumulation offers show the bundled accumulation icon; other offers load their
				// currency image from its URL.
				if(offer.getIsOfferForAccumulation()){
					if(Weltaren.verbose)Log.i("OfferDescriptionActivity", "offer showing accumulation image");
					Bitmap bitmap = AssetManager.accumulationIcon.getBitmap();
					if(bitmap != null){
						currencyIcon.setImageBitmap(bitmap);
					}
				} else{
					if(Weltaren.verbose)Log.i("OfferDescriptionActivity","offer.getCurrencyImageUrl() " + offer.getCurrencyImageUrl());
					ImageLoader.loadImage(currencyIcon, offer.getCurrencyImageUrl(), 0, null);
				}
				
				
			}
			
			TextView description =  contentLayout.getDescriptionView();
			if(description != null){
				
				double credits;
				if(offer.getIsOfferForAccumulation()){
					credits = offer.getAccumulationOfferPoints();
				} else {
					credits = offer.getCredits();
				}
				
				// Example: credits of 150.0 format as "150" and 2.5 as "2.5"; the default pattern
				// follows the device locale, so a US English locale prints 1500 as "1,500".
				DecimalFormat df = new DecimalFormat();
				df.setDecimalSeparatorAlwaysShown(false);
				
				if(Weltaren.verbose)Log.i("OfferDescriptionActivity","credits text: "+ credits + "\n" + offer.getCreditsName()  );
				
				String text = df.format(credits);
				description.setText(text + "\n" + offer.getCreditsName());
						
			}
			
			
			
			
			
			ImageView offerTypeIcon = contentLayout.getRightIconView();
			if(offerTypeIcon != null && offer.getType() != null){
				offerTypeIcon.setImageBitmap(AssetManager.getAdTypeBitmap(offer.getType()));
			}
			
			TextView actionText = contentLayout.getActionTextView();
			if(actionText != null){
				actionText.setText(ConfigLoader.getActionText(offer));
			}
			
			Button actionButton = contentLayout.getActionButton();
			if(actionButton != null){
				// App-install offers label the button with the INSTALL string and every other type
				// with EARN, each falling back to its built-in default.
				if(offer.getType() == WeltarenAdType.APP_INSTALL){
					actionButton.setText(ConfigLoader.getString("INSTALL",ConfigLoader.getDefaultString("INSTALL")));
				} else {
					actionButton.setText(ConfigLoader.getString("EARN",ConfigLoader.getDefaultString("EARN")));
				}
				actionButton.setOnClickListener(new OfferConfirmClickListener(this));
			}
			contentLayout.getCloseButton().setOnClickListener(new OfferCancelClickListener(this));
			
			if(animation!= null){
				Animation scale;
				// Only a scale animation is applied; the screen coordinates it carries seed the
				// scale, and a delay of 0 starts all children together.
				if(animation instanceof WeltarenScaleAnimation){
					scale = WeltarenScaleAnimation.scaleAnimation(((WeltarenScaleAnimation) animation).getScreenChoords());
					LayoutAnimationController controller = new LayoutAnimationController(scale, 0);
					contentLayout.setLayoutAnimation(controller);
					
				}
			}
			
		}
		
	}
	
	
	
	
	@Override
	public void onResume() {


		super.onResume();
	}




	/**
	 * Only delegates; the content view is not rebuilt on a configuration change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {


		super.onConfigurationChanged(newConfig);
	}
	
	
	// closes this screen and opens the offer itself
	void openOffer(WeltarenOffer offer) {
		Intent intent = new Intent(this, OfferActivity.class);
		Log.i("OfferDescriptionActivity", " openOffer");
		intent.putExtra("clickURL", offer.getUrl());
		// The type is sent as its ordinal, so reordering WeltarenAdType changes what the receiver
		// decodes. An offer without a type sends none, so the receiver falls back to its default.
		if(offer.getType() != null)
			intent.putExtra("conversionType", offer.getType().ordinal());
		// finish is called before startActivity; the new activity is still launched because finish
		// only schedules this one's close.
		finish();
		startActivity(intent);
	}

}
