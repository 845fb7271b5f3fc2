/*
 * fastblur copies the bitmap, reads its pixels into an int array, runs blurLines once over the
 * rows into a scratch array and once over the columns back again, then writes the result into the
 * copy.
 */
package cc.tg.jjchat.util.blureffect;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A box blur done in Java: one horizontal and one vertical pass, each averaging 2 * radius + 1
 * pixels (edge pixels repeat past the borders).
 */
public class Blur {

	/**
	 * Returns a blurred ARGB_8888 copy; the source bitmap is left as it is. A radius below 1 gives
	 * a plain copy. The context is not used.
	 */
	public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
		// The copy has to be mutable because setPixels writes into it further down.
		Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bitmap;
		}
		final int w = bitmap.getWidth();
		final int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		// tmp receives the row pass and feeds the column pass, which writes back into pixels.
		int[] tmp = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		// Rows first, then columns.
		blurLines(pixels, tmp, h, w, w, 1, radius);
		// The column pass swaps the strides: each line is a column that starts at offset x and
		// moves w entries per pixel.
		blurLines(tmp, pixels, w, h, 1, w, radius);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Blurs lineCount lines of length pixels each, from src into dst. Line i starts at
	 * i * lineStride and its pixels are step apart.
	 */
	private static void blurLines(int[] src, int[] dst, int lineCount, int length,
			int lineStride, int step, int radius) {
		final int div = 2 * radius + 1;
		final int last = length - 1;
		for (int line = 0; line < lineCount; line++) {
			final int start = line * lineStride;
			int sa = 0, sr = 0, sg = 0, sb = 0;
			// Seeds the running sums with the window centred on pixel 0; with radius 2 it reads
			// indices 0, 0, 0, 1 and 2, so the first pixel weighs three times.
			for (int i = -radius; i <= radius; i++) {
				int p = src[start + clamp(i, last) * step];
				sa += p >>> 24;
				sr += (p >> 16) & 0xff;
				sg += (p >> 8) & 0xff;
				sb += p & 0xff;
			}
			for (int x = 0; x < length; x++) {
				// Each channel is its window sum divided by 2 * radius + 1, truncated toward zero;
				// with radius 2 a red sum of 1012 gives 202.
				dst[start + x * step] = ((sa / div) << 24) | ((sr / div) << 16)
						| ((sg / div) << 8) | (sb / div);
				// Slide the window one pixel on.
				int out = src[start + clamp(x - radius, last) * step];
				// Dropping x - radius and adding x + radius + 1 centres the window on x + 1; both
				// ends are clamped to the line, so edge pixels keep coming back in.
				int in = src[start + clamp(x + radius + 1, last) * step];
				sa += (in >>> 24) - (out >>> 24);
				sr += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
				sg += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
				sb += (in & 0xff) - (out & 0xff);
			}
		}
	}

	private static int clamp(int i, int last) {
		return i < 0 ? 0 : (i > last ? last : i);
	}
}
