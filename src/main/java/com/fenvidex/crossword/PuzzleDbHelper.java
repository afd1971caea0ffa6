/*
 * Stores each level's saved grid answers in an SQLite database with one table per level: puzzles
 * for level 0 and puzzlesN for level N. PuzzleCache opens a helper, reads a level through
 * queryLevel and queryTable, and adds missing rows with insertAll, which fills unset columns
 * through insertWithDefaults. saveAnswer rewrites one puzzle's row and clearAnswers rewrites every
 * row of a level. All tables share the same columns, and columnNames fixes the column order that
 * callers read by index.
 */
package com.fenvidex.crossword;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import app.clue.PuzzleContract;

import java.util.ArrayList;
import java.util.HashMap;

public class PuzzleDbHelper extends SQLiteOpenHelper {
    protected static final byte[] keyBytes = new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Maps each column name to itself, so SQLiteQueryBuilder passes the names in columnNames
     * through unchanged.
     */
    public static HashMap<String, String> projectionMap;

    static {
        projectionMap = new HashMap<String, String>();
        projectionMap.put("_id", "_id");
        projectionMap.put("answer", "answer");
        projectionMap.put("puzzleId", "puzzleId");
        projectionMap.put("elapsedTime", "elapsedTime");
        projectionMap.put("cheat", "cheat");
        projectionMap.put("created", "created");
        projectionMap.put("modified", "modified");
    }

    /**
     * The order matters: readers take index 1 as answer and index 2 as puzzleId.
     */
    public static String [] columnNames =
            {
                    "_id",
                    "answer",
                    "puzzleId",
                    "elapsedTime",
                    "cheat",
                    "created",
                    "modified",
            };

    PuzzleDbHelper(Context context) {
        // Opens puzzles.db at version 17; a new file runs onCreate, and a file with a lower stored
        // version runs onUpgrade.
        super(context, "puzzles.db", null, 17);
    }

