/*
 * Robolectric tests of the grid model through the crossword screen, on the 5 by 5 puzzle drawn
 * below. They type letters into the CrosswordView, use menu items and the clue menu, and reload
 * the pack from storage to check what was saved. Other tests build a 4 by 3 puzzle straight from a
 * data stream and try the status text for each of its cases. The state values checked here are 0
 * for untouched, 3 while in progress and 4 once solved.
 */
package com.fenvidex.crossword;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The grid model as the crossword and clue screens drive it, on pack 2's first puzzle (level1):
 * <pre>
 * .GATE   across: 1 GATE, 3 IMAGE, 5 LAMP
 * .U..Y   down:   1 GUM, 2 EYE, 3 ILL, 4 GAP
 * IMAGE
 * L..A.
 * LAMP.
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
public class GridModelTest {
	private Context ctx;
	private ActivityController<CrosswordActivity> controller;
	private CrosswordActivity activity;
	private CrosswordView view;

	@Before
	public void openPuzzle() {
		ctx = RuntimeEnvironment.getApplication();
		// The cache, titles, puzzle, preference flag and first-draw flag are all static and would
		// carry over from the last test, so each is reset before the screen opens.
		PuzzleCache.puzzlesByLevel.clear();
		PuzzleCache.titlesByLevel.clear();
		CrosswordActivity.puzzle = null;
		BaseCrosswordActivity.prefsLoaded = false;
		CrosswordView.firstDraw = true;
		// a phone with multi-touch, so the grid zooms by pinching and has no zoom buttons
		shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, true);
		Intent intent = new Intent(ctx, CrosswordActivity.class).putExtra("packId", 1).putExtra("puzzleId", 0);
		controller = Robolectric.buildActivity(CrosswordActivity.class, intent).setup();
		activity = controller.get();
		layout(activity.getWindow().getDecorView());
		view = CrosswordActivity.crosswordView;
	}

	private static void layout(View root) {
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		ShadowLooper.idleMainLooper();
	}

	private static PuzzleGrid puzzle() {
		return CrosswordActivity.puzzle;
	}

	private static String cursor() {
		PuzzleGrid p = puzzle();
		// Reports the cursor cell and the anchor cell where it is drawn, as "x,y drawn at x,y".
		return p.cursorX + "," + p.cursorY + " drawn at " + p.anchorX + "," + p.anchorY;
	}

	private void type(String letters) {
		for (char c : letters.toCharArray()) {
			// Gives each letter its matching key code; 'G' is KEYCODE_A plus 6, which is
			// KEYCODE_G.
			view.onKeyEntered(c, KeyEvent.KEYCODE_A + c - 'A');
		}
	}

	private void menu(int itemId) {
		shadowOf(activity).clickMenuItem(itemId);
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void confirm() {
		// Idling lets the work posted by the positive button finish before any assertion.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private void clueMenu(int item) {
		menu(ViewIds.menuClueMenu);
		shadowOf(dialog()).clickOnItem(item);
		ShadowLooper.idleMainLooper();
	}

	private static String hint() {
		return CrosswordActivity.hintView.getText().toString();
	}

	private PuzzleGrid reloaded() {
		// Invalidating pack 1 makes getPuzzles read it again from what was saved, not from memory.
		PuzzleCache.invalidate(ctx, 1);
		return PuzzleCache.getPuzzles(ctx, 1).get(0);
	}

	@Test
	public void typingAWordFillsItsCellsMovesTheCursorAndStartsThePuzzle() {
		assertEquals(0, puzzle().state); // untouched; PuzzleCache counts 0 with 2
		assertEquals("1,0 drawn at 1,0", cursor());
		assertEquals("Opening in a fence (4)", hint());

		type("GAT");
		assertEquals(".GAT.", puzzle().getGridString().substring(0, 5));
		// After GAT the cursor sits on 4,0, the last cell of 1 across; the first letter moved the
		// state from 0 to 3.
		assertEquals("4,0 drawn at 4,0", cursor());
		assertEquals(3, puzzle().state);

		// the last letter completes 1 across: on to the first empty cell of 3 across
		type("E");
		assertEquals(".GATE.....", puzzle().getGridString().substring(0, 10));
		assertEquals("0,2 drawn at 0,2", cursor());
		assertEquals("Picture (5)", hint());
	}

	@Test
	public void checkCountsAWrongLetterAtACrossingAsTwoWrongAnswersAndOneWrongLetter() {
		type("GATE"); // 1 across right
		type("IX"); // X is wrong in 3 across and in 1 down
		// X at 0,2 counts as one wrong letter even though it lies in two answers, 3 across and 1
		// down.
		assertEquals(1, puzzle().countErrors());
		menu(ViewIds.menuErrors);
		assertEquals("One answer is complete. \n2 answers have mistakes: 1 letter is wrong.",
				shadowOf(dialog()).getMessage().toString());
		assertEquals(3, puzzle().state);
	}

	@Test
	public void clueRowsShowNumberAndTextHeadingsWithoutCellsAndTheSelectedClueHighlighted() {
		type("GATE"); // then 3 across is selected
		Intent intent = new Intent(ctx, ClueActivity.class).putExtra("packId", 1).putExtra("puzzleId", 0);
		ClueActivity clues = Robolectric.buildActivity(ClueActivity.class, intent).setup().get();
		layout(clues.getWindow().getDecorView());
		ListView list = (ListView) clues.findViewById(ViewIds.clueList);
		String[] rows = {"Across", "1. Opening in a fence (4) GATE", "3. Picture (5) .....", "5. Source of light (4) ....", "Down"};
		for (int i = 0; i < rows.length; i++) {
			View row = list.getChildAt(i);
			ClueInput cells = (ClueInput) row.findViewById(R.id.clueInput);
			String text = ((TextView) row.findViewById(ViewIds.clueText)).getText().toString();
			assertEquals(rows[i], cells.getVisibility() == View.VISIBLE ? text + " " + cells.getText() : text);
			int background = ((ColorDrawable) row.getBackground()).getColor();
			// Only row 2, the selected 3 across, has the highlight colour; the headings and the
			// other clues have background 0.
			assertEquals(rows[i], i == 2 ? ctx.getColor(ColorIds.highlight) : 0, background);
		}
	}

	@Test
	public void aRevealedGridWithALetterBlankedReloadsInProgress() {
		type("GATE"); // the cursor goes on to 3 across
		// Item 2 of the clue menu, once confirmed, completes the grid, so the save taken on pause
		// reloads as state 4.
		clueMenu(2);
		confirm();
		controller.pause(); // the crossword screen saves the grid
		assertEquals(4, reloaded().state);
		controller.resume();

		// space on the clue screen blanks the letter under the cursor: the grid is no longer solved
		Intent intent = new Intent(ctx, ClueActivity.class).putExtra("packId", 1).putExtra("puzzleId", 0);
		ActivityController<ClueActivity> clues = Robolectric.buildActivity(ClueActivity.class, intent).setup();
		clues.get().onKeyEntered(' ', KeyEvent.KEYCODE_SPACE);
		assertEquals(3, puzzle().state);
		clues.pause();
		PuzzleGrid back = reloaded();
		assertEquals(".GATE.U..Y.MAGEL..A.LAMP.", back.getGridString());
		assertEquals(3, back.state);
	}

	@Test
	public void aGridWiderThanItIsTallIsReadRowByRow() throws Exception {
		// CATS / O... / W...: 1 across CATS, 1 down COW
		PuzzleGrid p = new PuzzleGrid(ctx);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The stream is written in the form load reads: width 4 and height 3 first, then the cell
		// string, clue numbers, texts and answers, each string passed through p.rot13.
		out.writeInt(4);
		out.writeInt(3);
		out.writeUTF(p.rot13("CATSO...W..."));
		out.writeInt(2);
		out.writeInt(1);
		out.writeInt(1);
		out.writeUTF(p.rot13("Pets (4)"));
		out.writeUTF(p.rot13("CATS"));
		out.writeInt(-2);
		out.writeInt(1);
		out.writeUTF(p.rot13("Farm animal (3)"));
		out.writeUTF(p.rot13("COW"));
		out.writeBoolean(false);
		p.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), false);
		p.ensureInitialized();
		assertEquals("1", p.clueNumberAt(0, 0));
		// Cell 3,0 holds the S of CATS and starts no clue, so it has no number.
		assertEquals(null, p.clueNumberAt(3, 0));
		p.revealAll();
		assertEquals(true, p.checkSolved());
		// The cell string reads row by row, four cells each: CATS, O..., W...
		assertEquals("CATSO...W...", p.toCellString());
		p.clearAnswers();
		// A partly filled grid from setGridState leaves the puzzle at state 3, in progress.
		p.setGridState("CA..O...W...");
		assertEquals("CA..O...W...", p.getGridString());
		assertEquals(3, p.state);
	}

	@Test
	public void statusTextBranches() {
		// The arguments are total answers, complete answers, answers with mistakes and wrong
		// letters.
		PuzzleGrid p = puzzle();
		// one short of the total wins over "first": 1 of 2 is the last one
		assertEquals("Only one answer is left to complete! \nNo mistakes so far.", p.buildStatusText(ctx, 2, 1, 0, 0));
		// total / solved below 2 is near, otherwise far
		assertEquals("Nearly there: 20 answers complete, 10 to go. \nOne answer has a mistake.", p.buildStatusText(ctx, 30, 20, 1, 1));
		// 30 of 20 gives 1.5, below 2, hence "Nearly there"; 30 of 15 gives exactly 2, hence "Keep
		// going".
		assertEquals("Keep going: 15 answers complete, 15 still to do. \n3 answers have mistakes: 4 letters are wrong.",
				p.buildStatusText(ctx, 30, 15, 3, 4));
		// mistakes are not mentioned before any answer is complete, nor once solved
		assertEquals("No answers are complete yet. ", p.buildStatusText(ctx, 7, 0, 2, 2));
		// At state 4 only the count line is built, with no mistake line after it.
		p.state = 4;
		assertEquals("One answer is complete. ", p.buildStatusText(ctx, 7, 1, 0, 0));
	}
}
