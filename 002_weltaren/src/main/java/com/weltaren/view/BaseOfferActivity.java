/*
 * Abstract full-screen activity that shows an offer inside a bordered frame over a translucent
 * black backdrop. onCreate reads the offer, animation and ids from the intent extras and shrinks
 * the base text and icon sizes on screens whose scale is at most 1.0. setupLayout then creates
 * fresh root, border, close-button and content views, lets the subclass hooks fill them, and
 * installs the tree. A configuration change runs setupLayout again, so the whole tree is rebuilt
 * for the new orientation. openOffer finishes this screen and starts OfferActivity with the
 * offer's URL and type.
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
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.weltaren.Dimens;
import com.weltaren.model.WeltarenOffer;
import com.weltaren.view.animations.WeltarenAnimation;
import com.weltaren.view.animations.WeltarenRotateAnimation;
import com.weltaren.view.animations.WeltarenScaleAnimation;
import com.weltaren.view.animations.WeltarenSideSlideAnimation;

abstract class BaseOfferActivity extends Activity {

	/**
	 * These view fields are replaced by new objects on each setupLayout call, so a reference kept
	 * from before a configuration change points at a view that is no longer shown.
	 */
	protected FrameLayout rootLayout;
	protected BorderFrameLayout borderLayout;
	protected ImageButton closeButton;
	protected LinearLayout contentLayout;
	protected Button actionButton;

	public static final String APP_ID_EXTRA = "APP_ID_EXTRA";
	public static final String CLIENT_ID_EXTRA = "CLIENT_ID_EXTRA";
	protected String appId;
	protected String clientId;

	/**
	 * Wall-clock milliseconds, set once in onCreate after the first layout; a configuration change
	 * does not reset it.
	 */
	protected long startTime;

	protected WeltarenOffer offer;
	protected WeltarenAnimation animation;

	private static String logTag;

	/**
	 * Called from setupLayout: buildViews always runs first, then buildLandscapeLayout in
	 * landscape or buildPortraitLayout otherwise; setupContent runs after the tree is assembled.
	 */
	abstract void buildLandscapeLayout(Context context);

	abstract void buildPortraitLayout(Context context);

	abstract void buildViews(Context context);

	abstract void setupContent();

	/**
	 * Defaults that onCreate multiplies by Dimens.scale when that scale is at most 1.0.
	 */
	protected int basePadding = 10;
	protected int baseTextSize = 14;
	protected int baseIconSize = 22;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window flags and the no-title feature are set before super.onCreate and setContentView,
		// because requestWindowFeature must come before any content is set. NOT_TOUCH_MODAL lets
		// touches outside this window reach the windows behind it.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);

		Dimens.initScreenSize(this);

		Intent intent = getIntent();
		// Extras are read on every creation; a recreated activity's intent still carries them.
		if (null != intent && intent.getExtras() != null) {
			Bundle b = intent.getExtras();
			offer = b.getParcelable("OFFER_EXTRA");
			animation = b.getParcelable("ANIMATION_EXTRA");
			appId = b.getString(APP_ID_EXTRA);
			clientId = b.getString(CLIENT_ID_EXTRA);
		}

		// The compound assignment narrows the float product back to int: a scale of 0.75 turns 14
		// into 10 (10.5) and 22 into 16 (16.5). Scales above 1.0 keep the defaults.
		if (Dimens.scale <= 1.0f) {
			this.baseTextSize *= Dimens.scale;
			this.baseIconSize *= Dimens.scale;
		}

		// setup screen layout
		setupLayout();

		startTime = System.currentTimeMillis();

		// setup scale animation, if we have one
		if (animation != null) {
			// Only the first matching type is applied. The controller has a delay of 0 and plays
			// when the root is first laid out.
			if (animation instanceof WeltarenScaleAnimation) {
				LayoutAnimationController lac = new LayoutAnimationController(
						WeltarenScaleAnimation.scaleAnimation(((WeltarenScaleAnimation) animation).getScreenChoords()), 0);
				rootLayout.setLayoutAnimation(lac);
				return;
			}
			if (animation instanceof WeltarenRotateAnimation) {
				LayoutAnimationController lac = new LayoutAnimationController(
						WeltarenRotateAnimation.rotateAnimation(((WeltarenRotateAnimation) animation).getScreenChoords()), 0);
				rootLayout.setLayoutAnimation(lac);
				return;
			}
			if (animation instanceof WeltarenSideSlideAnimation) {
				LayoutAnimationController lac = new LayoutAnimationController(
						WeltarenSideSlideAnimation.slideInAnimation(((WeltarenSideSlideAnimation) animation).getScreenChoords()), 0);
				rootLayout.setLayoutAnimation(lac);
				return;
			}
		}
	}

	@Override
	public void onBackPressed() {
		Context context = getApplicationContext();
		// The back press is reported before super.onBackPressed, which finishes the activity.
		Dimens.reportBackPressed(context, appId, clientId);
		super.onBackPressed();
	}

	/**
	 * The offer type is sent as its enum ordinal, so the receiver must map it back through the
	 * same enum order. This screen finishes before the new activity starts.
	 */
	protected final void openOffer(WeltarenOffer offer) {
		Intent intent = new Intent(this, OfferActivity.class);
		Log.i(logTag, " openOffer");
		intent.putExtra("clickURL", offer.getUrl());
		intent.putExtra("conversionType", offer.getType().ordinal());
		finish();
		startActivity(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// re-layout views to new configuration
		setupLayout();
	}
	
	
	/**
	 * Compares the raw display width and height in pixels: 1080x1920 gives portrait, 1920x1080
	 * gives landscape, and equal sides give square.
	 */
	public int getScreenOrientation()
    {
        Display display = getWindowManager().getDefaultDisplay();
        int orientation;

        if(display.getWidth()==display.getHeight()){
            orientation = Configuration.ORIENTATION_SQUARE;
        } else{
            if(display.getWidth() < display.getHeight()){
                orientation = Configuration.ORIENTATION_PORTRAIT;
            }else {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            }
        }
        return orientation;
    }

	/**
	 * Order matters: new containers, then buildViews, then the orientation-specific build, then
	 * assembly, then setupContent, and setContentView last, so the hooks always work on the fresh
	 * objects. The border uses a 2 px stroke.
	 */
	private void setupLayout() {
		rootLayout = new FrameLayout(this);
		borderLayout = new BorderFrameLayout(this, 0xff00ffc6, 2);
		closeButton = new ImageButton(this);
		contentLayout = new LinearLayout(this);

		buildViews(this);
		
		// Any result other than landscape, including square, takes the portrait build.
		if (Configuration.ORIENTATION_LANDSCAPE == getScreenOrientation()) {
			buildLandscapeLayout(this);
		} else {
			buildPortraitLayout(this);
		}
		
		borderLayout.addView(contentLayout); // add linear layout to row layout
		borderLayout.addView(closeButton); // add close x button
		rootLayout.addView(borderLayout); // add border layout to root layout
		rootLayout.setBackgroundColor(0xaa000000); // translucent black

		setupContent();
		setContentView(rootLayout);
	}
}
