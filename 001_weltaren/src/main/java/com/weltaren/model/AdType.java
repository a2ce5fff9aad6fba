package com.weltaren.model;

public enum AdType
{
    /**
     * Offerwall ad type; {@link #getValue()} returns 3 for it.
     */
    OFFERWALL,

    /**
     * Sponsored-by ad type; {@link #getValue()} returns 4 for it.
     */
    SPONSORED_BY;

    public final int getValue()
    {
        switch (this) {
            case OFFERWALL:
                return 3;
            case SPONSORED_BY:
                return 4;
            // Reached only by a constant with no case above; it then returns -1.
            default:
                return -1;
        }
    }
}
