/*
 * Exposes the puzzles table of the database opened by PuzzleDbHelper as a content provider. Query,
 * insert, update and delete accept one URI pattern, the puzzles path under its authority, and
 * raise IllegalArgumentException for any other URI. onCreate must create the helper before any
 * other method uses it. Writes notify the content resolver, and query registers the cursor on the
 * requested URI, so observers of that URI hear about changes.
 */
package com.fenvidex.crossword;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

import app.clue.PuzzleContract;

public class CrosswordDatabaseProvider extends ContentProvider {

	  /**
	   * Maps the puzzles path to code 1, the only match code the methods accept.
	   */
	  private static final UriMatcher uriMatcher;
	  private static HashMap projectionMap;

	  private PuzzleDbHelper databaseHelper;

	  static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.fenvidex.crossword.data.PuzzleProvider", "puzzles", 1);
	
		// Maps each exposed column to itself; once it is set on the query builder, queries are
		// limited to these six columns.
		projectionMap = new HashMap();
	
		projectionMap.put("_id", "_id");
		projectionMap.put("answer", "answer");
		projectionMap.put("elapsedTime", "elapsedTime");
		projectionMap.put("cheat", "cheat");
		projectionMap.put("created", "created");
		projectionMap.put("modified", "modified");
	  }   	

	@Override
	  public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
	    int count;
	    switch (uriMatcher.match(uri)) {
	      case 1:
	        // A null selection deletes every row in the table.
	        count = db.delete("puzzles",
	            selection, selectionArgs);
	        break;
	      default:
	        throw new IllegalArgumentException("Unknown URI " + uri);
	    }
	    // Notifies observers of the given URI even when no row was deleted.
	    getContext().getContentResolver().notifyChange(uri, null);
	    return count;
	  }

	  @Override
	  public String getType(Uri uri) {
	    uriMatcher.match(uri);
	    throw new IllegalArgumentException("Unknown URI " + uri);
	  }

	  @Override
	  public Uri insert(Uri uri, ContentValues values) {
	    ContentValues insertValues;
	    if (uriMatcher.match(uri) != 1) {
	      throw new IllegalArgumentException("Unknown URI " + uri);
	    }
	    if (values != null) {
	    	// Copies the caller's values, so the defaults filled in below leave them unchanged.
	    	insertValues = new ContentValues(values);
	    } else {
	    	insertValues = new ContentValues();
	    }
	    // A row inserted without timestamps gets the same current time for created and modified; a
	    // missing answer, elapsedTime or cheat defaults to empty, 0 or false.
	    Long now = System.currentTimeMillis();
	    if (!insertValues.containsKey("created")) {
	      insertValues.put("created", now);
	    }
	    if (!insertValues.containsKey("modified")) {
	      insertValues.put("modified", now);
	    }
	    if (!insertValues.containsKey("answer")) {
	      insertValues.put("answer", "");
	    }
	    if (!insertValues.containsKey("elapsedTime")) {
	        insertValues.put("elapsedTime", 0);
	    }
	    if (!insertValues.containsKey("cheat")) {
	        insertValues.put("cheat", false);
	    }
	    SQLiteDatabase db = databaseHelper.getWritableDatabase();
	    // "answer" is the null column hack; the defaults above mean insertValues is never empty
	    // here.
	    long rowId = db.insert("puzzles", "answer", insertValues);
	    // SQLiteDatabase.insert returns -1 on failure, which falls through to the SQLException.
	    if (rowId > 0) {
	      // The returned URI is built from PuzzleContract's CONTENT_URI, not from the URI
	      // passed in.
	      Uri puzzleUri = ContentUris.withAppendedId(PuzzleContract.CONTENT_URI, rowId);
	      getContext().getContentResolver().notifyChange(puzzleUri, null);
	      return puzzleUri;
	    }
	    throw new SQLException("Failed to insert row into " + uri);
	  }

	  @Override
	  public boolean onCreate() {
	    databaseHelper = new PuzzleDbHelper(getContext());
	    return true;
	  }

	  @Override
	  public Cursor query(Uri uri, String[] projection, String selection,
	      String[] selectionArgs, String sortOrder) {
	    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
	    qb.setTables("puzzles");

	    switch (uriMatcher.match(uri)) {
	      case 1:
	        qb.setProjectionMap(projectionMap);
	        break;
	      default:
	        throw new IllegalArgumentException("Unknown URI " + uri);
	    }
	    String orderBy;
	    // With no sort order given, rows come back in order of modified time, oldest first.
	    if (TextUtils.isEmpty(sortOrder)) {
	      orderBy = "modified asc";
	    } else {
	      orderBy = sortOrder;
	    }
	    SQLiteDatabase db = databaseHelper.getReadableDatabase();
	    Cursor c = qb.query(db, projection, selection, selectionArgs, null, null,
	        orderBy);
	    // Lets observers of this cursor hear notifyChange calls on the same URI.
	    c.setNotificationUri(getContext().getContentResolver(), uri);
	    return c; 
	  }

	  @Override
	  public int update(Uri uri, ContentValues values, String selection,
	      String[] selectionArgs) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
	    int count;
	    switch (uriMatcher.match(uri)) {
	      case 1:
	        count = db.update("puzzles", values, 
	            selection, selectionArgs);
	        break;
	      default:
	        throw new IllegalArgumentException("Unknown URI " + uri);
	    }
	    getContext().getContentResolver().notifyChange(uri, null);
	    return count;
	  }
}
