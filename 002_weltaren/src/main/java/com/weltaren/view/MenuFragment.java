/*
 * Fragment that shows a vertically centered list of four menu entries with idle and pressed icons,
 * over a dark background, with a logo pinned to the bottom center. Items are built in onCreate and
 * turned into an array for MenuAdapter in onCreateView, and taps on the list go to
 * MenuItemClickListener. onAttach refuses any host activity that does not implement MenuCallbacks.
 */
package com.weltaren.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.weltaren.AssetManager;
import com.weltaren.WeltarenUtils;

import java.util.ArrayList;

public final class MenuFragment extends Fragment {

	/**
	 * Raw list whose insertion order in onCreate sets the order of the rows.
	 */
	ArrayList menuItems = new ArrayList();
	private ListView listView;
	private ImageView logoImage;
	private Activity hostActivity;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// create a list of menu items
		menuItems.add(new MenuItem(this, "OFFERS", AssetManager.offersIdle.getBitmap(), AssetManager.offersPressed.getBitmap()));
		menuItems.add(new MenuItem(this, "SUPPORT", AssetManager.supportIdle.getBitmap(), AssetManager.supportPressed.getBitmap()));
		menuItems.add(new MenuItem(this, "TERMS", AssetManager.termsIdle.getBitmap(), AssetManager.termsPressed.getBitmap()));
		menuItems.add(new MenuItem(this, "PRIVACY", AssetManager.privacyIdle.getBitmap(), AssetManager.privacyPressed.getBitmap()));
	}

	@Override
	public void onAttach(Activity activity) {
		// Failing here, before super.onAttach, makes an unsuitable host fail when it attaches
		// rather than on the first callback.
		if (!(activity instanceof MenuCallbacks))
			throw new ClassCastException();
		hostActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RelativeLayout rootLayout = new RelativeLayout(getActivity());
		rootLayout.setBackgroundColor(Color.parseColor("#ff262b2e"));

		// setup the list view
		listView = new ListView(getActivity());
		// Every element was added as a MenuItem, so the typed array cast holds.
		MenuAdapter adapter = new MenuAdapter(this, getActivity(), (MenuItem[]) menuItems.toArray(new MenuItem[menuItems.size()]));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new MenuItemClickListener(this));
		setHasOptionsMenu(true);

		// add the list view to the root layout
		RelativeLayout.LayoutParams listViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The list wraps its content height and is centered vertically in the root.
		listViewParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		listView.setLayoutParams(listViewParams);
		rootLayout.addView(listView);

		logoImage = new ImageView(getActivity());

		RelativeLayout.LayoutParams logoImageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		logoImageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		logoImageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		// The 10-pixel margin is scaled and then truncated, e.g. a scale factor of 1.5 gives 15
		// px.
		logoImageLayoutParams.bottomMargin = (int) (10 * WeltarenUtils.scaleFactor);
		logoImage.setLayoutParams(logoImageLayoutParams);

		logoImage.setImageBitmap(AssetManager.menuLogo.getBitmap());
		rootLayout.addView(logoImage);
		return rootLayout;
	}
}
