/*
 * Tests the sync and send-puzzle menu actions end to end against an in-process SyncServer on a
 * free local port. Each test mimics fresh installs by wiping the database, preferences and the
 * static PuzzleCache maps. It solves puzzles through the app's own save path, then drives the menu
 * dialog through confirm. Assertions check both the device's puzzle state and the server's store
 * map, whose keys are built from SyncClient.hash of key and PIN.
 */
package com.fenvidex.crossword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import syncserver.SyncServer;

/**
 * Sync and send-puzzle through the menu's dialogs, against the stand-in server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncClientTest {
  private SyncServer server;
  private Application app;

  @Before
  public void setUp() throws Exception {
    // Port 0 lets the system pick a free port, and each test gets its own server; the static
    // syncServerUrl is set before any activity can start a sync.
    server = new SyncServer(0);
    AppConfig.syncServerUrl = "http://127.0.0.1:" + server.port();
    app = RuntimeEnvironment.getApplication();
  }

  @After
  public void tearDown() {
    server.stop();
  }

  /** A fresh install: no database, settings or cached puzzles. */
  private PackListActivity install() {
    // A fresh install also needs PuzzleCache's static maps emptied, since they outlive activities
    // in the same process and would otherwise hand back puzzles read before the wipe.
    app.deleteDatabase("puzzles.db");
    PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
    PuzzleCache.puzzlesByLevel.clear();
    PuzzleCache.titlesByLevel.clear();
    return Robolectric.buildActivity(PackListActivity.class).setup().get();
  }

  /** The puzzle as the database holds it. */
  private PuzzleGrid puzzle(int level, int index) {
    // Invalidating first forces a reread from the database, so the grid shows what a sync wrote
    // there rather than a cached object.
    PuzzleCache.invalidate(app, level);
    return PuzzleCache.getPuzzles(app, level).get(index);
  }

  /** Fills in a puzzle and saves it as the app does; returns its answers. */
  private String solve(int level, int index) {
    PuzzleGrid grid = puzzle(level, index);
    grid.ensureInitialized();
    // revealAll fills the grid's cells, so toCellString below gives the answers a later restore
    // must reproduce.
    grid.revealAll();
    new PuzzleDbHelper(app).saveAnswer(app, grid);
    return grid.toCellString();
  }

  /** Picks the menu item, enters key and PIN in its dialog, confirms; returns the message shown. */
  private String confirm(BaseCrosswordActivity activity, int menuItem, String key, String pin) {
    shadowOf(activity).clickMenuItem(menuItem);
    Dialog dialog = ShadowDialog.getLatestDialog();
    ((EditText) dialog.findViewById(R.id.syncKey)).setText(key);
    ((EditText) dialog.findViewById(R.id.syncPin)).setText(pin);
    // The tasks' background work runs at once; their results still wait for the main looper.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Idling runs the task results posted to the main looper, so the result dialog exists before
    // its message is read.
    shadowOf(Looper.getMainLooper()).idle();
    // Passing null restores the normal executor, so later tasks no longer run inline.
    ShadowPausedAsyncTask.overrideExecutor(null);
    return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
  }

  @Test
  public void syncBringsAnswersToAFreshInstallWithTheSameKeyAndPinOnly() {
    PackListActivity first = install();
    String answers = solve(2, 1);
    // With nothing on the server yet for this key and PIN, the sync reports that progress was
    // saved.
    assertEquals(first.getString(R.string.sync_result_saved), confirm(first, R.id.menu_sync, "alice", "1234"));

    PackListActivity other = install();
    // A different PIN gives a different hash, so the sync finds nothing to restore and the puzzle
    // stays blank, i.e. only dots and spaces.
    assertEquals(other.getString(R.string.sync_result_saved), confirm(other, R.id.menu_sync, "alice", "9999"));
    assertTrue(puzzle(2, 1).toCellString().matches("[. ]*"));

    PackListActivity fresh = install();
    // One restored puzzle is reported because only puzzle 1 of pack 2 was solved; its state 4 is
    // checked in the cache and again after a reread.
    assertEquals(fresh.getString(R.string.sync_result_restored, 1), confirm(fresh, R.id.menu_sync, "alice", "1234"));
    assertEquals(4, PuzzleCache.getPuzzles(app, 2).get(1).state);
    assertEquals(answers, puzzle(2, 1).toCellString());
    assertEquals(4, puzzle(2, 1).state);
    assertTrue(puzzle(2, 0).toCellString().matches("[. ]*"));
    // key and PIN are kept for the next time
    assertEquals("alice", PreferenceManager.getDefaultSharedPreferences(app).getString("pref_syncKey", null));
  }

  @Test
  public void anEmptyKeyOrPinAsksForBothAndSendsNothing() {
    PackListActivity activity = install();
    String missing = activity.getString(R.string.sync_popup_missing_key);
    assertEquals(missing, confirm(activity, R.id.menu_sync, "", "1234"));
    // A PIN of one space is treated as missing, the same as an empty key.
    assertEquals(missing, confirm(activity, R.id.menu_send_puzzle, "alice", " "));
    assertTrue(server.store.isEmpty());
  }

  @Test
  public void sendPuzzleStoresTheLastOpenedPuzzleWithItsAnswers() throws Exception {
    PackListActivity activity = install();
    String answers = solve(3, 1);
    // No puzzle has been opened in this install, so there is nothing to send yet.
    assertEquals(activity.getString(R.string.send_puzzle_result_no_puzzle), confirm(activity, R.id.menu_send_puzzle, "bob", "42"));
    assertTrue(server.store.isEmpty());

    PuzzleListActivity list = Robolectric.buildActivity(PuzzleListActivity.class,
        new Intent(app, PuzzleListActivity.class).putExtra("packId", 3)).setup().get();
    // Clicking position 1 opens puzzle 1 of pack 3, making it the last opened puzzle.
    list.getPuzzleGrid().performItemClick(null, 1, 0);
    assertEquals(list.getString(R.string.send_puzzle_result_sent), confirm(list, R.id.menu_send_puzzle, "bob", "42"));
    JSONObject sent = new JSONObject(server.store.get("/puzzle/" + SyncClient.hash("bob", "42")));
    assertEquals(3, sent.getInt("pack"));
    assertEquals(1, sent.getInt("puzzle"));
    assertEquals(answers, sent.getString("answer"));
    assertEquals(puzzle(3, 1).puzzleText, sent.getString("puzzleText"));
    assertEquals(AppConfig.flavour, sent.getString("flavour"));
  }

  @Test
  public void aBadReplyOrAStoppedServerChangesNothingOnTheDevice() throws Exception {
    PackListActivity activity = install();
    String answers = solve(2, 1);
    String path = "/progress/" + SyncClient.hash("alice", "1234");
    // Storing non-JSON text at the progress path makes the server's reply unreadable to the
    // client.
    server.store.put(path, "<html>not progress</html>");
    assertEquals(activity.getString(R.string.sync_result_bad_reply), confirm(activity, R.id.menu_sync, "alice", "1234"));
    // The unreadable reply is left on the server rather than overwritten.
    assertEquals("<html>not progress</html>", server.store.get(path));
    assertEquals(answers, puzzle(2, 1).toCellString());

    server.stop();
    // Once the server is stopped, the message only starts with the failure text, so the test
    // compares just its prefix.
    assertTrue(confirm(activity, R.id.menu_sync, "carol", "1234").startsWith(activity.getString(R.string.sync_result_failed)));
    assertEquals(answers, puzzle(2, 1).toCellString());
    assertNull(server.store.get("/progress/" + SyncClient.hash("carol", "1234")));
  }
}
