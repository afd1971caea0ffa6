package com.fenvidex.crossword;

/**
 * Names the app's menus in its resources.
 */
public final class IconIds {
    /**
     * Both are menu resource ids, so renaming a menu file means changing it here.
     */
    public static final int clueMenu = R.menu.clues;
    public static final int menu = R.menu.crossword;
}
