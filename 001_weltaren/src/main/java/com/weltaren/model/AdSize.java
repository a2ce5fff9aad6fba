/*
 * Maps ordinals to three ad sizes; fromIndex throws on any index isValidIndex rejects.
 */
package com.weltaren.model;

public enum AdSize
{
    LONG,
    WIDE,
    SQUARE;

    public static AdSize fromIndex(int ordinal)
    {
        return values()[ordinal];
    }

    public static boolean isValidIndex(int ordinal)
    {
        return (ordinal >=0 && ordinal < values().length);
    }
}
