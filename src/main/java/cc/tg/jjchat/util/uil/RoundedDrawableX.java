/*
 * Rounded-corner drawable from Universal Image Loader that reports the bitmap's own width and
 * height as its intrinsic size, read from a plain BitmapDrawable built over the same bitmap.
 */
package cc.tg.jjchat.util.uil;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

class RoundedDrawableX extends RoundedBitmapDisplayer.RoundedDrawable {

	private BitmapDrawable mBitmapDrawable;
	
	public RoundedDrawableX(Bitmap bitmap, int cornerRadius, int margin) {
		super(bitmap, cornerRadius, margin);
		mBitmapDrawable = new BitmapDrawable(bitmap);
	}
	
	@Override
	public int getIntrinsicHeight() {
		return mBitmapDrawable.getIntrinsicHeight();
	}


	@Override
	public int getIntrinsicWidth() {
		return mBitmapDrawable.getIntrinsicWidth();
	}
	
	

}
