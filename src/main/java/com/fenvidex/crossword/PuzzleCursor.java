package com.fenvidex.crossword;

import android.content.Context;
import android.content.res.Resources;

/**
 * Puzzle metadata and play stats; lastX and lastY start at -1.
 */
public abstract class PuzzleCursor {
	public int id;
	public String name;
	public int type;
	public String category;
	public String description;
	public long keepTime;
	public long createdTime;
	public int totalCount;
	public int solvedCount;
	protected String emptyA = "";
	protected String emptyB = "";
	protected String emptyC = "";
	public String startText = "";
	public String endText = "";

	// Stats
	public int plays = 0;
	public int bestTime = 0;
	public int mistakes = 0;
	public int lastX = -1;
	public int lastY = -1;
	// cursor (-1 = none saved) and the selected open cell it is drawn at: x across, y down
	public int cursorX = -1, cursorY = -1, anchorX, anchorY;
	public String puzzleText;
		
	public int state = 0; 
	
	/**
	 * The check order matters: zero solved comes first, then one short of total, then exactly one.
	 * So with a total of 2 and one solved, the text is the last-entry one, not the first.
	 */
	public String buildStatusText(Context context, int totalCount, int solvedCount, int mistakeCount, int wrongLetterCount) {
		Resources r = context.getResources();
		String statusText = "";
		if (solvedCount == 0) {
			statusText += r.getString(StringIds.STATUS_START);
		} else if (solvedCount == totalCount -1) {
			statusText += r.getString(StringIds.STATUS_LAST);
		} else if (solvedCount == 1) {
			statusText += r.getString(StringIds.STATUS_FIRST);
		} else {
			// This is total / solved, and below 2 means more than half is solved.
			// For a total of 30, 20 solved gives 1 (near) and 15 solved gives 2 (far). Zero solved
			// never reaches this line.
			int totalPerSolved = totalCount / solvedCount;
			if (totalPerSolved < 2) {
				statusText += r.getString(StringIds.STATUS_NEAR_PREFIX) + " " + solvedCount + " " + r.getString(StringIds.STATUS_NEAR_MIDDLE) + " " +
						(totalCount -solvedCount) + " " + r.getString(StringIds.STATUS_NEAR_SUFFIX);
			} else {				
				statusText += r.getString(StringIds.STATUS_FAR_PREFIX) + " " + solvedCount + " " + r.getString(StringIds.STATUS_FAR_MIDDLE) + " " +
						(totalCount -solvedCount) + " " + r.getString(StringIds.STATUS_FAR_SUFFIX);
			}
		}
		
		statusText += " ";

		// Mistake messages
		if (state != 4) {
			if (solvedCount > 0 && mistakeCount == 0) {
				statusText += "\n";
				statusText += r.getString(StringIds.STATUS_NO_MISTAKES);
			} else if (mistakeCount == 1) {
				statusText += "\n";
				statusText += r.getString(StringIds.STATUS_ONE_MISTAKE);
			} else if (solvedCount == 0) {
				// nothing unless solved some
			} else {
				statusText += "\n";
				statusText += mistakeCount + " ";
				statusText += r.getString(StringIds.STATUS_MISTAKES_PREFIX);
				// Wrong letters are counted only alongside a count of several mistakes.
				if (wrongLetterCount == 1){
					statusText += " " + r.getString(StringIds.STATUS_ONE_HINT);
				} else {
					statusText += " " + wrongLetterCount + " " + r.getString(StringIds.STATUS_HINTS);					
				}
			}
		}
		return statusText;
	}

	@Override
	public String toString() {
		String text = "";
		text += " id = " + id;
		text += " name = " + name;
		text += " type = " + type;
		text += " category = " + category;
		text += " desc = " + description;
		text += " playState = " + state;
		text += " createdTime = " + createdTime;
		text += " keepTime = " + keepTime;
		text += " startText = " + startText;
		text += " endText = " + endText;
		text += " plays = " + plays;
		return text;
	}

}
