package com.weltaren.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.FrameLayout;

/**
 * 
 * Frame Layout with outline for the Poup Activity
 *
 */
public final class OutlineFrameLayout extends FrameLayout {

    private Paint outlinePaint;
    
    private int strokeColor = 0xff00ffc6;
    private int strokeWidth = 2;
    
	public OutlineFrameLayout(Context context) {
		super(context);
		outlinePaint = new Paint();
		
		//should be set to false, as we want the onDraw to be called to draw the outline
		setWillNotDraw(false);
	}

    @Override
    protected void onDraw (Canvas canvas) {
        // Paint is set up on each draw, so changes to strokeColor and strokeWidth apply on the
        // next draw.
        outlinePaint.setColor(strokeColor);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(strokeWidth);
                
        Rect bounds = canvas.getClipBounds();

        //Draw Outline
        Rect outlineRect = new Rect(1, 1, bounds.right-1, bounds.bottom-1);
        // The stroke is centred on the rectangle's edge, so a 1 px inset keeps the 2 px stroke
        // inside the view's bounds.
        canvas.drawRect(outlineRect, outlinePaint);
        
    }

}
