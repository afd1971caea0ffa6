/*
 * Callback for a character typed together with its key code.
 */
package com.fenvidex.crossword;

public interface KeyboardListener {
	public void onKeyEntered(char ch, int keyCode);
}
