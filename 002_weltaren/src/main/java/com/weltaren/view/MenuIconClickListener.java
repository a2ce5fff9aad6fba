package com.weltaren.view;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;

/**
* Forwards clicks on a page's menu icon (the offers or the support page) to the hosting activity.
*/
final class MenuIconClickListener implements OnClickListener
{
	/**
	 * Casts the host activity to MenuCallbacks, so a host that does not implement it throws
	 * ClassCastException on click.
	 */
	final Fragment fragment;

	MenuIconClickListener(Fragment fragment) {
		this.fragment = fragment;
	}
	
	public void onClick(View v)
	{
		((MenuCallbacks) fragment.getActivity()).onClickedMenuIcon();
	}

}
