/*
 * Holds one menu row: a title, used both as a lookup key and as the click payload, plus normal and
 * pressed icon bitmaps.
 */
package com.weltaren.view;

import android.graphics.Bitmap;

final class MenuItem {

    final MenuFragment owner;
    public String title;
    public Bitmap normalIcon;
    public Bitmap pressedIcon;

    public MenuItem(MenuFragment owner, String title, Bitmap normalIcon, Bitmap pressedIcon) {
        this.owner = owner;
        this.title = title;
        this.normalIcon = normalIcon;
        this.pressedIcon = pressedIcon;
    }

}
