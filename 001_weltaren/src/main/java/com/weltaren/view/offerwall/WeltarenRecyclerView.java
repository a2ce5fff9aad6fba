package com.weltaren.view.offerwall;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * The offer wall's list view: a RecyclerView whose adapter, decoration and scroll listener take
 * the shorter callback forms the grid code overrides.
 */
public class WeltarenRecyclerView extends RecyclerView {

	public WeltarenRecyclerView(Context context) {
		super(context);
	}

	/**
	 * One-time list set-up. The grid's height follows its content, so the list must not assume a
	 * fixed size; cells may scroll under any padding.
	 */
	public void setUp() {
		setHasFixedSize(false);
		setClipToPadding(false);
	}

	/**
	 * An adapter with a single view type.
	 */
	public abstract static class Adapter<VH extends ViewHolder> extends RecyclerView.Adapter<VH> {

		public abstract VH onCreateViewHolder(ViewGroup parent);

		@Override
		public VH onCreateViewHolder(ViewGroup parent, int viewType) {
			return onCreateViewHolder(parent);
		}
	}

	/**
	 * A decoration whose offsets depend only on the item view.
	 */
	public abstract static class ItemDecoration extends RecyclerView.ItemDecoration {

		public abstract void getItemOffsets(Rect outRect, View view);

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			getItemOffsets(outRect, view);
		}
	}

	/**
	 * A scroll listener that is told about this list type; add it to a WeltarenRecyclerView only.
	 */
	public static class OnScrollListener extends RecyclerView.OnScrollListener {

		public void onScrollStateChanged(WeltarenRecyclerView recyclerView, int newState) {
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			onScrollStateChanged((WeltarenRecyclerView) recyclerView, newState);
		}
	}
}
