/*
 * Builds and shows a full-screen popup for one offer on a dimmed backdrop, and hands a click on
 * the offer to OfferActivity. onCreate notifies the event listener and finishes at once unless SDK
 * init succeeded. It then reads the offer, animation and host ids from the intent extras and calls
 * setupLayout. setupLayout creates the shared root, outline, close-button and content views and
 * lets the subclass fill them through the abstract build methods, chosen by the preferred image
 * layout or by screen shape. openOffer starts OfferActivity for a result; a successful result
 * forwards the returned intent and closes the popup.
 */
package com.weltaren.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.weltaren.Dimens;
import com.weltaren.PointsSession;
import com.weltaren.SdkState;
import com.weltaren.Weltaren;
import com.weltaren.WeltarenEventListener;
import com.weltaren.model.AdSize;
import com.weltaren.model.WeltarenOffer;
import com.weltaren.view.animations.WeltarenAnimation;
import com.weltaren.view.animations.WeltarenRotateAnimation;
import com.weltaren.view.animations.WeltarenScaleAnimation;
import com.weltaren.view.animations.WeltarenSideSlideAnimation;

/**
 * Activity to show the offer description popup
 * 
 */
abstract class AbstractOfferDescriptionPopupActivity extends Activity {

	//data
	protected WeltarenOffer offer;
	
	//layout primitives
	protected FrameLayout rootLayout;
	/**
	 * Holds contentLayout and then closeButton, so in this FrameLayout the button is drawn above
	 * the content; every setupLayout call creates a new instance.
	 */
	protected OutlineFrameLayout outlineLayout;
	protected ImageButton closeButton;
	protected LinearLayout contentLayout;
	protected int smallSpacing = 10;
	protected int mediumSpacing = 14;
	protected int largeSpacing = 22;
	protected Button actionButton;
	
	//save
	protected long startTime;
	private static String logTag;
	
	//animation
	protected WeltarenAnimation animation;
	//CHECKSTYLE:OFF
	//HostApp data - passed from within the Weltaren SDK
	//not for external use.
	protected String appId;
    protected String clientId;
    /**
     * Index into AdSize read from the extras, -1 when the extra is missing; getWeltarenImgLayout
     * turns any index AdSize.isValidIndex rejects into null.
     */
    protected int preferredImgLayout;
	//CHECKSTYLE:ON
    public static final String CLIENT_ID_EXTRA = "CLIENT_ID_EXTRA";
    public static final String APP_ID_EXTRA = "APP_ID_EXTRA";
	
