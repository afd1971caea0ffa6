package com.fenvidex.crossword;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

/**
 * Root of the crossword screen (ViewIds.keyboardContainer), holding the grid and the keyboards.
 * The back key reaches it before an input method can take it, and it goes to the activity's
 * handleBack, which in landscape closes a shown keyboard first.
 */
public class CrosswordLayout extends LinearLayout {

	/**
	 * Null until setCrosswordActivity runs; until then the back key falls through to normal
	 * dispatch.
	 */
	private CrosswordActivity crosswordActivity;

	public CrosswordLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCrosswordActivity(CrosswordActivity crosswordActivity) {
		this.crosswordActivity = crosswordActivity;
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		// Other keys, and back before an activity is set, go the normal way.
		if (crosswordActivity != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// The press is taken whole; the release runs the back action once.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				crosswordActivity.handleBack();
			}
			return true;
		}
		return super.dispatchKeyEventPreIme(event);
	}
}
