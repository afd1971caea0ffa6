/*
 * Robolectric tests that drive the pack list and the puzzle list over answers saved in the real
 * database. The save helper writes progress through PuzzleDbHelper, and each test then clears
 * PuzzleCache's static maps so the activity rebuilds its levels and counts from storage. The other
 * helpers idle the main looper so that posted work and dialogs settle, and waitFor polls for
 * refreshes that finish in the background. The tests check row texts, started intents, dialog
 * titles, menu visibility and the thumbnail files in the cache directory.
 */
package com.fenvidex.crossword;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import app.clue.PromoManager;

/** The pack list, the puzzle list, clearing answers and the thumbnails. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	/**
	 * Robolectric's application, fetched again before each test.
	 */
	Application app;

	/**
	 * PuzzleCache's maps are static and would keep the levels an earlier test loaded, so they are
	 * emptied and every test reads packs and saved answers afresh. The promo base URL is pointed
	 * at the loopback address so that launching the pack list does not reach an outside host.
	 */
	@Before
	public void reset() {
		app = RuntimeEnvironment.getApplication();
		PuzzleCache.puzzlesByLevel.clear();
		PuzzleCache.titlesByLevel.clear();
		PromoManager.promoBaseUrl = "http://127.0.0.1:9/";
	}

	/** Saves puzzle index of a pack solved, or with one right letter (in progress). */
	void save(int pack, int index, boolean solved) {
		// The level is loaded into the cache first, and the puzzle taken from it is changed in
		// place and then saved.
		PuzzleCache.loadLevel(app, pack);
		PuzzleGrid p = PuzzleCache.getPuzzles(app, pack).get(index);
		p.ensureInitialized();
		if (solved) {
			p.revealAll();
		} else {
			// Replaces every character, letters and blocks alike, with a dot, which gives an empty
			// grid of the solution's length.
			char[] one = p.solution.replaceAll("[^.]", ".").toCharArray();
			// Strips the blocks, takes the first letter and finds its first position in the
			// solution, which is the first letter cell. For "SEED.E..." the letter is 'S' and the
			// index is 0. A solution with no letters would throw here.
			int first = p.solution.indexOf(p.solution.replace(".", "").charAt(0));
			// Copies just that one correct letter, so the puzzle counts as started but not solved.
			one[first] = p.solution.charAt(first);
			p.setGridState(new String(one));
		}
		// Writes the answer to the database, which activities read back once the cache has been
		// cleared.
		new PuzzleDbHelper(app).saveAnswer(app, p);
	}

	/**
	 * Throws if the row has no view with that id, because findViewById then returns null.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Checks the condition before each wait, so a condition that is already true returns at once.
	 * Otherwise it sleeps 50 ms and idles the main looper so that results posted back from
	 * background work are delivered, and it fails with "timed out" after 30 seconds.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Runs the activity's own onCreateOptionsMenu on a fresh RoboMenu, so item visibility reflects
	 * the activity's state at the moment of the call. ScreensTest uses this helper as well.
	 */
	static Menu menu(Activity activity) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	/**
	 * Clicks the positive button of the most recently shown dialog, then idles the looper so the
	 * work the click posts actually runs.
	 */
	static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launchListsPacksWithCountsAndOpensAPack() {
		// Pack 0 gets one solved puzzle and one with a single right letter. Clearing the cache
		// afterwards makes the pack list count both from the database, which the first row shows
		// as 2, 1 and 1.
		save(0, 0, true);
		save(0, 1, false);
		PuzzleCache.puzzlesByLevel.clear();
		PuzzleCache.titlesByLevel.clear();

		PackListActivity activity = Robolectric.buildActivity(PackListActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.packList);
		assertEquals(AppConfig.packCount, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Pack 1", text(row, ViewIds.PACK_NAME));
		assertEquals("2", text(row, ViewIds.PACK_COUNT_A));
		assertEquals("1", text(row, ViewIds.PACK_COUNT_B));
		assertEquals("1", text(row, ViewIds.PACK_COUNT_C));
		// no extra puzzles: the fourth count is dropped
		assertNull(row.findViewById(ViewIds.PACK_DIVIDER));

		// The clicked position goes straight through as the packId extra: position 4 opens pack 4.
		shadowOf(list).performItemClick(4);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PuzzleListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(4, next.getIntExtra("packId", -1));
	}

	@Test
	public void whatsNewOnceAndLaunchesRecordedForTheRating() {
		// The first launch shows the what's-new dialog and stores the first-launch time. The
		// dialog record is reset so that the second launch's lack of a dialog can be seen.
		Robolectric.buildActivity(PackListActivity.class).setup();
		assertEquals(app.getString(R.string.whats_new_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		ShadowAlertDialog.reset();
		SharedPreferences rater = app.getSharedPreferences("apprater", 0);
		long first = rater.getLong("date_firstlaunch", 0);
		assertTrue(first > 0);

		PackListActivity again = Robolectric.buildActivity(PackListActivity.class).setup().get();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The second launch raises the launch count to 2 and leaves the first-launch time as it
		// was.
		assertEquals(2, rater.getLong("launch_count", 0));
		assertEquals(first, rater.getLong("date_firstlaunch", 0));
		// the pack list's menu has no "clear this pack" (a puzzle list action)
		assertFalse(menu(again).findItem(R.id.menu_pack_clear_all_answers).isVisible());

		// after three solved puzzles and a rating answer the launcher offers the newsletter
		rater.edit().putInt("puzzleSolvedCount", 3).putBoolean("ratingVisited", true).commit();
		// These preferences were written with commit, which is synchronous, so this launch sees
		// them and offers the newsletter.
		Robolectric.buildActivity(PackListActivity.class).setup();
		assertEquals("Newsletter", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void puzzleListLocksLitePuzzlesAndOpensTheOpenOnes() {
		Intent intent = new Intent(app, PuzzleListActivity.class).putExtra("packId", 1);
		PuzzleListActivity activity = Robolectric.buildActivity(PuzzleListActivity.class, intent).setup().get();
		AbsListView grid = activity.getPuzzleGrid();
		// Pack 1 holds four puzzles. In this build index 1 is open and index 2 is locked, and the
		// two are told apart by the status icon's content description.
		assertEquals(4, grid.getAdapter().getCount());
		View row1 = grid.getAdapter().getView(1, null, grid);
		View row2 = grid.getAdapter().getView(2, null, grid);
		assertEquals("Puzzle 2", text(row1, ViewIds.TITLE));
		assertEquals(app.getString(StringIds.OPEN_DESC), row1.findViewById(ViewIds.STATUS_ICON).getContentDescription());
		assertEquals(app.getString(StringIds.LOCKED_DESC), row2.findViewById(ViewIds.STATUS_ICON).getContentDescription());

		// Clicking the open puzzle starts CrosswordActivity with the pack and the position as
		// extras, and stores the pack in the default preferences.
		shadowOf(grid).performItemClick(1);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CrosswordActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("packId", -1));
		assertEquals(1, next.getIntExtra("puzzleId", -1));
		// remembered as the last puzzle ("Next puzzle", send puzzle)
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt(BaseCrosswordActivity.LAST_PACK_ID_KEY, -1));

		// a locked puzzle offers the store instead
		shadowOf(grid).performItemClick(2);
		// A locked puzzle starts nothing. Confirming the buy dialog opens the cryptic store URI.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(app.getString(R.string.buy_cryptic_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		confirm();
		assertEquals(AppConfig.crypticStoreUri, shadowOf(activity).getNextStartedActivity().getData());

		// the full build opens every puzzle; the lite build only bought ones, and nothing is bought
		ApplicationInfo full = new ApplicationInfo();
		full.packageName = "com.fenvidex.crossword";
		// isPuzzleAccessible returns true for the full package name and false for this app's own
		// info, whether the second argument is null or false.
		assertTrue(PuzzleListActivity.isPuzzleAccessible(full, false));
		assertFalse(PuzzleListActivity.isPuzzleAccessible(app.getApplicationInfo(), null));
		assertFalse(PuzzleListActivity.isPuzzleAccessible(app.getApplicationInfo(), false));
	}

	@Test
	public void openedWithAPuzzleIdOpensThatPuzzleUnlessLocked() {
		// A puzzleId extra makes the list start that puzzle at once, with no click.
		Intent intent = new Intent(app, PuzzleListActivity.class).putExtra("packId", 2).putExtra("puzzleId", 1);
		PuzzleListActivity activity = Robolectric.buildActivity(PuzzleListActivity.class, intent).setup().get();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CrosswordActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("packId", -1));
		assertEquals(1, next.getIntExtra("puzzleId", -1));

		// "Next puzzle" into a locked one of the lite build gets the buy dialog
		intent.putExtra("puzzleId", 3);
		// putExtra overwrites puzzleId while packId stays 2. Puzzle 3 is locked here, so nothing
		// starts and the buy dialog appears instead.
		activity = Robolectric.buildActivity(PuzzleListActivity.class, intent).setup().get();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(app.getString(R.string.buy_cryptic_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void clearingAPackAndAllPacksEmptiesAnswersAndCounts() throws Exception {
		// Saves two solved puzzles in pack 0 and one in-progress puzzle in pack 3, so that
		// clearing one pack can be told apart from clearing all of them.
		save(0, 0, true);
		save(0, 1, true);
		save(3, 0, false);
		PuzzleCache.puzzlesByLevel.clear();
		PuzzleCache.titlesByLevel.clear();

		Intent intent = new Intent(app, PuzzleListActivity.class).putExtra("packId", 0);
		final PuzzleListActivity list = Robolectric.buildActivity(PuzzleListActivity.class, intent).setup().get();
		// a locked puzzle's thumbnail, which the refreshed list does not draw again
		File thumb = new File(app.getCacheDir(), "thumb_0_" + PuzzleCache.getPuzzles(app, 0).get(2).puzzleId + ".png");
		thumb.createNewFile();
		// Inside a puzzle list only the pack-level clear is offered; the clear-all item is hidden.
		assertFalse(menu(list).findItem(R.id.menu_clear_all_answers).isVisible());
		shadowOf(list).clickMenuItem(R.id.menu_pack_clear_all_answers);
		confirm();
		// The refresh swaps in a new adapter when it finishes, so the wait compares by identity
		// against the adapter present before the refresh.
		final PuzzleListAdapter before = list.puzzleAdapter;
		waitFor(() -> list.puzzleAdapter != before);
		// After the clear, all four puzzles of pack 0 fall in the first count and the rest are
		// zero.
		assertArrayEquals(new Integer[] {4, 0, 0, 0}, PuzzleCache.getCounts(app, false, 0));
		assertFalse(thumb.exists());
		assertEquals(app.getString(StringIds.OPEN_DESC), list.getPuzzleGrid().getAdapter().getView(0, null, list.getPuzzleGrid())
				.findViewById(ViewIds.STATUS_ICON).getContentDescription());

		// Solves a puzzle of pack 0 again, so the clear-all has something in pack 0 to empty. Pack
		// 3 still holds its in-progress save, shown as the "1" below.
		save(0, 2, true);
		PackListActivity packs = Robolectric.buildActivity(PackListActivity.class).setup().get();
		final ListView packList = packs.findViewById(R.id.packList);
		assertEquals("1", text(packList.getAdapter().getView(3, null, packList), ViewIds.PACK_COUNT_B));
		shadowOf(packs).clickMenuItem(R.id.menu_clear_all_answers);
		confirm();
		// Once clear-all is done, pack 3's second count drops from 1 to 0, and pack 0 reads 4 in
		// its first count even though a puzzle was solved just before.
		waitFor(() -> text(packList.getAdapter().getView(3, null, packList), ViewIds.PACK_COUNT_B).equals("0"));
		assertEquals("4", text(packList.getAdapter().getView(0, null, packList), ViewIds.PACK_COUNT_A));
		assertArrayEquals(new Integer[] {4, 0, 0, 0}, PuzzleCache.getCounts(app, false, 0));
	}

	@Test
	public void thumbnailIsDrawnCachedAndDeleted() throws Exception {
		ArrayList<PuzzleGrid> puzzles = PuzzleCache.getPuzzles(app, 0);
		File cache = app.getCacheDir();
		final ImageView[] shown = new ImageView[1];
		ImageView view = new ImageView(app);
		// The callback records the view it is handed, so the test can see when the drawn bitmap is
		// delivered on the main looper.
		ThumbnailTask task = new ThumbnailTask((bitmap, imageView) -> shown[0] = imageView, null, view, puzzles, cache);
		task.execute(1);
		// Drawing puzzle 1 gives a bitmap thumbWidth + 1 pixels wide and writes it to
		// thumb_0_<id>.png.
		assertEquals(ThumbnailTask.thumbWidth + 1, task.get().getWidth());
		File file = new File(cache, "thumb_0_" + puzzles.get(1).puzzleId + ".png");
		assertTrue(file.exists());
		waitFor(() -> shown[0] == view);

		// a given placeholder is shown as it is, nothing is drawn
		android.graphics.Bitmap lock = android.graphics.Bitmap.createBitmap(5, 5, android.graphics.Bitmap.Config.ARGB_8888);
		// When a placeholder bitmap is given, execute returns that same object and writes no file
		// for the puzzle.
		assertSame(lock, new ThumbnailTask(null, lock, view, puzzles, cache).execute(2).get());
		assertFalse(new File(cache, "thumb_0_" + puzzles.get(2).puzzleId + ".png").exists());

		ThumbnailTask.deleteThumbnail(puzzles.get(1), cache);
		assertFalse(file.exists());
		File other = new File(cache, "other.png");
		other.createNewFile();
		// Draws puzzle 3's thumbnail so that deleteThumbnails has a thumbnail file to remove
		// alongside a file with another name. The thumbnail goes, while other.png stays.
		new ThumbnailTask(null, null, view, puzzles, cache).execute(3).get();
		ThumbnailTask.deleteThumbnails(cache);
		assertFalse(new File(cache, "thumb_0_" + puzzles.get(3).puzzleId + ".png").exists());
		assertTrue(other.exists());
	}
}
