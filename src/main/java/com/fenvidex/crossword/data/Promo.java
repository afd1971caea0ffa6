package com.fenvidex.crossword.data;

/**
 * One promoted app of the promo list, as Gson reads it from the list's JSON.
 */
public class Promo {
    public String title;
    /** Image name under the image base address, or a file:// address used as it is. */
    public String image;
    /** Address opened by the row and its button. */
    public String target;
    /** Banner name under the list's base address, loaded for a promoted entry. */
    public String banner;
    /** A promoted row is twice as tall, and its banner is shown. */
    public boolean promote;
    /** Gradient colours as "AARRGGBB"; colour2 and colour3 may be absent. */
    public String colour1;
    /**
     * Gson leaves these null when the JSON lacks them.
     */
    public String colour2;
    public String colour3;
}
