package com.fenvidex.crossword;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The crossword screen on pack 1 puzzle 1 of the level data: ELBOW, DELTA, RAISE across, ELDER, WHALE down. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CrosswordScreenTest {

	Context app = RuntimeEnvironment.getApplication();
	ActivityController<CrosswordActivity> controller;
	CrosswordActivity activity;
	PuzzleGrid puzzle;
	CrosswordView view;

	@Before
	public void reset() {
		// Statics outlive a test. prefsLoaded makes settings be read again, and firstDraw makes
		// first-draw work run again.
		PuzzleCache.puzzlesByLevel.clear();
		PuzzleCache.titlesByLevel.clear();
		CrosswordActivity.puzzle = null;
		BaseCrosswordActivity.prefsLoaded = false;
		CrosswordView.firstDraw = true;
		// a phone's touch screen has multitouch, so no zoom buttons
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, true);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("welcomePopupShown", true).apply();
	}

	/** Opens a puzzle as PuzzleListActivity does: position remembered, extras packId and puzzleId. */
	void open(int pack, int puzzleId) {
		// Written as PuzzleListActivity does before it starts the screen. The level is loaded
		// before the activity is built.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("lastPackIdKey", pack).putInt("lastPuzzleIdKey", puzzleId).apply();
		Intent intent = new Intent(app, CrosswordActivity.class).putExtra("packId", pack).putExtra("puzzleId", puzzleId);
		PuzzleCache.loadLevel(app, pack);
		show(Robolectric.buildActivity(CrosswordActivity.class, intent).setup());
	}

	void show(ActivityController<CrosswordActivity> c) {
		controller = c;
		View root = c.get().getWindow().getDecorView();
		// Without a layout the view has no size and no cellSize for cell and pixel.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		ShadowLooper.idleMainLooper();
		activity = c.get();
		puzzle = CrosswordActivity.puzzle;
		view = CrosswordActivity.crosswordView;
	}

	/** Centre of cell (x, y) in the view; the grid is centred in portrait only. */
	float[] cell(int x, int y) {
		boolean land = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		// In portrait the grid is centred: a 480 px view with 5 cells of 80 px gives an offset of
		// 40, so cell(2, 0) has x = 40 + 160 + 40 = 240.
		int offX = land ? 0 : (view.getWidth() - puzzle.width * view.cellSize) / 2;
		int offY = land ? 0 : (view.getHeight() - puzzle.height * view.cellSize) / 2;
		return new float[] {offX + x * view.cellSize + view.cellSize / 2f, offY + y * view.cellSize + view.cellSize / 2f};
	}

	void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The finger goes up 50 ms after it goes down, so each call is a single tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	void tapCell(int x, int y) {
		float[] p = cell(x, y);
		tap(view, p[0], p[1]);
	}

	/** Keys as SmallKeyboard sends them; ' ' is space and '<' delete. */
	void type(String keys) {
		for (char c : keys.toCharArray()) {
			CrosswordActivity.smallKeyboard.onKey(c == '<' ? Keyboard.KEYCODE_DELETE : c, null);
		}
	}

	void press(int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	String hint() {
		return CrosswordActivity.hintView.getText().toString();
	}

	String clue(String number, String direction) {
		for (Clue c : puzzle.clues) {
			if (c.number.equals(number) && c.direction.equals(direction)) return c.text;
		}
		return null;
	}

	String row(int y) {
		// Unlike the clue screen test, the row width comes from the puzzle.
		return puzzle.getGridString().substring(y * puzzle.width, (y + 1) * puzzle.width);
	}

	void cursorAt(int x, int y) {
		assertEquals(x + "," + y, puzzle.cursorX + "," + puzzle.cursorY);
	}

	void menu(int id) {
		shadowOf(activity).clickMenuItem(id);
	}

	AlertDialog latest() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	void click(Dialog dialog, int which) {
		if (dialog instanceof androidx.appcompat.app.AlertDialog) {
			((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
		} else {
			((AlertDialog) dialog).getButton(which).performClick();
		}
		ShadowLooper.idleMainLooper();
	}

	int pixel(int x, int y) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		float[] p = cell(x, y);
		// Samples 4 px in from the cell's top-left corner rather than its centre.
		return bitmap.getPixel((int) p[0] - view.cellSize / 2 + 4, (int) p[1] - view.cellSize / 2 + 4);
	}

	int colour(int id) {
		return app.getResources().getColor(id);
	}

	@Test
	public void opensFromTheLauncherDrawsTheGridAndWelcomesOnce() {
		// The first launch has not shown the welcome, so the intro dialog is expected.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("welcomePopupShown", false).apply();
		PackListActivity packs = Robolectric.buildActivity(PackListActivity.class).setup().get();
		ListView packList = packs.findViewById(R.id.packList);
		packList.performItemClick(null, 0, 0);
		PuzzleListActivity list = Robolectric.buildActivity(PuzzleListActivity.class, shadowOf(packs).getNextStartedActivity()).setup().get();
		list.getPuzzleGrid().performItemClick(null, 0, 0);
		show(Robolectric.buildActivity(CrosswordActivity.class, shadowOf(list).getNextStartedActivity()).setup());

		assertEquals("Pack 1: Puzzle 1", activity.getTitle().toString());
		assertEquals(clue("1", "ACROSS"), hint());
		assertEquals(View.VISIBLE, CrosswordActivity.smallKeyboard.getVisibility());
		// (1, 1) is blocked, the cursor starts on (0, 0), and (2, 0) is highlighted as part of 1
		// across.
		assertEquals(colour(ColorIds.blockedCell), pixel(1, 1));
		assertEquals(colour(ColorIds.cursor), pixel(0, 0));
		assertEquals(colour(ColorIds.highlight), pixel(2, 0));
		assertEquals(app.getString(StringIds.introMessage), shadowOf(latest()).getMessage());

		controller.pause().stop().destroy();
		// The static flag is cleared but the preference is now set, so reopening must show no
		// intro.
		BaseCrosswordActivity.welcomePopupShown = false;
		ShadowAlertDialog.reset();
		open(0, 0);
		// Draws once before the check.
		pixel(0, 0);
		assertNull(latest());
	}

	@Test
	public void tapSelectsFlipsAtACrossingAndHintAndButtonsMoveBetweenClues() {
		open(0, 0);
		// (4, 1) lies only in WHALE and (2, 2) only in DELTA. The first tap on (0, 2) keeps 3
		// across, and a second tap on the same cell flips to 1 down.
		tapCell(4, 1);
		assertEquals(clue("2", "DOWN"), hint());
		tapCell(2, 2);
		assertEquals(clue("3", "ACROSS"), hint());
		tapCell(0, 2);
		assertEquals(clue("3", "ACROSS"), hint());
		tapCell(0, 2);
		assertEquals(clue("1", "DOWN"), hint());
		CrosswordActivity.hintView.performClick();
		assertEquals(clue("3", "ACROSS"), hint());
		activity.findViewById(ViewIds.nextButton).performClick();
		// Next goes to the start of 4 across at (0, 4), and Previous goes back to the start of 3
		// across.
		assertEquals(clue("4", "ACROSS"), hint());
		cursorAt(0, 4);
		activity.findViewById(ViewIds.previousButton).performClick();
		assertEquals(clue("3", "ACROSS"), hint());
		cursorAt(0, 2);
	}

	@Test
	public void typesOnTheSmallKeyboardAndHardwareKeysAndArrowsMove() {
		open(0, 0);
		SmallKeyboard keyboard = CrosswordActivity.smallKeyboard;
		// Letters are tapped at their key centres so the keyboard's own touch handling is used.
		for (char c : "EL".toCharArray()) {
			for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
				if (key.codes[0] == c) tap(keyboard, key.x + key.width / 2f, key.y + key.height / 2f);
			}
		}
		press(KeyEvent.KEYCODE_B);
		assertEquals("ELB..", row(0));
		cursorAt(3, 0);
		press(KeyEvent.KEYCODE_DPAD_LEFT);
		press(KeyEvent.KEYCODE_DPAD_LEFT);
		press(KeyEvent.KEYCODE_DPAD_LEFT);
		cursorAt(0, 0);
		// at a crossing the first press turns the direction, the next one moves
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		cursorAt(0, 0);
		assertEquals(clue("1", "DOWN"), hint());
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		cursorAt(0, 1);
	}

	@Test
	public void jumpToNextClueMovesOnFromAFullWordOnlyWhenSet() {
		open(0, 0);
		// Completing ELBOW moves to the start of 3 across at (0, 2). With the flag off, the cursor
		// stays on the word's last cell.
		BaseCrosswordActivity.jumpToNextClue = true;
		type("ELBOW");
		cursorAt(0, 2);
		assertEquals(clue("3", "ACROSS"), hint());
		BaseCrosswordActivity.jumpToNextClue = false;
		type("DELTA");
		cursorAt(4, 2);
		assertEquals(clue("3", "ACROSS"), hint());
	}

	@Test
	public void jumpToFilledCellsSkipsLettersAlreadyThereOnlyWhenSet() {
		open(0, 0);
		tapCell(2, 4);
		type("I");
		tapCell(2, 2);
		type("L");
		BaseCrosswordActivity.jumpToFilledCells = true;
		tapCell(0, 4);
		type("RA");
		cursorAt(3, 4);
		BaseCrosswordActivity.jumpToFilledCells = false;
		tapCell(0, 2);
		type("DE");
		cursorAt(2, 2);
	}

	@Test
	public void deleteAndSpaceClearTheCellAndMoveUnlessStationary() {
		open(0, 0);
		type("ELB");
		// From (3, 0), two moving deletes clear only B and leave the cursor at (1, 0). A
		// stationary delete then clears L and stays.
		BaseCrosswordActivity.stationaryDelete = false;
		type("<<");
		assertEquals("EL...", row(0));
		cursorAt(1, 0);
		BaseCrosswordActivity.stationaryDelete = true;
		type("<");
		assertEquals("E....", row(0));
		cursorAt(1, 0);
		// After typing LB, the cursor is at (3, 0), so it is tapped back to (1, 0).
		type("LB");
		tapCell(1, 0);
		BaseCrosswordActivity.stationarySpace = true;
		type(" ");
		assertEquals("E.B..", row(0));
		cursorAt(1, 0);
		BaseCrosswordActivity.stationarySpace = false;
		// A moving space clears B and steps on to (3, 0).
		tapCell(2, 0);
		type(" ");
		assertEquals("E....", row(0));
		cursorAt(3, 0);
	}

	@Test
	public void hideKeyboardHidesItAndForceSoftKeyboardShowsItOverAHiddenHardKeyboard() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_hidekeyboard", true).apply();
		open(0, 0);
		assertEquals(View.GONE, CrosswordActivity.smallKeyboard.getVisibility());
		controller.pause().stop().destroy();

		// landscape with a hardware keyboard that is folded away: a tap shows no keyboard ...
		RuntimeEnvironment.setQualifiers("land-keyshidden-qwerty");
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_hidekeyboard", false).apply();
		open(0, 0);
		tapCell(2, 2);
		assertEquals(View.GONE, CrosswordActivity.smallKeyboard.getVisibility());
		controller.pause().stop().destroy();
		// ... unless the soft keyboard is forced
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_forcesoftkeyboard", true).apply();
		open(0, 0);
		tapCell(2, 2);
		assertEquals(View.VISIBLE, CrosswordActivity.smallKeyboard.getVisibility());
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeListsTheCluesATapSelectsAndHighlightsAndBackFirstHidesTheKeyboard() {
		open(0, 0);
		ListView list = CrosswordActivity.clueList;
		assertEquals(puzzle.clues.size(), list.getCount());
		tapCell(2, 2);
		// Clue index 2 is 3 across, which the tap on (2, 2) selects.
		assertTrue(puzzle.clues.get(2).highlighted);
		assertEquals(View.VISIBLE, CrosswordActivity.smallKeyboard.getVisibility());
		// the last row is 2 down
		list.performItemClick(list.getAdapter().getView(6, null, list), 6, 6);
		assertEquals(clue("2", "DOWN"), puzzle.currentClue().text);
		cursorAt(4, 0);
		assertTrue(puzzle.clues.get(6).highlighted);
		assertFalse(puzzle.clues.get(2).highlighted);

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		// The first Back only hides the keyboard; the second one closes the screen.
		activity.findViewById(ViewIds.keyboardContainer).dispatchKeyEventPreIme(back);
		assertEquals(View.GONE, CrosswordActivity.smallKeyboard.getVisibility());
		assertFalse(activity.isFinishing());
		activity.findViewById(ViewIds.keyboardContainer).dispatchKeyEventPreIme(back);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void clueMenuRevealsACellAWordAndThePuzzleAfterAConfirm() {
		open(0, 0);
		tapCell(2, 4);
		menu(ViewIds.menuClueMenu);
		CharSequence[] items = shadowOf(latest()).getItems();
		assertEquals("Reveal letter", items[0]);
		// A build that is not cryptic offers three items: letter, word and puzzle.
		assertEquals(3, items.length);
		shadowOf(latest()).clickOnItem(0);
		assertEquals("..I..", row(4));
		tapCell(4, 1);
		menu(ViewIds.menuClueMenu);
		shadowOf(latest()).clickOnItem(1);
		String column = "";
		for (int y = 0; y < 5; y++) column += row(y).charAt(4);
		assertEquals("WHALE", column);
		menu(ViewIds.menuClueMenu);
		shadowOf(latest()).clickOnItem(2);
		// Revealing the puzzle asks first, so only the W from WHALE is there before the confirm.
		assertEquals("....W", row(0));
		click(latest(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(puzzle.solution, puzzle.getGridString());
		assertEquals(4, puzzle.state);
	}

	@Test
	public void crypticBuildsAddTheDefinitionFromPackEight() {
		// The flag is static, so it is restored in finally to keep the other tests on the lite
		// build.
		AppConfig.crypticBuild = true;
		try {
			open(7, 0);
			menu(ViewIds.menuClueMenu);
			assertEquals("Show definition", shadowOf(latest()).getItems()[3]);
			shadowOf(latest()).clickOnItem(3);
			Clue clue = puzzle.currentClue();
			// Down clues are offset by 1000, so 12 with direction code 1 gives key 1012.
			int key = Integer.parseInt(clue.number) + (clue.getDirectionCode() == 1 ? 1000 : 0);
			assertEquals(app.getString(R.string.definition_title_prefix) + "\n\n" + puzzle.annotations.get(key).getLabel(), shadowOf(latest()).getMessage());
		} finally {
			AppConfig.crypticBuild = false;
		}
	}

	@Test
	public void clearAsksFirstThenEmptiesTheGrid() {
		open(0, 0);
		type("ELBOW");
		menu(ViewIds.menuConfirm);
		assertEquals(app.getString(R.string.clear_answers_dialog_body1), shadowOf(latest()).getMessage());
		click(latest(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("ELBOW", row(0));
		menu(ViewIds.menuConfirm);
		click(latest(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(".........................", puzzle.getGridString());
		// A cleared puzzle is in state 2.
		assertEquals(2, puzzle.state);
	}

	@Test
	public void checkProgressTellsPartlyWrongWithShowErrorsOrSolved() {
		open(0, 0);
		// ELBOW fills 1 across, then DX goes into 3 across, where X at (1, 2) is the one mistake.
		type("ELBOWDX");
		menu(ViewIds.menuErrors);
		assertEquals(app.getString(R.string.STATUS_FIRST) + " \n" + app.getString(R.string.STATUS_ONE_MISTAKE), shadowOf(latest()).getMessage());
		// The error colour appears only after the positive button is pressed.
		assertEquals(colour(ColorIds.highlight), pixel(1, 2));
		click(latest(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(colour(ColorIds.errorCell), pixel(1, 2));

		puzzle.revealAll();
		menu(ViewIds.menuErrors);
		assertEquals(app.getString(StringIds.progressFormat), shadowOf(latest()).getMessage());
		// Once solved, the progress dialog hides its positive button.
		assertEquals(View.GONE, latest().getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
	}

	/** Fills every cell but the last open one, then types its letter. */
	Dialog solve() {
		// Every open cell is turned into x, so this finds the last open one. Index 24 on a 5-wide
		// grid is column 24 % 5 = 4, row 24 / 5 = 4.
		int last = puzzle.solution.replaceAll("[^.]", "x").lastIndexOf('x');
		puzzle.revealAll();
		// setCell takes the row first, while tapCell takes the column first.
		puzzle.setCell('.', last / puzzle.width, last % puzzle.width);
		tapCell(last % puzzle.width, last / puzzle.width);
		type(puzzle.solution.substring(last, last + 1));
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void solvingOpensTheCompletionDialogWhoseNextPuzzleOpensTheNextUnsolvedUnlessLocked() {
		open(0, 0);
		Dialog done = solve();
		assertEquals(4, puzzle.state);
		click(done, AlertDialog.BUTTON_POSITIVE);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PuzzleListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("puzzleId", -1));
		PuzzleListActivity list = Robolectric.buildActivity(PuzzleListActivity.class, next).setup().get();
		show(Robolectric.buildActivity(CrosswordActivity.class, shadowOf(list).getNextStartedActivity()).setup());
		assertEquals("Pack 1: Puzzle 2", activity.getTitle().toString());

		// the lite build's third puzzle is locked: the list offers the full game instead
		click(solve(), AlertDialog.BUTTON_POSITIVE);
		list = Robolectric.buildActivity(PuzzleListActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		assertNull(shadowOf(list).getNextStartedActivity());
		assertEquals(app.getString(R.string.buy_cryptic_title), shadowOf(latest()).getTitle());
	}

	@Test
	public void atTheEndOfAPackTheLiteBuildOffersTheFullGameByAStoreLinkOnly() {
		PuzzleCache.loadLevel(app, 0);
		// the rest of the pack was solved elsewhere and restored by a sync
		PuzzleCache.getPuzzles(app, 0).get(2).revealAll();
		PuzzleCache.getPuzzles(app, 0).get(3).revealAll();
		PuzzleListActivity list = Robolectric.buildActivity(PuzzleListActivity.class, new Intent().putExtra("packId", 0)).setup().get();
		list.getPuzzleGrid().performItemClick(null, 1, 1);
		Intent request = shadowOf(list).getNextStartedActivity();
		show(Robolectric.buildActivity(CrosswordActivity.class, request).setup());
		Dialog done = solve();
		assertEquals("Buy full game", ((androidx.appcompat.app.AlertDialog) done).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		click(done, AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		// The finished screen's result goes back to the list, which then opens the store.
		shadowOf(list).receiveResult(request, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
		Intent store = shadowOf(list).getNextStartedActivity();
		assertEquals(AppConfig.fullStoreUri, store.getData());
		assertFalse(PuzzleListActivity.isPuzzleAccessible(app.getApplicationInfo(), Boolean.FALSE));
	}

	@Test
	public void cancelCountsTheSolveAndPastTheThresholdsShowsTheRatingPrompt() {
		SharedPreferences rater = app.getSharedPreferences("apprater", 0);
		long day = 24L * 60 * 60 * 1000;
		// {launch count, days since first launch, prompt expected}: the third solve prompts only past both delays
		long[][] cases = {{5, 2, 0}, {4, 4, 0}, {5, 4, 1}};
		for (long[] c : cases) {
			rater.edit().clear().putInt("puzzleSolvedCount", 2).putLong("launch_count", c[0])
					.putLong("date_firstlaunch", System.currentTimeMillis() - c[1] * day).apply();
			if (controller != null) controller.pause().stop().destroy();
			reset();
			open(0, 0);
			Dialog done = solve();
			// Cleared before cancel, so latest() shows only what cancel opened.
			ShadowAlertDialog.reset();
			click(done, AlertDialog.BUTTON_NEGATIVE);
			assertEquals(3, rater.getInt("puzzleSolvedCount", 0));
			assertEquals(c[2] == 1, latest() != null && app.getString(R.string.rate_title).equals(shadowOf(latest()).getTitle()));
		}
		// Declining sets dontshowagain.
		click(latest(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(rater.getBoolean("dontshowagain", false));
		// declined: the next solve is neither counted nor prompted
		controller.pause().stop().destroy();
		reset();
		open(0, 0);
		Dialog next = solve();
		ShadowAlertDialog.reset();
		click(next, AlertDialog.BUTTON_NEGATIVE);
		// After the decline the solve count stays at 3.
		assertEquals(3, rater.getInt("puzzleSolvedCount", 0));
		assertFalse(latest() != null && app.getString(R.string.rate_title).equals(shadowOf(latest()).getTitle()));

		PromptDialogs.showFirstPrompt(activity, rater.edit(), activity);
		click(latest(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(rater.getBoolean("ratingVisited", false));
		assertEquals("market://details?id=com.fenvidex.crossword.lite", shadowOf(activity).getNextStartedActivity().getDataString());
		PromptDialogs.showFirstPrompt(activity, rater.edit(), activity);
		click(latest(), AlertDialog.BUTTON_NEUTRAL);
		assertTrue(rater.getBoolean("fedBackToUs", false));
		// The email is the intent wrapped in the started one, of type message/rfc822.
		Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", email.getType());
	}

	@Test
	public void answersAreSavedOnPauseTheThumbnailDroppedAndShownWhenOpenedAgain() {
		open(0, 0);
		// Called directly on the test thread. A null placeholder makes it draw the grid and write
		// the file.
		new ThumbnailTask(null, null, null, PuzzleCache.getPuzzles(app, 0), app.getCacheDir()).doInBackground(0);
		assertEquals(1, app.getCacheDir().list((d, n) -> n.startsWith("thumb_")).length);
		type("ELB");
		// Changed answers are saved when the screen closes, and its cached thumbnail is deleted.
		controller.pause().stop().destroy();
		assertEquals(0, app.getCacheDir().list((d, n) -> n.startsWith("thumb_")).length);

		reset();
		open(0, 0);
		assertEquals("ELB..", row(0));
		// A partly filled puzzle is in state 3.
		assertEquals(3, puzzle.state);
	}
}
