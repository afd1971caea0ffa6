package app.clue;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract for the puzzle content provider.
 */
public final class PuzzleContract implements BaseColumns {

    /** The content URI for puzzles in the puzzle provider */
    public static final Uri CONTENT_URI = Uri.parse("content://com.fenvidex.crossword.data.PuzzleProvider/puzzle");

}
