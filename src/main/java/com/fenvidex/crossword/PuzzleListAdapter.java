/*
 * Binds puzzle rows: a title, a status icon and a thumbnail loaded by a ThumbnailTask. The titles
 * and puzzles lists are read at the same position, and a puzzle's state picks the icon and the
 * bitmap the task starts from. Tasks are tracked by the status icon's tag, so rebinding a recycled
 * row cancels the task still running for it. onThumbnailReady then puts the finished bitmap into
 * the view.
 */
package com.fenvidex.crossword;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class PuzzleListAdapter extends ArrayAdapter<String> 
		implements ThumbnailTask.ThumbnailCallback {

	private ArrayList<String> titles;
	protected ArrayList<PuzzleGrid> puzzles;
	private PuzzleListActivity activity = null;
	private Boolean purchased = null;
	public String emptyText = "";
	public int loadCount = 0;
	public int unlockedCount = 2;

	/**
	 * The three bitmaps are decoded once in the constructor and shared by every row's task.
	 */
	private Bitmap placeholderBitmap = null;
	private Bitmap solvedBitmap = null;
	private Bitmap lockedBitmap = null;
	private Random random = new Random();
	/**
	 * Keyed by the random tag given to each inflated row's status icon; holds the latest task
	 * started for that row.
	 */
	private Map<Integer, ThumbnailTask> loaders = new HashMap<Integer, ThumbnailTask>();

	public PuzzleListAdapter(Context context, int textViewResourceId, 
			ArrayList<String> titles, ArrayList<PuzzleGrid> puzzles, 
			PuzzleListActivity activity, int unlockedCount, Boolean purchased) {
		super(context, textViewResourceId, titles);
		this.titles = titles;
		this.puzzles = puzzles;
		this.activity = activity;
		this.unlockedCount = unlockedCount;
		this.purchased = purchased;
		placeholderBitmap = BitmapFactory.decodeResource(
				context.getResources(), Drawables.PLACEHOLDER);
		solvedBitmap = BitmapFactory.decodeResource(
				context.getResources(), Drawables.SOLVED);
		lockedBitmap = BitmapFactory.decodeResource(
				context.getResources(), Drawables.LOCKED);
	}

	/**
	 * Cancels the row's previous task and clears its callback before recording the new one, so a
	 * slow load started for an earlier position cannot overwrite the recycled row's thumbnail.
	 */
	private void attachLoader(ImageView imageView, ThumbnailTask loader) {
		ThumbnailTask task = loaders.get(imageView.getTag());
		if (task != null) {
			task.cancel(true);
			task.callback = null;
		}
		loaders.put((Integer)imageView.getTag(), loader);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(LayoutIds.PUZZLE_ROW, null);
			LinearLayout v = (LinearLayout) view;
			ImageView image1 = v.findViewById(ViewIds.STATUS_ICON);
			ImageView image2 = v.findViewById(ViewIds.THUMBNAIL);
			// Tags are set only when the row is inflated, so a recycled row keeps the same key in
			// loaders.
			image1.setTag(random.nextInt());
			image2.setTag(random.nextInt());
		}

		String title = titles.get(position);
		if (title != null) {
			LinearLayout v = (LinearLayout) view;
			TextView text1 = v.findViewById(ViewIds.TITLE);
			text1.setText(title);

			ThumbnailTask loader = null;
			Context context = getContext();
			Resources r = context.getResources();
			if (puzzles != null) {
				ImageView image2 = v.findViewById(ViewIds.THUMBNAIL);
				ImageView image1 = v.findViewById(ViewIds.STATUS_ICON);
				int state = puzzles.get(position).state;
				if (state == 4) {
					image1.setImageResource(Drawables.SOLVED);
					image1.setContentDescription(r.getString(StringIds.SOLVED_DESC));
				} else {
					image1.setImageResource(android.R.color.transparent);					
				}
				// Rows at position unlockedCount and beyond are locked unless isPuzzleAccessible
				// allows them; with unlockedCount 2, positions 0 and 1 stay open and position 2 is
				// locked.
				if (position > unlockedCount - 1 
						&& !PuzzleListActivity.isPuzzleAccessible(
								getContext().getApplicationInfo(), purchased)) {
					image1.setImageResource(Drawables.LOCKED);
					image1.setContentDescription(r.getString(StringIds.LOCKED_DESC));
				}
				
				// State 4 starts from the placeholder bitmap, a locked row from the locked bitmap
				// and the others from null; each branch attaches a task and runs it for this
				// position.
				if (state == 4) {
					loader = new ThumbnailTask(this, placeholderBitmap, image2, puzzles, context.getCacheDir());
					attachLoader(image1, loader);
					loader.execute(position);
				} else if (state == 3) {
					loader = new ThumbnailTask(this, null, image2, puzzles, context.getCacheDir());
					attachLoader(image1, loader);
					loader.execute(position);
					image1.setContentDescription(r.getString(StringIds.IN_PROGRESS_DESC));
				} else if (position > unlockedCount - 1 
						&& !PuzzleListActivity.isPuzzleAccessible(
								getContext().getApplicationInfo(), purchased)) {
					loader = new ThumbnailTask(this, lockedBitmap, image2, puzzles, context.getCacheDir());
					attachLoader(image1, loader);
					loader.execute(position);
					image1.setContentDescription(r.getString(StringIds.LOCKED_DESC));
				} else {
					loader = new ThumbnailTask(this, null, image2, puzzles, context.getCacheDir());
					attachLoader(image1, loader);
					loader.execute(position);
					image1.setContentDescription(r.getString(StringIds.OPEN_DESC));
				}
			}
		}

		return view;
	}

	@Override
	public void onThumbnailReady(Bitmap bitmap, ImageView imageView) {
		imageView.setImageBitmap(bitmap);
	}

}
