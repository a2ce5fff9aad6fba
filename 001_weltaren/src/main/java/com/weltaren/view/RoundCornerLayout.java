/*
 * LinearLayout whose background is a solid-colour rounded rectangle, rounding only the corners
 * picked by a bit mask. The constructor turns the mask into the eight radii RoundRectShape
 * expects. setFillColor recolours that same drawable and reapplies it, choosing setBackground or
 * setBackgroundDrawable by API level.
 */
package com.weltaren.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.widget.LinearLayout;

public final class RoundCornerLayout extends LinearLayout {
	
	private ShapeDrawable background;
	
	public RoundCornerLayout (
			Context context, 
			int hexBgColor,					//background color
			int intCornerMask,				//Round Corner Mask
			int intCornerRadius				//Round Corner Radius
			) {
		super(context);
		
		setWillNotDraw(true);
		
		// Corners not selected keep radius 0 from array initialisation and stay square; e.g. mask
		// 3 (1|2) with radius 12 gives {12,12,12,12,0,0,0,0}, rounding only the top two corners.
		float[] radii = new float[8];
		
		// radii pairs follow RoundRectShape order: top-left, top-right, bottom-right, bottom-left
		if (hasFlag(intCornerMask, 1)) {
			radii[0] = intCornerRadius;
			radii[1] = intCornerRadius;
		}
		
		if (hasFlag(intCornerMask, 2)) {
			radii[2] = intCornerRadius;
			radii[3] = intCornerRadius;
		}
		
		if (hasFlag(intCornerMask, 4)) {
			radii[4] = intCornerRadius;
			radii[5] = intCornerRadius;
		}
		
		if (hasFlag(intCornerMask, 8)) {
			radii[6] = intCornerRadius;
			radii[7] = intCornerRadius;
		}
		
		RoundRectShape rr = new RoundRectShape(radii, null, null);
		background = new ShapeDrawable(rr);
		background.getPaint().setColor(hexBgColor);
		applyBackground(background);
	}
	
	@SuppressLint("NewApi")
	private void applyBackground(ShapeDrawable bgDrawable) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
       		setBackground(bgDrawable);
       	} else {
       		setBackgroundDrawable(bgDrawable);
       	}
	}
    
    /**
     * True when any bit of flag is set in mask, e.g. mask 5 with flag 4 gives 4 & 5 = 4, so true.
     */
    private static boolean hasFlag(final int mask, final int flag) {
        if ((mask & flag) > 0) {
            return true;
        } else {
            return false;
        }
    }
    
    public void setFillColor(int finalBgColor) {
    	background.getPaint().setColor(finalBgColor);
    	applyBackground(background);
    }
}
