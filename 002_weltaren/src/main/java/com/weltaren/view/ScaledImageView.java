/*
 * Sizes itself from its drawable's aspect ratio and the space its parent offers. When the width is
 * bounded, it scales the height to fit that width, shrinks both if the height limit is smaller,
 * and switches to CENTER_CROP. When only the height is bounded, it derives the width from that
 * height and subtracts the grandparent's vertical padding. With neither dimension bounded,
 * measuring throws.
 */
package com.weltaren.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * ImageView that scales its drawable to the size given by its parent.
 * 
 */
public final class ScaledImageView extends ImageView
{
	/**
	 * True when the width measure spec bounds the view and false when only the height does;
	 * onMeasure sets it again on every pass.
	 */
	private boolean hasExactSize = false;
	private ImageDrawableListener overlay;
	

	public ScaledImageView(Context context)
	{
		super(context);

		// CENTER_INSIDE applies until the first width-driven measure switches the view to
		// CENTER_CROP.
		setScaleType(ScaleType.CENTER_INSIDE);
	}

	@Override
	public void setImageBitmap(Bitmap bm)
	{
		super.setImageBitmap(bm);
		
		if (overlay != null) {
			ImageDrawableListener listener = overlay;
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable)
	{
		super.setImageDrawable(drawable);
		
		if (overlay != null) {
			ImageDrawableListener listener = overlay;
		}
	}

	@Override
	public void setImageResource(int resId)
	{
		super.setImageResource(resId);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

		if (widthSpecMode == MeasureSpec.EXACTLY || widthSpecMode == MeasureSpec.AT_MOST)
		{
			// Parent has told us how big to be. So be it.
			hasExactSize = true;
		}
		else if (heightSpecMode == MeasureSpec.EXACTLY || heightSpecMode == MeasureSpec.AT_MOST)
		{
			// Parent has told us how big to be. So be it.
			hasExactSize = false;
		}
		else
		{
			throw new IllegalStateException("width or height needs to be set to match_parent or a specific dimension");
		}

		if (getDrawable() == null || getDrawable().getIntrinsicWidth() == 0)
		{
			// nothing to measure
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		else
		{

			if (hasExactSize)
			{
				// resize
				int intrinsicWidth = getDrawable().getIntrinsicWidth();
				int intrinsicHeight = getDrawable().getIntrinsicHeight();

				// Example: a width of 300 and a 200 x 100 drawable give a height of 150. If the
				// height limit is 100, the width becomes 100 * 200 / 100 = 200 and the height 100.
				// A height limit of 0 means no cap.
				int measureHeight = measuredWidth * intrinsicHeight / intrinsicWidth;
				int measureWidth = measuredWidth;

				if (measuredHeight > 0 && measureHeight > measuredHeight)
				{
					measureWidth = measuredHeight * intrinsicWidth / intrinsicHeight;
					measureHeight = measuredHeight;
				}

				setScaleType(ScaleType.CENTER_CROP);
				setMeasuredDimension(measureWidth, measureHeight);
			}
			else
			{
				int additionalPaddingY = 0;
				// The grandparent is cast to RelativeLayout, so this branch needs a RelativeLayout
				// there.
				if (getParent() != null && getParent().getParent() != null)
				{
					additionalPaddingY += ((RelativeLayout) getParent().getParent()).getPaddingTop();
					additionalPaddingY += ((RelativeLayout) getParent().getParent()).getPaddingBottom();
				}

				// width follows the drawable's aspect ratio at the given height
				measuredWidth = measuredHeight * getDrawable().getIntrinsicWidth() / getDrawable().getIntrinsicHeight();
				// Example: a height of 200 and a 100 x 50 drawable give a width of 400.
				// Grandparent padding of 10 top and 10 bottom then leaves a height of 180, while
				// the width keeps the unpadded 400.
				measuredHeight = measuredHeight - additionalPaddingY;

				setMeasuredDimension(measuredWidth, measuredHeight);
			}
		}

	}

}
