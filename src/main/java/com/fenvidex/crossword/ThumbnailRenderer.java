/*
 * Draws a crossword grid into a bitmap: a white board centred in the canvas, black grid lines, a
 * filled square for each '0' cell and every other non-'.' character centred in its cell, then a
 * white outline.
 */
package com.fenvidex.crossword;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public class ThumbnailRenderer {

	public static Bitmap renderGrid(int width, int height, String cells, int canvasWidth, int canvasHeight) {
		// Integer division runs before the float conversion, so cells are whole pixels: width 15
		// on a 100-pixel canvas gives scale 6, a 90-pixel grid and a 5-pixel offset on each side.
		float scaleX = canvasWidth / width;
		float scaleY = canvasHeight / height;
		float scale = scaleX < scaleY ? scaleX : scaleY; // minimum value

		// One extra pixel each way keeps the last grid line, drawn at the far edge, inside the
		// bitmap.
		Bitmap bitmap = Bitmap.createBitmap(canvasWidth+1, canvasHeight+1, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(false);

		float gridWidth = width * scale;
		float gridHeight = height * scale;
		// The leftover space is split between the sides, so the grid sits in the middle.
		float offsetWidth = (canvasWidth - gridWidth) / 2;
		float offsetHeight = (canvasHeight - gridHeight) / 2;
		float left = offsetWidth + 0;
		float right = offsetWidth + gridWidth;
		float top = offsetHeight + 0;
		float bottom = offsetHeight + gridHeight;
		paint.setColor(Color.WHITE);
		canvas.drawRect(left, top, right, bottom, paint);
		paint.setColor(Color.BLACK);
		for (int x=0; x<width+1; x++) {
			int lineX = (int)(x * scale + offsetWidth);
			int lineTop = (int)(top + 0);
			int lineBottom = (int)(bottom);
			canvas.drawLine(lineX, lineTop, lineX, lineBottom, paint);
		}
		for (int y=0; y<height+1; y++) {
			int lineY = (int)(y * scale + offsetHeight);
			int lineLeft = (int)(left + 0);
			int lineRight = (int)(right);
			canvas.drawLine(lineLeft, lineY, lineRight, lineY, paint);			
		}

		paint.setColor(Color.BLACK);
		paint.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD));
		// The text size is thumbWidth divided by the column count, in integer arithmetic.
		paint.setTextSize(ThumbnailTask.thumbWidth / width);
		paint.setAntiAlias(true);
		int textHeight = (int)(paint.getFontMetrics().top + paint.getFontMetrics().bottom);

		for (int y=0; y<height; y++) {
			for (int x=0; x<width; x++) {
				// cells is read row by row, width characters per row, so it needs at least
				// width*height characters.
				char ch = cells.charAt(y * width + x);
				float lx = x * scale + offsetWidth;
				float ly = y * scale + offsetHeight;
				int left1 = (int)(lx + 1);
				int right1 = (int)(left1 + scale - 1);
				int top1 = (int)(ly + 1);
				int bottom1 = (int)(top1 + scale - 1);
				if (ch == '0') {
					canvas.drawRect(left1, top1, right1, bottom1, paint);
				} else if (ch != '.') {
					float[] widths = new float[1];
					String text = "" + ch;
					paint.getTextWidths(text, widths);
					canvas.drawText(text, lx + (scale - (int)widths[0]) / 2.0f, ly + (scale - textHeight) / 2.0f, paint);
				}
			}
		}

		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(left, top, right, bottom, paint);

		return bitmap;
	}

}
