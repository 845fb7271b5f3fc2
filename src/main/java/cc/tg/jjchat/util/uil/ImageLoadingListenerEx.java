/*
 * Image-load listener whose subclasses receive the finished image as a Drawable through
 * onLoadingCompleteX instead of a Bitmap.
 */
package cc.tg.jjchat.util.uil;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 加载完毕后回调时，以Drawable来代替Bitmap
 * 
 */
public abstract class ImageLoadingListenerEx extends SimpleImageLoadingListener {

	@Override
	public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// 禁止子类重写，完成回调改由 onLoadingCompleteX 处理
		super.onLoadingComplete(imageUri, view, loadedImage);	
	}
	
	/**
	 * ImageLoadingListenerWrapper calls this, passing the Drawable its getDrawable made from the
	 * loaded Bitmap.
	 */
	public abstract void onLoadingCompleteX(String imageUri, View view, Drawable drawable);
	
}
