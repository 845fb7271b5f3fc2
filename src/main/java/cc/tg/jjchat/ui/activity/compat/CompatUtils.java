/*
 * On API level 18 only, takes the theme's windowContentOverlay drawable and sets it as the
 * foreground of the activity's content FrameLayout. Other API levels, non-FrameLayout content or a
 * theme without that attribute leave the view unchanged.
 */
package cc.tg.jjchat.ui.activity.compat;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

public class CompatUtils {

	public CompatUtils() {
		// Do nothing
	}

	public static void setWindowContentOverlayCompat(Activity activity) {
		if (Build.VERSION.SDK_INT == 18) {
			View view = activity.findViewById(android.R.id.content);
			if (view instanceof FrameLayout) {
				Resources.Theme theme = activity.getTheme();
				Resources resources = activity.getResources();

				TypedValue tv = new TypedValue();
				// Passing true resolves references, so tv.resourceId holds the final drawable id.
				if (theme.resolveAttribute(android.R.attr.windowContentOverlay, tv, true)) {
					// A zero resourceId means there is no drawable resource to load, so
					// getDrawable is skipped.
					if (tv.resourceId != 0) {
						Drawable drawable = resources.getDrawable(tv.resourceId);
						((FrameLayout) view).setForeground(drawable);
					}
				}
			}
		}
	}

}
