/*
 * Robolectric tests of the clue screen, opened the way the app reaches it. A crossword screen for
 * pack 0, puzzle 0 is built, its clue-list menu item is clicked, and the intent that click starts
 * builds the ClueActivity. Each test then drives the screen with taps on a clue row's ClueInput
 * cells, keys sent to the static keyboard, menu items and dialog buttons. It checks the shared
 * CrosswordActivity.puzzle, whose grid string row() reads as rows 5 cells wide.
 */
package com.fenvidex.crossword;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.app.AlertDialog;
import android.inputmethodservice.Keyboard;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import androidx.appcompat.app.ActionBar;

@RunWith(RobolectricTestRunner.class)
public class ClueScreenTest {

	Context app = RuntimeEnvironment.getApplication();
	CrosswordActivity crossword;
	ActivityController<ClueActivity> controller;
	ClueActivity activity;
	ListView list;

	/** Opens the clue screen from the crossword screen's menu item, with the intent it starts. */
	@Before
	public void open() {
		// The puzzle cache and the current puzzle are static, so they outlive a test; clearing
		// them makes each test load pack 0 afresh.
		PuzzleCache.puzzlesByLevel.clear();
		CrosswordActivity.puzzle = null;
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, true);
		// With the welcome popup marked as shown, no dialog sits over the screen. The last pack
		// and puzzle keys point at the puzzle being opened.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("welcomePopupShown", true).putInt("lastPackIdKey", 0).putInt("lastPuzzleIdKey", 0).apply();
		PuzzleCache.loadLevel(app, 0);
		Intent intent = new Intent(app, CrosswordActivity.class).putExtra("packId", 0).putExtra("puzzleId", 0);
		crossword = Robolectric.buildActivity(CrosswordActivity.class, intent).setup().get();
		shadowOf(crossword).clickMenuItem(ViewIds.menuClueList);
		// getNextStartedActivity returns the intent the menu item started, so the clue screen gets
		// the same extras the app passes it.
		controller = Robolectric.buildActivity(ClueActivity.class, shadowOf(crossword).getNextStartedActivity()).setup();
		activity = controller.get();
		View root = activity.getWindow().getDecorView();
		// A fixed 480 by 800 layout pass gives the list real child views; before it, getChildAt
		// has nothing to return.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		ShadowLooper.idleMainLooper();
		list = activity.findViewById(ViewIds.clueList);
	}

	PuzzleGrid puzzle() {
		return CrosswordActivity.puzzle;
	}

	ClueInput input(int row) {
		View root = activity.getWindow().getDecorView();
		// The layout is run again before each lookup so the list's child views match the current
		// state after taps and typing.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		return list.getChildAt(row).findViewById(R.id.clueInput);
	}

	/** Taps cell i of the clue in list row `row`. */
	void tapCell(int row, int i) {
		ClueInput in = input(row);
		int[] xy = new int[2];
		in.getLocationOnScreen(xy);
		// Cells are taken as squares as wide as the input is tall, so cell i is centred at (i +
		// 0.5) heights; for a 40-pixel-high input, cell 2 is tapped 100 pixels in. The y of 5 lies
		// just inside the top edge.
		float x = xy[0] + in.getHeight() * (i + 0.5f);
		long t = SystemClock.uptimeMillis();
		in.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		in.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 5, 0));
	}

	/** Keys as the keyboard sends them; ' ' is space and '<' delete. */
	void type(String keys) {
		for (char c : keys.toCharArray()) {
			// '<' becomes KEYCODE_DELETE; every other character is sent as its own char code.
			ClueActivity.keyboard.onKey(c == '<' ? Keyboard.KEYCODE_DELETE : c, null);
		}
	}

	String row(int y) {
		// Row y of the 25-character grid string; for y 2 that is characters 10 to 14.
		return puzzle().getGridString().substring(y * 5, y * 5 + 5);
	}

	void click(android.app.Dialog dialog, int which) {
		// Dialogs may come from either the platform or the appcompat AlertDialog class, and each
		// exposes its buttons through its own getButton.
		if (dialog instanceof AlertDialog) ((AlertDialog) dialog).getButton(which).performClick();
		else ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
		// Idling runs whatever the click posted to the main looper before the test checks the
		// result.
		ShadowLooper.idleMainLooper();
	}

	void menu(int id) {
		shadowOf(activity).clickMenuItem(id);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void opensOverTheLoadedPuzzleWithTitleUpAndRowsATapSelectsAClueCell() {
		assertEquals("Pack 1: Puzzle 1", activity.getTitle().toString());
		assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		assertEquals(puzzle().clues.size(), list.getCount());
		assertEquals(View.VISIBLE, ClueActivity.keyboard.getVisibility());
		assertEquals(View.VISIBLE, input(1).getVisibility());
		assertTrue(input(1).isSelected());
		tapCell(2, 2);
		// Tapping cell 2 of list row 2 puts the cursor at x 2 on grid row 2 and makes clue 2 the
		// selected one.
		assertEquals("2,2", puzzle().cursorX + "," + puzzle().cursorY);
		assertEquals(puzzle().clues.get(2), puzzle().acrossAdapter.selectedClue);
		assertTrue(input(2).isSelected());
		assertFalse(input(1).isSelected());

		// Back is dispatched pre-IME to the clue layout, the path a key takes while the keyboard
		// is up, and it must finish the screen.
		activity.findViewById(ViewIds.clueLayout).dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void typingFillsTheClueAndTheGridBehindAndDeleteAndSpaceFollowTheSettings() {
		tapCell(2, 0);
		type("DELTA");
		assertEquals("DELTA", row(2));
		assertSame(puzzle(), CrosswordActivity.crosswordView.puzzle);
		assertEquals("DELTA", new String(puzzle().clues.get(2).getLetters()));

		// With stationaryDelete off, delete blanks the A and leaves the cursor at x 3. With it on,
		// the next delete blanks the T at x 3 and the cursor stays there.
		BaseCrosswordActivity.stationaryDelete = false;
		type("<");
		assertEquals("DELT ", row(2));
		assertEquals(3, puzzle().cursorX);
		BaseCrosswordActivity.stationaryDelete = true;
		type("<");
		assertEquals("DEL  ", row(2));
		assertEquals(3, puzzle().cursorX);
		tapCell(2, 1);
		// Stationary space blanks the E at x 1 and stays put; with the setting off, space moves
		// the cursor on to x 2.
		BaseCrosswordActivity.stationarySpace = true;
		type(" ");
		assertEquals("D L  ", row(2));
		assertEquals(1, puzzle().cursorX);
		BaseCrosswordActivity.stationarySpace = false;
		type(" ");
		assertEquals(2, puzzle().cursorX);

		// hardware keys without a letter are not typed: volume changes nothing, Back closes
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals("D L  ", row(2));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void checkWithAWrongLetterMarksItResetClearsAndCloseReturns() {
		tapCell(2, 0);
		// D is right for the clue in row 2 and X is wrong, so the check reports exactly one
		// mistake.
		type("DX");
		menu(ViewIds.menuCheck);
		AlertDialog check = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.STATUS_START) + " \n" + app.getString(R.string.STATUS_ONE_MISTAKE), shadowOf(check).getMessage());
		// Errors are highlighted only after the check dialog's positive button is pressed, not
		// when the dialog opens.
		assertFalse(input(2).highlightErrors);
		click(check, AlertDialog.BUTTON_POSITIVE);
		assertTrue(input(2).highlightErrors);

		menu(ViewIds.menuReset);
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		// After reset all 25 cells read as '.', the blank form of the 5 by 5 grid.
		assertEquals(".........................", puzzle().getGridString());

		menu(ViewIds.menuClose);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void solvingShowsTheCompletionDialogAndPauseSavesTheAnswers() {
		// The last cell is blanked and typed again so that solving happens through a key press,
		// the path that shows the completion dialog.
		puzzle().revealAll();
		tapCell(3, 4);
		type("<");
		tapCell(3, 4);
		type("E");
		// State 4 is the value the puzzle holds once solved.
		assertEquals(4, puzzle().state);
		click(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PuzzleListActivity.class.getName(), next.getComponent().getClassName());
		// The completion dialog opens the puzzle list on the next puzzle, id 1.
		assertEquals(1, next.getIntExtra("puzzleId", -1));

		controller.pause();
		// Pausing the screen saves the puzzle; clearing the cache makes getPuzzles read the saved
		// state back.
		PuzzleCache.puzzlesByLevel.clear();
		assertEquals(4, PuzzleCache.getPuzzles(app, 0).get(0).state);
	}
}
