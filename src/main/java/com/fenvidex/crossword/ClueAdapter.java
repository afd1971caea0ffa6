package com.fenvidex.crossword;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of a clue list: "number. text" (a heading, which has no number, shows its text alone) with
 * the selected clue highlighted. The grid screen's list (isDown) marks the selected clue by its
 * highlighted flag; the clue screen's list (its listener is set) by selectedClue, and shows each
 * clue's cells in a ClueInput.
 */
public class ClueAdapter extends ArrayAdapter<Clue> {
	/**
	 * This is static, so the setting applies to every clue list at once.
	 */
	public static boolean dimLandscapeClues = false;
	public ClueActivity listener = null;
	public boolean enabled = true;
	public boolean isDown = false;
	public Clue selectedClue = null;
	public boolean highlightErrors = false;
	private int rowLayout;

	public ClueAdapter(Context context, int rowLayout, List<Clue> clues) {
		super(context, rowLayout, clues);
		this.rowLayout = rowLayout;
	}

	@Override
	public boolean isEnabled(int position) {
		// Every row is enabled or disabled together; position is not used.
		return enabled;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Rows are reused, so every view in the row is set on each call, including hiding the
		// input on rows that don't use it.
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
		}
		Clue clue = getItem(position);
		boolean selected = isDown ? clue.highlighted : clue == selectedClue;
		Resources resources = getContext().getResources();
		TextView text = row.findViewById(ViewIds.clueText);
		// Headings have an empty number, so they get no "number. " prefix.
		text.setText(clue.number.length() == 0 ? clue.text : clue.number + ". " + clue.text);
		// The landscape clue list beside the grid can dim every clue but the selected one.
		text.setTextColor(resources.getColor(dimLandscapeClues && isDown && !selected ? ColorIds.cellLabel : ColorIds.letter));
		row.setBackgroundColor(selected ? resources.getColor(ColorIds.highlight) : Color.TRANSPARENT);
		ClueInput input = row.findViewById(R.id.clueInput);
		// Headings (empty answer) and the grid screen's list (no listener) hide the input.
		if (listener != null && clue.answer.length() > 0) {
			input.startX = clue.startX;
			input.startY = clue.startY;
			input.highlightErrors = highlightErrors;
			input.setClue(clue, listener, selected);
			input.setVisibility(View.VISIBLE);
			input.invalidate();
		} else {
			input.setVisibility(View.GONE);
		}
		return row;
	}
}
