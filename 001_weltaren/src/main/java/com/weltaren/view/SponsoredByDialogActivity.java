/*
 * Shows a full-screen, dimmed "Sponsored by" dialog that offers the user a reward and lets them
 * accept it or turn it down. onCreate reads the offer, the ids and an optional entry animation
 * from the intent extras, and the brand bitmap from a static holder. It then builds the view tree
 * in three fixed steps: createViews makes fresh views, configureLayout sizes and wires them from
 * the screen's shorter side, and applyCustomStyle overrides those defaults with the publisher's
 * style settings. When a publisher activity has been set, accepting (by the button or by a tap
 * anywhere on the dialog body) clears the shared SdkState showing flag, passes everything to
 * Weltaren.showSponsoredBy and finishes. Rejecting, closing, tapping the backdrop and pausing also
 * clear that flag.
 */
package com.weltaren.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.weltaren.AssetCache;
import com.weltaren.BitmapLoadListener;
import com.weltaren.Dimens;
import com.weltaren.SdkState;
import com.weltaren.Weltaren;
import com.weltaren.WeltarenGetPointsListener;
import com.weltaren.model.FontFamily;
import com.weltaren.model.SponsoredByViewProperties;
import com.weltaren.model.WeltarenAdType;
import com.weltaren.model.WeltarenSponsoredBy;
import com.weltaren.view.animations.WeltarenAnimation;
import com.weltaren.view.animations.WeltarenRotateAnimation;
import com.weltaren.view.animations.WeltarenScaleAnimation;

/**
 * This Class is responsible for handling the view and behavior of the "Sponsored by" dialog,
 * according to the various customisations and properties as set by the user or the default behavior.
 */
public class SponsoredByDialogActivity extends Activity {
	
	//Extra Fields
	public static final String APP_ID_EXTRA = "APP_ID_EXTRA";
	/**
	 * Keys that onCreate reads from the launching intent. The remaining extras use inline literal
	 * keys, so whoever starts this activity must use exactly those strings.
	 */
	public static final String CLIENT_ID_EXTRA = "CLIENT_ID_EXTRA";
	
	//Colors

	private int defaultColor = 0xC80EA0FF;
	
	private static final int[] shadowAlpha = new int [] {0x87,0,0,0};

	/**
	 * Components are in alpha, red, green, blue order, as Color.argb takes them in
	 * configureLayout; the pressed shade has lower red, green and blue, so it is darker than the
	 * unpressed one.
	 */
	private static final int[] acceptUnpressedArgb = new int [] {0xFF,0x32,0xd3,0x5C};
	private static final int[] acceptPressedArgb = new int [] {0xFF,0x1E,0xBF,0x48};
	
	/**
	 * All four components are zero, so Color.argb turns both into a fully transparent color and
	 * the reject label sits over no visible button fill.
	 */
	private static final int[] rejectUnpressedArgb = new int [] {0,0,0,0};
	private static final int[] rejectPressedArgb = new int [] {0,0,0,0};
	
	/**
	 * Templates run through formatText, so {tokenName} becomes the offer's token name. The accept
	 * template keeps its trailing space and gets "Install " or "Watch " put in front of it.
	 */
	private static String collectTextTemplate = "To Collect Your {tokenName} Now! ";
	private static String rejectTextDefault = "I don't want this reward.";
	

	 
	//Views
	private RelativeLayout rootLayout;
	/**
	 * dialogLayout stacks titleLayout, contentLayout and rejectLayout vertically; every one of
	 * these is replaced on each createViews call.
	 */
	private LinearLayout dialogLayout;
	private RoundCornerLayout titleLayout;
	private RoundCornerLayout contentLayout;
	private LinearLayout rejectLayout;
	private FrameLayout rejectFrame;
	private RelativeLayout contentContainer;
	
	Button acceptButton;
	private TextView acceptText;
	/**
	 * Read by the accept button's touch listener on every event, so an override from
	 * applyCustomStyle takes effect on the next touch without re-registering the listener.
	 */
	public int mAcceptBtnPressedColor;
	public int mAcceptBtnUnpressedColor;
	
	Button rejectButton;
	private TextView rejectText;
	/**
	 * Computed from the reject ARGB arrays in configureLayout; only the unpressed value is applied
	 * to the button there.
	 */
	private int rejectPressedColor;
	private int rejectUnpressedColor;
	
	private ImageView brandImage;
	private TextView titleText;
	private TextView descriptionText;

