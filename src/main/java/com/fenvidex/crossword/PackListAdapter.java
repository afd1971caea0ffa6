/*
 * Fills each pack row of a list from two parallel lists: a title, and an Integer[] of four counts
 * at the same position. A recycled row is reused when the list supplies one, otherwise the pack
 * row layout is inflated. The counts are written as text, and their size is reduced on small
 * displays.
 */
package com.fenvidex.crossword;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class PackListAdapter extends ArrayAdapter<String> {
	private ArrayList<String> titles;
	private ArrayList<Integer[]> stats;
	private PackListActivity activity = null;
	private Context context;

	public PackListAdapter(Context context, int textViewResourceId, 
			ArrayList<String> titles, ArrayList<Integer[]> stats, PackListActivity activity) {
		super(context, textViewResourceId, titles);
		this.titles = titles;
		this.activity = activity;
		this.stats = stats;
		this.context = context;
 	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Inflating only when convertView is null lets the list recycle rows, so every field below
		// must be rewritten or a reused row keeps stale text.
		if (view == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(LayoutIds.PACK_ROW, null);
		}

		String title = titles.get(position);
		if (title != null) {
			LinearLayout v = (LinearLayout) view;
			TextView text1 = v.findViewById(ViewIds.PACK_NAME);
			text1.setText(title);

			TextView text2a = v.findViewById(ViewIds.PACK_COUNT_A);
			TextView text2b = v.findViewById(ViewIds.PACK_COUNT_B);
			TextView text2c = v.findViewById(ViewIds.PACK_COUNT_C);
			TextView text2d = v.findViewById(ViewIds.PACK_COUNT_D);
			// stats needs an entry for every title index, each with at least four values, or these
			// lookups throw.
			Integer[] statsInt = stats.get(position);
			String statsA = "" + statsInt[0];
			String statsB = "" + statsInt[1];
			String statsC = "" + statsInt[2];
			String statsD = "" + statsInt[3];
			
			text2a.setText(statsA);
			text2b.setText(statsB);
			text2c.setText(statsC);
			if (text2d != null) {
				// A zero fourth count removes the divider group from the row instead of showing 0;
				// this only runs when the layout has the fourth count view.
				if (statsInt[3] == 0) {
					LinearLayout v2 = v.findViewById(ViewIds.PACK_DIVIDER);
					v2.setVisibility(View.INVISIBLE);
					v.removeView(v2);
				} else {
					text2d.setText(statsD);				
				}
			}
			
			// Override text size for low res devices
			WindowManager w = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			if (w != null) {
				Display d = w.getDefaultDisplay();  
				int width = d.getWidth();  
				int height = d.getHeight();  
				// Keeps the smaller screen side, so a 480x800 display gives 480 in either
				// orientation and takes the 15sp size.
				if (width < height) {
					height = width;
				}

				if (height <= 480) {
					text2a.setTextSize(15);
					text2b.setTextSize(15);
					text2c.setTextSize(15);
					if (text2d != null) {
						text2d.setTextSize(15);
					}
				}
			}
		}
		return view;
	}

}
