/*
 * Passes a click on the terms page's menu icon to the hosting activity, which must implement
 * MenuCallbacks or the cast fails.
 */
package com.weltaren.view;

import android.view.View;
import android.view.View.OnClickListener;

final class TermsMenuIconListener implements OnClickListener
{
	final TermsFragment fragment;
	
	TermsMenuIconListener(TermsFragment termsFragment) {
	this.fragment = termsFragment;
	}
	
	@Override
	public void onClick(View v)
	{

		((MenuCallbacks) fragment.getActivity()).onClickedMenuIcon();
	}
}
