/*
 * A TextView limited to a single line of centred text, configured entirely in its constructor.
 */
package com.weltaren.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The rating text on the interstitial badge: one line, centred in its slot.
 */
public final class RatingView extends TextView {

	public RatingView(Context context) {
		super(context);
		setMaxLines(1);
		setGravity(Gravity.CENTER);
	}
}
