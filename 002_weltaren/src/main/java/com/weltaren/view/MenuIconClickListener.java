package com.weltaren.view;

import android.view.View;
import android.view.View.OnClickListener;

/**
* Forwards clicks on the offers screen's menu icon to the hosting activity.
*/
final class MenuIconClickListener implements OnClickListener
{
	/**
	 * Casts the host activity to MenuCallbacks, so a host that does not implement it throws
	 * ClassCastException on click.
	 */
	final OffersFragment f;

	MenuIconClickListener(OffersFragment offersFragment) {
		this.f = offersFragment;
	}
	
	public void onClick(View v)
	{
		((MenuCallbacks) f.getActivity()).onClickedMenuIcon();
	}

}
