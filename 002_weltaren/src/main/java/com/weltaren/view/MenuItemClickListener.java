/*
 * Handles taps on menu rows by looking up the tapped MenuItem and passing its title to the hosting
 * activity's onClickedMenuItem, logging the position when Weltaren.verbose is set.
 */
package com.weltaren.view;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.weltaren.Weltaren;

final class MenuItemClickListener implements OnItemClickListener {

    private final MenuFragment menuFragment;

    MenuItemClickListener(MenuFragment menuFragment) {
        this.menuFragment = menuFragment;
    }

    /* (non-Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position,
            long id) {
        if (Weltaren.verbose) Log.i("MenuFragment", "Menu Item "+position+" Clicked");
        // The position comes from the list, so menuItems must be in the adapter's order. The cast
        // below throws if the activity does not implement MenuCallbacks.
        MenuItem item = menuFragment.menuItems.get(position) ;
        ((MenuCallbacks) menuFragment.getActivity()).onClickedMenuItem(item.title);
    }
}
