package com.weltaren.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.LinearLayout;

/**
 * 
 * Customized Linear Layout for the Offer Popup Container
 *
 */
public final class OutlineLinearLayout extends LinearLayout {
	
    private Paint outlinePaint;
    
    private int strokeColor = 0xff00ffc6;
    private int strokeWidth = 2;
    
	public OutlineLinearLayout(Context context) {
		super(context);
		
        //to enable onDraw() get called even if no background is set
        setWillNotDraw(false);
                
        //Initialize paint for drawing the layout outline
        outlinePaint = new Paint();
        // onDraw reuses this paint exactly as it is configured here.
        outlinePaint.setColor(strokeColor);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(strokeWidth);
	}

	@Override
    protected void onDraw (Canvas canvas) {
        Rect bounds = canvas.getClipBounds();

        //Draw Outline
        Rect outlineRect = new Rect(1, 1, bounds.right-1, bounds.bottom-1);
        // The stroke is centred on the edge, so a 1 px inset keeps the 2 px stroke within the
        // view's bounds.
        canvas.drawRect(outlineRect, outlinePaint);
        
    }

}