	/**
	 * The round close control. Its frame starts GONE and is shown only when the style settings ask
	 * for a close button, in which case the reject row is hidden.
	 */
	private CircleButton closeButton;
	private TextView closeText;
	private FrameLayout closeFrame;

	private long startTime;
	
	/**
	 * Parcelable from ANIMATION_EXTRA. onCreate recognises only the scale and rotate subtypes; any
	 * other value, or none, means no layout animation.
	 */
	private WeltarenAnimation animation;
	String appId;
	String clientId;
	String customParams;
	String userStat;
	String level;
	/**
	 * Required by configureLayout and formatText, both of which call its getters without a null
	 * check, so it must be present in the extras.
	 */
	WeltarenSponsoredBy sponsoredBy;
	/**
	 * May be null, in which case applyCustomStyle changes nothing and the defaults from
	 * configureLayout stay.
	 */
	private SponsoredByViewProperties styleSettings;
	private Bitmap brandBitmap;
	
	/**
	 * Static, so it is shared by every instance and must be set through setPublisherActivity
	 * before the dialog is launched; accept actions do nothing while it is null.
	 */
	static Activity publisherActivity;

	/** The loaded brand image: too large for the intent's extras, so it is handed over here. */
	public static final BitmapHolder brandBitmapHolder = new BitmapHolder();

	/**
	 * Static like publisherActivity: set once through setSponsoredByGetPointsListener and passed
	 * on to Weltaren.showSponsoredBy each time the user accepts.
	 */
	protected static WeltarenGetPointsListener getPointsListener;

	protected static String getPointsSecretKey;
	
	/**
	 * Window flags and the no-title feature are requested before super.onCreate and before any
	 * content is set, as requestWindowFeature requires. FLAG_NOT_TOUCH_MODAL lets touches outside
	 * this window reach the windows behind it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		super.onCreate(savedInstanceState);
		
		// Dimens is initialised before configureLayout uses dpToPx and textSize, and
		// reset once the layout is built.
		Dimens.initScreenSize(this);
		styleSettings = Dimens.getViewProperties(this);
		
		Intent intent;
		// Views are built when the start carries extras, on a fresh start and on a recreation alike.
		if ((intent = getIntent()) != null) {
			if (intent.getExtras() != null) {
				Bundle extra = intent.getExtras();
				
				// Cast by its runtime type further down to pick the scale or rotate layout
				// animation.
				this.animation = extra.getParcelable("ANIMATION_EXTRA");
				
				this.appId = extra.getString(APP_ID_EXTRA);
				this.clientId = extra.getString(CLIENT_ID_EXTRA);
				this.customParams = extra.getString("CUSTOM_PARAMS_EXTRA");
				this.userStat = extra.getString("USR_STAT_EXTRA");
				this.level = extra.getString("LEVEL_EXTRA");
				this.sponsoredBy = extra
						.getParcelable("SPONSORED_BY_OBJ_EXTRA");
				
				// Taken from the static holder, not from the extras; a null bitmap leaves
				// brandImage empty.
				this.brandBitmap = brandBitmapHolder.getBitmap();
				
				// Order matters: configureLayout fills the views that createViews made, and
				// applyCustomStyle must run last so that its settings replace the defaults
				// configureLayout applied.
				createViews(this);
				configureLayout(this);
				applyCustomStyle();
			}
		}
		
		startTime = System.currentTimeMillis();
		if (this.animation != null) {
			if (this.animation instanceof WeltarenScaleAnimation) {
				// A delay of 0 starts the animation on every child of rootLayout at the same
				// moment; getScreenChoords supplies the animation's origin data.
				LayoutAnimationController scaleController = new LayoutAnimationController(
						WeltarenScaleAnimation.scaleAnimation(((WeltarenScaleAnimation) this.animation).
								getScreenChoords()), 0.f); 
				rootLayout.setLayoutAnimation(scaleController);
				
			} else if (this.animation instanceof WeltarenRotateAnimation) {
				LayoutAnimationController rotateController = new LayoutAnimationController(
						WeltarenRotateAnimation.rotateAnimation(((WeltarenRotateAnimation) this.animation).
								getScreenChoords()), 0.f);
				rootLayout.setLayoutAnimation(rotateController);
				
			}
		}
		
		// Taps on the dimmed backdrop dismiss the dialog through the reject path. Taps inside the
		// dialog never arrive here, because dialogLayout has its own click listener that consumes
		// them.
		rootLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				rejectButton.performClick();
			}
		});
		
		Dimens.reset();
		
		// The content is set only after the layout animation is attached, so that the animation
		// runs on the first layout pass.
		setContentView(rootLayout);
		
	}
	
	/**
	 * The back press is reported with the app and client ids before the default handling finishes
	 * the activity; onPause then clears the showing state.
	 */
	@Override
	public void onBackPressed() {
		Dimens.reportBackPressed(getApplicationContext(),
				appId, clientId);
		super.onBackPressed();
	}
	
