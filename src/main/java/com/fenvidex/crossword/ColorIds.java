/*
 * Maps each colour the code draws with to its R.color resource under a field of the same name, so
 * callers pass these constants to Resources.getColor instead of naming R.color directly.
 */
package com.fenvidex.crossword;

/**
 * Names the app's colours in its resources.
 */
public final class ColorIds {
    public static final int actionBar = R.color.actionBar;
    public static final int background = R.color.background;
    public static final int blockedCell = R.color.blockedCell;
    public static final int cell = R.color.cell;
    public static final int cellBorder = R.color.cellBorder;
    public static final int cellCursor = R.color.cellCursor;
    public static final int cellError = R.color.cellError;
    /**
     * ClueAdapter also uses this colour for the text of every unselected clue when the landscape
     * clue list is dimmed.
     */
    public static final int cellLabel = R.color.cellLabel;
    public static final int cellSelected = R.color.cellSelected;
    public static final int clueBackground = R.color.clueBackground;
    public static final int clueNumber = R.color.clueNumber;
    public static final int clueText = R.color.clueText;
    public static final int cursor = R.color.cursor;
    public static final int cursorOutline = R.color.cursorOutline;
    public static final int errorCell = R.color.errorCell;
    public static final int gridLine = R.color.gridLine;
    /**
     * Background of the selected row in ClueAdapter; every other row is transparent.
     */
    public static final int highlight = R.color.highlight;
    public static final int letter = R.color.letter;
    public static final int letterError = R.color.letterError;
    public static final int userLetter = R.color.userLetter;
    public static final int wrongLetter = R.color.wrongLetter;
}
