/*
 * Holds one crossword puzzle read from a binary stream together with the player's letters, and
 * moves a cursor through its words. load reads the size, the rot13-encoded solution and the clue
 * entries. ensureInitialized then numbers the grid from the solution's open cells, records each
 * word's start, fills wordIndex and builds the clue list with Across and Down headers that both
 * adapters share. The editing, checking and reveal methods write into cells and move the inherited
 * state field between 2, 3 and 4. Cursor and word navigation work on the inherited cursor and
 * anchor fields and on the selection object, which createSelection must provide first.
 */
package com.fenvidex.crossword;

import android.content.Context;

import app.clue.VersionEntry;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class PuzzleGrid extends PuzzleCursor {

	/**
	 * Each row holds the clue number as text, the clue text and the answer, in the order load read
	 * them; rows are matched to grid words by that number text.
	 */
	public String[][] acrossEntries;
	public String[][] downEntries;
	/**
	 * Start coordinates of each down word, indexed like downEntries and filled by registerWord;
	 * acrossX and acrossY do the same for acrossEntries.
	 */
	private int[] downX;
	private int[] downY;
	private int[] acrossX;
	private int[] acrossY;
	int entryCount;
	int downCount;
	public int width;
	public int height;
	/**
	 * Player letters indexed [x][y]; '.' marks an empty or blocked cell, and the navigation and
	 * completion checks also treat a space as empty.
	 */
	public char[][] cells;
	/**
	 * Row-major answer grid of width*height characters with '.' for blocks; the cell at (x, y) is
	 * at index x + y * width.
	 */
	public String solution;
	public int startX;
	public int startY;
	public boolean startAcross;
	/**
	 * Clue number text for each cell that starts a word and null elsewhere, filled by
	 * computeClueNumbers.
	 */
	public String[][] clueNumbers;
	/**
	 * wordIndex[x][y][0] is the index of the across word covering that cell and [1] the index of
	 * the down word; each is -1 when no word covers it.
	 */
	public int[][][] wordIndex;
	public int packIndex;
	boolean initialized;
	ClueAdapter acrossAdapter;
	ClueAdapter clueAdapter; // the clue screen's list: the across adapter
	ClueAdapter downAdapter;
	public int puzzleId;
	public HashMap<String, Integer> clueIndexByKey; // key is the clue index
													// followed by the direction
	public ArrayList<Clue> clues;
	// positions of the "Across" and "Down" header entries in clues
	private int acrossHeaderIndex;
	private int downHeaderIndex;
	/**
	 * Static, so the count is shared by every grid and grows each time describeProgress finds all
	 * words correct.
	 */
	public static int solvedCount;
	/**
	 * Keyed by the record's version with 1000 added when its code is 1, so both kinds of record
	 * can share one map.
	 */
	public HashMap<Integer, VersionEntry> annotations;

	/**
	 * Must be created through createSelection before any method that reads selection.across runs.
	 */
	GridState selection;
	public String answerText;

	public PuzzleGrid(Context context) {
		initialized = false;
		packIndex = 0;
		acrossAdapter = null;
		downAdapter = null;
		puzzleId = 0;
		startY = -1;
		clueIndexByKey = new HashMap<>();
		clues = new ArrayList<>();
		annotations = new HashMap<>();
		answerText = "";
		type = 0;

		// Both adapters wrap the same clues list, so buildClueList fills them both; clueAdapter
		// starts as an alias of the across adapter, and the down adapter differs only by isDown.
		clueAdapter = acrossAdapter = new ClueAdapter(context, LayoutIds.clueRow, clues);
		downAdapter = new ClueAdapter(context, LayoutIds.clueRow, clues);
		downAdapter.isDown = true;
	}

	/**
	 * Marks a numbered cell as the start of an across word when the cell to its left is blocked
	 * and the one to its right is open, and of a down word by the same test above and below;
	 * cellAt makes the grid edges count as blocked, and one cell can start both. For each word
	 * found it looks up the entry with that number, records the start and writes the entry index
	 * into wordIndex for every cell along the answer's length.
	 */
	private void registerWord(int boxX, int boxY, int number) {
		boolean acrossWord = false;
		boolean downWord = false;
		// see if we should be an across word
		if (cellAt(boxX - 1, boxY) == '.') {
			if (cellAt(boxX + 1, boxY) != '.') {
				acrossWord = true;
			}
		}
		// see if we should be a down word
		if (cellAt(boxX, boxY - 1) == '.') {
			if (cellAt(boxX, boxY + 1) != '.') {
				downWord = true;
			}
		}
		// find a reference to the new word in our arrays
		if (acrossWord) {
			int acrossIndex = 0;
			for (int i = 0; i < acrossEntries.length; i++) {
				if (acrossEntries[i][0].equals("" + number)) {
					acrossIndex = i;
					acrossX[i] = boxX;
					acrossY[i] = boxY;
				}
			}
			for (int k = 0; k < acrossEntries[acrossIndex][2].length(); k++) {
				wordIndex[boxX + k][boxY][0] = acrossIndex;
			}
		}
		if (downWord) {
			int downIndex = 0;
			for (int i = 0; i < downEntries.length; i++) {
				if (downEntries[i][0].equals("" + number)) {
					downIndex = i;
					downX[i] = boxX;
					downY[i] = boxY;
				}
			}
			for (int k = 0; k < downEntries[downIndex][2].length(); k++) {
				wordIndex[boxX][boxY + k][1] = downIndex;
			}
		}
	}

	// true for cells outside the grid or not part of any word
	public boolean isBlocked(int x, int y) {
		// Works from wordIndex rather than the solution, so it only gives answers after
		// computeClueNumbers has run; an out-of-range index throws and is caught, so positions
		// outside the grid count as blocked.
		try {
			if (wordIndex[x][y][0] != -1) {
				return false;
			}
			if (wordIndex[x][y][1] != -1) {
				return false;
			}

			return true;
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			return true;
		}
	}

	/**
	 * Returns false at the first open cell still holding '.', then rebuilds each across and down
	 * word from cells and compares it with its answer; state is set to 4 only when every word
	 * matches. A space is not caught by the first loop but fails the word comparison.
	 */
	public boolean checkSolved() {
		// check all letters against the solution string
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				char guess = cells[j][i];
				char rightAnswer = solution.charAt((i * width) + j);
				if (guess == '.' && rightAnswer != '.') {
					return false;
				}
			}
		}
		// check the across words
		for (int i = 0; i < acrossEntries.length; i++) {
			String answer = acrossEntries[i][2];
			int startX = getAcrossX(i);
			int startY = getAcrossY(i);
			StringBuilder guess = new StringBuilder();
			for (int k = 0; k < answer.length(); k++) {
				guess.append(cells[startX + k][startY]);
			}
			if (!guess.toString().equals(answer)) {
				return false;
			}
		}
		// check the down words
		for (int i = 0; i < downEntries.length; i++) {
			String answer = downEntries[i][2];
			int startX = getDownX(i);
			int startY = getDownY(i);
			StringBuilder guess = new StringBuilder();
			for (int k = 0; k < answer.length(); k++) {
				guess.append(cells[startX][startY + k]);
			}
			if (!guess.toString().equals(answer)) {
				return false;
			}
		}
		// if we get this far then the puzzle is correct
		state = 4;
		return true;
	}

	/**
	 * If no word covers the cursor cell, the cursor moves to the first numbered cell and its
	 * direction before wordIndex is read there, since the lookup would otherwise give -1. The
	 * word's start cell is found by walking back in the selected direction, and its number is read
	 * from clueNumbers. The clue list is then scanned for the first clue with that number and
	 * direction code 0 for across or 1 for down; null comes back when none matches.
	 */
	public Clue currentClue() {
		int searchX;
		int searchY;
		Clue resultClue = null;
		if (isBlocked(cursorX, cursorY)) {
			cursorX = startX;
			cursorY = startY;
			selection.across = startAcross;
		}
		if (selection.across) {
			searchX = this.findWordStartX(cursorX, cursorY, wordIndex[cursorX][cursorY][0]);
			searchY = cursorY;

		} else {
			searchY = this.findWordStartY(cursorX, cursorY, wordIndex[cursorX][cursorY][1]);
			searchX = cursorX;
		}
		Iterator<Clue> clueItr = clues.iterator();
		Clue potentialClue;
		while (clueItr.hasNext()) {
			potentialClue = clueItr.next();
			if (potentialClue.getDirectionCode() == (selection.across ? 0 : 1)
					&& potentialClue.number.equals(clueNumberAt(searchX, searchY))) {
				resultClue = potentialClue;
				break;
			}
		}
		return resultClue;
	}

	/**
	 * Returns the index of the word at the given coordinate, which is either
	 * the index of the across word or the down word.
	 *
	 * @param across
	 *            true for the across word index, false for the down word
	 *            index.
	 * @param x
	 *            X coordinate in the grid.
	 * @param y
	 *            Y coordinate in the grid.
	 * @return word index (zero based) or -1 if there is no word.
	 */
	public int wordIndexAt(boolean across, int x, int y) {
		if (across) {
			return wordIndex[x][y][0];
		} else {
			return wordIndex[x][y][1];
		}
	}

	/**
	 * Uses the anchor cell, not the cursor. The direction changes only when exactly one word
	 * covers the cell; on a crossing or an uncovered cell the current selection.across is kept and
	 * returned.
	 */
	public boolean autoDirection() {
		boolean acrossWord;
		boolean downWord;
		int[] wordNumbers = wordIndex[anchorX][anchorY];
		acrossWord = wordNumbers[0] != -1;
		downWord = wordNumbers[1] != -1;
		if (acrossWord && !downWord) {
			selection.across = true;
		} else if (!acrossWord && downWord) {
			selection.across = false;
		}
		return selection.across;
	}

	/**
	 * Row-major copy of cells, in the same layout as the solution string.
	 */
	public String getGridString() {
		StringBuilder gridString = new StringBuilder();
		for (int i = 0; i < height; i++) {
			for (int thisX = 0; thisX < width; thisX++) {
				gridString.append(cells[thisX][i]);
			}
		}

		return gridString.toString();
	}

	/**
	 * True only when the cursor cell belongs to both an across and a down word.
	 */
	public boolean isCrossing() {
		boolean downWord;
		boolean acrossWord;
		int[] words = wordIndex[cursorX][cursorY];
		acrossWord = (words[0] != -1);
		downWord = (words[1] != -1);
		return acrossWord && downWord;
	}

	/**
	 * Scans the selected word from its recorded start over the answer's length, in the cursor's
	 * row or column; any '.' or space means incomplete, and a cursor cell with no word in that
	 * direction gives false. For an across word starting at x=3 with length 4 it checks x=3 to 6.
	 */
	public boolean isWordComplete(boolean across) {
		if (across) {
			int index = wordIndex[cursorX][cursorY][0];
			if (index == -1) return false;
			int x = getAcrossX(index);
			String answer = acrossEntries[index][2];
			for (int i = 0; i < answer.length(); i++) {
				char letter = cells[x + i][cursorY];
				if (letter == ' ' || letter == '.') return false;
			}
		} else {
			int index = wordIndex[cursorX][cursorY][1];
			if (index == -1) return false;
			int y = getDownY(index);
			String answer = downEntries[index][2];
			for (int i = 0; i < answer.length(); i++) {
				char letter = cells[cursorX][y + i];
				if (letter == ' ' || letter == '.') return false;
			}
		}
		return true;
	}

	/**
	 * Advances one cell only while the cursor is before the word's last cell, so it never leaves
	 * the word. When noJump is false, the static jumpToFilledCells option is on and the new cell
	 * already has a letter, it moves on to nextEmptyCell's result. Example: across word x=2..6
	 * with the cursor at x=3 gives 3-2+1=2, which is below 5, so the cursor moves to 4.
	 */
	public void moveForward(boolean noJump) {
		if (cursorX == -1 || cursorY == -1) return;

		if (selection.across) {
			int acrossIndex = wordIndex[cursorX][cursorY][0];
			int startX = findWordStartX(cursorX, cursorY, acrossIndex);
			int length = acrossEntries[acrossIndex][2].length();

			if ((cursorX - startX + 1) < length) {
				cursorX = ++cursorX;
				if (!noJump && BaseCrosswordActivity.jumpToFilledCells && hasLetter(cursorX, cursorY)) {
					int nextEmpty = nextEmptyCell();
					if (nextEmpty != -1) cursorX = nextEmpty;
				}
			}
		} else {
			int downIndex = wordIndex[cursorX][cursorY][1];
			int startY = findWordStartY(cursorX, cursorY, downIndex);
			int length = downEntries[downIndex][2].length();

			if ((cursorY - startY + 1) < length) {
				cursorY = ++cursorY;
				if (!noJump && BaseCrosswordActivity.jumpToFilledCells && hasLetter(cursorX, cursorY)) {
					int nextEmpty = nextEmptyCell();
					if (nextEmpty != -1) cursorY = nextEmpty;
				}
			}
		}
	}

	/**
	 * Like moveForward, but singleStep always steps exactly one cell, and a word that is already
	 * complete never jumps to an empty cell.
	 */
	public void moveForwardAuto(boolean noJump,boolean singleStep) {
		if (cursorX == -1 || cursorY == -1) return;

		if (selection.across) {
			int acrossIndex = wordIndex[cursorX][cursorY][0];
			int startX = findWordStartX(cursorX, cursorY, acrossIndex);
			int length = acrossEntries[acrossIndex][2].length();
			
			if ((cursorX - startX + 1) < length) {
				cursorX = ++cursorX;
				if(singleStep){  // only step one cell
				}
				else{
					// The completion test runs after the step, on the word under the new cursor;
					// the across branch returns here and the down branch does nothing, so neither
					// jumps.
					if(isWordComplete(selection.across)){  // a complete word never jumps
						return;
					}else{
						if (!noJump && BaseCrosswordActivity.jumpToFilledCells && hasLetter(cursorX, cursorY)) {
							int nextEmpty = nextEmptyCell();
							if (nextEmpty != -1) cursorX = nextEmpty;
						}
					}
				}
			}
		} else {
			int downIndex = wordIndex[cursorX][cursorY][1];
			int startY = findWordStartY(cursorX, cursorY, downIndex);
			int length = downEntries[downIndex][2].length();

			if ((cursorY - startY + 1) < length) {
				cursorY = ++cursorY;
				if(singleStep){  // only step one cell
				}
				else{
					if(isWordComplete(selection.across)){  // a complete word never jumps
					}else{
						if (!noJump && BaseCrosswordActivity.jumpToFilledCells && hasLetter(cursorX, cursorY)) {
							int nextEmpty = nextEmptyCell();
							if (nextEmpty != -1) cursorY = nextEmpty;
						}
					}
				}
			}
		}
	}

	/**
	 * Looks from the cell after the cursor to the end of the word for '.' or a space and returns
	 * that cell's x for across or y for down. If none is found it returns the word's last
	 * coordinate, start plus length minus one. Example: across word starting at x=2 with length 5
	 * and the cursor at x=3: searchCount begins at 2, the loop checks x=4, 5 and 6, and the result
	 * falls through to 2+4=6.
	 */
	public int nextEmptyCell() {
		int nextEmpty;
		int searchCount;
		int initX = 0;
		int initY = 0;
		int maxCellCount = 0;
		// When the cursor cell has no word in the selected direction, looking up entry -1 throws
		// before maxCellCount and initX are set, so the fallback gives 0 + (0 - 1) = -1, which the
		// callers test for.
		try {
			if (selection.across) {
				searchCount = cursorX - this.findWordStartX(cursorX, cursorY, wordIndex[cursorX][cursorY][0]);
				maxCellCount = this.acrossEntries[wordIndex[cursorX][cursorY][0]][2]
						.length();
				initX = this.findWordStartX(cursorX, cursorY, wordIndex[cursorX][cursorY][0]);
				searchCount += 1;
				nextEmpty = cursorX;
				while (searchCount < maxCellCount) {
					if (cells[++nextEmpty][cursorY] == '.'
							|| cells[nextEmpty][cursorY] == ' ') {
						return nextEmpty;
					}
					searchCount++;
				}

			} else {
				searchCount = cursorY - this.findWordStartY(cursorX, cursorY, wordIndex[cursorX][cursorY][1]);
				maxCellCount = this.downEntries[wordIndex[cursorX][cursorY][1]][2].length();
				initY = this.findWordStartY(cursorX, cursorY, wordIndex[cursorX][cursorY][1]);
				searchCount += 1;
				nextEmpty = cursorY;
				while (searchCount < maxCellCount) {
					if (cells[cursorX][++nextEmpty] == '.'
							|| cells[cursorX][nextEmpty] == ' ') {
						return nextEmpty;
					}
					searchCount++;
				}

			}
		} catch (ArrayIndexOutOfBoundsException aioobe) {
		}
		
		// no empty cell found: the last cell of the word
		return selection.across ? initX + (maxCellCount - 1) : initY + (maxCellCount - 1);
	}

	// load in a progress so the grid reflects what the user has already keyed
	public void setGridState(String gridState) {
		char cellItem;
		boolean isEmpty = true;
		boolean allCorrect = true;
		// An empty string means nothing was saved: state becomes 2 and cells stay as they are.
		if (gridState.equals("")) {
			state = 2;
			return;
		}
		// The string is row-major like the solution and needs at least width*height characters, or
		// charAt throws. Blocked cells are skipped, '.' and space leave the cell unchanged but
		// clear allCorrect, and any other character is written into cells. State becomes 3 if any
		// letter was written and 4 if every open cell matched; otherwise it is left as it was.
		for (int row = 0; row < height; row++) {
			for (int column = 0; column < width; column++) {
				cellItem = gridState.charAt((row * width) + column);
				char rightAnswer = solution.charAt((row * width) + column);
				if (rightAnswer != '.') {
					if (cellItem == '.') {
						if (cellItem != rightAnswer) {
							allCorrect = false;
						}
						continue;
					}
					if (cellItem == ' ') {
						allCorrect = false;
						continue;
					}
					cells[column][row] = cellItem;
					isEmpty = false;
					if (cellItem != rightAnswer) {
						allCorrect = false;
					}
				}
			}
		}
		if (!isEmpty) {
			state = 3;
		}
		if (allCorrect) {
			state = 4;
		}
	}

	public void applyGridState(String gridState) {
		setGridState(gridState);
	}

	/**
	 * computeClueNumbers has to run before buildClueList, which reads the word starts it records,
	 * and both need load to have run. The flag stops repeat calls from adding a second copy of
	 * every clue to the shared list.
	 */
	public void ensureInitialized() {
		if (!initialized) {
			computeClueNumbers();
			buildClueList();
			initialized = true;
		}

	}

	// move the cursor one cell back within the current word
	public void moveBack() {
		// Steps back one cell only while the cursor is after the word's first cell, so it stops at
		// the start.
		if (cursorX == -1 || cursorY == -1) return;

		if (selection.across) {
			int acrossIndex = wordIndex[cursorX][cursorY][0];
			int startX = findWordStartX(cursorX, cursorY, acrossIndex);

			if ((cursorX - startX) > 0) {
				cursorX = --cursorX;
			}
		} else {
			int downIndex = wordIndex[cursorX][cursorY][1];
			int startY = findWordStartY(cursorX, cursorY, downIndex);
			if ((cursorY - startY) > 0) {
				cursorY = --cursorY;
			}
		}
	}

	/**
	 * Rotates ASCII letters by 13 within their case and passes other characters through, so
	 * applying it twice gives the input back; load uses it on the solution, clue texts and
	 * answers. Example: 'c' becomes 'p' and 'P' becomes 'C'. The fourth test only ever sees N to
	 * Z, because A to M is caught by the third.
	 */
	public String rot13(String str) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char letter = str.charAt(i);
			if ((letter >= 'a') && (letter <= 'm')) {
				letter += 13;
			} else if ((letter >= 'n') && (letter <= 'z')) {
				letter -= 13;
			} else if ((letter >= 'A') && (letter <= 'M')) {
				letter += 13;
			} else if ((letter >= 'A') && (letter <= 'Z')) {
				letter -= 13;
			}
			result.append(letter);
		}
		return result.toString();
	}

	/**
	 * Without jumpToFilledCells it simply selects the following clue. Otherwise it walks forward
	 * through the clues, skips complete words, and on the first incomplete one puts cursor and
	 * anchor on its first empty cell. setCursorToClue has to run before each nextClue call,
	 * because nextClue finds its place from the clue under the cursor.
	 */
	public void selectNextWord() {
		Clue startClue = currentClue();
		Clue targetClue = nextClue();
		if (!BaseCrosswordActivity.jumpToFilledCells) {
			setCursorToClue(targetClue);
			selectClue(targetClue);
			return;
		}
		// The walk stops when it wraps back to the starting clue, which means every other word is
		// complete.
		while (targetClue != startClue) {
			setCursorToClue(targetClue);
			if (isWordComplete(targetClue.getDirectionCode() == 0)) {
				targetClue = nextClue();
				continue;
			}
			setCursorToClue(targetClue);
			// Here findFirstEmpty scans from the word start, and the word has just failed the same
			// '.' and space test, so the result is a cell inside it.
			int firstEmpty = findFirstEmpty();
			if (targetClue.getDirectionCode() == 0) {
				anchorX = cursorX = firstEmpty;
				// anchorY remains unchanged
			} else {
				cursorY = anchorY = firstEmpty;
				// leave anchorX unchanged
			}
			selection.setCursor(cursorX, cursorY);
			return;
		}
		// With every other word complete, the cursor returns to the starting clue and then moves
		// on to the clue after it.
		setCursorToClue(targetClue);
		targetClue = nextClue();
		setCursorToClue(targetClue);
		selectClue(targetClue);
	}

	/**
	 * Mirror of selectNextWord that walks backward with previousClue.
	 */
	public void selectPreviousWord() {
		Clue startClue = currentClue();
		Clue targetClue = previousClue();
		if (!BaseCrosswordActivity.jumpToFilledCells) {
			setCursorToClue(targetClue);
			selectClue(targetClue);
			return;
		}
		while (targetClue != startClue) {
			setCursorToClue(targetClue);
			if (isWordComplete(targetClue.getDirectionCode() == 0)) {
				targetClue = previousClue();
				continue;
			}
			setCursorToClue(targetClue);
			int firstEmpty = findFirstEmpty();
			if (targetClue.getDirectionCode() == 0) {
				anchorX = cursorX = firstEmpty;
			} else {
				cursorY = anchorY = firstEmpty;
			}
			selection.setCursor(cursorX, cursorY);
			return;
		}
		setCursorToClue(targetClue);
		targetClue = previousClue();
		setCursorToClue(targetClue);
		selectClue(targetClue);
	}

	public void typeChar(char typeresult) {
		// Upper-cases the character through a one-character string; setCell takes the row before
		// the column, hence cursorY then cursorX.
		typeresult = ("" + typeresult).toUpperCase().charAt(0);
		setCell(typeresult, cursorY, cursorX);
	}

	public void setCell(char typeresult, int row, int col) {
		// Ignores cells that no word covers. Writing a letter sets state 3. Writing '.' or a space
		// drops a solved state 4 to 3, and from 3 goes back to 2 once no open cell holds anything
		// but '.'; that scan counts a space as content.
		if (isBlocked(col, row)) return;
		cells[col][row] = typeresult;
		if (typeresult == '.' || typeresult == ' ') {
			if ((typeresult == ' ' || typeresult == '.')
					&& state == 4) {
				state = 3;
			} else if ((typeresult == ' ' || typeresult == '.')
					&& state == 3) {
				// back to the untouched state once no open cell holds anything
				boolean isEmpty = true;
				for (int rows = 0; rows < height; rows++) {
					for (int columns = 0; columns < width; columns++) {
						char cellItem = cells[columns][rows];
						char rightAnswer = solution.charAt((rows * width)
								+ columns);
						if (cellItem != '.' && rightAnswer != '.') {
							isEmpty = false;
						}
					}
				}
				if (isEmpty) {
					state = 2;
				}
			}
			return;
		} else {
			state = 3;
		}
	}

	/**
	 * wrongAnswers counts words holding at least one wrong letter, at most one per word, because the
	 * inner loop breaks at the first wrong letter. A fully correct grid sets state 4, increments
	 * the static solvedCount and returns the message resource.
	 */
	public String describeProgress(Context context, int message) {
		// This routine visits all entries, counts the complete and correct
		// words and the words holding a wrong letter.
		int totalAnswers = acrossEntries.length + downEntries.length;
		// Example: 10 across and 8 down entries give totalAnswers 18; with 12 words matching fully
		// and 3 holding a wrong letter, the status text is built from 18, 12, 3 and the count of
		// distinct wrong cells.
		int correctAnswers = 0;
		int wrongAnswers = 0;
		StringBuilder guess;
		for (int i = 0; i < acrossEntries.length; i++) {
			String answer = acrossEntries[i][2];
			int startX = getAcrossX(i);
			int startY = getAcrossY(i);
			guess = new StringBuilder();
			for (int k = 0; k < answer.length(); k++) {
				// Empty cells skip the wrong-letter test but are still appended, so a partly
				// filled word can never equal its answer.
				char cellItem = cells[startX + k][startY];
				guess.append(cellItem);
				if (cellItem == ' ' || cellItem == '.') {
					continue;
				}
				if (cellItem != answer.charAt(k)) {
					wrongAnswers++;
					break;
				}
			}
			if (guess.toString().equals(answer)) {
				correctAnswers++;
			}
		}
		for (int i = 0; i < downEntries.length; i++) {
			String answer = downEntries[i][2];
			int startX = getDownX(i);
			int startY = getDownY(i);
			guess = new StringBuilder();
			for (int k = 0; k < answer.length(); k++) {
				char cellItem = cells[startX][startY + k];
				guess.append(cellItem);
				if (cellItem == ' ' || cellItem == '.') {
					continue;
				}
				if (cellItem != answer.charAt(k)) {
					wrongAnswers++;
					break;
				}
			}
			if (guess.toString().equals(answer)) {
				correctAnswers++;
			}
		}
		if (correctAnswers == totalAnswers) {
			state = 4;
			solvedCount++;
			return context.getString(message);
		}
		else{
			return buildStatusText(context,totalAnswers,correctAnswers,wrongAnswers,countErrors());
		}
	}


	public void restoreSelection() {
		// Copies the selection's position into both the anchor and the cursor.
		this.anchorX = selection.getX();
		this.anchorY = selection.getY();
		this.cursorX = selection.getX();
		this.cursorY = selection.getY();
	}

	public void selectClue(Clue clue) {
		// Puts anchor and cursor on the clue's first cell and syncs the selection; unlike
		// setCursorToClue it leaves the direction as it is.
		this.anchorX = this.cursorX = clue.startX;
		this.anchorY = this.cursorY = clue.startY;
		selection.setCursor(cursorX, cursorY);
	}

	// load in the puzzle data
	public void load(DataInputStream puzInputStream, boolean savedPuzzle)
			throws IOException {
		// Stream layout: int width, int height, the UTF solution, the entry count and the down
		// count, then per entry an int number, a UTF clue text and a UTF answer, with the strings
		// rot13-encoded. A number of -2 marks where the down entries begin, and the real number
		// follows it. puzzleText receives a plain-text copy of what was read.
		StringBuilder puzzleFileContents = new StringBuilder();
		boolean readingAcross = true;
		String key;
		String text;
		String answer;

		width = puzInputStream.readInt();
		puzzleFileContents.append(width + "\n");
		height = puzInputStream.readInt();
		// Every cell starts as '.', so the grid begins empty.
		cells = new char[width][height];

		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				cells[j][i] = '.';
			}
		}
		solution = rot13(puzInputStream.readUTF());
		puzzleFileContents.append(solution);
		puzzleFileContents.append("\n");
		entryCount = puzInputStream.readInt();
		downCount = puzInputStream.readInt();
		Vector<String> acrossEntryElements = new Vector<>();
		Vector<String> downEntryElements = new Vector<>();
		for (int i = 0; i < entryCount; i++) {
			key = "" + puzInputStream.readInt();
			if (key.equals("-2")) { // Indicates that this is the first of the
									// down clues
				key = "" + puzInputStream.readInt();
				readingAcross = false;
				puzzleFileContents.append('\n');
			}
			text = rot13(puzInputStream.readUTF());
			answer = rot13(puzInputStream.readUTF());
			puzzleFileContents.append(key + "\n");
			puzzleFileContents.append(text + "\n");
			puzzleFileContents.append(answer + "\n");
			if (readingAcross) {
				acrossEntryElements.addElement(key);
				acrossEntryElements.addElement(text);
				acrossEntryElements.addElement(answer);
			} else {
				downEntryElements.addElement(key);
				downEntryElements.addElement(text);
				downEntryElements.addElement(answer);
			}
			answerText += answer;
		}
		// Each entry took three vector slots, so there are size/3 rows; 30 elements give 10 across
		// rows.
		acrossEntries = new String[acrossEntryElements.size() / 3][3];
		for (int i = 0; i < acrossEntryElements.size() / 3; i++) {
			acrossEntries[i][0] = acrossEntryElements
					.elementAt(((i * 3) + 0));
			acrossEntries[i][1] = acrossEntryElements
					.elementAt(((i * 3) + 1));
			acrossEntries[i][2] = acrossEntryElements
					.elementAt(((i * 3) + 2));
		}
		downEntries = new String[downEntryElements.size() / 3][3];
		for (int i = 0; i < downEntryElements.size() / 3; i++) {
			downEntries[i][0] = downEntryElements
					.elementAt(((i * 3) + 0));
			downEntries[i][1] = downEntryElements
					.elementAt(((i * 3) + 1));
			downEntries[i][2] = downEntryElements
					.elementAt(((i * 3) + 2));
		}
		acrossX = new int[acrossEntries.length];
		acrossY = new int[acrossEntries.length];
		downX = new int[downEntries.length];
		downY = new int[downEntries.length];
		// Every cell is -1 until computeClueNumbers registers the words.
		wordIndex = new int[width][height][2];
		// clear the word index
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				wordIndex[j][i][0] = -1;
				wordIndex[j][i][1] = -1;
			}
		}
		puzzleText = puzzleFileContents.toString();
		// Optional trailer: a boolean and, when true, entryCount records of two ints and a UTF
		// string. Any IOException here is caught, including reaching the end of a stream that has
		// no trailer, so the puzzle still loads without annotations.
		try {
			if (puzInputStream.readBoolean()) {
				// there are annotations
				VersionEntry version;
				for (int i = 0; i < entryCount; i++) {

					int code = puzInputStream.readInt();
					version = new VersionEntry(code,
							puzInputStream.readInt(),
							puzInputStream.readUTF());

					if (code == 1) {
						annotations.put(
								version.getVersion() + 1000,
								version);
					} else {
						annotations.put(version.getVersion(), version);
					}

				}
			}
		} catch (IOException ioe) {

		}
	}

	/**
	 * Scans the solution row by row and numbers each open cell that starts an across or down word
	 * in that reading order, calling registerWord for each. The first numbered cell becomes the
	 * start that currentClue falls back to. Example: on a 3x3 grid with no blocks, (0,0) gets 1,
	 * (1,0) gets 2, (2,0) gets 3 and (0,1) gets 4.
	 */
	void computeClueNumbers() {
		clueNumbers = new String[width][height];
		int clueCount = 0;
		for (int currentY = 0; currentY < height; currentY++) {
			for (int currentX = 0; currentX < width; currentX++) {
				if (cellAt(currentX, currentY) == '.') {
					continue;
				}
				if (cellAt(currentX - 1, currentY) == '.') {
					if (cellAt(currentX + 1, currentY) != '.') {
						clueCount++;
						clueNumbers[currentX][currentY] = "" + clueCount;
						registerWord(currentX, currentY, clueCount);
						if (clueCount == 1) {
							startX = currentX;
							startY = currentY;
							startAcross = true;
						}
						// Skipping the down test here is harmless, because registerWord already
						// registered any down word that starts at this cell.
						continue;
					}
				}
				if (cellAt(currentX, currentY - 1) == '.') {
					if (cellAt(currentX, currentY + 1) != '.') {
						clueCount++;
						clueNumbers[currentX][currentY] = "" + clueCount;
						registerWord(currentX, currentY, clueCount);
						if (clueCount == 1) {
							startX = currentX;
							startY = currentY;
							startAcross = false;
						}

					}
				}
			}
		}
	}


	/**
	 * Lays out clues as the Across header, one clue per across entry, the Down header, then one
	 * clue per down entry, and saves the header positions so navigation can skip them.
	 * clueIndexByKey maps each clue's index joined with its direction to a number: the entry index
	 * for across, and the across count plus the index plus one for down.
	 */
	private void buildClueList() {
		Clue thisClue;
		Clue acrossFence = new Clue("ACROSS", "", "Across", "");
		Clue downFence = new Clue("Down", "", "Down", "");

		clues.add(acrossFence);
		this.acrossHeaderIndex = clues.indexOf(acrossFence);

		for (int i = 0; i < acrossEntries.length; i++) {
			thisClue = new Clue("ACROSS", acrossEntries[i][0],
					acrossEntries[i][1], acrossEntries[i][2]);
			thisClue.clueIndex = i;
			clueIndexByKey.put((thisClue.clueIndex + thisClue.direction), i);
			thisClue.startX = getAcrossX(i);
			thisClue.startY = getAcrossY(i);
			thisClue.clueIndex = i;

			clues.add(thisClue);

		}

		clues.add(downFence);

		this.downHeaderIndex = clues.indexOf(downFence);
		for (int i = 0; i < downEntries.length; i++) {
			thisClue = new Clue("DOWN", downEntries[i][0], downEntries[i][1],
					downEntries[i][2]);
			thisClue.clueIndex = i;
			clueIndexByKey.put(thisClue.clueIndex + thisClue.direction,
					acrossEntries.length + i + 1); // skips the "Down" header
			thisClue.startX = getDownX(i);
			thisClue.startY = getDownY(i);
			thisClue.clueIndex = i;
			clues.add(thisClue);
		}
	}

	/**
	 * Moves to the next clue in list order: from the last clue it wraps to the first across clue,
	 * and from the last across clue it skips the Down header. With 3 across clues the headers sit
	 * at 0 and 4, so index 3 goes to 5 and the last index goes to 1.
	 */
	public Clue nextClue() {

		Clue currentClue = currentClue();
		Clue nextClue;
		int currentIndex = clues.indexOf(currentClue);
		if (currentIndex == clues.size() - 1) {
			nextClue = clues.get(acrossHeaderIndex + 1);
		} else if (currentIndex + 1 == downHeaderIndex) {
			nextClue = clues.get(downHeaderIndex + 1);
		} else {
			nextClue = clues.get(currentIndex + 1);
		}
		return nextClue;
	}

	/**
	 * Zero-based position of the cursor inside the selected word; a cursor at x=5 in an across
	 * word starting at x=2 gives 3.
	 */
	public int offsetInWord() {
		int word = wordIndexAt(selection.across, cursorX, cursorY);
		int startingPoint = 0;
		int currentPoint = 0;
		if (selection.across) {
			startingPoint = findWordStartX(cursorX, cursorY, word);
			currentPoint = cursorX;
		} else {
			startingPoint = findWordStartY(cursorX, cursorY, word);
			currentPoint = cursorY;
		}
		return currentPoint - startingPoint;
	}

	/**
	 * Stepping back onto the Across header wraps to the last clue, and stepping back onto the Down
	 * header goes to the last across clue. With headers at 0 and 4, index 1 goes to the last index
	 * and index 5 goes to 3.
	 */
	public Clue previousClue() {
		Clue currentClue = currentClue();
		Clue previousClue;
		int currentIndex = clues.indexOf(currentClue);
		int previousIndex = currentIndex - 1;
		if (previousIndex == acrossHeaderIndex) {
			previousClue = clues.get(clues.size() - 1);
		} else if (previousIndex == downHeaderIndex) {
			previousClue = clues.get(downHeaderIndex - 1);
		} else {
			previousClue = clues.get(previousIndex);
		}
		return previousClue;
	}
	/**
	 * Puts cursor and anchor on the clue's first cell and sets the direction from its direction
	 * code, without updating the selection's own position.
	 */
	private void setCursorToClue(Clue clue) {
		cursorX = clue.startX;
		cursorY = clue.startY;
		anchorX = cursorX;
		anchorY = cursorY;
		selection.across = (clue.getDirectionCode() == 0);
	}

	// first empty cell from the cursor to the end of the current word,
	// or -1 if there is none
	public int findFirstEmpty() {
		// The scan starts at the cursor, not at the word start, and an out-of-range index caught
		// below leaves -1. Example: down word y=1..4 with the cursor at y=2, a letter at y=2 and
		// an empty cell at y=3 gives 3.
		int position;
		int firstEmpty;
		int wordLength;
		int offset;
		firstEmpty = position = -1;
		try {
			if (selection.across) { // across word
				position = cursorX;
				offset = position - this.findWordStartX(cursorX, cursorY, wordIndex[cursorX][cursorY][0]);
				wordLength = this.acrossEntries[wordIndex[cursorX][cursorY][0]][2].length();
				while (offset < wordLength) {
					if (cells[position][cursorY] == '.' || cells[position][cursorY] == ' ') {
						firstEmpty = position;
						break;
					}
					position++;
					offset++;
				}
			} else { // down word

				position = cursorY;
				wordLength = this.downEntries[wordIndex[cursorX][cursorY][1]][2]
						.length();
				offset = position - this.findWordStartY(cursorX, cursorY, wordIndex[cursorX][cursorY][1]);

				while (offset < wordLength) {
					if (cells[cursorX][position] == '.' || cells[cursorX][position] == ' ') {
						firstEmpty = position;
						break;
					}
					position++;
					offset++;
				}
			}
		} catch (ArrayIndexOutOfBoundsException aioobe) {
		}
		return firstEmpty;
	}

	// empty every cell and reset the state
	public void clearAnswers() {
		// Block cells also get '.', the same marker they hold after load.
		for (int i = 0; i < cells.length; i++) {
			for (int j = 0; j < cells[i].length; j++) {
				cells[i][j] = '.';
			}
		}
		state = 2;
	}

	public void createSelection() {
		// Built once; later calls keep the existing selection.
		if (selection == null) {
			selection = new GridState(this);
		}
	}

	// fill in the correct letter for one cell
	public void revealCell(boolean across, int x, int y) {
		// Takes the letter at the cell's offset from the start of the word in the given direction,
		// writes it through setCell, then lets checkSolved raise the state to 4 if the grid is now
		// complete. Callers pass a direction in which a word covers the cell.
		if (isBlocked(x, y)) {
			return;
		}
		char letter;
		if (across) {
			int index = wordIndex[x][y][0];
			int startX = getAcrossX(index);
			letter = acrossEntries[index][2].charAt(x - startX);
		} else {
			int index = wordIndex[x][y][1];
			int startY = getDownY(index);
			letter = downEntries[index][2].charAt(y - startY);
		}
		setCell(letter, y, x);
		state = 3;
		checkSolved();
	}

	// fill in every answer
	public void revealAll() {
		// Writes every answer straight into cells without going through setCell, and sets state 4
		// without checking.
		for (int i = 0; i < acrossEntries.length; i++) {
			int startX = getAcrossX(i);
			int startY = getAcrossY(i);
			String answer = acrossEntries[i][2];
			for (int k = 0; k < answer.length(); k++) {
				cells[startX + k][startY] = answer.charAt(k);
			}
		}
		for (int i = 0; i < downEntries.length; i++) {
			int startX = getDownX(i);
			int startY = getDownY(i);
			String answer = downEntries[i][2];
			for (int k = 0; k < answer.length(); k++) {
				cells[startX][startY + k] = answer.charAt(k);
			}
		}
		state = 4;
	}

	// fill in the whole word through the given cell
	public void revealClue(boolean across, int x, int y) {
		// Writes each letter of the whole word through setCell from the word's recorded start,
		// keeping the given cell's row for across and its column for down.
		if (isBlocked(x, y)) {
			return;
		}
		if (across) {
			int index = wordIndex[x][y][0];
			int startX = getAcrossX(index);
			String answer = acrossEntries[index][2];
			for (int k = 0; k < answer.length(); k++) {
				setCell(answer.charAt(k), y, startX + k);
			}
		} else {
			int index = wordIndex[x][y][1];
			int startY = getDownY(index);
			String answer = downEntries[index][2];
			for (int k = 0; k < answer.length(); k++) {
				setCell(answer.charAt(k), startY + k, x);
			}
		}
		state = 3;
		checkSolved();
	}

	/**
	 * Row-major copy of cells with '.' for empty or blocked cells, in the layout that setGridState
	 * reads back.
	 */
	public String toCellString() {

		StringBuilder toCellString = new StringBuilder();

		for (int currentY = 0; currentY < height; currentY++) {
			for (int currentX = 0; currentX < width; currentX++) {

				char cell = cells[currentX][currentY];
				if (cell != '.') {
					toCellString.append(cell);
				} else {
					toCellString.append('.');
				}
			}
		}
		return toCellString.toString();
	}
	/**
	 * Same layout, but cells that no word covers become '0', so blocks can be told apart from
	 * empty open cells.
	 */
	public String toSavedString() {

		StringBuilder toCellString = new StringBuilder();

		for (int currentY = 0; currentY < height; currentY++) {
			for (int currentX = 0; currentX < width; currentX++) {

				char cell = cells[currentX][currentY];

				if (isBlocked(currentX, currentY)) {
					toCellString.append('0');
				} else if (cell != '.') {
					toCellString.append(cell);
				} else {
					toCellString.append('.');
				}
			}
		}

		return toCellString.toString();
	}


	/**
	 * Display text for a cell: a single space for '.' or for a position outside the grid,
	 * otherwise the letter.
	 */
	public String cellText(int x, int y) {
		String cellText;
		try {
			if (cells[x][y] == '.') {
				cellText = " ";
			} else {
				cellText = "" + cells[x][y];
			}
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			cellText = " ";
		}
		return cellText;
	}

	/**
	 * Reads the solution, not the player's letters, and treats anything outside the grid as a
	 * block, which lets the word-start tests look past the edges. On a grid of width 15, (2, 1)
	 * reads index 17.
	 */
	public char cellAt(int x, int y) {

		if (x < 0 || y < 0 || x > width - 1 || y > height - 1) {
			return '.';
		}
		return solution.charAt(x + (y * width));
	}

	/**
	 * Counts distinct cells holding a wrong letter. Cells are keyed "x-y" in a set, so a wrong
	 * letter where an across and a down word cross counts once. Only '.' is skipped, so a space is
	 * compared and counted as wrong.
	 */
	public int countErrors() {
		Set<String> uniqueCells = new HashSet<>();

		String acrossAnswer;
		String downAnswer;

		int acrossStartingX;
		int acrossStartingY;
		int downStartingX;
		int downStartingY;
		int i;
		int j;
		for (i = 0; i < acrossEntries.length; i++) {
			acrossAnswer = acrossEntries[i][2];

			acrossStartingX = this.getAcrossX(i);
			acrossStartingY = this.getAcrossY(i);
			for (j = 0; j < acrossAnswer.length(); j++) {

				if (cells[acrossStartingX + j][acrossStartingY] == '.') {
					continue;
				}
				if (acrossAnswer.charAt(j) != cells[acrossStartingX + j][acrossStartingY]) {
					uniqueCells.add((acrossStartingX + j) + "-"
							+ acrossStartingY);
				}
			}

		}

		// check the down words
		for (i = 0; i < downEntries.length; i++) {
			downAnswer = downEntries[i][2];
			downStartingX = this.getDownX(i);
			downStartingY = this.getDownY(i);
			for (j = 0; j < downAnswer.length(); j++) {

				if (cells[downStartingX][downStartingY + j] == '.') {
					continue;
				}
				if (downAnswer.charAt(j) != cells[downStartingX][downStartingY
						+ j]) {
					uniqueCells.add(downStartingX + "-" + (downStartingY + j));
				}
			}
		}
		return uniqueCells.size();
	}

	public String clueNumberAt(int searchX, int searchY) {
		// Null for cells that start no word.
		return clueNumbers[searchX][searchY];
	}

	public boolean hasLetter(int x, int y) {
		// True for anything but '.' or a space; positions outside the grid give false.
		try {
			char atLocation = cells[x][y];
			if (atLocation == '.' || atLocation == ' ') {
				return false;
			}
			return true;
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			return false;
		}
	}

	public boolean hasLetterAtCursor() {
		return hasLetter(cursorX, cursorY);
	}

	public int getAcrossX(int i) {
		return acrossX[i];
	}

	public int getAcrossY(int i) {
		return acrossY[i];
	}

	/**
	 * Walks left from x while the cell still belongs to across word i, then steps forward one to
	 * the last matching cell. Example: for word i over x=2..6 and x=5, the loop stops at x=1 and
	 * returns 2; a word reaching x=0 ends the loop at -1 and returns 0.
	 */
	public int findWordStartX(int x, int y, int i) {

		int result = 0;
		for (result = x; result >= 0; result--) {
			if (wordIndex[result][y][0] != i) {
				break;
			}
		}
		result++;
		return result;
	}

	public int getDownX(int i) {
		return downX[i];
	}

	public int getDownY(int i) {
		return downY[i];
	}

	/**
	 * The same walk as findWordStartX, going upward through down word i.
	 */
	public int findWordStartY(int x, int y, int i) {
		int result;
		for (result = y; result >= 0; result--) {
			if (wordIndex[x][result][1] != i) {
				break;
			}
		}
		result += 1;
		return result;
	}

} // class PuzzleGrid
