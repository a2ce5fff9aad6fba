/*
 * Full-screen dialog-style activity that asks whether a brand may sponsor the user with extra
 * tokens. onCreate reads the animation, ids, custom params, user stat, level, sponsorship data and
 * brand bitmap from the extras, and only then builds the views with initViews and layoutViews. A
 * scale or rotate animation becomes a layout animation on the root. The dialog is a bordered frame
 * at 90% of the display, holding the brand image, a message between two dividers, and a row with
 * NOT NOW and OK buttons. A configuration change rebuilds every view, and a static publisher
 * activity reference is held until the dialog finishes.
 */
package com.weltaren.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaren.WeltarenUtils;
import com.weltaren.model.WeltarenSponsoredBy;
import com.weltaren.view.animations.PopupAnimation;
import com.weltaren.view.animations.WeltarenRotateAnimation;
import com.weltaren.view.animations.WeltarenScaleAnimation;

public class SponsoredByDialogActivity extends Activity {

	public static final String APP_ID_EXTRA = "APP_ID_EXTRA";
	public static final String CLIENT_ID_EXTRA = "CLIENT_ID_EXTRA";

	String appId;
	String clientId;
	/**
	 * Static, so it is shared by every instance; setPublisherActivity sets it, and onDestroy
	 * clears it once the activity is finishing.
	 */
	static Activity publisherActivity;
	String customParams;
	String userStat;
	String level;

	WeltarenSponsoredBy sponsoredBy;
	private Bitmap brandBitmap;
	private String message;

	private FrameLayout rootLayout;
	private BorderFrameLayout borderFrame;
	private LinearLayout contentLayout;
	private ImageView brandImage;
	private TextView messageText;
	private RelativeLayout buttonRow;
	Button negativeButton;
	Button positiveButton;
	private View topDivider;
	private View bottomDivider;

	private PopupAnimation animation;

	/**
	 * Components are in Color.argb order; an alpha of 135 out of 255 makes the black about 53%
	 * opaque.
	 */
	private static final int[] backgroundColor = new int[] { 135, 0, 0, 0 }; // ARGB

	/**
	 * The border and button colors share the same components, so the buttons match the frame
	 * outline.
	 */
	private static final int[] borderColor = new int[] { 200, 14, 160, 255 }; // ARGB
	static final int[] buttonColor = new int[] { 200, 14, 160, 255 }; // ARGB
	static final int[] highlightColor = new int[] { 200, 200, 240, 255 }; // ARGB

	private long startTime;

	/**
	 * Static labels shared by every instance of the dialog.
	 */
	private static String positiveButtonText = "OK";
	private static String negativeButtonText = "NOT NOW";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// As in other full-screen screens, the flags and the no-title feature must be set before
		// super.onCreate and setContentView.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);

		WeltarenUtils.initActivity(this);
		WeltarenUtils.prepareActivity(this);
		WeltarenUtils.applyTheme(this);

		Intent intent = getIntent();
		// Extras are read and views built whenever the intent carries extras; a recreated
		// activity's intent still carries them.
		if (null != intent && intent.getExtras() != null) {

			Bundle b = intent.getExtras();
			animation = b.getParcelable("ANIMATION_EXTRA");
			this.appId = b.getString(APP_ID_EXTRA);
			this.clientId = b.getString(CLIENT_ID_EXTRA);
			this.customParams = b.getString("CUSTOM_PARAMS_EXTRA");
			this.userStat = b.getString("USR_STAT_EXTRA");
			this.level = b.getString("LEVEL_EXTRA");
			this.sponsoredBy = b.getParcelable("SPONSORED_BY_OBJ_EXTRA");
			this.brandBitmap = b.getParcelable("SPONSORED_BY_BRAND_IMG_EXTRA");

			// layoutViews configures the objects that initViews has just created, so initViews
			// must run first.
			initViews(this);
			layoutViews(this);
		}

		startTime = System.currentTimeMillis();

