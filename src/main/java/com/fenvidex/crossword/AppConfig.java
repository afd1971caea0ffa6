package com.fenvidex.crossword;

import android.content.pm.ApplicationInfo;
import android.net.Uri;

/**
 * Build settings: store, flavour, pack sizes, store links and share texts.
 */
public final class AppConfig {
    /**
     * storeFlavor, not storeName, is the field that isAmazonBuild and isOtherStore test.
     */
    public static String storeName = "google";
    public static String storeFlavor = "google";
    /**
     * Starts as "lite"; configure overwrites it from the package name, and both list screens call
     * configure in onCreate.
     */
    public static String flavour = "lite";
    public static boolean crypticBuild = false;

    /** Packs shown on the pack list and held in res/raw, level0 to level14. */
    public static int packCount = 15;
    /**
     * SyncClient walks levels 0 up to maxLevel minus one when restoring, collecting and sending;
     * here it matches packCount.
     */
    public static int maxLevel = 15;

    /** Puzzles in each level file. */
    public static int levelSize1 = 4;
    public static int levelSize2 = 4;
    public static int levelSize3 = 4;
    public static int levelSize4 = 4;
    public static int levelSize5 = 4;
    public static int levelSize6 = 4;
    public static int levelSize7 = 4;
    public static int levelSize8 = 4;
    public static int levelSize9 = 4;
    public static int levelSize10 = 4;
    public static int levelSize11 = 4;
    public static int levelSize12 = 4;
    public static int levelSize13 = 4;
    public static int levelSize14 = 4;
    public static int defaultLevelSize = 4;

    public static Uri allAppsUri = Uri.parse("market://search?q=pub:Fenvidex");
    public static Uri developerStoreUri = Uri.parse("market://search?q=pub:Fenvidex");
    public static Uri fullStoreUri = Uri.parse("market://details?id=com.fenvidex.crossword");
    public static Uri crypticStoreUri = Uri.parse("market://details?id=com.fenvidex.crossword.cryptic");

    public static String liteShareText = "\nPlay it free: https://play.google.com/store/apps/details?id=com.fenvidex.crossword.lite";
    public static String fullShareText = "\nGet it: https://play.google.com/store/apps/details?id=com.fenvidex.crossword";

    /** Sync server (SyncClient): the stand-in in stubs/syncserver on this machine. */
    public static String syncServerUrl = "http://127.0.0.1:8765";

    /** Chooser title for sharing a clue, subject and opening text for sharing the game. */
    public static int shareClueTitleRes = R.string.share_clue_title;
    public static int shareGameSubjectRes = R.string.share_game_subject;
    public static int shareGameTextRes = R.string.share_game_text;

    public static int levelSize(int level) {
        // Index 0 holds defaultLevelSize, so levelSizeN sits at index N and the array has 15
        // entries.
        int[] sizes = {defaultLevelSize, levelSize1, levelSize2, levelSize3, levelSize4, levelSize5, levelSize6,
            levelSize7, levelSize8, levelSize9, levelSize10, levelSize11, levelSize12, levelSize13, levelSize14};
        // A level outside 0 to 14, such as -1 or 15, gets defaultLevelSize rather than throwing.
        return level >= 0 && level < sizes.length ? sizes[level] : defaultLevelSize;
    }

    /** The lite build is the one installed under the package name ending in ".lite". */
    public static boolean isLiteBuild(ApplicationInfo info) {
        // Only the suffix counts: "com.x.lite" is lite, while "com.x.lite.debug" is not.
        return info.packageName.endsWith(".lite");
    }

    public static void configure(ApplicationInfo info) {
        flavour = isLiteBuild(info) ? "lite" : "full";
    }

    public static boolean isAmazonBuild() {
        return storeFlavor.equals("amazon");
    }

    public static boolean isOtherStore() {
        // Any value other than exactly "google", "amazon" included, counts as another store.
        return !storeFlavor.equals("google");
    }
}
