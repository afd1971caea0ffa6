/*
 * Holds the dimension resource id that PromoAdapter reads for row heights.
 */
package com.fenvidex.crossword;

public final class DimenIds {
    public final static int promoHeightRes;
    static {
        promoHeightRes = 2131165296;
    }
}
