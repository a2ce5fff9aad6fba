/*
 * Paints a white rounded rectangle with 20 px corner radii over a fixed area set at construction,
 * then lets View draw the rest.
 */
package com.weltaren.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public final class RoundedRectView extends View {

	private Paint paint;
	private RectF bounds;

	public RoundedRectView(Context context, float width, float height) {
		super(context);
		
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		
		// The bounds come from the constructor and are not updated on layout, so the fill keeps
		// that size whatever the view is given.
		bounds = new RectF(0, 0, width, height);
		
	}
	
	@Override
	protected void onDraw (Canvas canvas) {
		canvas.drawRoundRect(bounds, 20, 20, paint);
		super.onDraw(canvas);
	}
}
