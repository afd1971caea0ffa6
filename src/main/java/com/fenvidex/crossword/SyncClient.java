/*
 * Syncs puzzle progress with a remote server and uploads single puzzles, using the hex SHA-256 of
 * key and PIN as the account path. sync and sendPuzzle both start a SyncTask. In the background,
 * the task either reads the server's progress, merges this device's answers over it and writes it
 * back, or sends the last opened puzzle. On the UI thread, onPostExecute then shows the outcome
 * through showResult or, when the server already held progress, hands the merged progress to
 * RestoreTask.
 */
package com.fenvidex.crossword;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the sync server at AppConfig.syncServerUrl. Progress is kept there under the hash of key
 * and PIN as {"level": {"puzzleId": "answer", ...}, ...}: GET and PUT /progress/hash. A sent puzzle
 * is PUT to /puzzle/hash. Every request is made before anything on the device changes, so a failed
 * one leaves the device as it was.
 */
public class SyncClient {
	// restore returns the number of puzzles restored (0 or more); the other results are below zero.
	static final int RESTORE = -2;
	/**
	 * SAVED means the server held nothing for this hash, so the progress it now holds came from
	 * this device alone. RESTORE never reaches showResult, because onPostExecute turns it into a
	 * RestoreTask.
	 */
	static final int SAVED = -3;
	static final int SENT = -4;
	static final int NO_PUZZLE = -5;
	static final int FAILED = -6;
	static final int BAD_REPLY = -7;

	public static void sync(BaseCrosswordActivity activity, String key, String pin) {
		new SyncTask(activity, key, pin, null).execute();
	}

	public static void sendPuzzle(BaseCrosswordActivity activity, String key, String pin, String flavour) {
		new SyncTask(activity, key, pin, flavour).execute();
	}

	/**
	 * Writes the answers into the database and reloads their levels. Runs in RestoreTask after
	 * every level has been cleared.
	 */
	public static Integer restore(BaseCrosswordActivity activity, JSONObject progress) {
		Context context = activity.getApplicationContext();
		PuzzleDbHelper dbHelper = new PuzzleDbHelper(context);
		int restored = 0;
		try {
			// Levels are looked up by their decimal string keys, "0" up to maxLevel - 1; a level
			// absent from the progress is left untouched.
			for (int level = 0; level < AppConfig.maxLevel; level++) {
				JSONObject answers = progress.optJSONObject("" + level);
				if (answers == null) {
					continue;
				}
				// a level never loaded on this install has no rows yet
				PuzzleCache.loadLevel(context, level);
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				Iterator<String> puzzleIds = answers.keys();
				while (puzzleIds.hasNext()) {
					String puzzleId = puzzleIds.next();
					ContentValues contentValues = new ContentValues();
					contentValues.put("modified", System.currentTimeMillis());
					contentValues.put("answer", answers.getString(puzzleId));
					// update changes only rows that already exist and returns how many it changed,
					// so an unknown puzzle id adds 0. For example, 3 ids in one level with 1
					// unknown add 2.
					restored += db.update(dbHelper.tableName(level), contentValues, "puzzleId=?", new String[] {puzzleId});
				}
				// This is called only after the level's rows are written, so the cache for that
				// level is dropped once its new answers are in the database.
				PuzzleCache.invalidate(context, level);
			}
		} catch (JSONException e) {
			// A malformed entry stops the restore here; levels written before it keep their new
			// answers.
			return BAD_REPLY;
		} finally {
			dbHelper.close();
		}
		return restored;
	}

	public static void showResult(BaseCrosswordActivity activity, int code, String detail) {
		String message;
		if (code >= 0) {
			message = activity.getString(R.string.sync_result_restored, code);
		} else if (code == SAVED) {
			message = activity.getString(R.string.sync_result_saved);
		} else if (code == SENT) {
			message = activity.getString(R.string.send_puzzle_result_sent);
		} else if (code == NO_PUZZLE) {
			message = activity.getString(R.string.send_puzzle_result_no_puzzle);
		} else if (code == BAD_REPLY) {
			message = activity.getString(R.string.sync_result_bad_reply);
		} else {
			message = activity.getString(R.string.sync_result_failed);
		}
		if (detail != null) {
			message += "\n\n" + detail;
		}
		String title = activity.getString(code == SENT || code == NO_PUZZLE ? R.string.send_puzzle_title : R.string.sync_popup_title);
		activity.showMessageDialog(title, message, "OK", null, 0);
	}

