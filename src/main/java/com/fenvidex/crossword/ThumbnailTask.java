package com.fenvidex.crossword;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Gives the thumbnail of the puzzle at the position passed to execute: the placeholder when one is
 * given, otherwise the puzzle's grid drawn from its saved state, kept as a PNG in the cache
 * directory until deleteThumbnail removes it.
 */
public class ThumbnailTask extends AsyncTask<Integer, Void, Bitmap> {

	public interface ThumbnailCallback {
		void onThumbnailReady(Bitmap bitmap, ImageView imageView);
	}

	/** Width and height of a drawn thumbnail, in pixels. */
	public static int thumbWidth = 120;

	/**
	 * deleteThumbnails removes only names that start with this, so every thumbnail name must start
	 * with it.
	 */
	private static final String PREFIX = "thumb_";

	/** Cleared by the adapter when the row is reused, so a late result is dropped. */
	public ThumbnailCallback callback;
	private Bitmap placeholder;
	private ImageView imageView;
	private ArrayList<PuzzleGrid> puzzles;
	private File cacheDir;

	public ThumbnailTask(ThumbnailCallback callback, Bitmap placeholder, ImageView imageView,
			ArrayList<PuzzleGrid> puzzles, File cacheDir) {
		this.callback = callback;
		this.placeholder = placeholder;
		this.imageView = imageView;
		this.puzzles = puzzles;
		this.cacheDir = cacheDir;
	}

	private static File thumbnailFile(PuzzleGrid puzzle, File cacheDir) {
		// Keyed by pack index and puzzle id, so equal ids in different packs get separate files;
		// pack 0, puzzle 3 gives "thumb_0_3.png".
		return new File(cacheDir, PREFIX + puzzle.packIndex + "_" + puzzle.puzzleId + ".png");
	}

	@Override
	protected Bitmap doInBackground(Integer... params) {
		// A given placeholder always wins: nothing is read, drawn or written.
		if (placeholder != null) {
			return placeholder;
		}
		PuzzleGrid puzzle = puzzles.get(params[0]);
		File file = thumbnailFile(puzzle, cacheDir);
		if (file.exists()) {
			Bitmap cached = BitmapFactory.decodeFile(file.getPath());
			// A file that fails to decode is drawn again and overwritten rather than handed back
			// as null.
			if (cached != null) {
				return cached;
			}
		}
		// The word map that tells blocked squares from open ones is built on first use.
		puzzle.ensureInitialized();
		Bitmap bitmap = ThumbnailRenderer.renderGrid(puzzle.width, puzzle.height,
				puzzle.toSavedString(), thumbWidth, thumbWidth);
		// A failed write loses only the cached copy; the drawn bitmap is still returned.
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A null callback means the row was reused, so the result is not shown.
		if (callback != null && bitmap != null) {
			callback.onThumbnailReady(bitmap, imageView);
		}
	}

	public static void deleteThumbnail(PuzzleGrid puzzle, File cacheDir) {
		thumbnailFile(puzzle, cacheDir).delete();
	}

	public static void deleteThumbnails(File cacheDir) {
		File[] files = cacheDir.listFiles();
		// listFiles gives null when the directory is missing or cannot be read.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.getName().startsWith(PREFIX)) {
				file.delete();
			}
		}
	}
}
