package com.fenvidex.crossword;

/**
 * Receives the chosen entry's index, its clue and its direction.
 */
public interface GridListener {
  public void highlightClue(int index, String clue, boolean acrossMode);
}
