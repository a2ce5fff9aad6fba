/*
 * Callbacks a host activity implements to receive menu item and icon clicks.
 */
package com.weltaren.view;

public interface MenuCallbacks {
	/**
	 * callback for clicking a menu item.
	 * 
	 * @param itemName the title of the clicked item
	 */
	public void onClickedMenuItem(String itemName);
	
	public void onClickedMenuIcon();
}
