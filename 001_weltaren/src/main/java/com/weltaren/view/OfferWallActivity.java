/*
 * Runs the offer wall as a full-screen two-pane screen: a menu fragment sits in the left pane and
 * the chosen content (offers, support, terms or privacy) in the right pane of a SlidingPaneLayout.
 * Menu taps come back through MenuCallbacks, swap the right-pane fragment and close the pane. An
 * offer tap either opens the offer at once (video) or first shows a description activity (request
 * 10), whose OK result opens the offer (request 20). The screen reads and writes the static
 * SdkState, closes at once unless SDK init succeeded, and may show the points session when it
 * stops on the way back to the host app.
 */
package com.weltaren.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.weltaren.Dimens;
import com.weltaren.PointsSession;
import com.weltaren.SdkState;
import com.weltaren.Weltaren;
import com.weltaren.model.WeltarenAdType;
import com.weltaren.model.WeltarenOffer;
import com.weltaren.view.animations.WeltarenScaleAnimation;

public class OfferWallActivity extends FragmentActivity implements MenuCallbacks {
	/**
	 * Read from the launching intent's extras and handed to OffersFragment, SupportWebFragment and
	 * OfferActivity; they stay null when the intent has no extras.
	 */
	private String appId;
	private String clientId;
	private String advertiserId;
	private String customParams;
	private String userStats;
	private String level;

	private SlidingPaneLayout slidingPane;
	private FrameLayout leftPane;
	private FrameLayout rightPane;
	/**
	 * Ids are generated at runtime because the panes are built in code; fragment transactions and
	 * onConfigurationChanged find the panes through them.
	 */
	private int leftPaneId;
	private int rightPaneId;

	private MenuFragment menuFragment;
	private SupportWebFragment supportFragment;
	private OffersFragment offersFragment;
	private TermsFragment2 termsFragment;
	private TermsFragment privacyFragment;
	/**
	 * Set in onAttachFragment, so it holds the fragment attached most recently; onBackPressed uses
	 * it to decide whether to leave the screen.
	 */
	private Fragment currentFragment;

	/** Visible offers are refreshed only once per slide gesture. */
	private boolean refreshOnSlide = true;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Passing null instead of savedInstanceState keeps the fragment manager from restoring old
		// fragments, since fresh ones are always added below.
		super.onCreate(null);
		// Without a successful SDK init nothing is built: the activity finishes and the ad state
		// is reset so the SDK no longer counts an ad as showing.
		if (SdkState.initStatus != SdkState.InitStatus.SUCCESSFUL) {
			finish();
			SdkState.adShowingState = SdkState.AdShowingState.NOT_SHOWING_AD;
			return;
		}
		// Must come before the left pane is sized from Dimens.screenWidth.
		Dimens.initScreenSize(this);

		Intent i = getIntent();
		if (i != null && i.getExtras() != null) {
			Bundle b = i.getExtras();

			appId = b.getString("APP_ID_EXTRA");
			clientId = b.getString("CLIENT_ID_EXTRA");
			advertiserId = b.getString("ADVERTISER_ID_EXTRA");
			customParams = b.getString("CUSTOM_PARAMS_EXTRA");
			userStats = b.getString("USR_STAT_EXTRA");
			level = b.getString("LEVEL_EXTRA");
		}

		// Window features have to be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		slidingPane = new SlidingPaneLayout(this);
		final FrameLayout.LayoutParams contentViewLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		slidingPane.setLayoutParams(contentViewLayoutParams);
		// onPanelSlide fires many times per drag; the flag lets only the first call refresh the
		// offers, and opening or closing the panel rearms it.
		slidingPane.setPanelSlideListener(new SlidingPaneLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(final View panel, final float slideOffset) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				String fragmentTag = OffersFragment.getFragmentTag();
				// The tag lookup only checks whether the offers fragment is attached and visible;
				// the refresh itself goes through the offersFragment field.
				Fragment taggedFragment = fragmentManager.findFragmentByTag(fragmentTag);
				if (refreshOnSlide) {
					// If this is on Offers Fragment and the fragment is
					// already visible.
					if (taggedFragment != null) {
						if (taggedFragment.isVisible()) {
							OfferWallActivity.this.offersFragment.refreshVisibleAds();
						}
					}
					refreshOnSlide = false;
				}
			}

			@Override
			public void onPanelClosed(final View panel) {
				refreshOnSlide = true;
			}

