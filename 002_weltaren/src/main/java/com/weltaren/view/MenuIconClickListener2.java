/*
 * Click listener that forwards a tap to the owning fragment's host activity as the menu-icon
 * callback.
 */
package com.weltaren.view;

import android.view.View;

final class MenuIconClickListener2 implements View.OnClickListener {

	final TermsFragment2 owner;

	MenuIconClickListener2(TermsFragment2 owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		MenuCallbacks callbacks = (MenuCallbacks) owner.getActivity();
		callbacks.onClickedMenuIcon();
	}
}
