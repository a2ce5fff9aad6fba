/*
 * Hosts the offer wall as a two-pane sliding layout: a menu pane half the screen wide, and a
 * content pane that shows the offer list or the support, terms or privacy page. onCreate reads the
 * app, client, advertiser and user extras, builds both containers in code and adds the menu and
 * offer-list fragments the first time the activity is created. Menu callbacks swap the content
 * fragment and close the pane. An offer tap either opens a description screen first or goes
 * straight to OfferActivity. onActivityResult turns a confirmed description into opening that
 * offer, and refreshes the list after an offer returns RESULT_OK.
 */
package com.weltaren.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.weltaren.Weltaren;
import com.weltaren.WeltarenUtils;
import com.weltaren.model.WeltarenAdType;
import com.weltaren.model.WeltarenOffer;
import com.weltaren.view.animations.WeltarenScaleAnimation;

public class OfferWallActivity extends FragmentActivity implements MenuCallbacks {

	private SlidingPaneLayout slidingPane;

	private FrameLayout menuContainer;
	private FrameLayout contentContainer;

	private int menuContainerId;
	private int contentContainerId;

	private MenuFragment menuFragment;
	private TermsFragment privacyFragment;
	private TermsFragment2 termsFragment;
	private SupportFragment supportFragment;
	private OffersFragment offerListFragment;

	/**
	 * Launch extras: all six go to the offer list and the app and client ids go to the support
	 * page; each stays null when the intent carries no extras.
	 */
	private String appId, clientId, advertiserId, customParams, userStats, level;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WeltarenUtils.configureActivity(this);
		WeltarenUtils.applyWindowFlags(this);
		WeltarenUtils.registerActivity(this);

		Intent intent = getIntent();

		if (intent != null && intent.getExtras() != null) {
			Bundle extras = intent.getExtras();
			this.appId = extras.getString("APP_ID_EXTRA");
			this.clientId = extras.getString("CLIENT_ID_EXTRA");
			this.advertiserId = extras.getString("ADVERTISER_ID_EXTRA");

			this.customParams = extras.getString("CUSTOM_PARAMS_EXTRA");
			this.userStats = extras.getString("USR_STAT_EXTRA");
			this.level = extras.getString("LEVEL_EXTRA");
		}

		// Called after super.onCreate but before setContentView, because requestWindowFeature must
		// come before any content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		slidingPane = new SlidingPaneLayout(this);
		slidingPane.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		setContentView(slidingPane);

		// Generated ids let the fragment transactions and onConfigurationChanged find each
		// container.
		contentContainerId = WeltarenUtils.generateId();
		menuContainerId = WeltarenUtils.generateId();

		menuContainer = new FrameLayout(this);
		// The menu pane is half the current screen width, so 360 px on a 720 px wide screen.
		SlidingPaneLayout.LayoutParams menuParams = new SlidingPaneLayout.LayoutParams(WeltarenUtils.getScreenWidth() / 2, SlidingPaneLayout.LayoutParams.FILL_PARENT);
		menuContainer.setBackgroundColor(Color.parseColor("#CCCCCC"));
		menuContainer.setLayoutParams(menuParams);
		menuContainer.setId(menuContainerId);

		contentContainer = new FrameLayout(this);
		SlidingPaneLayout.LayoutParams contentParams = new SlidingPaneLayout.LayoutParams(SlidingPaneLayout.LayoutParams.WRAP_CONTENT, SlidingPaneLayout.LayoutParams.FILL_PARENT);
		contentContainer.setBackgroundColor(Color.parseColor("#FFFFFF"));
		contentContainer.setLayoutParams(contentParams);
		contentContainer.setId(contentContainerId);

		slidingPane.addView(menuContainer);
		slidingPane.addView(contentContainer);

		slidingPane.setPanelSlideListener(new SlidePanelListener(this));

		if (menuFragment == null)
			menuFragment = new MenuFragment();
		
		// The offer list is built from all six launch extras, so they must be read before this
		// point.
		if (offerListFragment == null)
			offerListFragment = OffersFragment.newInstance(appId, clientId, advertiserId, customParams, userStats, level);
		

