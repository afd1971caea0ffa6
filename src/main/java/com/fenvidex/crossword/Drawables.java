package com.fenvidex.crossword;

/**
 * Names the app's drawables of the puzzle list in its resources.
 */
public final class Drawables {
    /**
     * The states of a puzzle-list entry, each naming the drawable with the same name in lower
     * case.
     */
    public static final int LOCKED = R.drawable.locked;
    public static final int PLACEHOLDER = R.drawable.placeholder;
    public static final int SOLVED = R.drawable.solved;
}
