/*
 * Plugs into a SlidingPaneLayout. Each of the three overrides only calls the empty
 * SimplePanelSlideListener version, so closing, opening and sliding the panel trigger no extra
 * work. The activity passed in is stored when the listener is built.
 */
package com.weltaren.view;

import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.View;

/**
 * Slide listener for a SlidingPaneLayout; all events keep the default handling.
 */

public final class SlidePanelListener extends SlidingPaneLayout.SimplePanelSlideListener {

	private FragmentActivity activity;
	
	public SlidePanelListener(FragmentActivity act){
		super();
		activity = act;
	} 
	  
	  @Override  
	  public void  onPanelClosed(View panel) {
		  super.onPanelClosed(panel);
	  }
	  
	  @Override 
	  public void  onPanelOpened(View panel) {
		  super.onPanelOpened(panel);
	  }
	  @Override  
	  public void  onPanelSlide(View panel, float slideOffset) {	    
		  super.onPanelSlide(panel, slideOffset); 
	  }
  }
