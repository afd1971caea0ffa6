package com.fenvidex.crossword;

import android.graphics.Rect;

/**
 * Zoom and touch state of the crossword view: the scale, the view bounds and their offset, where
 * the touch started and how far it has been dragged, and the pinch in progress.
 */
public class ZoomState {
	public Rect bounds;
	public int left;
	public int top;
	public float startX;
	public float startY;
	public float dragX;
	public float dragY;
	public boolean pinching;
	/**
	 * These two are not set by the constructor and start as false and 0.
	 */
	public boolean pinchEnded = false;
	public float pinchDistance = 0;
	public float scale;

	/**
	 * The start and drag positions come in as ints but are kept as floats, so later updates can
	 * hold fractions.
	 */
	public ZoomState(Rect bounds, int left, int top, int startX, int startY, int dragX, int dragY,
			boolean pinching, float scale) {
		this.bounds = bounds;
		this.left = left;
		this.top = top;
		this.startX = startX;
		this.startY = startY;
		this.dragX = dragX;
		this.dragY = dragY;
		this.pinching = pinching;
		this.scale = scale;
	}
}
