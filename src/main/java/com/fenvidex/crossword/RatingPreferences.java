package com.fenvidex.crossword;

import android.content.SharedPreferences;

/**
 * Reads the "apprater" prefs that the launcher records: the first launch time
 * ("date_firstlaunch", millis) and the launch count ("launch_count"). The rating prompt waits
 * until both are past their delays.
 */
public class RatingPreferences {

	static final int DAYS_UNTIL_PROMPT = 3;
	static final int LAUNCHES_UNTIL_PROMPT = 5;

	/**
	 * True once DAYS_UNTIL_PROMPT days have passed since the first launch; false while no first
	 * launch is recorded.
	 */
	public static boolean isPastInstallDelay(SharedPreferences prefs) {
		long firstLaunch = prefs.getLong("date_firstlaunch", 0);
		if (firstLaunch == 0) {
			return false;
		}
		// Three days is 259,200,000 ms; 24L makes the product long arithmetic before it is added
		// to the millis.
		return System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000;
	}

	public static boolean isPastLaunchDelay(SharedPreferences prefs) {
		// The launch count is bumped in PackListActivity.onCreate, so the fifth launch meets this.
		return prefs.getLong("launch_count", 0) >= LAUNCHES_UNTIL_PROMPT;
	}
}
