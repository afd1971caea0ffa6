package com.fenvidex.crossword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The puzzle packs in res/raw, read through PuzzleCache and PuzzleGrid. */
@RunWith(RobolectricTestRunner.class)
public class LevelFilesTest {
	private Context ctx;

	@Before
	public void setUp() {
		// PuzzleCache holds its levels in static maps that outlive a test, so they are emptied
		// here to make each test load its levels itself.
		ctx = RuntimeEnvironment.getApplication();
		PuzzleCache.puzzlesByLevel.clear();
		PuzzleCache.titlesByLevel.clear();
	}

	@Test
	public void everyLevelLoadsAndEveryRevealedGridIsSolved() {
		for (int level = 0; level < AppConfig.packCount; level++) {
			PuzzleCache.loadLevel(ctx, level);
			// Levels are keyed by the level number as a string, so the int is turned into "0",
			// "1", ... before the lookup.
			ArrayList<PuzzleGrid> grids = PuzzleCache.puzzlesByLevel.get("" + level);
			assertEquals("level " + level, AppConfig.levelSize(level), grids.size());
			for (int i = 0; i < grids.size(); i++) {
				PuzzleGrid g = grids.get(i);
				// ids 1..4 in every level (level 0's file ids are shifted up by one)
				assertEquals(i + 1, g.puzzleId);
				g.ensureInitialized();
				// A freshly initialized grid must not count as solved, or the check after
				// revealAll would prove nothing.
				assertFalse(g.checkSolved());
				g.revealAll();
				assertTrue("level " + level + " puzzle " + i, g.checkSolved());
			}
		}
	}

	@Test
	public void cluesNumbersAndStartsMatchTheFile() {
		// level0, second puzzle: SEED. / E..E. / EVENT / .A..O / .TENT
		PuzzleGrid g = PuzzleCache.getPuzzles(ctx, 0).get(1);
		g.ensureInitialized();
		assertEquals(5, g.width);
		assertEquals("SEED.E..E.EVENT.A..O.TENT", g.solution);
		String[] expected = {"Across", "1 SEED 0 0", "3 EVENT 0 2", "6 TENT 1 4",
				"Down", "1 SEE 0 0", "2 DEN 3 0", "4 VAT 1 2", "5 TOT 4 2"};
		assertEquals(expected.length, g.clues.size());
		for (int i = 0; i < expected.length; i++) {
			Clue c = g.clues.get(i);
			// The "Across" and "Down" headers have an empty answer, so their text is compared
			// instead of number, answer and start.
			String got = c.answer.isEmpty() ? c.text : c.number + " " + c.answer + " " + c.startX + " " + c.startY;
			assertEquals(expected[i], got);
		}
		assertEquals("It grows into a plant (4)", g.clues.get(1).text);
		assertEquals("6", g.clueNumberAt(1, 4));
		// the cells of 4 down belong to that word (down index 2) and to 3 and 6 across
		assertEquals(2, g.wordIndexAt(false, 1, 3));
		// Coordinates are (x, y), column first: (1, 2) is the V of EVENT, the second across word,
		// so index 1.
		assertEquals(1, g.wordIndexAt(true, 1, 2));
		assertTrue(g.isBlocked(1, 1));
		// annotations: across under the number, down under 1000 + number
		assertTrue(g.annotations.get(3).getLabel().startsWith("noun: a thing that happens"));
		assertTrue(g.annotations.get(1004).getLabel().startsWith("noun: a large tank"));
		// pack 8, where cryptic builds offer the definition: 5 down is KIT (loaded on request)
		assertTrue(PuzzleCache.getPuzzles(ctx, 7).get(3).annotations.get(1005).getLabel().startsWith("noun: a set of"));
	}

	@Test
	public void savedAnswersComeBackAfterReloadAndClearAnswersEmptiesThem() {
		PuzzleGrid g = PuzzleCache.getPuzzles(ctx, 3).get(1);
		g.ensureInitialized();
		g.revealClue(true, 0, 2); // 3 across, the middle row
		String saved = g.toCellString();
		PuzzleDbHelper helper = new PuzzleDbHelper(ctx);
		helper.saveAnswer(ctx, g);

		// invalidate reloads the level from the file and the saved rows; the size check shows the
		// saved row neither adds nor drops a puzzle.
		PuzzleCache.invalidate(ctx, 3);
		PuzzleGrid back = PuzzleCache.puzzlesByLevel.get("3").get(1);
		assertEquals(4, PuzzleCache.puzzlesByLevel.get("3").size());
		assertEquals(saved, back.toCellString());
		// A grid with one revealed clue reads back as state 3; a fully revealed and saved grid
		// reads back as 4.
		assertEquals(3, back.state);
		assertEquals(2, back.puzzleId);

		// clearAnswers writes a 13x13 blank string: a 5x5 grid reads it back empty
		helper.clearAnswers(3);
		PuzzleCache.invalidate(ctx, 3);
		back = PuzzleCache.puzzlesByLevel.get("3").get(1);
		assertEquals(4, PuzzleCache.puzzlesByLevel.get("3").size());
		assertEquals(".........................", back.toCellString());
		helper.close();
	}
}
