/*
 * Copies the list's visible item count and first visible position into OffersFragment each time
 * the widget reports a size change.
 */
package com.weltaren.view;

import com.weltaren.view.widget.SizeCallback;

final class SizeListener implements SizeCallback
{
	final OffersFragment fragment;
	
	SizeListener(OffersFragment offersFragment){
		fragment = offersFragment;
	}

	@Override
	public void onSizeChanged(int visibleItemCount, int firstVisibleItem)
	{
		fragment.visibleCount = visibleItemCount;
		fragment.firstVisibleItem = firstVisibleItem;
	}
}
