/*
 * Shows a full-screen, landscape dialog that asks whether to leave a video, with one button to
 * resume and one to close. The whole view tree is built in code. createViews makes the widgets,
 * layoutViews sizes and wires them from the smaller screen side, and applyDialogSettings then
 * overrides fonts and colours from a properties model. onCreate and onConfigurationChanged both
 * run these steps in that order before setContentView. Either button, and any pause, sets the
 * shared SdkState flag to NOT_SHOWING_AD. The static setters store a publisher activity, a
 * listener and a secret key that are shared by every instance.
 */
package com.weltaren.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.weltaren.AssetCache;
import com.weltaren.BitmapLoadListener;
import com.weltaren.Dimens;
import com.weltaren.SdkState;
import com.weltaren.WeltarenGetPointsListener;
import com.weltaren.model.FontFamily;
import com.weltaren.model.SponsoredByViewProperties;

/**
 * Activity that finishes with RESULT_CANCELED when the user resumes and RESULT_OK when the user
 * closes; the caller reads that result to decide what to do with the video.
 */
public class VideoExitQueryDialogActivity extends Activity {

	public static final String APP_ID_EXTRA = "APP_ID_EXTRA";
	public static final String CLIENT_ID_EXTRA = "CLIENT_ID_EXTRA";
	private String appId;
	private String clientId;
	private long startTimeMillis;
	public static final int SBY_EXIT_QUERY_DIALOG_ACTIVITY_RESULT = 12;
	/**
	 * The touch listener reads these two colours when swapping the accept background, and
	 * applyDialogSettings can replace both.
	 */
	public int mAcceptBtnPressedColor;
	public int mAcceptBtnUnpressedColor;
	private static final int[] defaultColorComponents = {135, 0, 0, 0};
	private static final int[] acceptUnpressedComponents = {0xFF, 50, 211, 92};
	private static final int[] acceptPressedComponents = {0xFF, 30, 191, 72};
	/**
	 * Both cancel arrays hold only zeros, so the colours built from them are fully transparent
	 * until they are changed.
	 */
	private static final int[] cancelUnpressedComponents = new int[4];
	private static final int[] cancelPressedComponents = new int[4];
	/** Publisher activity; only the first one set is kept. */
	private static Activity publisherActivity;
	/** SponsoredBy popup layout. */
	private RelativeLayout rootLayout;
	private LinearLayout outerLayout;
	
	
	private RoundCornerLayout titleContainer;
	private RoundCornerLayout contentContainer;
	private static String resumeButtonText = "Resume the video and claim my reward.";
	private static String cancelButtonText = "Close and lose the prize.";
	
	private TextView titleText;
	private TextView acceptButtonText;
	Button acceptButton;
	Button cancelButton;
	/* Model for the current dialog settings */
	private SponsoredByViewProperties dialogSettings;
	private int cancelUnpressedColor;
	private int cancelPressedColor;
	/**
	 * These statics are set through setSponsoredByGetPointsListener and shared by every instance;
	 * nothing in this class reads them.
	 */
	protected static WeltarenGetPointsListener getPointsListener;
	protected static String getPointsSecretKey;

	

