/*
 * LinearLayout variant of the bordered frame: it outlines its bounds with a stroked rectangle in
 * the color and width fixed at construction.
 */
package com.weltaren.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.LinearLayout;

public final class BorderLinearLayout extends LinearLayout {

	private Paint paint = new Paint();
	private int color;
	private int strokeWidth;

	public BorderLinearLayout(Context context, int color, int strokeWidth) {
		super(context);
		this.color = color;
		this.strokeWidth = strokeWidth;
		// Without this, a LinearLayout with no background would not call onDraw, and no border
		// would appear.
		this.setWillNotDraw(false);
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);

		Rect clipBounds = canvas.getClipBounds();
		// The one-pixel inset keeps the outline inside the clip; a 300x200 clip draws
		// (1,1)-(299,199).
		Rect border = new Rect(1, 1, clipBounds.right - 1, clipBounds.bottom - 1);

		canvas.drawRect(border, paint);
	}
}
