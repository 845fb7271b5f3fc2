/*
 * Draws one to four source bitmaps as rounded tiles onto a new ARGB_8888 bitmap of the given size,
 * and can also save the result to a file through ImageUtils. The public combine picks positions by
 * bitmap count, then draws every tile at its position with one shared tile size. The two place
 * helpers fill the position array that the drawing loop walks.
 */
package cc.tg.jjchat.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import cc.tg.jjchat.util.blureffect.ImageUtils;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;

/*
 * Combines up to MAX_BITMAPS bitmaps into a single image: one bitmap fills
 * the whole image, two are laid out side by side, three or more in a 2x2 grid.
 */
public class BitmapUtils {

	private final static int SPACING = 16;
	private final static int PADDING = 48;
	private final static int MAX_BITMAPS = 4;

	public static void combine(File destFile, final int width, final int height,
			Bitmap... srcBmps) {
		Bitmap bmp = combine(width, height, srcBmps);
		ImageUtils.storeImage(bmp, destFile);
	}

	public static Bitmap combine(final int width, final int height,
			Bitmap... srcBmps) {
		if (srcBmps == null || srcBmps.length == 0)
			throw new IllegalArgumentException("srcBmps is null...");

		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);

		// Each tile is half of what is left after the middle gap, less the outer padding: with
		// width 200, (200 - 16) / 2 - 48 = 44.
		int itemWidth = (width - SPACING) / 2 - PADDING;
		int itemHeight = (height - SPACING) / 2 - PADDING;

		Rect rect = new Rect(0, 0, itemWidth, itemHeight);

		// Bitmaps beyond MAX_BITMAPS get no position and are not drawn, because the loop below
		// walks this array rather than srcBmps.
		Point[] drawPositions = new Point[srcBmps.length > MAX_BITMAPS ? MAX_BITMAPS
				: srcBmps.length];

		switch (srcBmps.length) {
		case 1:
			drawPositions[0] = new Point(0, 0);
			rect.right = width;
			rect.bottom = height;
			break;
		case 2:
			placeOneRow(width, height, drawPositions);
			break;
		default:
			placeTwoRows(width, height, drawPositions);
		}

		int index = 0;
		for (Point position : drawPositions) {
			Bitmap srcBitmap = srcBmps[index++];
			int radius = Math.max(srcBitmap.getWidth(), srcBitmap.getHeight());
			RoundedBitmapDisplayer.RoundedDrawable drawable = new RoundedBitmapDisplayer.RoundedDrawable(
					srcBitmap, radius, 0);
			drawable.setBounds(rect);
			canvas.translate(position.x, position.y);
			drawable.draw(canvas);
			// Clears the translation so the next tile's offset is measured from the image origin
			// again.
			canvas.setMatrix(null);
		}

		return bmp;
	}

	private static void placeOneRow(final int width, final int height,
			Point[] drawPositions) {
		int itemHeight = (height - SPACING) / 2 - PADDING;
		// Centers the single row vertically; the second tile starts just past the middle gap, at x
		// = 108 for width 200.
		int top = (height - itemHeight) / 2;
		drawPositions[0] = new Point(PADDING, top);
		drawPositions[1] = new Point((width + SPACING) / 2, top);
	}

	private static void placeTwoRows(final int width, final int height,
			Point[] drawPositions) {
		Rect rc = new Rect(PADDING, PADDING, width - PADDING, height - PADDING);
		int centerX = rc.centerX();
		int centerY = rc.centerY();

		drawPositions[0] = new Point(
				PADDING,
				PADDING);
		drawPositions[1] = new Point(
				centerX + SPACING / 2,
				PADDING);
		drawPositions[2] = new Point(
				PADDING,
				centerY + SPACING / 2);
		// With exactly three bitmaps the array has three slots, so the bottom-right cell stays
		// empty.
		if (drawPositions.length > 3)
			drawPositions[3] = new Point(
					centerX + SPACING / 2,
					centerY + SPACING / 2);
	}

}