    /**
     * Subclass hooks: setupLayout calls buildExtraLayout first, then exactly one of the landscape,
     * portrait, long, wide or square builders, then addOfferImage with the chosen AdSize, which is
     * null when no preferred layout applies.
     */
    abstract void buildLandscapeLayout(Context context);
    abstract void buildPortraitLayout(Context context);
    abstract void buildLongLayout(Context context);
    abstract void buildWideLayout(Context context);
    abstract void buildSquareLayout(Context context);
    abstract void buildExtraLayout(Context context);
    abstract void addOfferImage(AdSize layout);
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);
		
        WeltarenEventListener listener;
        // The listener hears onShowPopup before the init check, so it is notified even when the
        // popup then finishes without showing.
        listener = Weltaren.getEventListener();
        if (listener != null) {
            listener.onShowPopup();
        }
        
        // Without a successful SDK init the activity finishes before any window setup or layout is
        // built.
        if(SdkState.initStatus != SdkState.InitStatus.SUCCESSFUL) {
        	finish();
        	return;
        }
		// The window flags and the no-title feature are set before the content view exists,
		// because requestWindowFeature must be called before setContentView. FLAG_NOT_TOUCH_MODAL
		// lets touches outside this window reach the windows behind it.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
                
        // Dimens is initialised with this activity before Dimens.scale is read below and before
        // any builder runs.
        Dimens.initScreenSize(this);
        
        Intent intent = getIntent();
        // Extras are read on a fresh start and when the activity is recreated from saved state.
        if (intent != null && intent.getExtras() != null) {
            Bundle b = intent.getExtras();
            /*CHECKSTYLE:OFF*/


            this.offer = b.getParcelable("OFFER_EXTRA");
            this.animation = b.getParcelable("ANIMATION_EXTRA");
            this.appId = b.getString(APP_ID_EXTRA);
            this.clientId = b.getString(CLIENT_ID_EXTRA);
            preferredImgLayout = b.getInt("IS_PREFERRED_IMG_LAYOUT_EXTRA", -1);
            /*CHECKSTYLE:ON*/
        }
        
        // Only medium and large spacing shrink on low-density screens; compound assignment narrows
        // the product back to int, e.g. scale 0.75 turns 14 into 10 and 22 into 16, while
        // smallSpacing stays 10.
        if (Dimens.scale <= 1) {
            mediumSpacing *= Dimens.scale;
            largeSpacing *= Dimens.scale;
        }
        
        //And build the pop1 s. t. we can show it when the popup is shown.
        setupLayout();
        // onBackPressed subtracts this start time from the current time.
        this.startTime = System.currentTimeMillis();
        
        // The chosen animation is set as a layout animation on rootLayout, so it runs when the
        // root's children are first laid out. A rootLayout rebuilt later by onConfigurationChanged
        // gets none.
        if (animation != null) {
            Animation ani;
            if (animation instanceof WeltarenScaleAnimation) {
                WeltarenScaleAnimation scaleAnim = (WeltarenScaleAnimation) animation;
                ani = WeltarenScaleAnimation.scaleAnimation(scaleAnim.getScreenChoords());
                // A delay of 0 animates all children of rootLayout together. Other WeltarenAnimation
                // types get no animation.
                LayoutAnimationController lac = new LayoutAnimationController(ani, 0);
                rootLayout.setLayoutAnimation(lac);
                
            } else if (animation instanceof WeltarenRotateAnimation) {
                WeltarenRotateAnimation rotAnim = (WeltarenRotateAnimation) animation;
                ani = WeltarenRotateAnimation.rotateAnimation(rotAnim.getScreenChoords());
                LayoutAnimationController lac = new LayoutAnimationController(ani, 0);
                rootLayout.setLayoutAnimation(lac);
                
            } else if (animation instanceof WeltarenSideSlideAnimation) {
                WeltarenSideSlideAnimation sideAnim = (WeltarenSideSlideAnimation) animation;
                ani = WeltarenSideSlideAnimation.slideInAnimation(sideAnim.getScreenChoords());
                LayoutAnimationController lac = new LayoutAnimationController(ani, 0);
                rootLayout.setLayoutAnimation(lac);
                
            }
        }
	}
	
	/**
	 * Method resets the ad showing state
	 * and calls onClosePopup() method from the WeltarenEventListener.
	 * 
	 */
	protected void onPause() {
        // Runs on every pause, including when OfferActivity is started on top of the popup, so the
        // listener also hears onClosePopup then.
        SdkState.adShowingState = SdkState.AdShowingState.NOT_SHOWING_AD;
        if (Weltaren.getEventListener() != null) {
            Weltaren.getEventListener().onClosePopup();
        }
        super.onPause();
	};
	
    @Override
	protected void onStop() {
        // This flag alone decides whether the points session is shown; the verbose log calls the
        // same check a second time.
        final boolean isGoingBackToHostApp = Dimens
                .isGoingBackToHostApp(this);
        if(Weltaren.verbose) {
        	Log.d(logTag, "AbstractOfferAppDescriptionPopupActivity | isGoingBackToHostApp() = " + Dimens
                .isGoingBackToHostApp(this));
        }

        if (isGoingBackToHostApp) {
            PointsSession.getInstance().show(this);
        }

		super.onStop();
	}
	
	//handling back key press
	public void onBackPressed() {
		// handle report back pressed here
		long elapsedTime = System.currentTimeMillis() - startTime;
		// The back press is reported with the app and client ids from the extras before the
		// default handling finishes the activity.
		Dimens.reportBackPressed(getApplicationContext(), appId, clientId);
		super.onBackPressed();
	}
	
	/**
	 * Method opens the offer in the OfferActivity.
	 * 
	 * @param offer WeltarenOffer object
	 */
	protected final void openOffer(WeltarenOffer offer) {
		Intent i = new Intent(this, OfferActivity.class);
		if(Weltaren.verbose) {
			Log.i(logTag, " openOffer");
		}
		// The offer type travels as its enum ordinal, so the receiver must read conversionType
		// against the same enum order.
		i.putExtra("clickURL", offer.getUrl());
		i.putExtra("conversionType", offer.getType().ordinal());
		i.putExtra(APP_ID_EXTRA, appId);
		i.putExtra(CLIENT_ID_EXTRA, clientId);
		// Request code 20 is the one onActivityResult matches.
		this.startActivityForResult(i, 20);
	}
	
	/*CHECKSTYLE:OFF*/
	//Callback for when the OfferActivity finishes. 
	@Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request 20 acts: a returned intent, if any, is started as a new
        // activity and the popup finishes. Any other result leaves the popup open.
        if (requestCode == 20 && resultCode == RESULT_OK) {
            if(Weltaren.verbose) {
            	Log.i(logTag, " OPEN_OFFER_REQUEST_CODE");
            }
            if (data != null) {
                this.startActivity(data);
            }
            finish();
        }
	}
	
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// With a valid preferred layout from the extras the popup keeps its views across
		// configuration changes. Without one, setupLayout rebuilds every view, so the landscape or
		// portrait builder matches the new screen shape.
		if(getWeltarenImgLayout() == null) {
			setupLayout();
		}
	}
	
	/**
	 * Returns null for any index AdSize.isValidIndex rejects, and that null sends setupLayout to
	 * the orientation-based builders.
	 */
	public AdSize getWeltarenImgLayout() {
        if(AdSize.isValidIndex(preferredImgLayout)){
        	return AdSize.fromIndex(preferredImgLayout);
        } else {
        	return null;
        }
    }
	
	/**
	 * Returns ORIENTATION_PORTRAIT, ORIENTATION_LANDSCAPE or ORIENTATION_SQUARE, based on the current
	 * display size.
	 */
	public int getScreenOrientation() {
        // Compares the raw display sides rather than the configuration: 1080x1920 gives portrait,
        // 1920x1080 gives landscape, and equal sides give square, which setupLayout treats like
        // portrait.
        Display getOrient = getWindowManager().getDefaultDisplay();
        int orientation = Configuration.ORIENTATION_SQUARE;

        if (getOrient.getWidth() == getOrient.getHeight()) {
            orientation = Configuration.ORIENTATION_SQUARE;
        } else {
            if (getOrient.getWidth() < getOrient.getHeight()) {
                orientation = Configuration.ORIENTATION_PORTRAIT;
            } else {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            }
        }
        return orientation;
    }
	
	/**
	 * Each call creates new views and setContentView replaces the old tree, so any state held in
	 * earlier views is dropped.
	 */
	private void setupLayout () {
		AdSize layout = getWeltarenImgLayout();
		rootLayout = new FrameLayout(this);
		outlineLayout = new OutlineFrameLayout(this);
		closeButton = new ImageButton(this);
		contentLayout = new LinearLayout(this);
		// buildExtraLayout runs before the views are nested, so it can configure closeButton and
		// contentLayout before they are added.
		buildExtraLayout(this);
		outlineLayout.addView(contentLayout);
		outlineLayout.addView(closeButton);
        rootLayout.addView(outlineLayout);
        // Black at alpha 0xaa, about 67% opaque, dims whatever lies behind the popup.
        rootLayout.setBackgroundColor(0xaa000000);
        if(layout == null) { //or no valid layout found
	        if (Configuration.ORIENTATION_LANDSCAPE == getScreenOrientation()) {
	            buildLandscapeLayout(this);
	        } else {
	            buildPortraitLayout(this);
	        } 
		} else {
			switch(layout) {
			case LONG:
				if(Weltaren.verbose) {
					Log.i(logTag, "Square Popup: LONG LAYOUT");
				}
				buildLongLayout(this);
				break;
			case WIDE:
				if(Weltaren.verbose) {
					Log.i(logTag, "Square Popup: WIDE LAYOUT");
				}
				buildWideLayout(this);
				break;
			case SQUARE:
				if(Weltaren.verbose) {
					Log.i(logTag, "Square Popup: SQUARE LAYOUT");
				}
				buildSquareLayout(this);
				break;
			// Any other AdSize value falls back to screen shape, the same as a null layout.
			default:
				if (Configuration.ORIENTATION_LANDSCAPE == getScreenOrientation()) {
					buildLandscapeLayout(this);
				} else {
					buildPortraitLayout(this);
				}
				break;
			}
		}
		// addOfferImage receives the same possibly null AdSize that picked the builder.
		addOfferImage(layout);
		setContentView(rootLayout);
	}
}
