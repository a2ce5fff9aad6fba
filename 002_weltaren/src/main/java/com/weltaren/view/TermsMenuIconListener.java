package com.weltaren.view;

import android.view.View;
import android.view.View.OnClickListener;

final class TermsMenuIconListener implements OnClickListener
{
	final TermsFragment f;
	
	TermsMenuIconListener(TermsFragment termsFragment) {
	this.f = termsFragment;
	}
	
	/**
	 * Requires the host activity to implement MenuCallbacks, or the cast throws.
	 */
	@Override
	public void onClick(View v)
	{

		((MenuCallbacks) f.getActivity()).onClickedMenuIcon();
	}
}
