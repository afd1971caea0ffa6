/*
 * Maps the strings the code reads through getString to their R.string resources, under fields with
 * the same names. None of these fields holds text; each is an int id that Context.getString
 * resolves at run time in the current locale.
 */
package com.fenvidex.crossword;

/**
 * Names the app's strings in its resources.
 */
public final class StringIds {
    public static final int allPuzzlesSolved = R.string.allPuzzlesSolved;
    public static final int helpTitle = R.string.helpTitle;
    public static final int IN_PROGRESS_DESC = R.string.IN_PROGRESS_DESC;
    public static final int introBbMessage = R.string.introBbMessage;
    public static final int introMessage = R.string.introMessage;
    public static final int LOCKED_DESC = R.string.LOCKED_DESC;
    public static final int notificationTitle = R.string.notificationTitle;
    public static final int OPEN_DESC = R.string.OPEN_DESC;
    /**
     * PackListActivity and PuzzleListActivity append a space and the one-based pack number to this
     * text for their row and screen titles, so packId 2 shows as this text followed by " 3".
     */
    public static final int pack = R.string.pack;
    public static final int packCompleted = R.string.packCompleted;
    public static final int packLabel = R.string.packLabel;
    public static final int progressFormat = R.string.progressFormat;
    public static final int progressMessage = R.string.progressMessage;
    public static final int PROMO_OPEN = R.string.PROMO_OPEN;
    public static final int puzzle = R.string.puzzle;
    public static final int puzzleLabel = R.string.puzzleLabel;
    public static final int puzzleSolved = R.string.puzzleSolved;
    public static final int SOLVED_DESC = R.string.SOLVED_DESC;
    public static final int STATUS_FAR_MIDDLE = R.string.STATUS_FAR_MIDDLE;
    public static final int STATUS_FAR_PREFIX = R.string.STATUS_FAR_PREFIX;
    public static final int STATUS_FAR_SUFFIX = R.string.STATUS_FAR_SUFFIX;
    public static final int STATUS_FIRST = R.string.STATUS_FIRST;
    public static final int STATUS_HINTS = R.string.STATUS_HINTS;
    public static final int STATUS_LAST = R.string.STATUS_LAST;
    public static final int STATUS_MISTAKES_PREFIX = R.string.STATUS_MISTAKES_PREFIX;
    public static final int STATUS_NEAR_MIDDLE = R.string.STATUS_NEAR_MIDDLE;
    public static final int STATUS_NEAR_PREFIX = R.string.STATUS_NEAR_PREFIX;
    public static final int STATUS_NEAR_SUFFIX = R.string.STATUS_NEAR_SUFFIX;
    public static final int STATUS_NO_MISTAKES = R.string.STATUS_NO_MISTAKES;
    public static final int STATUS_ONE_HINT = R.string.STATUS_ONE_HINT;
    public static final int STATUS_ONE_MISTAKE = R.string.STATUS_ONE_MISTAKE;
    public static final int STATUS_START = R.string.STATUS_START;
}
