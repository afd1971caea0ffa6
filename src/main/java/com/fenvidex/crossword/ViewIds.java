/*
 * Gives constant names to view and menu ids from the generated R.id class, so code such as
 * TutorialActivity and the tests look ids up here rather than in R.id. Each field holds the id
 * value that findViewById and clickMenuItem take.
 */
package com.fenvidex.crossword;

/**
 * Names the app's view ids in its resources.
 */
public final class ViewIds {
    public static final int allAppsButton = R.id.allAppsButton;
    public static final int clueLayout = R.id.clueLayout;
    public static final int clueList = R.id.clueList;
    public static final int clueText = R.id.clueText;
    public static final int crosswordView = R.id.crosswordView;
    public static final int hintView = R.id.hintView;
    public static final int inAppButton = R.id.inAppButton;
    public static final int keyboard = R.id.keyboard;
    public static final int keyboardContainer = R.id.keyboardContainer;
    public static final int keyboardCustom1 = R.id.keyboardCustom1;
    public static final int keyboardCustom2 = R.id.keyboardCustom2;
    /**
     * keyboardDefault and keyboard name the same resource id, so both find the same view.
     */
    public static final int keyboardDefault = R.id.keyboard;
    public static final int menuCheck = R.id.menuCheck;
    /**
     * Resources spelled with underscores, such as menu_clear_all_answers, get camel-case field
     * names here, while the R.id name on the right stays as the resource spells it.
     */
    public static final int menuClearAllAnswers = R.id.menu_clear_all_answers;
    public static final int menuClose = R.id.menuClose;
    public static final int menuClueList = R.id.menuClueList;
    public static final int menuClueMenu = R.id.menuClueMenu;
    public static final int menuClues = R.id.menuClues;
    public static final int menuConfirm = R.id.menuConfirm;
    public static final int menuErrors = R.id.menuErrors;
    public static final int menuHelp = R.id.menu_help;
    public static final int menuPackClearAllAnswers = R.id.menu_pack_clear_all_answers;
    public static final int menuReset = R.id.menuReset;
    public static final int menuSync = R.id.menu_sync;
    public static final int moreAppsButton = R.id.moreAppsButton;
    public static final int nextButton = R.id.nextButton;
    /**
     * Upper-case field names repeat resource names that are themselves upper case, so the field
     * and the R.id member match letter for letter.
     */
    public static final int PACK_COUNT_A = R.id.PACK_COUNT_A;
    public static final int PACK_COUNT_B = R.id.PACK_COUNT_B;
    public static final int PACK_COUNT_C = R.id.PACK_COUNT_C;
    public static final int PACK_COUNT_D = R.id.PACK_COUNT_D;
    public static final int PACK_DIVIDER = R.id.PACK_DIVIDER;
    public static final int PACK_NAME = R.id.PACK_NAME;
    public static final int previousButton = R.id.previousButton;
    public static final int PROMO_BUTTON = R.id.PROMO_BUTTON;
    public static final int PROMO_IMAGE = R.id.PROMO_IMAGE;
    public static final int PROMO_TITLE = R.id.PROMO_TITLE;
    public static final int promoList = R.id.promoList;
    public static final int scrollView = R.id.scrollView;
    public static final int STATUS_ICON = R.id.STATUS_ICON;
    public static final int THUMBNAIL = R.id.THUMBNAIL;
    public static final int TITLE = R.id.TITLE;
    /**
     * The field is named webView but the resource is webview. TutorialActivity finds its WebView
     * through this field.
     */
    public static final int webView = R.id.webview;
}
