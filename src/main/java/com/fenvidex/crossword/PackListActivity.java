/*
 * Starts the app. On creation it counts the launch and records the first-launch time for the
 * rating prompt, sets up the pack list and the promotions, and shows the what's-new dialog once.
 * Each resume reloads the settings and rebuilds the pack rows with fresh counts from PuzzleCache.
 * A tapped row opens PuzzleListActivity for that pack, and a click handled here opens the
 * promotion dialog through PromoManager.
 */
package com.fenvidex.crossword;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import app.clue.PromoManager;
import app.tags.PromoHost;

/**
 * The launcher: lists the packs with their counts of puzzles not started, in progress and solved,
 * and holds the promotions (banner and "More games" dialog).
 */
public class PackListActivity extends BaseCrosswordActivity
		implements PromoHost, AdapterView.OnItemClickListener, View.OnClickListener {

	public static FirebaseAnalytics analytics;

	PromoManager promoManager;

	private ListView packList;
	private ImageView promoBanner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before anything reads AppConfig.flavour, which it sets from whether the package
		// name ends in ".lite".
		AppConfig.configure(getApplicationInfo());

		// launch count and first launch date, read by RatingPreferences
		SharedPreferences rater = getSharedPreferences("apprater", MODE_PRIVATE);
		SharedPreferences.Editor raterEditor = rater.edit();
		raterEditor.putLong("launch_count", rater.getLong("launch_count", 0) + 1);
		// Only the first launch stores the time, so later launches never push back the install
		// delay that RatingPreferences.isPastInstallDelay measures from it.
		if (rater.getLong("date_firstlaunch", 0) == 0) {
			raterEditor.putLong("date_firstlaunch", System.currentTimeMillis());
		}
		raterEditor.apply();

		setContentView(R.layout.packlist);
		packList = findViewById(R.id.packList);
		packList.setOnItemClickListener(this);
		promoBanner = findViewById(R.id.promoBanner);
		findViewById(R.id.moreGamesButton).setOnClickListener(this);

		analytics = FirebaseAnalytics.getInstance(this);
		// The stored promo data is loaded before checkLatest runs against the same prefs.
		promoManager = new PromoManager(this);
		SharedPreferences promoPrefs = getSharedPreferences(PromoManager.promoKey, MODE_PRIVATE);
		promoManager.loadPromoData(promoPrefs);
		promoManager.checkLatest(promoPrefs);

		loadPreferences();
		// whatsNewShown comes from loadPreferences and is saved right after dialog 1 is shown, so
		// the dialog appears on one launch only.
		if (!whatsNewShown) {
			showDialog(1);
			whatsNewShown = true;
			savePreferences();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadPreferences();
		applyStatusBarFlags();
		// counts change whenever a puzzle has been played or cleared
		populatePackGrid();
		maybeShowNewsletterPrompt(this);
	}

	public void populatePackGrid() {
		ArrayList<String> titles = new ArrayList<String>();
		ArrayList<Integer[]> stats = new ArrayList<Integer[]>();
		String packText = getString(StringIds.pack);
		// Row i is pack i, so onItemClick can pass the list position as the packId; titles are
		// one-based, so pack 0 is titled with the pack text and 1.
		for (int packId = 0; packId < AppConfig.packCount; packId++) {
			titles.add(packText + " " + (packId + 1));
			stats.add(PuzzleCache.getCounts(this, false, packId));
		}
		packList.setAdapter(new PackListAdapter(this, LayoutIds.PACK_ROW, titles, stats, this));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i = new Intent(this, PuzzleListActivity.class);
		i.putExtra("packId", position);
		startActivity(i);
	}

	@Override
	public void onClick(View view) {
		promoManager.showPromoDialog();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// clearing one pack belongs to the puzzle list
		menu.findItem(R.id.menu_pack_clear_all_answers).setVisible(false);
		return true;
	}

	public void loadBannerImage(String url) {
		Glide.with(this).load(url).into(promoBanner);
		promoBanner.setVisibility(View.VISIBLE);
	}

	@Override
	public PromoManager getPromoManager() {
		return promoManager;
	}
}
