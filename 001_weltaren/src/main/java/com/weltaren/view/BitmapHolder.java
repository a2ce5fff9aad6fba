/*
 * Mutable single-slot holder for a Bitmap; it is null until setBitmap is called and is read back
 * with getBitmap.
 */
package com.weltaren.view;

import android.graphics.Bitmap;

public final class BitmapHolder {
	
    private Bitmap bitmap;

    public BitmapHolder() {
        // Empty implementation.
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public void setBitmap(final Bitmap bitmapToSet) {
        this.bitmap = bitmapToSet;
    }
}
