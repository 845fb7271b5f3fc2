/*
 * Builds toasts from text or a string resource; the show methods also display them, while makeText
 * only creates them.
 */
package cc.tg.jjchat.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static Toast show(Context context, int resourceId, int... duration) {
		Toast toast = makeText(context, resourceId, duration);
		toast.show();
		return toast;
	}
	
	public static Toast show(Context context, CharSequence text, int... duration) {
		Toast toast = makeText(context, text, duration);
		toast.show();
		return toast;
	}
	
	public static Toast makeText(Context context, int resourceId, int... duration) {
		return makeText(context, context.getString(resourceId), duration);
	}
	
	@SuppressLint("ShowToast")
	public static Toast makeText(Context context, CharSequence text, int... duration) {
		// Only the first duration argument is used; none, or a null array, means
		// Toast.LENGTH_SHORT.
		int length = (duration != null && duration.length > 0) ? duration[0] : Toast.LENGTH_SHORT;
		return Toast.makeText(context, text, length);
	}
}
