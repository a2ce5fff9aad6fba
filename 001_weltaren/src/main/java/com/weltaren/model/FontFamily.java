package com.weltaren.model;

import android.util.Log;

import com.weltaren.Weltaren;

public enum FontFamily
{
    /**
     * The Android device's default font family.
     */
    DEFAULT,

    /**
     * A font family with characters drawn to occupy same width.
     */
    MONOSPACE,

    SANS_SERIF,

    /**
     * Glyphs have finishing strokes, flared or tapering ends, or have actual serifed endings.
     */
    SERIF;

    /**
     * Maps a stored index to a constant; a negative or too-large index falls back to DEFAULT
     * rather than throwing.
     */
    public static FontFamily fromIndex(int ordinal)
    {
        final FontFamily typefaceType = isValidIndex(ordinal) ? values()[ordinal] : DEFAULT;

        if (Weltaren.verbose)
            Log.i("WBDTypeface", "WBDTypeface: " + typefaceType.toString());

        return typefaceType;
    }

    private static boolean isValidIndex(int index)
    {
        return index >= 0 && index < values().length;
    }
}