	/**
	 * Every call creates new instances, which lets onConfigurationChanged rebuild the whole tree
	 * without reusing views still attached to the old one.
	 */
	private void createViews(Context ctx) {
		rootLayout = new RelativeLayout(ctx);
		dialogLayout = new LinearLayout(ctx);
		titleLayout = new RoundCornerLayout(ctx,
				Color.parseColor("#2b94d6"), 3,
				(int) Dimens.dpToPx(ctx, 15f));
		contentLayout = new RoundCornerLayout(ctx,
				Color.WHITE, 12,
				(int) Dimens.dpToPx(ctx, 15f));
		rejectLayout = new LinearLayout(ctx);
		brandImage = new ImageView(ctx);
		descriptionText = new TextView(ctx);
		titleText = new TextView(ctx);
		contentContainer = new RelativeLayout(ctx);
		rejectButton = new Button(ctx);
		acceptButton = new RoundedButton(ctx,
				Color.parseColor("#3cbc5b"), (int) Dimens.dpToPx(ctx, 5),
				(int) Dimens.dpToPx(ctx, 2));
	}
	
	/**
	 * Sizes everything from the shorter screen side. On a 1080x1920 display minDimen is 1080,
	 * contentViewSize is 918 and contentViewWidth is 780. It needs createViews to have run and
	 * sponsoredBy to be set, and it also wires all of the click and touch handlers.
	 */
	private void configureLayout(final Context context) {
		Display display = getWindowManager().getDefaultDisplay();
		int displayWidth = display.getWidth();
		int displayHeight = display.getHeight();
		
		int minDimen = displayWidth;
		if (displayHeight < displayWidth) minDimen = displayHeight;
		
		int contentViewSize = (int) (minDimen*0.85f);
		int contentViewWidth = (int) (contentViewSize*0.85);
		
		LinearLayout.LayoutParams contentParams;
		
		
		contentParams = new LinearLayout.LayoutParams(contentViewWidth, contentViewSize);
		contentParams.setMargins(0, 0, 0, 0);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		dialogLayout.setLayoutParams(contentParams);
			
		// The title, content and reject rows take 24%, 62% and 14% of contentViewSize; for 918
		// that gives 220, 569 and 128 px, because each value is truncated.
		LinearLayout.LayoutParams titleLayoutParams =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						(int) (contentViewSize*0.24f));
		titleLayout.setLayoutParams(titleLayoutParams);
		titleLayout.setOrientation(LinearLayout.VERTICAL);
		titleLayout.setGravity(Gravity.CENTER);
				
