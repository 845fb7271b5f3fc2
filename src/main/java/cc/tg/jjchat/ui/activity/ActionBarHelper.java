/*
 * Loads an image by URI through UIL and, once loading completes, sets it as the host activity's
 * support action bar logo. The portrait flag picks UIL's portrait loader instead of the plain one,
 * and both use the same listener.
 */
package cc.tg.jjchat.ui.activity;

import android.graphics.drawable.Drawable;
import android.view.View;

import cc.tg.jjchat.util.uil.ImageLoadingListenerEx;
import cc.tg.jjchat.util.uil.UIL;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ActionBarHelper {

	private BaseActivity mHost;
	
	public ActionBarHelper(BaseActivity host) {
		mHost = host;
	}
	
	public void setLogo(String uri, boolean treatAsPortrait) {
		ImageLoadingListener listener = new ImageLoadingListenerEx() {

			@Override
			public void onLoadingCompleteX(String imageUri, View view,
					Drawable loadedImage) {
				
				mHost.getSupportActionBar().setLogo(loadedImage);
			}
			
		};
		if (treatAsPortrait) {
			UIL.loadPortraitImage(uri, listener);
		} else {
			UIL.loadImage(uri, listener);
		}
	}
	
}
