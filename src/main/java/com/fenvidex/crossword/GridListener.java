package com.fenvidex.crossword;

/**
 * Receives the chosen entry's index, its clue and its direction.
 */
public interface GridListener {
  public void onEntrySelected(int index, String clue, boolean acrossMode);
}