		LinearLayout.LayoutParams contentLayoutParams =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						(int) (contentViewSize*0.62f));
		contentLayout.setLayoutParams(contentLayoutParams);
		contentLayout.setOrientation(LinearLayout.VERTICAL);	
		contentLayout.setGravity(Gravity.CENTER);
		// For 918 this is 27 px of padding on every side of the white content panel.
		int padding = (int) (contentViewSize*0.03);
		contentLayout.setPadding(padding, padding, padding, padding);
		
		LinearLayout.LayoutParams rejectLayoutParams =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						(int) (contentViewSize*0.14f));
		rejectLayout.setLayoutParams(rejectLayoutParams);
		
		rejectLayout.setBackgroundColor(Color.TRANSPARENT);
		
		rejectLayout.setOrientation(LinearLayout.VERTICAL);
		rejectLayout.setGravity(Gravity.CENTER);
		
		// Converted through Dimens, so the close control keeps the same dp size on any screen
		// density.
		int closeButtonSize = (int) Dimens.dpToPx(context, 20);
		int closeTextSize = (int) Dimens.dpToPx(context, 4);
		
		
		FrameLayout.LayoutParams closeFrameParams = new FrameLayout.LayoutParams(
				closeButtonSize, closeButtonSize);
		closeFrame = new FrameLayout(context);
		closeFrame.setVisibility(View.GONE);
		closeFrame.setLayoutParams(closeFrameParams);
		// Set on the params object after it has been attached; the margin still applies because
		// that same object is read when the frame is laid out.
		closeFrameParams.leftMargin = closeButtonSize;
		
		LinearLayout.LayoutParams closeButtonParams =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
		closeButton = new CircleButton(context);
		closeButton.setLayoutParams(closeButtonParams);
		// Closing reuses the reject button's handler, so closing and rejecting finish and clear
		// state the same way. performClick still runs the listener while the reject frame is GONE.
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				rejectButton.performClick();
			}
		});
		
		LinearLayout closeTextContainer = new LinearLayout(context);
		closeTextContainer.setLayoutParams(closeButtonParams);
		closeTextContainer.setGravity(Gravity.CENTER);
		
		closeText = new TextView(context);
		closeText.setGravity(Gravity.CENTER);
		closeText.setText("X");
		closeText.setTextColor(Color.BLACK);
		closeText.setTextSize(closeTextSize);
		
		
		closeFrame.addView(closeButton);
		closeFrame.addView(closeTextContainer);
		closeTextContainer.addView(closeText);
		
		
		
		// For 918 the frame is 918 x 963 px. It holds the dialog and the close frame, stacked on
		// top of each other.
		FrameLayout megaFrameLayout = new FrameLayout(context);
		FrameLayout.LayoutParams megaFrameLayoutParams =
				new FrameLayout.LayoutParams(contentViewSize,
						(int) (contentViewSize*1.05));
		megaFrameLayout.setLayoutParams(megaFrameLayoutParams);
		
		
		RelativeLayout megaRelativeLayout = new RelativeLayout(context);
		FrameLayout.LayoutParams relativeParams;
		// Enlarged by closeButtonSize in both directions to leave room beside and above the dialog
		// for the close control.
		relativeParams = new FrameLayout.LayoutParams(contentViewWidth + closeButtonSize, contentViewSize + closeButtonSize);
		relativeParams.gravity = Gravity.CENTER;
		megaRelativeLayout.setLayoutParams(relativeParams);
		megaRelativeLayout.setGravity(Gravity.CENTER);
		 megaRelativeLayout.setBackgroundColor(Color.TRANSPARENT);
		
		dialogLayout.addView(titleLayout);
		dialogLayout.addView(contentLayout);
		dialogLayout.addView(rejectLayout);
		
		
		megaRelativeLayout.addView(dialogLayout);
		
		megaFrameLayout.addView(megaRelativeLayout);
		
		megaFrameLayout.addView(closeFrame);
		
		
		rootLayout.addView(megaFrameLayout);
		
		
		// A tap anywhere on the dialog body behaves like the accept button, and it stops backdrop
		// taps from being raised for clicks inside the dialog. With no publisher activity set,
		// nothing happens and the dialog stays open.
		dialogLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (publisherActivity != null) {
					// The showing state is cleared before control passes to Weltaren.showSponsoredBy
					// and this activity finishes.
					SdkState.adShowingState = SdkState.AdShowingState.NOT_SHOWING_AD;
					Weltaren.showSponsoredBy(publisherActivity, appId, clientId, customParams,
							userStat, level, sponsoredBy, getPointsListener,
							getPointsSecretKey);
					finish();
				}
			}
		});
		
		
		rootLayout.setGravity(Gravity.CENTER);
		// Translucent black backdrop; applyCustomStyle replaces it when a window color is
		// configured.
		rootLayout.setBackgroundColor(0xaa000000);
		
		
		
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
		titleText.setLayoutParams(titleParams);
		// An empty or null title falls back to a template, so "{tokenName}" with the token name
		// "Gems" gives "Get More Gems".
		String title = sponsoredBy.getDialogTitle();
		titleText.setTextColor(Color.WHITE);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(0.06f));
		if (!TextUtils.isEmpty(title)) {
			titleText.setText(formatText(title));
		} else {
			titleText.setText(formatText("Get More {tokenName}"));
		}
		
		// Same value as the content row height above; for 918 it is 569, so the brand image is 321
		// x 170 px.
		int contentLayoutHeight = (int) (contentViewSize*0.62f);
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
				(int) (contentViewSize*0.35), 
				(int) (contentLayoutHeight*0.3f));
		imageParams.gravity = Gravity.CENTER;
		
		
		brandImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		brandImage.setLayoutParams(imageParams);
		
		brandImage.setImageBitmap(brandBitmap);
		
		// The description scrolls inside a box of 35% of the content height (199 px for 918), so
		// long text never pushes the accept button out of view.
		RelativeLayout.LayoutParams scrollParams =
				new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						(int) (contentLayoutHeight*0.35f));
		ScrollView descriptionScroll = new ScrollView(context);
		descriptionScroll.setLayoutParams(scrollParams);
		descriptionScroll.setBackgroundColor(Color.TRANSPARENT);
		
		RelativeLayout.LayoutParams descriptionTextParams =
				new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
		 descriptionText.setLayoutParams(descriptionTextParams);
		 descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(0.04f));
		 descriptionText.setTextColor(Color.parseColor("#5d5d5d"));
		 descriptionText.setGravity(Gravity.CENTER);
		 // A custom description goes through formatText. The fallback is built by plain
		 // concatenation, for example "Acme Has Rewarded You With An Additional 50 Gems".
		 String description = sponsoredBy.getDialogDescription();
			if (!TextUtils.isEmpty(description)) {
				description = formatText(description);
				descriptionText.setText(description);
			} else {
				description =  sponsoredBy.getBrandName() +
						" Has Rewarded You With An Additional " + sponsoredBy.getTokenAmount() + " "
						+ sponsoredBy.getTokenName();
				
				descriptionText.setText(description);
			}
		descriptionScroll.addView(descriptionText);
		
		// The default accept colors come from the ARGB arrays; applyCustomStyle can replace both
		// when an OK button color is set.
		mAcceptBtnPressedColor = Color.argb(acceptPressedArgb[0],
				acceptPressedArgb[1], acceptPressedArgb[2],
				acceptPressedArgb[3]); // default color
		mAcceptBtnUnpressedColor = Color.argb(acceptUnpressedArgb[0],
				acceptUnpressedArgb[1], acceptUnpressedArgb[2],
				acceptUnpressedArgb[3]); // default color
		final String acceptBtnTextString = sponsoredBy.getDialogAcceptBtnText();
		
		// One params object is shared by the button, its label row and the frame that holds both,
		// so all three get the same size: 688 x 113 px for 918.
		RelativeLayout.LayoutParams acceptButtonParams = 
				new RelativeLayout.LayoutParams((int) (contentViewSize*0.75),
						(int) (contentLayoutHeight*0.2f));
		acceptButton.setLayoutParams(acceptButtonParams);
		acceptButton.setBackgroundColor(mAcceptBtnUnpressedColor);
		// Clears the showing state before handing control to the SDK and finishing; with no
		// publisher activity set, the tap is ignored.
		acceptButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (publisherActivity != null) {
					SdkState.adShowingState = SdkState.AdShowingState.NOT_SHOWING_AD;
					Weltaren.showSponsoredBy(publisherActivity, appId, clientId, customParams,
							userStat, level, sponsoredBy, getPointsListener,
							getPointsSecretKey);
					finish();
				}
				
			}
		});
		
		// Swaps the background to the pressed shade on ACTION_DOWN and back on ACTION_UP or
		// ACTION_CANCEL. Returning false leaves the event unconsumed, so the click listener still
		// fires.
		acceptButton.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
					acceptButton.setBackgroundColor(mAcceptBtnPressedColor);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					acceptButton.setBackgroundColor(mAcceptBtnUnpressedColor);
				}
				return false;
			}
		});
		
		
		// The icon and label share the row by weight, 1 to 4.5. Of a 688 px row, the icon gets
		// about 125 px and the label about 563 px.
		LinearLayout.LayoutParams playIconParams = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.MATCH_PARENT);
		playIconParams.weight = 1;
		final ImageView icon = new ImageView(context);
		icon.setLayoutParams(playIconParams);
		int iconPadding = (int)(contentViewSize*0.03);
		icon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
		String resName = "download_icon.png";
		// Video sub-offers get the play icon and every other type gets the download icon; the
		// check uses the sub-offer's type, not the offer's ad type.
		if (sponsoredBy.getWeltarenSubOffer().getType().equals(WeltarenAdType.VIDEO)) {
			resName = "play_icon.png";
		} 
		// The icon is filled in through the listener when the asset has loaded; on failure it
		// simply stays empty.
		AssetCache.loadImage(context, resName,
				new BitmapLoadListener() {
					@Override
					public void onBitmapLoaded(Bitmap bitmap) {
						icon.setImageBitmap(bitmap);
					}
					
					@Override
					public void onBitmapFailed() {}
				});
		
		LinearLayout.LayoutParams acceptTextParams = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.MATCH_PARENT);
		acceptTextParams.weight = 4.5f;
		
		acceptText = new TextView(context);
		acceptText.setLayoutParams(acceptTextParams);
		String acceptBtnText = acceptBtnTextString;
		// Custom text is formatted. Otherwise the collect template gets a prefix, for example
		// "Install To Collect Your Gems Now! " for an app-install offer and "Watch ..." for any
		// other type.
		if (!TextUtils.isEmpty(acceptBtnText)) {
			acceptBtnText = formatText(acceptBtnText);
			acceptText.setText(acceptBtnText);
		} else {
			
			String collectText = formatText(collectTextTemplate);
			if (sponsoredBy.getAdType() == WeltarenAdType.APP_INSTALL) {
				acceptText.setText("Install " + collectText);
			} else {
				acceptText.setText("Watch " + collectText);
			}
			
		}
		acceptText.setTextColor(Color.WHITE);
		acceptText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(0.042f));
		acceptText.setGravity(Gravity.CENTER);
		
		LinearLayout acceptButtonTextContainer = new LinearLayout(context);
		// The weight sum is 5.5, matching the two children's weights, so together they fill the
		// row exactly.
		acceptButtonTextContainer.setWeightSum(playIconParams.weight + acceptTextParams.weight);
		acceptButtonTextContainer.setLayoutParams(acceptButtonParams);
		acceptButtonTextContainer.setOrientation(LinearLayout.HORIZONTAL);
		
		// Children of a FrameLayout stack in the order they are added, and the button goes in
		// first, so the icon and label are drawn on top of it.
		FrameLayout acceptFrame = new FrameLayout(context);
		acceptFrame.setLayoutParams(acceptButtonParams);
		
		RelativeLayout.LayoutParams rejectFrameLayoutParams = new RelativeLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		rejectFrameLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		rejectPressedColor = Color.argb(rejectPressedArgb[0],
				rejectPressedArgb[1], rejectPressedArgb[2],
				rejectPressedArgb[3]); // default color
		rejectUnpressedColor = Color.argb(rejectUnpressedArgb[0],
				rejectUnpressedArgb[1], rejectUnpressedArgb[2],
				rejectUnpressedArgb[3]); // default color
		
		rejectButton.setBackgroundColor(rejectUnpressedColor);
		// Rejecting only finishes and clears the showing state; the SDK is not called.
		rejectButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				SdkState.adShowingState = SdkState.AdShowingState.NOT_SHOWING_AD;
			}
			
		});
		// Forces a transparent background on every touch event. Returning false lets the click
		// through.
		rejectButton.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				rejectButton.setBackgroundColor(Color.TRANSPARENT);
				return false;
			}
		});
		
		RelativeLayout.LayoutParams rejectButtonParams =
				new RelativeLayout.LayoutParams((int) (contentViewSize*0.75),
						(int) (contentLayoutHeight*0.2f));
		rejectButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		rejectFrame = new FrameLayout(context);
		rejectFrame.setLayoutParams(rejectButtonParams);
		
		// Mirrors the accept row: a blank spacer of weight 1 sits where the icon would be, so the
		// reject label lines up with the accept label.
		LinearLayout rejectButtonTextContainer = new LinearLayout(context);
		LinearLayout.LayoutParams rejectTextParams = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.MATCH_PARENT);
		rejectTextParams.weight = 4.5f;

		rejectText = new TextView(context);
		rejectText.setLayoutParams(rejectTextParams);
		String rejectBtnTextString = sponsoredBy.getDialogRejectBtnText();

		if (!TextUtils.isEmpty(rejectBtnTextString)) {
			rejectBtnTextString = formatText(rejectBtnTextString);
			rejectText.setText(rejectBtnTextString);
		} else {
			String rejectTextFormatted = formatText(rejectTextDefault);
			rejectText.setText(rejectTextFormatted);
		}
		
		

		
		rejectText.setTextColor(Color.WHITE);
		rejectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(0.03f));
		rejectText.setGravity(Gravity.CENTER);
		
		LinearLayout.LayoutParams rejectPaddingTextParams = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.MATCH_PARENT);
		rejectPaddingTextParams.weight = 1;
		
		View rejectButtonPaddingTextContainer = new View(context);
		
		rejectButtonPaddingTextContainer.setBackgroundColor(Color.TRANSPARENT);
		rejectButtonPaddingTextContainer.setLayoutParams(rejectPaddingTextParams);
		rejectButtonTextContainer.setWeightSum(rejectPaddingTextParams.weight +
				rejectTextParams.weight);
		rejectButtonTextContainer.setLayoutParams(rejectFrameLayoutParams);
		rejectButtonTextContainer.setOrientation(LinearLayout.HORIZONTAL);
		
		//Assemble
		titleLayout.addView(titleText);
		
		// Content order, top to bottom: brand image, scrolling description, then the accept frame,
		// which is added further down.
		contentLayout.addView(brandImage);
		contentLayout.addView(descriptionScroll);
		
		acceptButtonTextContainer.addView(icon);
		acceptButtonTextContainer.addView(acceptText);
		
		acceptFrame.addView(acceptButton);
		acceptFrame.addView(acceptButtonTextContainer);
		
		rejectButtonTextContainer.addView(rejectButtonPaddingTextContainer);
		rejectButtonTextContainer.addView(rejectText);
		rejectFrame.addView(rejectButton);
		rejectFrame.addView(rejectButtonTextContainer);
		
		contentLayout.addView(acceptFrame);
		
		rejectLayout.addView(rejectFrame);
	}
	
	/**
	 * Replaces every occurrence of each placeholder, one at a time. With brand "Acme", amount 50
	 * and token "Gems", "{brandName} gives {tokenAmount} {tokenName}" becomes "Acme gives 50
	 * Gems". text must not be null, and unknown braces are left as they are.
	 */
	private String formatText(String text) {
		//Replace Brand Name
		if (text.contains("{brandName}")) {
			text = text.replace("{brandName}", sponsoredBy.getBrandName());
		}
		//Replace Token Amount
		if (text.contains("{tokenAmount}")) {
			text = text.replace("{tokenAmount}", String.valueOf(sponsoredBy.getTokenAmount()));
		}
		//Replace Token Name
		if (text.contains("{tokenName}")) {
			text = text.replace("{tokenName}", sponsoredBy.getTokenName());
		}
		return text;
	}
	
	/**
	 * Each setting counts as unset when its size is Integer.MIN_VALUE or its color string is
	 * empty. A color string that Color.parseColor cannot read throws IllegalArgumentException. A
	 * size given here is in sp and replaces the pixel size configureLayout set.
	 */
	private void applyCustomStyle() {
		//Apply the style settings to the views
		if (styleSettings != null) {
			int fontSize = styleSettings.getTitleFontSize();
			if (fontSize != Integer.MIN_VALUE) {
				this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			}
			fontSize = styleSettings.getDescFontSize();
			if (fontSize != Integer.MIN_VALUE) {
				this.descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			}
			fontSize = styleSettings.getOkFontSize();
			if (fontSize != Integer.MIN_VALUE) {
				this.acceptText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			}
			fontSize = styleSettings.getCancelFontSize();
			if (fontSize != Integer.MIN_VALUE) {
				this.rejectText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			}
			
			String colorString = styleSettings.getTitleTextColor();
			if (!colorString.equals("")) {
				int textColor = Color.parseColor(colorString);
				this.titleText.setTextColor(textColor);
			}
			
			colorString = styleSettings.getDescTextColor();
			if (!colorString.equals("")) {
				int textColor = Color.parseColor(colorString);
				this.descriptionText.setTextColor(textColor);
			}
			
			// The primary background color also tints the close button's inner circle and its "X",
			// keeping the close control matched to the title bar.
			colorString = styleSettings.getBgColor();
			if (!colorString.equals("")) {
				int bgColor = Color.parseColor(colorString);
				
				this.titleLayout.setFillColor(bgColor);
				this.closeButton.setInnerColor(bgColor);
				this.closeText.setTextColor(bgColor);
			}
			
			colorString = styleSettings.getSecondBgColor();
			if (!colorString.equals("")) {
				int bgColor = Color.parseColor(colorString);
				this.contentLayout.setFillColor(bgColor);
			}
			
			colorString = styleSettings.getCancelBtnColor();
			if (!colorString.equals("")) {
				this.rejectButton.setBackgroundColor(Color.TRANSPARENT);
			}
			
			colorString = styleSettings.getCancelBtnTextColor();
			if (!colorString.equals("")) {
				int textColor = Color.parseColor(colorString);
				
				this.rejectText.setTextColor(textColor);	
			}
			
			colorString = styleSettings.getOkBtnTextColor();
			if (!colorString.equals("")) {
				int textColor = Color.parseColor(colorString);
				
				this.acceptText.setTextColor(textColor);	
			}
			
			// The pressed shade is derived by keeping hue, saturation and alpha and scaling the
			// HSV value to 80%.
			colorString = styleSettings.getOkBtnColor();
			if (!colorString.equals("")) {
				int buttonColor = Color.parseColor(colorString);
				this.acceptButton.setBackgroundColor(buttonColor);
				this.mAcceptBtnUnpressedColor = buttonColor;
				
				int alpha = Color.alpha(buttonColor);
				float[] hsv = new float[3];
				Color.colorToHSV(buttonColor, hsv);
				// For example, #FF0000 has value 1.0, which becomes 0.8, so the pressed color is
				// #CC0000.
				hsv[2] *= 0.80;
				int pressedColor = Color.HSVToColor(alpha, hsv);
				this.mAcceptBtnPressedColor = pressedColor;

			}
			
			int typeFaceIntVal = styleSettings.getTypefaceValue();
			boolean isBold = styleSettings.isFontBold();
			boolean isItalic = styleSettings.isFontItalic();
			
			Typeface requestedTypeFace;
			// Any index that maps to none of the three named families falls through to
			// Typeface.DEFAULT.
			switch (FontFamily.fromIndex(typeFaceIntVal)) {
			case MONOSPACE:
				requestedTypeFace = Typeface.MONOSPACE;
				break;
			case SANS_SERIF:
				requestedTypeFace = Typeface.SANS_SERIF;
				break;
			case SERIF:
				requestedTypeFace = Typeface.SERIF;
				break;
			default:
				requestedTypeFace = Typeface.DEFAULT;
			}
			
			// The family is set first so that the getTypeface() calls below add bold or italic on
			// top of the family just chosen. The style goes to descriptionText and both button
			// labels, while the family goes only to descriptionText.
			this.descriptionText.setTypeface(requestedTypeFace);
			if (isBold && !isItalic) {
				this.descriptionText.setTypeface(this.descriptionText.getTypeface(), Typeface.BOLD);
				this.rejectText.setTypeface(this.rejectText.getTypeface(), Typeface.BOLD);
				this.acceptText.setTypeface(this.acceptText.getTypeface(), Typeface.BOLD);
			} else if (!isBold && isItalic) {
				this.descriptionText.setTypeface(this.descriptionText.getTypeface(), Typeface.ITALIC);
				this.rejectText.setTypeface(this.rejectText.getTypeface(), Typeface.ITALIC);
				this.acceptText.setTypeface(this.acceptText.getTypeface(), Typeface.ITALIC);
			} else if (isBold && isItalic) {
				this.descriptionText.setTypeface(this.descriptionText.getTypeface(), Typeface.BOLD_ITALIC);
				this.rejectText.setTypeface(this.rejectText.getTypeface(), Typeface.BOLD_ITALIC);
				this.acceptText.setTypeface(this.acceptText.getTypeface(), Typeface.BOLD_ITALIC);
			} else {
				this.descriptionText.setTypeface(this.descriptionText.getTypeface(), Typeface.NORMAL);
				this.rejectText.setTypeface(this.rejectText.getTypeface(), Typeface.NORMAL);
				this.acceptText.setTypeface(this.acceptText.getTypeface(), Typeface.NORMAL);

			}
			
			// Shows exactly one way out: either the close control or the reject row.
			if (styleSettings.isShowCloseButton()) {
				this.closeFrame.setVisibility(View.VISIBLE);
				this.rejectFrame.setVisibility(View.GONE);
				
			} else {
				this.closeFrame.setVisibility(View.GONE);
				this.rejectButton.setVisibility(View.VISIBLE);
			}

			// Replaces the default translucent black backdrop that configureLayout set.
			colorString = styleSettings.getWindowColor();
			if (!colorString.equals("")) {
				this.rootLayout.setBackgroundColor(Color.parseColor(colorString));
			}
		}
	}
	
	/**
	 * Rebuilds the whole tree from scratch so that the size math runs again against the new
	 * display dimensions; it follows the same order as onCreate.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		createViews(this);
		configureLayout(this);
		applyCustomStyle();
		setContentView(rootLayout);
	
	}
	
	/**
	 * Clears the shared showing state whenever the dialog leaves the foreground, whether it was
	 * accepted, rejected or covered.
	 */
	@Override
	protected void onPause() {
		SdkState.adShowingState = SdkState.AdShowingState.NOT_SHOWING_AD;
		super.onPause();
	}
	
	/**
	 * Drops the static publisher reference only when the dialog is really finishing, not on a
	 * recreation, so a rebuilt dialog can still reach it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A finished dialog lets go of the publisher activity.
		if (isFinishing())
			publisherActivity = null;
	}

	/**
	 * Each call replaces the activity, so a recreated publisher activity takes the place of the old one.
	 */
	public static void setPublisherActivity(Activity activity) {
		publisherActivity = activity;
	}
	
	/**
	 * Both values are kept statically and forwarded unchanged to Weltaren.showSponsoredBy when the
	 * user accepts.
	 */
	public static void setSponsoredByGetPointsListener(WeltarenGetPointsListener listener, String secretKey) {
		getPointsListener = listener;
		getPointsSecretKey = secretKey;
	}
}
