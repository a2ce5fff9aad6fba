package com.weltaren.view;

/**
 * Listener type held by {@link com.weltaren.view.ScaledImageView}.
 */
public interface ImageDrawableListener
{
}
