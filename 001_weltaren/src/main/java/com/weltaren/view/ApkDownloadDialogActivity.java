/*
 * Shows a small translucent panel, centered over a transparent full-screen root, telling the user
 * a download has started and how to get rewarded. Tapping the X or anywhere outside the panel
 * finishes the activity, while touches on the panel itself are swallowed. Ten seconds after
 * creation, a 500 ms fade-out runs and then finishes the activity. onResume fades the panel in
 * whenever no other animation is attached to it.
 */
package com.weltaren.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaren.Dimens;

public class ApkDownloadDialogActivity extends Activity
{
    private RelativeLayout rootLayout;
	private LinearLayout dialogLayout;
	@Override
	
	protected void onCreate(Bundle savedInstanceState) 
	{
        // FLAG_NOT_TOUCH_MODAL lets touches outside this window's bounds go to windows behind it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        // Must run before setContentView, which is why the window is set up before any views are
        // built.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        
        //  Root layout centers the dialog and uses it to capture any touches but the ones in the dialog.
        rootLayout = new RelativeLayout(this);

        dialogLayout = new LinearLayout(this);
        final int widthHeightOfDialogInDP = 250;
        // Converts 250 dp to pixels for a square panel; at density 2.0 that is 500 px, and the
        // cast drops any fraction.
        float widthHeightOfDialogPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthHeightOfDialogInDP, getResources().getDisplayMetrics());
        int dialogDimension = (int)widthHeightOfDialogPixels;
        RelativeLayout.LayoutParams dialogLayoutParams = new RelativeLayout.LayoutParams(dialogDimension,dialogDimension);
        // An ARGB color: alpha 0xAA over black gives a mostly opaque dark panel.
        dialogLayout.setBackgroundColor(0xAA000000);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        dialogLayout.setLayoutParams(dialogLayoutParams);

        RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
        rootLayout.setLayoutParams(rootLayoutParams);
        rootLayout.setGravity(Gravity.CENTER); // center the dialog on the screen
        rootLayout.addView(dialogLayout);
        rootLayout.setBackgroundColor(0); // set the transparent background
        
        int marginBase = 50;
        // The divisor is 50 / 5 = 10, so side margins are a tenth of the panel: 50 px each for a
        // 500 px panel, with a top margin of 500 / 18 = 27 px.
        int sideMarginDivisor= marginBase/5;
        LinearLayout.LayoutParams textFrameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textFrameParams.leftMargin = dialogDimension/sideMarginDivisor;
        textFrameParams.topMargin = dialogDimension/18;
        textFrameParams.rightMargin = textFrameParams.leftMargin;

        TextView startedTextView = new TextView(this);
        // Both message views share this one LayoutParams object, so a change to textFrameParams
        // moves both.
        startedTextView.setLayoutParams(textFrameParams);
        startedTextView.setText("Download Started...");
        startedTextView.setTextColor(Color.WHITE);

        TextView infoTextView = new TextView(this);
        infoTextView.setLayoutParams(textFrameParams);
        infoTextView.setText( "Once you install the app, make sure you complete the offer, " +
                                "as specified in the ad, to get rewarded."
                            + System.getProperty("line.separator")
                            + System.getProperty("line.separator")
                            + "You can keep track of the download in the notification bar.");

        infoTextView.setTextColor(Color.WHITE);
        
        LinearLayout.LayoutParams xTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // For a 500 px panel the X sits 10 px from the top and 25 px from the left, half the text
        // side margin.
        xTextParams.topMargin = dialogDimension/(50);
        xTextParams.leftMargin = dialogDimension/(sideMarginDivisor*2);

        TextView xTextView = new TextView(this);
        xTextView.setLayoutParams(xTextParams);
        xTextView.setText("X");
        xTextView.setTextColor(Color.WHITE);
        xTextView.setTypeface(Typeface.SERIF);
        xTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24.0f);
            
		// Tapping the X closes at once, without the fade.
		xTextView.setOnClickListener( new View.OnClickListener() 
		{
       		public void onClick(View view) 
       		{
                finish();
            }
        });

		dialogLayout.setOnTouchListener( new View.OnTouchListener() 
		{
       		public boolean onTouch(View view,MotionEvent motion) 
       		{
                return true; // eat the touch on the dialog so we don't close the dialog when the user touches an empty part
            }
        });
        
		// Any touch that reaches the root, meaning one outside the panel, finishes on its first
		// touch event.
		rootLayout.setOnTouchListener(new View.OnTouchListener() 
		{
       		public boolean onTouch(View view, MotionEvent motion) 
       		{
                finish();
                return true;
            }
        });

		// Added in this order so the X sits at the top of the vertical panel, above the two
		// messages.
		dialogLayout.addView(xTextView);
		dialogLayout.addView(startedTextView);
		dialogLayout.addView(infoTextView);

        Dimens.reset();
		setContentView(rootLayout); // set the main content of the activity to this view
		
		// fade out and finish after 10 seconds
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() 
        {
			public void run() 
			{
				// Skips the fade when the user already closed the activity during the ten seconds.
				if (ApkDownloadDialogActivity.this != null && !ApkDownloadDialogActivity.this.isFinishing())
				{
	    	   		AlphaAnimation fadeAnim = createFadeAnimation(false); // fade out
	    	        fadeAnim.setAnimationListener(new Animation.AnimationListener() 
	    	        {
						public void onAnimationStart(Animation animation) 	{ }
						public void onAnimationRepeat(Animation animation) { }
						public void onAnimationEnd(Animation animation)
			        	{
			        		// Hiding before finish keeps the panel from snapping back to full
			        		// opacity, since an AlphaAnimation without fillAfter restores the view
			        		// when it ends.
			        		dialogLayout.setVisibility(View.INVISIBLE);
							finish();
						}
					});
	    	        
	    	        dialogLayout.startAnimation(fadeAnim);
				}
			}
        }, 10000);
	}

	@Override
	protected void onResume()
	{
   		// Runs on every resume, so the dialog fades in again when the activity returns from the
   		// background, unless an animation is still pending: a fade-out posted while the activity
   		// was away must run, since its end finishes the activity.
   		if (dialogLayout.getAnimation() == null) {
   			AlphaAnimation fadeAnim = createFadeAnimation(true); // fade in
   			dialogLayout.startAnimation(fadeAnim);
   		}
		super.onResume();
	}

	private AlphaAnimation createFadeAnimation(boolean isFadeIn)
	{
		// Every fade starts with the panel visible, so both directions animate a shown view.
		dialogLayout.setVisibility(View.VISIBLE);
		AlphaAnimation fadeAnim = isFadeIn ? new AlphaAnimation(0.0f, 1.0f) : new AlphaAnimation(1.0f, 0.0f);
        // Both directions last 500 ms, so the automatic close comes about 10.5 s after creation.
        fadeAnim.setDuration(500);
        return fadeAnim;
	}
}
