package com.fenvidex.crossword;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

/**
 * Root of the clue list screen (ViewIds.clueLayout), holding the clue rows and the keyboards. The
 * back key reaches it before an input method can take it, and it goes to the activity's
 * handleBack.
 */
public class ClueLayout extends LinearLayout {

	/**
	 * Null until setClueActivity runs; until then the back key takes the normal path.
	 */
	private ClueActivity clueActivity;

	public ClueLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setClueActivity(ClueActivity clueActivity) {
		this.clueActivity = clueActivity;
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		if (clueActivity != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// The down event is consumed as well, so handleBack runs once per press, on release.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				clueActivity.handleBack();
			}
			return true;
		}
		return super.dispatchKeyEventPreIme(event);
	}
}
