package com.weltaren.view;

import com.weltaren.view.widget.SizeCallback;

final class SizeListener implements SizeCallback
{
	final OffersFragment f;
	
	SizeListener(OffersFragment offersFragment){
		f = offersFragment;
	}

	/**
	 * Stores the reported visible item count and first visible item on the fragment.
	 */
	@Override
	public void onSizeChanged(int visibileItemCount, int firstVisibleItem)
	{
		f.visibleCount = visibileItemCount;
		f.pageIndex = firstVisibleItem;
	}
}
