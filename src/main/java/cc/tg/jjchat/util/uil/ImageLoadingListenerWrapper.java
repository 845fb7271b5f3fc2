/*
 * Forwards Universal Image Loader callbacks to a wrapped listener and, when that listener is an
 * ImageLoadingListenerEx, turns the loaded Bitmap into a Drawable first. Each subclass decides the
 * Drawable through getDrawable: a plain BitmapDrawable or a RoundedDrawableX with the portrait or
 * photo radius from UIL.
 */
package cc.tg.jjchat.util.uil;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

abstract class ImageLoadingListenerWrapper implements ImageLoadingListener {

	/**
	 * Used without a null check in every callback, so the wrapped listener must not be null.
	 */
	final ImageLoadingListener mListener;
	
	ImageLoadingListenerWrapper(ImageLoadingListener listener) {
		this.mListener = listener;
	}
	
	@Override
	public void onLoadingStarted(String imageUri, View view) {
		mListener.onLoadingStarted(imageUri, view);		
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		mListener.onLoadingFailed(imageUri, view, failReason);	
	}


	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// Ex listeners get only onLoadingCompleteX with the converted Drawable; any other listener
		// gets the raw Bitmap unchanged.
		if (mListener instanceof ImageLoadingListenerEx) {
			ImageLoadingListenerEx listenerEx = (ImageLoadingListenerEx)mListener;
			listenerEx.onLoadingCompleteX(imageUri, view, getDrawable(loadedImage));
		}		
		else {
			mListener.onLoadingComplete(imageUri, view, loadedImage);
		}
	}
	

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		mListener.onLoadingCancelled(imageUri, view);		
	}
	
	protected abstract Drawable getDrawable(Bitmap bmp);
	
	static class DefaultLoadingListenerWrapper extends ImageLoadingListenerWrapper {

		DefaultLoadingListenerWrapper(ImageLoadingListener listener) {
			super(listener);
		}

		@Override
		protected Drawable getDrawable(Bitmap bmp) {
			return new BitmapDrawable(bmp);
		}
	
	}
	
	static class PortraitLoadingListenerWrapper extends ImageLoadingListenerWrapper {

		PortraitLoadingListenerWrapper(ImageLoadingListener listener) {
			super(listener);
		}

		@Override
		protected Drawable getDrawable(Bitmap bmp) {
			// Uses the portrait radius of 180 pixels with no margin.
			return new RoundedDrawableX(bmp, UIL.CORNER_RADIUS_PIXELS_PORTRAIT, 0);
		}
	
	}

	static class PhotoLoadingListenerWrapper extends ImageLoadingListenerWrapper {

		PhotoLoadingListenerWrapper(ImageLoadingListener listener) {
			super(listener);
		}

		@Override
		protected Drawable getDrawable(Bitmap bmp) {
			// Uses the photo radius of 10 pixels with no margin.
			return new RoundedDrawableX(bmp, UIL.CORNER_RADIUS_PIXELS_PHOTO, 0);
		}
	
	}
	
	
}
