/*
 * Saves a bitmap as a PNG file, gives the outcome as a boolean and logs write errors instead of
 * throwing them.
 */
package cc.tg.jjchat.util.blureffect;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	private static final String TAG = "ImageUtils";

	/**
	 * Writes the bitmap to file as PNG, replacing any old file. Returns false for a null bitmap or
	 * when the file cannot be written.
	 */
	public static boolean storeImage(Bitmap image, File file) {
		if (image == null) {
			return false;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// The result is whatever compress reports; the quality of 100 has no effect on the
			// lossless PNG format.
			return image.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Log.e(TAG, "storeImage " + file, e);
			return false;
		} finally {
			// The stream is closed on every path; an exception while closing does not change the
			// result already decided.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// nothing more to do
				}
			}
		}
	}
}
