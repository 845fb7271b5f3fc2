/*
 * Reads the snapchat_on flag from the app's private settings preferences, giving false until it
 * has been stored.
 */
package cc.tg.jjchat.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppUtils {

	public static boolean snapchatEnabled(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"cc.tg.jjchat.PREFS.setting", Context.MODE_PRIVATE);

		return preferences.getBoolean("snapchat_on", false);
	}
}
