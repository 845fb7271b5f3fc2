/*
 * Static entry points over the Universal Image Loader singleton, either loading an image into a
 * callback or showing it in an ImageView. The display overloads all end in one displayImage, which
 * builds options from an option code and optional placeholder drawables. The portrait and photo
 * codes add a rounded displayer and, when no placeholder is given, a resource placeholder. The
 * load methods use the default options and instead wrap the listener, so ImageLoadingListenerEx
 * listeners get a plain or rounded Drawable.
 */
package cc.tg.jjchat.util.uil;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import cc.tg.jjchat.R;
import cc.tg.jjchat.model.User;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class UIL {
		
	// 默认情况
	public static final int DISPLAY_IMAGE_OPTIONS_NONE = 0;
	
	// 圆角图片
	public static final int DISPLAY_IMAGE_OPTIONS_PORTRAIT = 1;
	public static final int DISPLAY_IMAGE_OPTIONS_PHOTO = 2;
		
	/**
	 * Radius in pixels, used both by the portrait displayer and by RoundedDrawableX for loaded
	 * portraits.
	 */
	public static final int CORNER_RADIUS_PIXELS_PORTRAIT = 180;
	
	public static final int CORNER_RADIUS_PIXELS_PHOTO = 10;
	
	public static Bitmap loadImageSync(String uri) {
		return ImageLoader.getInstance().loadImageSync(uri);
	}
	
	/**
	 * Loads without an ImageView; the wrapper only converts the Bitmap for ImageLoadingListenerEx
	 * listeners and passes it on unchanged to others.
	 */
	public static void loadImage(String uri, ImageLoadingListener listener) {
		DisplayImageOptions options = createDisplayImageOptions();
		ImageLoadingListener wrapper = new ImageLoadingListenerWrapper
				.DefaultLoadingListenerWrapper(listener);
		ImageLoader.getInstance().loadImage(uri, options, wrapper);
	}
	
	public static void loadPortraitImage(String uri, ImageLoadingListener listener) {
		// The options have no rounded displayer; the rounding for this path comes from the
		// wrapper's RoundedDrawableX.
		DisplayImageOptions options = createDisplayImageOptions();
		ImageLoadingListener wrapper = new ImageLoadingListenerWrapper
				.PortraitLoadingListenerWrapper(listener);
		ImageLoader.getInstance().loadImage(uri, options, wrapper);
	}
	
	public static void loadPhotoImage(String uri, ImageLoadingListener listener) {
		DisplayImageOptions options = createDisplayImageOptions();
		ImageLoadingListener wrapper = new ImageLoadingListenerWrapper
				.PhotoLoadingListenerWrapper(listener);
		ImageLoader.getInstance().loadImage(uri, options, wrapper);
	}
	

	public static void displayPortrait(String uri, ImageView imageView, Drawable... defPortrait) {
		displayPortrait(uri, imageView, null, defPortrait);
	}
	
	public static void displayPortrait(String uri, ImageView imageView, 
			ImageLoadingListener listener, Drawable... defPortrait) {
		displayImage(uri, imageView, DISPLAY_IMAGE_OPTIONS_PORTRAIT, listener, defPortrait);
	}
	
	/**
	 * One portrait a slot, in the users' order; slots without a user stay hidden.
	 */
	public static void displayPortraits(List<? extends User> users, ImageView... slots) {
		// Goes by the number of slots, so users beyond the last slot are not shown; INVISIBLE
		// keeps the layout space of empty slots.
		for (int i = 0; i < slots.length; i++) {
			boolean used = i < users.size();
			slots[i].setVisibility(used ? View.VISIBLE : View.INVISIBLE);
			// Passes no placeholder, so the portrait default resource is shown while loading or on
			// failure.
			if (used) displayPortrait(users.get(i).getAvatar(), slots[i]);
		}
	}

	public static void displayPhoto(String uri, ImageView imageView, Drawable... defPhoto) {
		displayPhoto(uri, imageView, null, defPhoto);
	}
	
	public static void displayPhoto(String uri, ImageView imageView, 
			ImageLoadingListener listener, Drawable... defPhoto) {
		displayImage(uri, imageView, DISPLAY_IMAGE_OPTIONS_PHOTO, listener, defPhoto);
	}
	
	public static void displayImage(String uri, ImageView imageView, Drawable... defImage) {
		displayImage(uri, imageView, DISPLAY_IMAGE_OPTIONS_NONE, defImage);
	}
	
	public static void displayImage(String uri, ImageView imageView, int option, Drawable... defImage) {
		displayImage(uri, imageView, option, null, defImage);
	}
	
	public static void displayImage(String uri, ImageView imageView, 
			int option, ImageLoadingListener listener, Drawable... defImage) {		
		DisplayImageOptions options = createDisplayImageOptions(option, defImage);
		// createImageLoadingListener returns null, so when no listener is given ImageLoader gets
		// null.
		ImageLoadingListener displayListener = null == listener ? createImageLoadingListener() : listener;
		ImageLoader.getInstance().displayImage(uri, imageView, options, displayListener);
	}	
	
	public static DisplayImageOptions createDisplayImageOptions() {
		return createDisplayImageOptions(DISPLAY_IMAGE_OPTIONS_NONE);
	}
	
	/**
	 * Example: option PHOTO with no defImage sets default_photo for loading, empty URI and
	 * failure, plus a 10-pixel rounded displayer; option NONE with no defImage sets no placeholder
	 * and no displayer.
	 */
	public static DisplayImageOptions createDisplayImageOptions(int option, Drawable... defImage) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		// 1. 设置默认图片
		if (null != defImage && defImage.length > 0) {
			builder.showImageOnLoading(defImage[0]);
			builder.showImageForEmptyUri(defImage[0]);
			builder.showImageOnFail(defImage[0]);	
		}		
		// 2. 设置图片类型与圆度
		if (option == DISPLAY_IMAGE_OPTIONS_PORTRAIT) {
			// The resource placeholder is used only when the caller gave none, so a caller's
			// drawable is not overwritten.
			if (null == defImage || defImage.length == 0) {
				builder.showImageOnLoading(R.drawable.default_portrait);
				builder.showImageForEmptyUri(R.drawable.default_portrait);
				builder.showImageOnFail(R.drawable.default_portrait);	
			}
			
			builder.displayer(new RoundedBitmapDisplayer(CORNER_RADIUS_PIXELS_PORTRAIT));
		} else if (option == DISPLAY_IMAGE_OPTIONS_PHOTO) {
			if (null == defImage || defImage.length == 0) {
				builder.showImageOnLoading(R.drawable.default_photo);
				builder.showImageForEmptyUri(R.drawable.default_photo);
				builder.showImageOnFail(R.drawable.default_photo);	
			}
			builder.displayer(new RoundedBitmapDisplayer(CORNER_RADIUS_PIXELS_PHOTO));
		}		
		// Memory and disk caching and EXIF orientation apply to every option code.
		builder.cacheInMemory(true).cacheOnDisk(true);		
		builder.considerExifParams(true);	
		return builder.build();		
	}
	
	/**
	 * Always returns null.
	 */
	public static ImageLoadingListener createImageLoadingListener() {
		return null;
	}
	
}
