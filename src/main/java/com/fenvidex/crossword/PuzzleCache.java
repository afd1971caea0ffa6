/*
 * Keeps each puzzle level in memory, built from that level's raw resource and merged with answers
 * saved in the level's database table. Callers use getPuzzles, getTitles or getCounts, which call
 * loadLevel only when the level is not cached yet. invalidate and reloadAll drop cached levels and
 * read them again. Both static maps are keyed by the level number written as a decimal string, and
 * loadLevel fills both for a level in the same step.
 */
package com.fenvidex.crossword;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PuzzleCache {
    /**
     * Insertion-ordered cache of each level's grids; a null value marks a level that loadLevel
     * must read again.
     */
    static LinkedHashMap<String,ArrayList<PuzzleGrid>> puzzlesByLevel = new LinkedHashMap<String, ArrayList<PuzzleGrid>>();
    static Map<String,ArrayList<String>> titlesByLevel = new HashMap<String, ArrayList<String>>();
    /**
     * Set to a new helper by each loadLevel call and closed when that call ends.
     */
    private static PuzzleDbHelper dbHelper = null;

    public static void reloadAll(Context ctx) {
        ThumbnailTask.deleteThumbnails(ctx.getCacheDir());
        // Only levels already present as keys are reloaded. Replacing the value of an existing key
        // is not a structural change to an insertion-ordered LinkedHashMap, so writing during
        // keySet iteration does not throw ConcurrentModificationException.
        for (String level : puzzlesByLevel.keySet()) {
            // The null is needed because loadLevel returns at once for a level that is still
            // cached; parseInt works because every key is written as ""+level.
            puzzlesByLevel.put(level, null);
            loadLevel(ctx, Integer.parseInt(level));
        }
    }

    public static void invalidate(Context ctx, int level) {
        // Only the grid entry is cleared; loadLevel overwrites the titles entry in the same pass.
        puzzlesByLevel.put(""+level, null);
        loadLevel(ctx, level);
    }

    public static void closeDatabase() {
        if(dbHelper != null) {
            dbHelper.close();
        }
    }

    /**
     * Loads the level when it is not cached yet, as getTitles does.
     */
    public static ArrayList<PuzzleGrid> getPuzzles(Context ctx, int level) {
        // After loadLevel the entry is never null, even when reading failed, because its finally
        // block stores the lists built so far.
        if(puzzlesByLevel.get(""+level) == null) {
            loadLevel(ctx, level);
        }
        return puzzlesByLevel.get(""+level);
    }

    public static ArrayList<String> getTitles(Context ctx, int level) {
        if(titlesByLevel.get(""+level) == null) {
            loadLevel(ctx, level);
        }
        return titlesByLevel.get(""+level);
    }

    /**
     * Reads the level's resource in order: an unused header string, a count, and then for each
     * puzzle a skipped int, its id and the grid data read by PuzzleGrid.load. It then restores
     * saved answers from the level's table and inserts rows for puzzles that have none. Any
     * exception is printed, and the finally block still caches what was built, so a failure
     * partway leaves a shorter level cached until invalidate or reloadAll.
     */
    public static void loadLevel(Context ctx, int level) {
        if(puzzlesByLevel.get(""+level) != null) return;
        dbHelper = new PuzzleDbHelper(ctx);
        ArrayList<PuzzleGrid> levelPuzzles = new ArrayList<PuzzleGrid>();
        ArrayList<String> levelTitles = new ArrayList<String>();
        HashMap<Integer, PuzzleGrid> puzzleHashMap = new HashMap<Integer, PuzzleGrid>();
        DataInputStream in = null;
        try {
            // Only levels 0 to 14 have a resource here; for any other level in stays null, the
            // first read throws, and empty lists are cached.
            if(level == 0) {
                in = new DataInputStream(ctx.getResources().openRawResource(R.raw.level0));
            }
            else if(level == 1) {
                in = new DataInputStream(ctx.getResources().openRawResource(R.raw.level1));
            }
            else if(level == 2) {
                in = new DataInputStream(ctx.getResources().openRawResource(R.raw.level2));
            }
            else if(level == 3) {
                in = new DataInputStream(ctx.getResources().openRawResource(R.raw.level3));
            }
            else if(level == 4) {
                in = new DataInputStream(ctx.getResources().openRawResource(R.raw.level4));
            }
            else if(level == 5) {
                in = new DataInputStream(ctx.getResources().openRawResource(R.raw.level5));
            }
            else if(level == 6) {
                in = new DataInputStream(ctx.getResources().openRawResource(R.raw.level6));
            }
            else if(level == 7) {
                in = new DataInputStream(ctx.getResources().openRawResource(R.raw.level7));
            }
            else if(level == 8) {
                in = new DataInputStream(ctx.getResources().openRawResource(R.raw.level8));
            }
            else if(level == 9) {
                in = new DataInputStream(ctx.getResources().openRawResource(R.raw.level9));
            }
            else if(level == 10) {
                in = new DataInputStream(ctx.getResources().openRawResource(R.raw.level10));
            }
            else if(level == 11) {
                in = new DataInputStream(ctx.getResources().openRawResource(R.raw.level11));
            }
            else if(level == 12) {
                in = new DataInputStream(ctx.getResources().openRawResource(R.raw.level12));
            }
            else if(level == 13) {
                in = new DataInputStream(ctx.getResources().openRawResource(R.raw.level13));
            }
            else if(level == 14) {
                in = new DataInputStream(ctx.getResources().openRawResource(R.raw.level14));
            }

            // header string, not used
            in.readUTF();
            int count = in.readInt();
            ArrayList<PuzzleGrid> puzzleList = new ArrayList<PuzzleGrid>();
            for (int i = 0; i < count; i++) {
                PuzzleGrid grid = new PuzzleGrid(ctx);
                grid.packIndex = level;
                // This int comes before each id and is read only to keep the stream aligned.
                in.readInt();
                int puzzleId = in.readInt();
                if(level == 0) {
                    // level 0 ids are shifted up by one
                    puzzleId = puzzleId + 1;
                }
                // load must consume exactly one puzzle's bytes, because the next pass reads the
                // following puzzle's ints from the same stream.
                grid.load(in, false);
                levelPuzzles.add(grid);
                // Titles are numbered from one in file order, e.g. the third grid read is "Puzzle
                // 3".
                levelTitles.add("Puzzle " + (i + 1));
                // The database key and the map lookups below rely on puzzleId.
                grid.puzzleId = puzzleId;
                // If two puzzles share an id, the map keeps the later one, and only it receives
                // saved state.
                puzzleHashMap.put(puzzleId, grid);
                // puzzleList starts with every grid and ends holding only those without a stored
                // row.
                puzzleList.add(grid);
            }
            // Column 1 is answer and column 2 is puzzleId, following PuzzleDbHelper.columnNames.
            // Rows come in ascending modified order, so when several rows share an id, the most
            // recently modified one is applied last and wins.
            Cursor peopleCursor = dbHelper.queryLevel(PuzzleDbHelper.columnNames, null, new String [] {}, null, level);
            while (peopleCursor.moveToNext()) {
                int puzzleId = peopleCursor.getInt(2);
                String gridString = peopleCursor.getString(1);
                PuzzleGrid g = puzzleHashMap.get(puzzleId);
                if(g == null) {
                    continue;
                }
                g.setGridState(gridString);
                puzzleList.remove(g);
            }
            peopleCursor.close();
            // puzzles with no stored row yet get one
            ArrayList<ContentValues> puzzleValues = new ArrayList<ContentValues>();
            for (int i = 0; i < puzzleList.size(); i++) {
                ContentValues contentValues = new ContentValues();
                PuzzleGrid puzzleGrid = puzzleList.get(i);
                String grid = puzzleGrid.toCellString();
                contentValues.put("puzzleId", ""+puzzleGrid.puzzleId);
                contentValues.put("answer", grid);
                puzzleValues.add(contentValues);
            }
            // All new rows go in one transaction; if any insert throws, none are kept and the
            // exception reaches the catch below.
            dbHelper.insertAll(ctx.getApplicationContext(), puzzleValues, level);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            puzzlesByLevel.put(""+level, levelPuzzles);
            titlesByLevel.put(""+level, levelTitles);
            if (in != null) {
                try { in.close(); } catch (IOException e) { }
            }
            closeDatabase();
        }
    }

    /**
     * Returns {withAnswers, wrong, revealed, defaults} for a level, loading it if needed. State 4
     * counts as revealed, states 0 and 2 count as with answers, state 3 counts as wrong, and any
     * other state is not counted.
     */
    public static Integer [] getCounts(Context ctx, boolean includeDefaults, int level) {
        int withAnswers = 0;
        int wrong = 0;
        int revealed = 0;
        int defaults = 0;

        Integer[] result = new Integer[4];

        if(puzzlesByLevel.isEmpty() || puzzlesByLevel.get(""+level) == null) {
            loadLevel(ctx, level);
        }

        ArrayList<PuzzleGrid> puzzlesSolved = puzzlesByLevel.get(""+level);
        for (PuzzleGrid gr : puzzlesSolved) {
            if(gr.state == 4) {
                revealed++;
            } else if(gr.state == 2 || gr.state == 0) {
                withAnswers++;
            } else if(gr.state == 3) {
                wrong++;
            }
        }

        // With includeDefaults false, defaults is the number of grids beyond the configured size
        // for the level, and that many are taken off withAnswers. Example: 30 grids, a configured
        // size of 25 and 12 grids in state 0 or 2 give defaults 5 and withAnswers 7; with
        // includeDefaults true, defaults stays 0.
        if(!includeDefaults) {
            if(level == 1) {
                defaults = puzzlesSolved.size() - AppConfig.levelSize1;
            }
            else if(level == 2) {
                defaults = puzzlesSolved.size() - AppConfig.levelSize2;
            }
            else if(level == 3) {
                defaults = puzzlesSolved.size() - AppConfig.levelSize3;
            }
            else if(level == 4) {
                defaults = puzzlesSolved.size() - AppConfig.levelSize4;
            }
            else if(level == 5) {
                defaults = puzzlesSolved.size() - AppConfig.levelSize5;
            }
            else if(level == 6) {
                defaults = puzzlesSolved.size() - AppConfig.levelSize6;
            }
            else if(level == 7) {
                defaults = puzzlesSolved.size() - AppConfig.levelSize7;
            }
            else if(level == 8) {
                defaults = puzzlesSolved.size() - AppConfig.levelSize8;
            }
            else if(level == 9) {
                defaults = puzzlesSolved.size() - AppConfig.levelSize9;
            }
            else if(level == 10) {
                defaults = puzzlesSolved.size() - AppConfig.levelSize10;
            }
            else if(level == 11) {
                defaults = puzzlesSolved.size() - AppConfig.levelSize11;
            }
            else if(level == 12) {
                defaults = puzzlesSolved.size() - AppConfig.levelSize12;
            }
            else if(level == 13) {
                defaults = puzzlesSolved.size() - AppConfig.levelSize13;
            }
            else if(level == 14) {
                defaults = puzzlesSolved.size() - AppConfig.levelSize14;
            } else {
                // Level 0 and any level above 14 use defaultLevelSize.
                defaults = puzzlesSolved.size() - AppConfig.defaultLevelSize;
            }
        }
        withAnswers = withAnswers - defaults;
        // Clamped at zero, e.g. 3 answered grids minus 5 defaults reports 0.
        if(withAnswers < 0) {
            withAnswers = 0;
        }
        result[0] = withAnswers;
        result[1] = wrong;
        result[2] = revealed;
        result[3] = defaults;
        return result;
    }

}
