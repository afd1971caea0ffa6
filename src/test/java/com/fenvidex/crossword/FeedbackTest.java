/*
 * Robolectric tests of the feedback, share and newsletter menu items on the crossword screen and
 * the pack list. The menu helper clicks an item, optionally picks one of the three entries in the
 * list dialog it opens, and returns the started intent, unwrapping a chooser. Each test compares
 * the subject, text and type extras with strings built from resources, the clue and device fields.
 */
package com.fenvidex.crossword;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Feedback, sharing and the newsletter from the crossword screen and the launcher. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void reset() {
		// Clearing the static cache and current puzzle gives each test a fresh load; marking the
		// welcome popup as shown keeps it from covering the menus.
		PuzzleCache.puzzlesByLevel.clear();
		CrosswordActivity.puzzle = null;
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("welcomePopupShown", true).apply();
	}

	/** Runs a menu item and returns the intent it started, unwrapping a chooser (its title in [1]). */
	Intent[] menu(Activity activity, int id, int listItem) {
		shadowOf(activity).clickMenuItem(id);
		if (listItem >= 0) {
			// The feedback item on the crossword screen offers exactly three choices: share the
			// clue, share the game, and send feedback.
			assertEquals(3, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(listItem);
		}
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(activity).getNextStartedActivity();
		if (!Intent.ACTION_CHOOSER.equals(started.getAction())) return new Intent[] {started};
		// The chooser's title is carried back as the action of a bare Intent, so callers compare
		// [1].getAction() with the title string.
		return new Intent[] {started.getParcelableExtra(Intent.EXTRA_INTENT), new Intent(started.getStringExtra(Intent.EXTRA_TITLE))};
	}

	String subject(String info) throws Exception {
		// The subject ends with the last four characters of SyncClient.hash(\"\", \"\"), computed
		// here the same way rather than written out.
		String hash = SyncClient.hash("", "");
		return "Crossword feedback (" + Build.MODEL + " " + Build.DEVICE + " " + Build.MANUFACTURER + ") lite 1.0 lite " + info + " " + hash.substring(hash.length() - 4);
	}

	@Test
	public void crosswordScreenFeedbackListSharesTheClueTheGameAndSendsFeedbackWithThePosition() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("lastPackIdKey", 0).putInt("lastPuzzleIdKey", 1).apply();
		PuzzleCache.loadLevel(app, 0);
		Intent open = new Intent(app, CrosswordActivity.class).putExtra("packId", 0).putExtra("puzzleId", 1);
		CrosswordActivity activity = Robolectric.buildActivity(CrosswordActivity.class, open).setup().get();
		assertEquals("Pack 1: Puzzle 2", activity.getTitle().toString());
		PuzzleGrid puzzle = CrosswordActivity.puzzle;
		Clue clue = puzzle.currentClue();
		boolean across = clue.getDirectionCode() == 0;
		// Revealing the clue's second cell gives the share text one known letter.
		puzzle.revealCell(across, clue.startX + (across ? 1 : 0), clue.startY + (across ? 0 : 1));

		Intent[] share = menu(activity, R.id.menu_feedback, 0);
		assertEquals(Intent.ACTION_SEND, share[0].getAction());
		assertEquals("Help! I'm stuck on this crossword clue", share[0].getStringExtra(Intent.EXTRA_SUBJECT));
		// The share pattern shows a dash for each unknown letter and the revealed second letter;
		// for an answer GATE it would be [-A--].
		String pattern = "[-" + clue.answer.charAt(1) + clue.answer.substring(2).replaceAll(".", "-") + "]";
		assertEquals("Stuck on this clue:\n" + clue.text + ":\n" + pattern + "\n(Gridworks pack 1,puzzle 2"
				+ "," + clue.number + " " + clue.direction.toLowerCase() + ") \n" + AppConfig.liteShareText, share[0].getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(app.getString(R.string.share_clue_title), share[1].getAction());

		Intent[] game = menu(activity, R.id.menu_feedback, 1);
		assertEquals(app.getString(R.string.share_game_subject), game[0].getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(app.getString(R.string.share_game_text) + AppConfig.liteShareText, game[0].getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(app.getString(R.string.menu_share_with), game[1].getAction());

		Intent[] email = menu(activity, R.id.menu_feedback, 2);
		assertEquals("message/rfc822", email[0].getType());
		assertEquals("info@puzzles.example", email[0].getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The position is one-based: pack 0, puzzle 1 appears as puz(1/2).
		assertEquals(subject("puz(1/2)"), email[0].getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(app.getString(R.string.enter_your_feedback_here), email[0].getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(app.getString(R.string.email_intent_title), email[1].getAction());
	}

	@Test
	public void launcherSendsGameInfoWithoutAPositionBeforeAnyPuzzleAndOpensTheNewsletter() throws Exception {
		PackListActivity packs = Robolectric.buildActivity(PackListActivity.class).setup().get();

		// With no puzzle opened yet, the subject carries an empty position.
		assertEquals(subject(""), menu(packs, R.id.menu_share_game_info, -1)[0].getStringExtra(Intent.EXTRA_SUBJECT));
		// elsewhere the feedback item goes straight to the game-info share
		assertEquals(app.getString(R.string.share_game_subject), menu(packs, R.id.menu_feedback, -1)[0].getStringExtra(Intent.EXTRA_SUBJECT));

		Intent newsletter = menu(packs, R.id.menu_newsletter, -1)[0];
		assertEquals(Intent.ACTION_VIEW, newsletter.getAction());
		assertEquals(app.getString(R.string.NewsletterFormURLString), newsletter.getDataString());
		// Opening the newsletter records that it was shown in the apprater preferences.
		assertTrue(app.getSharedPreferences("apprater", 0).getBoolean("newsLetterShown", false));
	}
}
