package com.weltaren.view;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Opens slider menu when menu icon is clicked
 * 
 */

final class MenuIconClickListener implements OnClickListener {
	final SupportFragment fragment;
	/**
	 * getActivity() is null once the fragment is detached, and any activity not implementing
	 * MenuCallbacks fails the cast.
	 */
	MenuIconClickListener(final SupportFragment fragment) {
		this.fragment = fragment;
	}

	public final void onClick(final View v) {

		// the parent activity is expected to implement MenuCallbacks
		((MenuCallbacks) this.fragment.getActivity()).onClickedMenuIcon();
	}

}