	/**
	 * The zero byte between key and PIN keeps apart pairs that would otherwise concatenate alike:
	 * ("ab", "c") hashes the bytes a b 0 c, while ("a", "bc") hashes a 0 b c. The 32-byte digest
	 * becomes 64 lowercase hex characters, two per byte.
	 */
	public static String hash(String key, String pin) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		digest.update(key.getBytes("UTF-8"));
		digest.update((byte) 0);
		digest.update(pin.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest.digest()) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/**
	 * Adds this device's answered puzzles to the progress, over what it held for them.
	 */
	private static void addAnswers(Context context, JSONObject progress) throws JSONException {
		PuzzleDbHelper dbHelper = new PuzzleDbHelper(context);
		try {
			for (int level = 0; level < AppConfig.maxLevel; level++) {
				Cursor cursor = dbHelper.queryLevel(PuzzleDbHelper.columnNames, null, null, null, level);
				while (cursor.moveToNext()) {
					String answer = cursor.getString(1);
					// untouched and cleared grids hold only dots
					if (answer == null || answer.replace(".", "").replace(" ", "").length() == 0) {
						continue;
					}
					JSONObject answers = progress.optJSONObject("" + level);
					if (answers == null) {
						answers = new JSONObject();
						progress.put("" + level, answers);
					}
					// put replaces any answer the server held for the same puzzle id, so this
					// device's answer wins where both sides have one; ids found only on the server
					// stay.
					answers.put(cursor.getString(2), answer);
				}
				cursor.close();
			}
		} finally {
			dbHelper.close();
		}
	}

	/**
	 * Returns the reply's body, or null when the server holds nothing there (404).
	 */
	private static String request(String method, String path, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.syncServerUrl + path).openConnection();
		try {
			// A timeout throws an IOException, which doInBackground turns into FAILED with the
			// exception text as detail.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestMethod(method);
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int status = connection.getResponseCode();
			if (status == HttpURLConnection.HTTP_NOT_FOUND) {
				return null;
			}
			// Any other status, such as 500, throws IOException("HTTP 500"), which is shown as
			// FAILED with that text under the message.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; ) {
				reply.write(buffer, 0, n);
			}
			in.close();
			return reply.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Makes the requests off the UI thread and shows the outcome, or starts the restore, on it.
	 * A null flavour means sync; otherwise the last opened puzzle is sent.
	 */
	private static class SyncTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * Held weakly so a closed activity is not kept alive by the task; the application context
		 * serves the background work instead.
		 */
		private WeakReference<BaseCrosswordActivity> activityRef;
		private Context context;
		private String key;
		private String pin;
		private String flavour;
		/**
		 * Written in doInBackground and read in onPostExecute, which hands it to RestoreTask.
		 */
		private JSONObject progress;
		private String detail;

		SyncTask(BaseCrosswordActivity activity, String key, String pin, String flavour) {
			activityRef = new WeakReference<>(activity);
			context = activity.getApplicationContext();
			this.key = key;
			this.pin = pin;
			this.flavour = flavour;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				String hash = hash(key, pin);
				if (flavour == null) {
					String held = request("GET", "/progress/" + hash, null);
					// A body that is not a JSON object throws JSONException, reported as BAD_REPLY
					// before anything is written back.
					progress = held == null ? new JSONObject() : new JSONObject(held);
					addAnswers(context, progress);
					request("PUT", "/progress/" + hash, progress.toString());
					// The PUT comes before RESTORE starts the local restore, so the server already
					// holds the merged progress when the device begins to change.
					return held == null ? SAVED : RESTORE;
				}
				int packId = PreferenceManager.getDefaultSharedPreferences(context).getInt(BaseCrosswordActivity.LAST_PACK_ID_KEY, -1);
				int puzzleId = PreferenceManager.getDefaultSharedPreferences(context).getInt(BaseCrosswordActivity.LAST_PUZZLE_ID_KEY, -1);
				// -1 is the default when no puzzle has been opened; packs outside 0 to maxLevel -
				// 1 are rejected before PuzzleCache is asked for them.
				if (packId < 0 || packId >= AppConfig.maxLevel || puzzleId < 0) {
					return NO_PUZZLE;
				}
				PuzzleCache.loadLevel(context, packId);
				ArrayList<PuzzleGrid> puzzles = PuzzleCache.getPuzzles(context, packId);
				if (puzzleId >= puzzles.size()) {
					return NO_PUZZLE;
				}
				PuzzleGrid grid = puzzles.get(puzzleId);
				JSONObject puzzle = new JSONObject();
				puzzle.put("flavour", flavour);
				puzzle.put("pack", packId);
				puzzle.put("puzzle", puzzleId);
				puzzle.put("puzzleText", grid.puzzleText);
				puzzle.put("answer", grid.toCellString());
				request("PUT", "/puzzle/" + hash, puzzle.toString());
				return SENT;
			} catch (JSONException e) {
				return BAD_REPLY;
			} catch (Exception e) {
				detail = e.toString();
				return FAILED;
			}
		}

		@Override
		protected void onPostExecute(Integer code) {
			BaseCrosswordActivity activity = activityRef.get();
			// A finishing or collected activity gets neither a dialog nor a restore; the server
			// work is already done by then.
			if (activity == null || activity.isFinishing()) {
				return;
			}
			if (code == RESTORE) {
				new RestoreTask(activity).execute(progress);
			} else {
				showResult(activity, code, detail);
			}
		}
	}
}