			@Override
			public void onPanelOpened(final View panel) {
				refreshOnSlide = true;
			}
		});

		setContentView(slidingPane);

		rightPaneId = Dimens.generateViewId();
		leftPaneId = Dimens.generateViewId();

		leftPane = new FrameLayout(this);
		// The menu pane takes half the screen width, e.g. a 1080 px wide screen gives a 540 px
		// menu.
		SlidingPaneLayout.LayoutParams lParams = new SlidingPaneLayout.LayoutParams(Dimens.screenWidth / 2,
				SlidingPaneLayout.LayoutParams.MATCH_PARENT);
		leftPane.setBackgroundColor(Color.parseColor("#CCCCCC"));
		leftPane.setLayoutParams(lParams);
		leftPane.setId(leftPaneId);

		rightPane = new FrameLayout(this);
		SlidingPaneLayout.LayoutParams rParams = new SlidingPaneLayout.LayoutParams(SlidingPaneLayout.LayoutParams.WRAP_CONTENT,
				SlidingPaneLayout.LayoutParams.MATCH_PARENT);
		rightPane.setBackgroundColor(Color.parseColor("#FFFFFF"));
		rightPane.setLayoutParams(rParams);
		rightPane.setId(rightPaneId);

		slidingPane.addView(leftPane);
		// SlidingPaneLayout treats the second child as the panel that slides over the first, so
		// the content pane must be added after the menu pane.
		slidingPane.addView(rightPane);

		if (menuFragment == null) {
			menuFragment = new MenuFragment();
		}
		if (offersFragment == null) {
			offersFragment = OffersFragment.newInstance(appId, clientId, advertiserId, customParams, userStats, level);
		}
		FragmentTransaction menuTransaction = getSupportFragmentManager().beginTransaction();
		menuTransaction.add(leftPane.getId(), menuFragment).commit();

		FragmentTransaction offersTransaction = getSupportFragmentManager().beginTransaction();
		// The tag is what the slide listener's findFragmentByTag uses to find this fragment.
		offersTransaction.add(rightPane.getId(), this.offersFragment, OffersFragment.getFragmentTag()).commit();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClickedMenuItem(final String itemName) {
		showMenuItem(itemName);
	}

	@Override
	public void onAttachFragment(final Fragment fragment) {
		currentFragment = fragment;
		super.onAttachFragment(fragment);
	}

	@Override
	public void onBackPressed() {
		// Back from any other content returns to the offers; only from the offers is the listener
		// told and the activity closed.
		if (!(currentFragment instanceof OffersFragment)) {
			showMenuItem("OW_MENU_OFFERS");
		} else {
			if (Weltaren.getEventListener() != null) {
				Weltaren.getEventListener().onCloseOffers();
			}
			super.onBackPressed();
		}
	}

	@Override
	public void onClickedMenuIcon() {
		if (slidingPane.isOpen()) {
			slidingPane.closePane();
		} else {
			slidingPane.openPane();
		}
	}

	/**
	 * Names match case-insensitively; an unknown name swaps nothing but still closes the pane.
	 * Fragments other than offers are created on first use and reused after that.
	 */
	private void showMenuItem(final String itemName) {
		if (Weltaren.verbose)
			Log.i("OfferWallActivity", "itemName: " + itemName);
		if (itemName.equalsIgnoreCase("OW_MENU_OFFERS")) {
			FragmentTransaction offersTransaction = getSupportFragmentManager().beginTransaction()
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			// Replacing with the same tag keeps the slide-listener lookup working after the user
			// returns from another page.
			offersTransaction.replace(rightPane.getId(), this.offersFragment, OffersFragment.getFragmentTag()).commit();
		} else if (itemName.equalsIgnoreCase("OW_MENU_SUPPORT")) {
			if (supportFragment == null) {
				supportFragment = SupportWebFragment.newInstance(appId, clientId);
			}
			getSupportFragmentManager().beginTransaction()
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
					.replace(rightPane.getId(), supportFragment).commit();
		} else if (itemName.equalsIgnoreCase("OW_MENU_TERMS")) {
			if (termsFragment == null) {
				termsFragment = TermsFragment2.newInstance();
			}
			getSupportFragmentManager().beginTransaction()
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
					.replace(rightPane.getId(), termsFragment).commit();
		} else if (itemName.equalsIgnoreCase("OW_MENU_PRIVACY")) {
			if (privacyFragment == null) {
				privacyFragment = TermsFragment.newInstance();
			}
			getSupportFragmentManager().beginTransaction()
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
					.replace(rightPane.getId(), privacyFragment).commit();
		}
		slidingPane.closePane();
	}

	public void offerWallItemClicked(WeltarenOffer offer, int[] touchPoint) {
		// Video offers skip the description screen and touchPoint is not read.
		if (offer.getType() == WeltarenAdType.VIDEO) {
			openOffer(offer);
			return;
		}
		if (Weltaren.verbose) {
			// touchPoint needs at least two entries, x then y, which also seed the scale
			// animation.
			Log.i("OfferWallActivity", " touch point: (" + touchPoint[0] + "," + touchPoint[1] + ")");
		}
		Intent offerDescriptionIntent = new Intent(OfferWallActivity.this, OfferDescriptionActivity.class);
		offerDescriptionIntent.putExtra("OFFER_EXTRA", offer);
		offerDescriptionIntent.putExtra("ANIMATION_EXTRA", new WeltarenScaleAnimation(touchPoint));
		offerDescriptionIntent.putExtra("REQUEST_CODE_EXTRA", 10);
		startActivityForResult(offerDescriptionIntent, 10);
	}

	private void openOffer(final WeltarenOffer offer) {
		Intent offerIntent = new Intent(this, OfferActivity.class);
		if (Weltaren.verbose) {
			Log.i("OfferWallActivity", " openOffer");
		}
		offerIntent.putExtra("clickURL", offer.getUrl());
		// The type travels as its enum ordinal, so the receiver relies on the order of
		// WeltarenAdType's constants.
		offerIntent.putExtra("conversionType", offer.getType().ordinal());
		offerIntent.putExtra(VideoExitQueryDialogActivity.APP_ID_EXTRA, appId);
		offerIntent.putExtra(VideoExitQueryDialogActivity.CLIENT_ID_EXTRA, clientId);

		startActivityForResult(offerIntent, 20);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 10: offer description request, 20: open offer request
		if (requestCode == 10 && resultCode == RESULT_OK) {
			if (Weltaren.verbose) {
				Log.i("OfferWallActivity", " OFFER_DECRIPTION_REQUEST_CODE");
			}
			WeltarenOffer offer = data.getExtras().getParcelable(
					"OFFER_EXTRA");
			openOffer(offer);
		} else if (requestCode == 20 && resultCode == RESULT_OK) {
			if (Weltaren.verbose) {
				Log.i("OfferWallActivity", " OPEN_OFFER_REQUEST_CODE");
			}
			// For request 20, returned data is used as an Intent and started; with no data, a
			// visible offer list is reloaded.
			if (data != null) {
				startActivity(data);
			} else {
				if (offersFragment != null && offersFragment.isVisible()) {
					if (Weltaren.verbose) {
						Log.i("OfferWallActivity", " refreshing offers");
					}
					offersFragment.reloadOffers();
				}
			}
		}
	}

	@Override
	public void onPause() {
		if (Weltaren.verbose)
			Log.i("OfferWallActivity", " super.onPause();");
		// Leaving the foreground always marks that no ad is showing, whatever screen comes next.
		SdkState.adShowingState = SdkState.AdShowingState.NOT_SHOWING_AD;
		super.onPause();
	}

	@Override
	protected void onStop() {
		boolean isGoingBackToHostApp = Dimens.isGoingBackToHostApp(this);
		if (Weltaren.verbose) {
			Log.d("OfferWallActivity", "AbstractOfferAppDescriptionPopupActivity | isGoingBackToHostApp() = "
					+ isGoingBackToHostApp);
		}
		if (isGoingBackToHostApp) {
			// Points are shown only when Dimens reports the user going back to the host app, not
			// when moving to another SDK activity.
			PointsSession.getInstance().show(this);
		}
		super.onStop();
	}

	/** Resizes the left pane to half of the screen width. */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Screen size is read again after rotation, e.g. a width of 1920 gives a 960 px menu pane,
		// found again through leftPaneId.
		Dimens.initScreenSize(this);
		SlidingPaneLayout.LayoutParams leftPanelLayoutParams = new SlidingPaneLayout.LayoutParams(
				Dimens.screenWidth / 2, SlidingPaneLayout.LayoutParams.MATCH_PARENT);
		findViewById(leftPaneId).setLayoutParams(
				leftPanelLayoutParams);
	}
}
