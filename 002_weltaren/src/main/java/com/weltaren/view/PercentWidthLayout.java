/*
 * FrameLayout that holds one colored LinearLayout whose width is set as a share of the screen
 * width, starting at zero.
 */
package com.weltaren.view;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public final class PercentWidthLayout extends FrameLayout {

	private Context context;
	private int id;
	private LinearLayout contentLayout;
	/**
	 * A counter shared by all instances: the first layout's child gets id 1, the next gets 2, and
	 * so on.
	 */
	private static int nextId = 1;

	public PercentWidthLayout(Context context) {
		super(context);

		this.context = context;
		this.id = nextId;

		nextId += 1;

		contentLayout = new LinearLayout(this.context);
		contentLayout.setBackgroundColor(0xff00ffc6);

		contentLayout.setId(id);
		// addView gives the child default layout params, so setWidthPercent can change their width
		// directly.
		addView(contentLayout);
		setWidthPercent(0);
	}

	/**
	 * percent is a percentage of screen width: 50 on a 1080 px screen gives 540 px. The context must
	 * be an Activity.
	 */
	public void setWidthPercent(int percent) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Dividing by 100.0 keeps the fraction: 33 gives 0.33, where integer division would give
		// 0.
		int width = (int) ((float) displayMetrics.widthPixels * (float) (percent / 100.0));
		contentLayout.getLayoutParams().width = width;
		invalidate();
	}
}
