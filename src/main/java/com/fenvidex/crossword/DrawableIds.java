package com.fenvidex.crossword;

/**
 * Names the app's drawables in its resources.
 */
public final class DrawableIds {
    /**
     * These are compiled resource ids, so a renamed drawable fails the build here.
     */
    public static final int cursor = R.drawable.cursor;
    public static final int notificationIcon = R.drawable.notification_icon;
}
