package com.fenvidex.crossword;

/**
 * Receives the chosen entry's index, its clue number and its direction.
 */
public interface GridListener {
  public void highlightClue(int index, String clueNumber, boolean acrossMode);
}