		// setup scale animation, if we have one
		if (animation != null) {
			// With else-if, at most one animation is applied; any other PopupAnimation type gets
			// none.
			if (animation instanceof WeltarenScaleAnimation) {
				LayoutAnimationController lac = new LayoutAnimationController(
						WeltarenScaleAnimation.scaleAnimation(((WeltarenScaleAnimation) animation).getScreenChoords()), 0);
				rootLayout.setLayoutAnimation(lac);
			} else if (animation instanceof WeltarenRotateAnimation) {
				LayoutAnimationController lac = new LayoutAnimationController(
						WeltarenRotateAnimation.rotateAnimation(((WeltarenRotateAnimation) animation).getScreenChoords()), 0);
				rootLayout.setLayoutAnimation(lac);
			}
		}

		WeltarenUtils.applyDisplayMetrics();

		setContentView(rootLayout);
	}

	@Override
	public void onBackPressed() {
		Context context = getApplicationContext();
		// The close is tracked before super.onBackPressed finishes the activity.
		WeltarenUtils.trackClose(context, appId, clientId);
		super.onBackPressed();
	}

	/**
	 * Each call creates new objects and discards any earlier tree. The content is itself a
	 * BorderLinearLayout, so a second 4 px outline sits inside the outer frame's border.
	 */
	private void initViews(Context context) {
		this.rootLayout = new FrameLayout(context);
		this.borderFrame = new BorderFrameLayout(context, Color.argb(borderColor[0], borderColor[1], borderColor[2], borderColor[3]), 4);
		this.contentLayout = new BorderLinearLayout(context, Color.argb(borderColor[0], borderColor[1], borderColor[2], borderColor[3]), 4);
		this.brandImage = new ImageView(context);
		this.messageText = new TextView(context);
		this.buttonRow = new RelativeLayout(context);
		this.negativeButton = new Button(context);
		this.positiveButton = new Button(context);
	}

	/**
	 * Sizes are derived from the display: on 1080x1920 the offsets are 108 and 192, the dialog is
	 * 972x1728, and half of each offset (54 and 96) is used as the margin so the dialog is
	 * centered.
	 */
	private void layoutViews(Context context) {

		Display display = getWindowManager().getDefaultDisplay();
		int displayWidth = display.getWidth();
		int displayHeight = display.getHeight();

		int widthOffset = (int) (displayWidth - displayWidth * 0.9);
		int heightOffset = (int) (displayHeight - displayHeight * 0.9);

		int dialogWidth = displayWidth - widthOffset;
		int dialogHeight = displayHeight - heightOffset;

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dialogWidth, dialogHeight);
		layoutParams.setMargins(widthOffset / 2, heightOffset / 2, widthOffset / 2, heightOffset / 2);

		FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(-3, -3);

		contentLayout.setBackgroundColor(Color.argb(backgroundColor[0], backgroundColor[1], backgroundColor[2], backgroundColor[3]));
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		// Padding is a sixteenth of each display side, e.g. 67 px (1080/16, truncated)
		// horizontally and 120 px vertically.
		contentLayout.setPadding(displayWidth / 16, displayHeight / 16, displayWidth / 16, displayHeight / 16);
		contentParams.width = dialogWidth;
		contentParams.height = dialogHeight;
		// With zero margins and the dialog's size, the content fills the border frame exactly.
		contentParams.setMargins(0, 0, 0, 0);

		FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		rootLayout.setLayoutParams(rootParams);
		contentLayout.setLayoutParams(contentParams);
		contentLayout.setGravity(Gravity.CENTER);

		borderFrame.setLayoutParams(layoutParams);
		borderFrame.addView(contentLayout);

		rootLayout.addView(borderFrame);

		rootLayout.setBackgroundColor(0xaa000000); // translucent black

		// create the banner image view
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(displayWidth / 3, displayHeight / 8);
		imageParams.gravity = Gravity.CENTER;
		brandImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		brandImage.setLayoutParams(imageParams);
		brandImage.setImageBitmap(brandBitmap);

		// create the message text view
		messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.scaledSize(0.05f));
		messageText.setTextColor(Color.WHITE);
		messageText.setGravity(Gravity.CENTER);

		// A null or empty message falls back to text built from the sponsorship, so sponsoredBy
		// must then be non-null; brand "Brand", amount 50 and token "gems" give "Would you like
		// Brand to sponsor you with additional 50 gems".
		if (!TextUtils.isEmpty(message))
			messageText.setText(message);
		else {
			String defaultMessage = String.format("Would you like %s to sponsor you with additional %s %s", sponsoredBy.getBrandName(), sponsoredBy.getTokenAmount(), sponsoredBy.getTokenName());
			messageText.setText(defaultMessage);
		}

		/* canvas for our buttons */
		RelativeLayout.LayoutParams buttonRowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		buttonRow.setLayoutParams(buttonRowParams);

		// On 1080x1920 the buttons are 174 px high (1920/11, truncated) and 378 px wide;
		// multiplying by 14 before dividing by 40 keeps the precision.
		int buttonHeight = (displayHeight / 11);
		int buttonWidth = (displayWidth * 14) / 40;

		// setup negative button params
		RelativeLayout.LayoutParams negativeParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
		// The buttons are pinned to opposite ends of the full-width row, so the space between them
		// grows with the screen.
		negativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		negativeButton.setLayoutParams(negativeParams);
		negativeButton.setText(negativeButtonText);
		negativeButton.setTextColor(Color.WHITE);
		negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.scaledSize(0.04f));
		negativeButton.setBackgroundColor(Color.argb(buttonColor[0], buttonColor[1], buttonColor[2], buttonColor[3]));
		// Each button gets both a click listener and a touch listener, each built with this
		// activity.
		negativeButton.setOnClickListener(new SponsoredCloseListener(this));
		negativeButton.setOnTouchListener(new SponsoredTouchListener(this));

		// setup positive button params
		RelativeLayout.LayoutParams positiveParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
		positiveParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		positiveButton.setLayoutParams(positiveParams);
		positiveButton.setBackgroundColor(Color.argb(buttonColor[0], buttonColor[1], buttonColor[2], buttonColor[3]));
		positiveButton.setText(positiveButtonText);
		positiveButton.setTextColor(Color.WHITE);
		positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.scaledSize(0.04f));
		positiveButton.setOnClickListener(new SponsoredConfirmListener(this));
		positiveButton.setOnTouchListener(new SponsoredByTouchListener(this));

		// On 1080x1920 the dividers are inset 33 px at the sides and have 120 px of space above
		// and below.
		int dividerPaddingHorizontal = displayWidth / 32;
		int dividerPaddingVertical = displayHeight / 16;

		topDivider = createDivider(context, dividerPaddingHorizontal, dividerPaddingVertical);
		bottomDivider = createDivider(context, dividerPaddingHorizontal, dividerPaddingVertical);

		// add views to the content layout
		contentLayout.addView(brandImage);
		contentLayout.addView(topDivider);
		contentLayout.addView(messageText);
		contentLayout.addView(bottomDivider);

		// add the negative/positive buttons to the button row
		buttonRow.addView(negativeButton);
		buttonRow.addView(positiveButton);

		// add the button row to the content layout
		contentLayout.addView(buttonRow);
	}

	/**
	 * Builds a white, 2 px high, full-width line with the given margins. Each call returns a new
	 * View, because a view can have only one parent.
	 */
	private static View createDivider(Context context, int horizontalPadding, int verticalPadding) {
		View divider = new View(context);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);

		linearParams.topMargin = verticalPadding;
		linearParams.bottomMargin = verticalPadding;
		linearParams.leftMargin = horizontalPadding;
		linearParams.rightMargin = horizontalPadding;

		divider.setLayoutParams(linearParams);
		divider.setBackgroundColor(Color.WHITE);

		return divider;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The tree is rebuilt from scratch with the new display size, and setContentView replaces
		// the old one; the rebuilt tree gets no layout animation.
		super.onConfigurationChanged(newConfig);
		// re-layout views to new configuration
		initViews(this);
		layoutViews(this);
		setContentView(rootLayout);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A finished dialog lets go of the publisher activity.
		if (isFinishing())
			publisherActivity = null;
	}

	/**
	 * Each call replaces the activity, so an activity that has gone is not kept in place of a
	 * later one.
	 */
	public static void setPublisherActivity(Activity publisherActivity) {
		SponsoredByDialogActivity.publisherActivity = publisherActivity;
	}
}
