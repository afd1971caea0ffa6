package com.fenvidex.crossword;

/**
 * One clue: number, direction ("ACROSS" or "DOWN"), text and answer, with the start of its word
 * (startX, startY), as PuzzleGrid.buildClueList stores it.
 * The letters are read from the open puzzle, CrosswordActivity.puzzle.
 */
public class Clue {
	public String number;
	public String direction;
	public String text;
	public String answer;
	public boolean highlighted = false;
	public int startX;
	public int startY;
	public int clueIndex;

	public Clue(String direction, String number, String text, String answer) {
		this.direction = direction;
		this.number = number;
		this.text = text;
		this.answer = answer;
	}

	// 0 across, 1 down
	public int getDirectionCode() {
		// Anything other than exactly "ACROSS", including "across", gives 1, down.
		return direction.equals("ACROSS") ? 0 : 1;
	}

	// the user's letters in this clue's cells, '.' or ' ' for an empty cell
	public char[] getLetters() {
		PuzzleGrid puzzle = CrosswordActivity.puzzle;
		// There is one slot per answer letter, so startX, startY and the answer length must fit
		// inside the open puzzle's cells.
		char[] letters = new char[answer.length()];
		for (int i = 0; i < letters.length; i++) {
			if (getDirectionCode() == 0) {
				// cells is indexed [x][y]: an across word steps x, a down word steps y.
				letters[i] = puzzle.cells[startX + i][startY];
			} else {
				letters[i] = puzzle.cells[startX][startY + i];
			}
		}
		return letters;
	}

	// the letters as strings, "." for a blank
	public String[] getPattern() {
		char[] letters = getLetters();
		String[] pattern = new String[letters.length];
		for (int i = 0; i < letters.length; i++) {
			// Only ' ' is turned into "."; a cell already holding '.' stays "." as it is.
			pattern[i] = letters[i] == ' ' ? "." : "" + letters[i];
		}
		return pattern;
	}

	// the cursor's cell index in this clue's word, or -1 when the cursor is not in it
	public int getCursorOffset() {
		PuzzleGrid puzzle = CrosswordActivity.puzzle;
		boolean across = getDirectionCode() == 0;
		int offset = across ? puzzle.cursorX - startX : puzzle.cursorY - startY;
		boolean inLine = across ? puzzle.cursorY == startY : puzzle.cursorX == startX;
		// For an across word at (2,5) of length 4, a cursor at (4,5) gives 2; a cursor at (6,5) or
		// anywhere on row 6 gives -1.
		if (!inLine || offset < 0 || offset >= answer.length()) {
			return -1;
		}
		return offset;
	}
}
