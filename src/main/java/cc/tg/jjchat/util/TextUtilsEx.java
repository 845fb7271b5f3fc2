/*
 * Supplies a fallback value for a null or empty string.
 */
package cc.tg.jjchat.util;

import android.text.TextUtils;

public class TextUtilsEx {
	
	public static String getText(String val, String defaultVal) {
		return !TextUtils.isEmpty(val) ? val : defaultVal;
	}
}
