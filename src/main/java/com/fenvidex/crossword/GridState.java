package com.fenvidex.crossword;

/**
 * Cursor over a PuzzleGrid. row holds the horizontal index (it takes startX and the X getters) and
 * col the vertical one, so across moves change row and down moves change col.
 */
public class GridState {
	private PuzzleGrid puzzle;
	private int col = 0;
	private int row;
	
	public boolean across = true;
	int lastRow = 0;
	int lastCol = 0;
	int startRow = 0;
	int startCol = 0;
	String clueNumber;
	public String clueText;

	public GridState(PuzzleGrid puzzle) {
		this.puzzle = puzzle;
		row = puzzle.startX;
		col = puzzle.startY;
		
		// The across check runs last, so a cell that starts both words ends in across mode; down
		// is chosen only when there is no across word.
		if (hasDownWord()) across = false;      // Tendency to prefer pointing down
		if (hasAcrossWord()) across = true; 	// Tendency to prefer pointing across
	}

	/**
	 * True when the cell right after the cursor is not open, either because the next open cell
	 * lies further on or because there is none.
	 */
	private boolean isBlockedAhead() {
		if (across) {
			if (nextOpenRight(row+1,col) != row+1) return true;
		} else {
			if (nextOpenDown(row, col+1) != col+1) return true;			
		}
		return false;
	}
	
	public void deleteLetter() {
		if (across) {
			moveLeft();
		} else {
			moveUp();
		}		
	}

	/**
	 * noWriting or noMove suppresses the jump to an empty cell in the move methods.
	 */
	public boolean advanceCursor(boolean noWriting, boolean noMove) {
		// Move to the next open cell in the current direction if the way is clear.
		// Returns true when the cell ahead of the cursor is blocked.
		boolean blocked = false;
		if (!isBlockedAhead()) {
			if (across) {
				moveRight(noWriting, noMove);
			} else {
				moveDownCell(noWriting, noMove);
			}
			blocked = isBlockedAhead();
		} else {
			blocked = true;
		}
		return blocked;
	}
	
 	public void moveDownCell(boolean noWriting, boolean noMove) {
		int newCol = nextOpenDown(row, col+1);
		if (newCol != -1) {
			col = newCol;
			// Jumping to an empty cell happens only while writing and moving with the setting on;
			// a -1 from nextEmptyCell keeps the cell just found.
			if (!noMove && !noWriting && BaseCrosswordActivity.jumpToFilledCells) {
				if (puzzle.hasLetter(row, newCol)) {					
					int pos = puzzle.nextEmptyCell();
					if (pos != -1) {
						col = pos;
					}
				}
			}
		}
	}

	public void moveLeft() {
		int newRow = nextOpenLeft(row-1, col);
		if (newRow != -1) {
			row = newRow;
		}
	}

	public void moveRight(boolean noWriting, boolean noMove) {
		int newRow = nextOpenRight(row+1, col);
		if (newRow != -1) {
			row = newRow;
			if (!noMove && !noWriting && BaseCrosswordActivity.jumpToFilledCells) {
				if (puzzle.hasLetter(newRow, col)) {					
					int pos = puzzle.nextEmptyCell();
					if (pos != -1) {
						row = pos;
					}
				}
			}
		}
	}

	public void moveUp() {
		int newCol = nextOpenUp(row, col-1);
		if (newCol != -1) {
			col = newCol;
		}
	}

	/**
	 * Passes over '.' cells and returns the first other column at or after c, or -1 once past the
	 * grid height.
	 */
	public int nextOpenDown(int r, int c) {
		int next = 0;
		char ch = puzzle.cellAt(r, c);
		if (ch == '.') {
			if (c < puzzle.height) {
				next = nextOpenDown(r, c+1);
			} else {
				next = -1;
			}
		} else {
			next = c;
		} 
		return next;
	}

	/**
	 * Same scan as nextOpenDown, leftwards along the row index, giving -1 below zero.
	 */
	public int nextOpenLeft(int r, int c) {
		int next = 0;
		char ch = puzzle.cellAt(r, c);
		if (ch == '.') {
			if (r >= 0) {
				next = nextOpenLeft(r-1, c);
			} else {
				next = -1;
			}
		} else {
			next = r;
		} 
		return next;
	}

	/**
	 * False at the left edge instead of reading outside the grid.
	 */
	public boolean canStepBackAcross() {
		if (row-1 < 0) {
			return false;
		}
		return puzzle.cellAt(row-1, col) == '.';
	}

	public int nextOpenRight(int r, int c) {
		int next = 0;
		char ch = puzzle.cellAt(r, c);
		if (ch == '.') {
			if (r < puzzle.width) {
				next = nextOpenRight(r+1, c);
			} else {
				next = -1;
			}
		} else {
			next = r;
		} 
		return next;
	}

	public int nextOpenUp(int r, int c) {
		int next = 0;
		char ch = puzzle.cellAt(r, c);
		if (ch == '.') {
			if (c >= 0) {
				next = nextOpenUp(r, c-1);
			} else {
				next = -1;
			}
		} else {
			next = c;
		} 
		return next;
	}

	public boolean canStepBackDown() {
		if (col-1 < 0) {
			return false;
		}
		return puzzle.cellAt(row, col-1) == '.';
	}
	
	public void setCursor(int row, int col) {
		this.row = row;
		this.col = col;
	}

	public void selectClueIndex(boolean acrossMode, int index) {
		this.across = acrossMode;
		if (acrossMode) {
			row = puzzle.getAcrossX(index);
			col = puzzle.getAcrossY(index);
		} else {
			row = puzzle.getDownX(index);
			col = puzzle.getDownY(index);
		}
	}

	public int getX() {
		return row;
	}
	
	public int getY() {
		return col;
	}

	public boolean hasAcrossWord() {
		// The last index is 0 for across and 1 for down; -1 means no word through this cell.
		return puzzle.wordIndex[row][col][0] != -1;
	}

	public boolean hasDownWord() {
		return puzzle.wordIndex[row][col][1] != -1;
	}

	public boolean isCellFilled() {
		return puzzle.hasLetter(row, col);
	}

	public boolean hasBlockAhead() {
		return isBlockedAhead();
	}

	// every cell of the current word holds a letter
	public boolean isWordFull() {
		return puzzle.isWordComplete(across);
	}

	public void setLetter(char c) {
		// setCell takes the column before the row.
		puzzle.setCell(c, col, row);
	}

}
