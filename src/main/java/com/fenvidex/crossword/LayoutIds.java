/*
 * Maps the layouts the screens inflate to their R.layout resources; promoItem and PROMO_ROW both
 * name the same promo_row layout.
 */
package com.fenvidex.crossword;

/**
 * Names the app's layouts in its resources.
 */
public final class LayoutIds {
    public static final int clueRow = R.layout.clue_row;
    public static final int clues = R.layout.clues;
    public static final int crossword = R.layout.crossword;
    public static final int help = R.layout.help;
    /**
     * Row layout of the pack list, passed to PackListAdapter by PackListActivity.populatePackGrid.
     */
    public static final int PACK_ROW = R.layout.pack_row;
    public static final int PROMO_ROW = R.layout.promo_row;
    public static final int promoDialog = R.layout.promo_dialog;
    public static final int promoItem = R.layout.promo_row;
    public static final int PUZZLE_ROW = R.layout.puzzle_row;
}
