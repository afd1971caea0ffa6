package com.fenvidex.crossword;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * Lists the puzzles of one pack (extra "packId"). In the lite build only the first puzzles of a
 * pack are open; a locked one offers the full version instead.
 */
public class PuzzleListActivity extends BaseCrosswordActivity
		implements AdapterView.OnItemClickListener {

	/** Puzzles open in every pack of the lite build. */
	private static final int unlockedCount = 2;

	/** No billing exists in this app, so nothing is ever purchased. */
	private Boolean purchased = Boolean.FALSE;

	int packId;
	PuzzleListAdapter puzzleAdapter;
	private GridView puzzleGrid;

	/**
	 * The full build opens every puzzle; the lite build only those it has bought.
	 */
	public static boolean isPuzzleAccessible(ApplicationInfo info, Boolean purchased) {
		// A null purchase counts as not bought.
		return !AppConfig.isLiteBuild(info) || Boolean.TRUE.equals(purchased);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets AppConfig.flavour before this screen uses it.
		AppConfig.configure(getApplicationInfo());
		setContentView(R.layout.puzzlelist);

		// A missing extra opens pack 0; the title counts from 1.
		packId = getIntent().getIntExtra("packId", 0);
		setTitle(getString(StringIds.pack) + " " + (packId + 1));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		puzzleGrid = findViewById(R.id.puzzleGrid);
		puzzleGrid.setOnItemClickListener(this);

		// "Next puzzle" (openPuzzle) comes back here with the puzzle to open
		if (savedInstanceState == null && getIntent().hasExtra("puzzleId")) {
			// This goes through onItemClick so a locked puzzle still gets the buy dialog; parent
			// and view are null there and not used.
			onItemClick(null, null, getIntent().getIntExtra("puzzleId", 0), 0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadPreferences();
		applyStatusBarFlags();
		// a puzzle played since the list was built shows its new state and thumbnail
		refreshPuzzleList();
	}

	/**
	 * Builds the list afresh from the pack's cached puzzles, so thumbnail tasks still running keep
	 * the list they were given.
	 */
	public void refreshPuzzleList() {
		// The level is loaded before its titles and puzzles are read from the cache.
		PuzzleCache.loadLevel(this, packId);
		ArrayList<String> titles = new ArrayList<String>(PuzzleCache.getTitles(this, packId));
		ArrayList<PuzzleGrid> puzzleList = new ArrayList<PuzzleGrid>(PuzzleCache.getPuzzles(this, packId));
		// on the UI thread, as CrosswordActivity does, before the thumbnail tasks read the word map
		for (PuzzleGrid puzzle : puzzleList) {
			puzzle.ensureInitialized();
		}
		puzzleAdapter = new PuzzleListAdapter(this, LayoutIds.PUZZLE_ROW, titles, puzzleList, this,
				unlockedCount, purchased);
		puzzleGrid.setAdapter(puzzleAdapter);
	}

	public AbsListView getPuzzleGrid() {
		return puzzleGrid;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With unlockedCount at 2, positions 0 and 1 always open; from position 2 on, an
		// inaccessible lite build shows the buy dialog instead.
		if (position > unlockedCount - 1 && !isPuzzleAccessible(getApplicationInfo(), purchased)) {
			// the buy dialog of onCreateDialog
			showDialog(2);
			return;
		}
		openCrossword(position);
	}

	private void openCrossword(int puzzleId) {
		// remembered for "Next puzzle" and the feedback info (loadPreferences)
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putInt(LAST_PACK_ID_KEY, packId);
		editor.putInt(LAST_PUZZLE_ID_KEY, puzzleId);
		editor.apply();

		Intent i = new Intent(this, CrosswordActivity.class);
		i.putExtra("packId", packId);
		i.putExtra("puzzleId", puzzleId);
		resultLauncher.launch(i);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// clearing every pack and sync refresh the pack list
		menu.findItem(R.id.menu_clear_all_answers).setVisible(false);
		menu.findItem(R.id.menu_sync).setVisible(false);
		return true;
	}
}