    /**
     * Overwrites the answer of every row in the level's table with a fixed string of dots and sets
     * modified to now; the null where clause selects all rows. An error is printed, and the
     * transaction ends without being marked successful, so no row changes. The database is closed
     * in every case.
     */
    public void clearAnswers(int level) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("modified", System.currentTimeMillis());
        contentValues.put("answer", ".........................................................................................................................................................................");

        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            db.update(tableName(level), contentValues, null, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Level 0 maps to "puzzles" and any other level to "puzzles" plus its number, e.g. 7 gives
     * "puzzles7". onCreate makes tables only up to puzzles15, so a level below 0 or above 15 names
     * no created table.
     */
    public String tableName(int level) {
        if( level == 0) {
            return "puzzles";
        } else {
            return "puzzles" + level;
        }
    }

    /**
     * setTransactionSuccessful runs only after the loop, so an exception from any insert ends the
     * transaction unmarked, rolls back every insert and propagates to the caller. The database is
     * left open here, and PuzzleCache closes the helper afterwards.
     */
    public void insertAll(Context context, ArrayList<ContentValues >valuesList, int level) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            for (ContentValues values : valuesList) {
                insertWithDefaults(db, context, values, level);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Works on a copy, so the caller's values stay unchanged, and fills each column the caller
     * left out: created and modified get the current time, answer and puzzleId get an empty
     * string, elapsedTime gets 0 and cheat gets false. SQLiteDatabase.insert returns -1 on a
     * failed insert instead of throwing.
     */
    public void insertWithDefaults(SQLiteDatabase db, Context context, ContentValues values, int level) {
        ContentValues copy;
        if(values != null) {
            copy = new ContentValues(values);
        } else {
            copy = new ContentValues();
        }
        // One timestamp for both columns, so a new row starts with created equal to modified.
        Long now = Long.valueOf(System.currentTimeMillis());

        if (copy.containsKey("created") == false) {
            copy.put("created", now);
        }

        if (copy.containsKey("modified") == false) {
            copy.put("modified", now);
        }

        if (copy.containsKey("answer") == false) {
            Resources.getSystem();
            copy.put("answer", "");
        }

        if (copy.containsKey("puzzleId") == false) {
            Resources.getSystem();
            copy.put("puzzleId", "");
        }

        if (copy.containsKey("elapsedTime") == false) {
            Resources.getSystem();
            copy.put("elapsedTime", 0);
        }

        if (copy.containsKey("cheat") == false) {
            Resources.getSystem();
            copy.put("cheat", Boolean.FALSE);
        }

        long rowId = db.insert(tableName(level), null, copy);
        if (rowId > 0) {
            ContentUris.withAppendedId(PuzzleContract.CONTENT_URI, rowId);
        }
    }

    /**
     * Uses the given database or, when db is null, a readable one. Rows are ordered by modified
     * ascending, and PuzzleCache relies on this so that the latest row for a puzzle wins.
     */
    public Cursor queryTable(SQLiteDatabase db, String[] projection, String selection,
                             String[] selectionArgs, String sortOrder, int level) {
        if(db == null) {
            db = getReadableDatabase();
        }
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(tableName(level));
        qb.setProjectionMap(projectionMap);
        return qb.query(
                db,             // The database to query
                projection,     // The columns to return from the query
                selection,      // The where clause
                selectionArgs,  // The values for the where clause
                null,           // don't group the rows
                null,           // don't filter by row groups
                "modified asc"             // sort
        );
    }

    /**
     * Updates the row that matches the grid's level table and its puzzleId.
     */
    public void saveAnswer(Context context, PuzzleGrid puzzleGrid) {
        // The row is selected by the level table, taken from packIndex, and by puzzleId passed as
        // text. That matches because the column is TEXT and rows are inserted with the id as a
        // decimal string. Setting modified moves the row to the end of queryTable's order.
        ContentValues contentValues = new ContentValues();
        contentValues.put("modified", System.currentTimeMillis());
        contentValues.put("answer", puzzleGrid.toCellString());

        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            db.update(tableName(puzzleGrid.packIndex), contentValues, "puzzleId=?",
                    new String [] {""+puzzleGrid.puzzleId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }

        // After the update, reads every row of the level 0 table and throws the values away.
        getWritableDatabase();
        Cursor peopleCursor = queryLevel(columnNames, null, new String [] {}, null, 0);
        while (peopleCursor.moveToNext()) {
            peopleCursor.getInt(2);
            peopleCursor.getString(1);
        }
        peopleCursor.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates puzzles and puzzles1 to puzzles15 with the same columns; created and modified
        // hold millisecond times.
        final String CREATE_PROJECTS_TABLE = "CREATE TABLE puzzles (_id INTEGER PRIMARY KEY,puzzleId TEXT,answer TEXT,elapsedTime INTEGER,cheat BOOLEAN,created INTEGER,modified INTEGER);";
        final String CREATE_PROJECTS_TABLE1 = "CREATE TABLE puzzles1 (_id INTEGER PRIMARY KEY,puzzleId TEXT,answer TEXT,elapsedTime INTEGER,cheat BOOLEAN,created INTEGER,modified INTEGER);";
        final String CREATE_PROJECTS_TABLE2 = "CREATE TABLE puzzles2 (_id INTEGER PRIMARY KEY,puzzleId TEXT,answer TEXT,elapsedTime INTEGER,cheat BOOLEAN,created INTEGER,modified INTEGER);";
        final String CREATE_PROJECTS_TABLE3 = "CREATE TABLE puzzles3 (_id INTEGER PRIMARY KEY,puzzleId TEXT,answer TEXT,elapsedTime INTEGER,cheat BOOLEAN,created INTEGER,modified INTEGER);";
        final String CREATE_PROJECTS_TABLE4 = "CREATE TABLE puzzles4 (_id INTEGER PRIMARY KEY,puzzleId TEXT,answer TEXT,elapsedTime INTEGER,cheat BOOLEAN,created INTEGER,modified INTEGER);";
        final String CREATE_PROJECTS_TABLE5 = "CREATE TABLE puzzles5 (_id INTEGER PRIMARY KEY,puzzleId TEXT,answer TEXT,elapsedTime INTEGER,cheat BOOLEAN,created INTEGER,modified INTEGER);";
        final String CREATE_PROJECTS_TABLE6 = "CREATE TABLE puzzles6 (_id INTEGER PRIMARY KEY,puzzleId TEXT,answer TEXT,elapsedTime INTEGER,cheat BOOLEAN,created INTEGER,modified INTEGER);";
        final String CREATE_PROJECTS_TABLE7 = "CREATE TABLE puzzles7 (_id INTEGER PRIMARY KEY,puzzleId TEXT,answer TEXT,elapsedTime INTEGER,cheat BOOLEAN,created INTEGER,modified INTEGER);";
        final String CREATE_PROJECTS_TABLE8 = "CREATE TABLE puzzles8 (_id INTEGER PRIMARY KEY,puzzleId TEXT,answer TEXT,elapsedTime INTEGER,cheat BOOLEAN,created INTEGER,modified INTEGER);";
        final String CREATE_PROJECTS_TABLE9 = "CREATE TABLE puzzles9 (_id INTEGER PRIMARY KEY,puzzleId TEXT,answer TEXT,elapsedTime INTEGER,cheat BOOLEAN,created INTEGER,modified INTEGER);";
        final String CREATE_PROJECTS_TABLE10 = "CREATE TABLE puzzles10 (_id INTEGER PRIMARY KEY,puzzleId TEXT,answer TEXT,elapsedTime INTEGER,cheat BOOLEAN,created INTEGER,modified INTEGER);";
        final String CREATE_PROJECTS_TABLE11 = "CREATE TABLE puzzles11 (_id INTEGER PRIMARY KEY,puzzleId TEXT,answer TEXT,elapsedTime INTEGER,cheat BOOLEAN,created INTEGER,modified INTEGER);";
        final String CREATE_PROJECTS_TABLE12 = "CREATE TABLE puzzles12 (_id INTEGER PRIMARY KEY,puzzleId TEXT,answer TEXT,elapsedTime INTEGER,cheat BOOLEAN,created INTEGER,modified INTEGER);";
        final String CREATE_PROJECTS_TABLE13 = "CREATE TABLE puzzles13 (_id INTEGER PRIMARY KEY,puzzleId TEXT,answer TEXT,elapsedTime INTEGER,cheat BOOLEAN,created INTEGER,modified INTEGER);";
        final String CREATE_PROJECTS_TABLE14 = "CREATE TABLE puzzles14 (_id INTEGER PRIMARY KEY,puzzleId TEXT,answer TEXT,elapsedTime INTEGER,cheat BOOLEAN,created INTEGER,modified INTEGER);";
        final String CREATE_PROJECTS_TABLE15 = "CREATE TABLE puzzles15 (_id INTEGER PRIMARY KEY,puzzleId TEXT,answer TEXT,elapsedTime INTEGER,cheat BOOLEAN,created INTEGER,modified INTEGER);";
        db.execSQL(CREATE_PROJECTS_TABLE);
        db.execSQL(CREATE_PROJECTS_TABLE1);
        db.execSQL(CREATE_PROJECTS_TABLE2);
        db.execSQL(CREATE_PROJECTS_TABLE3);
        db.execSQL(CREATE_PROJECTS_TABLE4);
        db.execSQL(CREATE_PROJECTS_TABLE5);
        db.execSQL(CREATE_PROJECTS_TABLE6);
        db.execSQL(CREATE_PROJECTS_TABLE7);
        db.execSQL(CREATE_PROJECTS_TABLE8);
        db.execSQL(CREATE_PROJECTS_TABLE9);
        db.execSQL(CREATE_PROJECTS_TABLE10);
        db.execSQL(CREATE_PROJECTS_TABLE11);
        db.execSQL(CREATE_PROJECTS_TABLE12);
        db.execSQL(CREATE_PROJECTS_TABLE13);
        db.execSQL(CREATE_PROJECTS_TABLE14);
        db.execSQL(CREATE_PROJECTS_TABLE15);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        final String CREATE_PROJECTS_TABLE1 = "CREATE TABLE IF NOT EXISTS puzzles1 (_id INTEGER PRIMARY KEY,puzzleId TEXT,answer TEXT,elapsedTime INTEGER,cheat BOOLEAN,created INTEGER,modified INTEGER);";
        final String CREATE_PROJECTS_TABLE2 = "CREATE TABLE IF NOT EXISTS puzzles2 (_id INTEGER PRIMARY KEY,puzzleId TEXT,answer TEXT,elapsedTime INTEGER,cheat BOOLEAN,created INTEGER,modified INTEGER);";
        final String CREATE_PROJECTS_TABLE3 = "CREATE TABLE IF NOT EXISTS puzzles3 (_id INTEGER PRIMARY KEY,puzzleId TEXT,answer TEXT,elapsedTime INTEGER,cheat BOOLEAN,created INTEGER,modified INTEGER);";
        final String CREATE_PROJECTS_TABLE4 = "CREATE TABLE IF NOT EXISTS puzzles4 (_id INTEGER PRIMARY KEY,puzzleId TEXT,answer TEXT,elapsedTime INTEGER,cheat BOOLEAN,created INTEGER,modified INTEGER);";
        final String CREATE_PROJECTS_TABLE5 = "CREATE TABLE IF NOT EXISTS puzzles5 (_id INTEGER PRIMARY KEY,puzzleId TEXT,answer TEXT,elapsedTime INTEGER,cheat BOOLEAN,created INTEGER,modified INTEGER);";
        final String CREATE_PROJECTS_TABLE6 = "CREATE TABLE IF NOT EXISTS puzzles6 (_id INTEGER PRIMARY KEY,puzzleId TEXT,answer TEXT,elapsedTime INTEGER,cheat BOOLEAN,created INTEGER,modified INTEGER);";
        final String CREATE_PROJECTS_TABLE7 = "CREATE TABLE IF NOT EXISTS puzzles7 (_id INTEGER PRIMARY KEY,puzzleId TEXT,answer TEXT,elapsedTime INTEGER,cheat BOOLEAN,created INTEGER,modified INTEGER);";
        final String CREATE_PROJECTS_TABLE8 = "CREATE TABLE IF NOT EXISTS puzzles8 (_id INTEGER PRIMARY KEY,puzzleId TEXT,answer TEXT,elapsedTime INTEGER,cheat BOOLEAN,created INTEGER,modified INTEGER);";
        final String CREATE_PROJECTS_TABLE9 = "CREATE TABLE IF NOT EXISTS puzzles9 (_id INTEGER PRIMARY KEY,puzzleId TEXT,answer TEXT,elapsedTime INTEGER,cheat BOOLEAN,created INTEGER,modified INTEGER);";
        final String CREATE_PROJECTS_TABLE10 = "CREATE TABLE IF NOT EXISTS puzzles10 (_id INTEGER PRIMARY KEY,puzzleId TEXT,answer TEXT,elapsedTime INTEGER,cheat BOOLEAN,created INTEGER,modified INTEGER);";
        final String CREATE_PROJECTS_TABLE11 = "CREATE TABLE IF NOT EXISTS puzzles11 (_id INTEGER PRIMARY KEY,puzzleId TEXT,answer TEXT,elapsedTime INTEGER,cheat BOOLEAN,created INTEGER,modified INTEGER);";
        final String CREATE_PROJECTS_TABLE12 = "CREATE TABLE IF NOT EXISTS puzzles12 (_id INTEGER PRIMARY KEY,puzzleId TEXT,answer TEXT,elapsedTime INTEGER,cheat BOOLEAN,created INTEGER,modified INTEGER);";
        final String CREATE_PROJECTS_TABLE13 = "CREATE TABLE IF NOT EXISTS puzzles13 (_id INTEGER PRIMARY KEY,puzzleId TEXT,answer TEXT,elapsedTime INTEGER,cheat BOOLEAN,created INTEGER,modified INTEGER);";
        final String CREATE_PROJECTS_TABLE14 = "CREATE TABLE IF NOT EXISTS puzzles14 (_id INTEGER PRIMARY KEY,puzzleId TEXT,answer TEXT,elapsedTime INTEGER,cheat BOOLEAN,created INTEGER,modified INTEGER);";
        final String CREATE_PROJECTS_TABLE15 = "CREATE TABLE IF NOT EXISTS puzzles15 (_id INTEGER PRIMARY KEY,puzzleId TEXT,answer TEXT,elapsedTime INTEGER,cheat BOOLEAN,created INTEGER,modified INTEGER);";
        db.execSQL(CREATE_PROJECTS_TABLE1);
        db.execSQL(CREATE_PROJECTS_TABLE2);
        db.execSQL(CREATE_PROJECTS_TABLE3);
        db.execSQL(CREATE_PROJECTS_TABLE4);
        db.execSQL(CREATE_PROJECTS_TABLE5);
        db.execSQL(CREATE_PROJECTS_TABLE6);
        db.execSQL(CREATE_PROJECTS_TABLE7);
        db.execSQL(CREATE_PROJECTS_TABLE8);
        db.execSQL(CREATE_PROJECTS_TABLE9);
        db.execSQL(CREATE_PROJECTS_TABLE10);
        db.execSQL(CREATE_PROJECTS_TABLE11);
        db.execSQL(CREATE_PROJECTS_TABLE12);
        db.execSQL(CREATE_PROJECTS_TABLE13);
        db.execSQL(CREATE_PROJECTS_TABLE14);
        db.execSQL(CREATE_PROJECTS_TABLE15);
    }

    /**
     * Passes a null database, so queryTable opens a readable one itself.
     */
    public Cursor queryLevel(String[] projection, String selection,
                             String[] selectionArgs, String sortOrder, int level) {
        return queryTable(null, projection, selection,
                selectionArgs, sortOrder, level);
    }
}
