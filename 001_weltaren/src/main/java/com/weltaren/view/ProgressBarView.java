/*
 * A solid-colour bar whose width is set as a percentage of the current display width. Each
 * instance gives its inner layout a sequential id from a counter shared by all instances, starting
 * at 1. The constructor adds the bar and then starts it at zero width.
 */
package com.weltaren.view;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public final class ProgressBarView extends FrameLayout {
	private Context		context;
	private LinearLayout progressLayout;
	private int			id;
	/**
	 * Shared across instances and bumped in each constructor, so the first bar gets id 1, the next
	 * id 2, and so on.
	 */
	private static int	instanceCount	= 1;

	public ProgressBarView(Context context) {
		super(context);
		this.context = context;
		this.id = instanceCount;
		instanceCount++;
		progressLayout = new LinearLayout(this.context);

		progressLayout.setBackgroundColor(0xFF00FFC6);
		progressLayout.setId(id);
		addView(progressLayout);

		// Must run after addView, because the FrameLayout assigns the child its default layout
		// params there, and setProgress writes into them.
		setProgress(0);
	}

	/**
	 * percent is a percentage of the display width, so 50 on a 1080 px screen gives 540 px. The context
	 * must be an Activity.
	 */
	public void setProgress(int percent) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// The metrics are read on each call, so the width follows the current orientation.
		// Dividing by 100.0 keeps fractional percents, where integer division would give 0 for
		// anything under 100.
		int orientationDependantWidth = (int) ((float) displayMetrics.widthPixels * (float) (percent / 100.0));

		progressLayout.getLayoutParams().width = orientationDependantWidth;
		progressLayout.requestLayout();

		invalidate();

	}

}
