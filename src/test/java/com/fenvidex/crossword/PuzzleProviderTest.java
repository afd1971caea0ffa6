/*
 * Robolectric tests that reach the puzzles content provider through the app's ContentResolver, as
 * the manifest registers it, and run CheckExistsService through a ServiceController. The provider
 * test inserts, queries, updates and deletes one row, and confirms that PuzzleDbHelper sees the
 * same row in its level 0 table. It also checks that an unknown path is rejected. The service test
 * starts the service once and checks its foreground notification, the notification channel and
 * that the service stops itself.
 */
package com.fenvidex.crossword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

/** The puzzles content provider and the check-exists service, as Android starts them. */
@RunWith(RobolectricTestRunner.class)
public class PuzzleProviderTest {
	/**
	 * The collection URI. Inserted rows come back under the singular puzzle path followed by the
	 * row id.
	 */
	private static final Uri PUZZLES = Uri.parse("content://com.fenvidex.crossword.data.PuzzleProvider/puzzles");

	@Test
	public void insertQueryUpdateDeleteThroughTheResolver() {
		// registered by the manifest: Android creates it at start
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// Only puzzleId is given, so the query below sees the defaults: an empty answer, zero
		// elapsed time, zero cheat count and equal created and modified times.
		ContentValues values = new ContentValues();
		values.put("puzzleId", "7");
		Uri row = resolver.insert(PUZZLES, values);
		assertEquals("content://com.fenvidex.crossword.data.PuzzleProvider/puzzle/1", row.toString());

		Cursor c = resolver.query(PUZZLES, new String[] {"_id", "answer", "elapsedTime", "cheat", "created", "modified"},
				null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getCount());
		assertEquals("", c.getString(1));
		assertEquals(0, c.getInt(2));
		assertEquals(0, c.getInt(3));
		assertTrue(c.getLong(4) > 0);
		assertEquals(c.getLong(4), c.getLong(5));
		c.close();

		ContentValues answer = new ContentValues();
		answer.put("answer", "SEED.");
		// The update is selected by puzzleId and reports one changed row.
		assertEquals(1, resolver.update(PUZZLES, answer, "puzzleId=?", new String[] {"7"}));
		c = resolver.query(PUZZLES, new String[] {"answer"}, "puzzleId=?", new String[] {"7"}, null);
		assertTrue(c.moveToFirst());
		assertEquals("SEED.", c.getString(0));
		c.close();

		// the provider's table is the app's own level 0 table
		PuzzleDbHelper helper = new PuzzleDbHelper(RuntimeEnvironment.getApplication());
		// Queries level 0 through the helper, which finds the row inserted through the resolver.
		c = helper.queryLevel(PuzzleDbHelper.columnNames, "puzzleId=?", new String[] {"7"}, null, 0);
		assertEquals(1, c.getCount());
		c.close();
		helper.close();

		assertEquals(1, resolver.delete(PUZZLES, "puzzleId=?", new String[] {"7"}));
		c = resolver.query(PUZZLES, null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();

		// An unknown path throws IllegalArgumentException, for a query as well as for an insert.
		Uri other = Uri.parse("content://com.fenvidex.crossword.data.PuzzleProvider/other");
		try {
			resolver.query(other, null, null, null, null);
			fail("unknown URI queried");
		} catch (IllegalArgumentException expected) {
		}
		try {
			resolver.insert(other, values);
			fail("unknown URI inserted");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void aStartPostsTheNotificationAndTheServiceStops() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Creates the service, then delivers one start command with flags 0 and start id 1.
		ServiceController<CheckExistsService> controller = Robolectric.buildService(CheckExistsService.class,
				new Intent(ctx, CheckExistsService.class)).create().startCommand(0, 1);
		ShadowService service = shadowOf(controller.get());
		// posted as the foreground notification on channel "ID", then taken down with it
		assertEquals(1337, service.getLastForegroundNotificationId());
		// The service leaves the foreground with its notification removed, and stops itself after
		// the single start.
		assertTrue(service.getNotificationShouldRemoved());
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(nm.getNotificationChannel("ID"));
		assertTrue(service.isStoppedBySelf());
		assertTrue(service.isForegroundStopped());
	}
}