	@Override
	protected void onCreate(final Bundle savedInstanceState) {		
		// FLAG_NOT_TOUCH_MODAL lets touches outside this window's bounds reach the windows behind
		// it; the title feature must be requested before content is added, which is why it comes
		// ahead of super.onCreate.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		// Screen size must be known before layoutViews calls Dimens.textSize; Dimens.reset runs
		// only after all views are built.
		Dimens.initScreenSize(this);
		appId = getIntent().getStringExtra(APP_ID_EXTRA);
		clientId = getIntent().getStringExtra(CLIENT_ID_EXTRA);
		dialogSettings = Dimens.getViewProperties(this);
		createViews(this);
		layoutViews(this);
		applyDialogSettings();
		// Any tap that no child consumes, including taps on the dimmed backdrop or on blank parts
		// of the dialog, acts as a press of the accept (resume) button.
		rootLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				acceptButton.performClick();
				
			}
		});
		Dimens.reset();
		setContentView(rootLayout);

	}

	@Override
	public void onBackPressed() {
		Context ctx = this.getApplicationContext();
		// The ids come from the launching intent's extras and are null if the caller did not
		// supply them.
		Dimens.reportBackPressed(ctx, appId, clientId);
		super.onBackPressed();
		}
	
	private void createViews(Context context){
		rootLayout = new RelativeLayout(context);
		outerLayout = new LinearLayout(context);
		titleContainer = new RoundCornerLayout(context, Color.parseColor("#2b94d6"), 3, (int) Dimens.dpToPx(context, 15));
		contentContainer = new RoundCornerLayout(context, Color.WHITE, 12, (int) Dimens.dpToPx(context, 15));
		titleText = new TextView(context);
		cancelButton = new Button(context);
		acceptButton = new RoundedButton(context, Color.parseColor("#3cbc5b"), (int) Dimens.dpToPx(context, 5), (int) Dimens.dpToPx(context, 2));
		
	}
	private void layoutViews(Context context) {
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		// size is the smaller display side; on a 1920x1080 display it is 1080, so the title is 172
		// px high (1080*0.16), the content area 378 px, its padding 32 px, and the accept button
		// 810x132 px.
		int widthMin = display.getWidth();
		int heightMin = display.getHeight();
		if (widthMin > heightMin)
			widthMin = heightMin;
		int size = (int) (widthMin * 1.0f);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, 0, 0);
		outerLayout.setOrientation(LinearLayout.VERTICAL);
		outerLayout.setLayoutParams(layoutParams);
	
		
		LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (size * 0.16f));
		titleContainer.setLayoutParams(titleLayoutParams);
		titleContainer.setOrientation(LinearLayout.VERTICAL);
		titleContainer.setGravity(Gravity.CENTER);
		
		
		LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (size * (0.35f)));
		contentContainer.setLayoutParams(contentLayoutParams);
		contentContainer.setOrientation(LinearLayout.VERTICAL);
		contentContainer.setGravity(Gravity.CENTER);
		
		int padding =(int) (size * (0.03));
		contentContainer.setPadding(padding, padding, padding, padding);
		outerLayout.addView(titleContainer);
		outerLayout.addView(contentContainer);
	    rootLayout.addView(outerLayout);
		rootLayout.setGravity(Gravity.CENTER);
		
		rootLayout.setBackgroundColor(0xAA000000);
		//title
		LinearLayout.LayoutParams titleTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleText.setLayoutParams(titleTextParams);
		titleText.setTextColor(Color.WHITE);
		titleText.setText("Are you sure you want to close?");
		
		//accept btn
		int acceptContainerHeight =(int) (size * (0.35f));
		mAcceptBtnPressedColor = Color.argb(acceptPressedComponents[0], acceptPressedComponents[1], acceptPressedComponents[2], acceptPressedComponents[3]);
		mAcceptBtnUnpressedColor = Color.argb(acceptUnpressedComponents[0], acceptUnpressedComponents[1], acceptUnpressedComponents[2], acceptUnpressedComponents[3]);
		// The accept button, the icon/text row and the FrameLayout that holds them all share this
		// one params object, so the label row exactly covers the button.
		LayoutParams acceptBtnLayout = new RelativeLayout.LayoutParams((int)(size * 0.75), (int)(acceptContainerHeight * (0.35f)));
		acceptButton.setLayoutParams(acceptBtnLayout);
		acceptButton.setBackgroundColor(mAcceptBtnUnpressedColor);
		acceptButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Resume path: reports RESULT_CANCELED, clears the ad-showing flag and closes the
				// dialog.
				setResult(RESULT_CANCELED);
				SdkState.adShowingState = SdkState.AdShowingState.NOT_SHOWING_AD;
				VideoExitQueryDialogActivity.this.finish();
				

			}
		});
		// Returning false leaves the event unconsumed, so the click listener still fires after the
		// colour swap; ACTION_CANCEL restores the colour when a press slides off the button.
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
		
		
	            
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		iconParams.weight = 1;
		final ImageView iconView = new ImageView(context);
		iconView.setLayoutParams(iconParams);
		int imgViewPadding = (int) (size * 0.023);
		iconView.setPadding(imgViewPadding, imgViewPadding, imgViewPadding, imgViewPadding);
		// On success the listener puts the bitmap into the icon view; on failure nothing is set
		// and the icon stays empty while the label keeps its share of the row.
		AssetCache.loadImage(context, "download_icon.png", new BitmapLoadListener() {

			@Override
			public void onBitmapLoaded(Bitmap responseBitmap) {
				iconView.setImageBitmap(responseBitmap);

			}

			@Override
			public void onBitmapFailed() {
			}
		});
		LinearLayout.LayoutParams acceptTextParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		acceptTextParams.weight = 4.5f;
		acceptButtonText = new TextView(context);
		acceptButtonText.setLayoutParams(acceptTextParams);
		
		acceptButtonText.setText(resumeButtonText);
		acceptButtonText.setTextColor(Color.WHITE);
		acceptButtonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(0.032f));
		acceptButtonText.setGravity(Gravity.CENTER);
		LinearLayout acceptBtnContainer = new LinearLayout(context);
		// The weight sum is 5.5, so the icon takes 1/5.5 (about 18%) of the row width and the
		// label the other 4.5/5.5.
		acceptBtnContainer.setWeightSum(iconParams.weight + acceptTextParams.weight);
		acceptBtnContainer.setLayoutParams(acceptBtnLayout);
		acceptBtnContainer.setOrientation(LinearLayout.HORIZONTAL);
		// The FrameLayout stacks the icon/text row over the rounded button. The row's image and
		// text views are not clickable, so taps fall through to the button beneath them.
		FrameLayout clickablePart = new FrameLayout(context);
		clickablePart.setLayoutParams(acceptBtnLayout);
		//cancel btn 
		LayoutParams cancelBtnLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		cancelBtnLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		cancelPressedColor = Color.argb(cancelPressedComponents[0], cancelPressedComponents[1], cancelPressedComponents[2], cancelPressedComponents[3]);
		cancelUnpressedColor = Color.argb(cancelUnpressedComponents[0], cancelUnpressedComponents[1], cancelUnpressedComponents[2], cancelUnpressedComponents[3]);
		cancelButton.setLayoutParams(cancelBtnLayout);
		cancelButton.setText(cancelButtonText);
		cancelButton.setTextColor(Color.BLACK);
		cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize(0.042f));
		cancelButton.setBackgroundColor(cancelUnpressedColor);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// Close path: reports RESULT_OK; finish only schedules the teardown, so the flag
				// assignment after it still runs.
				setResult(RESULT_OK);
				VideoExitQueryDialogActivity.this.finish();
				SdkState.adShowingState = SdkState.AdShowingState.NOT_SHOWING_AD;
				

			}

		});
		cancelButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each touch event, including the first down, sets the background to transparent.
				// With the default transparent cancel colours there is no visible change.
				cancelButton.setBackgroundColor(Color.TRANSPARENT);
				return false;
			}
		});
		titleContainer.addView(titleText);
		acceptBtnContainer.addView(iconView);
		acceptBtnContainer .addView(acceptButtonText);
		clickablePart.addView(acceptButton);
		clickablePart.addView(acceptBtnContainer );
		contentContainer.addView(clickablePart);
		contentContainer.addView(cancelButton);
		
	}

	
	
	/**
	 * A rotation or other configuration change rebuilds the whole view tree and re-applies the
	 * settings. The new rootLayout replaces the old content, and fields keep pointing at the new
	 * widgets.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		createViews(this);
		layoutViews(this);
		applyDialogSettings();
		setContentView(rootLayout);
	}

	@Override
	protected void onPause() {
		
		// Clearing the flag here covers every way of leaving the screen, including home, back and
		// being covered, not just the two buttons.
		SdkState.adShowingState = SdkState.AdShowingState.NOT_SHOWING_AD;
		super.onPause();
		
	}


	/**
	 * Stores the publisher activity. Only the first activity passed is kept.
	 *
	 * @param activity
	 */
	public static void setPublisherActivity(final Activity activity) {
		// A null argument leaves the field unset, so a later call can still store an activity.
		if (publisherActivity == null) {
			publisherActivity = activity;
		}
	}

	/**
	 * Sets the listener and secret key used when getting points.
	 */
	public static void setSponsoredByGetPointsListener(final WeltarenGetPointsListener getPointsListener,
			final String getPointsSecretKey) {
		VideoExitQueryDialogActivity.getPointsListener = getPointsListener;
		VideoExitQueryDialogActivity.getPointsSecretKey = getPointsSecretKey;
	}

	/** Apply user preferred settings to the view before showing it */
	private void applyDialogSettings() {
		// Without settings the defaults from layoutViews stay in place.
		if (dialogSettings != null) {
			int currentFontSize;
			// Integer.MIN_VALUE marks an unset size; a set size is applied in sp and replaces the
			// pixel sizes chosen in layoutViews.
			if ((currentFontSize = dialogSettings.getTitleFontSize()) != Integer.MIN_VALUE) {
				titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentFontSize);
			}
			if ((currentFontSize = dialogSettings.getOkFontSize()) != Integer.MIN_VALUE) {
				acceptButtonText.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentFontSize);
			}

			if ((currentFontSize = dialogSettings.getCancelFontSize()) != Integer.MIN_VALUE) {
				cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentFontSize);
			}

			String currentCustomColor;
			// An empty string marks an unset colour. Color.parseColor throws
			// IllegalArgumentException for a string it cannot parse, so a bad value stops the
			// dialog from being built.
			if (!(currentCustomColor = dialogSettings.getTitleTextColor()).equals("")) {
				final int titleColor = Color.parseColor(currentCustomColor);

				titleText.setTextColor(titleColor);
			
			}
			
			if (!(currentCustomColor = dialogSettings.getBgColor()).equals("")) {

				final int bgColor = Color.parseColor(currentCustomColor);
				titleContainer.setFillColor(bgColor);
			}
			if (!(currentCustomColor = dialogSettings.getSecondBgColor()).equals("")) {

				final int secondBgColor = Color.parseColor(currentCustomColor);
				contentContainer.setFillColor(secondBgColor);
			
			}
			// Only the presence of a cancel colour is checked; its value is never parsed, and the
			// background is just set to transparent.
			if (!(dialogSettings.getCancelBtnColor()).equals("")) {
				
				cancelButton.setBackgroundColor(0x00000000);
			}
			if (!(currentCustomColor = dialogSettings.getCancelBtnTextColor()).equals("")) {
				int cancelTextColor = Color.parseColor(currentCustomColor);
				cancelButton.setTextColor(cancelTextColor);
			}

			if (!(currentCustomColor = dialogSettings.getOkBtnTextColor()).equals("")) {
				int okTextColor = Color.parseColor(currentCustomColor);
				acceptButtonText.setTextColor (okTextColor);
			}

			// The pressed shade keeps the custom colour's hue, saturation and alpha and scales its
			// HSV value by 0.8. A colour with value 1.0 gets a pressed value of 0.8, and one with
			// value 0.5 gets 0.4.
			if (!(currentCustomColor = dialogSettings.getOkBtnColor()).equals("")) {
				final int acceptColor = Color.parseColor(currentCustomColor);
				acceptButton.setBackgroundColor(acceptColor);
				mAcceptBtnUnpressedColor = acceptColor;
				int alpha = Color.alpha(acceptColor);
				float[] hsvColor = new float[3];
				Color.colorToHSV(acceptColor, hsvColor);
		         hsvColor[2] = (float) (hsvColor[2] * 0.8);
				mAcceptBtnPressedColor = Color.HSVToColor(alpha, hsvColor);
			}
			int typeFaceIntVal;
			boolean isFontBold;
			boolean isFontItalic;

			typeFaceIntVal = dialogSettings.getTypefaceValue();
			isFontBold = dialogSettings.isFontBold();
			isFontItalic = dialogSettings.isFontItalic();
			final Typeface finalRequestedTypeFace;
			// Every index that does not map to one of the three named families falls to
			// Typeface.DEFAULT.
			switch (FontFamily.fromIndex(typeFaceIntVal)) {
			case SANS_SERIF:
				finalRequestedTypeFace = Typeface.SANS_SERIF;
				break;
			case SERIF:
				finalRequestedTypeFace = Typeface.SERIF;
				break;
			case MONOSPACE:
				finalRequestedTypeFace = Typeface.MONOSPACE;
				break;
			default:
				finalRequestedTypeFace = Typeface.DEFAULT;
			}

			// Only the title gets the chosen family; the button labels keep their family and
			// receive just the bold and italic style below.
			titleText.setTypeface(finalRequestedTypeFace);

			// Each branch derives the style from the view's current typeface, so the title keeps
			// the family chosen above; the four branches cover every bold/italic combination.
			if (isFontBold && !isFontItalic) {
				titleText.setTypeface(titleText.getTypeface(), Typeface.BOLD);
				
				cancelButton.setTypeface(cancelButton.getTypeface(), Typeface.BOLD);
				acceptButtonText.setTypeface(acceptButtonText.getTypeface(), Typeface.BOLD);
			} else if (!isFontBold && isFontItalic) {
				titleText.setTypeface(titleText.getTypeface(), Typeface.ITALIC);
				
				cancelButton.setTypeface(cancelButton.getTypeface(), Typeface.ITALIC);
				acceptButtonText.setTypeface(acceptButtonText.getTypeface(), Typeface.ITALIC);
			} else if (isFontBold && isFontItalic) {
				titleText.setTypeface(titleText.getTypeface(), Typeface.BOLD_ITALIC);
			
				cancelButton.setTypeface(cancelButton.getTypeface(), Typeface.BOLD_ITALIC);
				acceptButtonText.setTypeface(acceptButtonText.getTypeface(), Typeface.BOLD_ITALIC);
			} else {
				titleText.setTypeface(titleText.getTypeface(), Typeface.NORMAL);
				
				cancelButton.setTypeface(cancelButton.getTypeface(), Typeface.NORMAL);
				acceptButtonText.setTypeface(acceptButtonText.getTypeface(), Typeface.NORMAL);
			}

			

			// The custom window colour is applied last and replaces the translucent backdrop that
			// layoutViews set on rootLayout.
			if (!(currentCustomColor = dialogSettings.getWindowColor()).equals("")) {

				final int windowColor = Color.parseColor(currentCustomColor);

				rootLayout.setBackgroundColor(windowColor);
			}
		}
	}
	
	
}
