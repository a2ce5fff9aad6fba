package com.weltaren.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.widget.Button;

/**
 * A button whose background is two rounded layers of the same shape: a grey shadow underneath and
 * a recolourable face on top.
 */
public final class RoundedButton extends Button {
	
	private ShapeDrawable background;

	@SuppressWarnings("deprecation")
	public RoundedButton(Context context, int color, int rectRoundness, int shadowWidth) {
		super(context);

		setWillNotDraw(true);
		// From API 21 a themed Button is raised above its siblings; the label laid over it must stay on top.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setStateListAnimator(null);
		}

		// There are eight values, an x and y radius for each corner, and all of them are equal.
		float[] radii = new float[] {
				rectRoundness, rectRoundness,
				rectRoundness, rectRoundness,
				rectRoundness, rectRoundness,
				rectRoundness, rectRoundness};

		RoundRectShape rr = new RoundRectShape(radii, null, null);
		background = new ShapeDrawable(rr);
		background.getPaint().setColor(color);

		ShapeDrawable shadowDrawable = new ShapeDrawable(rr);
		shadowDrawable.getPaint().setColor(0xcc888888);

		Drawable[] layers = new Drawable[2];
		layers[0] = shadowDrawable;
		layers[1] = background;

		LayerDrawable layerDrawable = new LayerDrawable(layers);
		// The face stops shadowWidth from the right and bottom edges, and the shadow, offset by
		// shadowWidth, shows along them.
		layerDrawable.setLayerInset(0, shadowWidth, shadowWidth, 0, 0);
		layerDrawable.setLayerInset(1, 0, 0, shadowWidth, shadowWidth);
		
		// setBackground only exists from API 16.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			setBackgroundDrawable(layerDrawable);
		} else {
			setBackground(layerDrawable);
		}
		
	}

	@SuppressLint("NewApi")
	@Override
	public void setBackgroundColor (int color) {
		background.getPaint().setColor(color);
		invalidate();
	}
	
}
