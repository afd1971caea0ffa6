package com.fenvidex.crossword;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * The on-screen letter keyboard of the crossword and clue screens. Its view id picks the keys:
 * keyboardCustom1 and keyboardCustom2 have their own layouts, any other id the default one. A key
 * reaches keyListener as its character and key code, delete and space as KEYCODE_DEL and
 * KEYCODE_SPACE.
 */
public class SmallKeyboard extends KeyboardView implements KeyboardView.OnKeyboardActionListener {

	public KeyboardListener keyListener;

	public SmallKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
		int layout = R.xml.keyboard_qwerty;
		// getId() already returns the XML id here, because the super constructor has applied the
		// attributes.
		if (getId() == ViewIds.keyboardCustom1) {
			layout = R.xml.keyboard_abc;
		} else if (getId() == ViewIds.keyboardCustom2) {
			layout = R.xml.keyboard_qwerty_large;
		}
		setKeyboard(new Keyboard(context, layout));
		// Turns off the key preview popup.
		setPreviewEnabled(false);
		setOnKeyboardActionListener(this);
	}

	public void onKey(int primaryCode, int[] keyCodes) {
		// Keys pressed before a listener is set are dropped.
		if (keyListener == null) {
			return;
		}
		if (primaryCode == Keyboard.KEYCODE_DELETE) {
			// Delete and space both pass ' ' as the character; only the key code tells them apart.
			keyListener.onKeyEntered(' ', KeyEvent.KEYCODE_DEL);
		} else if (primaryCode == ' ') {
			keyListener.onKeyEntered(' ', KeyEvent.KEYCODE_SPACE);
		} else {
			// Letter keys carry their capital letter as code: 'A' maps to KEYCODE_A and so on.
			keyListener.onKeyEntered((char) primaryCode, KeyEvent.KEYCODE_A + (primaryCode - 'A'));
		}
	}

	/**
	 * The remaining callbacks are required by the interface and do nothing here.
	 */
	public void onPress(int primaryCode) {
	}

	public void onRelease(int primaryCode) {
	}

	public void onText(CharSequence text) {
	}

	public void swipeLeft() {
	}

	public void swipeRight() {
	}

	public void swipeDown() {
	}

	public void swipeUp() {
	}
}