		// These are two separate transactions that commit in this order, menu first, then content.
		// A recreated activity gets its fragments back from the fragment manager.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(menuContainer.getId(), menuFragment).commit();
			getSupportFragmentManager().beginTransaction().add(contentContainer.getId(), offerListFragment).commit();
		}
	}

	@Override
	public void onClickedMenuItem(String itemName) {
		if (Weltaren.verbose)
			Log.i("OfferWallActivity", "itemName: " + itemName);
		// Menu names match regardless of case, and each match replaces whatever the content pane
		// holds. The support, terms and privacy fragments are created on first use and reused
		// afterwards. An unknown name changes nothing but still closes the pane.
		if (itemName.equalsIgnoreCase("OFFERS")) {
			getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
					.replace(contentContainer.getId(), offerListFragment).commit();
		} else if (itemName.equalsIgnoreCase("SUPPORT")) {

			if (supportFragment == null)
				supportFragment = SupportFragment.newInstance(appId, clientId);

			getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
					.replace(contentContainer.getId(), supportFragment).commit();
		} else if (itemName.equalsIgnoreCase("TERMS")) {

			if (termsFragment == null)
				termsFragment = TermsFragment2.newInstance();

			getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
					.replace(contentContainer.getId(), termsFragment).commit();
		} else if (itemName.equalsIgnoreCase("PRIVACY")) {

			if (privacyFragment == null)
				privacyFragment = TermsFragment.newInstance();

			getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
					.replace(contentContainer.getId(), privacyFragment).commit();
		}
		slidingPane.closePane();
	}

	@Override
	public void onClickedMenuIcon() {
		// Opens the menu pane when the menu icon is tapped.
		slidingPane.openPane();
	}

	/**
	 * Video offers open straight away. Any other offer first opens the description screen, which
	 * receives the offer and a scale animation that starts from the touch point, given as x in
	 * location[0] and y in location[1].
	 */
	public void offerClicked(WeltarenOffer offer, int[] location) {

		// if video, no need to open description
		if (offer.getType() == WeltarenAdType.VIDEO) {
			openOffer(offer);
			return;
		}

		if (Weltaren.verbose)
			Log.i("OfferWallActivity", " touch point: (" + location[0] + "," + location[1] + ")");

		Intent summaryIntent = new Intent(this, OfferDescriptionActivity.class);

		// request code 10: offer description
		summaryIntent.putExtra("OFFER_EXTRA", offer);
		summaryIntent.putExtra("ANIMATION_EXTRA", new WeltarenScaleAnimation(location));
		summaryIntent.putExtra("REQUEST_CODE_EXTRA", 10);

		this.startActivityForResult(summaryIntent, 10);
	}

	private void openOffer(WeltarenOffer offer) {
		Intent offerIntent = new Intent(this, OfferActivity.class);
		if (Weltaren.verbose)
			Log.i("OfferWallActivity", " openOffer");
		offerIntent.putExtra("clickURL", offer.getUrl());
		// An offer without a type sends none, so OfferActivity falls back to its default.
		if (offer.getType() != null)
			offerIntent.putExtra("conversionType", offer.getType().ordinal());

		// request code 20: open offer
		this.startActivityForResult(offerIntent, 20);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A confirmed description returns the offer in its result data, and that offer is then
		// opened; results other than RESULT_OK are ignored.
		if (requestCode == 10 && resultCode == RESULT_OK) {

			if (Weltaren.verbose)
				Log.i("OfferWallActivity", " OFFER_DECRIPTION_REQUEST_CODE");

			Bundle extras = data.getExtras();
			WeltarenOffer offer = extras.getParcelable("OFFER_EXTRA");
			openOffer(offer);

		} else if (requestCode == 20 && resultCode == RESULT_OK) {
			if (Weltaren.verbose)
				Log.i("OfferWallActivity", " OPEN_OFFER_REQUEST_CODE");

			// After an offer returns RESULT_OK, the list reloads only if it is the fragment
			// currently shown.
			if (offerListFragment != null && offerListFragment.isVisible()) {
				if (Weltaren.verbose)
					Log.i("OfferWallActivity", " refreshing offers");

				offerListFragment.reloadOffers();
			}

		}
	}

	@Override
	public void onPause() {
		if (Weltaren.verbose)
			Log.i("OfferWallActivity", " super.onPause();");
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// When a configuration change reaches this method, the menu pane is resized to half the
		// new screen width, so turning to a 1280 px wide screen gives 640 px.
		SlidingPaneLayout.LayoutParams menuParams = new SlidingPaneLayout.LayoutParams(WeltarenUtils.getScreenWidth() / 2, SlidingPaneLayout.LayoutParams.FILL_PARENT);
		this.findViewById(menuContainerId).setLayoutParams(menuParams);

	}
}
