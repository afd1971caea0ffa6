/*
 * Callback that receives each entered letter along with a delCount value.
 */
package com.fenvidex.crossword;

public interface KeyListener {
	void onLetterEntered(char letter, int delCount);
}
