/*
 * Immutable left, top, right and bottom padding values, package-visible so ImageLoader reads them
 * directly.
 */
package com.weltaren.images;

/** Padding in px that ImageLoader applies to the view once its image is set. */
public final class ImagePadding {

	final int left;
	final int top;
	final int right;
	final int bottom;

	public ImagePadding(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
