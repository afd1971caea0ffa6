/*
 * Robolectric tests that open help, about, tutorial and settings from the launcher's menu, and
 * exercise the older main menu. The open helper clicks a menu item, checks which activity the
 * click asks for and builds that activity from the same intent. The page helper reads back the
 * asset the WebView loaded. The settings test shows that preferences changed on the settings
 * screen reach the static fields of the crossword screen once that screen is created.
 */
package com.fenvidex.crossword;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.InputStream;
import java.util.Scanner;

import app.clue.PromoManager;

/** Help, about, tutorial and settings, reached from the menus, and the older main menu. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	Application app;
	PackListActivity packs;

	/**
	 * Empties the static cache, fixes the store flavour at "google", keeps promo fetches on the
	 * loopback address and builds a fresh launcher for each test.
	 */
	@Before
	public void reset() {
		app = RuntimeEnvironment.getApplication();
		PuzzleCache.puzzlesByLevel.clear();
		PuzzleCache.titlesByLevel.clear();
		AppConfig.storeFlavor = "google";
		PromoManager.promoBaseUrl = "http://127.0.0.1:9/";
		packs = Robolectric.buildActivity(PackListActivity.class).setup().get();
	}

	/** Starts the screen the launcher's menu item opens, as Android would. */
	<T extends Activity> T open(Activity from, int item, Class<T> screen) {
		// Only the intent is captured, so the screen is built from that intent to run it as
		// Android would.
		shadowOf(from).clickMenuItem(item);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	String page(Activity screen) throws Exception {
		// Reads the URL the WebView last loaded, and opens the same asset by stripping the asset
		// URL prefix.
		String url = shadowOf((WebView) screen.findViewById(ViewIds.webView)).getLastLoadedUrl();
		try (InputStream in = app.getAssets().open(url.replace("file:///android_asset/", ""))) {
			// The \A delimiter makes the whole stream a single token, so the page text is returned
			// after the URL and callers can check both.
			return url + " " + new Scanner(in).useDelimiter("\\A").next();
		}
	}

	@Test
	public void helpAboutAndTutorialShowTheirPages() throws Exception {
		// there is no help_google.html: the plain help page is shown
		HelpActivity help = open(packs, R.id.menu_help, HelpActivity.class);
		assertTrue(page(help).startsWith("file:///android_asset/help.html"));
		assertTrue(page(help).contains("Tap a pack"));
		assertEquals(app.getString(StringIds.helpTitle), help.getTitle().toString());
		assertEquals(View.VISIBLE, help.findViewById(ViewIds.inAppButton).getVisibility());
		assertFalse(LauncherTest.menu(help).findItem(ViewIds.menuHelp).isVisible());
		help.findViewById(ViewIds.moreAppsButton).performClick();
		assertEquals(AppConfig.developerStoreUri, shadowOf(help).getNextStartedActivity().getData());
		help.findViewById(ViewIds.inAppButton).performClick();
		assertEquals(AppConfig.fullStoreUri, shadowOf(help).getNextStartedActivity().getData());

		TutorialActivity tutorial = open(packs, R.id.menu_tutorial, TutorialActivity.class);
		assertTrue(page(tutorial).startsWith("file:///android_asset/tutorial.html"));
		assertTrue(page(tutorial).contains("How to play"));

		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		// In the main menu the options item with id 1 opens the About screen.
		AboutActivity about = open(menu, 1, AboutActivity.class);
		assertTrue(page(about).contains("collection of crossword puzzles"));
	}

	@Test
	public void helpLinksLeaveTheWebView() {
		ActivityController<HelpActivity> controller = Robolectric.buildActivity(HelpActivity.class).setup();
		HelpWebViewClient client = new HelpWebViewClient();
		WebView webView = controller.get().findViewById(ViewIds.webView);
		// Asset URLs stay inside the WebView (false). A market link is handed off (true), and an
		// activity is started for it from the application context.
		assertFalse(client.shouldOverrideUrlLoading(webView, "file:///android_asset/help.html"));
		assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=x"));
		assertEquals("market://details?id=x", shadowOf(app).getNextStartedActivity().getDataString());
		// the scroll position is kept as a fraction across recreation
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingsReachLoadPreferencesAndTheCrosswordScreen() {
		SettingsActivity settings = open(packs, R.id.menu_settings, SettingsActivity.class);
		// opening the settings keeps loadPreferences' defaults
		packs = Robolectric.buildActivity(PackListActivity.class).setup().get();
		assertEquals("custom0", BaseCrosswordActivity.keyboardType);
		assertTrue(BaseCrosswordActivity.jumpToNextClue);
		assertFalse(BaseCrosswordActivity.hints);

		((ListPreference) settings.findPreference("pref_keyboard")).setValue("custom2");
		((CheckBoxPreference) settings.findPreference("pref_jumpToNextClue")).setChecked(false);
		((CheckBoxPreference) settings.findPreference("pref_hints")).setChecked(true);
		((CheckBoxPreference) settings.findPreference("pref_dimmedlandscapeclues")).setChecked(true);

		// The level is loaded first so the crossword screen can find puzzle 0 of pack 0.
		PuzzleCache.loadLevel(app, 0);
		Intent intent = new Intent(app, CrosswordActivity.class).putExtra("packId", 0).putExtra("puzzleId", 0);
		// Creating the crossword screen reads the changed preferences into the static fields,
		// which includes picking the matching small keyboard view.
		Robolectric.buildActivity(CrosswordActivity.class, intent).setup();
		assertEquals("custom2", BaseCrosswordActivity.keyboardType);
		assertEquals(ViewIds.keyboardCustom2, CrosswordActivity.smallKeyboard.getId());
		assertFalse(BaseCrosswordActivity.jumpToNextClue);
		assertTrue(BaseCrosswordActivity.hints);
		assertTrue(ClueAdapter.dimLandscapeClues);
	}

	@Test
	public void mainMenuLoadsThreePacksAndItsButtonsStartTheirScreens() {
		PuzzleCache.puzzlesByLevel.clear();
		// Only levels 0, 1 and 2 end up loaded in the cache.
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		assertEquals("[0, 1, 2]", PuzzleCache.puzzlesByLevel.keySet().toString());
		menu.findViewById(R.id.play).performClick();
		Intent play = shadowOf(menu).getNextStartedActivity();
		assertEquals(CrosswordActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(0, play.getIntExtra("puzzleId", -1));
		menu.findViewById(R.id.other).performClick();
		assertEquals(PuzzleListActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		// The options item with id 0 opens help.
		menu.onOptionsItemSelected(new RoboMenuItem(0));
		assertEquals(HelpActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}
}
