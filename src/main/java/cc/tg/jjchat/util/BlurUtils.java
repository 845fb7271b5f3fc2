package cc.tg.jjchat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import cc.tg.jjchat.util.blureffect.Blur;
import cc.tg.jjchat.util.blureffect.ImageUtils;

import java.io.File;

public class BlurUtils {

	private static final String BLURRED_IMAGE_NAME = "blurred_image.png";

	/**
	 * Saves the view's drawing cache to a fixed path in the app files dir. Every call uses the
	 * same path.
	 */
	public static void buildImage(Context ctx, View view) {
		File file = new File(getBlurredImagePath(ctx));
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		ImageUtils.storeImage(view.getDrawingCache(), file);
		view.setDrawingCacheEnabled(false);
	}

	/**
	 * Reads that file back at half width and height (inSampleSize 2) and blurs it with radius 10.
	 * buildImage must have run first; apply does so.
	 */
	public static Drawable getDrawable(Context ctx) {
		String imagePath = getBlurredImagePath(ctx);

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decode with inSampleSize
		options.inSampleSize = 2;

		Bitmap bmp = BitmapFactory.decodeFile(imagePath, options);
		Bitmap blurredBmp = Blur.fastblur(ctx, bmp, 10);
		// The decoded copy is recycled only after the blurred copy exists.
		bmp.recycle();
		return new BitmapDrawable(ctx.getResources(), blurredBmp);
	}

	/**
	 * Nothing else writes the image, so it is built from the view itself once the view is laid
	 * out (a posted action runs after the first layout), and then applied.
	 */
	public static void apply(final Context ctx, final View view) {
		view.post(new Runnable() {
			@Override
			public void run() {
				buildImage(ctx, view);
				view.setBackground(getDrawable(ctx));
			}
		});
	}

	private static String getBlurredImagePath(Context ctx) {
		return ctx.getFilesDir() + File.separator + BLURRED_IMAGE_NAME;
	}
}
