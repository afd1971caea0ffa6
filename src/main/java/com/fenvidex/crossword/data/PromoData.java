package com.fenvidex.crossword.data;

import java.util.ArrayList;

/**
 * The promo list with its version and the delay in milliseconds before it is fetched again.
 */
public class PromoData {
    public int version;
    public long refetchDelay;
    /**
     * Gson leaves this null when the JSON has no list.
     */
    public ArrayList<Promo> list;
}
