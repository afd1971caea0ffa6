/*
 * Draws a crossword grid held in the shared CrosswordActivity.puzzle and turns touches, pinches,
 * zoom buttons and key presses into cursor moves, letter entry, scrolling and zooming, with clue
 * text shown through static CrosswordActivity helpers. The pixel size of a cell comes from the
 * view size times viewState.scale; it is recomputed in onSizeChanged and on every zoom, and the
 * scroll offsets are then clamped so they never go positive. loadPuzzle (through setPuzzleId) must
 * run before any drawing or input, because puzzle is null until then. Touch and key handlers
 * change the puzzle selection, call restoreSelection and clampScrollToView, and ask for a redraw.
 * Each letter typed is followed by a solve check that opens a finish dialog offering the next
 * puzzle, a purchase, or a rating prompt.
 */
package com.fenvidex.crossword;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ZoomButtonsController;

/**
 * Receives letters from the on-screen keyboard through onKeyEntered and zoom-button presses
 * through onZoom; onClick and onLongClick do nothing, and long presses are not consumed.
 */
public class CrosswordView extends View implements View.OnClickListener,
		View.OnLongClickListener, ZoomButtonsController.OnZoomListener, KeyboardListener {

	/**
	 * Shared across instances and set in onSizeChanged to the view's size, anchored at the origin.
	 */
	static Rect viewRect;
	// Refresh the clue on the first draw
	public static boolean firstDraw = true;
	CrosswordActivity activity;
	Drawable cursorDrawable;
	float lastTouchX;
	float lastTouchY;
	/**
	 * Cell of the previous ACTION_UP; -99 matches no grid cell, so the first tap never toggles the
	 * direction.
	 */
	int lastCellX = -99;
	int lastCellY = -99;
	long lastMoveTime = 0;
	Clue[] acrossClues;
	Clue[] downClues;
	/**
	 * Side of one cell in pixels at the current zoom; it is zero until onSizeChanged first
	 * computes it, and selectCellAt divides by it.
	 */
	int cellSize;

	ZoomButtonsController zoomButtons;

	public static Resources resources;

	/**
	 * Pixel offset of the grid from its unscrolled position; clampScroll keeps each axis between
	 * its minScroll value and 0.
	 */
	int scrollY;
	int scrollX;
	/**
	 * View size minus grid size. It is negative when the grid is larger than the view, which lets
	 * the grid scroll by up to that amount; when the grid fits, it is positive and clampScroll
	 * pins the scroll to 0.
	 */
	int minScrollX;
	int minScrollY;
	/**
	 * Point halfway between the first two pointers of a pinch; computeMidpoint updates it and
	 * zoomBy uses it as the zoom focus.
	 */
	PointF midpoint = new PointF();
	// Dragging
	private float downX;
	private float downY;
	/**
	 * Scroll offsets at the start of the gesture; a drag adds the finger's displacement to these,
	 * not to the current scroll.
	 */
	private float scrollStartX;
	private float scrollStartY;
	/**
	 * Distance from the zoom focus point to the grid origin; zoomBy multiplies it by the scale
	 * factor so the focus stays near the same screen spot.
	 */
	float dragOffsetX;
	float dragOffsetY;
	boolean isScrolling = false;

	/**
	 * The same object as CrosswordActivity.puzzle, so changes made here are visible to the
	 * activity.
	 */
	PuzzleGrid puzzle;
	protected int viewWidth;
	protected int viewHeight;
	/**
	 * Touch position in grid pixels, after scroll, padding and screen offset are removed; dividing
	 * it by cellSize gives the cell index.
	 */
	float touchX;
	float touchY;

	// Zooming
	float minZoom = 1.0f;
	float maxZoom = 3.0f;
	/**
	 * True while the current touch lies inside the grid; it enables the enlarged letter bubble and
	 * is cleared on ACTION_UP.
	 */
	boolean showCursor = false;

	/**
	 * The view's position on screen, from onSizeChanged; it is added to event coordinates so that
	 * all touch math works in screen space.
	 */
	int screenX;
	int screenY;
	/**
	 * Top of the visible window frame when the status bar is shown, otherwise 0; the bubble is
	 * lifted by this amount.
	 */
	int statusBarHeight;

	// Track zoom state
	ZoomState viewState = new ZoomState(null, 0, 0, 0, 0, 0, 0, false, 1);

	// Text of the cell under the cursor
	String clueText = "";

	/**
	 * Text sizes for clue numbers and letters, kept at 30% and 80% of cellSize by setFontSizes.
	 */
	private float numberTextSize;
	private float letterTextSize;

	/**
	 * Casts the context to CrosswordActivity, so the view works only inside that activity. On
	 * devices without multitouch it creates zoom buttons; elsewhere zoomButtons stays null, and
	 * ACTION_UP checks for that.
	 */
	public CrosswordView(Context c, AttributeSet as) {
		super(c, as);
		this.activity = (CrosswordActivity) c;
		setFocusable(true);

		resources = getResources();

		cursorDrawable = resources.getDrawable(DrawableIds.cursor);

		// Create zoom buttons if multi-touch isn't present.
		PackageManager pm = c.getPackageManager();
		boolean hasMultiTouch = pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
		if (!hasMultiTouch) { 
			zoomButtons = new ZoomButtonsController(this);
			zoomButtons.setOnZoomListener(this);
		}
	}

	/**
	 * Shows a cancelable dialog with a single OK button that dismisses it.
	 */
	private void showMessage(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage(message).setCancelable(true)
				.setNegativeButton("OK", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Euclidean distance between the first two pointers, or 0 with fewer than two; pointers at
	 * (0,0) and (30,40) give 50.
	 */
	private float getPinchDistance(MotionEvent e) {
		if (e.getPointerCount() < 2)
			return 0;
		float dx = e.getX(0) - e.getX(1);
		float dy = e.getY(0) - e.getY(1);
		return (float) Math.sqrt((dx * dx) + (dy * dy));
	}

	/**
	 * Sums the per-glyph widths, truncating each to an int, so the result can fall below the true
	 * width: two glyphs of 7.6 give 14, not 15. An empty string gives 0.
	 */
	private int measureText(Paint paint, String s) {
		int result = 0;
		float[] arr = new float[s.length()];

		paint.getTextWidths(s, arr);
		for (int i = 0; i < arr.length; i++) {
			result += (int) arr[i];
		}

		return result;
	}

	/**
	 * Multiplies the stored scale by a factor, clamps it to [minZoom, maxZoom], recomputes
	 * cellSize and the fonts, then moves the scroll so the focus point stays near where it was. A
	 * factor of 0 (revealSolution, resetZoom) makes the scale 0, which the clamp raises to
	 * minZoom, so zoomBy(e, 0) returns to fit-to-view.
	 */
	private void zoomBy(MotionEvent e, final float scale) {
		viewState.scale *= scale;

		// With a null event the offsets already stored by the touch handler are used.
		if (e != null) {
			dragOffsetX = e.getX() - scrollX;
			dragOffsetY = e.getY() - scrollY;
		}

		// Limit scale
		if (viewState.scale > maxZoom)
			viewState.scale = maxZoom;
		if (viewState.scale < minZoom) {
			viewState.scale = minZoom;
		}

		cellSize = computeCellSize();
		setFontSizes(cellSize);

		// The focus is the pinch midpoint while pinching, otherwise the last touchX/touchY. For
		// example, midpoint.x 200, dragOffsetX 100 and factor 1.5 give scrollX 50, which
		// clampScroll then lowers to 0.
		if (viewState.pinching) {
			scrollX = (int) (midpoint.x - (dragOffsetX * scale));
			scrollY = (int) (midpoint.y - (dragOffsetY * scale));
		} else {
			scrollX = (int) (touchX - (dragOffsetX * scale));
			scrollY = (int) (touchY - (dragOffsetY * scale));
		}

		// Recomputed from the new cellSize before clamping, because the grid's pixel size has just
		// changed.
		minScrollX = viewWidth - (puzzle.width * cellSize);
		minScrollY = viewHeight - (puzzle.height * cellSize);
		clampScroll();
	}

	/**
	 * Rescales like zoomBy, but centerGrid then sets the scroll from the anchor cell, so after a
	 * rescale caused by the keyboard the selected cell ends up in the middle of the view.
	 */
	private void zoomAroundPoint(MotionEvent e, final float scale) {
		viewState.scale *= scale;

		if (e != null) {
			dragOffsetX = e.getX() - scrollX;
			dragOffsetY = e.getY() - scrollY;
		}

		// Limit scale
		if (viewState.scale > maxZoom)
			viewState.scale = maxZoom;
		if (viewState.scale < minZoom) {
			viewState.scale = minZoom;
		}

		cellSize = computeCellSize();
		setFontSizes(cellSize);

		scrollX = (int) (touchX - (dragOffsetX * viewState.scale));
		scrollY = (int) (touchY - (dragOffsetY * viewState.scale));
		minScrollX = viewWidth - (puzzle.width * cellSize);
		minScrollY = viewHeight - (puzzle.height * cellSize);
		// Then center on the current cell
		centerGrid();
	}

	// Center grid in middle of view
	private void centerGrid() {
		// Puts the anchor cell in the middle of the view. With cellSize 40 and viewWidth 480,
		// anchorX 10 gives -400 + 220 = -180, while anchorX 5 gives 20, which clampScroll lowers
		// to 0.
		scrollX = -(puzzle.anchorX * cellSize) + (((viewWidth - cellSize) / 2));
		scrollY = -(puzzle.anchorY * cellSize) + (((viewHeight - cellSize) / 2));
		clampScroll();
	}

	/**
	 * Grid width in pixels; the padding, the background and the border also use it as the grid's
	 * height.
	 */
	int gridPixels;
	/**
	 * Padding that centres the grid; onDraw and selectCellAt each recompute it with their own
	 * rule.
	 */
	private int gridOffsetX;
	private int gridOffsetY;

	/**
	 * Draws the enlarged letter bubble one bubble height above the finger. With cellSize 40 the
	 * bubble is 80 px square; with startY 600 and a 50 px status bar it spans 350 to 430
	 * vertically, centred on startX.
	 */
	private void drawClue(Canvas canvas, Paint paint, int fontHeight) {
		int size = cellSize * 2;
		int orientation = getResources().getConfiguration().orientation;
		int left = (int) (viewState.startX - (size / 2));
		int top = (int) (viewState.startY - size * 2.5 - statusBarHeight);
		int right = (int) (viewState.startX + (size / 2));
		int bottom = (int) (viewState.startY - size * 1.5 - statusBarHeight);
		// Don't let the clue hint go off the top of the screen.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Don't overlap the word hint
			if (top < 0) {
				top = (int) (viewState.startY + size);
				bottom = (int) (viewState.startY + size * 2);
			}
			left -= CrosswordActivity.hintView.getWidth();
			right -= CrosswordActivity.hintView.getWidth();
		} else {
			// Don't overlap the word hint
			if (top < CrosswordActivity.hintView.getHeight()) {
				// Display underneath the cell, with some margin for the cursor
				// upper edge
				top = (int) (viewState.startY + size);
				bottom = (int) (viewState.startY + size * 2);
			}
			float offset = viewState.startY - scrollY - gridOffsetY;
			// Drawing changes touchY here, and zoomBy reads touchY as its focus when no pinch is
			// active.
			touchY = offset - CrosswordActivity.hintView.getHeight();
			top -= CrosswordActivity.hintView.getHeight();
			bottom -= CrosswordActivity.hintView.getHeight();
		}
		cursorDrawable.setBounds(left, top, right, bottom);
		cursorDrawable.draw(canvas);
		// Draw clue number
		String n = puzzle.clueNumberAt(puzzle.cursorX, puzzle.cursorY);
		// The clue number is drawn just above the bubble's top-left corner, at twice the grid
		// number size.
		if (n != null) {
			int width = measureText(paint, n);
			int vert_text_offset = (int) (paint.getFontMetrics().top + paint
					.getFontMetrics().bottom);
			paint.setColor(resources.getColor(ColorIds.clueNumber));
			paint.setTextSize(numberTextSize * 2);
			canvas.drawText(n, left + (width / 6), top
					- (vert_text_offset * 7 / 6), paint);
		}
		// The letter is drawn at twice the grid letter size and centred horizontally in the
		// bubble.
		paint.setTextSize(letterTextSize * 2);
		int width = measureText(paint, clueText);
		paint.setColor(resources.getColor(ColorIds.clueBackground));
		paint.setStyle(Paint.Style.FILL);

		paint.setColor(resources.getColor(ColorIds.clueText));
		// fontHeight is the caller's font-metric top + bottom, normally negative; with size 80 and
		// fontHeight -30 the baseline sits (80 + 60) / 2 = 70 px below the bubble top.
		canvas.drawText(clueText, left + (size - width) / 2, top
				+ (size - fontHeight * 2) / 2, paint);
	}

	/**
	 * When a tap lands on a blocked cell, moves it to the neighbour if the touch lies in the outer
	 * third of the cell. With cellSize 30, an offset of 5 moves left, 25 moves right and 10 to 20
	 * stays; the bounds keep x within 0 to width - 1.
	 */
	private int adjustColumn(int x, float touchX) {
		float xOffset = touchX % cellSize;
		if (xOffset < (cellSize / 3) && x > 0) {
			x--;
		} else if (xOffset > ((cellSize * 2) / 3)
				&& x < (puzzle.width - 1)) {
			x++;
		}
		return x;
	}

	/**
	 * The same outer-third nudge as adjustColumn, applied to rows.
	 */
	private int adjustRow(int y, float touchY) {
		float yOffset = touchY % cellSize;
		if (yOffset < (cellSize / 3) && y > 0) {
			y--;
		} else if (yOffset > ((cellSize * 2) / 3)
				&& y < (puzzle.height - 1)) {
			y++;
		}
		return y;
	}

	/**
	 * Fills the anchor cell, not the cursor cell, inset by one pixel so the grid lines stay
	 * visible.
	 */
	private void drawCursor(Canvas canvas, Paint paint) {
		paint.setColor(resources.getColor(ColorIds.cursor));
		int x = gridOffsetX + scrollX + (puzzle.anchorX * cellSize) + 1;
		int y = gridOffsetY + scrollY + (puzzle.anchorY * cellSize) + 1;
		canvas.drawRect(x, y, x + cellSize - 1, y + cellSize - 1, paint);
	}

	/**
	 * Fills every cell of the current word; when the cursor is on a block it uses the anchor cell
	 * and returns false. wordIndex[x][y][0] and [1] give the across and down word index, and the
	 * length comes from entry [2]. For an across word of length 4 covering x = 3..6 with the
	 * cursor at 5, the loop stops at 2, steps back to 3 and fills 3..6.
	 */
	private boolean drawHighlight(Canvas canvas, Paint paint) {
		int x = puzzle.cursorX;
		int y = puzzle.cursorY;
		boolean showHighlight = true;
		if (puzzle.isBlocked(puzzle.cursorX, puzzle.cursorY)) {
			x = puzzle.anchorX;
			y = puzzle.anchorY;
			showHighlight = false;
		}
		boolean across = puzzle.autoDirection();
		int wordNumber = puzzle.wordIndexAt(across, x, y);

		paint.setColor(resources.getColor(ColorIds.highlight));
		if (across) {
			String word = puzzle.acrossEntries[wordNumber][2];
			if (word != null) {
				int length = word.length();
				// Walks left until x is -1 or the cell belongs to another word; x++ then returns
				// to the word's first cell.
				for (; x >= 0 && puzzle.wordIndex[x][y][0] == wordNumber; x--)
					;
				x++;
				int left = gridOffsetX + scrollX + 1;
				left += x * cellSize;
				int top = gridOffsetY + scrollY + 1;
				top += y * cellSize;
				int right = left + (length * cellSize) - 1;
				int bottom = top + cellSize - 1;
				canvas.drawRect(left, top, right, bottom, paint);
			}
		} else {
			String word = puzzle.downEntries[wordNumber][2];
			if (word != null) {
				int length = word.length();
				for (; y >= 0 && puzzle.wordIndex[x][y][1] == wordNumber; y--)
					;
				y++;

				// Drawing a down highlight also copies that clue's number and text into the
				// selection.
				String[] r = puzzle.downEntries[wordNumber];
				puzzle.selection.clueNumber = r[0];
				puzzle.selection.clueText = r[1];

				int left = gridOffsetX + scrollX + 1;
				left += x * cellSize;
				int top = gridOffsetY + scrollY + 1;
				top += y * cellSize;
				int right = left + cellSize - 1;
				int bottom = top + (length * cellSize) - 1;
				canvas.drawRect(left, top, right, bottom, paint);
			}
		}
		return showHighlight;
	}

	// Keep scrolled view visible
	private void clampScrollToView() {
		PuzzleCursor cur = puzzle;
		if (scrollX + (cur.anchorX * cellSize) < 0) {
			scrollX = -(cur.anchorX * cellSize) + (cellSize / 2);
		}
		if (scrollX + (cur.anchorX * cellSize) > (viewWidth - cellSize)) {
			scrollX = -(cur.anchorX * cellSize) + (viewWidth - cellSize)
					- (cellSize / 2);
		}
		if (scrollY + (cur.anchorY * cellSize) < 0) {
			scrollY = -(cur.anchorY * cellSize) + (cellSize / 2);
		}
		if (scrollY + (cur.anchorY * cellSize) > (viewHeight - cellSize)) {
			scrollY = -(cur.anchorY * cellSize) + (viewHeight - cellSize)
					- (cellSize / 2);
		}
		clampScroll();
	}

	// Keep within scrolling boundaries
	private void clampScroll() {
		if (scrollX < minScrollX) {
			scrollX = minScrollX;
		}
		if (scrollX > 0) {
			scrollX = 0;
		}
		if (scrollY < minScrollY) {
			scrollY = minScrollY;
		}
		if (scrollY > 0) {
			scrollY = 0;
		}
	}

	// Get the midpoint of a pinch event
	private void computeMidpoint(PointF midpoint, MotionEvent e) {

		if (e.getPointerCount() < 2)
			return;

		float x = (e.getX(0) + e.getX(1)) / 2;
		float y = (e.getY(0) + e.getY(1)) / 2;
		midpoint.set(x, y);
	}

	/**
	 * Turns a touch into a cell. It recomputes the padding, records the gesture start and the
	 * scroll, converts the touch to grid pixels, and hides the bubble without changing the
	 * selection if the touch is outside the grid. Otherwise it clamps the indices, nudges off
	 * blocks, moves cursor, anchor and selection there, and refreshes the clue when the cell is
	 * open.
	 */
	private void selectCellAt(MotionEvent e) {
		gridPixels = puzzle.width * cellSize;
		int viewX = this.getLeft();
		int viewY = this.getTop();
		// Find padding needed to center grid
		gridOffsetX = 0;
		gridOffsetY = 0;
		// Centring padding applies only at exactly minZoom in portrait; when zoomed in, only the
		// screen offset is used.
		if (viewState.scale == minZoom
				&& Resources.getSystem().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			gridOffsetX = ((viewWidth - gridPixels) / 2) + screenX;
			gridOffsetY = ((viewHeight - gridPixels) / 2) + screenY;
		} else {
			// When zoomed in, only include screen offset
			gridOffsetX = screenX;
			gridOffsetY = screenY;
		}
		// The touch in screen coordinates; drags and the bubble position are measured from it.
		viewState.startX = e.getX() + screenX;
		viewState.startY = e.getY() + screenY;
		scrollStartX = scrollX;
		scrollStartY = scrollY;
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			touchX = viewState.startX - scrollX - gridOffsetX
					- CrosswordActivity.hintView.getWidth();
			touchY = viewState.startY - scrollY - gridOffsetY;
		} else {
			touchX = viewState.startX - scrollX - gridOffsetX;
			touchY = viewState.startY - scrollY - gridOffsetY;
		}
		
		// If selection is outside grid, erase it.
		float inputX = e.getX() + screenX;
		float inputY = e.getY() + screenY;
		// A touch beyond any edge of the grid only clears the bubble.
		if (inputX < gridOffsetX + scrollX + viewX
				|| inputX > gridOffsetX + scrollX + viewX + gridPixels) {
			showCursor = false;
			postInvalidate();
			return;
		}
		if (inputY < gridOffsetY + scrollY + viewY - screenY
				|| inputY > gridOffsetY + scrollY + viewY + gridPixels) {
			showCursor = false;
			postInvalidate();
			return;
		}
		showCursor = true;
		// Integer division picks the cell: touchX 95 with cellSize 40 gives column 2; small
		// negative values truncate to 0 and the clamps below catch the rest.
		int cellX = (int) (touchX / cellSize);
		int cellY = (int) (touchY / cellSize);
		// Keep the cell inside the grid
		if (cellX >= puzzle.width)
			cellX = puzzle.width - 1;
		if (cellY >= puzzle.height)
			cellY = puzzle.height - 1;
		if (cellX < 0)
			cellX = 0;
		if (cellY < 0)
			cellY = 0;
		// If the nudged cell is still blocked, the cursor still moves onto it, but the clue is not
		// refreshed.
		if (puzzle.isBlocked(cellX, cellY)) {
			// Offset clicking from block by a pixel, so pressing on the corners
			// of a cell picks that cell instead of
			// a block.
			cellX = adjustColumn(cellX, touchX);
			cellY = adjustRow(cellY, touchY);
		}
		if (!puzzle.isBlocked(cellX, cellY)) {
			puzzle.cursorX = cellX;
			puzzle.cursorY = cellY;
			puzzle.anchorX = cellX;
			puzzle.anchorY = cellY;
			puzzle.selection.setCursor(cellX, cellY);
		}
		puzzle.cursorX = cellX;
		puzzle.cursorY = cellY;
		puzzle.anchorX = cellX;
		puzzle.anchorY = cellY;
		puzzle.selection.setCursor(cellX, cellY);

		if (!puzzle.isBlocked(cellX, cellY)) {
			refreshClue();
		}
	}

	/**
	 * Copies the cursor cell's text for the bubble and remembers the touch position.
	 */
	private void updateClueText() {
		String word = puzzle.cellText(puzzle.cursorX, puzzle.cursorY);
		clueText = word.trim();
		lastTouchX = touchX;
		lastTouchY = touchY;
	}

	/**
	 * Binds the activity's puzzle, builds the clue arrays and the selection, and starts the cursor
	 * at the puzzle's start cell when it is unset (-1).
	 */
	private void loadPuzzle() {
		puzzle = CrosswordActivity.puzzle;
		buildClueLists();
		puzzle.createSelection();
		setLongClickable(true);
		setOnLongClickListener(this);
		if (puzzle.cursorX == -1 || puzzle.cursorY == -1) {
			puzzle.cursorX = puzzle.startX;
			puzzle.cursorY = puzzle.startY;
		}
		refreshClue();	
	}

	/**
	 * findNextUnsolved decides the positive button: -2 in the lite build offers a purchase, a
	 * value of 0 or more offers the next puzzle, and any other value leaves only Cancel. Cancel
	 * also drives the rating-prompt counter.
	 */
	private void showFinishDialog(String message) {
		final Context context = getContext();
		final int next = activity.findNextUnsolved();
		// -2: no further puzzle in this pack
		if (next == -2) {
			if (AppConfig.isLiteBuild(context.getApplicationInfo())) {
				message = "Congratulations!\nTap to buy the full game, or Cancel and press Back to play a new pack.";
			} else {
				message = context.getString(StringIds.packCompleted);
			}
		}
		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
		builder.setMessage(message).setCancelable(true)
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						{
							// Show rating prompt
							final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
							int puzzleSolvedCount = prefs.getInt("puzzleSolvedCount", 0);
							final SharedPreferences.Editor editor = prefs.edit();

							// Count solved puzzles for the rating prompt, unless the user declined rating
							if (prefs.getBoolean("dontshowagain", false)) {
								return;
							}
							++puzzleSolvedCount;
							editor.putInt("puzzleSolvedCount", puzzleSolvedCount);
							editor.apply();
							if (canShowRating(getContext())) {
								boolean pastInstallDelay = RatingPreferences.isPastInstallDelay(prefs);
								boolean pastLaunchDelay = RatingPreferences.isPastLaunchDelay(prefs);
								boolean showRatingPrompt = pastInstallDelay
										&& pastLaunchDelay
										&& !prefs.getBoolean("fedBackToUs", false)
										&& !prefs.getBoolean("ratingVisited", false);

								if (showRatingPrompt && puzzleSolvedCount > 2) {
									// Remember the time that we showed the nag
									editor.putLong("lastNagTime", System.currentTimeMillis());
									editor.apply();
									PromptDialogs.showFirstPrompt(getContext(), editor, (Activity) context);
								}
							}
						}
					}
				});

		if (next == -2) {
			if (AppConfig.isLiteBuild(activity.getApplicationInfo())) {
				builder.setPositiveButton("Buy full game", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						activity.finishWithShowInApp();
					}
				});
			}
		} else if (next >= 0) {
			builder.setPositiveButton("Next puzzle", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					activity.openPuzzle(next);
				}
			});
		}
		final androidx.appcompat.app.AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Zooms back to fit (factor 0 is clamped to minZoom) and turns on error highlighting; the next
	 * touch or typed letter turns it off through hideSolution.
	 */
	public void revealSolution() {
		zoomBy(null, 0);
		showSolution = true;
		postInvalidate();
	}

	/**
	 * Ratio of the full view height to the height left beside the small keyboard, applied by
	 * onSizeChanged once pendingRescale is set; a height of 600 with a 200 px keyboard gives 1.5.
	 */
	private float keyboardScale = 1.0f;
	private boolean pendingRescale;

	/**
	 * Shows the small keyboard and returns its height, except in landscape with a hidden hardware
	 * keyboard, where it returns 0. forceSoftKeyboard makes the code treat any hardware keyboard
	 * as absent. In landscape it also queues a rescale so the grid fills the space left beside the
	 * keyboard.
	 */
	protected int toggleKeyboard(MotionEvent event) {
		if (BaseCrosswordActivity.forceSoftKeyboard) {
			CrosswordActivity.hardKeyboardPresent = false;
			CrosswordActivity.hardKeyboardHidden = false;
		}
		int smallKeyboardHeight = 0;
		if (Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (CrosswordActivity.hardKeyboardPresent) {
				if (CrosswordActivity.hardKeyboardHidden) {
					return 0;
				} else {
					CrosswordActivity.showSmallKeyboard();
					smallKeyboardHeight = CrosswordActivity.smallKeyboard.getKeyboard().getHeight();
					// Scale to fill grid view.
					keyboardScale = (float) getHeight() / ((float) getHeight() - smallKeyboardHeight);
					pendingRescale = true;
				}
			} else {
				CrosswordActivity.showSmallKeyboard();
				smallKeyboardHeight = CrosswordActivity.smallKeyboard.getKeyboard().getHeight();
				// Scale to fill grid view.
				keyboardScale = (float) getHeight() / ((float) getHeight() - smallKeyboardHeight);
				pendingRescale = true;
			}
		} else {
			CrosswordActivity.showSmallKeyboard();
			smallKeyboardHeight = CrosswordActivity.smallKeyboard.getKeyboard().getHeight();
		}
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				&& CrosswordActivity.smallKeyboard.getVisibility() == View.VISIBLE) {
			CrosswordActivity.keyboardWasShown = true;
		} else {
			CrosswordActivity.keyboardWasShown = false;
		}
		return smallKeyboardHeight;
	}

	/**
	 * Blocked cells ignore input. Delete and space write '.', which marks an empty cell; other
	 * characters are uppercased if they are letters, stored, and the cursor advances. The optional
	 * jump to the next clue follows, then the solve check, which runs after the cursor move so the
	 * dialog comes when the last letter lands.
	 */
	@Override
	public void onKeyEntered(char ch, int keyCode) {
		if (puzzle.isBlocked(puzzle.cursorX, puzzle.cursorY)) {
			return;
		}
		// Handle backspace curcumstances
		if (keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_SPACE) {
			puzzle.selection.setLetter('.');

			if (keyCode == KeyEvent.KEYCODE_SPACE) {
				if (!BaseCrosswordActivity.stationarySpace) {
					puzzle.selection.advanceCursor(true, false);
				}
			} else if ((puzzle.selection.across && !puzzle.selection.canStepBackAcross())
					|| (!puzzle.selection.across && !puzzle.selection.canStepBackDown())) {
				if (!BaseCrosswordActivity.stationaryDelete) {
					puzzle.selection.deleteLetter();
				}
			}

			puzzle.restoreSelection();
			clampScrollToView();
			postInvalidate();
			return;
		}
		// Captured before the letter is set, so the jump rules can tell whether this keystroke
		// completed the word.
		boolean wordWasFull = puzzle.selection.isWordFull();
		boolean cellWasFilled = puzzle.selection.isCellFilled();

		if (Character.isLetter(ch)) {
			ch = Character.toUpperCase(ch);
		}
		puzzle.selection.setLetter(ch);
		boolean cellFull = puzzle.selection.isCellFilled();
		boolean advanced = puzzle.selection.advanceCursor(false, wordWasFull);
		boolean wordFull = puzzle.selection.isWordFull();

		// When the word was already full, the jump needs the word to still be full and either
		// jumpToFilledCells or an advanced cursor. When it was not full, the jump happens once
		// this key fills it, with cell-filled or jumpToFilledCells required.
		if (BaseCrosswordActivity.jumpToNextClue) {
			if (wordWasFull && cellWasFilled) {
				if (BaseCrosswordActivity.jumpToFilledCells && wordFull) {
					puzzle.selectNextWord();
					CrosswordActivity.showClueText(puzzle.currentClue().text);
				} else if (advanced && wordFull) {
					puzzle.selectNextWord();
					CrosswordActivity.showClueText(puzzle.currentClue().text);
				}
			} else if (!wordWasFull) {
				// Advance to next word when change typed that fills word
				if ((advanced && wordFull)
						|| (BaseCrosswordActivity.jumpToFilledCells && puzzle
								.isWordComplete(puzzle.selection.across))) {
					if (BaseCrosswordActivity.jumpToFilledCells || cellFull) {
						puzzle.selectNextWord();
						CrosswordActivity.showClueText(puzzle.currentClue().text);
					}
				}
			}
		}

		hideSolution();
		puzzle.restoreSelection();
		if (advanced) {
			refreshClue();
		}
		clampScrollToView();
		if (puzzle.checkSolved()) {
			showCompletionDialog();
		}
		postInvalidate();
	}

	/**
	 * Redraws only when the reveal was actually on.
	 */
	public void hideSolution() {
		if (showSolution) {
			showSolution = false;
			postInvalidate();
		}
	}

	private boolean showSolution = false;
	

	/**
	 * Hides the keyboard, clears the pending keyboard scale and zooms back to fit; it returns 0 as
	 * the new keyboard height, just as toggleKeyboard returns a height.
	 */
	protected int resetZoom(MotionEvent e) {
		CrosswordActivity.hideSmallKeyboard();
		keyboardScale = 0.0f;
		zoomBy(e, 0);
		CrosswordActivity.keyboardWasShown = false;
		return 0;
	}

	/**
	 * The integer division happens before the float conversion, so the base size is floored. For a
	 * 480x700 view and a 15x15 grid the sizes are 32 and 46; the smaller, 32, keeps the whole grid
	 * visible and becomes 48 at scale 1.5.
	 */
	protected int computeCellSize() {
		// Fit grid to width, then height
		final float cellWidth = viewWidth / puzzle.width;
		final float cellHeight = viewHeight / puzzle.height;
		if (cellWidth < cellHeight) {
			return (int) (cellWidth * viewState.scale);
		} else {
			return (int) (cellHeight * viewState.scale);
		}
	}

	/**
	 * Builds one Clue per entry, in entry order, so array positions match the word indexes stored
	 * in wordIndex.
	 */
	public void buildClueLists() {
		acrossClues = new Clue[puzzle.acrossEntries.length];
		downClues = new Clue[puzzle.downEntries.length];
		for (int i = 0; i < puzzle.acrossEntries.length; i++) {
			Clue clue = new Clue("ACROSS", puzzle.acrossEntries[i][0],
					puzzle.acrossEntries[i][1], "");
			acrossClues[i] = clue;
		}
		for (int i = 0; i < puzzle.downEntries.length; i++) {
			Clue clue = new Clue("DOWN", puzzle.downEntries[i][0],
					puzzle.downEntries[i][1], "");
			downClues[i] = clue;
		}
	}

	/**
	 * The drawing order matters: background, highlight and cursor, grid lines, blocks, error fills
	 * and numbers, letters, a border repainted on top, the bubble, and then the one-time welcome
	 * message. Here the centring padding applies in portrait whenever the grid is smaller than the
	 * view, whatever the zoom.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// The flag is static, so the clue refresh on first draw is shared by every instance.
		if (firstDraw) {
			firstDraw = false;
			refreshClue();
		}
		// Find grid padding
		gridPixels = puzzle.width * cellSize;
		gridOffsetX = 0;
		gridOffsetY = 0;
		if (Resources.getSystem().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			if (viewWidth > gridPixels)
				gridOffsetX = (viewWidth - gridPixels) / 2;
			if (viewHeight > gridPixels)
				gridOffsetY = (viewHeight - gridPixels) / 2;
		}
		Paint paint = new Paint();
		paint.setAntiAlias(false);
		// Fill with background color
		paint.setColor(resources.getColor(ColorIds.background));
		canvas.drawRect(gridOffsetX, gridOffsetY, gridOffsetX + gridPixels,
				gridOffsetY + gridPixels, paint);
		// Highlight current word.
		if (!puzzle.isBlocked(puzzle.cursorX, puzzle.cursorY)) {
			drawHighlight(canvas, paint);
			drawCursor(canvas, paint);
		}

		paint.setColor(resources.getColor(ColorIds.gridLine));
		// width + 1 vertical and height + 1 horizontal lines close both outer edges.
		for (int x = 0; x < puzzle.width + 1; x++) {
			int xpos = gridOffsetX + scrollX + (x * cellSize);
			int ypos = gridOffsetY + scrollY + 0;
			int ypos2 = gridOffsetY + scrollY + (puzzle.height * cellSize);
			canvas.drawLine(xpos, ypos, xpos, ypos2, paint);
		}
		for (int y = 0; y < puzzle.height + 1; y++) {
			int xpos = gridOffsetX + scrollX + 0;
			int ypos = gridOffsetY + scrollY + (y * cellSize);
			int xpos2 = gridOffsetX + scrollX + (puzzle.width * cellSize);
			canvas.drawLine(xpos, ypos, xpos2, ypos, paint);
		}
		paint.setColor(resources.getColor(ColorIds.blockedCell));
		for (int x = 0; x < puzzle.width; x++) {
			for (int y = 0; y < puzzle.height; y++) {
				// Solution index is x + y * width: the solution is stored row by row.
				char solutionChar = puzzle.solution.charAt(x
						+ y * puzzle.width);
				int left = gridOffsetX + scrollX + (x * cellSize);
				int top = gridOffsetY + scrollY + (y * cellSize);
				int right = left + cellSize;
				int bottom = top + cellSize;
				// A '.' in the solution marks a blocked cell.
				if (solutionChar == '.')
					canvas.drawRect(left, top, right, bottom, paint);
			}
		}
		// Turn on anti-aliasing for text
		paint.setAntiAlias(true);
		// Draw clue numbers
		paint.setColor(resources.getColor(ColorIds.clueNumber));
		paint.setTextSize(numberTextSize);
		int vert_text_offset = (int) (paint.getFontMetrics().top + paint
				.getFontMetrics().bottom);
		for (int y = 0; y < puzzle.height; y++) {
			for (int x = 0; x < puzzle.width; x++) {
				// Same x + y * width indexing as the blocked-cell pass; both must stay in step
				// with how the solution string is laid out.
				char solutionChar = puzzle.solution.charAt(x + y * puzzle.width);
				char cellChar = puzzle.cells[x][y];
				// Highlight errors
				if ((BaseCrosswordActivity.hints || showSolution) && solutionChar != '.' && cellChar != '.'
						&& cellChar != ' ' && solutionChar != cellChar) {
					int left = gridOffsetX + scrollX + (x * cellSize) + 1;
					int top = gridOffsetY + scrollY + (y * cellSize) + 1;
					int right = left + cellSize - 1;
					int bottom = top + cellSize - 1;
					if (x == puzzle.cursorX && y == puzzle.cursorY) {
						// Current cell has an error: draw a smaller rect inside the cursor
						int adjust = (cellSize / 8);
						left += adjust;
						top += adjust;
						right -= adjust;
						bottom -= adjust;
						paint.setColor(resources.getColor(ColorIds.errorCell));
						canvas.drawRect(left, top, right, bottom, paint);
					} else {
						paint.setColor(resources.getColor(ColorIds.errorCell));
						canvas.drawRect(left, top, right, bottom, paint);
					}
				}
				paint.setColor(resources.getColor(ColorIds.clueNumber));
				String n = puzzle.clueNumberAt(x, y);
				if (n != null) {
					// Numbers sit in the cell's top-left corner with small margins, shifted by the
					// font's top and bottom metrics so they fall inside the cell.
					canvas.drawText(n, gridOffsetX + scrollX + (x * cellSize)
							+ 2 + 0, gridOffsetY + scrollY + (y * cellSize) + 3
							+ 0 - vert_text_offset, paint);
				}
			}
		}
		// Draw letters
		paint.setColor(resources.getColor(ColorIds.userLetter));
		paint.setTextSize(letterTextSize);
		vert_text_offset = (int) (paint.getFontMetrics().top + paint
				.getFontMetrics().bottom);
		for (int y = 0; y < puzzle.height; y++) {
			for (int x = 0; x < puzzle.width; x++) {
				char ch = puzzle.cells[x][y];
				// '.' is a blank or blocked cell, so no glyph is drawn.
				if (ch == '.')
					continue;
				float[] arr = new float[1];
				String s = ch + "";
				paint.getTextWidths(s, arr);
				// The measured glyph width centres the letter: with cellSize 40 and a width of 24
				// it starts 8 px into the cell.
				int textWidth = (int) arr[0];
				// Third use of the x + y * width index; change all three together.
				char solutionChar = puzzle.solution.charAt(x + y * puzzle.width);
				char cellChar = puzzle.cells[x][y];
				// Highlight errors
				if ((BaseCrosswordActivity.hints || showSolution) && solutionChar != '.'
						&& cellChar != '.'
						&& cellChar != ' '
						&& solutionChar != cellChar) {
					paint.setColor(resources.getColor(ColorIds.wrongLetter));
					canvas.drawText(
							s,
							gridOffsetX + scrollX + (x * cellSize)
									+ ((cellSize - textWidth) / 2), gridOffsetY
									+ scrollY + (y * cellSize) + (cellSize - vert_text_offset)
									/ 2, paint);
					// Restores the normal letter colour for the following cells.
					paint.setColor(resources.getColor(ColorIds.userLetter));	
				} else {
					canvas.drawText(
							s,
							gridOffsetX + scrollX + (x * cellSize)
									+ ((cellSize - textWidth) / 2), gridOffsetY
									+ scrollY + (y * cellSize) + (cellSize - vert_text_offset)
									/ 2, paint);
				}
			}
		}
		// Repaint grid border, over red error rects
		paint.setColor(resources.getColor(ColorIds.cursorOutline));
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(scrollX + gridOffsetX, scrollY + gridOffsetY, scrollX
				+ gridOffsetX + gridPixels, scrollY + gridOffsetY + gridPixels,
				paint);
		// Restores the fill style, because drawClue and later passes expect filled shapes.
		paint.setStyle(Paint.Style.FILL);

		// The bubble is shown only at fit zoom, without a pinch and while a touch is inside the
		// grid.
		if (showCursor && !clueText.equals("0") && viewState.scale == minZoom
				&& !viewState.pinching) {
			drawClue(canvas, paint, vert_text_offset);
		}
		// The static flag means the welcome text is shown once per process, and only after the
		// preferences have loaded; storeFlavor picks which text.
		if (!BaseCrosswordActivity.welcomePopupShown && BaseCrosswordActivity.prefsLoaded) {
			String message;
			if (AppConfig.storeFlavor.equals("bb")) { 
				message = getContext().getString(StringIds.introBbMessage);
			} else {
				message = getContext().getString(StringIds.introMessage);
			}
			showMessage(message);
			BaseCrosswordActivity.welcomePopupShown = true;
		}
	}

	/**
	 * Delete and space here also skip the blocked-cell check. Back with no repeat goes to the
	 * activity. Keys whose printed label is a letter use the same path as the on-screen keyboard.
	 * On a crossing cell, a D-pad press across the current direction switches direction instead of
	 * moving.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Unlike onKeyEntered, delete here ignores the stationaryDelete setting.
		if (keyCode == KeyEvent.KEYCODE_SPACE || keyCode == KeyEvent.KEYCODE_DEL) {
			puzzle.selection.setLetter('.');
			if (keyCode == KeyEvent.KEYCODE_SPACE) {
				if (!BaseCrosswordActivity.stationarySpace) {
					puzzle.selection.advanceCursor(true, false);
				}
			} else if ((puzzle.selection.across && !puzzle.selection.canStepBackAcross())
					|| (!puzzle.selection.across && !puzzle.selection.canStepBackDown())) {
				puzzle.selection.deleteLetter();
			}
			puzzle.restoreSelection();
			clampScrollToView();
			postInvalidate();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {
				activity.onBackPressed();
				return true;
			}
		}
		// The virtual keyboard map turns a hardware key code into its printed label.
		KeyCharacterMap kmap = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
		char displayKey = kmap.getDisplayLabel(keyCode);

		if (Character.isLetter(displayKey)) {
			onKeyEntered(displayKey, keyCode);
			return true;
		}
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_DPAD_UP:
			boolean handled = true; 
			if (puzzle.isCrossing() && puzzle.selection.across) {
				puzzle.selection.across = !puzzle.selection.across;
			} else {
				puzzle.selection.moveUp();
			}
			if (handled) {
				puzzle.restoreSelection();
				clampScrollToView();
				// The clue is refreshed only when a listener is set; the clamp and the redraw
				// happen regardless.
				if (gridListener != null) {
					refreshClue();
				}
				postInvalidate();
				return true;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			handled = true;
			if (puzzle.isCrossing() && puzzle.selection.across) {
				puzzle.selection.across = !puzzle.selection.across;
			} else {
				puzzle.selection.moveDownCell(false, true);
			}
			if (handled) {
				puzzle.restoreSelection();
				clampScrollToView();
				if (gridListener != null) {
					refreshClue();
				}
				postInvalidate();
				return true;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			handled = true;
			if (puzzle.isCrossing() && !puzzle.selection.across) {
				puzzle.selection.across = !puzzle.selection.across;
			} else {
				puzzle.selection.moveLeft();
			}
			if (handled) {
				puzzle.restoreSelection();
				clampScrollToView();
				if (gridListener != null) {
					refreshClue();
				}
				postInvalidate();
				return true;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			handled = true;
			if (puzzle.isCrossing() && !puzzle.selection.across) {
				puzzle.selection.across = !puzzle.selection.across;
			} else {
				puzzle.selection.moveRight(false, true);
			}
			if (handled) {
				puzzle.restoreSelection();
				clampScrollToView();
				if (gridListener != null) {
					refreshClue();
				}
				postInvalidate();
				return true;
			}
			break;
		}
		// Every other key gets the View's default handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Records the screen position and the status-bar height, stores the new size, applies any
	 * pending keyboard rescale, then recomputes cellSize and the fonts. The width and height must
	 * be stored first, because zoomAroundPoint and computeCellSize divide by them.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int old_w, int old_h) {
		CrosswordActivity.refreshKeyboardState();
		int[] location = new int[2];
		this.getLocationOnScreen(location);
		screenY = location[1];
		screenX = location[0];

		if (BaseCrosswordActivity.showStatusBar) {
			Rect rect = new Rect();
			Window window = ((Activity) getContext()).getWindow();
			// The top of the visible display frame is the height the status bar takes.
			window.getDecorView().getWindowVisibleDisplayFrame(rect);
			statusBarHeight = rect.top;
		} else {
			statusBarHeight = 0;
		}

		if (Build.MANUFACTURER.equalsIgnoreCase("Amazon")) {
			if (Build.MODEL.equalsIgnoreCase("KFTT") ||
					Build.MODEL.equalsIgnoreCase("KFOT") ||
					Build.MODEL.equalsIgnoreCase("KFJWA") ||
					Build.MODEL.equalsIgnoreCase("KFJWI")) {
			}
		}

		viewWidth = w;
		viewHeight = h;
		if (pendingRescale) {
			zoomAroundPoint(null, keyboardScale);
			pendingRescale = false;
		}

		viewRect = new Rect(0, 0, w, h);
		viewState.bounds = new Rect(viewState.left, viewState.top, viewWidth, viewHeight);
		cellSize = computeCellSize();
		setFontSizes(cellSize);
		super.onSizeChanged(w, h, old_w, old_h);
	}

	/**
	 * At cellSize 40 this gives 12 for numbers and 32 for letters.
	 */
	protected void setFontSizes(int cellSize) {
		numberTextSize = (cellSize * .30f);
		letterTextSize = (cellSize * .80f);
	}

	/**
	 * Set when the finger travels more than one cell from where it went down; it stops the release
	 * from toggling the direction.
	 */
	private boolean hasMoved = false;

	/**
	 * Every event is consumed, and any touch turns off the solution reveal.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		hideSolution();
		boolean result = true;
		int action = e.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			isScrolling = false;
			this.downX = e.getX() + screenX;
			this.downY = e.getY() + screenY;
			selectCellAt(e);
			// Always update clue text on gesture start
			updateClueText();
			postInvalidate();
			break;
		// Release shows the zoom buttons if present, hides the bubble, clears the pinch-ended flag
		// and, in landscape, opens the keyboard if it is hidden or forced.
		case MotionEvent.ACTION_UP:
			if (zoomButtons != null) {
				zoomButtons.setVisible(true);
			}
			this.showCursor = false;
			viewState.pinchEnded = false;
			int orientation = getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_LANDSCAPE
					&& (CrosswordActivity.smallKeyboard.getVisibility() == View.GONE || BaseCrosswordActivity.forceSoftKeyboard)) {
				toggleKeyboard(e);
			}
			// When tapping a cell, select the other direction if available.
			if (puzzle.isCrossing()) {
				// Tapping (3,4) and then tapping (3,4) again without moving toggles the direction
				// at that crossing.
				if (!hasMoved && lastCellX == puzzle.cursorX
						&& lastCellY == puzzle.cursorY) {
					puzzle.selection.across = !puzzle.selection.across;
				}
				refreshClue();
			}

			lastCellX = puzzle.cursorX;
			lastCellY = puzzle.cursorY;
			this.isScrolling = false;
			hasMoved = false;
			postInvalidate();
			break;
		// A second finger starts a pinch and records the starting distance and the focus offset.
		case (MotionEvent.ACTION_POINTER_DOWN):
			if (e.getPointerCount() >= 2) {
				viewState.pinching = true;
				viewState.pinchDistance = getPinchDistance(e);
				computeMidpoint(midpoint, e);
				dragOffsetX = midpoint.x - scrollX;
				dragOffsetY = midpoint.y - scrollY;
			}
			break;
		case (MotionEvent.ACTION_MOVE):
			// pinchEnded stays set from the pointer-up event until ACTION_UP, so the finger left
			// after a pinch neither drags nor selects.
			if (viewState.pinchEnded) {
				// If a pinch zoom action happened, ignore this action until
				// we receive an ACTION_UP event
				break;
			}

			// Ignore events coming too quickly
			if (System.currentTimeMillis() - lastMoveTime <= 100) {
				break;
			}

			if (viewState.pinching) {
				computeMidpoint(midpoint, e);
				dragOffsetX = midpoint.x - scrollX - gridOffsetX;
				dragOffsetY = midpoint.y - scrollY - gridOffsetY;

				float dist = getPinchDistance(e);
				// pinchDistance is updated on every move, so the scale is relative to the last
				// move: 200 px to 210 px applies 1.05. Changes within 1%, or ones that would pass
				// maxZoom, are skipped.
				float scale = dist / viewState.pinchDistance;
				if ((scale > 1.01f || scale < 0.99f)
						&& (viewState.scale * scale < maxZoom)) {
					zoomBy(null, scale);
					postInvalidate();
				}
				viewState.pinchDistance = dist;
			} else {
				if ((Math.abs(downX - (e.getX() + screenX)) > cellSize)
						|| (Math.abs(downY - (e.getY() + screenY)) > cellSize)) {
					hasMoved = true;
				}
				// At fit zoom, moving the finger moves the selection; when zoomed in, it scrolls
				// by the displacement from the touch-down point, added to the scroll at the start
				// of the gesture.
				if (viewState.scale == minZoom) {
					selectCellAt(e);
					updateClueText();
					postInvalidate();
				} else {
					float x = e.getX() + screenX;
					float y = e.getY() + screenY;
					isScrolling = true;
					viewState.dragX = x - viewState.startX;
					viewState.dragY = y - viewState.startY;
					scrollX = (int) (scrollStartX + viewState.dragX);
					scrollY = (int) (scrollStartY + viewState.dragY);
					clampScroll();
					postInvalidate();
				}
			}
			break;
		case (MotionEvent.ACTION_POINTER_UP):
			viewState.pinchEnded = true;
			viewState.pinching = false;
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Each press multiplies or divides the scale by 1.5: 1 becomes 1.5, then 2.25, then 3.375,
	 * which is clamped to 3.
	 */
	@Override
	public void onZoom(boolean zoomIn) {
		if (zoomIn) {
			zoomBy(null, 1.5f);
		} else {
			zoomBy(null, 1 / 1.5f);
		}
		postInvalidate();
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning false leaves the long press unconsumed.
		return false;
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Puts the anchor cell at the top-left, within the scroll bounds.
	 */
	public void scrollToStart() {
		// Scroll so the current cell is at the top left
		scrollX = puzzle.anchorX * -cellSize;
		scrollY = puzzle.anchorY * -cellSize;
		clampScroll();
	}

	/**
	 * On an open cell, shows the clue for the cursor's word in the current direction, moves the
	 * anchor to the cursor and resets the selection there.
	 */
	public void commitSelection() {
		if (puzzle.isBlocked(puzzle.cursorX, puzzle.cursorY))
			return;
		if (puzzle.selection.across) {
			int acrossIndex = puzzle.wordIndex[puzzle.cursorX][puzzle.cursorY][0];
			CrosswordActivity.showClueText(puzzle.acrossEntries[acrossIndex][1]);
		} else {
			int downIndex = puzzle.wordIndex[puzzle.cursorX][puzzle.cursorY][1];
			CrosswordActivity.showClueText(puzzle.downEntries[downIndex][1]);
		}
		CrosswordActivity.puzzle.anchorX = CrosswordActivity.puzzle.cursorX;
		CrosswordActivity.puzzle.anchorY = CrosswordActivity.puzzle.cursorY;
		CrosswordActivity.puzzle.selection.setCursor(CrosswordActivity.puzzle.anchorX, CrosswordActivity.puzzle.anchorY);
	}

	/**
	 * The anchor follows the cursor only on open cells. autoDirection picks which clue to show,
	 * but the listener receives selection.across. Any out-of-range index in these lookups is
	 * caught and reported as false, as is a blocked cursor.
	 */
	public boolean refreshClue() {
		try {
			boolean notBlocked = true;
			if (puzzle.isBlocked(puzzle.cursorX, puzzle.cursorY)) {
				notBlocked = false;
			} else {
				puzzle.anchorX = puzzle.cursorX;
				puzzle.anchorY = puzzle.cursorY;
			}
			String number;
			int wordNumber;
			if (puzzle.autoDirection()) {
				wordNumber = puzzle.wordIndex[puzzle.cursorX][puzzle.cursorY][0];
				String[] r = puzzle.acrossEntries[wordNumber];
				number = r[0];
				CrosswordActivity.showClueText(r[1]);
			} else {
				wordNumber = puzzle.wordIndex[puzzle.cursorX][puzzle.cursorY][1];
				String[] r = puzzle.downEntries[wordNumber];
				number = r[0];
				CrosswordActivity.showClueText(r[1]);
			}
			if (gridListener != null) {
				gridListener.highlightClue(wordNumber, number,
						puzzle.selection.across);
			}
			return notBlocked;
		} catch (ArrayIndexOutOfBoundsException ex) {
			return false;
		}
	}

	/**
	 * Moves to the next word, shows its clue and keeps the cursor cell on screen.
	 */
	public void nextClue() {
		puzzle.selectNextWord();
		CrosswordActivity.showClueText(puzzle.currentClue().text);
		clampScrollToView();
		postInvalidate();
	}

	public void previousClue() {
		puzzle.selectPreviousWord();
		CrosswordActivity.showClueText(puzzle.currentClue().text);
		clampScrollToView();
		postInvalidate();
	}

	/**
	 * Searches the entries linearly for a matching number string; with no match the selection
	 * stays as it was, and it is still restored and redrawn.
	 */
	public void selectClue(boolean across, String number) {
		if (across) {
			for (int i = 0; i < puzzle.acrossEntries.length; i++) {
				if (puzzle.acrossEntries[i][0].equals(number)) {
					puzzle.selection.selectClueIndex(true, i);
					break;
				}
			}
		} else {
			for (int i = 0; i < puzzle.downEntries.length; i++) {
				if (puzzle.downEntries[i][0].equals(number)) {
					puzzle.selection.selectClueIndex(false, i);
					break;
				}
			}

		}
		puzzle.restoreSelection();
		postInvalidate();
	}

	/**
	 * The listener may be null; refreshClue and the D-pad handlers check for that before calling
	 * it.
	 */
	public void setGridListener(GridListener listener) {
		this.gridListener = listener;
	}

	/**
	 * Loads whichever puzzle CrosswordActivity currently holds.
	 */
	public void setPuzzleId(int puzzId) {
		loadPuzzle();
	}

	private GridListener gridListener = null;
	
	/**
	 * Always true, so only the stored preferences decide whether the rating prompt appears.
	 */
	public static boolean canShowRating(Context context) {
		return true;
	}

	private void showCompletionDialog() {
		showFinishDialog(getContext().getString(StringIds.puzzleSolved));
	}

	/**
	 * Returns the puzzle's own selection object, so callers who change it move the cursor.
	 */
	public GridState getGrid() {
		return puzzle.selection;
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
	}
}
