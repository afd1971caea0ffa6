package com.fenvidex.crossword;

/**
 * Cursor over a PuzzleGrid. x is the horizontal index and y the vertical one, so across moves
 * change x and down moves change y.
 */
public class GridState {
	private PuzzleGrid puzzle;
	private int y = 0;
	private int x;
	
	public boolean across = true;
	int lastRow = 0;
	int lastCol = 0;
	int startRow = 0;
	int startCol = 0;
	String clueNumber;
	public String clueText;

	public GridState(PuzzleGrid puzzle) {
		this.puzzle = puzzle;
		x = puzzle.startX;
		y = puzzle.startY;
		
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
			if (nextOpenRight(x+1,y) != x+1) return true;
		} else {
			if (nextOpenDown(x, y+1) != y+1) return true;			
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
		int newY = nextOpenDown(x, y+1);
		if (newY != -1) {
			y = newY;
			// Jumping to an empty cell happens only while writing and moving with the setting on;
			// a -1 from nextEmptyCell keeps the cell just found.
			if (!noMove && !noWriting && BaseCrosswordActivity.jumpToFilledCells) {
				if (puzzle.hasLetter(x, newY)) {					
					int pos = puzzle.nextEmptyCell();
					if (pos != -1) {
						y = pos;
					}
				}
			}
		}
	}

	public void moveLeft() {
		int newX = nextOpenLeft(x-1, y);
		if (newX != -1) {
			x = newX;
		}
	}

	public void moveRight(boolean noWriting, boolean noMove) {
		int newX = nextOpenRight(x+1, y);
		if (newX != -1) {
			x = newX;
			if (!noMove && !noWriting && BaseCrosswordActivity.jumpToFilledCells) {
				if (puzzle.hasLetter(newX, y)) {					
					int pos = puzzle.nextEmptyCell();
					if (pos != -1) {
						x = pos;
					}
				}
			}
		}
	}

	public void moveUp() {
		int newY = nextOpenUp(x, y-1);
		if (newY != -1) {
			y = newY;
		}
	}

	/**
	 * Passes over '.' cells and returns the first other y at or after y, or -1 once past the
	 * grid height.
	 */
	public int nextOpenDown(int x, int y) {
		int next = 0;
		char ch = puzzle.cellAt(x, y);
		if (ch == '.') {
			if (y < puzzle.height) {
				next = nextOpenDown(x, y+1);
			} else {
				next = -1;
			}
		} else {
			next = y;
		} 
		return next;
	}

	/**
	 * Same scan as nextOpenDown, leftwards along the x index, giving -1 below zero.
	 */
	public int nextOpenLeft(int x, int y) {
		int next = 0;
		char ch = puzzle.cellAt(x, y);
		if (ch == '.') {
			if (x >= 0) {
				next = nextOpenLeft(x-1, y);
			} else {
				next = -1;
			}
		} else {
			next = x;
		} 
		return next;
	}

	/**
	 * False at the left edge instead of reading outside the grid.
	 */
	public boolean canStepBackAcross() {
		if (x-1 < 0) {
			return false;
		}
		return puzzle.cellAt(x-1, y) == '.';
	}

	public int nextOpenRight(int x, int y) {
		int next = 0;
		char ch = puzzle.cellAt(x, y);
		if (ch == '.') {
			if (x < puzzle.width) {
				next = nextOpenRight(x+1, y);
			} else {
				next = -1;
			}
		} else {
			next = x;
		} 
		return next;
	}

	public int nextOpenUp(int x, int y) {
		int next = 0;
		char ch = puzzle.cellAt(x, y);
		if (ch == '.') {
			if (y >= 0) {
				next = nextOpenUp(x, y-1);
			} else {
				next = -1;
			}
		} else {
			next = y;
		} 
		return next;
	}

	public boolean canStepBackDown() {
		if (y-1 < 0) {
			return false;
		}
		return puzzle.cellAt(x, y-1) == '.';
	}
	
	public void setCursor(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void selectClueIndex(boolean acrossMode, int index) {
		this.across = acrossMode;
		if (acrossMode) {
			x = puzzle.getAcrossX(index);
			y = puzzle.getAcrossY(index);
		} else {
			x = puzzle.getDownX(index);
			y = puzzle.getDownY(index);
		}
	}

	public int getX() {
		return x;
	}
	
	public int getY() {
		return y;
	}

	public boolean hasAcrossWord() {
		// The last index is 0 for across and 1 for down; -1 means no word through this cell.
		return puzzle.wordIndex[x][y][0] != -1;
	}

	public boolean hasDownWord() {
		return puzzle.wordIndex[x][y][1] != -1;
	}

	public boolean isCellFilled() {
		return puzzle.hasLetter(x, y);
	}

	public boolean hasBlockAhead() {
		return isBlockedAhead();
	}

	// every cell of the current word holds a letter
	public boolean isWordFull() {
		return puzzle.isWordComplete(across);
	}

	public void setLetter(char c) {
		// setCell takes y before x.
		puzzle.setCell(c, y, x);
	}

}
