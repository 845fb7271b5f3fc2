/*
 * Runs once per process when the app starts, and prepares the shared image loader with its default
 * settings before any screen asks it for an image.
 */
package cc.tg.jjchat;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Initialises Universal Image Loader, which refuses to work before ImageLoader.init.
 */
public class JJChatApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
