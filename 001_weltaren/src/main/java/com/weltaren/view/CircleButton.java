/*
 * Button whose background is a two-layer circular drawable: a black oval at the bottom and a white
 * oval on top, inset five pixels on each side. setInnerColor repaints the bottom oval and
 * reapplies the background. applyBackground picks setBackground or the older setBackgroundDrawable
 * by API level.
 */
package com.weltaren.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.widget.Button;

public final class CircleButton extends Button {
	private ShapeDrawable outerCircle;
	private ShapeDrawable innerCircle;
	private LayerDrawable layers;
	
	public CircleButton(Context context) {
		super(context);
		setWillNotDraw(true);
		// From API 21 a themed Button is raised above its siblings; the "X" laid over it must stay on top.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setStateListAnimator(null);
		}
		OvalShape innerOval = new OvalShape();
		innerCircle = new ShapeDrawable(innerOval);
		innerCircle.getPaint().setColor(Color.BLACK);
		
		OvalShape outerOval = new OvalShape();
		outerCircle = new ShapeDrawable(outerOval);
		outerCircle.getPaint().setColor(Color.WHITE);
		
		Drawable[] layerList = new Drawable[2];
		layerList[0] = innerCircle;
		layerList[1] = outerCircle;
		
		layers = new LayerDrawable(layerList);
    	// Layer 1, the white oval, is inset 5px on every side, so the full-size layer 0 shows only
    	// as a 5px ring around it; setInnerColor therefore changes the colour of that ring.
    	layers.setLayerInset(1, 5, 5, 5, 5);
    	applyBackground(layers);
	}
	
	//CHECKSTYLE:OFF
	public void setInnerColor(int hexInt) {
		innerCircle.getPaint().setColor(hexInt);
		applyBackground(layers);
	}	
	@SuppressLint("NewApi")
	private void applyBackground(LayerDrawable bgDrawable) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
       		setBackground(bgDrawable);
       	} else {
       		setBackgroundDrawable(bgDrawable);
       	}
	}
	//CHECKSTYLE:ON
}
