/*
 * A vertical StaggeredGridLayoutManager that starts with two spans and lets callers change the
 * span count.
 */
package com.weltaren.view.offerwall;

import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Vertical staggered grid of the offer wall; it starts with two columns.
 */
public class OfferWallLayoutManager extends StaggeredGridLayoutManager {

	public OfferWallLayoutManager() {
		super(2, VERTICAL);
	}

	public void setColumnCount(int columnCount) {
		// Changing the span count makes the grid lay out again with the new column count.
		setSpanCount(columnCount);
	}
}
