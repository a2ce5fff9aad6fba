/*
 * Decodes a Base64 image string into bytes, then a bitmap, and wraps it as a BitmapDrawable bound
 * to the given resources.
 */
package com.weltaren.sourcekit.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

public final class ImageDecoder {
    public static Drawable decodeImage(Resources resources, String image) {
        byte[] imageAsBytes = Base64.decode(image,
                Base64.DEFAULT);
        // Undecodable bytes yield a null bitmap, which is wrapped as is.
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0,
                imageAsBytes.length);
        return new BitmapDrawable(resources, bitmap);
    }
}
