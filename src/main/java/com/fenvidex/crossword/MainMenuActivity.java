/*
 * Start screen with a play button and a button that opens the puzzle list. onCreate loads puzzle
 * levels 0 to 2 through PuzzleCache while a progress dialog is up, then stores itself in the
 * static instance field. Play opens CrosswordActivity with the stored puzzle id. Returning from
 * any activity started for a result rebuilds the layout and reattaches the button listeners.
 */
package com.fenvidex.crossword;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.fenvidex.crossword.lite.R;

public class MainMenuActivity extends Activity implements View.OnClickListener {

	/**
	 * Puzzle id passed as the puzzleId extra when play is pressed; it starts at 0.
	 */
	private static int selectedPuzzleId = 0;
	public static MainMenuActivity instance = null;
	boolean resumeCrossword = false;

	private ProgressDialog loadingDialog = null;

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intentData) {

		// setContentView inflates new buttons, so the listeners must be set again on them.
		setContentView(R.layout.mainmenu);
		Button i = this.findViewById(R.id.play);
		Button j = this.findViewById(R.id.other);

		i.setOnClickListener(this);
		j.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Compares the clicked view with the current layout's buttons by identity.
		if (v == this.findViewById(R.id.play)) {
			Intent i = new Intent(this, CrosswordActivity.class);
			i.putExtra("puzzleId", selectedPuzzleId);
			startActivity(i);
		} else if (v == this.findViewById(R.id.other)) {
			startActivity(new Intent(this, PuzzleListActivity.class));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadingDialog = new ProgressDialog(this);
		loadingDialog.setTitle(R.string.loadingPuzzles);
		loadingDialog.setCancelable(false);
		loadingDialog.show();

		setContentView(R.layout.mainmenu);

		if (resumeCrossword) {
			Intent i = new Intent(this, CrosswordActivity.class);
			startActivityForResult(i, 1);
		}

		Button i = this.findViewById(R.id.play);
		Button j = this.findViewById(R.id.other);

		i.setOnClickListener(this);
		j.setOnClickListener(this);

		// The three levels are loaded one after another before the dialog is dismissed.
		PuzzleCache.loadLevel(this, 0);
		PuzzleCache.loadLevel(this, 1);
		PuzzleCache.loadLevel(this, 2);

		loadingDialog.dismiss();
		// Set last, so instance is published only after the levels are loaded.
		instance = this;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// This menu has only help and about, and ids 0 and 1 must match the cases in
		// onOptionsItemSelected.
		menu.add(0, 0, 0, null);
		menu.add(0, 1, 1, null);
		menu.findItem(0).setTitle(R.string.help).setIcon(
				android.R.drawable.ic_menu_help);
		menu.findItem(1).setTitle(R.string.about).setIcon(
				android.R.drawable.ic_menu_info_details);

		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0: {
			Intent i = new Intent();
			i.setClass(this, HelpActivity.class);

			startActivityForResult(i, 1);
			return true;
		}
		case 1: {
			Intent i = new Intent();
			i.setClass(this, AboutActivity.class);

			startActivityForResult(i, 1);
			return true;
		}
		
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onSearchRequested() {
		return false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Commit the edits!
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();

		editor.commit();
	}
}
