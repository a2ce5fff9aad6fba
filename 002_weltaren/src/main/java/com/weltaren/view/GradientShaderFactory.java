/*
 * Supplies the shader for a ShapeDrawable: each time the drawable is resized, a new grey gradient
 * is built to span exactly its new height.
 */
package com.weltaren.view;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.ShapeDrawable.ShaderFactory;

final class GradientShaderFactory extends ShaderFactory {
	final OfferItemView2 owner;

	GradientShaderFactory(OfferItemView2 owner) {
		this.owner = owner;
	}

	@Override
	public Shader resize(int width, int height) {

		// Both x coordinates are 0, so colour changes only with y, going from the darkest grey at
		// the top to the lightest at the bottom.
		return new LinearGradient(
			0, 0,
			0, height,
			new int[]{
				Color.parseColor("#ff333333"),
				Color.parseColor("#ff666666"),
				Color.parseColor("#ff999999"),
				Color.parseColor("#ffcccccc")
			},
			null, // the colours spread evenly from top to bottom
			TileMode.REPEAT
		);
	}
}
